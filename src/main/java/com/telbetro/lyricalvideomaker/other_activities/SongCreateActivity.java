/*
 * Lets the user type a name, then downloads an MP3 named after it into app-private storage and
 * opens a player on it, while showing banner, native and interstitial ads around that flow. The
 * download button, or Enter in the text field, rechecks connectivity and normalizes the name's
 * case. It then refuses if a file with that name already exists; otherwise it waits for an
 * interstitial to close before downloadSong builds the URL and starts SongDownloadTask. The task
 * writes the stream to disk on a background thread and signals failure with a string result, which
 * onPostExecute turns into an error alert or a success dialog. The static songName is rewritten by
 * the click handler and downloadSong, then read by the task and the player intent.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.AdSettings;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.Ads.NativeAdHelper;
import com.telbetro.lyricalvideomaker.R;
import com.developer.kalert.KAlertDialog;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Single screen that owns the name input, the download progress dialog and whichever banner view
 * the configured ad type creates.
 */
public class SongCreateActivity extends AppCompatActivity {

    EditText nameInput;
    ImageView downloadButton;
    /**
     * Static and overwritten on each accepted click and again in downloadSong, so the task and the
     * intent extra always read the latest normalized name.
     */
    public static String songName;
    String songUrl;
    KAlertDialog pDialog;
    File savedSongsDir;
    private AdView adView;
    private com.facebook.ads.AdView facebookAdView;
    private IronSourceBannerLayout ironSourceBanner;
    LinearLayout admobNativeContainer;
    NativeAdLayout nativeAdContainer;

    private LinearLayout adContainer;
    /**
     * Starts true, is set in onCreate and is refreshed by checkInternet on every click before it
     * is read.
     */
    boolean hasInternet = true;

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.song_create_activity);
        nameInput = findViewById(R.id.edit_text);
        downloadButton = findViewById(R.id.download);

        adContainer = findViewById(R.id.adap_container);
        admobNativeContainer = findViewById(R.id.admobNative);
        nativeAdContainer = findViewById(R.id.native_ad_container);

        // Started as the screen opens, ahead of the showInterstitial call that gates each
        // download.
        MainApplication.loadInterstitials(SongCreateActivity.this);

        NativeAdHelper.loadNativeAd(this, admobNativeContainer, nativeAdContainer);


        nameInput.requestFocus();
        hasInternet = isNetworkAvailable(SongCreateActivity.this);
        // One progress dialog is built here and reused: onPreExecute shows it and onPostExecute
        // dismisses it. Being non-cancelable, the user cannot close it while the download runs.
        pDialog = new KAlertDialog(SongCreateActivity.this, KAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Please wait");
        pDialog.setContentText("Your song is downloading...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads connectivity at click time rather than trusting the value captured in
                // onCreate.
                checkInternet();
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    // getCurrentFocus can return null, and the resulting exception is swallowed by
                    // the empty catch so the click still carries on.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                // Trimming makes a whitespace-only name count as empty; passing this check also
                // guarantees substring(0, 1) below has a character to take.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                    MainApplication.getInstance().showAlert(SongCreateActivity.this, "Enter Your Name", "Please! Write your name", "OK");
                } else if (hasInternet) {
                    songName = nameInput.getText().toString().trim();
                    // First letter upper case, rest lower case, e.g. "  rAVI " trims to "rAVI" and
                    // becomes "R" + "avi" = "Ravi". A single letter "a" becomes "A" + "" = "A".
                    songName = songName.substring(0, 1).toUpperCase() + songName.substring(1).toLowerCase();
                    // Must be built exactly as in SongDownloadTask, or this existence check would
                    // look at a different file than the one the task writes.
                    String songPath = getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Songs/" + songName + ".mp3";
                    File file = new File(songPath);
                    boolean exist = file.exists();
                    // An existing file is not downloaded again; the user is sent to
                    // SaveMusicActivity instead.
                    if (exist) {
                        final KAlertDialog alert = new KAlertDialog(SongCreateActivity.this, KAlertDialog.WARNING_TYPE);
                        alert.setTitleText("File Already Exists");
                        alert.setContentText("This name is exists");
                        alert.setCanceledOnTouchOutside(false);
                        alert.setCancelable(false);
                        alert.show();
                        alert.setConfirmText("OK");
                        alert.setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
                            @Override
                            public void onClick(KAlertDialog kAlertDialog) {
                                alert.dismiss();
                                startActivity(new Intent(SongCreateActivity.this, SaveMusicActivity.class));
                            }
                        });
                    } else {
                        // The download is started only from onAdClosed, so it runs after the
                        // interstitial callback fires rather than directly from the click.
                        MainApplication.showInterstitial(new AdCallback() {
                            @Override
                            public void onAdClosed() {
                                downloadSong();
                            }
                        }, SongCreateActivity.this);

                    }
                } else {
                    // Reached when the name is valid but no network reported itself connected.
                    MainApplication.getInstance().showAlert(SongCreateActivity.this, "No Internet Connection !!", "Intenet connection is required for downloading song", "OK");
                }
            }
        });

        nameInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN keeps one key press from triggering two clicks (down and
                // up). Returning true consumes the key so the field does not also handle it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    downloadButton.performClick();
                    return true;
                }
                return false;
            }
        });


        // Posting defers the banner setup until after layout, so computeAdSize can read the
        // container's measured width instead of 0.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserves the adaptive banner's height in the container before any ad has
                        // arrived.
                        adContainer.setMinimumHeight(computeAdSize().getHeightInPixels(SongCreateActivity.this));
                        adView = new AdView(SongCreateActivity.this);
                        adView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        AdSize adSize = computeAdSize();
                        adView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        // On failure the Adx unit is tried through loadAdMobBanner, which destroys
                        // this adView before replacing it.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // Code to be executed when an ad request fails.
                                super.onAdFailedToLoad(adError);
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });
                        break;
                    // Skips the mediation unit and loads the Adx unit straight away, with the same
                    // reserved height.
                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(computeAdSize().getHeightInPixels(SongCreateActivity.this));
                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        facebookAdView = new com.facebook.ads.AdView(SongCreateActivity.this, AdSettings.create(SongCreateActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {

                                // Fallback when the Facebook banner fails: an AdMob SMART_BANNER
                                // with the Adx unit replaces whatever the container holds.
                                adView = new AdView(SongCreateActivity.this);
                                adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                                AdSize adSize = AdSize.SMART_BANNER;
                                adView.setAdSize(adSize);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adView.loadAd(adRequest);


                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The Facebook view is put into the container only once it has
                                // loaded, clearing anything already there.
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

                        // Request the banner ad
                        facebookAdView.loadAd(facebookAdView.buildLoadAdConfig()
                                .withAdListener(adListener)
                                .build());
                        break;
                    case MEDIATION_IRONSORCE:

                        // IronSource is initialized here for the banner unit only, just before its
                        // LARGE banner is created.
                        IronSource.init(SongCreateActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);

                        ironSourceBanner = IronSource.createBanner(SongCreateActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                        // Inserted at index 0 without clearing the container first, unlike the
                        // other branches.
                        adContainer.addView(ironSourceBanner, 0, layoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                                // Called after a banner ad has been successfully loaded
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {

                                // Called after a banner has attempted to load an ad but failed.
                                SongCreateActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adView = new AdView(SongCreateActivity.this);
                                        adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                        adContainer.removeAllViews();
                                        adContainer.addView(adView);
                                        AdSize adSize = AdSize.SMART_BANNER;
                                        adView.setAdSize(adSize);
                                        AdRequest adRequest = new AdRequest.Builder().build();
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


                }


            }
        });


    }

    /**
     * Converts the container width to dp for the adaptive banner. For example, a 1080 px container
     * at density 2.75 gives 1080 / 2.75 = 392.7, truncated to 392 dp. A width of 0 before layout
     * falls back to the screen width.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns true as soon as any network reports connected; a null context or an empty network
     * list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo info : allNetworkInfo) {
            if (info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys any previous AdMob view first, then empties the container and adds a fresh banner
     * sized by computeAdSize for the given unit id.
     */
    private void loadAdMobBanner(String id) {
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(id);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Refreshes hasInternet, which the click handler reads right after calling this.
     */
    public void checkInternet() {
        hasInternet = isNetworkAvailable(SongCreateActivity.this);
    }


    /**
     * mkdirs creates the whole Saved Songs path and does nothing if it already exists, so the
     * task's FileOutputStream has a parent directory.
     */
    public void downloadSong() {
        savedSongsDir = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Songs/");
        savedSongsDir.mkdirs();

        // Recomputes the same normalization as the click handler, so the file name and URL match
        // the name that passed the existence check.
        songName = nameInput.getText().toString().trim();
        songName = songName.substring(0, 1).toUpperCase() + songName.substring(1).toLowerCase();
        // The URL is the songurl string resource with the normalized name and ".mp3" appended,
        // e.g. a name of "Ravi" adds "Ravi.mp3".
        songUrl = getResources().getString(R.string.songurl) + songName + ".mp3";
        new SongDownloadTask().execute(songUrl);
    }

    /**
     * Inner class, so it reads the activity's songName, songUrl and pDialog directly.
     * doInBackground returns null on success and "Name Not Found" on any exception.
     */
    public class SongDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            InputStream input = null;
            OutputStream output = null;
            // Built the same way as the path checked in the click handler; the task reads the
            // songUrl field rather than its String argument.
            String songPath = getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Saved Songs/" + songName + ".mp3";
            try {
                URL url = new URL(songUrl);
                URLConnection connection = url.openConnection();
                // This connection only supplies the content length; openStream below opens a
                // second connection for the actual bytes.
                connection.connect();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(songPath);

                // Copies in 1024-byte chunks; a read may return fewer bytes, so each write uses
                // count rather than the buffer length.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called

                    publishProgress((int) ((float) total / fileLength * 100.0F));

                    // writing data to file
                    output.write(data, 0, count);
                }


                // flushing output
                output.flush();

                // closing streams
                output.close();
                // The normal path closes both streams here; the catch block handles closing when
                // any step above throws.
                input.close();
            } catch (Exception e) {
                // Closes both streams and deletes a partly written song, so the next attempt
                // downloads it again instead of finding it already there.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ignored) {
                    }
                    // Only runs once the output file was opened, so the delete never touches a
                    // file this task did not create.
                    new File(songPath).delete();
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ignored) {
                    }
                }
                // Every failure, whether network, HTTP or disk, maps to this one string, which
                // onPostExecute reports as an incorrect name.
                return "Name Not Found";
            }


            // A null result is what onPostExecute treats as success.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed for both outcomes before any result dialog is shown.
            pDialog.dismiss();
            // Checking for null first keeps the success case from calling equals on a null result.
            if (result != null && result.equals("Name Not Found")) {
                MainApplication.getInstance().showAlert(SongCreateActivity.this, "Enter Valid Name", "Name is incorrect", "OK");

            } else {
                final KAlertDialog alert = new KAlertDialog(SongCreateActivity.this, KAlertDialog.SUCCESS_TYPE);
                alert.setTitleText("Song Downloaded Successfully");
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                alert.show();
                alert.setConfirmText("OK");
                alert.setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
                    @Override
                    public void onClick(KAlertDialog kAlertDialog) {
                        alert.dismiss();
                        // The name goes to the player as an extra, and finish removes this screen
                        // so Back does not return to the input.
                        Intent intent = new Intent(SongCreateActivity.this, SongPlayerActivity.class);
                        intent.putExtra("downloadedsongname", songName);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, so the dialog is visible for the
            // whole download.
            pDialog.show();
            super.onPreExecute();
        }
    }


    @Override
    protected void onDestroy() {
        // Releases whichever of the three banner views was created; the others stay null and are
        // skipped.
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
        // Cancels any pending MainApplication runnable and closes its loading dialog as this
        // screen is destroyed.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null)
            MainApplication.loadingDialog.dismiss();

    }

    @Override
    protected void onPause() {

        // Pauses the AdMob banner and tells IronSource the activity is paused, then does the same
        // runnable and dialog cleanup as onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        IronSource.onPause(this);

        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null)
            MainApplication.loadingDialog.dismiss();


    }


    @Override
    protected void onResume() {
        // Tells IronSource the activity is back and resumes the AdMob banner if one exists.
        super.onResume();
        IronSource.onResume(this);

        if (adView != null) {
            adView.resume();
        }
    }
}
