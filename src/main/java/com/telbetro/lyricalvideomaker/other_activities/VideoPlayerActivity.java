/*
 * Plays the video file whose path comes in the "ppathh" intent extra. The screen adds media
 * controls, a title built from the file name, a share button, and a bottom banner chosen by the
 * same MainApplication setting as in TextOnCakeActivity. onCreate starts playback at once and
 * posts banner setup so the adaptive size can use the laid-out container width. If the mediation,
 * Facebook or IronSource banner fails, it falls back to an AdMob banner on the Adx unit. onPause
 * stores the playback position and pauses; onResume seeks back and restarts, so playback continues
 * where it stopped, and onDestroy releases each banner that was created.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telbetro.lyricalvideomaker.Ads.AdSettings;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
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

public class VideoPlayerActivity extends AppCompatActivity {
    VideoView videoView;

    ImageView shareButton;
    String videoPath;
    MediaController mediaController;
    /**
     * Playback position in milliseconds saved by onPause; it starts at 0, so the onResume right
     * after onCreate seeks to the beginning and calls start again.
     */
    int savedPosition;
    TextView titleText;
    /**
     * The AdMob banner; fallback paths reassign it, and the lifecycle methods act on whichever
     * banner it points to then.
     */
    private AdView adView;
    private IronSourceBannerLayout ironSourceBanner;
    private LinearLayout adContainer;
    private com.facebook.ads.AdView facebookBannerAd;

    /**
     * Same sizing as in TextOnCakeActivity: container width in pixels divided by density,
     * truncated to dp. For example, 720 px at density 2.0 gives 360 dp; before layout the width is
     * 0 and the screen width is used.
     */
    private AdSize createAdaptiveSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Destroys the previous AdMob banner, empties the container, adds a fresh one for adId and
     * loads it; adView then points at this banner.
     */
    private void loadAdmobBanner(String adId) {
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(adId);

        // clear any existing views from banner container
        adContainer.removeAllViews();

        // add banner ad to container
        adContainer.addView(adView);

        AdSize adSize = createAdaptiveSize();
        adView.setAdSize(adSize);

        // build ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // load banner ad
        adView.loadAd(adRequest);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is used as both value and mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_player_activity);
        mediaController = new MediaController(this);
        // The path must be present: it is used for playback, the title and sharing, and new
        // File(null) throws a NullPointerException.
        videoPath = getIntent().getStringExtra("ppathh");

        videoView = findViewById(R.id.videoview);
        titleText = findViewById(R.id.songtitle);
        adContainer = findViewById(R.id.adap_container);
        shareButton = findViewById(R.id.ic_share);

        videoView.setVideoPath(videoPath);
        // The controller is anchored to the video view so its controls appear over it, then
        // attached so taps on the video show them.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // start may be called before the video is prepared; VideoView begins playback once
        // preparation completes.
        videoView.start();

        File file = new File(videoPath);
        // Drops the last four characters, taking a four-character extension as given: "/x/Sam.mp4"
        // gives "Sam".
        String videoName= file.getName().substring(0,file.getName().length() - 4);
        // With that example the title reads "Happy Birthday Sam".
        titleText.setText("Happy Birthday "+videoName);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                // The file is shared as a content URI from FileProvider; the authority string must
                // match a provider the app declares, or getUriForFile throws
                // IllegalArgumentException.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VideoPlayerActivity.this, "com.telbetro.lyricalvideomaker.provider", new File(videoPath)));
                // The chooser lets the user pick the receiving app, titled with the given text.
                startActivity(Intent.createChooser(shareIntent, "Wish Happy Birthday"));
            }
        });

        // Deferred with post so the container has normally been laid out and has a width when
        // createAdaptiveSize runs.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {

                    case MEDIATION_NETWORK:

                        // Reserving the adaptive banner height first keeps the player from
                        // shifting when the ad arrives.
                        adContainer.setMinimumHeight(createAdaptiveSize().getHeightInPixels(VideoPlayerActivity.this));
                        adView = new AdView(VideoPlayerActivity.this);
                        adView.setAdUnitId(MainApplication.getSettings().getMediationBanner());

                        // clear any existing views from banner container
                        adContainer.removeAllViews();

                        // add banner ad to container
                        adContainer.addView(adView);

                        AdSize adSize = createAdaptiveSize();
                        adView.setAdSize(adSize);

                        // build ad request
                        AdRequest adRequest = new AdRequest.Builder().build();

                        // load banner ad
                        adView.loadAd(adRequest);

                        // On mediation failure loadAdmobBanner destroys this banner, clears the
                        // container and loads the Adx unit in its place.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdmobBanner(MainApplication.getSettings().getAdxBanner());

                            }
                        });
                        break;
                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(createAdaptiveSize().getHeightInPixels(VideoPlayerActivity.this));
                        // Loads the Adx unit directly, with no further fallback.
                        loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                        break;

                    case FAN_WATERFALL:
                        // Fixed 90 dp Facebook banner, placed in the container only from
                        // onAdLoaded; no height is reserved beforehand.
                        facebookBannerAd = new com.facebook.ads.AdView(VideoPlayerActivity.this,
                                AdSettings.create(VideoPlayerActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener fbBannerAdListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Ad loaded callback
                                adContainer.removeAllViews();
                                // Set to VISIBLE explicitly so the banner shows even if the
                                // container was hidden.
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(facebookBannerAd);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                adView = new AdView(VideoPlayerActivity.this);
                                adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());

                                // clear any existing views from banner container
                                adContainer.removeAllViews();

                                // add banner ad to container
                                adContainer.addView(adView);

                                adView.setAdSize(AdSize.SMART_BANNER);

                                // build ad request
                                AdRequest adRequest = new AdRequest.Builder().build();

                                // load banner ad
                                adView.loadAd(adRequest);

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                        };
                        // The listener is bound through the load config built for this call.
                        facebookBannerAd.loadAd(facebookBannerAd.buildLoadAdConfig()
                                .withAdListener(fbBannerAdListener).build());

                        break;

                    case MEDIATION_IRONSORCE:
                        // IronSource is initialised for the banner unit before the banner is
                        // created.
                        IronSource.init(VideoPlayerActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(VideoPlayerActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Inserted at index 0 with full width and wrapped height, without clearing
                        // the container first.
                        adContainer.addView(ironSourceBanner, 0, layoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                                // Called after a banner ad has been successfully loaded

                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                // Called after a banner has attempted to load an ad but failed.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adView = new AdView(VideoPlayerActivity.this);
                                        adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());

                                        // clear any existing views from banner container
                                        adContainer.removeAllViews();

                                        // add banner ad to container
                                        adContainer.addView(adView);

                                        adView.setAdSize(AdSize.SMART_BANNER);

                                        // build ad request
                                        AdRequest adRequest = new AdRequest.Builder().build();

                                        // load banner ad
                                        adView.loadAd(adRequest);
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

                    default:
                        break;
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each banner created by the branch taken is released; the others are still null and
        // skipped.
        if (adView != null) {
            adView.destroy();
        }

        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }

        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume in onResume.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
        IronSource.onPause(this);

        // Stored so onResume can seek back to where playback stopped.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();

    }


    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Seeking to the saved position before start resumes playback where onPause left it, for
        // example at 12000 ms if it was paused 12 seconds in.
        videoView.seekTo(savedPosition);
        videoView.start();
        if (adView != null) {
            adView.resume();
        }

    }
}
