package com.telbetro.lyricalvideomaker;

import androidx.core.content.FileProvider;

import com.telbetro.lyricalvideomaker.Ads.MainApplication;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Static state that outlives a test in the shared sandbox. */
public final class Host {

    private Host() {
    }

    /**
     * Clears MainApplication's interstitial state, and FileProvider's static cache of roots: each
     * test has its own files dir.
     */
    public static void reset() {
        MainApplication.adCounter = 0;
        MainApplication.adxFullAd = null;
        MainApplication.admobFullAd = null;
        MainApplication.fanFullAd = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
