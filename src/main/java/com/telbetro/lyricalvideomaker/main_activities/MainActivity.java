/*
 * Home screen with three buttons, each of which shows an interstitial and opens its editor screen
 * when the ad closes; back also waits on an interstitial before finishing. After layout it loads
 * one banner chosen by MainApplication's settings, and several providers fall back to a Google
 * AdView with the ADX unit. The ad views are kept in fields so pause, resume and destroy can reach
 * them. Every resume deletes four leftover hidden video files.
 */
package com.telbetro.lyricalvideomaker.main_activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.AdSettings;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.Ads.NativeAdHelper;
import com.telbetro.lyricalvideomaker.R;
import com.telbetro.lyricalvideomaker.other_activities.SelectImageFromActivity;
import com.telbetro.lyricalvideomaker.other_activities.SongCreateActivity;
import com.telbetro.lyricalvideomaker.other_activities.TextOnCakeActivity;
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
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    ImageView songCreateButton;
    ImageView nameOnCakeButton;
    ImageView photoFrameButton;
    /**
     * Banner views are fields so the lifecycle methods can pause, resume and destroy whichever one
     * was created.
     */
    private IronSourceBannerLayout ironSourceBanner;
    private AdView googleAdView;
    private com.facebook.ads.AdView facebookAdView;
    private LinearLayout bannerContainer;

    LinearLayout admobNativeContainer;
    NativeAdLayout nativeAdContainer;

    /**
     * Converts the container's pixel width into dp for an adaptive banner: 1080px at density 2.75
     * becomes 392dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = bannerContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Truncates to whole dp, because the adaptive size call takes an int width.
        int adWidth = (int) (adWidthPixels / density);

        // The returned height depends on the width and the current orientation, which is why
        // callers set the container's minimum height from it.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Replaces the container's content with a new adaptive banner. The previous googleAdView is
     * destroyed and the field reassigned, so the lifecycle methods only reach the latest one. No listener is attached, so a failure here
     * ends the fallback chain.
     */
    private void loadGoogleBanner(String unit_id) {
        if (googleAdView != null) {
            googleAdView.destroy();
        }
        googleAdView = new AdView(MainActivity.this);
        googleAdView.setAdUnitId(unit_id);
        bannerContainer.removeAllViews();
        bannerContainer.addView(googleAdView);

        AdSize adSize = getAdSize();
        googleAdView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        googleAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only from onAdClosed, so back depends on showInterstitial calling
        // it back.
        MainApplication.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        }, MainActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar on this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_activity);

        songCreateButton = findViewById(R.id.songcreate);
        nameOnCakeButton = findViewById(R.id.nameoncake);
        photoFrameButton = findViewById(R.id.photoframe);

        bannerContainer = findViewById(R.id.adap_container);
        admobNativeContainer = findViewById(R.id.admobNative);
        nativeAdContainer = findViewById(R.id.native_ad_container);

        // Interstitials are requested up front so one may be ready when a button or back is
        // pressed.
        MainApplication.loadInterstitials(MainActivity.this);
        NativeAdHelper.loadNativeAd(MainActivity.this, admobNativeContainer, nativeAdContainer);

        songCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation happens in onAdClosed, so the editor opens only after the ad flow
                // ends; the other two buttons follow the same pattern.
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(MainActivity.this, SongCreateActivity.class));
                    }
                }, MainActivity.this);
            }
        });

        nameOnCakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(MainActivity.this, TextOnCakeActivity.class));
                    }
                }, MainActivity.this);
            }
        });

        photoFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(MainActivity.this, SelectImageFromActivity.class));
                    }
                }, MainActivity.this);
            }
        });

        // Posted so the banner code runs after the container has been laid out, letting getAdSize
        // use its real width instead of the screen width.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                // There is no default branch, so an unlisted type leaves the container empty.
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserving the adaptive banner's height up front keeps the layout from
                        // jumping when the ad arrives.
                        bannerContainer.setMinimumHeight(getAdSize().getHeightInPixels(MainActivity.this));
                        googleAdView = new AdView(MainActivity.this);
                        googleAdView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(googleAdView);

                        AdSize adSize = getAdSize();
                        googleAdView.setAdSize(adSize);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        googleAdView.loadAd(adRequest);
                        // The listener is attached after loadAd. A failure reloads through
                        // loadGoogleBanner with the ADX unit, which destroys this view and puts a
                        // new one in its place.
                        googleAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadGoogleBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });
                        break;
                    case ADX_WATERFALL:
                        bannerContainer.setMinimumHeight(getAdSize().getHeightInPixels(MainActivity.this));
                        loadGoogleBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        // A Facebook banner 90dp high; it is added to the container only once it
                        // has loaded.
                        facebookAdView = new com.facebook.ads.AdView(MainActivity.this, AdSettings.create(MainActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError error) {
                                // On error, a Google AdView with the ADX unit and the fixed
                                // SMART_BANNER size replaces the container's content. googleAdView
                                // is set so the lifecycle methods reach it.
                                googleAdView = new AdView(MainActivity.this);
                                googleAdView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                bannerContainer.removeAllViews();
                                bannerContainer.addView(googleAdView);

                                googleAdView.setAdSize(AdSize.SMART_BANNER);

                                AdRequest adRequest = new AdRequest.Builder().build();
                                googleAdView.loadAd(adRequest);
                            }
                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Clears any earlier view and makes sure the container is shown
                                // before the loaded banner is added.
                                bannerContainer.removeAllViews();
                                bannerContainer.setVisibility(View.VISIBLE);
                                bannerContainer.addView(facebookAdView);
                            }
                            @Override
                            public void onAdClicked(Ad ad) {
                            }
                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };
                        // The listener travels in the load config built from this view, so its
                        // callbacks apply to this load.
                        facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(adListener).build());
                        break;
                    case MEDIATION_IRONSORCE:
                        // IronSource is initialised for banners only, just before the banner is
                        // created, using the app key from settings.
                        IronSource.init(MainActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        // LARGE is a fixed banner size, and this branch does not preset the
                        // container's height.
                        ironSourceBanner = IronSource.createBanner(MainActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Inserted at index 0 with full width and wrapped height, without clearing
                        // the container first.
                        bannerContainer.addView(ironSourceBanner, 0, layoutParams);

                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                // View changes must happen on the UI thread, so the ADX fallback
                                // is posted there whatever thread reports the failure.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        googleAdView = new AdView(MainActivity.this);
                                        googleAdView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                        bannerContainer.removeAllViews();
                                        bannerContainer.addView(googleAdView);

                                        googleAdView.setAdSize(AdSize.SMART_BANNER);

                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        googleAdView.loadAd(adRequest);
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
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each ad view is released if it was created; only the latest googleAdView is reachable
        // through the field.
        if (googleAdView != null)
            googleAdView.destroy();

        if (facebookAdView != null)
            facebookAdView.destroy();
        if (ironSourceBanner != null)
            IronSource.destroyBanner(ironSourceBanner);

        super.onDestroy();
        // Cancels MainApplication's pending runnable and closes its loading dialog so neither
        // outlives this activity.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null)
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        if (MainApplication.loadingDialog != null)
            MainApplication.loadingDialog.dismiss();
    }

    @Override
    protected void onPause() {
        // Only the Google banner is paused directly; IronSource gets the pause through its static
        // hook.
        if (googleAdView != null)
            googleAdView.pause();

        super.onPause();
        IronSource.onPause(this);

        // Same cleanup as onDestroy, so the pending runnable cannot fire while the screen is
        // paused.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null)
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        if (MainApplication.loadingDialog != null)
            MainApplication.loadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: IronSource and the Google banner resume in the reverse of the order
        // they paused.
        IronSource.onResume(this);

        if (googleAdView != null)
            googleAdView.resume();

        // Each leftover file sits under the files directory in "<app name>/Saved Videos" and is
        // deleted if present. Every name gets its own try, so an IOException on one does not skip
        // the rest, and the result of delete is ignored.
        try {
            File videoFileNew = new File(getFilesDir().getAbsolutePath() + "/" +
                    getResources().getString(R.string.app_name) + "/Saved Videos/" + ".hbd.mp4");
            if (videoFileNew.exists()) {
                // getCanonicalFile resolves the path before deleting and is the call that can
                // throw IOException.
                videoFileNew.getCanonicalFile().delete();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            File videoFileNew = new File(getFilesDir().getAbsolutePath() + "/" +
                    getResources().getString(R.string.app_name) + "/Saved Videos/" + ".intermediate1.ts");
            if (videoFileNew.exists()) {
                videoFileNew.getCanonicalFile().delete();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            File videoFileNew = new File(getFilesDir().getAbsolutePath() + "/" +
                    getResources().getString(R.string.app_name) + "/Saved Videos/" + ".output.mp4");
            if (videoFileNew.exists()) {
                videoFileNew.getCanonicalFile().delete();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            File videoFileNew = new File(getFilesDir().getAbsolutePath() + "/" +
                    getResources().getString(R.string.app_name) + "/Saved Videos/" + ".tmpvid.mkv");
            if (videoFileNew.exists()) {
                videoFileNew.getCanonicalFile().delete();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }
}
