/*
 * Robolectric tests of navigation from the start, select-option, main and save menus, the rate
 * dialog and the exit screen, plus an inflation check over the app's screens. Navigation goes
 * through clickTo and open: they click a view, idle the main looper, pop the next started intent,
 * check its target class and build that activity from it so its extras carry over. Because popping
 * consumes the intent, later reads of the started list see only what came after. Host.reset before
 * each test clears ad statics and FileProvider's cached roots, and the tests that create the Saved
 * Videos dir expect it not to exist yet.
 */
package com.telbetro.lyricalvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.telbetro.lyricalvideomaker.main_activities.ExitActivity;
import com.telbetro.lyricalvideomaker.main_activities.MainActivity;
import com.telbetro.lyricalvideomaker.main_activities.SaveActivity;
import com.telbetro.lyricalvideomaker.main_activities.SelectOptionActivity;
import com.telbetro.lyricalvideomaker.main_activities.StartActivity;
import com.telbetro.lyricalvideomaker.other_activities.EditCakeNameActivity;
import com.telbetro.lyricalvideomaker.other_activities.GIFListActivity;
import com.telbetro.lyricalvideomaker.other_activities.ImageCakeListActivity;
import com.telbetro.lyricalvideomaker.other_activities.ImagePreviewActivity;
import com.telbetro.lyricalvideomaker.other_activities.ListedSongPlayerActivity;
import com.telbetro.lyricalvideomaker.other_activities.PhotoEditActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** The start, select-option and main menus, the saved-items menu, and every screen opening. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Ad view ids shared by the screens that show ads; the leading space lets it be appended to an
     * id list, and openScreen splits on runs of spaces.
     */
    private static final String ADS = " adap_container admobNative native_ad_container";
    private Context context;

    @Before
    public void resetAds() {
        // Taken fresh before each test, together with the static reset, so no screen sees ad state
        // from an earlier test.
        context = RuntimeEnvironment.getApplication();
        Host.reset();
    }

    /** Clicks the view, idles, and builds the activity the click started, which must be of the given class. */
    private <T extends Activity> T clickTo(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Idle.main();
        // open pops the intent the click started, so the same source can be clicked again for the
        // next screen.
        return open(from, expected);
    }

    /**
     * Fails unless a started intent exists and targets the expected class, then builds the screen
     * with that intent and idles so work it posts has run.
     */
    private <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        Idle.main();
        return activity;
    }

    private File videosDir() {
        // Only a File handle; the tests that need the dir create it themselves.
        return new File(context.getFilesDir(), context.getString(R.string.app_name) + "/Saved Videos");
    }

    @Test
    public void startScreenOpensSelectOptionSharesAndOpensPrivacy() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Idle.main();
        // clickTo pops the SelectOptionActivity intent, so the next read below sees the share
        // chooser.
        clickTo(start, R.id.letsstart, SelectOptionActivity.class);

        start.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must contain this package's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.telbetro.lyricalvideomaker"));

        start.findViewById(R.id.privacy).performClick();
        Intent browser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The privacy link only has to be an http or https address.
        assertTrue(browser.getData().getScheme().startsWith("http"));
    }

    @Test
    public void rateDialogBranchesOnStars() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Idle.main();

        // 0 stars: a toast and the dialog stays open; 2 stars: thanks, closed, nothing started.
        start.findViewById(R.id.rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("No any rating", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((MaterialRatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2f);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Thanks for Rating", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Two stars must neither start the store nor keep the dialog open.
        assertNull(shadowOf(start).getNextStartedActivity());

        // cancel just closes
        start.findViewById(R.id.rate).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        // 4 stars: the store page of this package
        start.findViewById(R.id.rate).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((MaterialRatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4f);
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Four stars must open the store page of this exact package.
        assertEquals("market://details?id=com.telbetro.lyricalvideomaker", store.getDataString());
    }

    @Test
    public void backOpensExitWhoseYesClosesAndNoReturns() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Idle.main();
        start.onBackPressed();
        Idle.main();
        Intent exitIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());
        // Back only starts the exit screen; the start screen stays open.
        assertFalse(start.isFinishing());

        // Each button is tried on its own instance built from the same intent, so one button's
        // finish cannot hide the other's.
        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        no.findViewById(R.id.exit_no).performClick();
        assertTrue(no.isFinishing());

        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        yes.findViewById(R.id.exit_yes).performClick();
        assertTrue(yes.isFinishing());
    }

    @Test
    public void selectOptionOpensCreateAndWishList() {
        SelectOptionActivity select = Robolectric.buildActivity(SelectOptionActivity.class).setup().get();
        Idle.main();
        clickTo(select, R.id.createwish, MainActivity.class);
        clickTo(select, R.id.wishlist, SaveActivity.class);
    }

    @Test
    public void mainMenuOpensItsThreeScreensAndResumeDeletesTempVideos() throws Exception {
        File dir = videosDir();
        // mkdirs returns true only if it made the dir, so this also checks no earlier test left it
        // behind.
        assertTrue(dir.mkdirs());
        // Temporary outputs: the main menu must delete each of these on opening but keep the saved
        // video Ann.mkv.
        String[] temps = {".hbd.mp4", ".intermediate1.ts", ".output.mp4", ".tmpvid.mkv"};
        for (String name : temps) {
            assertTrue(new File(dir, name).createNewFile());
        }
        assertTrue(new File(dir, "Ann.mkv").createNewFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Idle.main();
        for (String name : temps) {
            assertFalse(name + " left behind", new File(dir, name).exists());
        }
        assertTrue(new File(dir, "Ann.mkv").exists());

        clickTo(main, R.id.songcreate, SongCreateActivity.class);
        clickTo(main, R.id.nameoncake, TextOnCakeActivity.class);
        clickTo(main, R.id.photoframe, SelectImageFromActivity.class);
    }

    @Test
    public void saveMenuOpensPhotosSongsAndVideos() throws Exception {
        File dir = videosDir();
        assertTrue(dir.mkdirs());
        // The save menu must delete .tmpvid.mkv when it opens.
        assertTrue(new File(dir, ".tmpvid.mkv").createNewFile());

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        Idle.main();
        assertFalse(new File(dir, ".tmpvid.mkv").exists());
        clickTo(save, R.id.savephoto, SaveImageActivity.class);
        clickTo(save, R.id.savemusic, SaveMusicActivity.class);
        clickTo(save, R.id.savevideo, SaveVideoActivity.class);
    }

    /** Builds the screen and checks that each view its code looks up in its own layout is there. */
    private void openScreen(Class<? extends Activity> type, Intent intent, String ids) {
        intent.setClass(context, type);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Idle.main();
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(type.getSimpleName(), content);
        for (String name : ids.trim().split(" +")) {
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            assertNotNull(type.getSimpleName() + " lacks " + name, id == 0 ? null : activity.findViewById(id));
        }
    }

    @Test
    public void everyScreenInflatesWithTheViewsItLooksUp() throws Exception {
        // A 40x30 PNG in the files dir, handed to PhotoEditActivity below as its CropUri.
        File photo = new File(context.getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Creates Saved Songs/Ann.mp3, which the song player screens are given by name or
        // position, and makes the media players report it as 1 s long.
        Host.emptySavedSong();
        // The ids both song player screens look up, plus the ad ids.
        String player = "seek_bar playpuase download totaltime songtitle currenttime" + ADS;
        String list = "list1 empty_layout adap_container";

        openScreen(StartActivity.class, new Intent(), "letsstart shareapp rate privacy" + ADS);
        openScreen(ExitActivity.class, new Intent(), "exit_yes exit_no");
        openScreen(SelectOptionActivity.class, new Intent(), "createwish wishlist" + ADS);
        openScreen(MainActivity.class, new Intent(), "songcreate nameoncake photoframe" + ADS);
        openScreen(SaveActivity.class, new Intent(), "savephoto savemusic savevideo" + ADS);
        openScreen(SongCreateActivity.class, new Intent(), "edit_text download" + ADS);
        openScreen(SongPlayerActivity.class, new Intent().putExtra("downloadedsongname", "Ann"), player);
        openScreen(ListedSongPlayerActivity.class, new Intent().putExtra("pos", 0), player);
        // GIFListActivity is given a song path and name; only list1 is required.
        openScreen(GIFListActivity.class, new Intent().putExtra("pathofsong", "/none/Ann.mp3")
                .putExtra("filename", "Ann"), "list1");
        openScreen(VideoPlayerActivity.class, new Intent().putExtra("ppathh",
                new File(videosDir(), "Ann.mkv").getAbsolutePath()), "videoview songtitle ic_share adap_container");
        openScreen(TextOnCakeActivity.class, new Intent(), "edit_text nexttocake" + ADS);
        openScreen(ImageCakeListActivity.class, new Intent().putExtra("mode", 0)
                .putExtra("enteredname", "Ann"), "recycler adap_container");
        openScreen(EditCakeNameActivity.class, new Intent().putExtra("enteredname", "Ann").putExtra("position", 0),
                "rootrelativecake img_cake stickerview colorrecycler fontrecycler colorchangelay colorchange"
                        + " fontchange modifytext doneimage");
        openScreen(SelectImageFromActivity.class, new Intent(), "imagecamera imagegallery" + ADS);
        openScreen(PhotoEditActivity.class, new Intent().putExtra("CropUri", Uri.fromFile(photo).toString())
                .putExtra("position", 0), "rootRelative imagesticker top canceleffect recyclercontent"
                + " recyclereffect recyclereffectpar filtereffects selectcontentbutton flipview doneimage");
        // The preview and the three saved-item lists open with empty intents.
        openScreen(ImagePreviewActivity.class, new Intent(), "finalimg save_card shareicon adap_container");
        openScreen(SaveImageActivity.class, new Intent(), list);
        openScreen(SaveMusicActivity.class, new Intent(), list);
        openScreen(SaveVideoActivity.class, new Intent(), list);
    }
}
