package com.telbetro.lyricalvideomaker.main_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Starts the app the way the launcher does and prints the screen it reaches (the README's start
 * command). ProcessLifecycleOwner is a static singleton of the sandbox, so this runs in a sandbox
 * of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telbetro.lyricalvideomaker.appstart")
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenStartActivityAfterTheAppOpenWait() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // AppOpenManager's 4 s wait runs on the wall clock: a first start that loads the classes
        // keeps the timed start below short.
        Robolectric.buildActivity(SplashActivity.class).create();
        // The host's part: a device creates the manifest's providers (androidx.startup runs
        // ProcessLifecycleInitializer); Robolectric creates none.
        Robolectric.setupContentProvider(InitializationProvider.class);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(SplashActivity.class, launcher);
        long started = System.nanoTime();
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        
        // AppOpenManager waits up to 4 s (wall clock) for an app-open ad; the stand-in never fills.
        runFor(started, 3000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        runFor(started, 4600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity reached = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        System.out.println("Screen reached: " + reached.getClass().getSimpleName());
    }

    /**
     * Runs the main looper until the given real time has passed since started, moving the looper's
     * clock along with the real one.
     */
    private static void runFor(long started, long millis) throws InterruptedException {
        long last = System.nanoTime();
        while ((last - started) / 1_000_000L < millis) {
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }
}
