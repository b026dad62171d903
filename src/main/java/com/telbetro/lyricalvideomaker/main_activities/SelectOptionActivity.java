/*
 * Shows a start screen with two buttons, one opening MainActivity and the other SaveActivity, each
 * started only from the onAdClosed callback of MainApplication.showInterstitial. onCreate also
 * hands the native ad slots to NativeAdHelper and posts a runnable that reads the banner type from
 * MainApplication settings. That runnable loads an AdMob, Facebook or IronSource banner into
 * adContainer, falling back to an AdMob Adx banner when the mediation, Facebook or IronSource
 * banner fails. The banner views live in fields so the lifecycle methods can pause, resume and
 * destroy them, and onPause and onDestroy also cancel the handler runnable and dismiss the loading
 * dialog kept statically in MainApplication.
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

public class SelectOptionActivity extends AppCompatActivity {
    /**
     * Navigation buttons; each click goes through an interstitial before its target activity
     * starts.
     */
    ImageView createWishButton,wishListButton;
    LinearLayout admobNativeContainer;
    NativeAdLayout nativeAdContainer;
    /**
     * Single host for whichever banner the settings select; its width sets the adaptive AdMob
     * size.
     */
    private LinearLayout adContainer;
    /**
     * Latest AdMob banner. Each fallback reassigns it, and only this reference receives pause,
     * resume and destroy.
     */
    private AdView adMobView;
    /**
     * Created only by the FAN_WATERFALL branch; null checks in onDestroy cover the other branches.
     */
    private com.facebook.ads.AdView facebookAdView;
    /**
     * Created only by the MEDIATION_IRONSORCE branch and destroyed through IronSource in
     * onDestroy.
     */
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Computes the banner width in dp from the container, using the screen width while the
     * container still reports 0. Example: a 720 px container at density 2.0 gives 360 dp, and a
     * 0-wide container on a 1440 px screen at density 3.5 gives 411.4, which the cast reduces to
     * 411 dp.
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
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(SelectOptionActivity.this, adWidth);
    }

    /**
     * Clears the container and loads a new AdMob banner for bannerID. The previous adMobView is
     * destroyed and replaced, so lifecycle calls reach only the newest view.
     */
    private void loadAdMobBanner(String bannerID) {
        if (adMobView != null) {
            adMobView.destroy();
        }
        adMobView = new AdView(SelectOptionActivity.this);
        adMobView.setAdUnitId(bannerID);
        adContainer.removeAllViews();
        adContainer.addView(adMobView);

        AdSize adSize = getAdaptiveBannerSize();
        adMobView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
    }


    /**
     * finish is called from onAdClosed, not directly, so leaving this screen follows the
     * interstitial step.
     */
    @Override
    public void onBackPressed() {
        MainApplication.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        }, SelectOptionActivity.this);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Has to run before setContentView, which is why the layout is inflated after the window
        // flags.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.selectoption_activity);

        createWishButton = findViewById(R.id.createwish);
        wishListButton = findViewById(R.id.wishlist);

        adContainer = findViewById(R.id.adap_container);
        admobNativeContainer = findViewById(R.id.admobNative);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        // Interstitial loading starts before either button can request one.
        MainApplication.loadInterstitials(SelectOptionActivity.this);
        NativeAdHelper.loadNativeAd(SelectOptionActivity.this,admobNativeContainer,nativeAdContainer);
        // MainActivity is started on top of this screen, which stays in the back stack.
        createWishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(SelectOptionActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }, SelectOptionActivity.this);
            }
        });
        // Opens SaveActivity through the same interstitial step as the other button.
        wishListButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(SelectOptionActivity.this, SaveActivity.class);
                        startActivity(intent);
                    }
                }, SelectOptionActivity.this);
            }
        });

        // Runs after the view is attached, so adContainer.getWidth is normally nonzero. No case
        // matches a type outside the four listed, and then no banner is loaded.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserves the banner height up front so content does not shift when the
                        // ad fills in.
                        adContainer.setMinimumHeight(getAdaptiveBannerSize().getHeightInPixels(SelectOptionActivity.this));
                        adMobView = new AdView(SelectOptionActivity.this);
                        adMobView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adMobView);
                        AdSize adSize = getAdaptiveBannerSize();
                        adMobView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobView.loadAd(adRequest);
                        // A failed mediation load switches to the Adx unit through
                        // loadAdMobBanner, which destroys this view before replacing it.
                        adMobView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());

                            }
                        });

                        break;

                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(getAdaptiveBannerSize().getHeightInPixels(SelectOptionActivity.this));
                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        // Fixed 90 dp Facebook banner; it is attached only in onAdLoaded.
                        facebookAdView = new com.facebook.ads.AdView(SelectOptionActivity.this, AdSettings.create(SelectOptionActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90
                        );
                        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // On a Facebook error the Adx unit is tried with SMART_BANNER
                                // sizing rather than the adaptive size.
                                adMobView = new AdView(SelectOptionActivity.this);
                                adMobView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adMobView);

                                adMobView.setAdSize(AdSize.SMART_BANNER);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adMobView.loadAd(adRequest);

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Removes whatever the container holds and makes sure it is
                                // visible before the Facebook view goes in.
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

                        // Initialises IronSource for banners with the app key from settings every
                        // time this branch runs.
                        IronSource.init(SelectOptionActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(SelectOptionActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Inserted at index 0 without clearing the container first.
                        adContainer.addView(ironSourceBanner, 0, bannerLayoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                // View changes have to happen on the UI thread, so the Adx
                                // fallback is posted there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adMobView = new AdView(SelectOptionActivity.this);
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
     * The ad views are released before super.onDestroy. After it, the static runnable and dialog
     * in MainApplication are cleared, whichever screen stored them.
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
     * Pauses AdMob and forwards the pause to IronSource. It then clears the same shared runnable
     * and dialog as onDestroy.
     */
    protected void onPause() {
        // adMobView is null until a banner branch or fallback creates one, so the check covers a
        // pause before the posted runnable has run.
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
        IronSource.onPause(this);
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }

    }

    /**
     * Resumes IronSource and the current AdMob view to match onPause; this screen removes no
     * working files.
     */
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        if (adMobView != null) {
            adMobView.resume();
        }
    }


}
