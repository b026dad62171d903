/*
 * Robolectric tests that walk the photo-frame flow: the picker screen launches the camera or the
 * gallery, and the result goes to the cropper. The cropper's result opens the frame list, a frame
 * opens the editor, and "done" saves a picture and opens the preview. Each hop is driven by
 * popping the intent the previous screen started from its shadow and building the next activity
 * from it, while results are fed back with receiveResult. Helpers write synthetic JPEGs, read the
 * sticker's bitmap, map photo points through the sticker's matrix and replay touch drags. The
 * Gallery provider plays the picker's side for content URIs under the authority gallery.test.
 */
package com.telbetro.lyricalvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telbetro.lyricalvideomaker.StickerClass.StickerView;
import com.telbetro.lyricalvideomaker.other_activities.ImageCakeListActivity;
import com.telbetro.lyricalvideomaker.other_activities.ImagePreviewActivity;
import com.telbetro.lyricalvideomaker.other_activities.PhotoEditActivity;
import com.telbetro.lyricalvideomaker.other_activities.SelectImageFromActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * The Robolectric application, whose files and cache dirs hold every picture these tests write
     * and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetAds() {
        // Runs before every test, so a FileProvider root cached by an earlier test cannot send the
        // camera output into another test's files dir.
        Host.reset();
    }

    @Test
    public void cameraPhotoIsCroppedFramedAndSavedForPreview() throws Exception {
        SelectImageFromActivity select = Robolectric.buildActivity(SelectImageFromActivity.class).setup().get();
        select.findViewById(R.id.imagecamera).performClick();
        Idle.main();
        ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes its picture where EXTRA_OUTPUT points.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path begins with /files/, so stripping that prefix gives a path
        // relative to the files dir; the 200x100 photo must be there before the OK result arrives.
        writeJpeg(photo(200, 100), new File(app.getFilesDir(), output.getPath().substring("/files/".length())));
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The crop helper presses Crop and returns the frame-list intent, which a camera photo
        // must open in mode 1.
        Intent list = crop(select);
        assertEquals(1, list.getIntExtra("mode", 0));
        ImageCakeListActivity frames = Robolectric.buildActivity(ImageCakeListActivity.class, list).setup().get();
        RecyclerView recycler = frames.findViewById(R.id.recycler);
        // Adapter position 1 is expected to open the editor with frame_2 on top, as checked below.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Idle.main();
        Intent editIntent = shadowOf(frames).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editIntent.getComponent().getClassName());

        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class, editIntent).setup().get();
        Idle.main();
        ImageView top = edit.findViewById(R.id.top);
        assertEquals(R.drawable.frame_2, shadowOf(top.getDrawable()).getCreatedFromResId());
        StickerView stickerView = edit.findViewById(R.id.imagesticker);
        Bitmap shown = ((BitmapDrawable) stickerView.getCurrentSticker().getDrawable()).getBitmap();
        // The cropper keeps 80% of each side by default: 200x100 becomes 160x80, as 100x50 becomes
        // 80x40 in the gallery tests.
        assertEquals(160, shown.getWidth());
        assertEquals(80, shown.getHeight());

        edit.findViewById(R.id.doneimage).performClick();
        Idle.main();
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // Done writes the framed picture to files/<app_name>/.Temp/tmppic.jpg before starting the
        // preview.
        Bitmap saved = BitmapFactory.decodeFile(app.getFilesDir() + "/" + app.getString(R.string.app_name) + "/.Temp/tmppic.jpg");
        View root = edit.findViewById(R.id.rootRelative);
        // The saved picture has the width of the rootRelative view, so it is a render of the whole
        // edit area, frame included.
        assertEquals(root.getWidth(), saved.getWidth());
        // The frame's border is in the saved picture.
        assertColour(0xF9A825, saved.getPixel(2, saved.getHeight() / 2));
    }

    @Test
    public void cameraPhotoIsCroppedAfterTheScreenIsRecreated() throws Exception {
        ActivityController<SelectImageFromActivity> controller = Robolectric.buildActivity(SelectImageFromActivity.class).setup();
        controller.get().findViewById(R.id.imagecamera).performClick();
        Idle.main();
        Intent camera = request(controller.get());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(photo(200, 100), new File(app.getFilesDir(), output.getPath().substring("/files/".length())));
        // The system recreates the screen while the camera app is open.
        controller.recreate();
        // The result reaches the recreated instance, so a crop can follow only if the camera's
        // output location outlived the old instance.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(1, crop(controller.get()).getIntExtra("mode", 0));
    }

    @Test
    public void galleryPictureWithoutDataPathIsCroppedFromItsUri() throws Exception {
        // Registers the Gallery stub under gallery.test so the picker's query on the picked URI
        // reaches it.
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        File file = new File(app.getCacheDir(), "cloud.jpg");
        writeJpeg(photo(100, 50), file);
        // The nodata URI yields a cursor with a null DATA value and the nocursor URI yields no
        // cursor, so in both cases the picture must be read through the URI itself.
        for (String picked : new String[]{"content://gallery.test/nodata/cloud.jpg", "content://gallery.test/nocursor/cloud.jpg"}) {
            // The provider serves the picture itself at its content URI.
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(picked), new FileInputStream(file));
            SelectImageFromActivity select = Robolectric.buildActivity(SelectImageFromActivity.class).setup().get();
            select.findViewById(R.id.imagegallery).performClick();
            Idle.main();
            shadowOf(select).receiveResult(request(select), Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            // CropUri carries the cropped file as a file URI string; 100 wide cropped to 80% gives
            // 80.
            Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(crop(select).getStringExtra("CropUri")).getPath());
            // The message names the URI that failed.
            assertEquals(picked, 80, cropped.getWidth());
        }
    }

    @Test
    public void galleryPictureNamedByDataColumnIsCropped() throws Exception {
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        // The file is named like the URI's last segment, because the stub's DATA column points at
        // cacheDir/<last segment>.
        writeJpeg(photo(100, 50), new File(app.getCacheDir(), "picked.jpg"));
        SelectImageFromActivity select = Robolectric.buildActivity(SelectImageFromActivity.class).setup().get();
        select.findViewById(R.id.imagegallery).performClick();
        Idle.main();
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/picked.jpg")));

        Intent list = crop(select);
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(list.getStringExtra("CropUri")).getPath());
        assertEquals(80, cropped.getWidth());
        // 100x50 cropped to 80% on each side gives 80x40.
        assertEquals(40, cropped.getHeight());
    }

    @Test
    public void cancelledOrFailedStepsAreHandled() throws Exception {
        SelectImageFromActivity select = Robolectric.buildActivity(SelectImageFromActivity.class).setup().get();
        select.findViewById(R.id.imagegallery).performClick();
        Idle.main();
        // A cancelled pick with null data must start nothing; request() has already emptied the
        // started list, so the null check sees only new starts.
        shadowOf(select).receiveResult(request(select), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(select).getNextStartedActivity());
        select.findViewById(R.id.imagecamera).performClick();
        Idle.main();
        Intent camera = request(select);
        // The same camera intent is reused below, so the later OK result is matched to this
        // request.
        shadowOf(select).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(select).getNextStartedActivity());

        // The camera answers OK but wrote no picture: the crop screen reports an error.
        shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent cropIntent = request(select);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        assertTrue(crop.isFinishing());
        // 204 is the result code this cropper finishes with when it reports an error.
        assertEquals(204, shadowOf(crop).getResultCode());
        // Feeding that error back to the picker must start no frame list.
        shadowOf(select).receiveResult(cropIntent, 204, shadowOf(crop).getResultIntent());
        assertNull(shadowOf(select).getNextStartedActivity());
        // Back on the crop screen returns no data.
        shadowOf(select).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void everyEffectChangesTheOriginalPhotoAndUndoRestoresIt() throws Exception {
        PhotoEditActivity edit = openEditor();
        StickerView stickerView = edit.findViewById(R.id.imagesticker);
        int[] original = pixels(stickerView);
        edit.findViewById(R.id.filtereffects).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.recyclereffectpar).getVisibility());
        RecyclerView effects = edit.findViewById(R.id.recyclereffect);
        Set<Integer> results = new HashSet<>();
        int[] fifth = null;
        // The effect list has 19 entries; each one must change the photo and give a result
        // distinct from every other.
        for (int i = 0; i < 19; i++) {
            // Scrolling and idling lays out the row, because findViewHolderForAdapterPosition
            // returns null for a position that is not laid out.
            effects.scrollToPosition(i);
            Idle.main();
            effects.findViewHolderForAdapterPosition(i).itemView.performClick();
            int[] now = pixels(stickerView);
            assertFalse("effect " + i, Arrays.equals(original, now));
            results.add(Arrays.hashCode(now));
            if (i == 4) {
                fifth = now;
            }
        }
        // Each effect has its own result, and starts from the original, not from the last effect.
        assertEquals(19, results.size());
        effects.scrollToPosition(4);
        Idle.main();
        effects.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Reapplying effect 4 after the other 18 must reproduce its first result exactly, which
        // holds only if each effect is applied to the original pixels.
        assertArrayEquals(fifth, pixels(stickerView));

        edit.findViewById(R.id.canceleffect).performClick();
        // canceleffect must restore the exact pixels the editor started with.
        assertArrayEquals(original, pixels(stickerView));
    }

    @Test
    public void framesFlipAndDragChangeWhatIsShown() throws Exception {
        PhotoEditActivity edit = openEditor();
        edit.findViewById(R.id.filtereffects).performClick();
        // Opening the frame list must hide the effect row as INVISIBLE and show the frame
        // recycler.
        edit.findViewById(R.id.selectcontentbutton).performClick();
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.recyclereffectpar).getVisibility());
        RecyclerView frames = edit.findViewById(R.id.recyclercontent);
        assertEquals(View.VISIBLE, frames.getVisibility());
        // Adapter position 2 is expected to put frame_3 on top.
        frames.findViewHolderForAdapterPosition(2).itemView.performClick();
        ImageView top = edit.findViewById(R.id.top);
        assertEquals(R.drawable.frame_3, shadowOf(top.getDrawable()).getCreatedFromResId());

        // Flipped, the photo's left edge is drawn where its right edge was, about the same centre.
        StickerView stickerView = edit.findViewById(R.id.imagesticker);
        // Points are given in photo coordinates (the photo is 200x100) and mapped into view
        // coordinates: two top corners and the centre.
        PointF left = mapped(stickerView, 0f, 0f);
        PointF right = mapped(stickerView, 200f, 0f);
        PointF start = mapped(stickerView, 100f, 50f);
        edit.findViewById(R.id.flipview).performClick();
        assertEquals(right, mapped(stickerView, 0f, 0f));
        assertEquals(left, mapped(stickerView, 200f, 0f));
        assertEquals(start, mapped(stickerView, 100f, 50f));

        // A drag through the frame that starts on the photo moves it; one that starts beside it does not.
        View root = edit.findViewById(R.id.rootRelative);
        // This drag starts at the centre's x but at y 5, which is off the photo, so the centre
        // must stay put.
        drag(root, start.x, 5f, 40f, 30f);
        assertEquals(start, mapped(stickerView, 100f, 50f));
        drag(root, start.x, start.y, 40f, 30f);
        // A drag from the centre by (40, 30) must move the photo's centre by exactly (40, 30).
        assertEquals(new PointF(start.x + 40f, start.y + 30f), mapped(stickerView, 100f, 50f));
    }

    /**
     * Pops the picker's pending request, which must carry code 203, and runs the cropper on it. It
     * presses the first view whose text matches "Crop" and expects RESULT_OK, then returns that
     * result to the picker and returns the frame-list intent this starts. If no view matches,
     * buttons.get(0) throws.
     */
    private Intent crop(SelectImageFromActivity select) {
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(select).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Intent list = shadowOf(select).getNextStartedActivity();
        assertEquals(ImageCakeListActivity.class.getName(), list.getComponent().getClassName());
        return list;
    }

    /** The intent the screen started for a result, with the started list emptied. */
    private static Intent request(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Emptying the started list keeps later getNextStartedActivity checks from seeing this
        // request.
        shadowOf(activity).clearNextStartedActivities();
        return intent;
    }

    /**
     * Opens the editor on a 200x100 cropped photo from the cache dir with frame position 0, then
     * writes the real pixels into the decoded bitmap.
     */
    private PhotoEditActivity openEditor() throws Exception {
        File file = new File(app.getCacheDir(), "cropped.jpg");
        writeJpeg(photo(200, 100), file);
        Intent intent = new Intent(app, PhotoEditActivity.class).putExtra("CropUri", Uri.fromFile(file).toString()).putExtra("position", 0);
        PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        Idle.main();
        // Robolectric's legacy ImageDecoder reads a stream for the size and again for the pixels,
        // so the photo the editor decoded is blank: put in the pixels a device decodes.
        Bitmap decoded = ((BitmapDrawable) ((StickerView) edit.findViewById(R.id.imagesticker)).getCurrentSticker().getDrawable()).getBitmap();
        // The array is row-major with a stride of 200, one int per pixel, so 200*100 entries cover
        // the whole photo.
        int[] pixels = new int[200 * 100];
        photo(200, 100).getPixels(pixels, 0, 200, 0, 0, 200, 100);
        decoded.setPixels(pixels, 0, 200, 0, 0, 200, 100);
        return edit;
    }

    /**
     * Returns the current sticker's pixels as ARGB ints, row by row; a 200x100 bitmap gives 20000
     * entries, so equality checks compare every pixel.
     */
    private static int[] pixels(StickerView stickerView) {
        Bitmap bitmap = ((BitmapDrawable) stickerView.getCurrentSticker().getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static PointF mapped(StickerView stickerView, float x, float y) {
        float[] point = new float[2];
        // mapPoints fills point with (x, y) transformed by the sticker's matrix, i.e. where that
        // photo point is drawn in the view.
        stickerView.getCurrentSticker().mapPoints(point, new float[]{x, y});
        return new PointF(point[0], point[1]);
    }

    /**
     * Sends DOWN at (x, y), MOVEs halfway and to the end, then UP, 10 ms apart and sharing one
     * down time. For example, from (100, 50) with (40, 30) the moves land at (120, 65) and (140,
     * 80).
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Compares the red, green and blue bytes separately and allows 8 per channel, which absorbs
     * JPEG rounding; alpha is ignored. For example, 0xF9A825 against 0xF2AD20 passes: the
     * differences are 7, 5 and 5.
     */
    private static void assertColour(int expected, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 8);
        }
    }

    /**
     * The picker's side: the DATA column names the file in the cache dir with the Uri's last
     * segment, except under /nodata/ (no path) and /nocursor/ (no cursor).
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A path under /nocursor/ gets no cursor at all, whatever the projection.
            if (uri.getPath().startsWith("/nocursor/")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // One row with one DATA column: null under /nodata/, otherwise the cache-dir file
            // named by the URI's last segment.
            cursor.addRow(new Object[]{uri.getPath().startsWith("/nodata/") ? null : new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A picture with no grey, black or white pixels, so that every effect changes it. */
    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red rises from 60 across the width, green falls from 150 down the height and
                // blue stays 90, all with integer division. In a 200x100 picture, (0, 0) is (60,
                // 150, 90) and (199, 99) is (159, 71, 90).
                bitmap.setPixel(x, y, 0xFF000000 | (60 + 100 * x / width) << 16 | (150 - 80 * y / height) << 8 | 90);
            }
        }
        return bitmap;
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws Exception {
        // The parent dirs are made first so that a target in a subdirectory of the files dir that
        // does not exist yet can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 100, which keeps decoded colours close to the source.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }
}
