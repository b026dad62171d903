/*
 * Drives the cake-name flow end to end under Robolectric, then the preview screen's share and save
 * paths. The first test types a name, picks a cake from the grid, styles and edits the text in the
 * editor, and saves the result to a temp JPEG. It then checks that the preview shows that same
 * picture. Each screen's started intent is used to build the next screen, so the screens run in
 * the order a user reaches them. The other tests create or remove the temp JPEG under the app
 * folder and check the Saved Photos folder, toasts and the saved list.
 */
package com.telbetro.lyricalvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.kalert.KAlertDialog;
import com.telbetro.lyricalvideomaker.StickerClass.StickerView;
import com.telbetro.lyricalvideomaker.StickerClass.TextSticker;
import com.telbetro.lyricalvideomaker.other_activities.EditCakeNameActivity;
import com.telbetro.lyricalvideomaker.other_activities.ImageCakeListActivity;
import com.telbetro.lyricalvideomaker.other_activities.ImagePreviewActivity;
import com.telbetro.lyricalvideomaker.other_activities.SaveImageActivity;
import com.telbetro.lyricalvideomaker.other_activities.TextOnCakeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import app.birthday.cake.utils.CakeImages;

/** The name on a cake, and the preview, save and share of the picture. */
@RunWith(RobolectricTestRunner.class)
public class CakeTest {

    private Context context;
    private File appDir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Pictures live under a folder named after the app in the files directory: the temp
        // picture in .Temp and saved pictures in Saved Photos.
        appDir = new File(context.getFilesDir(), context.getString(R.string.app_name));
        Host.reset();
        // Cleared so a test never starts with a name or screen reference left by an earlier one.
        EditCakeNameActivity.enteredName = null;
        EditCakeNameActivity.currentActivity = null;
        TextOnCakeActivity.currentActivity = null;
        ImageCakeListActivity.instance = null;
    }

    @Test
    public void nameOnCake_fromTypedNameToTheSavedPicture() throws Exception {
        TextOnCakeActivity textScreen = Robolectric.buildActivity(TextOnCakeActivity.class).setup().get();
        ImageView next = textScreen.findViewById(R.id.nexttocake);
        // With the name field still empty, Next shows a KAlertDialog and starts nothing.
        next.performClick();
        Idle.main();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof KAlertDialog);
        assertTrue(alert.isShowing());
        assertNull(shadowOf(textScreen).getNextStartedActivity());
        alert.dismiss();

        ((EditText) textScreen.findViewById(R.id.edit_text)).setText("Priya");
        next.performClick();
        Idle.main();
        Intent toGrid = shadowOf(textScreen).getNextStartedActivity();
        assertEquals(ImageCakeListActivity.class.getName(), toGrid.getComponent().getClassName());
        assertEquals(0, toGrid.getIntExtra("mode", -1));

        ImageCakeListActivity grid = Robolectric.buildActivity(ImageCakeListActivity.class, toGrid).setup().get();
        Idle.main();
        RecyclerView cakes = grid.findViewById(R.id.recycler);
        // The grid shows one entry per element of CakeImages.nameCakes.
        assertEquals(CakeImages.nameCakes.length, cakes.getAdapter().getItemCount());
        // Position 1 is chosen because the editor check below expects drawableIds[1], which shows
        // the grid position selects the drawable at the same index.
        cakes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_thumbnail).performClick();
        Idle.main();
        Intent toEditor = shadowOf(grid).getNextStartedActivity();
        assertEquals(EditCakeNameActivity.class.getName(), toEditor.getComponent().getClassName());

        EditCakeNameActivity editor = Robolectric.buildActivity(EditCakeNameActivity.class, toEditor).setup().get();
        Idle.main();
        ImageView cakeView = editor.findViewById(R.id.img_cake);
        Bitmap cake = ((BitmapDrawable) cakeView.getDrawable()).getBitmap();
        Bitmap cakeRes = BitmapFactory.decodeResource(context.getResources(), CakeImages.drawableIds[1]);
        assertTrue(cake.sameAs(cakeRes));
        StickerView stickerView = editor.findViewById(R.id.stickerview);
        TextSticker sticker = (TextSticker) stickerView.getCurrentSticker();
        // The sticker starts with the name typed on the first screen.
        assertEquals("Priya", sticker.getText());

        // Colour: the panel opens and a swatch colours the text.
        editor.findViewById(R.id.colorchange).performClick();
        Idle.main();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.colorchangelay).getVisibility());
        RecyclerView colours = editor.findViewById(R.id.colorrecycler);
        // 47 colour swatches here and 24 fonts below; changing either list changes these counts.
        assertEquals(47, colours.getAdapter().getItemCount());
        CardView swatch = (CardView) colours.findViewHolderForAdapterPosition(0).itemView;
        // The swatch's own card colour is the colour the text must take.
        int chosen = swatch.getCardBackgroundColor().getDefaultColor();
        swatch.performClick();

        // Font: the panel replaces the colour panel; the text is drawn in the chosen colour and font.
        editor.findViewById(R.id.fontchange).performClick();
        Idle.main();
        // Opening the font panel hides the colour panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.colorchangelay).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fontrecycler).getVisibility());
        RecyclerView fonts = editor.findViewById(R.id.fontrecycler);
        assertEquals(24, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The paint is read by reflection. The colour chosen before the font panel opened is kept,
        // and the typeface is the very object at fontList index 2.
        Paint textPaint = textPaint(sticker);
        assertEquals(chosen, textPaint.getColor());
        assertSame(editor.fontList.get(2), textPaint.getTypeface());

        // Edit text: Cancel keeps the text, OK puts the new one on the cake.
        editor.findViewById(R.id.modifytext).performClick();
        Idle.main();
        // Same ids as the TextDialogs layout. The field opens holding the sticker's current text.
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText field = edit.findViewById(R.id.dialog_edit);
        assertEquals("Priya", field.getText().toString());
        field.setText("Nobody");
        // Cancel closes the dialog without applying the changed field.
        edit.findViewById(R.id.negativeBtn).performClick();
        Idle.main();
        assertFalse(edit.isShowing());
        assertEquals("Priya", sticker.getText());
        editor.findViewById(R.id.modifytext).performClick();
        Idle.main();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_edit)).setText("Priya Rao");
        edit.findViewById(R.id.positiveBtn).performClick();
        Idle.main();
        assertFalse(edit.isShowing());
        // Checked on whichever sticker the view currently holds after OK.
        assertEquals("Priya Rao", ((TextSticker) stickerView.getCurrentSticker()).getText());

        // Done: the cake layout is written to the temp picture, and the preview shows it.
        editor.findViewById(R.id.doneimage).performClick();
        Idle.main();
        // Done writes the cake layout to .Temp/tmppic.jpg in the app folder before starting the
        // preview.
        File tmp = new File(appDir, ".Temp/tmppic.jpg");
        assertTrue(tmp.isFile());
        Bitmap saved = BitmapFactory.decodeFile(tmp.getPath());
        // Samples the cake drawable's centre pixel. More than a tenth of the saved picture must
        // lie within count()'s tolerance of it; for a 100x100 picture that means over 1,000
        // pixels.
        int cakeColour = cakeRes.getPixel(cakeRes.getWidth() / 2, cakeRes.getHeight() / 2);
        assertTrue(count(saved, cakeColour) > saved.getWidth() * saved.getHeight() / 10);
        // Text is not rasterised under Robolectric's default (legacy) graphics: the saved layout is seen to draw it.
        ShadowCanvas drawn = shadowOf(render(editor.findViewById(R.id.rootrelativecake)));
        // render draws the layout into a new canvas whose shadow records each drawText call.
        // Exactly one is expected: the sticker's edited text.
        assertEquals(1, drawn.getTextHistoryCount());
        assertEquals("Priya Rao", drawn.getDrawnTextEvent(0).text);
        Intent toPreview = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, toPreview).setup().get();
        ImageView shown = preview.findViewById(R.id.finalimg);
        // The preview's bitmap must match the decoded temp file pixel for pixel.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(saved));
    }

    @Test
    public void preview_savesToSavedPhotosAndShares() throws Exception {
        File saveDir = new File(appDir, "Saved Photos");
        // Emptying the folder first makes the save below the only file in it.
        deleteTree(saveDir);
        // With nothing saved the list shows its empty layout.
        SaveImageActivity emptyList = Robolectric.buildActivity(SaveImageActivity.class).setup().get();
        assertEquals(View.VISIBLE, emptyList.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, emptyList.findViewById(R.id.list1).getVisibility());

        File tmp = new File(appDir, ".Temp/tmppic.jpg");
        tmp.getParentFile().mkdirs();
        // A plain 40x30 blue JPEG at the temp path is all the preview needs to load.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.finalimg)).getDrawable());

        preview.findViewById(R.id.shareicon).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI under the app's
        // FileProvider authority. The size read through that URI must equal the temp file's
        // length.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.telbetro.lyricalvideomaker.provider", shared.getAuthority());
        assertEquals(tmp.length(), context.getContentResolver().openFileDescriptor(shared, "r").getStatSize());

        preview.findViewById(R.id.save_card).performClick();
        // The save does not finish within the click. Advancing the main looper by 300 ms lets the
        // save and its toast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        File[] savedFiles = saveDir.listFiles();
        assertEquals(1, savedFiles.length);
        // The saved name is IMG_ followed by exactly 14 digits and .jpg, and the file has the temp
        // file's byte length.
        assertTrue(savedFiles[0].getName().matches("IMG_\\d{14}\\.jpg"));
        assertEquals(tmp.length(), savedFiles[0].length());
        // A successful save finishes the preview and opens the saved list.
        assertTrue(preview.isFinishing());
        Intent toList = shadowOf(preview).getNextStartedActivity();
        assertEquals(SaveImageActivity.class.getName(), toList.getComponent().getClassName());

        SaveImageActivity list = Robolectric.buildActivity(SaveImageActivity.class, toList).setup().get();
        Idle.main();
        RecyclerView rows = list.findViewById(R.id.list1);
        assertEquals(View.VISIBLE, rows.getVisibility());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(savedFiles[0].getName(), ((TextView) row.findViewById(R.id.itemtitle)).getText().toString());
        // Image rows hide the play icon.
        assertEquals(View.GONE, row.findViewById(R.id.playicon).getVisibility());
        row.findViewById(R.id.shareitem).performClick();
        Intent rowSend = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri rowUri = rowSend.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telbetro.lyricalvideomaker.provider", rowUri.getAuthority());
        // Sharing a row gives a FileProvider URI whose path ends with the saved file's name.
        assertTrue(rowUri.getPath().endsWith(savedFiles[0].getName()));
    }

    @Test
    public void preview_saveWithoutPictureIsReportedAsFailed() {
        // With no .Temp folder there is no picture, so saving reports failure, leaves the preview
        // open and starts nothing.
        deleteTree(new File(appDir, ".Temp"));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
        preview.findViewById(R.id.save_card).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    /**
     * Uses the view's current size, so the view must already be laid out with nonzero width and
     * height; Bitmap.createBitmap rejects zero sizes.
     */
    private static Canvas render(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /** The paint the sticker draws its text with. */
    private static Paint textPaint(TextSticker sticker) throws Exception {
        // The private field is looked up by name, so renaming it in TextSticker makes this throw
        // NoSuchFieldException.
        Field field = TextSticker.class.getDeclaredField("textPaint");
        field.setAccessible(true);
        return (Paint) field.get(sticker);
    }

    /** Pixels within a JPEG's tolerance of the colour. */
    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Sums the absolute red, green and blue differences. For example, pixel
                // (250,10,10) against colour (255,0,0) gives 5 + 10 + 10 = 25, which is under 40
                // and so counted.
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 40) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Runs after the children are gone, because File.delete fails on a non-empty directory. A
        // missing path is simply left as it is.
        file.delete();
    }
}
