/*
 * Lets the user take a photo or pick one from the gallery, crops it with the image cropper, and
 * opens ImageCakeListActivity with the cropped image's URI. Each button first goes through
 * MainApplication.showInterstitial, and the camera or gallery is opened only from that call's
 * onAdClosed callback. Results come back through onActivityResult, keyed by request code: 1 is the
 * gallery, 2 is the camera, and the cropper has its own code. cameraImagePath is shared by the
 * camera click, the camera result and the saved instance state. Once the layout is drawn, a banner
 * is chosen from the settings, and some cases fall back to an AdMob banner. The lifecycle methods
 * pause, resume and destroy these banners and clear pending MainApplication work.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telbetro.lyricalvideomaker.Ads.AdCallback;
import com.telbetro.lyricalvideomaker.Ads.AdSettings;
import com.telbetro.lyricalvideomaker.Ads.MainApplication;
import com.telbetro.lyricalvideomaker.Ads.NativeAdHelper;
import com.telbetro.lyricalvideomaker.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class SelectImageFromActivity extends AppCompatActivity {

    /**
     * Set in onCreate and reset to null in onDestroy, but only while it still points to the
     * instance being destroyed.
     */
    public static Activity currentActivity;
    private IronSourceBannerLayout ironSourceBanner;
    NativeAdLayout nativeAdContainer;
    /**
     * Absolute path of the file that the camera writes to. createCameraImageFile sets it just
     * before the camera starts, the camera result reads it, and it is kept across activity
     * recreation through the saved state.
     */
    public String cameraImagePath;
    /**
     * FileProvider content URI for the same file as cameraImagePath, handed to the camera as
     * EXTRA_OUTPUT so the full-size photo is written there.
     */
    private Uri cameraImageUri;
    /**
     * Value 1, which matches case 1 in onActivityResult. The camera uses the literal 2.
     */
    private int galleryRequestCode = 1;
    ImageView cameraButton;
    ImageView galleryButton;
    /**
     * Holds whichever banner the settings select. Views are removed from it each time a banner is
     * swapped in.
     */
    private LinearLayout adContainer;
    private com.google.android.gms.ads.AdView adMobBanner;
    private AdView fbAdView;

    /**
     * Computes an anchored adaptive banner size from a width in dp. The container's width is used,
     * or the full screen width if the container has not been laid out yet (width 0). For example,
     * 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Creates the Camera folder under the app's internal files directory if it is missing, records
     * the file path in cameraImagePath, and returns the file. The name is always camera_img.jpg,
     * so each capture replaces the last one.
     */
    private File createCameraImageFile() {
        File dir = new File(getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cameraImagePath = dir.getPath() + File.separator + "camera_img.jpg";
        return new File(dir.getPath() + File.separator + "camera_img.jpg");
    }

    LinearLayout admobNativeLayout;

    /**
     * Swaps in a fresh AdMob adaptive banner for the given unit id. Any earlier AdMob banner is
     * destroyed first, and every view in the container is removed, so the new banner is the only
     * child. It reads the container width through buildAdSize, so it is called after layout.
     */
    private void loadAdMobBanner(String id) {
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        adMobBanner = new com.google.android.gms.ads.AdView(this);
        adMobBanner.setAdUnitId(id);
        adContainer.removeAllViews();
        adContainer.addView(adMobBanner);

        AdSize adSize = buildAdSize();
        adMobBanner.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked image's content URI. The code reads it only when the result is
                    // RESULT_OK.
                    Uri selectedImage = data.getData();
                    // The DATA column turns the picked content URI into a file path, so it can be
                    // wrapped with Uri.fromFile for the cropper. When it gives no path (no cursor,
                    // no row or an empty value, as from cloud or document providers), the cropper
                    // is given the content URI itself, which it can read.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String imagePath = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex != -1) {
                            imagePath = cursor.getString(columnIndex);
                        }
                        // The cursor is closed whether or not a row was read.
                        cursor.close();
                    }

                    CropImage.ActivityBuilder cropBuilder = CropImage.activity(TextUtils.isEmpty(imagePath) ? selectedImage : Uri.fromFile(new File(imagePath)));
                    cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
                    cropBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
                    cropBuilder.setActivityTitle("Crop Image");
                    cropBuilder.start(SelectImageFromActivity.this);
                }
                // Each case returns. Any other request code falls through the switch and does
                // nothing.
                return;

            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to the file named in EXTRA_OUTPUT, so the intent data is
                    // not read. The image is found again from cameraImagePath, which may have been
                    // restored from the saved state.
                    CropImage.ActivityBuilder cropBuilder = CropImage.activity(Uri.fromFile(new File(cameraImagePath)));
                    cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
                    cropBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
                    cropBuilder.setActivityTitle("Crop Image");
                    cropBuilder.start(SelectImageFromActivity.this);
                }
                return;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop result is read before resultCode is checked, but its URI is used only
                // on RESULT_OK. A cancelled crop does nothing.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The cropped image goes on as a string extra "CropUri" together with "mode"
                    // 1. This screen is not finished, so it stays in the back stack.
                    Intent cakeListIntent = new Intent(SelectImageFromActivity.this, ImageCakeListActivity.class);
                    cakeListIntent.putExtra("CropUri", resultUri.toString());
                    cakeListIntent.putExtra("mode", 1);
                    startActivity(cakeListIntent);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Crop error result: the user is told, and no cropped image goes on.
                    Toast.makeText(SelectImageFromActivity.this, "Could not crop the image", Toast.LENGTH_SHORT).show();
                }
                return;

        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.select_image_from_activity);

        // Overwritten on every onCreate, so it refers to the most recently created instance.
        // onDestroy clears it if it still refers to this one.
        currentActivity = this;
        // The system may recreate this screen while the camera is open, so cameraImagePath is
        // restored from the state that onSaveInstanceState saved.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }

        cameraButton = findViewById(R.id.imagecamera);
        galleryButton = findViewById(R.id.imagegallery);
        adContainer = findViewById(R.id.adap_container);
        admobNativeLayout = findViewById(R.id.admobNative);
        nativeAdContainer = findViewById(R.id.native_ad_container);


        // Interstitials are requested up front, before either button can be pressed, and the
        // native ad is loaded into its two layouts.
        MainApplication.loadInterstitials(this);
        NativeAdHelper.loadNativeAd(this, admobNativeLayout, nativeAdContainer);


        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera intent is built only inside onAdClosed, so it runs after the
                // interstitial step that MainApplication handles.
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The authority is the package name plus ".provider", which has to match
                        // the FileProvider declared for the app. The createCameraImageFile call
                        // also sets cameraImagePath here.
                        cameraImageUri = FileProvider.getUriForFile(SelectImageFromActivity.this, SelectImageFromActivity.this.getPackageName() + ".provider", createCameraImageFile());
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        startActivityForResult(cameraIntent, 2);
                    }
                }, SelectImageFromActivity.this);

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdClosed() {
                        // Opens the picker for images in external media. The result comes back
                        // with request code 1.
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        SelectImageFromActivity.this.startActivityForResult(galleryIntent, SelectImageFromActivity.this.galleryRequestCode);
                    }
                }, SelectImageFromActivity.this);

            }
        });


        // Posted so it runs after adContainer has been laid out. buildAdSize can then use the
        // container's real width instead of the screen width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // The banner type from settings picks one network. Each case fills adContainer,
                // and the default case leaves it empty.
                switch (MainApplication.getSettings().getBannerAdType()) {
                    case MEDIATION_IRONSORCE:

                        // ironSource is set up for the banner unit only, and a LARGE banner is
                        // added at index 0 at full width before loading.
                        IronSource.init(SelectImageFromActivity.this, MainApplication.getSettings().getIronSourceAppKey(), IronSource.AD_UNIT.BANNER);
                        ironSourceBanner = IronSource.createBanner(SelectImageFromActivity.this, ISBannerSize.LARGE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        adContainer.addView(ironSourceBanner, 0, layoutParams);
                        ironSourceBanner.setBannerListener(new BannerListener() {
                            @Override
                            public void onBannerAdLoaded() {
                            }

                            @Override
                            public void onBannerAdLoadFailed(IronSourceError error) {
                                // The fallback is run on the UI thread because it changes views.
                                // The ironSource banner is replaced by an AdMob SMART_BANNER that
                                // uses the ADX unit id.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adMobBanner != null) {
                                            adMobBanner.destroy();
                                        }
                                        SelectImageFromActivity.this.adMobBanner = new com.google.android.gms.ads.AdView(SelectImageFromActivity.this);
                                        SelectImageFromActivity.this.adMobBanner.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                        adContainer.removeAllViews();
                                        adContainer.addView(SelectImageFromActivity.this.adMobBanner);

                                        adMobBanner.setAdSize(AdSize.SMART_BANNER);
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        adMobBanner.loadAd(adRequest);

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
                    case ADX_WATERFALL:

                        // Reserves the adaptive banner's height before the ad loads, so the layout
                        // below does not shift when it arrives.
                        adContainer.setMinimumHeight(buildAdSize().getHeightInPixels(SelectImageFromActivity.this));
                        loadAdMobBanner(MainApplication.getSettings().getAdxBanner());
                        break;
                    case FAN_WATERFALL:

                        // The Facebook banner, 90 dp high, is added to the container only in
                        // onAdLoaded.
                        fbAdView = new AdView(SelectImageFromActivity.this, AdSettings.create(SelectImageFromActivity.this).getFanBanner(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);

                        com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                if (adMobBanner != null) {
                                    // On a Facebook error, the same AdMob SMART_BANNER fallback
                                    // with the ADX unit id is built, directly in this callback.
                                    adMobBanner.destroy();
                                }
                                SelectImageFromActivity.this.adMobBanner = new com.google.android.gms.ads.AdView(SelectImageFromActivity.this);
                                SelectImageFromActivity.this.adMobBanner.setAdUnitId(MainApplication.getSettings().getAdxBanner());
                                adContainer.removeAllViews();
                                adContainer.addView(SelectImageFromActivity.this.adMobBanner);

                                adMobBanner.setAdSize(AdSize.SMART_BANNER);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adMobBanner.loadAd(adRequest);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Replaces anything already in the container and makes it visible
                                // before the loaded Facebook banner is added.
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(fbAdView);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };
                        fbAdView.loadAd(fbAdView.buildLoadAdConfig().withAdListener(listener).build());
                        break;
                    case MEDIATION_NETWORK:

                        // Same reserved height as the ADX case, with the mediation unit id and an
                        // adaptive size.
                        adContainer.setMinimumHeight(buildAdSize().getHeightInPixels(SelectImageFromActivity.this));
                        adMobBanner = new com.google.android.gms.ads.AdView(SelectImageFromActivity.this);
                        adMobBanner.setAdUnitId(MainApplication.getSettings().getMediationBanner());
                        adContainer.removeAllViews();
                        adContainer.addView(adMobBanner);

                        AdSize adSize = buildAdSize();
                        adMobBanner.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobBanner.loadAd(adRequest);
                        // If the mediation banner fails, loadAdMobBanner destroys it and puts in
                        // an ADX banner of the same adaptive size.
                        adMobBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadAdMobBanner(MainApplication.getSettings().getAdxBanner());

                            }
                        });
                        break;
                    default:

                        break;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera file path so that case 2 can still find the photo if this activity is
        // recreated while the camera is open.
        outState.putString("cameraImagePath", cameraImagePath);
    }

    @Override
    protected void onDestroy() {
        // Each banner that was created is destroyed. Only one is set up in onCreate, but a
        // fallback can replace it.
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
        }
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
        }
        // Stops MainApplication's pending callback and closes its loading dialog, so neither acts
        // on or outlives this destroyed screen.
        if (MainApplication.handler != null && MainApplication.pendingRunnable != null) {
            MainApplication.handler.removeCallbacks(MainApplication.pendingRunnable);
        }
        if (MainApplication.loadingDialog != null) {
            MainApplication.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The AdMob banner is paused here and resumed in onResume. The ironSource banner is kept
        // and destroyed in onDestroy.
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
        super.onPause();
        // ironSource is told about each pause and resume of the activity, as its SDK requires. Any
        // MainApplication callback and loading dialog still pending are cleared here too.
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
        // Resumes the AdMob banner that onPause paused. IronSource.onResume runs on every resume,
        // whichever banner type was chosen.
        IronSource.onResume(this);
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
    }
}
