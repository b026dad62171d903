/*
 * Routes process lifecycle events to AppOpenManager: only ON_START is handled, by calling
 * onStart(), and ON_ANY dispatches return at once because the manager has no method for them.
 */
package com.telbetro.lyricalvideomaker.Ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, approveCall() must allow the call before onStart() runs.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                manager.onStart();
                return;
            }
            return;
        }
    }
}
