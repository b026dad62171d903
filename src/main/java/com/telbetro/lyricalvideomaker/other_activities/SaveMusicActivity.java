/*
 * Lists the .mp3 files saved in the app's private storage and lets the user open one in the
 * player, share it, or delete it after confirming. It also shows a banner ad from the network
 * chosen in the settings, and on back it shows an interstitial before closing. songFiles and
 * songNames are filled together and share indices; the adapter and the delete listeners look up
 * both by row position. Every AdMob banner path stores its view in adView, and pause, resume and
 * destroy act on whichever banner it holds last.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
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
import java.io.FilenameFilter;
import java.util.ArrayList;

public class SaveMusicActivity extends AppCompatActivity {

    /**
     * Shown when there are no songs. Each visibility change sets exactly one of this and songList
     * visible.
     */
    LinearLayout emptyLayout;
    RecyclerView songList;
    String appFolderName;
    /**
     * Kept index-aligned with songNames: entry i in each describes the same song.
     */
    public ArrayList<File> songFiles;
    ArrayList<String> songNames;
    /**
     * Holds the raw result of the last folder listing. It stays null if the folder is missing or
     * cannot be listed.
     */
    public File[] savedFiles = null;
    /**
     * Each banner path or fallback that builds a new AdMob view overwrites this field.
     */
    private AdView adView;
    private LinearLayout adContainer;

    private com.facebook.ads.AdView facebookAdView;
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Returns an anchored adaptive banner size for the container's width in dp. For example, a
     * width of 1080 px at density 2.75 gives 392 dp, because the division is truncated.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The pixels-per-dp divisor.
        float density = outMetrics.density;

        // The width is 0 until the container has been laid out.
        float adWidthPixels = adContainer.getWidth();

        // If there is no laid-out width, the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Replaces whatever the container holds with a new AdMob banner, destroying the previous one.
     * The adView field then points at it, so pause, resume and destroy act on the latest banner.
     */
    private void loadAdMobBanner(String bannerId) {
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(bannerId);
        // Clearing the container first leaves the new banner as its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // Collects the .mp3 files saved in the app's "Saved Songs" folder, with their names minus the extension.
    public void loadSavedSongs() {
        // The path is <files dir>/<app name>/Saved Songs, so appFolderName must already be set;
        // onCreate sets it just before calling this.
        File savedSongsDir = new File(getFilesDir().getAbsolutePath() + "/" + appFolderName + "/", "Saved Songs");
        if (savedSongsDir.isDirectory()) {
            savedFiles = savedSongsDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The match ignores case, so "A.MP3" is listed too.
                    return name.toLowerCase().endsWith(".mp3");
                }
            });
            // listFiles returns null on an I/O error, and the loop is skipped in that case.
            if (savedFiles != null) {
                for (int i = 0; i < savedFiles.length; i++) {
                    songFiles.add(savedFiles[i]);
                    // Drops the last four characters, which are the extension: "Song.mp3" becomes
                    // "Song". Each call appends to the lists and never clears them, so a second
                    // call would duplicate every entry.
                    songNames.add(savedFiles[i].getName().substring(0, savedFiles[i].getName().length() - 4));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen finishes only from the callback's onAdClosed, which showInterstitial is
        // handed.
        AdCallback callback = new AdCallback() {
            @Override
            public void onAdClosed() {
                finish();
            }
        };
        MainApplication.showInterstitial(callback, this);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.save_media_list_activity);

        // The lists must exist before loadSavedSongs appends to them.
        songNames = new ArrayList<>();
        songFiles = new ArrayList<>();
        songList = findViewById(R.id.list1);
        adContainer = findViewById(R.id.adap_container);
        emptyLayout = findViewById(R.id.empty_layout);

        // Interstitial loading starts here, ahead of onBackPressed, which shows one.
        MainApplication.loadInterstitials(this);


        appFolderName = getResources().getString(R.string.app_name);
        loadSavedSongs();

        if (songNames.size() != 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            songList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            songList.setItemAnimator(new DefaultItemAnimator());
            // The adapter receives the same songNames object that the delete listener later
            // removes entries from.
            songList.setAdapter(new SongListAdapter(this, songNames));
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Loads the banner of the configured ad network; failures fall back to an AdX banner.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // This runs inside a posted Runnable, so by now the container has been laid out
                // and createAdSize can use its real width.
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserving the banner's height in advance keeps the layout from jumping
                        // when the ad arrives.
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(SaveMusicActivity.this));
                        adView = new AdView(SaveMusicActivity.this);
                        adView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        AdSize adSize = createAdSize();
                        adView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        // The listener is attached after loadAd. On a failure, loadAdMobBanner
                        // destroys this view and puts an AdX banner in its place.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });
                        break;

                    case FAN_WATERFALL:
                        // The Facebook banner is 90 dp high. It is not added to the container
                        // until it loads.
                        facebookAdView = new com.facebook.ads.AdView(SaveMusicActivity.this, AdSettings.create(SaveMusicActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError aFBError) {
                                // If the Facebook banner fails, an AdX banner of SMART_BANNER size
                                // takes the container; the Facebook view was never added.
                                adView = new AdView(SaveMusicActivity.this);
                                adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                                adView.setAdSize(AdSize.SMART_BANNER);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adView.loadAd(adRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The container is cleared and made visible only once the Facebook
                                // ad has loaded.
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

                        facebookAdView.loadAd(facebookAdView
                                .buildLoadAdConfig()
                                .withAdListener(listener)
                                .build());
                        break;

                    case ADX_WATERFALL:
                        // Reserves space for the adaptive banner, then loads the AdX unit
                        // directly.
                        adContainer.setMinimumHeight(createAdSize().getHeightInPixels(SaveMusicActivity.this));
                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                        break;

                    case MEDIATION_IRONSORCE:
                        // IronSource is initialised with only the banner unit, on every creation
                        // of this screen.
                        IronSource.init(SaveMusicActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(SaveMusicActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The banner is inserted at index 0 without clearing the container first.
                        adContainer.addView(ironSourceBanner, 0, layoutParams);

                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {

                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                                // The failure callback hands its view work to the UI thread, where
                                // view changes must run.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adView = new AdView(SaveMusicActivity.this);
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
                        // Loading starts only after the listener is set, so a failure still
                        // reaches the fallback.
                        IronSource.loadBanner(ironSourceBanner);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the last AdMob view stored in adView is destroyed here.
        if (adView != null) {
            adView.destroy();
        }
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        // The IronSource banner is destroyed here, not on pause, so it stays for the screen's life.
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        super.onDestroy();
        // Cancels MainApplication's pending runnable and dismisses its loading dialog, so neither
        // runs or shows after this screen has gone.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The AdMob banner is paused before super.onPause.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

        // IronSource has to be told about the pause; onResume makes the matching call.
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
        // The banner is resumed after super.onResume, the reverse of the order in onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * getItemCount counts names, while binding reads songFiles, so both lists must stay the same
     * length.
     */
    public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {
        /**
         * DeleteConfirmListener and ItemLongClickListener reach the activity's lists and views
         * through this field.
         */
        final SaveMusicActivity activity = SaveMusicActivity.this;
        ArrayList<String> names;

        public SongListAdapter(Context context, ArrayList<String> names) {
            this.names = names;
        }

        @Override
        public int getItemCount() {
            // A null names list counts as an empty list.
            try {
                return names.size();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(SongViewHolder songViewHolder, final int position) {
            // The title shows the full file name, extension included, taken from songFiles and not
            // from names.
            songViewHolder.titleView.setText(songFiles.get(position).getName());
            songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SaveMusicActivity.this, ListedSongPlayerActivity.class);
                    // The row index is passed under "pos".
                    intent.putExtra("pos", position);
                    startActivity(intent);
                }
            });

            songViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/mpeg");
                    // The authority string must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(SaveMusicActivity.this, "com.telbetro.lyricalvideomaker.provider", new File(songFiles.get(position).getAbsolutePath()));
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TEXT, "Download Birthday Song with Name app at:\nhttps://play.google.com/store/apps/details?id=com.telbetro.lyricalvideomaker");
                    startActivity(Intent.createChooser(share, "Wish Happy Birthday"));
                }
            });


            // The position is fixed at bind time; notifyItemRangeChanged after a delete rebinds
            // rows so they get new positions.
            songViewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(SongListAdapter.this, position));

        }


        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new SongViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.save_music_item, viewGroup, false));
        }

        /**
         * Looks up the row's share button and title once, when the row view is created.
         */
        public class SongViewHolder extends RecyclerView.ViewHolder {
            ImageView shareButton;
            TextView titleView;

            public SongViewHolder(View view) {
                super(view);
                shareButton = view.findViewById(R.id.shareitem);
                titleView = view.findViewById(R.id.itemtitle);
            }
        }
    }
}
