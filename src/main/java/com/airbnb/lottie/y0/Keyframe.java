package com.airbnb.lottie.y0;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

/**
 * One animation segment from startValue to endValue. Its frame range is also exposed as progress
 * values.
 */
public class Keyframe<T> {
    private final LottieComposition a;
    public final T startValue;
    public T endValue;
    public final Interpolator interpolator;
    public final Interpolator e;
    public final Interpolator f;
    public final float startFrame;
    public Float endFrame;

    // sentinel values mark a cache that has not been filled yet
    private float i = -3987645.8F;
    private float j = -3987645.8F;
    private int k = 784923401;
    private int l = 784923401;

    /**
     * Float.MIN_VALUE marks these progress caches as not yet computed.
     */
    private float m = Float.MIN_VALUE;
    private float n = Float.MIN_VALUE;

    public PointF o = null;
    public PointF p  = null;


    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.a = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.e = null;
        this.f = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Separate x and y interpolators. The single interpolator is left null.
     */
    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.a = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.e = xInterpolator;
        this.f = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.a = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.e = xInterpolator;
        this.f = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Static keyframe with no composition. Its progress range is always [0, 1).
     */
    public Keyframe(T value) {
        this.a = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.e = null;
        this.f = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * The range is half-open: progress equal to b() belongs to the next keyframe.
     */
    public boolean a(float progress) {
        return progress >= e() && progress < this.b();
    }

    /**
     * Progress where this keyframe ends; a null endFrame means it lasts to 1.0. For example, with
     * frames 10 to 40 and a divisor of 60, e() + 30/60 gives e() + 0.5.
     */
    public float b() {
        if (this.a == null) {
            return 1.0F;
        } else {
            if (this.n == Float.MIN_VALUE) {
                if (this.endFrame == null) {
                    this.n = 1.0F;
                } else {
                    float durationFrames = this.endFrame - this.startFrame;
                    float durationProgress = durationFrames / this.a.getDurationFrames();
                    this.n = this.e() + durationProgress;
                }
            }
            return this.n;
        }
    }

    /**
     * Casts endValue on first use, so T must be Float here. A null value fails on unboxing.
     */
    public float c() {
        if (this.j == -3987645.8F) {
            this.j = (Float)this.endValue;
        }

        return this.j;
    }

    /**
     * Same as c(), but T must be Integer.
     */
    public int d() {
        if (this.l == 784923401) {
            this.l = (Integer)this.endValue;
        }

        return this.l;
    }

    public float e() {
        if (this.a == null) {
            return 0.0F;
        } else {
            if (this.m == Float.MIN_VALUE) {
                // For example, startFrame 30, a.getStartFrame() of 0 and a.getDurationFrames() of 60 give 30/60 = 0.5.
                this.m = (this.startFrame - this.a.getStartFrame()) / this.a.getDurationFrames();
            }

            return this.m;
        }
    }

    public float f() {
        if (this.i == -3987645.8F) {
            this.i = (Float)this.startValue;
        }

        return this.i;
    }

    public int g() {
        if (this.k == 784923401) {
            this.k = (Integer)this.startValue;
        }

        return this.k;
    }

    /**
     * True only when no interpolator of either kind was given.
     */
    public boolean h() {
        return this.interpolator == null && this.e == null && this.f == null;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
