/*
 * Shows a temporary JPEG from the app's private files folder, lets the user copy it into a
 * saved-photos folder or share it, and fills a bottom slot with a banner ad. onCreate wires the
 * two buttons, decodes the temporary file into the preview and, after the ad container is laid
 * out, picks a banner network from the app settings. Saving runs only after the interstitial
 * callback fires. The copy's URI, kept in savedUri, goes to SaveImageActivity; several earlier
 * screens held in static fields are finished, and this screen finishes after a short delay. The
 * lifecycle methods pause, resume or destroy whichever banner views exist.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ImagePreviewActivity extends androidx.appcompat.app.AppCompatActivity {
    ImageView finalImageView;
    ImageView saveCardView;
    ImageView shareIconView;
    /**
     * Set by saveImageCopy to the file URI of the latest copy; the save callback reads it only
     * after saveImageCopy has returned true.
     */
    Uri savedUri;
    /**
     * Single slot for the banner. Every load path except the ironSource one clears it before
     * adding its own view.
     */
    private LinearLayout adContainer;
    /**
     * Each banner field stays null until its branch in onCreate runs; onDestroy releases whichever
     * ones are set.
     */
    private com.facebook.ads.AdView facebookAdView;
    private AdView adView;
    private IronSourceBannerLayout ironSourceBanner;

    /**
     * Returns false, after logging the error, when the copy fails.
     */
    private boolean saveImageCopy(String sourcePath, String imageName, String destinPath) {
        // Builds each path by plain string concatenation, so sourcePath and destinPath must each
        // end with a separator, as the caller's paths do.
        try {
            File destDir = new File(destinPath);
            if (!destDir.exists()) {
                // mkdirs also creates missing parents. Its result is not checked, so a failure
                // surfaces when the output stream opens and lands in the FileNotFoundException
                // branch.
                destDir.mkdirs();
            }
            InputStream in = new FileInputStream(sourcePath + imageName);
            // The name has one-second resolution: a save at 14:05:09 yields IMG_<date>140509.jpg.
            // Two saves in the same second get the same name, and the second FileOutputStream
            // truncates the first file.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            OutputStream out = new FileOutputStream(destinPath + "IMG_" + timeStamp + ".jpg");

            // savedUri is assigned before any bytes are copied, so after a false return it may
            // still name the new path; the caller uses it only when true is returned.
            savedUri = Uri.fromFile(new File(destinPath + "IMG_" + timeStamp + ".jpg"));
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream. Each chunk is written with its real length, so the
            // last partial chunk of a 2500-byte file (452 bytes) is not padded to 1024.
            for (int length = in.read(buffer); length != -1; length = in.read(buffer)) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return false;
    }

    /**
     * Returns an anchored adaptive size from the container width in dp: a 1080 px width at density
     * 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdaptiveAdSize() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics adMetrics = new DisplayMetrics();
        display.getMetrics(adMetrics);
        float density = adMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // The container reports width 0 before layout, so the full display width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = adMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Replaces any current adView with a fresh one for the given unit id. The ADX_WATERFALL branch
     * calls it directly, and the mediation branch uses it as its fallback.
     */
    private void loadAdmobBanner(String bannerID) {
        if (adView != null) {
            // The old view is destroyed before its reference is overwritten, since nothing else
            // holds it for onDestroy.
            adView.destroy();
        }
        adView = new AdView(ImagePreviewActivity.this);
        adView.setAdUnitId(bannerID);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The size is computed after the view is added, from the container's current width.
        AdSize adSize = getAdaptiveAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features and flags are set before the layout is inflated.
        setContentView(R.layout.image_preview_activity);

        saveCardView = findViewById(R.id.save_card);
        shareIconView = findViewById(R.id.shareicon);
        finalImageView = findViewById(R.id.finalimg);
        adContainer = findViewById(R.id.adap_container);
        MainApplication.loadInterstitials(ImagePreviewActivity.this);
        saveCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All saving work sits in onAdClosed of the callback passed to showInterstitial,
                // so nothing is copied until MainApplication invokes it.
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {

                        String filesDirPath = getFilesDir().getAbsolutePath();
                        // mkdir creates only the last folder, so it does nothing if the app-name
                        // folder is absent; saveImageCopy's mkdirs on the same path covers that
                        // case.
                        File destDir = new File(filesDirPath + "/" + getResources().getString(R.string.app_name) + "/Saved Photos");
                        if (!destDir.exists()) {
                            destDir.mkdir();
                        }
                        // The source is the same .Temp/tmppic.jpg shown in the preview. On failure
                        // a toast is shown and the method returns before navigating or finishing
                        // any screen.
                        if (!saveImageCopy(filesDirPath + "/" + getResources().getString(R.string.app_name) + "/.Temp/", "tmppic.jpg", filesDirPath + "/" + getResources().getString(R.string.app_name) + "/Saved Photos/")) {
                            Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // CLEAR_TOP removes activities above an existing SaveImageActivity
                        // instance; the URI travels as a string under the key "doownloadeduri".
                        final Intent intent = new Intent(ImagePreviewActivity.this, SaveImageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("doownloadeduri", savedUri.toString());
                        Handler handler = new Handler();
                        // Starting the next screen and finishing this one waits 250 ms, while the
                        // code below runs at once to close the other screens and show the success
                        // toast.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                finish();
                            }
                        }, 250);
                        try {
                            // Each static reference gets its own try block, so an exception from
                            // one finish() does not skip the remaining screens or the toast.
                            if (TextOnCakeActivity.currentActivity != null) {
                                TextOnCakeActivity.currentActivity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (ImageCakeListActivity.instance != null) {
                                ImageCakeListActivity.instance.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (EditCakeNameActivity.currentActivity != null) {
                                EditCakeNameActivity.currentActivity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (SelectImageFromActivity.currentActivity != null) {
                                SelectImageFromActivity.currentActivity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (PhotoEditActivity.activeActivity != null) {
                                PhotoEditActivity.activeActivity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                    }
                }, ImagePreviewActivity.this);
            }
        });
        shareIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing sends the temporary file, not a saved copy, so it works without saving
                // first.
                File file = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Temp/tmppic.jpg");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // FileProvider.getUriForFile throws IllegalArgumentException if the file is
                // outside the paths configured for this authority; it yields a content URI that
                // other apps can read.
                Uri photoURI = FileProvider.getUriForFile(ImagePreviewActivity.this, "com.telbetro.lyricalvideomaker.provider", file);

                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                shareIntent.setType("image/jpeg");
                // The text extra goes along with the image; receiving apps decide whether to use
                // one or both.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Birthday Song with Name app at:\n" + "https://play.google.com/store/apps/details?id=com.telbetro.lyricalvideomaker");

                // The chooser lets the user pick a target app each time instead of using a
                // default.
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        // If the temporary file is missing, the preview keeps whatever the layout defines.
        // Otherwise the file is decoded at full resolution.
        File file = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Temp/tmppic.jpg");
        if (file.exists()) {
            finalImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
        // Posting to the container runs the ad setup after layout, so getAdaptiveAdSize sees the
        // real container width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // Only the four listed banner types are handled; any other value leaves the
                // container empty.
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_NETWORK:
                        // Reserving the adaptive height before the ad arrives keeps the layout
                        // from jumping when it loads.
                        adContainer.setMinimumHeight(getAdaptiveAdSize().getHeightInPixels(ImagePreviewActivity.this));
                        adView = new AdView(ImagePreviewActivity.this);
                        adView.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        AdSize adSize = getAdaptiveAdSize();
                        adView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        // The listener is attached after loadAd. On failure it switches to the Adx
                        // unit through loadAdmobBanner, which destroys this view.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // Code to be executed when an ad request fails.
                                super.onAdFailedToLoad(adError);
                                loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                            }
                        });
                        break;
                    case ADX_WATERFALL:
                        adContainer.setMinimumHeight(getAdaptiveAdSize().getHeightInPixels(ImagePreviewActivity.this));
                        loadAdmobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:
                        // The Facebook banner has a fixed 90 dp height, and its unit id comes from
                        // AdSettings.create rather than MainApplication.getSettings().
                        facebookAdView = new com.facebook.ads.AdView(ImagePreviewActivity.this, AdSettings.create(ImagePreviewActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // The error fallback uses SMART_BANNER instead of the adaptive
                                // size and reserves no minimum height.
                                if (adView != null) {
                                    adView.destroy();
                                }
                                adView = new AdView(ImagePreviewActivity.this);
                                adView.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                                adView.setAdSize(AdSize.SMART_BANNER);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adView.loadAd(adRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The Facebook view is only added to the container after it has
                                // loaded, replacing anything already there.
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
                        // The listener is bound through the load config, so callbacks only arrive
                        // for this load call.
                        facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(adListener).build());
                        break;
                    case MEDIATION_IRONSORCE:
                        // Initialization
                        IronSource.init(ImagePreviewActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        // Create a large banner and load it with the default placement
                        ironSourceBanner = IronSource.createBanner(ImagePreviewActivity.this, ISBannerSize.LARGE);
                        // Full width, height set by the banner itself.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Inserted at index 0 without clearing the container, so existing children
                        // stay below it.
                        adContainer.addView(ironSourceBanner, 0, layoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                                // Called after a banner ad has been successfully loaded
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                // runOnUiThread makes the fallback view work run on the main
                                // thread, whichever thread delivers the failure.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adView != null) {
                                            adView.destroy();
                                        }
                                        adView = new AdView(ImagePreviewActivity.this);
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
                                // Called after a banner has been clicked
                            }

                            @Override
                            public void onBannerAdScreenPresented() {
                                // Called when a banner is about to present a full screen content
                            }

                            @Override
                            public void onBannerAdScreenDismissed() {
                                // Called after a full screen content has been dismissed
                            }

                            @Override
                            public void onBannerAdLeftApplication() {
                                // Called when a user would be taken out of the application context
                            }
                        });
                        // Loading starts only after the listener is set, so a quick failure still
                        // reaches the fallback.
                        IronSource.loadBanner(ironSourceBanner);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // All three banner types are released before super.onDestroy, each only if its branch
        // created it.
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
        // Removing the shared pending runnable stops it from running after this screen is gone.
        // Dismissing the dialog keeps it from staying attached to a destroyed window.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Only the adView supports pause here; the Facebook banner is left as is.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        // The ironSource banner is kept while paused and destroyed in onDestroy.
        IronSource.onPause(this);
        // Repeats the onDestroy cleanup, so it also happens when the screen is only sent to the
        // background.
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
        // Matches the IronSource.onPause call in onPause.
        IronSource.onResume(this);
        if (adView != null) {
            // Resumes the adView paused in onPause, if one has been created.
            adView.resume();
        }
    }


}
