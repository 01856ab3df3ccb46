/*
 * Starts the app twice in a row as a launcher would, against a local UpdateServer serving
 * AppRunner.SERVED. After each start it prints what the start ended with: the screen shown, the
 * toasts, the files in the cache and the stored versions. The cache is wiped only before the first
 * start, so the second start shows what the app does with the files and versions the first one
 * left behind. The storage permission is granted whenever the app asks for it.
 */
package com.lanrotor.make_money_apk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import example.game.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

// The start (mvn -q test -Dtest=AppStart [-Dserve=folder]): opens the app twice as the launcher does,
// against the update server stand-in, and prints what it did. Surefire's own run leaves it out by its name.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends the app's Log output to the console, between the printed steps.
        ShadowLog.stream = System.out;
        Path cache = new File("target/start/cache").getAbsoluteFile().toPath();
        // Deletes the old cache deepest paths first. Reverse order puts children before their
        // folders, and File.delete fails on a folder that is not empty.
        if (Files.exists(cache)) {
            try (Stream<Path> old = Files.walk(cache)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // PRELOAD_PATH is static, so setting it before launch sends the app's downloads into this
        // cache. Paths are joined to it by plain concatenation, hence the trailing slash.
        LaunchActivity.PRELOAD_PATH = cache + "/";
        UpdateServer server = UpdateServer.start(AppRunner.SERVED);
        try {
            for (String run : new String[]{"first", "second"}) {
                System.out.println("===== " + run + " start, serving " + AppRunner.SERVED.getAbsolutePath());
                ActivityController<LaunchActivity> controller = AppRunner.launch();
                LaunchActivity activity = controller.get();
                // Grants only when asked, and the grant stays on the application for the rest of
                // the run.
                if (shadowOf(activity).getLastRequestedPermission() != null) {
                    System.out.println("===== the app asks for the storage permission: granted");
                    AppRunner.answerPermission(activity, true);
                }
                // Waits up to ten seconds for either outcome, the game view attached or any dialog
                // shown. The result is not checked, so a timeout still prints the state it
                // reached.
                AppRunner.runUntil(() -> AppRunner.gameShown(activity) || ShadowDialog.getLatestDialog() != null);
                System.out.println("===== screen: " + (AppRunner.gameShown(activity) ? "the game"
                        : ShadowDialog.getLatestDialog() != null ? "the update dialog" : "no game after 10 s"));
                System.out.println("===== toasts: " + ShadowToast.shownToastCount()
                        + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
                System.out.println("===== files under " + cache + ":");
                try (Stream<Path> files = Files.walk(cache)) {
                    files.filter(Files::isRegularFile).forEach(file -> System.out.println("  " + cache.relativize(file)));
                }
                // The same preferences file in which the hot update versions are stored.
                SharedPreferences prefs = activity.getSharedPreferences("gameuser_money", Context.MODE_PRIVATE);
                System.out.println("===== stored versions: " + prefs.getAll());
                // Tears the activity down before the next start, as closing the app would.
                controller.pause().stop().destroy();
            }
        } finally {
            // Stops the server and clears its proxy settings even when a start throws.
            server.stop();
        }
    }
}
