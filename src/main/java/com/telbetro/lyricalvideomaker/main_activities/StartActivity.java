/*
 * Home screen with start, share, rate and privacy buttons, a native ad loaded through
 * NativeAdHelper and a banner whose network is chosen from MainApplication's settings.
 * Interstitials are preloaded in onCreate. Both the start button (to SelectOptionActivity) and
 * back (to ExitActivity) show one first and navigate only in its onAdClosed callback. The banner
 * is built in a runnable posted to its container after layout, so the width is known. The FAN,
 * mediation and IronSource paths fall back to an AdMob banner on the adx placement when loading
 * fails. The banner views are paused, resumed and destroyed with the activity, which also clears
 * MainApplication's pending runnable and loading dialog on pause and destroy.
 */
package com.telbetro.lyricalvideomaker.main_activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class StartActivity extends AppCompatActivity {

    /**
     * Points at the live screen; onDestroy clears it only while it still refers to this instance.
     */
    public static StartActivity instance;
    /**
     * This layout and admobNativeLayout are passed together to NativeAdHelper.loadNativeAd.
     */
    NativeAdLayout nativeAdLayout;
    LinearLayout admobNativeLayout;
    ImageView shareButton;
    ImageView rateButton;
    ImageView privacyButton;
    ImageView letsStartButton;
    /**
     * Holds whichever banner is shown. The AdMob and FAN paths remove earlier children before
     * adding a view, while the IronSource path inserts at index 0 without clearing.
     */
    private LinearLayout adContainer;
    /**
     * The current AdMob banner. Several fallback paths reassign it, and the lifecycle methods
     * pause, resume or destroy only the last view assigned.
     */
    private com.google.android.gms.ads.AdView adMobBannerView;
    private AdView facebookBannerView;
    private IronSourceBannerLayout ironSourceBanner;
    /**
     * Views of the rating dialog, looked up again each time the dialog opens.
     */
    private MaterialRatingBar ratingBar;
    private TextView cancelButton;
    private TextView okButton;

    // Adaptive banner size for the container width (falls back to the screen width)
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth() is 0 until the container has been laid out, which is why onCreate builds the
        // banner inside adContainer.post.
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels divided by density gives dp. For example, a 1080 px container at density 3.0
        // becomes 360 dp, the width the adaptive height is computed for.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * A new AdView is built each time, because the unit id and size are set once per view and both
     * must be in place before loadAd. Any view already in the container is removed, and the
     * previous AdMob view is destroyed.
     */
    private void loadAdMobBanner(String placementId) {
        if (adMobBannerView != null) {
            adMobBannerView.destroy();
        }
        this.adMobBannerView = new com.google.android.gms.ads.AdView(this);
        this.adMobBannerView.setAdUnitId(placementId);
        adContainer.removeAllViews();
        adContainer.addView(adMobBannerView);
        AdSize adSize = createAdSize();
        adMobBannerView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBannerView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen directly; it shows an interstitial and opens
        // ExitActivity from onAdClosed.
        MainApplication.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(StartActivity.this, ExitActivity.class));
            }
        }, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called before setContentView, because window features must be
        // fixed before content is installed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_activity);

        instance = this;

        letsStartButton = findViewById(R.id.letsstart);
        shareButton = findViewById(R.id.shareapp);
        rateButton = findViewById(R.id.rate);
        privacyButton = findViewById(R.id.privacy);

        adContainer = findViewById(R.id.adap_container);
        admobNativeLayout = findViewById(R.id.admobNative);
        nativeAdLayout = findViewById(R.id.native_ad_container);

        // Preloads the interstitials that showInterstitial later presents from the start button
        // and from back.
        MainApplication.loadInterstitials(this);

        NativeAdHelper.loadNativeAd(this, admobNativeLayout, nativeAdLayout);

        letsStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation happens only in onAdClosed, so SelectOptionActivity opens once the
                // interstitial step is over.
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(StartActivity.this, SelectOptionActivity.class));
                    }
                }, StartActivity.this);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SEND with text/plain carries a fixed message with the store link, and
                    // createChooser makes the system show the app picker every time.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String shareMessage = "Birthday Song With Name at:\nhttps://play.google.com/store/apps/details?id=com.telbetro.lyricalvideomaker";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                    e.toString();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog ratingDialog = new Dialog(StartActivity.this);
                // The MATCH_PARENT width below makes the dialog span the screen width.
                ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ratingDialog.setContentView(R.layout.app_rating);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // The window's current attributes are copied so that only width and height change;
                // the copy is applied after show().
                layoutParams.copyFrom(ratingDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                ratingBar = ratingDialog.findViewById(R.id.rating_bar);
                cancelButton = ratingDialog.findViewById(R.id.cancel);
                okButton = ratingDialog.findViewById(R.id.ok);

                ratingDialog.show();
                ratingDialog.getWindow().setAttributes(layoutParams);
                // setDimAmount needs FLAG_DIM_BEHIND in order to take effect; 0.7 darkens the
                // background by 70 percent.
                ratingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ratingDialog.getWindow().setDimAmount(0.7F);
                // Neither outside touches nor back close the dialog. It ends only through Cancel
                // or a rating above zero.
                ratingDialog.setCanceledOnTouchOutside(false);
                ratingDialog.setCancelable(false);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ratingDialog.dismiss();
                    }
                });

                // Low ratings only get a thank-you; high ratings open the store page
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The float rating is truncated, so 3.5 stars becomes 3 and gets the
                        // thank-you, while 4.0 or more opens the store. Zero keeps the dialog open
                        // and only shows a toast.
                        int stars = (int) ratingBar.getRating();
                        if (stars == 0) {
                            Toast.makeText(getApplicationContext(), "No any rating", Toast.LENGTH_SHORT).show();
                        } else if (stars > 0 && stars <= 3) {
                            ratingDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Thanks for Rating", Toast.LENGTH_SHORT).show();
                        } else {
                            ratingDialog.dismiss();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    }
                });
            }
        });


        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the policy page in whichever app handles ACTION_VIEW for that URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy/"));
                startActivity(browserIntent);
            }
        });

        // Runs after the container has been laid out, so createAdSize can read its real width. A
        // banner type outside the four cases below shows no banner.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case ADX_WATERFALL:
                        // Reserving the adaptive height before the ad arrives keeps the rest of
                        // the layout from shifting when it loads.
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(StartActivity.this));
                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        // Built with the FAN placement from a fresh AdSettings.create call, and
                        // added to the container only after it loads.
                        facebookBannerView = new AdView(StartActivity.this, AdSettings.create(StartActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // On a FAN error, the slot switches to an AdMob smart banner on
                                // the adx placement.
                                adMobBannerView = new com.google.android.gms.ads.AdView(StartActivity.this);
                                adMobBannerView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adMobBannerView);
                                adMobBannerView.setAdSize(AdSize.SMART_BANNER);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adMobBannerView.loadAd(adRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(facebookBannerView);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };
                        facebookBannerView.loadAd(facebookBannerView.buildLoadAdConfig().withAdListener(adListener).build());
                        break;
                    case MEDIATION_NETWORK:
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(StartActivity.this));
                        // Loads the mediation placement at the adaptive size. On failure,
                        // loadAdMobBanner destroys this view and retries with the adx placement.
                        adMobBannerView = new com.google.android.gms.ads.AdView(StartActivity.this);
                        adMobBannerView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adMobBannerView);
                        AdSize adSize = createAdSize();
                        adMobBannerView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobBannerView.loadAd(adRequest);
                        adMobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });
                        break;
                    case MEDIATION_IRONSORCE:
                        // Starts IronSource for the banner unit with the key SplashActivity
                        // stored; the splash only started interstitials.
                        IronSource.init(StartActivity.this, MainApplication.getSettings().getIronSourceAppKey(),
                                IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(StartActivity.this, ISBannerSize.LARGE);

                        LinearLayout.LayoutParams ironSourceLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        // Inserted at index 0 at full width and its own height, without clearing
                        // the container first.
                        adContainer.addView(ironSourceBanner, 0, ironSourceLayoutParams);

                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                                // The fallback view work is posted to the UI thread, since Android
                                // views may only be changed there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adMobBannerView = new com.google.android.gms.ads.AdView(StartActivity.this);
                                        adMobBannerView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                        adContainer.removeAllViews();
                                        adContainer.addView(adMobBannerView);
                                        adMobBannerView.setAdSize(AdSize.SMART_BANNER);
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        adMobBannerView.loadAd(adRequest);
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

                        // The listener is attached before loadBanner, so the load result reaches
                        // it.
                        IronSource.loadBanner(ironSourceBanner);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each banner is released if one was created; only the AdMob view currently referenced is
        // destroyed.
        if (this.adMobBannerView != null) {
            this.adMobBannerView.destroy();
        }

        if (this.facebookBannerView != null) {
            this.facebookBannerView.destroy();
        }
        if (ironSourceBanner != null) IronSource.destroyBanner(ironSourceBanner);
        super.onDestroy();
        // Cleared only while it still points here, so a newer StartActivity that has already set
        // instance keeps its reference.
        if (instance == this) {
            instance = null;
        }

        // Drops MainApplication's pending runnable so it cannot run against this finished screen.
        // It then dismisses the loading dialog so no dialog window outlives the activity.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }

        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The AdMob banner is paused before super.onPause and resumed after super.onResume, so it
        // is stopped for as long as the activity is paused.
        if (this.adMobBannerView != null) {
            this.adMobBannerView.pause();
        }
        super.onPause();
        IronSource.onPause(this);

        // The same cleanup as onDestroy runs on every pause, so a pending runnable or loading
        // dialog never stays over a screen that has left the foreground.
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
        // Passes the resume to IronSource, matching the onPause call.
        IronSource.onResume(this);
        if (this.adMobBannerView != null) {
            this.adMobBannerView.resume();
        }
    }

}
