/*
 * Tests song download from a local SongServer on port 8089, the SongPlayerActivity and
 * ListedSongPlayerActivity players, and the SaveMusicActivity list, all against files in
 * Host.appDir folders. The server is started once for the class and stopped after it, and
 * Host.reset runs before every test. Helpers seed saved songs and register their length with
 * ShadowMediaPlayer, search the newest dialog by its text, and drive the download screen. A shared
 * routine covers play, pause, seek and download for both players, and another checks teardown. The
 * dropped-download test takes over the port with its own socket and restarts SongServer
 * afterwards.
 */
package com.telbetro.lyricalvideomaker.other_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbetro.lyricalvideomaker.Idle;
import com.telbetro.lyricalvideomaker.Host;
import com.telbetro.lyricalvideomaker.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import songserver.SongServer;

/** Song download, the two song players and the saved songs list. */
@RunWith(RobolectricTestRunner.class)
public class SongTest {
    /**
     * The path is relative to the working directory, so tests must run from the module root.
     */
    static final File SERVED = new File("stubs/songserver/songs");
    Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // The same port 8089 is freed and reopened by droppedDownloadLeavesNoPartOfTheSong.
        SongServer.start(8089, SERVED);
    }

    @AfterClass
    public static void stopServer() {
        SongServer.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Host.reset();
    }

    /**
     * Files.copy without REPLACE_EXISTING fails if the song is already saved, so each name can be
     * seeded once per test.
     */
    File saveSong(String name) throws Exception {
        File song = new File(Host.appDir("Saved Songs"), name + ".mp3");
        Files.copy(new File(SERVED, name + ".mp3").toPath(), song.toPath());
        // MediaInfo(2600, 0) gives a 2600 ms duration with no preparation delay, so a MediaPlayer
        // on this path can prepare and report a length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2600, 0));
        return song;
    }

    /**
     * Collects the tree depth-first, each parent before its children, with the root first.
     */
    static List<View> views(View v) {
        List<View> all = new ArrayList<>();
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    /** The latest dialog, if it is showing and shows this text. */
    static Dialog shownDialog(String text) {
        // Only the newest dialog is examined, so an older one still showing is never found. A
        // match needs the exact text, case included.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        for (View v : views(d.getWindow().getDecorView())) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Every Button in the dialog is clicked in tree order, so this suits dialogs whose only button
     * confirms.
     */
    static void confirm(Dialog d) {
        for (View v : views(d.getWindow().getDecorView())) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        Idle.main();
    }

    /**
     * Each call builds a fresh download screen, so earlier dialogs and intents do not carry over.
     */
    static SongCreateActivity typeAndDownload(String name) {
        SongCreateActivity a = Robolectric.buildActivity(SongCreateActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_text)).setText(name);
        a.findViewById(R.id.download).performClick();
        Idle.main();
        return a;
    }

    static int image(ImageView v) {
        // Returns the resource id the image's drawable was created from, which tells the play icon
        // from the pause icon.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Drags the seek bar's thumb to the given progress, as a finger does. */
    static void drag(SeekBar bar, int progress) {
        // The progress maps linearly onto the track between the paddings. For example, 1500 of
        // 2600 on a track W wide lands at paddingLeft + 0.577 W.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // Down and up at the same x, 50 ms apart, make a tap on that spot of the track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Play/pause toggles button and player; a drag seeks; download names the video; returns GIFListActivity's intent. */
    static Intent playPauseSeekDownload(Activity player, MediaPlayer mp) {
        ImageView button = player.findViewById(R.id.playpuase);
        // A player opens already playing, with the pause icon showing.
        assertTrue(mp.isPlaying());
        assertEquals(R.drawable.ic_pause, image(button));
        button.performClick();
        assertFalse(mp.isPlaying());
        assertEquals(R.drawable.ic_play, image(button));
        button.performClick();
        assertTrue(mp.isPlaying());
        assertEquals(R.drawable.ic_pause, image(button));

        SeekBar bar = player.findViewById(R.id.seek_bar);
        // The bar's max equals the 2600 ms registered for the song.
        assertEquals(2600, bar.getMax());
        drag(bar, 1500);
        Idle.main();
        // A 100 ms tolerance absorbs the rounding from progress to pixel and back.
        assertTrue("seek to " + mp.getCurrentPosition(), Math.abs(mp.getCurrentPosition() - 1500) < 100);
        assertTrue(mp.isPlaying());

        player.findViewById(R.id.download).performClick();
        Idle.main();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(GIFListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(player.isFinishing());
        // Download finishes the player and stops playback before GIFListActivity opens.
        assertFalse(mp.isPlaying());
        return next;
    }

    @Test
    public void typedNameDownloadsSongAndOpensItsPlayer() throws Exception {
        // The typed "aNNa" is saved as "Anna.mp3", so the name is recased before download and
        // lookup.
        SongCreateActivity create = typeAndDownload("aNNa");
        Idle.until(() -> shownDialog("Song Downloaded Successfully") != null, 20000);
        File song = new File(Host.appDir("Saved Songs"), "Anna.mp3");
        assertTrue(Arrays.equals(Files.readAllBytes(new File(SERVED, "Anna.mp3").toPath()), Files.readAllBytes(song.toPath())));

        confirm(shownDialog("Song Downloaded Successfully"));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(SongPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(create.isFinishing());
        // The downloaded file did not come through saveSong, so its length is registered here
        // before the player prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2600, 0));
        SongPlayerActivity player = Robolectric.buildActivity(SongPlayerActivity.class, next).setup().get();
        assertEquals("Happy Birthday Anna", ((TextView) player.findViewById(R.id.songtitle)).getText().toString());
        // A length of 2600 ms shows as "00:02", whole seconds only.
        assertEquals("00:02", ((TextView) player.findViewById(R.id.totaltime)).getText().toString());
    }

    @Test
    public void emptyExistingUnknownNameAndNoNetworkEachShowTheirAlert() throws Exception {
        // A name of only spaces counts as empty.
        typeAndDownload("  ");
        assertNotNull(shownDialog("Enter Your Name"));

        saveSong("Anna");
        // "anna" matches the saved Anna.mp3 despite the case, and confirming opens the saved list.
        SongCreateActivity create = typeAndDownload("anna");
        Dialog exists = shownDialog("File Already Exists");
        assertNotNull(exists);
        confirm(exists);
        assertEquals(SaveMusicActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

        // The server has no song for this name, so the alert shows and no file is kept.
        typeAndDownload("bob");
        Idle.until(() -> shownDialog("Enter Valid Name") != null, 20000);
        assertFalse(new File(Host.appDir("Saved Songs"), "Bob.mp3").exists());

        // The connection drops after the screen opened: the click itself must see it.
        create = Robolectric.buildActivity(SongCreateActivity.class).setup().get();
        // Every network is marked disconnected after the screen is set up, so only a check made on
        // the click can see it.
        for (NetworkInfo network : ((ConnectivityManager) create.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ((EditText) create.findViewById(R.id.edit_text)).setText("Priya");
        create.findViewById(R.id.download).performClick();
        Idle.main();
        assertNotNull(shownDialog("No Internet Connection !!"));
        assertFalse(new File(Host.appDir("Saved Songs"), "Priya.mp3").exists());
    }

    @Test
    public void droppedDownloadLeavesNoPartOfTheSong() throws Exception {
        // SongServer is stopped to free port 8089 for the socket below.
        SongServer.stop();
        // Sends part of the song, then resets the connection, as a dropped network does.
        ServerSocket cut = new ServerSocket(8089);
        Thread server = new Thread(() -> {
            while (!cut.isClosed()) {
                try (Socket s = cut.accept()) {
                    // The request is read once and not parsed.
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    // The header promises 100000 bytes, but only 3000 are sent.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    out.write(new byte[3000]);
                    out.flush();
                    Thread.sleep(100);
                    // A zero linger makes the close at the end of the try send a reset instead of
                    // a normal end of stream.
                    s.setSoLinger(true, 0);
                } catch (Exception closed) {
                }
            }
        });
        server.start();
        try {
            typeAndDownload("Anna");
            Idle.until(() -> shownDialog("Enter Valid Name") != null, 20000);
        } finally {
            cut.close();
            server.join(5000);
            // SongServer is restarted even when the download fails, so tests that run later still
            // reach it.
            SongServer.start(8089, SERVED);
        }
        assertFalse(new File(Host.appDir("Saved Songs"), "Anna.mp3").exists());
    }

    /** Leaving the player stops its progress loop and releases the player. */
    static void destroyed(ActivityController<?> controller, Handler h, Runnable loop, MediaPlayer mp) {
        // The controller steps through pause, stop and destroy in lifecycle order.
        controller.pause().stop().destroy();
        assertFalse(h.hasCallbacks(loop));
        // END is the state a released MediaPlayer reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void songPlayerPlaysPausesSeeksAndPicksAFreeVideoName() throws Exception {
        File song = saveSong("Anna");
        // The first run expects "Anna". The files made after it take Anna and Anna1, so the second
        // run must pick "Anna2".
        String[] expected = {"Anna", "Anna2"};
        for (String name : expected) {
            Intent intent = new Intent(context, SongPlayerActivity.class).putExtra("downloadedsongname", "Anna");
            ActivityController<SongPlayerActivity> controller = Robolectric.buildActivity(SongPlayerActivity.class, intent).setup();
            SongPlayerActivity player = controller.get();
            // The player, handler and updater fields are read straight from the activity.
            Intent next = playPauseSeekDownload(player, player.mediaPlayer);
            destroyed(controller, player.handler, player.progressUpdater, player.mediaPlayer);
            assertEquals(song.getAbsolutePath(), next.getStringExtra("pathofsong"));
            assertEquals(name, next.getStringExtra("filename"));
            // createNewFile simply returns false on the second pass, when the files already exist.
            new File(Host.appDir("Saved Videos"), "Anna.mkv").createNewFile();
            new File(Host.appDir("Saved Videos"), "Anna1.mkv").createNewFile();
        }
    }

    @Test
    public void savedSongsListPlaysSharesAndDeletes() throws Exception {
        saveSong("Anna");
        saveSong("Priya");
        // The .txt file is not a song, so the list shows only the two .mp3 files.
        new File(Host.appDir("Saved Songs"), "notes.txt").createNewFile();
        new File(Host.appDir("Saved Videos"), "Anna.mkv").createNewFile();
        // Both Anna.mkv and Priya.mkv exist, so whichever row is opened, its free video name gets
        // the suffix "1".
        new File(Host.appDir("Saved Videos"), "Priya.mkv").createNewFile();
        SaveMusicActivity list = Robolectric.buildActivity(SaveMusicActivity.class).setup().get();
        Idle.main();
        RecyclerView rows = list.findViewById(R.id.list1);
        assertEquals(2, rows.getChildCount());

        // The second row opens its own song in the listed player.
        View row = rows.getChildAt(1);
        String title = ((TextView) row.findViewById(R.id.itemtitle)).getText().toString();
        row.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ListedSongPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));
        ActivityController<ListedSongPlayerActivity> controller = Robolectric.buildActivity(ListedSongPlayerActivity.class, open).setup();
        ListedSongPlayerActivity player = controller.get();
        // Drops the 4-character ".mp3" to get the name.
        String name = title.substring(0, title.length() - 4);
        assertEquals("Happy Birthday " + name, ((TextView) player.findViewById(R.id.songtitle)).getText().toString());
        Intent next = playPauseSeekDownload(player, player.mediaPlayer);
        destroyed(controller, player.handler, player.progressUpdater, player.mediaPlayer);
        assertEquals(new File(Host.appDir("Saved Songs"), title).getAbsolutePath(), next.getStringExtra("pathofsong"));
        assertEquals(name + "1", next.getStringExtra("filename"));

        row.findViewById(R.id.shareitem).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The share is a chooser wrapping an intent whose stream is a content URI from the app's
        // file provider.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.telbetro.lyricalvideomaker.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Saved Songs/" + title));

        // Long press asks; Yes deletes the file and its row, then the empty layout after the last.
        String[] left = {((TextView) rows.getChildAt(0).findViewById(R.id.itemtitle)).getText().toString(), title};
        // Deleting from the last row down keeps index i pointing at a row that is still there.
        for (int i = 1; i >= 0; i--) {
            rows.getChildAt(i).performLongClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure you want to delete?", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Idle.main();
            assertFalse(new File(Host.appDir("Saved Songs"), left[i]).exists());
            // Each Yes removes one item, so i items remain.
            assertEquals(i, rows.getAdapter().getItemCount());
        }
        // Deleting rows leaves the unlisted .txt file in place.
        assertTrue(new File(Host.appDir("Saved Songs"), "notes.txt").exists());
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_layout).getVisibility());
    }
}
