/*
 * Checks under Robolectric how a Keyframe turns its start and end frames into progress fractions
 * of a composition spanning frames 0 to 60. The tests also check which progress values a keyframe
 * claims and when it counts as static. Each keyframe gets a composition freshly parsed from a
 * minimal JSON string, so the tests share no state. One test also checks that a
 * LottieValueCallback built with a fixed value returns that value whatever frame data it is given.
 */
package com.airbnb.lottie.y0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyframeTest {

    /** Frames 0 to 60; Lottie keeps the end frame 0.01 short of "op". */
    private static LottieComposition composition() {
        return LottieCompositionFactory.fromJsonStringSync(
                "{\"v\":\"5.5.0\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":10,\"h\":10,\"layers\":[]}", null).getValue();
    }

    @Test
    public void readmeExampleProgressRangeAndValueCallback() {
        // Start frame 30 of the 0 to 60 span gives 30/60 = 0.5. End frame 60 gives about 1.0, and
        // the 0.001 tolerance covers the end frame falling 0.01 short.
        Keyframe<Float> keyframe = new Keyframe<>(composition(), 1f, 2f, new LinearInterpolator(), 30f, 60f);
        assertEquals(0.5f, keyframe.getStartProgress(), 0.001f);
        assertEquals(1.0f, keyframe.getEndProgress(), 0.001f);
        assertTrue(keyframe.containsProgress(0.75f));
        assertEquals(1f, keyframe.getStartValueFloat(), 0f);
        assertEquals(2f, keyframe.getEndValueFloat(), 0f);

        LottieValueCallback<String> callback = new LottieValueCallback<>("Happy Birthday");
        assertEquals("Happy Birthday", callback.getValueInternal(30f, 60f, "a", "b", 0.5f, 0.5f, 0.75f));
    }

    @Test
    public void rangeIsHalfOpen() {
        Keyframe<Float> first = new Keyframe<>(composition(), 0f, 1f, null, 0f, 30f);
        Keyframe<Float> second = new Keyframe<>(composition(), 1f, 2f, null, 30f, 60f);
        // The boundary between two adjacent keyframes (0.5 here) must belong to exactly one of
        // them. The range includes its start and excludes its end.
        float boundary = first.getEndProgress();
        assertFalse(first.containsProgress(boundary));
        assertTrue(second.containsProgress(boundary));
        assertTrue(first.containsProgress(0f));
        assertFalse(first.containsProgress(-0.01f));
    }

    @Test
    public void nullEndFrameLastsToTheEnd() {
        // A null end frame makes the end progress exactly 1.0, with no tolerance needed.
        Keyframe<Integer> keyframe = new Keyframe<>(composition(), 3, null, null, 45f, null);
        assertEquals(1.0f, keyframe.getEndProgress(), 0f);
        assertEquals(3, keyframe.getStartValueInt());
        assertTrue(keyframe.containsProgress(0.99f));
    }

    @Test
    public void staticKeyframeCoversZeroToOne() {
        Keyframe<Integer> keyframe = new Keyframe<>(7);
        assertEquals(0f, keyframe.getStartProgress(), 0f);
        assertEquals(1f, keyframe.getEndProgress(), 0f);
        assertTrue(keyframe.containsProgress(0f));
        // Even a static keyframe excludes 1 itself, following the same half-open rule.
        assertFalse(keyframe.containsProgress(1f));
        assertEquals(7, keyframe.getEndValueInt());
        assertTrue(keyframe.isStatic());
    }

    @Test
    public void hIsFalseWithAnyInterpolator() {
        // One non-null interpolator makes the keyframe non-static, whether single or per axis.
        // Only the form with every interpolator null is static.
        assertFalse(new Keyframe<>(composition(), 0f, 1f, new LinearInterpolator(), 0f, 30f).isStatic());
        assertFalse(new Keyframe<>(composition(), 0f, 1f, new LinearInterpolator(), null, 0f, 30f).isStatic());
        assertFalse(new Keyframe<>(composition(), 0f, 1f, null, new LinearInterpolator(), 0f, 30f).isStatic());
        assertTrue(new Keyframe<>(composition(), 0f, 1f, null, 0f, 30f).isStatic());
    }
}
