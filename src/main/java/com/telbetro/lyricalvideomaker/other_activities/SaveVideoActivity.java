/*
 * Lists the .mkv videos saved in the app's private files folder as a two-column grid and shows one
 * bottom banner ad. Each video can be played, shared, or deleted through a long press. onCreate
 * fills the parallel lists videoFiles and videoNames through loadSavedVideos, then either attaches
 * a VideoAdapter or shows the empty layout. After layout, a posted runnable picks the banner
 * network from MainApplication's settings. Every network other than ADX falls back to an AdMob
 * banner with the ADX unit when its own load fails. The lifecycle methods pause, resume and
 * destroy whichever banner objects exist, and back navigation goes through an interstitial.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class SaveVideoActivity extends AppCompatActivity {

    /**
     * Read from the app_name string resource and used as a folder name under getFilesDir().
     */
    String appName;
    LinearLayout emptyLayout;
    private LinearLayout adContainer;
    /**
     * Parallel to videoNames: index i in both lists refers to the same saved video.
     * ConfirmDeleteListener removes from both at the same index to keep them aligned.
     */
    public ArrayList<File> videoFiles;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list object as its names, so a removal through the adapter
     * shrinks this list too.
     */
    ArrayList<String> videoNames;
    /**
     * Raw result of the last listFiles call. It stays null until loadSavedVideos lists a folder,
     * and it is null when the listing fails.
     */
    public File[] videoFilesArray = null;
    private AdView adView;
    private com.facebook.ads.AdView facebookAdView;
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Computes an anchored adaptive banner size from the container width in dp. Before layout the
     * container reports width 0, so the screen width is used instead. Dividing pixels by density
     * gives dp: a 1080 px width at density 2.75 gives 392.7, truncated to 392 by the int cast.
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
     * Loads a plain banner for the given unit id and replaces whatever the container held,
     * destroying the previous banner. Several of the fallback paths below end here.
     */
    private void loadAdmobBanner(String bannerId) {
        // The old AdView, which may be the failed mediation banner, is released before a new one
        // replaces it.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);

        adView.setAdUnitId(bannerId);
        // The container is cleared so that only the new banner remains in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = createAdSize();

        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    public void loadSavedVideos() {

        // Builds the path <filesDir>/<app name>/Saved Videos. If that folder is missing,
        // isDirectory is false and both lists stay as they were.
        File savedVideosDir = new File(getFilesDir().getAbsolutePath() + "/" + appName + "/", "Saved Videos");
        if (savedVideosDir.isDirectory()) {
            // Only names ending in .mkv, in any letter case, pass the filter. listFiles returns
            // null on an I/O error, hence the null check below, and it does not guarantee any
            // order.
            this.videoFilesArray = savedVideosDir.listFiles(
                    new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.toLowerCase().endsWith(".mkv");
                        }
                    }
            );

            if (videoFilesArray != null) {
                for (int i = 0; i < this.videoFilesArray.length; i++) {
                    this.videoFiles.add(this.videoFilesArray[i]);
                    // Drops the last four characters, the .mkv extension, so "party.MKV" becomes
                    // "party". Entries are appended, so the lists must start empty, as onCreate
                    // ensures.
                    this.videoNames.add(this.videoFilesArray[i].getName().substring(0, this.videoFilesArray[i].getName().length() - 4));
                }

            }
        }
        return;
    }

    @Override
    public void onBackPressed() {
        // Finishing is left to the interstitial's close callback instead of calling super, so the
        // activity closes only when onAdClosed fires.
        MainApplication.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        }, SaveVideoActivity.this);

    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.save_media_list_activity);
        MainApplication.loadInterstitials(this);
        this.videoNames = new ArrayList<>();
        this.videoFiles = new ArrayList<>();
        this.recyclerView = findViewById(R.id.list1);
        this.emptyLayout = findViewById(R.id.empty_layout);
        this.adContainer = findViewById(R.id.adap_container);
        this.appName = getResources().getString(R.string.app_name);

        // The lists and appName are set up above because loadSavedVideos appends to the lists and
        // builds its path from appName.
        loadSavedVideos();
        // With at least one video, a two-column grid is shown. Otherwise the empty layout takes
        // its place and no adapter is attached.
        if (this.videoNames.size() != 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setAdapter(new VideoAdapter(this, this.videoNames));
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }

        // Posted so it runs after the container has been laid out, when getWidth inside
        // createAdSize returns the real width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserves the banner's height before the ad arrives.
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(SaveVideoActivity.this));

                        // Create a new ad view.
                        adView = new AdView(SaveVideoActivity.this);
                        adView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                        AdSize adSize = createAdSize();

                        adView.setAdSize(adSize);

                        AdRequest adRequest = new AdRequest.Builder().build();

                        adView.loadAd(adRequest);

                        // On failure, the ADX unit is loaded through loadAdmobBanner, which
                        // destroys this mediation AdView first.
                        adView.setAdListener(new AdListener() {

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);

                                loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });

                        break;
                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(SaveVideoActivity.this));

                        loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        // Facebook banner 90 dp high. It is put into the container only once it
                        // has loaded.
                        facebookAdView = new com.facebook.ads.AdView(SaveVideoActivity.this,
                                com.telbetro.lyricalvideomaker.Ads.AdSettings.create(SaveVideoActivity.this).getFanBanner(),
                                com.facebook.ads.AdSize.BANNER_HEIGHT_90);

                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            // When the Facebook load fails, the ADX unit is shown as a fixed
                            // SMART_BANNER, without going through createAdSize or loadAdmobBanner.
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Create a new ad view.
                                adView = new AdView(SaveVideoActivity.this);
                                adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adView);

                                adView.setAdSize(AdSize.SMART_BANNER);

                                AdRequest adRequest = new AdRequest.Builder().build();

                                adView.loadAd(adRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Replaces anything already in the container with the loaded
                                // Facebook banner.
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

                        // Initialises IronSource for banners each time this case runs, then
                        // creates a LARGE banner.
                        IronSource.init(SaveVideoActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(SaveVideoActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Inserted at index 0 without clearing the container, unlike the other
                        // cases.
                        adContainer.addView(ironSourceBanner, 0, bannerLayoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {

                                // The fallback builds and adds views, so it is wrapped in
                                // runOnUiThread before touching the container.
                                SaveVideoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Create a new ad view.
                                        adView = new AdView(SaveVideoActivity.this);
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

                        // The load starts only after the listener is attached, so a failure
                        // reaches the fallback above.
                        IronSource.loadBanner(ironSourceBanner);
                        break;
                }
            }
        });
    }

    /**
     * Releases the banners, the IronSource one included, then cancels MainApplication's pending
     * runnable and closes its loading dialog so neither outlives this activity.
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
     * The shared pending runnable and loading dialog are cleared here, as in onDestroy.
     */
    @Override
    protected void onPause() {
        // adView is null unless the mediation or ADX path, or one of the fallbacks, has created
        // it.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();

        // Forwards the pause to IronSource, paired with IronSource.onResume in onResume.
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

        // adView may still be null if the banner runnable has not run yet or took the Facebook or
        // IronSource path without falling back.
        if (adView != null) {
            adView.resume();
        }

    }


    /**
     * Binds each saved video to a grid cell with a thumbnail, the file name, and play, share and
     * long-press delete actions. names only sets the item count, while titles and files come from
     * the activity's videoFiles at the same position.
     */
    public class VideoAdapter extends RecyclerView.Adapter<SaveVideoActivity.VideoAdapter.VideoViewHolder> {
        /**
         * onCreate passes in the activity's videoNames, so this is the same list object.
         */
        ArrayList<String> names;
        // Enclosing activity, reached by the item listeners
        final SaveVideoActivity activity = SaveVideoActivity.this;

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView playIcon;
            ImageView shareButton;
            ImageView thumbnail;
            TextView titleText;

            public VideoViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.thumbnail);
                this.playIcon = view.findViewById(R.id.playicon);
                this.titleText = view.findViewById(R.id.itemtitle);
                this.shareButton = view.findViewById(R.id.shareitem);
            }
        }

        public VideoAdapter(Context context, ArrayList<String> names) {
            this.names = names;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when names is null by catching the NullPointerException thrown by size().
            try {
                return this.names.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(VideoViewHolder viewholder, final int position) {
            viewholder.playIcon.setVisibility(View.VISIBLE);
            // Decodes a micro thumbnail from the video file on every bind, on the thread calling
            // onBindViewHolder. If the file cannot be read, the result can be null, which leaves
            // the image empty.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(SaveVideoActivity.this.videoFiles.get(position).getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            // Shows the full file name with its extension, not the trimmed entry held in names.
            viewholder.titleText.setText(SaveVideoActivity.this.videoFiles.get(position).getName());
            viewholder.thumbnail.setImageBitmap(thumbnail);
            // The listeners below capture position. It stays accurate after a delete because
            // ConfirmDeleteListener rebinds the rows that follow.
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SaveVideoActivity.this, VideoPlayerActivity.class);
                    // The player receives the absolute path under the extra key "ppathh".
                    intent.putExtra("ppathh", SaveVideoActivity.this.videoFiles.get(position).getAbsolutePath());
                    SaveVideoActivity.this.startActivity(intent);
                }
            });
            viewholder.shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/mp4");
                    // FileProvider turns the private file into a content URI the receiving app can
                    // read. The authority string must match a provider declared for this app and
                    // covering this path, or getUriForFile fails.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SaveVideoActivity.this,
                            "com.telbetro.lyricalvideomaker.provider",
                            new File(SaveVideoActivity.this.videoFiles.get(position).getAbsolutePath())));
                    intent.putExtra(Intent.EXTRA_TEXT, "Download Birthday Song with Name app at:\nhttps://play.google.com/store/apps/details?id=com.telbetro.lyricalvideomaker");
                    // Wraps the send intent in a system chooser so the user picks the receiving
                    // app.
                    SaveVideoActivity.this.startActivity(Intent.createChooser(intent, "Wish Happy Birthday"));
                }
            });
            // A new long-click listener is made on each bind, carrying this adapter and the bound
            // position into the delete dialog.
            viewholder.itemView.setOnLongClickListener(new VideoItemLongClickListener(this, position));
        }

        @Override
        public SaveVideoActivity.VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.save_image_item, viewGroup, false));
        }
    }

}
