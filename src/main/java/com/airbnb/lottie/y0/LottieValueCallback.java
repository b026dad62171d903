/*
 * Supplies a value to the animation for each frame: getValueInternal() packs the frame data into
 * one reused LottieFrameInfo and passes it to getValue(), which by default returns the value fixed
 * at construction.
 */
package com.airbnb.lottie.y0;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class LottieValueCallback<T> {
    private final LottieFrameInfo<T> frameInfo = new LottieFrameInfo<>();
    protected T value;

    public LottieValueCallback() {
        this.value = null;
    }

    public LottieValueCallback(T value) {
        this.value = value;
    }

    public final void setAnimation(BaseKeyframeAnimation<?, ?> animation) {
    }

    /**
     * Subclasses can override this to derive a value from frameInfo; the default ignores it and
     * may return null.
     */
    public T getValue(LottieFrameInfo<T> frameInfo) {
        return this.value;
    }

    /**
     * One frameInfo object is refilled on every call, so getValue() must not keep it and calls
     * must not overlap.
     */
    public final T getValueInternal(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        this.frameInfo.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress);
        return this.getValue(this.frameInfo);
    }
}
