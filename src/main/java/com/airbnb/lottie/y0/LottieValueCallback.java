package com.airbnb.lottie.y0;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class c_2<T> {
    private final LottieFrameInfo<T> a = new LottieFrameInfo<>();
    protected T b;

    public c_2() {
        this.b = null;
    }

    public c_2(T value) {
        this.b = value;
    }

    public final void c(BaseKeyframeAnimation<?, ?> animation) {
    }

    /**
     * By default returns the fixed value and ignores frameInfo.
     */
    public T a(LottieFrameInfo<T> frameInfo) {
        return this.b;
    }

    /**
     * One frameInfo object is refilled on every call, so a() must not keep it and calls must not
     * overlap.
     */
    public final T b(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        LottieFrameInfo<T> frameInfo = this.a;
        frameInfo.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress);
        return this.a(frameInfo);
    }
}
