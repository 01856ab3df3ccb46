// Stand-in for the ad SDK's manager (an ad service, not rebuilt here): it only remembers the app id
// it was set up with; rewarded videos load only once that is set.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return isInitialized();
    }

    public boolean isInitialized() {
        return appId != null && !appId.isEmpty();
    }
}
