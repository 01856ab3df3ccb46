package com.lanrotor.make_money_apk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

// Opens LaunchActivity as the launcher does and plays the user and the main looper, for the start and the tests.
public class AppRunner {

    // the folder that the update server stand-in serves: the sample in stubs/ unless -Dserve names another
    public static final File SERVED = new File(System.getProperty("serve", "stubs"));

    public static ActivityController<LaunchActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup();
    }

    // the user's answer to the storage permission request
    public static void answerPermission(LaunchActivity activity, boolean grant) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(111, new String[]{permission}, new int[]{result});
    }

    // runs the main looper until done holds, for ten seconds at most
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static boolean gameShown(LaunchActivity activity) {
        return activity.nativeAndroid.getRootFrameLayout().getParent() != null;
    }
}
