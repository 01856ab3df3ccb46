/*
 * Shows one rewarded video ad without a layout of its own. onCreate loads the ad, a load that
 * succeeds shows it at once, and the reward goes to the game through LaunchActivity's engine. A
 * close or an error finishes the activity. The ad settings are static fields that must be filled
 * before the activity starts.
 */
package com.lanrotor.make_money_apk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

//激励视频界面
public class RewardVideoActivity extends Activity implements RewardVideoADListener {

    private final String TAG = "RewardVideoActivity";

    //广点通配置 由游戏egretInit传入
    public static String GDT_APP_ID = "";
    public static String POS_ID = "";
    public static int GDT_CHANNEL = 0;

    private RewardVideoAD rewardVideoAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses whatever POS_ID holds when the activity is created, and an empty ID is passed on
        // unchanged.
        rewardVideoAD = new RewardVideoAD(this, POS_ID, this);
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        rewardVideoAD.showAD();
    }

    @Override
    public void onReward() {
        Log.d(TAG, "激励视频奖励 广告位" + POS_ID);
        // Needs LaunchActivity.instance to be set, and hands the placement ID to the game under
        // the name rewardVedio.
        LaunchActivity.instance.nativeAndroid.callExternalInterface("rewardVedio", POS_ID);
    }

    @Override
    public void onADClose() {
        finish();
    }

    @Override
    public void onError(AdError error) {
        Log.e(TAG, "激励视频失败: " + error.getErrorCode() + " " + error.getErrorMsg());
        finish();
    }
}
