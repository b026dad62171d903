/*
 * Plays one saved .mp3 from the app's private "Saved Songs" folder, picked by the "pos" intent
 * extra, with a seek bar, elapsed and total clocks, and ad slots around it. onCreate lists the
 * folder, prepares the MediaPlayer for the chosen file, starts a 100 ms progress loop on the
 * shared handler, and wires the play/pause, seek and download controls. The playState field is
 * read and written by the button, the seek listener, the completion listener and the lifecycle
 * methods: 0 means playing or due to play, and 1 means paused by the user or finished. The
 * download button shows an interstitial, then passes the song path and a video file name not yet
 * taken to GIFListActivity and closes this screen. After the ad container is laid out, a banner is
 * loaded according to the configured banner type, and some branches fall back to an AdMob banner
 * when their own banner fails.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.AdSettings;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.Ads.NativeAdHelper;
import com.telbetro.lyricalvideomaker.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ListedSongPlayerActivity extends AppCompatActivity {
    TextView currentTimeText;
    MediaPlayer mediaPlayer;
    ImageView playPauseButton;
    ImageView downloadButton;
    /**
     * Index into songFiles taken from the "pos" extra, defaulting to 0. It is matched against the
     * order that listFiles returns in onCreate.
     */
    int songPosition;
    TextView songTitleText, totalTimeText;
    LinearLayout admobContainer;
    SeekBar seekBar;
    public ArrayList<File> songFiles;
    public File[] songFileArray = null;
    NativeAdLayout nativeAdLayout;
    Handler handler = new Handler();
    /**
     * 0 means playing or due to play, 1 means paused or finished. onResume starts playback only
     * while this is 0.
     */
    int playState = 0;
    private LinearLayout adContainer;
    private AdView admobAdView;
    private com.facebook.ads.AdView facebookAdView;
    String songName;
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner. Before
     * layout the width is 0, so the screen width is used instead. For example, 1080 px at density
     * 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize createBannerAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        final float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Destroys any earlier AdMob view before creating a new one, so this field holds only the view
     * currently in the container. The mediation fallback calls this method and replaces the view
     * that failed.
     */
    private void loadAdmobBanner(String adsId) {
        if (admobAdView != null) {
            admobAdView.destroy();
        }
        // Create a new ad view.
        admobAdView = new AdView(this);
        admobAdView.setAdUnitId(adsId);

        // Replace ad container with new ad view.
        adContainer.removeAllViews();
        adContainer.addView(admobAdView);

        // The size is computed after the view is added, and it reads the container's current
        // width.
        AdSize adSize = createBannerAdSize();

        admobAdView.setAdSize(adSize);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        admobAdView.loadAd(adRequest);
    }

    /**
     * Pads values 0 to 9 to two characters, so 7 becomes "07" while 12 stays "12".
     */
    public String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * Each call posts progressUpdater again, so the first call from onCreate starts a loop that
     * refreshes the bar and clock every 100 ms until onDestroy removes it.
     */
    public void updateProgress() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
        // The seconds field is total seconds minus the seconds in the whole minutes. For example,
        // 125300 ms gives 2 minutes and 125 − 120 = 5 seconds, which shows as "02:05".
        currentTimeText.setText(twoDigits(minutes) + ":" + twoDigits((int) (TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition())))));
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * The same Runnable instance is posted each time, which lets onDestroy cancel the loop with
     * removeCallbacks on this field.
     */
    Runnable progressUpdater = new Runnable() {
        public void run() {
            updateProgress();
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. The setProgress calls from updateProgress also fire this
            // listener with fromUser false, and those must not trigger a seek.
            if (fromUser) {
                mediaPlayer.seekTo(progress);
                ListedSongPlayerActivity.this.seekBar.setProgress(progress);
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                ListedSongPlayerActivity.this.currentTimeText.setText(twoDigits(minutes) + ":" + twoDigits((int) (TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition())))));
            }
        }

        // Pauses during a drag only if audio is playing, so playback does not run while the
        // position jumps around.
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (ListedSongPlayerActivity.this.playState == 0) {
                mediaPlayer.pause();
            }
        }

        // Restarts after a drag unless playState is 1, so a track paused by the user, or one that
        // has finished, stays paused after seeking.
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (ListedSongPlayerActivity.this.playState != 1) {
                mediaPlayer.start();
            }
        }
    };

    /**
     * Stops the audio before the screen goes away. The player itself is released later in
     * onDestroy.
     */
    public void onBackPressed() {
        mediaPlayer.stop();
        super.onBackPressed();
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature cannot be
        // applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_song_player_activity);
        seekBar = findViewById(R.id.seek_bar);
        playPauseButton = findViewById(R.id.playpuase);
        downloadButton = findViewById(R.id.download);
        totalTimeText = findViewById(R.id.totaltime);
        songTitleText = findViewById(R.id.songtitle);
        adContainer = findViewById(R.id.adap_container);
        currentTimeText = findViewById(R.id.currenttime);
        admobContainer = findViewById(R.id.admobNative);
        nativeAdLayout = findViewById(R.id.native_ad_container);
        // Preloads interstitials here so that one can be shown when the download button is tapped.
        MainApplication.loadInterstitials(this);
        NativeAdHelper.loadNativeAd(this, admobContainer, nativeAdLayout);
        this.mediaPlayer = new MediaPlayer();
        songPosition = getIntent().getIntExtra("pos", 0);
        songFiles = new ArrayList<>();
        // Resolves to filesDir/<app_name>/Saved Songs.
        File savedSongsDir = new File(this.getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/", "Saved Songs");
        if (savedSongsDir.isDirectory()) {
            // listFiles returns null on an I/O error, and the null check below handles that case.
            songFileArray = savedSongsDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The match ignores case, so "Tune.MP3" is accepted as well as "tune.mp3".
                    return name.toLowerCase().endsWith(".mp3");
                }
            });
            if (songFileArray != null) {
                for (int i = 0; i < songFileArray.length; i++) {
                    songFiles.add(songFileArray[i]);
                }
            }
        }

        // With an empty list, an out-of-range position or a file that fails to prepare, the error
        // is reported and the screen closes.
        try {
            // Drops the last four characters, which is the ".mp3" extension, so "Tune.mp3" gives
            // "Tune".
            songName = (songFiles.get(songPosition).getName()).substring(0, songFiles.get(songPosition).getName().length() - 4);
            songTitleText.setText("Happy Birthday " + songName);
            this.mediaPlayer.setDataSource((songFiles.get(songPosition)).getAbsolutePath());
            this.mediaPlayer.prepare();
            // The seek bar runs in milliseconds, the same unit as getCurrentPosition, so progress
            // values map directly to seek positions.
            this.seekBar.setMax(this.mediaPlayer.getDuration());
            updateProgress();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Shows the total length in the same format, so 215000 ms shows as "03:35".
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration());
        totalTimeText.setText(twoDigits(minutes) + ":" + twoDigits((int) (TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration())))));

        // Toggles between playing and paused. The icon is set to the action that the next tap will
        // perform.
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ListedSongPlayerActivity.this.playState == 0) {
                    ListedSongPlayerActivity.this.playPauseButton.setImageResource(R.drawable.ic_play);
                    mediaPlayer.pause();
                    ListedSongPlayerActivity.this.playState = 1;
                    return;
                }
                ListedSongPlayerActivity.this.playPauseButton.setImageResource(R.drawable.ic_pause);
                mediaPlayer.start();
                ListedSongPlayerActivity.this.playState = 0;
            }
        });

        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // Picks a video name that is not already taken in "Saved Videos". If
                        // "Tune.mkv" exists, it tries "Tune1.mkv", "Tune2.mkv" and so on, and
                        // appends the first free number to songName. The songName field itself is
                        // changed by this step.
                        File videoFile = new File(ListedSongPlayerActivity.this.getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + "Saved Videos/" + songName + ".mkv");

                        if (videoFile.exists()) {
                            int num = 1;
                            while (new File(ListedSongPlayerActivity.this.getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + "Saved Videos/" + songName + num + ".mkv").exists()) {
                                ++num;
                            }
                            songName = songName + String.valueOf(num);
                        }

                        Intent intent = new Intent(ListedSongPlayerActivity.this, GIFListActivity.class);
                        intent.putExtra("pathofsong", (ListedSongPlayerActivity.this.songFiles.get(ListedSongPlayerActivity.this.songPosition)).getAbsolutePath());
                        intent.putExtra("filename", songName);
                        startActivity(intent);
                        // Stops and resets the player before finishing, so the audio ends as soon
                        // as the next screen opens.
                        ListedSongPlayerActivity.this.mediaPlayer.stop();
                        ListedSongPlayerActivity.this.mediaPlayer.reset();
                        finish();
                    }
                }, ListedSongPlayerActivity.this);
            }
        });

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // When the track ends, the icon switches to play and playState becomes 1, so onResume and
        // the seek listener do not restart it. The player is then reset and re-prepared with the
        // same file, so the next start plays from the beginning. If re-preparing fails, the
        // exception is swallowed and the player stays in its reset state.
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                ListedSongPlayerActivity.this.playPauseButton.setImageResource(R.drawable.ic_play);
                ListedSongPlayerActivity.this.playState = 1;
                ListedSongPlayerActivity.this.mediaPlayer.reset();
                try {
                    ListedSongPlayerActivity.this.mediaPlayer.setDataSource(ListedSongPlayerActivity.this.songFiles.get(ListedSongPlayerActivity.this.songPosition).getAbsolutePath());
                    ListedSongPlayerActivity.this.mediaPlayer.prepare();
                } catch (Exception e) {
                }
            }
        });

        // Posting to the container delays ad setup until after layout, so createBannerAdSize can
        // read a measured width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_IRONSORCE:
                        // Initializes the SDK for banners and inserts a large banner at index 0,
                        // full width. If the banner fails to load, an AdMob smart banner replaces
                        // it. runOnUiThread keeps that view change on the UI thread.
                        IronSource.init(ListedSongPlayerActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(ListedSongPlayerActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        adContainer.addView(ironSourceBanner, 0, layoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        admobAdView = new AdView(ListedSongPlayerActivity.this);
                                        admobAdView.setAdUnitId(MainApplication.getSettings().getAdxBanner());

                                        adContainer.removeAllViews();
                                        adContainer.addView(admobAdView);

                                        admobAdView.setAdSize(AdSize.SMART_BANNER);
                                        // Start loading the ad in the background.
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        admobAdView.loadAd(adRequest);
                                    }
                                });
                            }

                            @Override
                            public void onBannerAdClicked() {
                            }

                            @Override
                            public void onBannerAdScreenPresented() {
                            }

                            @Override
                            public void onBannerAdScreenDismissed() {
                            }

                            @Override
                            public void onBannerAdLeftApplication() {
                            }
                        });
                        IronSource.loadBanner(ironSourceBanner);
                        break;
                    case ADX_WATERFALL:
                        // Reserves the banner's height before the ad arrives, so the layout does
                        // not jump when it loads.
                        adContainer.setMinimumHeight(createBannerAdSize().getHeightInPixels(ListedSongPlayerActivity.this));
                        loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case MEDIATION_NETWORK:
                        adContainer.setMinimumHeight(createBannerAdSize().getHeightInPixels(ListedSongPlayerActivity.this));
                        admobAdView = new AdView(ListedSongPlayerActivity.this);
                        admobAdView.setAdUnitId(MainApplication.getSettings().getMediationBanner());

                        adContainer.removeAllViews();
                        adContainer.addView(admobAdView);

                        AdSize adSize = createBannerAdSize();

                        admobAdView.setAdSize(adSize);
                        // Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        admobAdView.loadAd(adRequest);
                        // If the mediation unit fails to load, loadAdmobBanner destroys this view
                        // and loads the ADX unit in its place.
                        admobAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });

                        break;
                    case FAN_WATERFALL:
                        // The banner view is added to the container only once it has loaded. On
                        // error, an AdMob smart banner is loaded instead.
                        facebookAdView = new com.facebook.ads.AdView(ListedSongPlayerActivity.this, AdSettings.create(ListedSongPlayerActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        // Create the ad listener
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                admobAdView = new AdView(ListedSongPlayerActivity.this);
                                admobAdView.setAdUnitId(MainApplication.getSettings().getAdxBanner());

                                adContainer.removeAllViews();
                                adContainer.addView(admobAdView);

                                admobAdView.setAdSize(AdSize.SMART_BANNER);
                                // Start loading the ad in the container
                                AdRequest adRequest = new AdRequest.Builder().build();
                                admobAdView.loadAd(adRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(facebookAdView);
                                // Ad loaded callback
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        };
                        // Request an ad
                        facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(adListener).build());
                        break;
                }
            }
        });
    }

    /**
     * Destroys whichever ad views exist, stops the progress loop, releases the player, and then
     * clears the shared MainApplication state.
     */
    protected void onDestroy() {
        if (admobAdView != null) {
            admobAdView.destroy();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        // Stops the progress loop before the player is released, so nothing touches it after.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        super.onDestroy();
        // Cancels any callback still pending on MainApplication's handler and dismisses its
        // loading dialog, the same steps that onPause takes.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        if (admobAdView != null) {
            admobAdView.pause();
        }
        super.onPause();
        IronSource.onPause(ListedSongPlayerActivity.this);
        // Pauses only while playing, and leaves playState at 0 so that onResume restarts playback.
        if (playState == 0) {
            this.mediaPlayer.pause();
        }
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
        IronSource.onResume(ListedSongPlayerActivity.this);
        if (admobAdView != null) {
            admobAdView.resume();
        }

        // A track that the user paused, or that has finished, stays paused here. Otherwise
        // playback starts, and this is also where the first playback begins after onCreate.
        if (playState == 1) {
            return;
        }
        this.playPauseButton.setImageResource(R.drawable.ic_pause);
        mediaPlayer.start();
        this.playState = 0;
    }
}
