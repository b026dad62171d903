/*
 * Holds one segment of an animated value: a start and end value, the frames where the segment
 * begins and ends, and either one interpolator or separate x and y interpolators. Frame numbers
 * are turned into progress fractions of the composition's length, worked out on first use and
 * cached, and containsProgress() tests a progress against that range. The float and int getters
 * unbox the values once and cache them. Because the caches fill on first read, the public endValue
 * and endFrame must be set before any getter is called.
 */
package com.airbnb.lottie.y0;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    /**
     * Null only through the single-value constructor; the progress getters then return 0 and 1
     * without reading any frame.
     */
    private final LottieComposition composition;
    public final T startValue;
    public T endValue;
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final float startFrame;
    /**
     * Boxed so that null can stand for an open end, which getEndProgress() treats as progress 1.0.
     */
    public Float endFrame;

    // sentinel values mark a cache that has not been filled yet
    private float startValueFloat = -3987645.8F;
    private float endValueFloat = -3987645.8F;
    private int startValueInt = 784923401;
    private int endValueInt = 784923401;

    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number; a computed progress
     * that happens to equal it is simply computed again on the next read.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    /**
     * Null by default and never read by this class.
     */
    public PointF pathCp1 = null;
    public PointF pathCp2 = null;


    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Used when the two axes of a point ease differently; the single interpolator stays null.
     */
    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Makes a constant keyframe: with no composition it spans progress 0 to 1, and with no
     * interpolator isStatic() reports true.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * The range is half-open: progress equal to getEndProgress() belongs to the next keyframe.
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < this.getEndProgress();
    }

    /**
     * Progress where this keyframe ends; a null endFrame means it lasts to 1.0. For example, with
     * frames 10 to 40 and a divisor of 60, getStartProgress() + 30/60 gives getStartProgress() + 0.5.
     */
    public float getEndProgress() {
        if (this.composition == null) {
            return 1.0F;
        } else {
            if (this.endProgress == Float.MIN_VALUE) {
                if (this.endFrame == null) {
                    this.endProgress = 1.0F;
                } else {
                    // The length is divided by the composition's duration and added to the start,
                    // so the start-frame offset enters only once, through getStartProgress().
                    float durationFrames = this.endFrame - this.startFrame;
                    float durationProgress = durationFrames / this.composition.getDurationFrames();
                    this.endProgress = this.getStartProgress() + durationProgress;
                }
            }
            return this.endProgress;
        }
    }

    public float getEndValueFloat() {
        // The cast and unboxing fail unless endValue is a non-null Float; after the first read, a
        // later change to endValue is not seen.
        if (this.endValueFloat == -3987645.8F) {
            this.endValueFloat = (Float)this.endValue;
        }

        return this.endValueFloat;
    }

    /**
     * Same as getEndValueFloat(), but T must be Integer.
     */
    public int getEndValueInt() {
        if (this.endValueInt == 784923401) {
            this.endValueInt = (Integer)this.endValue;
        }

        return this.endValueInt;
    }

    public float getStartProgress() {
        if (this.composition == null) {
            return 0.0F;
        } else {
            if (this.startProgress == Float.MIN_VALUE) {
                // For example, startFrame 30, composition.getStartFrame() of 0 and
                // composition.getDurationFrames() of 60 give 30/60 = 0.5.
                this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
            }

            return this.startProgress;
        }
    }

    public float getStartValueFloat() {
        // The same rule holds for startValue: it must be a non-null Float.
        if (this.startValueFloat == -3987645.8F) {
            this.startValueFloat = (Float)this.startValue;
        }

        return this.startValueFloat;
    }

    public int getStartValueInt() {
        // Fails unless startValue is a non-null Integer.
        if (this.startValueInt == 784923401) {
            this.startValueInt = (Integer)this.startValue;
        }

        return this.startValueInt;
    }

    public boolean isStatic() {
        // True only when all three interpolators are null, as the single-value constructor leaves
        // them.
        return this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
