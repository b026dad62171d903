/*
 * Checks StickerView inside a FrameLayout parent: how stickers are fitted when added, how a touch
 * picks and drags the sticker under it, how two fingers zoom and rotate it, and how flip, replace
 * and lock behave. Each test builds stickers from a ShapeDrawable with a fixed intrinsic size and
 * lays the parent out at an exact size. It feeds pointer events through the parent so they reach
 * the view as real touches do, then reads results by mapping sticker points through each sticker's
 * matrix.
 */
package com.telbetro.lyricalvideomaker.StickerClass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {

    private FrameLayout parent;
    private StickerView view;

    @Before
    public void setUp() {
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
        view = new StickerView(RuntimeEnvironment.getApplication(), null);
        parent.addView(view);
    }

    @Test
    public void addedStickersFit_andATouchPicksAndDragsTheStickerUnderIt() {
        // This sticker is added before any layout, so the view has no size yet when it receives
        // it.
        StickerItem a = sticker(200, 100);
        view.addSticker(a);
        layOut(400, 400);
        // Added before layout: fitted once laid out; 200x100 in 400x400 scales by 2, centred.
        assertArrayEquals(new float[]{0, 100, 400, 300}, bounds(a), 0.01f);
        // Added after layout, this sticker is fitted at once to the same 0,100,400,300 box, and
        // the newest sticker becomes current.
        StickerItem b = sticker(200, 100);
        view.addSticker(b);
        assertArrayEquals(new float[]{0, 100, 400, 300}, bounds(b), 0.01f);
        assertSame(b, view.getCurrentSticker());

        // Both matrices are reset to plain translations, so a sits unscaled at 0,0-200,100 and b
        // at 200,300-400,400; (100, 200) then lies outside both.
        a.getMatrix().setTranslate(0, 0);
        b.getMatrix().setTranslate(200, 300);
        // A touch outside every sticker picks nothing and moves nothing.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 200));
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        touch(MotionEvent.ACTION_UP, 150, 250);
        assertSame(b, view.getCurrentSticker());
        assertArrayEquals(new float[]{200, 300, 400, 400}, bounds(b), 0.01f);

        // A touch on a sticker makes it current, and one finger drags it by the finger's offset.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 50));
        assertSame(a, view.getCurrentSticker());
        // The two moves add up to a net shift of (80 - 50, 70 - 50) = (30, 20), so a's box goes
        // from 0,0,200,100 to 30,20,230,120.
        touch(MotionEvent.ACTION_MOVE, 60, 55);
        touch(MotionEvent.ACTION_MOVE, 80, 70);
        touch(MotionEvent.ACTION_UP, 80, 70);
        assertArrayEquals(new float[]{30, 20, 230, 120}, bounds(a), 0.01f);
        // The drag moves only the picked sticker, so b keeps its place.
        assertArrayEquals(new float[]{200, 300, 400, 400}, bounds(b), 0.01f);
    }

    @Test
    public void twoFingersZoomAndRotateAboutTheirMidpoint_thenTheLastFingerDrags() {
        StickerItem a = sticker(200, 100);
        // Here layout comes before addSticker, and the matrix is then reset so a starts unscaled
        // at the origin.
        layOut(400, 400);
        view.addSticker(a);
        a.getMatrix().setTranslate(0, 0);

        // Finger id 0 lands on a at (50, 50).
        dispatch(fingers(MotionEvent.ACTION_DOWN, 0, 50, 50));
        // The pointer index 1 is packed into the action's high bits. The fingers start 100 apart
        // on a horizontal line, with their midpoint at (100, 50).
        dispatch(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 50, 50, 1, 150, 50));
        // Finger distance 100 -> 200, and the line between them turns by 90 degrees.
        dispatch(fingers(MotionEvent.ACTION_MOVE, 0, 100, 0, 1, 100, 200));
        assertEquals(90f, a.getRotation(), 0.01f);
        // These are a's local top-left corner, top-right corner and centre, as x,y pairs.
        float[] corners = {0, 0, 200, 0, 100, 50};
        a.mapPoints(corners, corners);
        // The mapped top edge is 400 long, which is the 200-wide sticker scaled by 200 / 100 = 2.
        assertEquals(400f, (float) Math.hypot(corners[2] - corners[0], corners[3] - corners[1]), 0.01f);
        // The sticker point under the starting midpoint stays at (100, 50), so the midpoint's own
        // shift to (100, 100) does not translate the sticker.
        assertEquals(100f, corners[4], 0.01f);
        assertEquals(50f, corners[5], 0.01f);

        // The first finger lifts; the second carries on from where it is.
        dispatch(fingers(MotionEvent.ACTION_POINTER_UP, 0, 100, 0, 1, 100, 200));
        // Finger id 1 goes from (100, 200) to (110, 230), a shift of (10, 30), so the centre moves
        // from (100, 50) to (110, 80).
        dispatch(fingers(MotionEvent.ACTION_MOVE, 1, 110, 230));
        dispatch(fingers(MotionEvent.ACTION_UP, 1, 110, 230));
        float[] moved = {100, 50};
        a.mapPoints(moved, moved);
        assertEquals(110f, moved[0], 0.01f);
        assertEquals(80f, moved[1], 0.01f);
    }

    @Test
    public void flipMirrors_replaceKeepsThePlace_andALockedViewIgnoresTouches() {
        StickerItem a = sticker(200, 100);
        layOut(400, 400);
        view.addSticker(a);
        // Translated by 100, a spans x 100 to 300 and y 0 to 100.
        a.getMatrix().setTranslate(100, 0);

        // The horizontal flip mirrors a about its own centre line x = 200: the corner at (0, 0)
        // maps to (300, 0) and the one at (200, 100) maps to (100, 100).
        view.flip(1);
        float[] points = {0, 0, 200, 100};
        a.mapPoints(points, points);
        assertArrayEquals(new float[]{300, 0, 100, 100}, points, 0.01f);
        assertTrue(a.isFlippedHorizontally());

        StickerItem c = sticker(200, 100);
        // replace gives the new sticker the old one's matrix, flip included, and makes it current.
        view.replace(c);
        assertSame(c, view.getCurrentSticker());
        assertEquals(a.getMatrix(), c.getMatrix());
        // The point (150, 50) lies inside the inherited box, so the hit test on c already uses
        // that matrix.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 150, 50));
        touch(MotionEvent.ACTION_UP, 150, 50);
        assertSame(c, view.getCurrentSticker());

        // While locked, the view reports the touch as not handled, and even a full down-move-up
        // leaves the matrix equal to its copy taken before.
        view.setLocked(true);
        Matrix before = new Matrix(c.getMatrix());
        assertFalse(touch(MotionEvent.ACTION_DOWN, 150, 50));
        touch(MotionEvent.ACTION_MOVE, 250, 150);
        touch(MotionEvent.ACTION_UP, 250, 150);
        assertEquals(before, c.getMatrix());
    }

    /**
     * The sticker's size comes only from the drawable's intrinsic width and height.
     */
    private static StickerItem sticker(int width, int height) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return new StickerItem(drawable);
    }

    /**
     * EXACTLY specs force the given size, so fitting is computed against a known width and height.
     */
    private void layOut(int width, int height) {
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
    }

    /** left, top, right, bottom of the sticker on screen. */
    private static float[] bounds(Sticker sticker) {
        float[] corners = new float[8];
        sticker.fillLocalPoints(corners);
        // Mapping in place turns the local corners into screen points.
        sticker.mapPoints(corners, corners);
        // Only points 0 and 3 are read. Min and max keep left below right even when a flip mirrors
        // the matrix.
        return new float[]{Math.min(corners[0], corners[6]), Math.min(corners[1], corners[7]),
                Math.max(corners[0], corners[6]), Math.max(corners[1], corners[7])};
    }

    /** One finger, sent through the parent as a touch reaches the view; true if the view took it. */
    private boolean touch(int action, float x, float y) {
        return dispatch(fingers(action, 0, x, y));
    }

    private boolean dispatch(MotionEvent event) {
        // The event is recycled only after dispatch has returned, because obtain hands out pooled
        // instances.
        boolean handled = parent.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** Pointers given as id, x, y triples. */
    private static MotionEvent fingers(int action, float... idXY) {
        // Values beyond the last full id, x, y triple are ignored.
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = (int) idXY[3 * i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        long t = SystemClock.uptimeMillis();
        // The down time and event time are both now, and meta state, buttons, device, edge flags,
        // source and flags are all 0.
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
