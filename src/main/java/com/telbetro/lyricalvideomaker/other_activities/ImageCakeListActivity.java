/*
 * Shows a two-column grid of cake images and one banner ad, and opens an editor for the cake that
 * is tapped. The "mode" intent extra picks the image array: 0 uses the name cakes and any other
 * value uses the photo cakes. The banner is chosen after the first layout pass from the network
 * named in MainApplication settings. When the Facebook, mediation or ironSource banner fails,
 * loadAdMobBanner replaces it with an AdMob banner for the Adx unit. Tapping a cell shows an
 * interstitial first, and only its close callback starts the next screen.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.AdSettings;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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

import app.birthday.cake.utils.CakeImages;
import app.birthday.cake.utils.DimensionUtils;
import app.birthday.cake.utils.GridSpacingItemDecoration;

public class ImageCakeListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points at this object.
     */
    public static Activity instance;
    /**
     * Reused across the fallback chain: loadAdMobBanner destroys whatever view is stored here
     * before creating a new one, and the lifecycle methods pause, resume and destroy it.
     */
    private AdView adMobView;
    private com.facebook.ads.AdView facebookAdView;
    private LinearLayout adContainer;
    private IronSourceBannerLayout ironSourceBanner;
    /**
     * Read once from the intent, defaulting to 0 when the extra is absent, and handed to the
     * adapter. It decides both the grid content and the editor opened on tap.
     */
    int mode;
    /**
     * May be null when the intent has no "enteredname" extra. It is only read in click callbacks,
     * which run after onCreate has set it.
     */
    private String enteredName;

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window.FEATURE_NO_TITLE and FLAG_FULLSCREEN hide the title bar and the status
        // bar. requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_cake_list_act);
        instance = this;
        this.recyclerView = findViewById(R.id.recycler);
        adContainer = findViewById(R.id.adap_container);
        MainApplication.loadInterstitials(this);

        mode = getIntent().getIntExtra("mode", 0);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 2 repeats the grid's span count, so keep the two in step if the column count
        // changes. The 8 dp gap is converted to pixels for the current screen density.
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, (int) DimensionUtils.dpToPx(8.0f, this), true));
        this.recyclerView.setAdapter(new ImageCakeAdapter(mode));
        enteredName=getIntent().getStringExtra("enteredname");
        // Posting queues the ad setup on the UI thread until after the current frame, so
        // adContainer usually has its measured width when getAdaptiveAdSize reads it.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // Any other banner type falls to the default case, which loads no ad and leaves
                // the container as inflated.
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case FAN_WATERFALL:
                        // Uses a fixed 90 dp high banner here, unlike the AdMob paths, which size
                        // the banner to the container width.
                        facebookAdView = new com.facebook.ads.AdView(ImageCakeListActivity.this, AdSettings.create(ImageCakeListActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);

                        // Create a AdListener for the AdView, and set the ad listener to the AdView.
                        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Falls back to AdMob with the Adx unit. loadAdMobBanner clears
                                // the container, so the unloaded Facebook view is never shown.
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Add the ad view to your activity layout
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(facebookAdView);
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
                        facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(listener).build());
                        break;
                    case ADX_WATERFALL:
                        // Goes straight to AdMob with no further fallback, because loadAdMobBanner
                        // attaches no listener.
                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                        break;

                    case MEDIATION_NETWORK:
                        // Kept in adMobView so that a later fallback destroys this view before
                        // replacing it.
                        adMobView = new AdView(ImageCakeListActivity.this);
                        adMobView.setAdUnitId(MainApplication.getSettings().getMediationBanner());

                        adContainer.removeAllViews();
                        adContainer.addView(adMobView);

                        AdSize adSize = getAdaptiveAdSize();
                        adMobView.setAdSize(adSize);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobView.loadAd(adRequest);

                        // On failure, this mediation banner is swapped for an Adx unit banner. The
                        // swap goes through loadAdMobBanner, which destroys the view built above.
                        adMobView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });
                        break;
                    case MEDIATION_IRONSORCE:
                        // Initialises the SDK for the banner unit only, each time this case runs,
                        // before the banner is created.
                        IronSource.init(ImageCakeListActivity.this,
                                MainApplication.getSettings().getIronSourceAppKey(),
                                IronSource.AD_UNIT.BANNER);

                        ironSourceBanner = IronSource.createBanner(ImageCakeListActivity.this, ISBannerSize.LARGE);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        // Inserted at index 0 with full width and wrapped height, ahead of any
                        // views the container already holds.
                        adContainer.addView(ironSourceBanner, 0, layoutParams);

                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                                // loadAdMobBanner creates and adds views, so it is posted to the
                                // UI thread whatever thread delivers this callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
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

                        // Called after the listener is attached, so a failure is routed to the
                        // fallback.
                        IronSource.loadBanner(ironSourceBanner);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Converts the container width from pixels to dp for the anchored adaptive size. For example,
     * 1080 px at density 2.75 gives 392.7, which is truncated to a width of 392 dp for the current
     * orientation.
     */
    private AdSize getAdaptiveAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();


        // The width is still 0 if the container has not been laid out yet, so the full screen
        // width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Ends every fallback chain. It destroys the previous AdMob view, clears the container of any
     * Facebook, mediation or ironSource view, and then adds and loads a fresh adaptive banner for
     * the given unit. It sets no listener, so a failure here leaves the empty AdView in place.
     */
    private void loadAdMobBanner(String bannerUnit) {
        if (adMobView != null) {
            adMobView.destroy();
        }
        adMobView = new AdView(ImageCakeListActivity.this);
        adMobView.setAdUnitId(bannerUnit);

        adContainer.removeAllViews();
        adContainer.addView(adMobView);

        AdSize adSize = getAdaptiveAdSize();
        adMobView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
    }

    /**
     * Binds one thumbnail per entry of the array chosen by cakeMode. The same array backs the
     * count, the image load and the position passed on tap.
     */
    private class ImageCakeAdapter extends RecyclerView.Adapter<ImageCakeAdapter.ImageViewHolder> {
        int cakeMode;

        public ImageCakeAdapter(int cakeMode) {
            this.cakeMode = cakeMode;
        }

        @Override
        public int getItemCount() {
            try {
                if (cakeMode == 0) {
                    return CakeImages.nameCakes.length;

                } else {
                    return CakeImages.photoCakes.length;
                }
            } catch (NullPointerException e) {
                return 0;
            }
        }


        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public ImageViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.img_thumbnail);
            }
        }

        @Override
        public ImageCakeAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cakelistview, parent, false);
            return new ImageCakeAdapter.ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageCakeAdapter.ImageViewHolder holder, final int position) {

            // Uses the same array that getItemCount counted, so position is always a valid index
            // here.
            if (cakeMode == 0) {
                // The ALL disk cache strategy keeps both the source and the resized image. The
                // placeholder shows while the image is loading and in recycled cells.
                Glide.with(ImageCakeListActivity.this).load(CakeImages.nameCakes[position])
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.c_f_holder))
                        .into(holder.thumbnail);

            } else {
                Glide.with(ImageCakeListActivity.this).load(CakeImages.photoCakes[position])
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.c_f_holder))
                        .into(holder.thumbnail);
            }
            // Re-set on every bind so a recycled holder captures the position of the item it now
            // shows.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigation waits for the interstitial's onAdClosed callback, and the
                    // position captured at bind time is forwarded then.
                    MainApplication.showInterstitial(new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            if (cakeMode == 0) {
                                // Name mode forwards the typed name and the index into the name
                                // cake array.
                                Intent intent = new Intent(ImageCakeListActivity.this, EditCakeNameActivity.class);
                                intent.putExtra("enteredname", enteredName);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ImageCakeListActivity.this, PhotoEditActivity.class);
                                // Photo mode forwards the CropUri string from this screen's own
                                // intent unchanged, along with the index into the photo cake
                                // array.
                                intent.putExtra("CropUri", getIntent().getStringExtra("CropUri"));
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }

                        }
                    }, ImageCakeListActivity.this);
                }
            });
        }

    }

    /**
     * Destroys each banner that was created, skipping null fields because only the chosen
     * network's field is ever set.
     */
    @Override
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
        // The identity check stops a newer instance that is already registered from being cleared
        // by an older one being destroyed.
        if (instance == this) {
            instance = null;
        }

        // Drops whatever MainApplication had queued on its handler and dismisses its loading
        // dialog, so neither outlives this screen.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The AdMob view is paused before super.onPause, mirroring onResume, which resumes it
        // after super.onResume.
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
        // The ironSource banner is kept while paused and destroyed in onDestroy.
        IronSource.onPause(this);

        // Repeats the cleanup from onDestroy, so leaving the screen also cancels MainApplication's
        // queued runnable and closes its dialog.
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
        // Pairs with IronSource.onPause in onPause. The AdMob view is resumed only if a banner
        // path created it.
        IronSource.onResume(this);

        if (adMobView != null) {
            adMobView.resume();
        }
    }
}
