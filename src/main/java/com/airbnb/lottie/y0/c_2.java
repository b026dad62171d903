package com.airbnb.lottie.y0;

public class c_2<T> {
    private final b_2<T> a = new b_2<>();
    protected T b;

    public c_2() {
        this.b = null;
    }

    public c_2(T value) {
        this.b = value;
    }

    public final void c(com.airbnb.lottie.s0.c.a_2<?, ?> animation) {
    }

    /**
     * By default returns the fixed value and ignores frameInfo.
     */
    public T a(b_2<T> frameInfo) {
        return this.b;
    }

    /**
     * One frameInfo object is refilled on every call, so a() must not keep it and calls must not
     * overlap.
     */
    public final T b(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        b_2<T> frameInfo = this.a;
        frameInfo.h(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress);
        return this.a(frameInfo);
    }
}
