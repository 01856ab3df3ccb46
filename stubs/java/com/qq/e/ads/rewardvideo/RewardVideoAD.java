// Stand-in for the ad SDK's rewarded video (an ad service, not rebuilt here). It plays nothing:
// loading fails through onError while the SDK has no app id from GDTADManager.initWith, else it
// loads; showing it grants the reward and closes.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (GDTADManager.getInstance().isInitialized()) {
            listener.onADLoad();
        } else {
            listener.onError(new AdError(2003, "SDK not initialized"));
        }
    }

    public void showAD() {
        listener.onReward();
        listener.onADClose();
    }
}
