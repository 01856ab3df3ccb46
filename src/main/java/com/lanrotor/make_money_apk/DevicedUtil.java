/*
 * Reads the app's own version code and builds a device ID that stays the same on one device,
 * because it hashes only fixed build properties.
 */
package com.lanrotor.make_money_apk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public class DevicedUtil {

    //应用自身的versionCode
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for the basic package info, whose versionCode is the integer from the
            // manifest.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns 0 when the app's own package cannot be looked up.
            return 0;
        }
    }

    //由设备硬件信息生成的固定ID
    public static String getDeviceID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // nameUUIDFromBytes gives an MD5-based (type 3) UUID, so the same joined build strings
        // always give the same ID.
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }
}
