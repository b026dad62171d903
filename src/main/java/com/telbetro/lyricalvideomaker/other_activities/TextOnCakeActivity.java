/*
 * Collects a name and, after an interstitial, passes it to ImageCakeListActivity, while showing a
 * bottom banner whose network is picked by a MainApplication setting. onCreate makes the window
 * full screen, calls MainApplication.loadInterstitials and NativeAdHelper.loadNativeAd, and wires
 * the next button, which rejects an empty name with an alert. Banner setup is posted to run after
 * layout so the adaptive size can use the container width. If the mediation, Facebook or
 * IronSource banner fails to load, it falls back to an AdMob banner on the Adx unit. onPause and
 * onDestroy pause or release the banners and cancel the pending runnable and loading dialog held
 * in MainApplication's static fields.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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

public class TextOnCakeActivity extends AppCompatActivity {
    private EditText nameField;
    ImageView nextButton;
    /**
     * Static reference to the most recently created instance. It is set in onCreate and cleared in
     * onDestroy if it still refers to the instance being destroyed.
     */
    public static Activity currentActivity;
    /**
     * The AdMob banner this screen tracks; each fallback path replaces it, and onPause, onResume
     * and onDestroy act on whatever it holds at that moment.
     */
    private AdView bannerAd;
    private LinearLayout adContainer;
    LinearLayout admobNativeContainer;
    NativeAdLayout facebookNativeContainer;
    /**
     * Set only in the MEDIATION_IRONSORCE branch; onDestroy releases it through
     * IronSource.destroyBanner when non-null.
     */
    private IronSourceBannerLayout ironSourceBanner;
    /**
     * Set only in the FAN_WATERFALL branch and destroyed in onDestroy.
     */
    private com.facebook.ads.AdView facebookBannerAd;

    /**
     * Gives an anchored adaptive banner size for the container width in dp, dividing pixels by
     * screen density and truncating. For example, a 1080 px container at density 2.75 gives 392.7,
     * cast to 392 dp.
     */
    private AdSize createAdaptiveSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // Before layout getWidth returns 0, so the full screen width is used instead; getWidth is
        // an int, so the exact comparison is reliable.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Empties the banner container, puts a fresh AdMob banner for adId in it and starts loading.
     * A banner already in bannerAd is destroyed before bannerAd is overwritten, so the lifecycle
     * calls below reach the only live banner.
     */
    private void loadAdmobBanner(String adId) {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(adId);

        // clear any existing views from banner container
        adContainer.removeAllViews();

        // add banner ad to container
        adContainer.addView(bannerAd);

        AdSize adSize = createAdaptiveSize();
        bannerAd.setAdSize(adSize);

        // build ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // load banner ad
        bannerAd.loadAd(adRequest);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is passed as both value and mask so only that flag changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.text_on_cake_activity);
        currentActivity = this;

        nameField=findViewById(R.id.edit_text);
        nextButton=findViewById(R.id.nexttocake);
        adContainer=findViewById(R.id.adap_container);
        admobNativeContainer=findViewById(R.id.admobNative);
        facebookNativeContainer=findViewById(R.id.native_ad_container);

        // Interstitial and native loading start here, before the button below can call
        // showInterstitial.
        MainApplication.loadInterstitials(this);
        NativeAdHelper.loadNativeAd(this, admobNativeContainer, facebookNativeContainer);

        // Focus starts on the name field so typing can begin at once.
        nameField.requestFocus();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final because the anonymous AdCallback below reads it after this method
                // has returned.
                final String name=nameField.getText().toString();
                // Only an exactly empty string is rejected: a name of only spaces, such as "  ",
                // passes and is sent on.
                if(name.equals("")){
                    MainApplication.getInstance().showAlert(TextOnCakeActivity.this, "Enter Text", "Enter your Name", "OK");

                } else {
                    // The next screen is started inside onAdClosed, so navigation waits until
                    // MainApplication invokes that callback.
                    MainApplication.showInterstitial(new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(TextOnCakeActivity.this, ImageCakeListActivity.class);
                            // The receiver gets mode 0 and the typed text under the key
                            // "enteredname".
                            intent.putExtra("mode", 0);
                            intent.putExtra("enteredname", name);
                            startActivity(intent);

                        }
                    }, TextOnCakeActivity.this);
                }

            }
        });

        // Posting delays banner setup until the view's queue runs, after the first layout pass
        // normally gives adContainer a real width for createAdaptiveSize.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // The settings value selects one network; the default case leaves the container
                // empty.
                switch (MainApplication.getSettings().getBannerAdType()) {

                    case MEDIATION_NETWORK:

                        // Reserving the banner's height before it loads keeps the content above it
                        // from shifting when the ad appears.
                        adContainer.setMinimumHeight(createAdaptiveSize().getHeightInPixels(TextOnCakeActivity.this));

                        // Uses the mediation unit; the steps match loadAdmobBanner apart from the
                        // listener attached after loadAd.
                        bannerAd = new AdView(TextOnCakeActivity.this);
                        bannerAd.setAdUnitId(MainApplication.getSettings().getMediationBanner());

                        // clear any existing views from banner container
                        adContainer.removeAllViews();

                        // add banner ad to container
                        adContainer.addView(bannerAd);

                        AdSize adSize = createAdaptiveSize();
                        bannerAd.setAdSize(adSize);

                        // build ad request
                        AdRequest adRequest = new AdRequest.Builder().build();

                        // load banner ad
                        bannerAd.loadAd(adRequest);

                        // If mediation fails, this falls back to the Adx unit. loadAdmobBanner
                        // destroys and removes this view and replaces bannerAd.
                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdmobBanner(MainApplication.getSettings().getAdxBanner());

                            }
                        });
                        break;
                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(createAdaptiveSize().getHeightInPixels(TextOnCakeActivity.this));
                        // Loads the Adx unit directly, with no further fallback.
                        loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                        break;

                    case FAN_WATERFALL:
                        // A fixed 90 dp Facebook banner; no height is reserved, and it is added to
                        // the container only once onAdLoaded fires.
                        facebookBannerAd = new com.facebook.ads.AdView(TextOnCakeActivity.this,
                                AdSettings.create(TextOnCakeActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener fbBannerAdListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Ad loaded callback
                                adContainer.removeAllViews();
                                // Set to VISIBLE explicitly so the banner shows even if the
                                // container had been hidden.
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(facebookBannerAd);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                if (bannerAd != null) {
                                    bannerAd.destroy();
                                }
                                bannerAd = new AdView(TextOnCakeActivity.this);
                                bannerAd.setAdUnitId(MainApplication.getSettings().getAdxBanner());

                                // clear any existing views from banner container
                                adContainer.removeAllViews();

                                // add banner ad to container
                                adContainer.addView(bannerAd);

                                bannerAd.setAdSize(AdSize.SMART_BANNER);

                                // build ad request
                                AdRequest adRequest = new AdRequest.Builder().build();

                                // load banner ad
                                bannerAd.loadAd(adRequest);

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                        };
                        // The listener is bound through the load config, so it takes effect for
                        // this load call.
                        facebookBannerAd.loadAd(facebookBannerAd.buildLoadAdConfig()
                                .withAdListener(fbBannerAdListener).build());

                        break;

                    case MEDIATION_IRONSORCE:
                        // IronSource is initialised for the banner unit only, before createBanner,
                        // each time this screen is created.
                        IronSource.init(TextOnCakeActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(TextOnCakeActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Inserted at index 0 without clearing the container, so it comes first
                        // among any views already there.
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
                                        if (bannerAd != null) {
                                            bannerAd.destroy();
                                        }
                                        // Same Adx SMART_BANNER fallback as the Facebook error
                                        // path.
                                        bannerAd = new AdView(TextOnCakeActivity.this);
                                        bannerAd.setAdUnitId(MainApplication.getSettings().getAdxBanner());

                                        // clear any existing views from banner container
                                        adContainer.removeAllViews();

                                        // add banner ad to container
                                        adContainer.addView(bannerAd);

                                        bannerAd.setAdSize(AdSize.SMART_BANNER);

                                        // build ad request
                                        AdRequest adRequest = new AdRequest.Builder().build();

                                        // load banner ad
                                        bannerAd.loadAd(adRequest);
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
        // Each banner that was created is released before super.onDestroy; fields left null by the
        // branches not taken are skipped.
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }

        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }

        super.onDestroy();

        if (currentActivity == this) {
            currentActivity = null;
        }

        // Cancels a runnable MainApplication has queued so it does not run after this screen is
        // gone; onPause does the same.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }

        // Dismisses any loading dialog MainApplication has open so none stays on screen past this
        // activity.
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }

    }

    @Override
    protected void onPause() {
        // The AdMob banner is paused before super.onPause, mirroring onResume, which resumes it
        // after super.onResume.
        if (bannerAd != null) {
            bannerAd.pause();
        }

        super.onPause();
        // The IronSource banner is kept while paused and destroyed in onDestroy.
        IronSource.onPause(this);

        // Leaving the screen cancels the pending runnable and closes the loading dialog, so
        // neither completes while the screen is in the background.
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
        // Paired with IronSource.onPause in onPause and called on every return, even when no
        // IronSource banner exists.
        IronSource.onResume(this);
        if (bannerAd != null) {
            bannerAd.resume();
        }

    }

}
