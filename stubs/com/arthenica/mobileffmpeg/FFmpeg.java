// Stand-in for com.arthenica.mobileffmpeg.FFmpeg (mobile-ffmpeg, not served): runs this machine's
// `ffmpeg` program with exactly the arguments the app gives and reports its exit code.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong();

    /**
     * Runs ffmpeg on a background thread, then calls the callback on the main thread with
     * ffmpeg's exit code (1 if ffmpeg could not be run). Output is discarded and input is empty,
     * so the process can't block on either.
     */
    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = executionIds.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int rc;
                try {
                    List<String> command = new ArrayList<String>();
                    command.add("ffmpeg");
                    command.addAll(Arrays.asList(arguments));
                    rc = new ProcessBuilder(command)
                            .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                            .redirectError(ProcessBuilder.Redirect.DISCARD)
                            .start().waitFor();
                } catch (Exception e) {
                    rc = 1;
                }
                final int returnCode = rc;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        executeCallback.apply(executionId, returnCode);
                    }
                });
            }
        }).start();
        return executionId;
    }
}
