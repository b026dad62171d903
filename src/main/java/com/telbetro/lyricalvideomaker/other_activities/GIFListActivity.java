/*
 * Lists four animated clips and turns the one the user confirms into a saved birthday video set to
 * the song passed in the intent. Tapping a clip opens a preview dialog; confirming shows an
 * interstitial, and once it closes the chosen raw video is copied to a hidden file and three
 * asynchronous FFmpeg stream-copy steps run in a fixed order. The steps are: the mp4 is rewritten
 * as MPEG-TS, that TS file is concatenated many times into an mp4, and the mp4 is muxed with the
 * song into an mkv. The mkv is renamed into Saved Videos and opened in VideoPlayerActivity. The
 * steps share the path fields and command arrays, each step starts the next after a short Handler
 * delay, and every failure deletes the temp files and finishes the activity.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.R;
import com.bumptech.glide.Glide;
import com.developer.kalert.KAlertDialog;
import com.ironsource.mediationsdk.IronSource;

import app.birthday.cake.utils.DimensionUtils;
import ui.list.decoration.util.SpacingItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GIFListActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    String gifUri1;
    String gifUri2;
    String gifUri3;
    String gifUri4;
    String songPath;
    String videoName;
    KAlertDialog progressDialog;
    File sourceVideoFile;
    /**
     * Output of the merge step; it is kept out of deleteTempFiles so the rename after a successful
     * merge still finds it.
     */
    String tempMkvPath;
    private GifAdapter adapter;
    String[] toTsCommand;
    String[] concatCommand;
    String[] mergeCommand;
    /**
     * Overwritten in onAdClosed with the chosen clip's value (70, 100, 30 or 40) before
     * concatCommand is built, so this default is not what the concat step uses.
     */
    int loopCount = 100;
    /**
     * Input string for FFmpeg's concat protocol, rebuilt on each confirm from loopCount.
     */
    String concatInput;
    String intermediatePath;
    String outputPath;
    /**
     * Must name the same file that copyRawToFile writes, because the TS step reads from it.
     */
    String hbdVideoPath;

    /**
     * Last step: it reads the concatenated video at outputPath and the song, and writes
     * tempMkvPath with -shortest, so the result ends with the shorter stream.
     */
    private void executeMergeCommand() {
        FFmpeg.executeAsync(mergeCommand, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {

                    // The source copy, the TS file and the concatenated mp4 are not needed once
                    // the mkv exists; tempMkvPath is not touched here.
                    deleteTempFiles();

                    File mergedFile = new File(tempMkvPath);
                    // The final name comes from the "filename" extra, for example "party" gives
                    // Saved Videos/party.mkv; if the extra is absent, string concatenation yields
                    // "null.mkv".
                    final File renamedFile = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/" + videoName + ".mkv");
                    mergedFile.renameTo(renamedFile);
                    // After 250 ms the player is started with the final path under the "ppathh"
                    // extra and this activity finishes, so onDestroy then dismisses the wait
                    // dialog and runs deleteTempFiles again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GIFListActivity.this.getApplicationContext(), "Video Prepared", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(GIFListActivity.this, VideoPlayerActivity.class);
                            intent.putExtra("ppathh", renamedFile.getAbsolutePath());
                            GIFListActivity.this.startActivity(intent);

                            GIFListActivity.this.finish();
                        }
                    }, 250);

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    // On cancel only a log line is written; no cleanup or finish happens in this
                    // branch.
                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                } else {
                    Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
                    deleteTempFiles();
                    // A failed merge may leave a partial .tmpvid.mkv, which would make the next
                    // merge refuse to overwrite it.
                    new File(tempMkvPath).delete();
                    finish();
                }


            }


        });
    }

    /**
     * Each of the three deletes has its own try, so an IOException from getCanonicalFile on one
     * file does not skip the others. The method runs after success, on every failure and again in
     * onDestroy, and the exists checks make the repeat calls harmless. sourceVideoFile is null
     * until a copy succeeds, which is why it alone is null-checked; the other two paths are set in
     * onCreate.
     */
    private void deleteTempFiles() {
        try {
            if (this.sourceVideoFile != null && this.sourceVideoFile.exists()) {
                this.sourceVideoFile.getCanonicalFile().delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            File intermFile = new File(this.intermediatePath);
            if (intermFile.exists()) {
                intermFile.getCanonicalFile().delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            File outputFile = new File(this.outputPath);
            if (outputFile.exists()) {
                outputFile.getCanonicalFile().delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * First step: h264_mp4toannexb rewrites the H.264 stream into the Annex B form the MPEG-TS
     * container carries, and the result goes to intermediatePath.
     */
    private void executeToTsCommand() {
        FFmpeg.executeAsync(toTsCommand, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {

                    // The concat step is chained 350 ms after success; it reads the TS file this
                    // step just wrote.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GIFListActivity.this.executeConcatCommand();
                        }
                    }, 350);

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                } else {
                    Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
                    deleteTempFiles();
                    finish();
                }


            }


        });
    }


    /**
     * Second step: it joins the repeated TS file into outputPath, and aac_adtstoasc turns the ADTS
     * AAC audio from the TS container back into the form mp4 stores.
     */
    private void executeConcatCommand() {
        FFmpeg.executeAsync(concatCommand, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {

                    // The merge is chained 350 ms after success; it needs outputPath to be
                    // complete.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GIFListActivity.this.executeMergeCommand();
                        }
                    }, 350);

                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");

                } else {
                    Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
                    deleteTempFiles();
                    finish();
                }


            }


        });
    }

    /**
     * Defers the TS step by 350 ms rather than running it directly from the caller.
     */
    private void scheduleFirstCommand() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GIFListActivity.this.executeToTsCommand();
            }
        }, 350);

    }

    /**
     * Entry point to the FFmpeg chain, called only once the copied source file has been checked to
     * exist.
     */
    final void startPreparation() {
        scheduleFirstCommand();

    }


    /**
     * Always writes to the fixed name .hbd.mp4, replacing any earlier copy. The name must match
     * hbdVideoPath, which the TS step reads. Returns null on IOException, after closing both
     * streams.
     */
    final File copyRawToFile(InputStream in) {
        OutputStream fout = null;
        try {
            // The directory is created if needed; if it cannot be created, the FileOutputStream
            // constructor throws and the catch below returns null.
            File videoDir = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos");
            videoDir.mkdirs();
            File out =
                    new File(videoDir, ".hbd.mp4");
            fout =
                    new FileOutputStream(out);
            // Copies in 1 KB chunks until read returns 0 or -1; a 2500-byte resource is written as
            // 1024, 1024 and 452 bytes.
            final byte buffer[] = new byte[1024];
            int size = 0;
            while ((size = in.read(buffer)) > 0) {
                fout.write(buffer, 0, size);
            }
            fout.close();
            in.close();
            return out;
        } catch (IOException e) {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException ignored) {
            }
            try {
                in.close();
            } catch (IOException ignored) {
            }
            return null;
        }

    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Fixes every path and the TS and merge commands once; the concat command waits for the
        // user's choice of clip.
        super.onCreate(savedInstanceState);
        // Both must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gifs_list_activity);
        // Interstitials are loaded here so that one can be shown when the user confirms a clip.
        MainApplication.loadInterstitials(this);
        // android.resource URIs for the preview dialog; they point at the same raw videos that are
        // later copied with openRawResource.
        gifUri1 = "android.resource://" + getPackageName() + "/" + R.raw.hbd1;
        gifUri2 = "android.resource://" + getPackageName() + "/" + R.raw.hbd2;
        gifUri3 = "android.resource://" + getPackageName() + "/" + R.raw.hbd3;
        gifUri4 = "android.resource://" + getPackageName() + "/" + R.raw.hbd4;
        // songPath is captured now into mergeCommand, so the song must arrive with the launching
        // intent.
        this.songPath = getIntent().getStringExtra("pathofsong");
        this.videoName = getIntent().getStringExtra("filename");
        this.recyclerView = findViewById(R.id.list1);
        adapter = new GifAdapter();


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 8 dp spacing between list items is converted to pixels for this device.
        this.recyclerView.addItemDecoration(new SpacingItemDecoration((int) DimensionUtils.dpToPx(8.0F, this)));
        this.recyclerView.setAdapter(adapter);
        // Every working file sits in the same Saved Videos folder under a name starting with a
        // dot.
        this.hbdVideoPath = getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.hbd.mp4";

        this.intermediatePath = getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.intermediate1.ts";

        this.outputPath = getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.output.mp4";

        this.tempMkvPath = getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.tmpvid.mkv";

        // The commands depend on the paths above, so they must be built after them. Every step
        // uses -c copy, so nothing is re-encoded. The concat command is built once the clip, and
        // so its loopCount, is chosen.
        this.toTsCommand = new String[]{"-i", this.hbdVideoPath, "-c", "copy","-bsf:v","h264_mp4toannexb", "-f", "mpegts", this.intermediatePath};
        // With -c copy the streams are copied without re-encoding, and -shortest trims the output
        // to the shorter input, which is why the clip is looped many times before this step.
        this.mergeCommand = new String[]{"-i", this.outputPath, "-i", songPath, "-c", "copy", "-shortest", this.tempMkvPath};


    }

    @Override
    protected void onDestroy() {
        // Runs whether the activity ends through the pipeline, a failure or the user leaving, so
        // it is the last cleanup point.
        super.onDestroy();
        // The wait dialog is still showing when the pipeline ends in finish().
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        deleteTempFiles();
        // Removes any pending ad runnable posted to the shared MainApplication handler, so it does
        // not run after this activity is gone.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // IronSource is paused and resumed along with this activity's lifecycle.
        IronSource.onPause(this);
        // Same ad cleanup as onDestroy, so a pending runnable or loading dialog does not outlast
        // the pause.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    /**
     * Shows a fixed count of four rows; position 0 to 3 maps to drawable gif_1 to gif_4 for the
     * thumbnail and to raw hbd1 to hbd4 for the video.
     */
    public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

        public class GifViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public GifViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.individ);

            }


        }

        public GifAdapter() {
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new GifViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_giflistview, viewGroup, false));
        }


        @Override
        public void onBindViewHolder(GifAdapter.GifViewHolder gifViewHolder, int position) {
            // Positions outside 0 to 3 cannot occur, because getItemCount returns 4.
            switch (position) {
                case 0:
                    Glide.with(GIFListActivity.this).load(R.drawable.gif_1).into(gifViewHolder.thumbnail);
                    break;
                case 1:
                    Glide.with(GIFListActivity.this).load(R.drawable.gif_2).into(gifViewHolder.thumbnail);
                    break;
                case 2:
                    Glide.with(GIFListActivity.this).load(R.drawable.gif_3).into(gifViewHolder.thumbnail);
                    break;
                case 3:
                    Glide.with(GIFListActivity.this).load(R.drawable.gif_4).into(gifViewHolder.thumbnail);
                    break;
            }
            // A new listener is set on each bind so that it carries the position now bound to this
            // holder.
            gifViewHolder.thumbnail.setOnClickListener(new GifClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        /**
         * Holds the position so that the dialog and the later copy both use the same clip.
         */
        public class GifClickListener implements View.OnClickListener {
            private final int position;
            private final GifAdapter gifAdapter;

            GifClickListener(GifAdapter gifAdapter, int position) {
                this.gifAdapter = gifAdapter;
                this.position = position;
            }

            @Override
            public void onClick(View view) {

                // The dialog previews the raw video chosen by position, through the URIs built in
                // onCreate.
                GifVideoDialog.Builder builder = new GifVideoDialog.Builder(GIFListActivity.this);
                builder.setCancelable(true);
                switch (this.position) {

                    case 0:
                        builder.setVideoUri(Uri.parse(gifUri1));
                        break;

                    case 1:
                        builder.setVideoUri(Uri.parse(gifUri2));
                        break;

                    case 2:
                        builder.setVideoUri(Uri.parse(gifUri3));
                        break;

                    case 3:
                        builder.setVideoUri(Uri.parse(gifUri4));
                        break;
                }

                // Confirming shows an interstitial first; all of the video work starts only in
                // onAdClosed.
                builder.setPositiveCallback(new ActionCallback() {
                    @Override
                    public void onAction() {
                        MainApplication.showInterstitial(new AdCallback() {
                            @Override
                            public void onAdClosed() {
                                // The wait dialog cannot be cancelled; it stays up until onDestroy
                                // dismisses it.
                                progressDialog = new KAlertDialog(GIFListActivity.this, KAlertDialog.PROGRESS_TYPE);
                                progressDialog.setCancelable(false);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setTitleText("Please wait...");
                                progressDialog.setContentText("your video is being Prepared");
                                progressDialog.show();
                                InputStream inputStream = null;
                                // The clip sets both the raw source and loopCount; for example,
                                // position 2 opens hbd3 with a loopCount of 30, so the TS file is
                                // listed 31 times.
                                switch (GifClickListener.this.position) {
                                    case 0:
                                        inputStream = getResources().openRawResource(R.raw.hbd1);
                                        loopCount = 70;
                                        break;

                                    case 1:
                                        inputStream = getResources().openRawResource(R.raw.hbd2);
                                        loopCount = 100;
                                        break;

                                    case 2:
                                        inputStream = getResources().openRawResource(R.raw.hbd3);
                                        loopCount = 30;
                                        break;

                                    case 3:
                                        inputStream = getResources().openRawResource(R.raw.hbd4);
                                        loopCount = 40;
                                        break;
                                }
                                // Repeats the intermediate clip so the concatenated video is
                                // long enough: "concat:" followed by intermediatePath loopCount
                                // + 1 times, separated by "|", with this clip's loopCount.
                                concatInput = "concat:";
                                // With a loopCount of 2 and the TS path P, the loop and the line
                                // after it give "concat:P|P|P".
                                for (int i = 0; i < loopCount; i++) {
                                    concatInput += intermediatePath + "|";
                                }
                                concatInput += intermediatePath;
                                // Built here, not in onCreate, because it depends on the loopCount
                                // just chosen.
                                concatCommand = new String[]{"-i", concatInput, "-c", "copy","-bsf:a","aac_adtstoasc", outputPath};
                                // The copy runs synchronously on this thread and leaves null in
                                // sourceVideoFile on failure, which the check below catches.
                                sourceVideoFile = copyRawToFile(inputStream);

                                // Waits one second, then starts the FFmpeg chain if the copy
                                // succeeded and the copied file is present.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sourceVideoFile != null && sourceVideoFile.exists()) {
                                            startPreparation();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                }, 1000);
                            }
                        }, GIFListActivity.this);


                    }
                });
                // Declining does nothing further.
                builder.setNegativeCallback(new ActionCallback() {
                    @Override
                    public void onAction() {

                    }
                });

                // Nothing runs until the user confirms in this dialog.
                builder.show();
            }

        }
    }
}
