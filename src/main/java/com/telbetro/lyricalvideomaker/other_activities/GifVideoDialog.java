/*
 * Shows a title-less dialog on a transparent background that plays a video in a muted loop above
 * two buttons. Callers chain Builder setters for the URI, cancelability and optional callbacks,
 * then call show. show inflates the layout, starts playback, wires the buttons and displays the
 * dialog at once. The positive button always dismisses the dialog, running its callback first when
 * one is set; the negative button is shown and wired only when it has a callback.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import com.telbetro.lyricalvideomaker.R;

public class GifVideoDialog {
    /**
     * Static and reassigned by every constructor call, so it holds the activity passed to the most
     * recently shown dialog, shared by all instances.
     */
    private static Activity activity;

    private GifVideoDialog(Builder builder) {
        activity = builder.activity;
    }

    public static class Builder {
        Uri videoUri;
        private Activity activity;
        private ActionCallback negativeCallback;
        /**
         * Defaults to false, so unless setCancelable(true) is called the back key does not dismiss
         * the dialog; only the buttons do.
         */
        private boolean cancelable;
        private ActionCallback positiveCallback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setNegativeCallback(ActionCallback callback) {
            negativeCallback = callback;
            return this;
        }

        public Builder setPositiveCallback(ActionCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public GifVideoDialog show() {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setCancelable(cancelable);

            dialog.setContentView(R.layout.gif_video_preview);
            VideoView videoView = dialog.findViewById(R.id.videoviewhh);
            final TextView negativeBtn = dialog.findViewById(R.id.negativeBtn);
            final TextView positiveBtn = dialog.findViewById(R.id.positiveBtn);

            // AUDIOFOCUS_NONE keeps the VideoView from requesting audio focus, so other audio
            // keeps playing; the setter exists only from API 26, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }
            videoView.setVideoURI(videoUri);
            videoView.start();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The MediaPlayer is handed over only once prepared, so looping and muting are
                    // set here; volume 0 on both channels makes the preview silent.
                    mp.setLooping(true);
                    mp.setVolume(0,0);
                }
            });

            if (positiveCallback != null) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveCallback.onAction();
                        dialog.dismiss();
                    }
                });
            } else {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            if (negativeCallback != null) {
                negativeBtn.setVisibility(View.VISIBLE);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeCallback.onAction();
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();
            return new GifVideoDialog(this);
        }

        public Builder setCancelable(boolean val) {
            cancelable = val;
            return this;
        }

        public Builder setVideoUri(Uri uri) {
            videoUri = uri;
            return this;
        }
    }
}
