// Stand-in for the ironSource mediation SDK, which is not served: every load ends in "no fill"
// through the listener the code gave, posted on the main thread; nothing is ever shown.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize LARGE = new ISBannerSize();

    private ISBannerSize() {
    }
}
