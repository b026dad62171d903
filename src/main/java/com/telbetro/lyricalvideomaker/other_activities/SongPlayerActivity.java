/*
 * Plays a saved song from app storage and, after an interstitial closes, hands its path and a
 * unique output name to GIFListActivity, while filling banner and native ad slots. onCreate builds
 * the mp3 path from the "downloadedsongname" extra, prepares a MediaPlayer and starts a 100 ms
 * loop that copies the position into the seek bar and the clock; playback itself begins in
 * onResume. The field playState is shared by the play button, the seek bar listener, the
 * completion listener and the lifecycle methods. The banner source is chosen from MainApplication
 * settings once the container has been laid out, and onDestroy stops the loop, releases the player
 * and destroys the banners.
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

import androidx.annotation.NonNull;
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
import java.util.concurrent.TimeUnit;

public class SongPlayerActivity extends AppCompatActivity {
    /**
     * songPath is the absolute path of the mp3 being played. displayName is that file's name
     * without its extension, and the download button may append a number to it to make the output
     * name.
     */
    String downloadedSongName, songPath, displayName;
    SeekBar seekBar;
    /**
     * 0 means playing, or about to start in onResume; 1 means paused by the user or finished. It
     * records the user's choice, not the player's state, so onPause can pause the player without
     * changing it and onResume can restart it.
     */
    int playState = 0;
    ImageView playPauseButton, downloadButton;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and the
     * progress loop runs on the UI thread.
     */
    Handler handler = new Handler();
    MediaPlayer mediaPlayer;
    TextView currentTimeText, totalTimeText, songTitleText;
    private LinearLayout adContainer;
    LinearLayout admobNativeContainer;
    private AdView admobBanner;
    private com.facebook.ads.AdView facebookBanner;
    NativeAdLayout fbNativeAdContainer;
    private IronSourceBannerLayout ironSourceBanner;
    SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seek_bar, int progress, boolean fromUser) {
            // Only user drags seek the player. The progress set every 100 ms by updateProgress
            // arrives with fromUser false, so it does not seek back into the player.
            if (fromUser) {
                // Seek bar units are milliseconds because onCreate sets its max to the duration.
                // The clock is then recomputed from the player's reported position after the seek.
                mediaPlayer.seekTo(progress);
                seekBar.setProgress(progress);
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                // Seconds within the minute are total seconds minus whole minutes: at 125000 ms,
                // minutes is 2 and seconds is 125 - 120 = 5, shown as "02:05".
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))));
                currentTimeText.setText(formatTime(minutes) + ":" + formatTime(seconds));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seek_bar) {
            // Pauses during a drag only if the song is playing, so a song the user paused stays
            // paused.
            if (SongPlayerActivity.this.playState == 0) {
                SongPlayerActivity.this.mediaPlayer.pause();
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seek_bar) {
            // After a drag, playback resumes from the new spot unless the user had paused. A song
            // that finished also has playState 1, so it stays stopped.
            if (SongPlayerActivity.this.playState != 1) {
                SongPlayerActivity.this.mediaPlayer.start();
            }

        }
    };
    /**
     * A single instance is kept so that onDestroy can remove exactly the callback that
     * updateProgress posts.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Adaptive banners take a width in dp, so the container's pixel width is divided by the screen
     * density. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize computeBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        // The width is still 0 before the container is laid out, so the full screen width is used
        // instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdmobBanner(String adUnitId) {
        // Destroys any earlier AdView before replacing it, so only one banner is alive and in the
        // container. This includes the mediation banner when its load fails and this is called as
        // the fallback.
        if (admobBanner != null) admobBanner.destroy();
        admobBanner = new AdView(this);
        admobBanner.setAdUnitId(adUnitId);
        adContainer.removeAllViews();
        adContainer.addView(admobBanner);
        AdSize adSize = computeBannerSize();
        admobBanner.setAdSize(adSize);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        admobBanner.loadAd(bannerRequest);
    }

    public String formatTime(int time) {
        // Pads single digits to two places: 5 becomes "05", while 42 and 130 stay as they are.
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    /**
     * Reschedules itself every 100 ms through handler, so the seek bar and clock keep following the
     * player once this has first run, until onDestroy removes it.
     */
    public void updateProgress() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) -
                (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))));
        currentTimeText.setText(formatTime(minutes) + ":" + formatTime(seconds));
        // Posting the same runnable again keeps the loop going. Each run reads the position of
        // whatever state the player is in until onDestroy removes the callback.
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onBackPressed() {
        // Stops the audio before the default back handling closes the screen; onDestroy later
        // releases the player.
        this.mediaPlayer.stop();
        super.onBackPressed();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_song_player_activity);
        this.seekBar = findViewById(R.id.seek_bar);
        this.playPauseButton = findViewById(R.id.playpuase);
        this.totalTimeText = findViewById(R.id.totaltime);
        this.songTitleText = findViewById(R.id.songtitle);
        this.downloadButton = findViewById(R.id.download);
        this.currentTimeText = findViewById(R.id.currenttime);
        adContainer = findViewById(R.id.adap_container);
        admobNativeContainer = findViewById(R.id.admobNative);
        fbNativeAdContainer = findViewById(R.id.native_ad_container);

        MainApplication.loadInterstitials(SongPlayerActivity.this);
        NativeAdHelper.loadNativeAd(this, admobNativeContainer, fbNativeAdContainer);

        this.mediaPlayer = new MediaPlayer();
        this.downloadedSongName = getIntent().getStringExtra("downloadedsongname");
        // The song is expected under the app's files directory, in "<app name>/Saved
        // Songs/<name>.mp3".
        this.songPath = getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Songs/" + this.downloadedSongName + ".mp3";

        try {
            File file = new File(this.songPath);
            // Drops the last four characters, ".mp3", so "Anna.mp3" gives "Anna".
            displayName = file.getName().substring(0, file.getName().length() - 4);
            songTitleText.setText("Happy Birthday " + displayName);
            mediaPlayer.setDataSource(this.songPath);
            mediaPlayer.prepare();
            // Setting max to the duration in ms lets seek bar progress and player position use the
            // same units.
            this.seekBar.setMax(this.mediaPlayer.getDuration());
            // Starts the progress loop only. The player is prepared but not started here; onResume
            // starts it because playState is still 0.
            updateProgress();
        } catch (Exception e) {
            // A file that can't be loaded or prepared is reported and the screen closes, so no
            // one plays an unprepared player.
            Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Total length uses the same minutes and remaining-seconds split as the current-time
        // clock.
        this.totalTimeText.setText(formatTime((int) TimeUnit.MILLISECONDS.toMinutes(this.mediaPlayer.getDuration())) + ":" + formatTime((int) (TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()))))));

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between playing (0) and paused (1); the icon shows the action the next
                // tap will take.
                if (SongPlayerActivity.this.playState == 0) {
                    SongPlayerActivity.this.playPauseButton.setImageResource(R.drawable.ic_play);
                    SongPlayerActivity.this.mediaPlayer.pause();
                    SongPlayerActivity.this.playState = 1;
                } else {
                    SongPlayerActivity.this.playPauseButton.setImageResource(R.drawable.ic_pause);
                    SongPlayerActivity.this.mediaPlayer.start();
                    SongPlayerActivity.this.playState = 0;
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Everything below runs only in onAdClosed, so leaving for GIFListActivity waits
                // until showInterstitial calls it back.
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        File file = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/" + displayName + ".mkv");
                        if (file.exists()) {
                            // Finds the first free numbered name: if "X.mkv" and "X1.mkv" exist
                            // but "X2.mkv" does not, num ends at 2 and displayName becomes "X2".
                            int num = 1;
                            while (true) {
                                if (!new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/" + displayName + String.valueOf(num) + ".mkv").exists()) {
                                    break;
                                }
                                num++;
                            }
                            displayName += num;
                        }

                        Intent intent = new Intent(SongPlayerActivity.this, GIFListActivity.class);
                        intent.putExtra("pathofsong", SongPlayerActivity.this.songPath);
                        intent.putExtra("filename", displayName);
                        startActivity(intent);
                        // The player is stopped and reset before finish, so the song does not keep
                        // playing while the next screen opens; onDestroy then releases it.
                        SongPlayerActivity.this.mediaPlayer.stop();
                        SongPlayerActivity.this.mediaPlayer.reset();
                        SongPlayerActivity.this.finish();
                    }
                }, SongPlayerActivity.this);
            }
        });
        this.seekBar.setOnSeekBarChangeListener(this.seekBarChange);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the state becomes paused (1), so onResume and a drag on the seek
                // bar do not restart the song.
                SongPlayerActivity.this.playPauseButton.setImageResource(R.drawable.ic_play);
                SongPlayerActivity.this.playState = 1;
                // Reset returns the player to idle, and setting the source again and preparing it
                // lets the play button start from the beginning. If that fails, the exception is
                // ignored and the player stays unprepared.
                SongPlayerActivity.this.mediaPlayer.reset();
                try {
                    SongPlayerActivity.this.mediaPlayer.setDataSource(SongPlayerActivity.this.songPath);
                    SongPlayerActivity.this.mediaPlayer.prepare();
                } catch (Exception ignored) {
                }
            }
        });

        // LOAD BANNER AD
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // This runs from adContainer.post, after layout, so computeBannerSize can read the
                // container's real width.
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserves the banner's height before the ad arrives, so the layout does
                        // not shift when it loads.
                        adContainer.setMinimumHeight(computeBannerSize()
                                .getHeightInPixels(SongPlayerActivity.this));
                        admobBanner = new AdView(SongPlayerActivity.this);
                        admobBanner.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(admobBanner);
                        AdSize adSize = computeBannerSize();
                        admobBanner.setAdSize(adSize);
                        AdRequest bannerRequest = new AdRequest.Builder().build();
                        admobBanner.loadAd(bannerRequest);
                        // If the mediation unit fails, loadAdmobBanner destroys this AdView and
                        // loads the Adx unit in its place.
                        admobBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });
                        break;
                    case FAN_WATERFALL:
                        // The Facebook banner is not put in the container until it has loaded;
                        // onAdLoaded adds it, and onError shows an AdMob Adx banner instead.
                        facebookBanner = new com.facebook.ads.AdView(SongPlayerActivity.this, AdSettings.create(SongPlayerActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener fbListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                admobBanner = new AdView(SongPlayerActivity.this);
                                admobBanner.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(admobBanner);
                                // This fallback uses SMART_BANNER rather than the adaptive size
                                // from computeBannerSize.
                                admobBanner.setAdSize(AdSize.SMART_BANNER);
                                AdRequest bannerRequest = new AdRequest.Builder().build();
                                admobBanner.loadAd(bannerRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(facebookBanner);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };
                        // The listener is attached through the load config, so both callbacks
                        // above apply to this one request.
                        facebookBanner.loadAd(facebookBanner.buildLoadAdConfig().withAdListener(fbListener).build());
                        break;
                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(computeBannerSize()
                                .getHeightInPixels(SongPlayerActivity.this));
                        loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                        break;

                    case MEDIATION_IRONSORCE:
                        // The SDK is initialised for banners before a LARGE banner is created. The
                        // banner is inserted at index 0 with full width, without clearing the
                        // container first.
                        IronSource.init(SongPlayerActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(SongPlayerActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        adContainer.addView(ironSourceBanner, 0, params);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                                // Called after a banner ad has been successfully loaded
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                // Posts the fallback to the UI thread, because it replaces views
                                // and view changes must be made there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        admobBanner = new AdView(SongPlayerActivity.this);
                                        admobBanner.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                        adContainer.removeAllViews();
                                        adContainer.addView(admobBanner);
                                        admobBanner.setAdSize(AdSize.SMART_BANNER);
                                        AdRequest bannerRequest = new AdRequest.Builder().build();
                                        admobBanner.loadAd(bannerRequest);
                                    }
                                });
                            }

                            @Override
                            public void onBannerAdClicked() {
                                // Called after a banner has been clicked.
                            }

                            @Override
                            public void onBannerAdScreenPresented() {
                                // Called when a banner is about to present a full screen content.
                            }

                            @Override
                            public void onBannerAdScreenDismissed() {
                                // Called after a full screen content has been dismissed
                            }

                            @Override
                            public void onBannerAdLeftApplication() {
                                // Called when a user would be taken out of the application context.
                            }
                        });
                        IronSource.loadBanner(ironSourceBanner);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each banner is destroyed only if its network was the one chosen, because only that field
        // was assigned.
        if (admobBanner != null) admobBanner.destroy();
        if (facebookBanner != null) facebookBanner.destroy();
        if (ironSourceBanner != null)
            IronSource.destroyBanner(ironSourceBanner);
        // Stops the progress loop before the player is released, so nothing touches it after.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        super.onDestroy();
        // Also cancels any MainApplication.pendingRunnable still waiting on
        // MainApplication.handler and dismisses MainApplication.loadingDialog if it is set.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null)
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        if (MainApplication.loadingDialog != null) MainApplication.loadingDialog.dismiss();
    }

    @Override
    protected void onPause() {
        // Pauses the AdMob banner along with the screen; onResume resumes it.
        if (admobBanner != null) admobBanner.pause();
        super.onPause();

        IronSource.onPause(this);
        // Pauses only a playing song and leaves playState at 0, so onResume knows to start it
        // again.
        if (this.playState == 0) {
            this.mediaPlayer.pause();
        }

        if (MainApplication.handler != null && MainApplication.pendingRunnable != null)
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        if (MainApplication.loadingDialog != null) MainApplication.loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IronSource.onResume(this);
        if (admobBanner != null) admobBanner.resume();
        // Restarts playback unless the user paused it or the song finished. This is also where
        // playback first starts after onCreate.
        if (this.playState != 1) {
            this.playPauseButton.setImageResource(R.drawable.ic_pause);
            this.mediaPlayer.start();
            this.playState = 0;
        }
    }
}
