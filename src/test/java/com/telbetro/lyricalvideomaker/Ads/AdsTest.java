/*
 * Robolectric tests for the ad layer. They cover which view each banner screen ends up holding
 * under every ad type, and when MainApplication's interstitial shows and how its callback releases
 * the caller. They also cover how the splash screen moves on when an app-open ad fails to show,
 * and how AdSettings stores ad types. The SDK ad classes are subclassed so their
 * FullScreenContentCallback is captured, letting the test decide when an ad closes or fails.
 * MainApplication's counter and loaded ads are static, so the interstitial test sets the ones it
 * relies on before each scenario.
 */
package com.telbetro.lyricalvideomaker.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.telbetro.lyricalvideomaker.Idle;
import com.telbetro.lyricalvideomaker.Host;
import com.telbetro.lyricalvideomaker.R;
import com.telbetro.lyricalvideomaker.main_activities.MainActivity;
import com.telbetro.lyricalvideomaker.main_activities.SaveActivity;
import com.telbetro.lyricalvideomaker.main_activities.SelectOptionActivity;
import com.telbetro.lyricalvideomaker.main_activities.SplashActivity;
import com.telbetro.lyricalvideomaker.main_activities.StartActivity;
import com.telbetro.lyricalvideomaker.other_activities.ImageCakeListActivity;
import com.telbetro.lyricalvideomaker.other_activities.ImagePreviewActivity;
import com.telbetro.lyricalvideomaker.other_activities.ListedSongPlayerActivity;
import com.telbetro.lyricalvideomaker.other_activities.SaveImageActivity;
import com.telbetro.lyricalvideomaker.other_activities.SaveMusicActivity;
import com.telbetro.lyricalvideomaker.other_activities.SaveVideoActivity;
import com.telbetro.lyricalvideomaker.other_activities.SelectImageFromActivity;
import com.telbetro.lyricalvideomaker.other_activities.SongCreateActivity;
import com.telbetro.lyricalvideomaker.other_activities.SongPlayerActivity;
import com.telbetro.lyricalvideomaker.other_activities.TextOnCakeActivity;
import com.telbetro.lyricalvideomaker.other_activities.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Banners by type on every screen, the interstitial counter rule, ads that fail to show,
 * and AdSettings' type numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The array order is the number each type is stored as. adTypesAreStoredAsTheirNumbers expects
     * FAN_WATERFALL as 0 through MEDIATION_IRONSORCE as 3, so reordering the array breaks that
     * test.
     */
    private static final AdSettings.AdType[] TYPES = {AdSettings.AdType.FAN_WATERFALL,
            AdSettings.AdType.ADX_WATERFALL, AdSettings.AdType.MEDIATION_NETWORK, AdSettings.AdType.MEDIATION_IRONSORCE};
    private Context context;
    private AdSettings settings;
    /**
     * Counts onAdClosed calls from the interstitial test's callback. It is reset only per type
     * inside the loop, so the final mediation check continues from the last type's total.
     */
    private int closed;

    @Before
    public void resetAds() {
        context = RuntimeEnvironment.getApplication();
        settings = AdSettings.create(context);
        Host.reset();
    }

    @Test
    public void everyBannerScreenEndsWithAnAdMobBannerForEachType() throws Exception {
        // The players prepare a saved song when they open; a 1 s duration stands for the mp3.
        Host.emptySavedSong();
        List<Class<? extends Activity>> screens = Arrays.asList(StartActivity.class, SelectOptionActivity.class,
                MainActivity.class, SaveActivity.class, SongCreateActivity.class, SongPlayerActivity.class,
                ListedSongPlayerActivity.class, VideoPlayerActivity.class, TextOnCakeActivity.class,
                ImageCakeListActivity.class, SelectImageFromActivity.class, ImagePreviewActivity.class,
                SaveImageActivity.class, SaveMusicActivity.class, SaveVideoActivity.class);
        // One intent carries every extra the screens may read: a media path under the app's files
        // directory, a song name, an entered name and mode 0.
        Intent extras = new Intent().putExtra("ppathh", context.getFilesDir() + "/Ann.mkv")
                .putExtra("downloadedsongname", "Ann").putExtra("enteredname", "Ann").putExtra("mode", 0);
        for (AdSettings.AdType type : TYPES) {
            settings.setBannerAdType(type);
            // Native ads of the same type: each NativeAdHelper branch and its fallback runs too.
            settings.setNativeAdType(type);
            for (Class<? extends Activity> screen : screens) {
                // Copying the shared intent before setClass keeps each screen's intent separate.
                // setup() drives the activity from create through to visible.
                Activity activity = Robolectric.buildActivity(screen, new Intent(extras).setClass(context, screen))
                        .setup().get();
                // Runs banner work posted to the main looper, so the container holds its final
                // child before it is inspected.
                Idle.main();
                ViewGroup banner = activity.findViewById(R.id.adap_container);
                String where = screen.getSimpleName() + " " + type;
                // FAN, IronSource and mediation get no fill and fall back to the AdX AdMob banner.
                assertEquals(where, 1, banner.getChildCount());
                assertTrue(where, banner.getChildAt(0) instanceof AdView);
            }
        }
    }

    /** An AdX interstitial that is ready: shows are counted, the close is left to the test. */
    private static class ReadyAd extends InterstitialAd {
        /**
         * Counts show(Activity) calls. show never fires the callback, so a shown ad stays open
         * until the test calls the captured callback itself.
         */
        int shown;
        FullScreenContentCallback callback;

        @Override
        public void show(Activity activity) {
            shown++;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }
    }

    @Test
    public void interstitialWaitsForTheCounterAndFallsBackToAdx() {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Idle.main();
        AdCallback callback = new AdCallback() {
            @Override
            public void onAdClosed() {
                closed++;
            }
        };
        // With a counter of 3, an ad shows only on the third call since the last show. Counter
        // values 0 and 1 are bumped to 1 and 2 without showing, and at 2 the call shows the ad and
        // resets the counter to 0.
        settings.setCounter(3);
        for (AdSettings.AdType type : TYPES) {
            String name = type.toString();
            settings.setFullAdType(type);
            closed = 0;
            // The counter and the AdX ad are static on MainApplication, so each type starts from
            // zero with nothing loaded.
            MainApplication.adCounter = 0;
            MainApplication.adxFullAd = null;

            // Nothing loaded: every call goes on at once, and the count keeps rising.
            for (int call = 1; call <= 4; call++) {
                // False means nothing was shown and onAdClosed has already run, so the caller goes
                // on at once. Without an ad the counter is never reset, so both closed and
                // adCounter equal the call number, even past 3.
                assertFalse(name, MainApplication.showInterstitial(callback, activity));
                assertEquals(name, call, closed);
                assertEquals(name, call, MainApplication.adCounter);
            }

            // A ready AdX ad (the fallback of every type) waits for the third call.
            ReadyAd ad = new ReadyAd();
            MainApplication.adxFullAd = ad;
            MainApplication.adCounter = 0;
            closed = 0;
            assertFalse(name, MainApplication.showInterstitial(callback, activity));
            assertFalse(name, MainApplication.showInterstitial(callback, activity));
            assertEquals(name, 0, ad.shown);
            // The third call returns true and shows the ad, but closed stays at 2. The caller is
            // released only when the ad closes.
            assertTrue(name, MainApplication.showInterstitial(callback, activity));
            assertEquals(name, 1, ad.shown);
            assertEquals(name, 0, MainApplication.adCounter);
            assertEquals(name, 2, closed);
            // Fires the dismissal the SDK would report. Only now does onAdClosed run, bringing
            // closed to 3.
            ad.callback.onAdDismissedFullScreenContent();
            assertEquals(name, 3, closed);
            // Runs whatever the dismissal posted to the main looper before the next scenario
            // replaces the ad.
            Idle.main();

            // One that fails to show lets the caller go on too.
            ReadyAd failing = new ReadyAd();
            MainApplication.adxFullAd = failing;
            // Starting at 2 makes the next call the third, so the failing ad is shown at once.
            MainApplication.adCounter = 2;
            assertTrue(name, MainApplication.showInterstitial(callback, activity));
            // A failure to show is reported like a close and moves closed from 3 to 4.
            failing.callback.onAdFailedToShowFullScreenContent(new AdError());
            assertEquals(name, 4, closed);
            Idle.main();
        }

        // The mediation ad, shown after the loading dialog's delay.
        settings.setFullAdType(AdSettings.AdType.MEDIATION_NETWORK);
        ReadyAd mediation = new ReadyAd();
        MainApplication.admobFullAd = mediation;
        MainApplication.adCounter = 2;
        assertTrue(MainApplication.showInterstitial(callback, activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSettings.adDelayMillis));
        assertEquals(1, mediation.shown);
        mediation.callback.onAdFailedToShowFullScreenContent(new AdError());
        // closed was 4 after the last type in the loop and is not reset, so this failure makes it
        // 5.
        assertEquals(5, closed);
    }

    /** An app-open ad that the SDK fails to show. */
    private static class FailingOpenAd extends AppOpenAd {
        FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // Reports failure straight from show, the way an SDK refusal reaches the manager.
            callback.onAdFailedToShowFullScreenContent(new AdError());
        }
    }

    /**
     * loadAd is called first, as in a real load. The helper then plays the SDK's part by passing a
     * FailingOpenAd to the manager's private loadCallback field. That field is looked up by name,
     * so renaming it in AppOpenManager breaks this helper.
     */
    private static void loadOpenAd(AppOpenManager manager) {
        manager.loadAd();
        ReflectionHelpers.<AppOpenAd.AppOpenAdLoadCallback>getField(manager, "loadCallback").onAdLoaded(new FailingOpenAd());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a separate start.
     */
    private static void assertStartsStartActivity(Activity splash) {
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashGoesOnWhenTheAppOpenAdFailsToShow() {
        // The cast requires the test application to be a MainApplication.
        AppOpenManager manager = new AppOpenManager((MainApplication) context);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Loaded while the splash was paused: found by the wait that its resume starts.
        splash.pause();
        loadOpenAd(manager);
        splash.resume();
        Idle.main();
        assertStartsStartActivity(splash.get());
        // Loaded when the app comes to the front.
        loadOpenAd(manager);
        // With the ad already loaded, the show happens at once, and its failure moves the same
        // splash on to StartActivity a second time.
        manager.showAdIfAvailable();
        assertStartsStartActivity(splash.get());
        // Loaded during the wait that showAdIfAvailable starts.
        AppOpenManager waiting = new AppOpenManager((MainApplication) context);
        Activity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waiting.showAdIfAvailable();
        loadOpenAd(waiting);
        Idle.main();
        assertStartsStartActivity(second);
    }

    @Test
    public void adTypesAreStoredAsTheirNumbers() {
        // Reads the preferences file named after the package directly, to see the raw stored
        // numbers.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Before anything is set, all three types read as ADX_WATERFALL.
        assertEquals(AdSettings.AdType.ADX_WATERFALL, settings.getFullAdType());
        assertEquals(AdSettings.AdType.ADX_WATERFALL, settings.getBannerAdType());
        assertEquals(AdSettings.AdType.ADX_WATERFALL, settings.getNativeAdType());
        for (int number = 0; number < TYPES.length; number++) {
            AdSettings.AdType type = TYPES[number];
            settings.setFullAdType(type);
            settings.setBannerAdType(type);
            settings.setNativeAdType(type);
            assertEquals(type.toString(), number, prefs.getInt("ad_type_full", -1));
            assertEquals(type.toString(), number, prefs.getInt("ad_type_banner", -1));
            assertEquals(type.toString(), number, prefs.getInt("ad_type_native", -1));
            assertEquals(type, settings.getFullAdType());
            assertEquals(type, settings.getBannerAdType());
            assertEquals(type, settings.getNativeAdType());
        }
        // Unknown numbers read as AdX.
        prefs.edit().putInt("ad_type_full", 7).putInt("ad_type_banner", -1).putInt("ad_type_native", 4).commit();
        assertEquals(AdSettings.AdType.ADX_WATERFALL, settings.getFullAdType());
        assertEquals(AdSettings.AdType.ADX_WATERFALL, settings.getBannerAdType());
        assertEquals(AdSettings.AdType.ADX_WATERFALL, settings.getNativeAdType());
    }
}
