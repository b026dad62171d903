/*
 * Shows a screen with three buttons that open the saved photo, music and video lists, together
 * with a native ad and a banner ad. Each button opens its screen only from the onAdClosed callback
 * passed to MainApplication.showInterstitial. onCreate wires the buttons and then posts a runnable
 * that picks one of four banner sources from MainApplication.getSettings(). When the mediation,
 * Facebook or IronSource banner fails to load, it is replaced by an AdMob banner on the Adx unit.
 * The ad views are kept in fields so the lifecycle methods can pause, resume and destroy them, and
 * onPause and onDestroy also clear the handler runnable and loading dialog held statically in
 * MainApplication.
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
import com.telbetro.lyricalvideomaker.other_activities.SaveImageActivity;
import com.telbetro.lyricalvideomaker.other_activities.SaveMusicActivity;
import com.telbetro.lyricalvideomaker.other_activities.SaveVideoActivity;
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

public class SaveActivity extends AppCompatActivity {

    /**
     * Three buttons, each bound in onCreate to one of the saved list screens.
     */
    ImageView savePhotoButton, saveMusicButton, saveVideoButton;
    /**
     * admobNativeContainer and nativeAdContainer are passed together to
     * NativeAdHelper.loadNativeAd, which decides what goes into each.
     */
    LinearLayout admobNativeContainer;
    NativeAdLayout nativeAdContainer;
    /**
     * Banner host taken from R.id.adap_container; every banner branch puts its view here, and its
     * width sets the adaptive AdMob size.
     */
    private LinearLayout adContainer;
    /**
     * The AdMob banner currently in use; the mediation branch and every fallback reassign it, and
     * onPause, onResume and onDestroy reach only the view it holds at that moment.
     */
    private AdView adMobView;
    /**
     * Set only in the FAN_WATERFALL branch and null otherwise, which is why onDestroy checks it
     * before destroying.
     */
    private com.facebook.ads.AdView facebookAdView;
    /**
     * Set only in the MEDIATION_IRONSORCE branch and released in onDestroy through
     * IronSource.destroyBanner rather than a method on the view.
     */
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Converts the width available for the banner into dp and asks AdMob for an anchored adaptive
     * size for the current orientation. The container's own width is used once it has been laid
     * out, and the full screen width is used while it still reports 0. Example: a 0-wide container
     * on a screen 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, which the int cast
     * truncates to 392 dp.
     */
    private AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(SaveActivity.this, adWidth);
    }

    /**
     * Clears the banner container and loads a new AdMob view for the given unit id. The view is
     * attached before its size is set. The previous view is destroyed, and adMobView points at
     * the newest view, which is the one onPause, onResume and onDestroy act on.
     */
    private void loadAdMobBanner(String bannerID) {
        if (adMobView != null) {
            adMobView.destroy();
        }
        adMobView = new AdView(SaveActivity.this);
        adMobView.setAdUnitId(bannerID);
        adContainer.removeAllViews();
        adContainer.addView(adMobView);

        AdSize adSize = getAdaptiveBannerSize();
        adMobView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
    }

    /**
     * Back does not leave at once. finish runs inside the onAdClosed callback given to
     * showInterstitial and super.onBackPressed is not called, so the screen closes only when that
     * callback fires.
     */
    @Override
    public void onBackPressed() {
        MainApplication.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        }, SaveActivity.this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to be called before content is added, so the window setup comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.save_activity);

        savePhotoButton = findViewById(R.id.savephoto);
        saveMusicButton = findViewById(R.id.savemusic);
        saveVideoButton = findViewById(R.id.savevideo);
        adContainer = findViewById(R.id.adap_container);
        admobNativeContainer = findViewById(R.id.admobNative);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        // Interstitial loading starts here, before any button or back handler below calls
        // showInterstitial.
        MainApplication.loadInterstitials(SaveActivity.this);


        NativeAdHelper.loadNativeAd(SaveActivity.this,admobNativeContainer,nativeAdContainer);
        // Navigation waits for the interstitial step because startActivity sits in onAdClosed.
        // This activity is not finished, so Back from the opened screen returns here.
        savePhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(SaveActivity.this, SaveImageActivity.class);
                        startActivity(intent);

                    }
                }, SaveActivity.this);

            }
        });
        saveMusicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(SaveActivity.this, SaveMusicActivity.class);
                        startActivity(intent);

                    }
                }, SaveActivity.this);
            }
        });
        saveVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(SaveActivity.this, SaveVideoActivity.class);
                        startActivity(intent);

                    }
                }, SaveActivity.this);
            }
        });

        // Posting defers the banner choice until the container is attached and usually measured,
        // so getAdaptiveBannerSize can read a real width. The switch has no default, so a banner
        // type that matches no case leaves the container empty.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserving the adaptive banner height before the ad arrives keeps the
                        // layout from shifting when it loads; getHeightInPixels converts the dp
                        // height with this activity's density.
                        adContainer.setMinimumHeight(getAdaptiveBannerSize().getHeightInPixels(SaveActivity.this));
                        adMobView = new AdView(SaveActivity.this);
                        // The first attempt uses the mediation unit, and the listener set below
                        // switches to the Adx unit if that load fails.
                        adMobView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adMobView);
                        AdSize adSize = getAdaptiveBannerSize();
                        adMobView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobView.loadAd(adRequest);
                        adMobView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // loadAdMobBanner destroys this failed view before creating its
                                // replacement, so adMobView ends up holding only the Adx view.
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());

                            }
                        });
                        break;

                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(getAdaptiveBannerSize().getHeightInPixels(SaveActivity.this));
                        // Adx is requested directly here, with no further fallback if it fails.
                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        // A Facebook banner with a fixed 90 dp height. It is added to the
                        // container only in onAdLoaded, so nothing from it is shown while it
                        // loads.
                        facebookAdView = new com.facebook.ads.AdView(SaveActivity.this, AdSettings.create(SaveActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90
                        );
                        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Falls back to the Adx unit, but with SMART_BANNER sizing instead
                                // of the adaptive size used by the other AdMob paths.
                                adMobView = new AdView(SaveActivity.this);
                                adMobView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adMobView);

                                adMobView.setAdSize(AdSize.SMART_BANNER);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adMobView.loadAd(adRequest);

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Clearing the container first removes anything already in it
                                // before the loaded Facebook view is shown, and setVisibility
                                // makes the container visible even if it was not.
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(facebookAdView);


                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };
                        facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(listener).build());

                        break;
                    case MEDIATION_IRONSORCE:

                        // IronSource is initialised for the banner unit only, with the app key
                        // from settings, each time this branch runs.
                        IronSource.init(SaveActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(SaveActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Index 0 puts the banner ahead of any children already in the container,
                        // because unlike the other branches this one does not clear it first.
                        adContainer.addView(ironSourceBanner, 0, bannerLayoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                // The fallback creates and attaches views, which Android allows
                                // only on the UI thread, so the work is posted there with
                                // runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adMobView = new AdView(SaveActivity.this);
                                        adMobView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                        adContainer.removeAllViews();
                                        adContainer.addView(adMobView);

                                        adMobView.setAdSize(AdSize.SMART_BANNER);
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        adMobView.loadAd(adRequest);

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

                        // load ad into the created banner
                        IronSource.loadBanner(ironSourceBanner);


                        break;


                }
            }
        });


    }


    /**
     * Destroys each ad view that was created, then cancels MainApplication.pendingRunnable and
     * dismisses MainApplication.loadingDialog. Those are static in MainApplication, so this acts
     * on whatever runnable and dialog are stored there, whichever screen set them. The runnable is
     * removed only when both the handler and the runnable are non-null.
     */
    protected void onDestroy() {
        if (adMobView != null) {
            adMobView.destroy();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        super.onDestroy();
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }
    }

    /**
     * The pause is forwarded to AdMob and IronSource. The IronSource banner is destroyed only
     * when the activity is destroyed.
     */
    protected void onPause() {
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
        IronSource.onPause(this);
        // Same shared cleanup as onDestroy, so a stored runnable or open dialog does not outlive
        // this screen going to the background.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }

    }

    protected void onResume() {
        super.onResume();
        // Resumes IronSource and the current AdMob view to match the calls made in onPause.
        IronSource.onResume(this);
        if (adMobView != null) {
            adMobView.resume();
        }

        // Each time this screen returns, it removes the leftover working files .hbd.mp4,
        // .intermediate1.ts, .output.mp4 and .tmpvid.mkv from files/<app_name>/Saved Videos. A
        // missing file is skipped. Each file has its own try block, so an IOException from
        // getCanonicalFile() is only logged and the next file is still tried. The result of
        // delete() is not checked.
        File tempVideoFile;
        try {
            tempVideoFile = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.hbd.mp4");
            if (tempVideoFile.exists()) {
                // The canonical form of the path is what gets deleted.
                tempVideoFile = tempVideoFile.getCanonicalFile();
                tempVideoFile.delete();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }


        final File intermediateFile;
        try {
            intermediateFile = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.intermediate1.ts");
            if (intermediateFile.exists()) {

                File canonicalFile = intermediateFile.getCanonicalFile();
                canonicalFile.delete();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }


        try {
            tempVideoFile = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.output.mp4");
            if (tempVideoFile.exists()) {
                tempVideoFile = tempVideoFile.getCanonicalFile();
                tempVideoFile.delete();

            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            tempVideoFile = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Videos/.tmpvid.mkv");
            if (tempVideoFile.exists()) {
                tempVideoFile = tempVideoFile.getCanonicalFile();
                tempVideoFile.delete();

            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }


}
