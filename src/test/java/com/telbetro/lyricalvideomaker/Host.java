package com.telbetro.lyricalvideomaker;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.telbetro.lyricalvideomaker.Ads.MainApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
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

    /** files/<app_name>/<name>, made if missing. */
    public static File appDir(String name) {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), context.getString(R.string.app_name) + "/" + name);
        dir.mkdirs();
        return dir;
    }

    /** An empty saved song, Ann.mp3, which the players prepare as 1 s long. */
    public static void emptySavedSong() throws IOException {
        new File(appDir("Saved Songs"), "Ann.mp3").createNewFile();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }
}
