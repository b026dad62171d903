package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telbetro.lyricalvideomaker.Ads.AdCallback;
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
import java.io.FilenameFilter;
import java.util.ArrayList;

public class SaveImageActivity extends AppCompatActivity {

    String appName;
    LinearLayout emptyLayout;
    private LinearLayout adContainer;
    public ArrayList<File> imageFiles;
    RecyclerView recyclerView;
    private AdView adView;
    private com.facebook.ads.AdView facebookAdView;
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Banner width in dp for the adaptive size. Before layout the container reports width 0, so
     * the screen width is used instead. Example: 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = adContainer.getWidth();

        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }

        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads a plain banner for the given unit id and replaces whatever the container held. Several
     * of the fallback paths below end here.
     */
    private void loadAdmobBanner(String bannerId) {
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);

        adView.setAdUnitId(bannerId);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = createAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    /**
     * Adds every ".jpg" file in the app's "Saved Photos" folder to imageFiles.
     */
    public void loadSavedImages() {
        File[] files = new File(getFilesDir().getAbsolutePath() + "/" + appName + "/", "Saved Photos").listFiles(
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.toLowerCase().endsWith(".jpg");
                    }
                }
        );
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                this.imageFiles.add(files[i]);
            }
        }
    }

    /**
     * Leaving waits for the interstitial's close callback; finish() runs only from there.
     */
    @Override
    public void onBackPressed() {
        MainApplication.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        }, SaveImageActivity.this);

    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.save_media_list_activity);
        MainApplication.loadInterstitials(this);
        this.imageFiles = new ArrayList<>();
        this.recyclerView = findViewById(R.id.list1);
        this.emptyLayout = findViewById(R.id.empty_layout);
        this.adContainer = findViewById(R.id.adap_container);
        this.appName = getResources().getString(R.string.app_name);

        loadSavedImages();
        if (this.imageFiles.size() != 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setAdapter(new ImageAdapter());
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }

        // Posted so it runs after the container is laid out and has a real width for
        // createAdSize().
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserving the banner height up front keeps the content from jumping when
                        // the ad arrives.
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(SaveImageActivity.this));

                        // Create a new ad view.
                        adView = new AdView(SaveImageActivity.this);
                        adView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                        AdSize adSize = createAdSize();

                        adView.setAdSize(adSize);

                        AdRequest adRequest = new AdRequest.Builder().build();

                        adView.loadAd(adRequest);

                        adView.setAdListener(new AdListener() {

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);

                                // If the mediation unit fails, the AdX unit is loaded into the
                                // same container instead.
                                loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });

                        break;
                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(SaveImageActivity.this));

                        loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        facebookAdView = new com.facebook.ads.AdView(SaveImageActivity.this,
                                com.telbetro.lyricalvideomaker.Ads.AdSettings.create(SaveImageActivity.this).getFanBanner(),
                                com.facebook.ads.AdSize.BANNER_HEIGHT_90);

                        // The Facebook banner is added to the container only once it loads. On
                        // error, a plain banner with the AdX unit takes its place.
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                if (adView != null) {
                                    adView.destroy();
                                }
                                // Create a new ad view.
                                adView = new AdView(SaveImageActivity.this);
                                adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adView);

                                adView.setAdSize(AdSize.SMART_BANNER);

                                AdRequest adRequest = new AdRequest.Builder().build();

                                adView.loadAd(adRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Clears any earlier view so only this banner is shown.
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

                        // Request an ad
                        facebookAdView.loadAd(
                                facebookAdView.buildLoadAdConfig()
                                        .withAdListener(adListener)
                                        .build());
                        break;
                    case MEDIATION_IRONSORCE:

                        IronSource.init(SaveImageActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(SaveImageActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Index 0 puts the IronSource banner ahead of anything already in the
                        // container.
                        adContainer.addView(ironSourceBanner, 0, bannerLayoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {

                                // The failure callback is not assumed to arrive on the main
                                // thread, so the views are changed through runOnUiThread.
                                SaveImageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adView != null) {
                                            adView.destroy();
                                        }
                                        // Create a new ad view.
                                        adView = new AdView(SaveImageActivity.this);
                                        adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                        adContainer.removeAllViews();
                                        adContainer.addView(adView);

                                        adView.setAdSize(AdSize.SMART_BANNER);

                                        AdRequest adRequest = new AdRequest.Builder().build();

                                        adView.loadAd(adRequest);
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

    /**
     * Releases the banners, then cancels MainApplication's pending runnable and closes its loading
     * dialog so neither outlives this activity.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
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
     * The IronSource banner is kept while paused and destroyed in onDestroy. The shared pending
     * runnable and loading dialog are also cleared here, as in onDestroy.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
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

    @Override
    protected void onResume() {
        super.onResume();

        IronSource.onResume(this);

        if (adView != null) {
            adView.resume();
        }

    }


    /**
     * Lists the saved photos: picture, file name and a share button.
     */
    public class ImageAdapter extends RecyclerView.Adapter<SaveImageActivity.ImageAdapter.ImageViewHolder> {

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView playIcon;
            ImageView shareButton;
            ImageView thumbnail;
            TextView titleText;

            public ImageViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.thumbnail);
                this.playIcon = view.findViewById(R.id.playicon);
                this.titleText = view.findViewById(R.id.itemtitle);
                this.shareButton = view.findViewById(R.id.shareitem);
            }
        }

        @Override
        public int getItemCount() {
            return SaveImageActivity.this.imageFiles.size();
        }

        @Override
        public void onBindViewHolder(ImageViewHolder viewholder, final int position) {
            viewholder.playIcon.setVisibility(View.GONE);
            Glide.with(SaveImageActivity.this).load(SaveImageActivity.this.imageFiles.get(position)).into(viewholder.thumbnail);
            viewholder.titleText.setText(SaveImageActivity.this.imageFiles.get(position).getName());
            viewholder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SaveImageActivity.this,
                            "com.telbetro.lyricalvideomaker.provider",
                            SaveImageActivity.this.imageFiles.get(position)));
                    intent.putExtra(Intent.EXTRA_TEXT, "Download Birthday Song with Name app at:\nhttps://play.google.com/store/apps/details?id=com.telbetro.lyricalvideomaker");
                    SaveImageActivity.this.startActivity(Intent.createChooser(intent, "Wish Happy Birthday"));
                }
            });
        }

        @Override
        public SaveImageActivity.ImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.save_image_item, viewGroup, false));
        }
    }

}
