// Stand-in for the ironSource mediation SDK, which is not served: every load ends in "no fill"
// through the listener the code gave, posted on the main thread; nothing is ever shown.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * An empty view; it is never filled.
 */
public class IronSourceBannerLayout extends FrameLayout {

    BannerListener bannerListener;

    IronSourceBannerLayout(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
