// Stand-in for the ad SDK's global settings: it keeps the channel it is given.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    private static int channel;

    public static void setChannel(int value) {
        channel = value;
    }
}
