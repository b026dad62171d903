/*
 * Sets up the ad SDKs when the app starts and manages full-screen ads for four networks through
 * static fields shared by all callers. onCreate creates the shared AdSettings and initialises
 * Audience Network and Mobile Ads; loadInterstitials must then run before showInterstitial,
 * because it creates adxFullCallback, which every ADX request passes to InterstitialAd.load. The
 * stored full-screen AdType picks the primary network, and when a FAN, mediation or IronSource
 * load fails an ADX interstitial is requested into adxFullAd as the fallback. showInterstitial
 * counts calls in adCounter, shows an ad once the stored threshold is reached and hands control
 * back through AdCallback.
 */
package com.telbetro.lyricalvideomaker.Ads;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.developer.kalert.KAlertDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class MainApplication extends Application {

    private static MainApplication instance;
    /**
     * Created only in the FAN_WATERFALL branch of loadInterstitials and null before that, so
     * showInterstitial checks it for null before asking isAdLoaded.
     */
    public static com.facebook.ads.InterstitialAd fanFullAd;
    private static AdSettings settings;
    /**
     * Fallback interstitial set by adxFullCallback when an ADX load succeeds, and cleared when a
     * load fails, when the ad is shown, when showing fails and on dismissal; every show path reads
     * it behind a null check.
     */
    public static InterstitialAd adxFullAd;
    /**
     * Mediation interstitial loaded from the getMediationFull unit through admobFullCallback;
     * cleared on load failure, on show, on failure to show and on dismissal.
     */
    public static InterstitialAd admobFullAd;
    /**
     * Counts showInterstitial calls since the last ad. It resets only when an ad is shown, at once
     * on the ADX paths and inside the delayed runnable on the others. If the threshold is reached
     * with no ad ready it stays put: with a threshold of 3 and nothing loaded on call 3, call 4
     * compares 4 >= 3 and tries again.
     */
    public static int adCounter = 0;
    public static LoadingDialog.Builder loadingDialog;
    public static Handler handler;
    public static Runnable pendingRunnable;

    /**
     * adxFullCallback is rebuilt on each loadInterstitials call and is null before the first, yet
     * every ADX request passes it. admobFullCallback is built only in the MEDIATION_NETWORK
     * branch, the only code that fills admobFullAd, and showInterstitial reuses it to request the
     * next mediation ad.
     */
    public static InterstitialAdLoadCallback adxFullCallback, admobFullCallback;


    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Null until onCreate has run; every ad method here calls it first, so loadInterstitials or
     * showInterstitial called earlier would throw NullPointerException.
     */
    public static AdSettings getSettings() {
        return settings;
    }

    private void initInstance() {
        instance = this;
    }


    /**
     * Starts loading the primary interstitial for the stored full-screen type. ADX_WATERFALL loads
     * the ADX unit directly, while the FAN, mediation and IronSource branches request the ADX unit
     * only after their own load fails. Loads finish asynchronously through listeners that fill the
     * static fields, so showInterstitial finds an ad only after those have fired.
     */
    public static void loadInterstitials(final Activity context) {
        // Rebuilt on every call; loads already in flight keep the instance they were given, but
        // each instance writes the same static field, so the latest ADX load to complete decides
        // adxFullAd.
        adxFullCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                adxFullAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adxFullAd = null;
            }
        };

        switch (getSettings().getFullAdType()) {
            case FAN_WATERFALL:
                fanFullAd = new com.facebook.ads.InterstitialAd(context, getSettings().getFanFull());
                fanFullAd.loadAd();
                fanFullAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // On an Audience Network error the ADX unit is requested as the fallback.
                        // runOnUiThread runs the load at once when already on the UI thread and
                        // otherwise posts it there, where the Google Mobile Ads SDK expects load
                        // calls.
                        if (context != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
                break;
            // This type has no fallback: if the ADX load fails, adxFullCallback clears adxFullAd
            // and nothing more is requested until loadInterstitials runs again.
            case ADX_WATERFALL:
                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                        }
                    });
                }
                break;
            case MEDIATION_NETWORK:
                // Built before the load below so the mediation result has a receiver; a failed
                // mediation load clears admobFullAd and requests the ADX unit, and a success is
                // what later enables the delayed mediation path in showInterstitial.
                admobFullCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobFullAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        admobFullAd = null;
                        if (context != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                }
                            });
                        }
                    }
                };
                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InterstitialAd.load(context, getSettings().getMediationFull(), new AdRequest.Builder().build(), admobFullCallback);
                        }
                    });
                }
                break;
            case MEDIATION_IRONSORCE:
                // IronSource keeps the loaded ad inside its SDK, so showInterstitial asks
                // IronSource.isInterstitialReady instead of reading a field; here only a load
                // failure acts, by requesting the ADX unit.
                IronSource.loadInterstitial();
                IronSource.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onInterstitialAdReady() {

                    }

                    @Override
                    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                        if (context != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                }
                            });
                        }
                    }

                    @Override
                    public void onInterstitialAdOpened() {

                    }

                    @Override
                    public void onInterstitialAdClosed() {

                    }

                    @Override
                    public void onInterstitialAdShowSucceeded() {

                    }

                    @Override
                    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                    }

                    @Override
                    public void onInterstitialAdClicked() {

                    }

                });
                break;

            default:
                break;
        }


    }

    // Shows the interstitial of the configured network once the counter is reached,
    // falling back to the ADX interstitial when the primary one is not ready.
    public static boolean showInterstitial(AdCallback callback, Activity context) {

        // Returns true when an ad is shown or scheduled; callback.onAdClosed then runs on
        // dismissal or on a failure to show. Returns false after calling callback.onAdClosed at
        // once, so the caller continues in both cases.
        switch (getSettings().getFullAdType()) {
            case FAN_WATERFALL:
                // adCounter is incremented before the compare, so with a stored threshold of 3
                // calls 1 and 2 take the outer else and return false, and call 3 is the first that
                // can show an ad. Every network's branch below starts with the same pre-increment
                // and compare.
                if (++adCounter >= getSettings().getCounter()) {
                    // A FAN ad counts only once isAdLoaded reports true, so one still loading or
                    // failed sends the call to the ADX fallback below.
                    if (fanFullAd != null && fanFullAd.isAdLoaded()) {
                        // Non-cancelable, so back presses cannot close it during the adDelayMillis
                        // wait, 1250 ms unless changed; the runnable dismisses it just before
                        // showing the ad.
                        loadingDialog = new LoadingDialog.Builder(context)
                                .setCancelable(false);

                        loadingDialog.show();
                        // Copied because the anonymous Runnable needs an effectively final
                        // variable; dismiss acts on LoadingDialog's shared static dialog whichever
                        // Builder it is called on.
                        final LoadingDialog.Builder builder = loadingDialog;

                        // new Handler() binds to the calling thread's Looper, so showInterstitial
                        // must run on a thread that has one, normally the main thread, and the
                        // runnable later runs there too.
                        handler = new Handler();
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (builder != null) {
                                    builder.dismiss();
                                }
                                fanFullAd.show();
                                fanFullAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // The next FAN ad starts loading before the caller
                                        // resumes, so one can be ready when the threshold is
                                        // reached again.
                                        fanFullAd.loadAd();
                                        callback.onAdClosed();
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // A FAN error here requests the ADX unit, so a fallback
                                        // can be ready for later calls.
                                        if (context != null) {
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {

                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }

                                });

                                // Reset only when the runnable runs, so calls made during the
                                // delay still count up from the old value.
                                adCounter = 0;
                            }
                        };
                        // Returns true before the ad is on screen; the caller is resumed later
                        // through callback.onAdClosed, so it should not also continue on its own
                        // after a true result.
                        handler.postDelayed(pendingRunnable, AdSettings.adDelayMillis);
                        return true;
                    } else if (adxFullAd != null && adCounter >= getSettings().getCounter()) {
                        adxFullAd.show(context);
                        adxFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // ADX ads are single-use. The reference is cleared on show, on
                                // failure and on dismissal, and a new one is requested on
                                // dismissal and on failure.
                                adxFullAd = null;
                                if (context != null) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                        }
                                    });
                                }
                                callback.onAdClosed();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                adxFullAd = null;
                                // Routes a failure to show through the dismissal path, so the
                                // caller resumes even though the ad never appeared.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                adxFullAd = null;

                            }

                        });
                        // Reset straight after show, since this path schedules no delayed
                        // runnable.
                        adCounter = 0;
                        return true;
                    } else {
                        // Threshold reached but no ad ready: adCounter is left as it is, so the
                        // next call is still at or above the threshold and tries again.
                        callback.onAdClosed();
                        return false;
                    }
                } else {
                    // Below the threshold the caller continues at once with no ad shown.
                    callback.onAdClosed();
                    return false;
                }
            case ADX_WATERFALL:
                if (++adCounter >= getSettings().getCounter()) {
                    // Only adxFullAd is tried for this type; if it is null the caller continues
                    // with no ad.
                    if (adxFullAd != null) {
                        adxFullAd.show(context);
                        adxFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adxFullAd = null;
                                if (context != null) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                        }
                                    });
                                }
                                callback.onAdClosed();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                adxFullAd = null;
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                adxFullAd = null;
                            }

                        });
                        adCounter = 0;
                        return true;
                    } else {
                        callback.onAdClosed();
                        return false;
                    }
                } else {
                    callback.onAdClosed();
                    return false;
                }
            case MEDIATION_NETWORK:
                if (++adCounter >= getSettings().getCounter()) {
                    // The mediation ad is shown after the same loading-dialog delay as the FAN
                    // path, and an ADX ad is used only when no mediation ad has loaded.
                    if (admobFullAd != null) {
                        loadingDialog = new LoadingDialog.Builder(context)
                                .setCancelable(false);

                        loadingDialog.show();
                        final LoadingDialog.Builder builder = loadingDialog;

                        handler = new Handler();
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (builder != null) {
                                    builder.dismiss();
                                }
                                admobFullAd.show(context);
                                admobFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        admobFullAd = null;
                                        if (context != null) {
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Requests the next mediation ad through
                                                    // admobFullCallback, so if that load fails the ADX
                                                    // unit is requested as fallback.
                                                    InterstitialAd.load(context, getSettings().getMediationFull(), new AdRequest.Builder().build(), admobFullCallback);
                                                }
                                            });
                                        }
                                        callback.onAdClosed();

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        admobFullAd = null;
                                        onAdDismissedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        admobFullAd = null;
                                    }

                                });
                                adCounter = 0;
                            }
                        };
                        handler.postDelayed(pendingRunnable, AdSettings.adDelayMillis);
                        return true;

                    } else {
                        // The counter test repeats the outer one, so only adxFullAd decides
                        // whether the fallback is shown.
                        if (adCounter >= getSettings().getCounter() && adxFullAd != null) {
                            adxFullAd.show(context);
                            adxFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    adxFullAd = null;
                                    if (context != null) {
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                            }
                                        });
                                    }
                                    callback.onAdClosed();

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    adxFullAd = null;
                                    onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    adxFullAd = null;
                                }

                            });
                            adCounter = 0;
                            return true;
                        } else {
                            callback.onAdClosed();
                            return false;
                        }
                    }

                } else {
                    callback.onAdClosed();
                    return false;
                }
            case MEDIATION_IRONSORCE:
                if (++adCounter >= getSettings().getCounter()) {
                    // Readiness is asked of the IronSource SDK, which holds the loaded ad itself;
                    // no field here tracks it.
                    if (IronSource.isInterstitialReady()) {

                        loadingDialog = new LoadingDialog.Builder(context)
                                .setCancelable(false);

                        loadingDialog.show();
                        final LoadingDialog.Builder builder = loadingDialog;

                        handler = new Handler();
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (builder != null) {
                                    builder.dismiss();
                                }
                                IronSource.showInterstitial();
                                // This replaces the listener set in loadInterstitials. From here
                                // on, closing an ad, or a failure to show it, reloads the next one
                                // and resumes the caller.
                                IronSource.setInterstitialListener(new InterstitialListener() {
                                    @Override
                                    public void onInterstitialAdReady() {

                                    }

                                    @Override
                                    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                                        // Also covers the reload started on close: if it fails,
                                        // the ADX unit is requested so the fallback branch of this
                                        // case has an ad on a later call.
                                        if (context != null) {
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onInterstitialAdOpened() {

                                    }

                                    @Override
                                    public void onInterstitialAdClosed() {
                                        IronSource.loadInterstitial();
                                        callback.onAdClosed();
                                    }

                                    @Override
                                    public void onInterstitialAdShowSucceeded() {

                                    }

                                    @Override
                                    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                                        onInterstitialAdClosed();
                                    }

                                    @Override
                                    public void onInterstitialAdClicked() {

                                    }

                                });
                                // As on the FAN path, the count resets only once the delayed
                                // runnable runs.
                                adCounter = 0;
                            }
                        };

                        handler.postDelayed(pendingRunnable, AdSettings.adDelayMillis);
                        return true;
                    } else {
                        // Same ADX fallback as the mediation path, taken when IronSource reports
                        // no ready ad.
                        if (adCounter >= getSettings().getCounter() && adxFullAd != null) {
                            adxFullAd.show(context);
                            adxFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    adxFullAd = null;

                                    if (context != null) {
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                InterstitialAd.load(context, getSettings().getAdxFull(), new AdRequest.Builder().build(), adxFullCallback);
                                            }
                                        });
                                    }
                                    callback.onAdClosed();

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                    adxFullAd = null;
                                    onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    adxFullAd = null;
                                }

                            });
                            adCounter = 0;
                            return true;
                        } else {
                            callback.onAdClosed();
                            return false;
                        }
                    }
                } else {
                    callback.onAdClosed();
                    return false;
                }
            // Not reached, since each of the four AdType values returns above and getFullAdType
            // never returns null; this path returns false without calling callback.onAdClosed.
            default:
                return false;
        }

    }


    /**
     * Instance method, reached through getInstance(). Shows a warning-style KAlertDialog that
     * neither the back button nor a touch outside can close, so pressing confirm, whose listener
     * dismisses it, is the only user action that closes it.
     */
    public void showAlert(Activity context, String title, String desc, String confirmText) {
        KAlertDialog pDialog = new KAlertDialog(context, KAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(desc);
        pDialog.setConfirmText(confirmText);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        pDialog.setConfirmClickListener(new KAlertDialog.KAlertClickListener() {
            @Override
            public void onClick(KAlertDialog sDialog) {
                pDialog.dismiss();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: every ad method here reads the configuration through getSettings().
        settings = AdSettings.create(this);
        AudienceNetworkAds.initialize(this);
        // The completion listener is empty, so nothing here waits for initialisation to finish
        // before ads are loaded.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Constructed with this Application for its side effects; no reference is kept here.
        new AppOpenManager(this);

        // Runs after the SDK setup and AppOpenManager, so getInstance returns null until onCreate
        // reaches this line.
        initInstance();
    }

}
