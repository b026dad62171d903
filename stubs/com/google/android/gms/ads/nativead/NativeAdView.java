// Stand-in for the Google Mobile Ads SDK, which is not served: every load ends in "no fill"
// through the listener the code gave, posted on the main thread; nothing is ever shown.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
