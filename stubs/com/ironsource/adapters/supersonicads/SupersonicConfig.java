// Stand-in for the ironSource mediation SDK, which is not served: every load ends in "no fill"
// through the listener the code gave, posted on the main thread; nothing is ever shown.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig configObj = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return configObj;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
