/*
 * Default StickerTouchListener: a down event does nothing, each move asks the view to transform
 * its current sticker, and release reports that sticker to the view's operation listener.
 */
package com.telbetro.lyricalvideomaker.StickerClass;

import android.view.MotionEvent;

public class DefaultStickerTouchListener implements StickerTouchListener {

    @Override
    public void onDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onMove(StickerView stickerView, MotionEvent event) {
        stickerView.transformCurrentSticker(event);
    }

    @Override
    public void onUp(StickerView stickerView, MotionEvent event) {
        // The operation listener is optional, so release is silent without one.
        if(stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerTransformFinished(stickerView.getCurrentSticker());
        }

    }
}
