/*
 * Loads an app-open ad and shows it when the app comes to the foreground or while the splash
 * screen is up. The constructor registers the object for activity callbacks, which keep
 * currentActivity up to date, and for process lifecycle events, whose ON_START reaches
 * showAdIfAvailable() through the generated adapter. loadAd() stores the loaded ad and its load
 * time, and isAdAvailable() accepts it for four hours. On the splash screen a Runnable polls every
 * 100 ms for up to 4 seconds, then either shows the ad or opens StartActivity; the Handler,
 * Runnable and start time are shared between onActivityResumed() and showAdIfAvailable().
 */
package com.telbetro.lyricalvideomaker.Ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.telbetro.lyricalvideomaker.main_activities.SplashActivity;
import com.telbetro.lyricalvideomaker.main_activities.StartActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MainApplication application;
    private Activity currentActivity;

    /**
     * Static, so every instance shares it; set when an ad appears and cleared on dismissal or
     * failure, it keeps a second ad from being shown over the first.
     */
    private static boolean isShowingAd = false;
    /**
     * Zero until the first ad loads; it is only read together with a non-null appOpenAd.
     */
    private long loadTime = 0;

    /**
     * Set when a splash pauses and not cleared anywhere here, so from then on every splash resume
     * restarts the polling.
     */
    private boolean splashPaused = false;
    /**
     * Start of the 4-second wait; the Runnable reads this field on each run, so resetting it
     * restarts the window without making a new Runnable.
     */
    private long showStartTime;
    private Handler handler;
    /**
     * Created once and reused by both splash paths, so removeCallbacks() in onActivityPaused()
     * cancels it whichever path posted it.
     */
    private Runnable retryRunnable;

    public AppOpenManager(MainApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // A fresh ad is kept; one older than four hours falls through and is replaced.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    // Failure is ignored: appOpenAd keeps its old value and the next loadAd() call
                    // tries again.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = createAdRequest();
        // The ad unit id comes from AdSettings, and the ad is requested in portrait.
        AppOpenAd.load(
                application, AdSettings.create(this.application).getAdxAppOpen(), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithin(4);
    }

    private boolean wasLoadedWithin(long hours) {
        // Example: for 4 hours the limit is 4 × 3,600,000 = 14,400,000 ms; an ad loaded 5 hours
        // ago gives 18,000,000 and fails the test.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long milliSecondsPerHour = 3600000;
        return dateDifference < (milliSecondsPerHour * hours);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity is destroyed; the next start or resume sets it again.
        this.currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Stops pending polls so the splash does not move on to StartActivity while it is in the
        // background.
        if (activity instanceof SplashActivity) {
            splashPaused = true;
            if (handler != null && retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Only a splash that has been paused before restarts polling on resume.
        if (activity instanceof SplashActivity && splashPaused) {
            showStartTime = new Date().getTime();

            if (handler == null || retryRunnable == null) {
                handler = new Handler();
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Example: with showStartTime at 0, polls run near 0, 100, 200 ms and so
                        // on; once more than 4000 ms have passed, the wait ends and StartActivity
                        // opens.
                        long currentTime = new Date().getTime();
                        // 4 seconds
                        if (currentTime - showStartTime <= 4000) {
                            if (!isShowingAd && isAdAvailable()) {
                                // Removes any other queued copy of this Runnable before showing,
                                // so no poll fires while the ad is up.
                                handler.removeCallbacks(this);
                                FullScreenContentCallback fullScreenContentCallback =
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                appOpenAd = null;
                                                isShowingAd = false;
                                                // Navigation waits for the ad to close, and then a
                                                // new ad is requested for the next time the app
                                                // comes to the foreground.
                                                SplashActivity.instance.startActivity(new Intent(SplashActivity.instance, StartActivity.class));
                                                SplashActivity.instance.finish();
                                                loadAd();
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // A failure to show runs the same cleanup and
                                                // navigation as a dismissal, so the splash still
                                                // moves on.
                                                onAdDismissedFullScreenContent();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                isShowingAd = true;
                                            }
                                        };
                                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                                appOpenAd.show(currentActivity);
                            } else {
                                // Not ready yet: try again in 100 ms.
                                handler.postDelayed(this, 100);
                            }
                        } else {
                            // Time is up without an ad, so go straight to StartActivity.
                            handler.removeCallbacks(this);
                            SplashActivity.instance.startActivity(new Intent(SplashActivity.instance, StartActivity.class));
                            SplashActivity.instance.finish();
                        }
                    }
                };
            }
            // Posted rather than run at once, so the first check happens on a later pass of the
            // message loop.
            handler.post(retryRunnable);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Called through the generated lifecycle adapter each time the process comes to the
        // foreground.
        showAdIfAvailable();
    }

    /**
     * On the splash screen, dismissing the ad, or its failure to show, opens StartActivity and
     * finishes the splash. Elsewhere, either only clears the ad and preloads the next one.
     */
    public void showAdIfAvailable() {
        if (currentActivity instanceof SplashActivity) {
            // A ready ad is shown straight away on the splash.
            if (!isShowingAd && isAdAvailable()) {
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                appOpenAd = null;
                                isShowingAd = false;
                                SplashActivity.instance.startActivity(new Intent(SplashActivity.instance, StartActivity.class));
                                SplashActivity.instance.finish();
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                isShowingAd = true;
                            }
                        };
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
            } else {
                // Otherwise a load is started and the same 4-second polling used by
                // onActivityResumed() begins, creating the Handler and Runnable only if neither
                // path has done so yet.
                loadAd();
                showStartTime = new Date().getTime();

                if (handler == null || retryRunnable == null) {
                    handler = new Handler();
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            long currentTime = new Date().getTime();
                            // 4 seconds
                            if (currentTime - showStartTime <= 4000) {
                                if (!isShowingAd && isAdAvailable()) {
                                    handler.removeCallbacks(this);
                                    FullScreenContentCallback fullScreenContentCallback =
                                            new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    appOpenAd = null;
                                                    isShowingAd = false;
                                                    SplashActivity.instance.startActivity(new Intent(SplashActivity.instance, StartActivity.class));
                                                    SplashActivity.instance.finish();
                                                    loadAd();
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    onAdDismissedFullScreenContent();
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    isShowingAd = true;
                                                }
                                            };
                                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                                    appOpenAd.show(currentActivity);
                                } else {
                                    handler.postDelayed(this, 100);
                                }
                            } else {
                                handler.removeCallbacks(this);
                                SplashActivity.instance.startActivity(new Intent(SplashActivity.instance, StartActivity.class));
                                SplashActivity.instance.finish();
                            }
                        }
                    };
                }
                handler.post(retryRunnable);
            }
            // The return keeps the splash case from reaching the general branch below.
            return;
        }
        // Away from the splash, an ad is shown only if one is ready; nothing waits for it.
        if (!isShowingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        }
        else {
            // Without a ready ad, a load is started for the next time the app comes to the
            // foreground.
            loadAd();
        }
    }
}
