/*
 * Tests GIFListActivity, which turns a chosen clip and a saved song into a video, along with
 * VideoPlayerActivity and the SaveVideoActivity list. Files are checked by running the ffmpeg and
 * ffprobe programs as real processes. A test opens the clip list with the song's path and a file
 * name, taps a clip to get its preview dialog, and confirms it. makeVideo then advances the main
 * looper 100 ms at each poll until the screen finishes. The results, including the absence of
 * temporary files, are checked in the Saved Videos folder.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbetro.lyricalvideomaker.Idle;
import com.telbetro.lyricalvideomaker.Host;
import com.telbetro.lyricalvideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Making the video with ffmpeg, the video player and the saved videos list. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * These temporary names must not remain in Saved Videos, whether making the video succeeds or
     * fails.
     */
    static final String[] TEMP = {".hbd.mp4", ".intermediate1.ts", ".output.mp4", ".tmpvid.mkv"};
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Host.reset();
    }

    File saveSong() throws Exception {
        File song = new File(Host.appDir("Saved Songs"), "Anna.mp3");
        Files.copy(new File("stubs/songserver/songs/Anna.mp3").toPath(), song.toPath());
        return song;
    }

    /** Runs a program and returns what it printed; fails unless it exits with 0. */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static double duration(File media) throws Exception {
        // With csv=p=0, ffprobe prints just the duration in seconds, which parses as a double.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", media.getPath()));
    }

    static String firstFrame(File media) throws Exception {
        // framemd5 prints one line per frame. The last comma-separated field is the hash of the
        // only decoded frame, so clips are compared by picture and not by container bytes.
        String md5 = run("ffmpeg", "-v", "error", "-i", media.getPath(), "-map", "0:v", "-frames:v", "1", "-f", "framemd5", "-");
        return md5.substring(md5.lastIndexOf(',') + 1).trim();
    }

    static GIFListActivity open(File song, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GIFListActivity.class)
                .putExtra("pathofsong", song.getAbsolutePath()).putExtra("filename", name);
        // The song path and file name travel as the "pathofsong" and "filename" extras.
        GIFListActivity list = Robolectric.buildActivity(GIFListActivity.class, intent).setup().get();
        Idle.main();
        return list;
    }

    /** Taps a clip and returns its preview dialog. */
    static Dialog tapClip(GIFListActivity list, int row) {
        RecyclerView rows = list.findViewById(R.id.list1);
        // Scrolling first makes sure a view holder exists for the row before it is looked up.
        rows.scrollToPosition(row);
        Idle.main();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.individ).performClick();
        Idle.main();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a clip, OK, and lets the ffmpeg steps run (advancing the clock for their delays) until the screen finishes. */
    static void makeVideo(GIFListActivity list, int row) throws Exception {
        tapClip(list, row).findViewById(R.id.positiveBtn).performClick();
        Idle.until(() -> {
            // Each poll moves the main looper clock 100 ms, so delayed steps run. The poll gives
            // up after 60000.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.isFinishing();
        }, 60000);
    }

    static Uri shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.telbetro.lyricalvideomaker.provider", uri.getAuthority());
        return uri;
    }

    /**
     * The list has four clips, each previewed in turn and then closed with the negative button.
     */
    @Test
    public void chosenClipAndSongMakeTheVideoThatThePlayerShowsAndShares() throws Exception {
        File song = saveSong();
        GIFListActivity list = open(song, "Anna");
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.list1)).getAdapter().getItemCount());
        int[] clips = {R.raw.hbd1, R.raw.hbd2, R.raw.hbd3, R.raw.hbd4};
        for (int row = 0; row < 4; row++) {
            Dialog preview = tapClip(list, row);
            ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.videoviewhh));
            // The preview plays the clip straight from the raw resource, using an android.resource
            // URI built from its resource id.
            assertEquals("android.resource://" + context.getPackageName() + "/" + clips[row], video.getVideoURIString());
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            preview.findViewById(R.id.negativeBtn).performClick();
            assertFalse(preview.isShowing());
        }

        // Row 3 is the hbd4 clip.
        makeVideo(list, 3);
        assertEquals("Video Prepared", ShadowToast.getTextOfLatestToast());
        File made = new File(Host.appDir("Saved Videos"), "Anna.mkv");
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", made.getPath());
        // The made file holds exactly one video stream followed by one audio stream.
        assertEquals("video\naudio", streams);
        assertEquals(firstFrame(new File("src/main/res/raw/hbd4.mp4")), firstFrame(made));
        double length = duration(made);
        double songLength = duration(song);
        // The video follows the song's length: no more than 0.1 s shorter and under 0.5 s longer.
        assertTrue(length + " s for a " + songLength + " s song", length > songLength - 0.1 && length < songLength + 0.5);
        for (String temp : TEMP) {
            assertFalse(temp, new File(Host.appDir("Saved Videos"), temp).exists());
        }

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        assertEquals("Happy Birthday Anna", ((TextView) player.findViewById(R.id.songtitle)).getText().toString());
        assertEquals(made.getAbsolutePath(), shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoPath());
        player.findViewById(R.id.ic_share).performClick();
        assertTrue(shared(player).getPath().endsWith("/Saved Videos/Anna.mkv"));
    }

    @Test
    public void failingStepShowsErrorFinishesAndLeavesNoFiles() throws Exception {
        // Gone.mp3 is never created, so a step of making the video fails.
        GIFListActivity list = open(new File(Host.appDir("Saved Songs"), "Gone.mp3"), "Gone");
        makeVideo(list, 0);
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        // On failure no player is started, and neither the output nor any temporary file is left.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(new File(Host.appDir("Saved Videos"), "Gone.mkv").exists());
        for (String temp : TEMP) {
            assertFalse(temp, new File(Host.appDir("Saved Videos"), temp).exists());
        }
    }

    @Test
    public void failedClipCopyShowsErrorAndFinishes() throws Exception {
        // A folder where the clip's copy goes makes the copy fail, as a full storage does.
        assertTrue(new File(Host.appDir("Saved Videos"), ".hbd.mp4").mkdir());
        GIFListActivity list = open(saveSong(), "Anna");
        makeVideo(list, 0);
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void savedVideosListPlaysSharesAndDeletes() throws Exception {
        // The contents are a copied song. Only the names matter here, and the .mp3 is expected to
        // be left out of the list.
        for (String name : new String[]{"Anna.mkv", "Priya.mkv", "Anna.mp3"}) {
            Files.copy(new File("stubs/songserver/songs/Anna.mp3").toPath(), new File(Host.appDir("Saved Videos"), name).toPath());
        }
        SaveVideoActivity videos = Robolectric.buildActivity(SaveVideoActivity.class).setup().get();
        Idle.main();
        RecyclerView tiles = videos.findViewById(R.id.list1);
        assertEquals(2, tiles.getChildCount());

        View tile = tiles.getChildAt(1);
        String title = ((TextView) tile.findViewById(R.id.itemtitle)).getText().toString();
        File file = new File(Host.appDir("Saved Videos"), title);
        tile.performClick();
        Intent open = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The video player gets the file's path in the "ppathh" extra.
        assertEquals(file.getAbsolutePath(), open.getStringExtra("ppathh"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        assertEquals("Happy Birthday " + title.replace(".mkv", ""), ((TextView) player.findViewById(R.id.songtitle)).getText().toString());

        tile.findViewById(R.id.shareitem).performClick();
        assertTrue(shared(videos).getPath().endsWith("/Saved Videos/" + title));

        // Long press asks; Yes deletes the file and its tile, then the empty layout after the last.
        File[] files = {new File(Host.appDir("Saved Videos"), ((TextView) tiles.getChildAt(0).findViewById(R.id.itemtitle)).getText().toString()), file};
        // Deleting from the last tile down keeps index i valid as tiles go.
        for (int i = 1; i >= 0; i--) {
            tiles.getChildAt(i).performLongClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure you want to delete?", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Idle.main();
            assertFalse(files[i].exists());
            assertEquals(i, tiles.getAdapter().getItemCount());
        }
        // The unlisted .mp3 is left in place when the tiles are deleted.
        assertTrue(new File(Host.appDir("Saved Videos"), "Anna.mp3").exists());
        assertEquals(View.GONE, tiles.getVisibility());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.empty_layout).getVisibility());
    }
}
