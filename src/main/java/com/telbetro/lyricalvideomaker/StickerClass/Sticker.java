/*
 * Keeps a sticker's placement Matrix and flip flags and derives screen geometry from them, while
 * subclasses supply the size and the drawing. Corner points come from fillLocalPoints and are
 * mapped through the matrix, and containsPoint and getRotation build on that. The scratch arrays
 * and RectF are overwritten by every geometry call on the same sticker.
 */
package com.telbetro.lyricalvideomaker.StickerClass;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Base for a sticker whose content is getWidth() x getHeight() in local coordinates and is placed
 * on screen by a single Matrix. The flip flags only change which local corner fills each point
 * slot.
 */
public abstract class Sticker {
    /**
     * Receives Matrix.getValues in row-major order, where index 0 is x scale and index 1 is x
     * skew.
     */
    private final float[] matrixValues = new float[9];
    private final float[] rotatedPoints = new float[8];
    private final float[] touchPoint = new float[2];
    private final float[] localPoints = new float[8];
    private final float[] matrixMappedPoints = new float[8];
    private final RectF boundsRect = new RectF();
    private final Matrix matrix = new Matrix();
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public Sticker() {
    }

    public abstract void draw(Canvas canvas);

    public abstract Drawable getDrawable();

    public abstract int getHeight();

    public abstract int getWidth();

    /**
     * Turns the mapped corners and the touch point back by the sticker's rotation so the corners
     * form an axis-aligned box, then uses a plain RectF containment test. Example: at 30 degrees
     * both are rotated by -30 around the origin, which leaves the corners as an upright box.
     */
    public boolean containsPoint(float[] point) {
        Matrix rotation = new Matrix();
        rotation.setRotate(-this.getRotation());
        this.fillLocalPoints(this.localPoints);
        this.mapPoints(this.matrixMappedPoints, this.localPoints);
        rotation.mapPoints(this.rotatedPoints, this.matrixMappedPoints);
        rotation.mapPoints(this.touchPoint, point);
        BoundsHelper.computeBounds(this.boundsRect, this.rotatedPoints);
        return this.boundsRect.contains(this.touchPoint[0], this.touchPoint[1]);
    }

    /**
     * Slots are filled as top-left, top-right, bottom-left and bottom-right of the unflipped
     * content. A horizontal flip swaps x between 0 and width, and a vertical flip swaps y.
     * Example: 100x50 flipped horizontally gives (100,0), (0,0), (100,50), (0,50).
     */
    public void fillLocalPoints(float[] points) {
        if(!this.flippedHorizontally) {
            if(!this.flippedVertically) {
                points[0] = 0f;
                points[1] = 0f;
                points[2] = this.getWidth();
                points[3] = 0f;
                points[4] = 0f;
                points[5] = this.getHeight();
                points[6] = this.getWidth();
                points[7] = this.getHeight();
            }
            else {
                points[0] = 0f;
                points[1] = this.getHeight();
                points[2] = this.getWidth();
                points[3] = this.getHeight();
                points[4] = 0f;
                points[5] = 0f;
                points[6] = this.getWidth();
                points[7] = 0f;
            }
        }
        else if(!this.flippedVertically) {
            points[0] = this.getWidth();
            points[1] = 0f;
            points[2] = 0f;
            points[3] = 0f;
            points[4] = this.getWidth();
            points[5] = this.getHeight();
            points[6] = 0f;
            points[7] = this.getHeight();
        }
        else {
            points[0] = this.getWidth();
            points[1] = this.getHeight();
            points[2] = 0f;
            points[3] = this.getHeight();
            points[4] = this.getWidth();
            points[5] = 0f;
            points[6] = 0f;
            points[7] = 0f;
        }
    }

    /**
     * This is the local center, not the screen one: a 100x50 sticker gives (50,25), and the 2f
     * divisor keeps odd sizes fractional.
     */
    public void getCenter(PointF center) {
        center.set(this.getWidth() / 2f, this.getHeight() / 2f);
    }

    public float getRotation() {
        return this.getRotationFromMatrix(this.matrix);
    }

    public void mapCenterPoint(PointF center, float[] dst, float[] src) {
        this.getCenter(center);
        src[0] = center.x;
        src[1] = center.y;
        this.mapPoints(dst, src);
        center.set(dst[0], dst[1]);
    }

    public void mapPoints(float[] dst, float[] src) {
        this.matrix.mapPoints(dst, src);
    }

    /**
     * Returns the live matrix rather than a copy, so callers that change it move the sticker
     * directly; setMatrix instead copies values in.
     */
    public Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * Reads x scale and x skew. For a pure 30 degree rotation they are 0.866 and -0.5, atan2 gives
     * -30 degrees, and the negation returns 30. Uniform scaling multiplies both values alike and
     * leaves the angle unchanged.
     */
    public float getRotationFromMatrix(Matrix matrix) {
        return (float)Math.toDegrees(-Math.atan2(this.getMatrixValue(matrix, 1), this.getMatrixValue(matrix, 0)));
    }

    public float getMatrixValue(Matrix matrix, int index) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[index];
    }

    public boolean isFlippedHorizontally() {
        return this.flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return this.flippedVertically;
    }

    public Sticker setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
        return this;
    }

    public Sticker setFlippedVertically(boolean flippedVertically) {
        this.flippedVertically = flippedVertically;
        return this;
    }

    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }
}
