/*
 * Checks LaunchActivity's start-up paths from outside: the storage permission request, the big and
 * small hot updates from a local UpdateServer, the retry after a failed update, the forced APK
 * update dialog, and the calls the game makes through the engine once it is shown. Each test gets
 * a fresh temporary cache as PRELOAD_PATH and a fresh server. The app is steered through the
 * versions stored in the gameuser_money preferences, the permission grant and the files the server
 * holds. Any wait for the game fails the test if the engine's root view is not attached within ten
 * seconds.
 */
package com.lanrotor.make_money_apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;

import example.game.UpdateServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

// Each job run from LaunchActivity as the launcher opens it, against the update server stand-in serving stubs/.
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * The folder is deleted after each test, so no downloaded file carries over.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UpdateServer server;
    private File gameDir;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // PRELOAD_PATH is static and must be set before launch, and each test points it at its own
        // folder.
        LaunchActivity.PRELOAD_PATH = temp.getRoot() + "/cache/";
        gameDir = new File(LaunchActivity.PRELOAD_PATH + "http/game.example/make_money/");
        // Robolectric gives every test a fresh application, so these preferences start empty.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("gameuser_money", Context.MODE_PRIVATE);
        server = UpdateServer.start(AppRunner.SERVED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void grantAtStart() {
        // Grants before launch, unlike answerPermission, which replies to a request the app has
        // already made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void storeVersions(String big, String small) {
        // commit writes at once, so the values are in place before the activity reads them.
        prefs.edit().putString("makemoney_hotUpdateVersion", big).putString("makemoney_hotUpdateSubVersion", small).commit();
    }

    private ActivityController<LaunchActivity> startedGame() throws Exception {
        // These match the versions the served config leads to in the full update test, so no hot
        // update runs.
        storeVersions("1.0.1", "1.0.11");
        grantAtStart();
        return launchUntilGameShown();
    }

    private ActivityController<LaunchActivity> launchUntilGameShown() throws Exception {
        ActivityController<LaunchActivity> controller = AppRunner.launch();
        assertTrue(AppRunner.runUntil(() -> AppRunner.gameShown(controller.get())));
        return controller;
    }

    @Test
    public void refusedPermissionToastsAndDownloadsNothing() {
        LaunchActivity activity = AppRunner.launch().get();
        // Without a grant the app asks at launch, with request code 111.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);

        AppRunner.answerPermission(activity, false);
        // Runs whatever the answer posted to the main looper, the toast included.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("权限被禁用无法开始游戏", ShadowToast.getTextOfLatestToast());
        // Nothing may be downloaded, so not even the cache folder is created.
        assertFalse(new File(LaunchActivity.PRELOAD_PATH).exists());
        assertFalse(AppRunner.gameShown(activity));
    }

    @Test
    public void grantedPermissionRunsBigAndSmallHotUpdateThenStartsGame() throws Exception {
        LaunchActivity activity = AppRunner.launch().get();
        AppRunner.answerPermission(activity, true);

        // Both updates run in the background, so the looper is driven until the game appears.
        assertTrue(AppRunner.runUntil(() -> AppRunner.gameShown(activity)));
        // tv is private, so reflection reads the last status text the app showed.
        Field tv = LaunchActivity.class.getDeclaredField("tv");
        tv.setAccessible(true);
        assertEquals("更新完成,请稍候...", ((TextView) tv.get(activity)).getText().toString());
        assertTrue(new File(gameDir, "index.html").isFile());
        assertTrue(new File(gameDir, "js/main.js").isFile());
        assertTrue(new File(gameDir, "resource/sub.json").isFile());
        // The downloaded archives are removed after unpacking, and only their contents stay.
        assertFalse(new File(gameDir, "game.zip").exists());
        assertFalse(new File(gameDir, "subgame.zip").exists());
        // The stored versions are those of the served config: 1.0.1 for the big update and 1.0.11
        // for the small one.
        assertEquals("1.0.1", prefs.getString("makemoney_hotUpdateVersion", null));
        assertEquals("1.0.11", prefs.getString("makemoney_hotUpdateSubVersion", null));
    }

    @Test
    public void failedUpdateStartsGameAndIsRetriedOnNextStart() throws Exception {
        grantAtStart();
        // An empty folder makes every request a 404, so the first start finds no config at all.
        File root = temp.newFolder("server");
        server.stop();
        server = UpdateServer.start(root);
        // The game still starts without any config.
        launchUntilGameShown();

        File cfg = new File(root, "make_money/hotUpdate/gameAppCfg.json");
        cfg.getParentFile().mkdirs();
        // Only the config is copied, not the files it points to, so this start finds an update but
        // cannot fetch it.
        Files.copy(new File(AppRunner.SERVED, "make_money/hotUpdate/gameAppCfg.json").toPath(), cfg.toPath());
        // A partial game.zip from a broken-off download must not count as a finished update.
        Files.write(new File(gameDir, "game.zip").toPath(), "left over from a download that broke off".getBytes(StandardCharsets.UTF_8));
        launchUntilGameShown();
        // No version is stored after a failed update, so the next start tries again.
        assertEquals(null, prefs.getString("makemoney_hotUpdateVersion", null));
        assertEquals(null, prefs.getString("makemoney_hotUpdateSubVersion", null));

        server.stop();
        // With the full folder served again, the third start completes the update.
        server = UpdateServer.start(AppRunner.SERVED);
        launchUntilGameShown();
        assertTrue(new File(gameDir, "index.html").isFile());
        assertEquals("1.0.1", prefs.getString("makemoney_hotUpdateVersion", null));
    }

    @Test
    public void smallHotUpdateAloneWhenBigVersionIsCurrent() throws Exception {
        // The big version already matches the served one and the small version 1.0.01 differs from
        // the served 1.0.11, so only the small update should run.
        storeVersions("1.0.1", "1.0.01");
        grantAtStart();
        LaunchActivity activity = AppRunner.launch().get();

        assertTrue(AppRunner.runUntil(() -> AppRunner.gameShown(activity)));
        assertTrue(new File(gameDir, "resource/sub.json").isFile());
        // index.html comes only with the big update, so its absence shows that the big update was
        // skipped.
        assertFalse(new File(gameDir, "index.html").exists());
        assertEquals("1.0.11", prefs.getString("makemoney_hotUpdateSubVersion", null));
    }

    @Test
    public void nothingToUpdateStartsGameAtOnce() throws Exception {
        LaunchActivity activity = startedGame().get();

        // An empty list, not null, means the game folder exists but nothing was downloaded into
        // it.
        assertArrayEquals(new String[0], gameDir.list());
        // Six interfaces: egretInit, sendToNative, rewardVedio and the three @ events checked in
        // gameCallsAreAnswered.
        assertEquals(6, activity.nativeAndroid.interfaces.size());
    }

    @Test
    public void newerApkOpensUpdateDialogAndInstallsTheDownload() throws Exception {
        server.stop();
        File root = temp.newFolder("server");
        File cfg = new File(root, "make_money/hotUpdate/gameAppCfg.json");
        cfg.getParentFile().mkdirs();
        // Empty hot update URLs keep the hot updates out of the way, and the dialog is expected
        // because ApkVersionCode 2 is above the version code the app reports.
        Files.write(cfg.toPath(), ("{\"hotUpdateUrl\":\"\",\"hotUpdateVersion\":\"1.0.0\",\"hotUpdateSubUrl\":\"\","
                + "\"hotUpdateSubVersion\":\"1.0.01\",\"ApkVersionCode\":2,"
                + "\"ApkDownLoadUrl\":\"http://game.example/make_money/apk/new.apk\"}").getBytes(StandardCharsets.UTF_8));
        byte[] apk = "the new apk".getBytes(StandardCharsets.UTF_8);
        new File(root, "make_money/apk").mkdirs();
        Files.write(new File(root, "make_money/apk/new.apk").toPath(), apk);
        server = UpdateServer.start(root);
        grantAtStart();
        LaunchActivity activity = AppRunner.launch().get();

        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        Button yes = dialog.findViewById(R.id.yes);
        Button no = dialog.findViewById(R.id.no);
        assertEquals("下载", yes.getText().toString());
        assertEquals("取消", no.getText().toString());
        // Cancel must close the dialog.
        no.performClick();
        assertFalse(dialog.isShowing());

        // Reopens the same dialog to test the download button.
        dialog.show();
        yes.performClick();
        assertFalse(dialog.isShowing());
        Intent[] installer = new Intent[1];
        // The download runs on a worker thread, so the looper is driven until the installer intent
        // is started. The one-slot array lets the lambda hand the intent out.
        assertTrue(AppRunner.runUntil(() -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The file handed to the installer holds exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
        // The latest dialog is now the progress dialog, and it must be closed once the download
        // ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The game never starts while a forced update is pending.
        assertFalse(AppRunner.gameShown(activity));
    }

    @Test
    public void gameCallsAreAnswered() throws Exception {
        EgretNativeAndroid engine = startedGame().get().nativeAndroid;

        // The game sends its ad settings as appId#posId#channel, split on #.
        engine.interfaces.get("egretInit").callback("appId#posId#2");
        // In reply the app sends the device ID and the language to the game.
        assertTrue(engine.sent.contains("updateDeviceId:" + DevicedUtil.getDeviceID()));
        assertTrue(engine.sent.contains("updateLanguage:" + Locale.getDefault().getLanguage()));
        assertEquals("appId", RewardVideoActivity.GDT_APP_ID);
        assertEquals("posId", RewardVideoActivity.POS_ID);
        assertEquals(2, RewardVideoActivity.GDT_CHANNEL);

        engine.interfaces.get("sendToNative").callback("hi");
        // Each sendToNative message is echoed back through sendToJS with a prefix.
        assertEquals("sendToJS:Get message: hi", engine.sent.get(engine.sent.size() - 1));
        assertTrue(engine.interfaces.keySet().containsAll(Arrays.asList("@onState", "@onError", "@onJSError")));
    }

    @Test
    public void rewardVideoRewardsTheGameOnceTheAdSdkIsSetUp() throws Exception {
        LaunchActivity activity = startedGame().get();
        EgretNativeAndroid engine = activity.nativeAndroid;
        // Setting up with a null app ID leaves the ad SDK uninitialised, so the first video fails
        // to load.
        GDTADManager.getInstance().initWith(activity, null);

        // rewardVedio from the game starts RewardVideoActivity.
        engine.interfaces.get("rewardVedio").callback("");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The failed load finishes the activity, and no reward is sent.
        assertTrue(Robolectric.buildActivity(RewardVideoActivity.class, intent).setup().get().isFinishing());
        assertTrue(engine.sent.stream().noneMatch(sent -> sent.startsWith("rewardVedio:")));

        // After egretInit hands over the ad settings, the same intent loads the video, rewards and
        // closes.
        engine.interfaces.get("egretInit").callback("appId#posId#2");
        assertTrue(Robolectric.buildActivity(RewardVideoActivity.class, intent).setup().get().isFinishing());
        // The reward reaches the game with the placement ID from egretInit.
        assertTrue(engine.sent.contains("rewardVedio:posId"));
    }

    @Test
    public void pauseResumeAndBackReachTheEngine() throws Exception {
        ActivityController<LaunchActivity> controller = startedGame();
        EgretNativeAndroid engine = controller.get().nativeAndroid;

        // Each life-cycle step is passed on to the engine, and its recorded state shows which one.
        controller.pause();
        assertEquals("paused", engine.state);
        controller.resume();
        assertEquals("resumed", engine.state);
        // The back key ends the game in the engine.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("exited", engine.state);
    }
}
