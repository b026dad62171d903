/*
 * Receives the down, up and move phases of a touch gesture on a StickerView.
 */
package com.telbetro.lyricalvideomaker.StickerClass;

import android.view.MotionEvent;

public interface StickerTouchListener {
    void onDown(StickerView view, MotionEvent event);

    void onUp(StickerView view, MotionEvent event);

    void onMove(StickerView view, MotionEvent event);
}
