// Stand-in for com.arthenica.mobileffmpeg.ExecuteCallback (mobile-ffmpeg, not served): called on
// the main thread when an FFmpeg.executeAsync run ends.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
