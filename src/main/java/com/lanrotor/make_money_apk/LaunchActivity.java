/*
 * Starts an Egret native game: it checks OpenGL ES and storage permission, then on a worker thread
 * fetches a JSON config. From that config it decides between a forced APK update and resource hot
 * updates, downloads and unzips hot-update zips into the game's cache folder, and finally shows
 * the game view. The worker never touches views; it posts numbered messages to the handler, which
 * runs on the main thread and drives the progress bar, the update dialog and the game start.
 * Download sizes and the two update flags are fields written by the worker and read by the
 * handler. Once the game view is up, JavaScript calls reach native code through named external
 * interfaces.
 */
package com.lanrotor.make_money_apk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Random;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {


    private final String TAG = "LaunchActivity";
    /**
     * Fetched by LoadResDataCfg with a random query parameter appended.
     */
    private final String APP_CFG_URL = "http://game.example/make_money/hotUpdate/gameAppCfg.json";

    //保存用户信息
    private final String PREFERENCE_KEY = "gameuser_money";
    /**
     * These SharedPreferences keys hold the last big and small hot-update versions that finished
     * downloading and unzipping; when a key is absent, initBigVersion or initSmallVersion is used
     * instead.
     */
    private final String LOCAL_HOT_UPDATE_KEY = "makemoney_hotUpdateVersion";
    private final String LOCAL_HOT_UPDATE_SUB_KEY = "makemoney_hotUpdateSubVersion";
    /**
     * Set by the worker thread in startLoadRes and read by the handler to split the progress bar
     * between the two downloads.
     */
    private Boolean needSubUpdate = false;
    private Boolean needBigUpdate = false;

    /**
     * Set in onCreate only after the OpenGL check passes; the download button in showUpdateDialog
     * hands it to UpdateManager.
     */
    public static LaunchActivity instance;
    public static String TAG_STATE = "状态";

    private final int REQUEST_CODE_STORAGE = 111;

    /**
     * Both defaults are compared as plain strings, so on a first launch with no saved versions
     * "1.0.0" and "1.0.01" are compared against the server values.
     */
    public static String initBigVersion = "1.0.0";
    public static String initSmallVersion = "1.0.01";

    /**
     * Also the source of the cache subfolder name, through getFileDirByUrl.
     */
    public static String GAME_URL = "http://game.example/make_money/index.html";

    //本地cache目录 注意结尾斜杠
    public static String PRELOAD_PATH = "/sdcard/make_money/";
    /**
     * Filled from the config's ApkDownLoadUrl before the forced-update message is sent.
     */
    public static String DOWN_APK_URL= "";
    private static String[] permissions ={Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Written by downloadGameRes on the worker thread and read by the handler; the total is the
     * HTTP content length of the current zip, and the current value is the bytes written so far,
     * reset to 0 for each download.
     */
    private  static int HotFileTotalLength = 0;
    private  static int HotFileCurrLoadLength = 0;

    public EgretNativeAndroid nativeAndroid;
    private ProgressBar pb;//文件加载
    private TextView tv;//文件标识
    private UpdateDialog updateDialog;//文件更新弹窗

    /**
     * Configures the native player, then either asks for storage permission or starts the
     * hot-update check at once; in the first case onRequestPermissionsResult starts it once the
     * permission is granted. Both early returns leave the activity with no content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);

        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }


        instance = this;

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        //游戏缓存
        nativeAndroid.config.preloadPath = PRELOAD_PATH;


        // Must follow the config assignments above, since preloadPath decides where cached game
        // files live.
        if (!nativeAndroid.initialize(GAME_URL)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        boolean hasRequestPermission = false;


        //需要请求权限的平台
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPerm = this.checkSelfPermission(permissions[0]);
            if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                hasRequestPermission = true;
                this.requestPermissions(permissions, REQUEST_CODE_STORAGE);
            }
        }

        if (!hasRequestPermission) {
            startLoadRes();
        }
    }



    /**
     * Only a grant for REQUEST_CODE_STORAGE starts loading; a denial or an empty result shows a
     * toast, and the activity stays blank with no retry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        //权限请求回调 未授权时提示
        if (grantResults.length >= 1) {
            Log.d("权限请求结果", ""+grantResults[0]+"aaa"+requestCode+"bbb"+grantResults[0]);
        }
        switch (requestCode) {
            case REQUEST_CODE_STORAGE: // 获取到了存储权限
                if (grantResults.length >= 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLoadRes();
                }else{

                  Toast.makeText(LaunchActivity.this, "权限被禁用无法开始游戏", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    //处理UI显示handler
    private Handler handler = new Handler() {

        // The handler is built as a field on the main thread, so these cases run on the UI thread
        // even though the messages come from the download thread. Codes: 100 shows the progress
        // layout, 101 the forced-update dialog, 0 sets the bar maximum, 1 and 11 report big and
        // small download progress, and 2 starts the game.
        public void handleMessage(Message msg) {

            if(!Thread.currentThread().isInterrupted()){
                switch(msg.what){

                    case 100://更新界面
                        showHotUpdateView();

                        break;

                    case 101://显示强制更新
                        showUpdateDialog();

                        break;

                    case 0://设置文件总长度
                        pb.setMax(HotFileTotalLength);
                        Log.i("文件长度----------->",""+pb.getMax());

                        break;

                    // Example with a small update pending: 500 of 1000 bytes sets the bar to 400
                    // and the text to 500*100/1000*0.8 = 40%, so the big download fills at most
                    // 80%.
                    case 1://更新大版本的进度
                        if(needSubUpdate){//有小版本更新 占比0.8
                            pb.setProgress((int)(HotFileCurrLoadLength*0.8));
                        }else{
                            pb.setProgress(HotFileCurrLoadLength);
                        }

                        int progress;
                        if(needSubUpdate){//有小版本更新 占比0.8
                            progress = (int) (HotFileCurrLoadLength*100L/HotFileTotalLength*0.8);
                        }else{
                            progress = (int) (HotFileCurrLoadLength*100L/HotFileTotalLength);
                        }


                        tv.setText("更新进度："+ progress +"%");
                        break;

                    // When a big download ran first, the bar moves only once this file passes 80%
                    // of its own length, and the text keeps what the big download last set; when
                    // this is the only download, it reports its own percentage.
                    case 11://更新小版本的进度
                        if(needBigUpdate){//大版本前置更新了 进度在 0.8-1
                            if( (HotFileCurrLoadLength*100L)/HotFileTotalLength > 80){
                                pb.setProgress(HotFileCurrLoadLength);
                            }

                        }else{
                            pb.setProgress(HotFileCurrLoadLength);

                            progress = (int) (HotFileCurrLoadLength*100L/HotFileTotalLength);



                            Log.d(TAG_STATE, "小版本有大的进度"+progress);
                            tv.setText("更新进度："+ progress +"%");
                        }
                        break;

                    // pb is null when no update was needed and the progress layout was never
                    // shown; the game starts either way.
                    case 2://全部完成

                        if (pb!= null) {
                            pb.setProgress(HotFileTotalLength);
                            tv.setText("更新完成,请稍候...");
                        }
                        startGame();
                        //结束
                        break;
                }
            }
        }
    };

    /**
     * Shown when the installed version code is below the server's; the worker sends no message 2
     * on this path, so the game view is not shown from here.
     */
    private void showUpdateDialog(){


        //更新弹窗
        updateDialog = new UpdateDialog(LaunchActivity.this,R.style.MyDialog);


        updateDialog.show();

        updateDialog.setYesOnclickListener("下载", new UpdateDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                // Runs when the user taps 下载; the activity and the dialog are passed to
                // UpdateManager for the APK download.
                UpdateManager _updateAppMgr = new UpdateManager(LaunchActivity.instance, updateDialog);
                //这里执行处理下载链接和界面
                _updateAppMgr.downloadAPK();
            }
        });

        updateDialog.setCanceledOnTouchOutside(false);


        updateDialog.setNoOnclickListener("取消", new UpdateDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {

               // Cancel only dismisses the dialog; nothing on this path starts the game
               // afterwards.
               updateDialog.dismiss();
            }
        });
    }

    //开始游戏
    private void startGame() {
        // The interfaces are registered before the root layout replaces the progress view, so they
        // exist before the game view is attached.
        Log.d(TAG_STATE,"开始游戏场景");
        this.setExternalInterfaces();
        setContentView(nativeAndroid.getRootFrameLayout());
    }
    //显示加载界面
    private void showHotUpdateView() {
        // Must run before any progress message, since cases 0, 1 and 11 use pb and tv.
        setContentView(R.layout.activity_launch);
        pb = findViewById(R.id.download_main_progressBarlist);
        tv = findViewById(R.id.textView);
    }

    /**
     * Runs all network and file work on a new thread and reports back only through handler
     * messages; every path except the forced update ends with message 2.
     */
    public void startLoadRes() {
        Log.d(TAG_STATE,"当前开始处理热更");
        final int currVersionCode = DevicedUtil.getVersionCode(this);

        //new 一个Runnable线程对象
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {

                    // Example: GAME_URL gives "http/game.example/make_money/", so zips land in
                    // "/sdcard/make_money/http/game.example/make_money/"; PRELOAD_PATH needs its
                    // trailing slash for this join.
                    String GAME_DIR = PRELOAD_PATH + getFileDirByUrl(GAME_URL);
                    //保障目录存在
                    File resDirPath = new File(GAME_DIR);
                    if(!resDirPath.exists()){
                        resDirPath.mkdirs();
                    }

                    // If loadJson returns null, the getString below throws, and the catch turns
                    // that into message 2.
                    JSONObject gameCfgData = LoadResDataCfg();

                    // getString and getInt throw JSONException on a missing key, so one absent
                    // field skips every update and goes straight to message 2.
                    String hotUpdateUrl = gameCfgData.getString("hotUpdateUrl");        //更新url
                    String hotUpdateVersion = gameCfgData.getString("hotUpdateVersion"); //大热更版本号
                    String hotUpdateSubUrl = gameCfgData.getString("hotUpdateSubUrl"); //小热更url
                    String hotUpdateSubVersion = gameCfgData.getString("hotUpdateSubVersion"); //小热更版本号
                    int ApkVersionCode = gameCfgData.getInt("ApkVersionCode"); //APK完整版本号
                    DOWN_APK_URL = gameCfgData.getString("ApkDownLoadUrl"); //APK下载url

                    Log.d(TAG_STATE, "强制更新对比: 本地" + currVersionCode + " 服务端" + ApkVersionCode);
                    // Version codes are integers, so this is a numeric comparison, unlike the
                    // hot-update version strings.
                    if(currVersionCode < ApkVersionCode){
                        //强制更新
                        handler.sendEmptyMessage(101);
                    }else{



                        //热更更新
                        SharedPreferences preferences = getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
                        String localUpdateVersion = preferences.getString(LOCAL_HOT_UPDATE_KEY, initBigVersion);
                        String localSubUpdateVersion = preferences.getString(LOCAL_HOT_UPDATE_SUB_KEY, initSmallVersion);

                        Log.d(TAG_STATE, "当前热更新版本对比: 旧" + localUpdateVersion + " 新" + hotUpdateVersion);


                        //版本确认加载
                        needSubUpdate = checkSubVersion(localSubUpdateVersion, hotUpdateSubVersion, hotUpdateVersion, hotUpdateSubUrl, GAME_DIR);
                        // Any difference counts, so a server version lower than the saved one also
                        // triggers a big download.
                        needBigUpdate = !localUpdateVersion.equals(hotUpdateVersion);


                        Log.d(TAG_STATE, "显示加载界面: 小版本" + needSubUpdate + " 大版本" + needBigUpdate);

                        // Message 100 is queued before any download posts 0, 1 or 11, and the
                        // handler processes messages in order, so pb exists when progress arrives.
                        if (needSubUpdate || needBigUpdate) {
                            //更新
                            handler.sendEmptyMessage(100);
                        }
                        boolean bigUpdated = true;
                        if(needBigUpdate){
                            Log.d(TAG_STATE, "加载大版本热更新资源");
                            //下载 失败时不记录版本 下次启动重试
                            bigUpdated = downloadGameRes(hotUpdateUrl, GAME_DIR + "game.zip",true);
                            if (bigUpdated) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(LOCAL_HOT_UPDATE_KEY, hotUpdateVersion);
                                editor.commit();
                            }
                        }

                        //小版本补充大版本 大版本未完成时不更新
                        if(needSubUpdate && bigUpdated){
                            Log.d(TAG_STATE, "加载小版本热更新资源");
                            if (downloadGameRes(hotUpdateSubUrl, GAME_DIR + "subgame.zip",false)) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString(LOCAL_HOT_UPDATE_SUB_KEY, hotUpdateSubVersion);
                                editor.commit();
                            }
                        }

                        //全部完成
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //检查失败 以现有资源开始游戏 下次启动重试
                    handler.sendEmptyMessage(2);
                }

            }
        };

        new Thread(runnable).start();//启动线程

    }

    /**
     * 判断子包是否需要更新
     * 小热更可以综合大版本一起更新 小版本为补充大版本更新
     */
    private Boolean checkSubVersion(String localSubUpdateVersion,String hotUpdateSubVersion, String hotUpdateVersion, String hotUpdateSubUrl, String GAME_DIR){
        // （旧版本 < 最新小版本）&&（最新小版本 > 最新大版本）
        return localSubUpdateVersion.compareTo(hotUpdateSubVersion) < 0 && hotUpdateSubVersion.compareTo(hotUpdateVersion) > 0;
    }

    /**
     * Appends a random number below 10,000,000 as the version query parameter so each start asks
     * for a fresh config rather than a cached copy; returns null when loadJson fails.
     */
    private JSONObject LoadResDataCfg() throws Exception {

        // 随机参数避免缓存
        int version = new Random().nextInt(10000000);
        String resVersionUrl = APP_CFG_URL + "?version=" + version;
        Log.d(TAG_STATE, "加载热更新配置" + resVersionUrl);

        return loadJson(resVersionUrl);
    }


    //下载文件
    private boolean downloadGameRes(String zipUrl, String downPackFilePath,Boolean isBigVersion) {

        // Downloads zipUrl into downPackFilePath while posting progress messages (1 for big, 11
        // for small), then unzips it. Returns true only when the response was 200, the stream was
        // read to its end, every stream closed without error and unzip succeeded.
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn =null;
        boolean downFinish = false;

        File downPackFile = new File(downPackFilePath);//构建资源压缩文件

        // Reset for each file so each download's progress starts from zero.
        HotFileCurrLoadLength = 0;

        try {
            URL url = new URL(zipUrl);
            System.out.println("curr load zipUrl:" + zipUrl);

            conn = (HttpURLConnection) url.openConnection();
            // getContentLength is -1 when the server sends no length; it is read before the
            // response code and posted as message 0 to size the bar.
            int length = conn.getContentLength();
            HotFileTotalLength = length;

            System.out.println("c获取connection 加载的长度:" + length);

            handler.sendEmptyMessage(0);           //发送文件总长度消息

            int code = conn.getResponseCode();

            if (code == 200) {
                is = conn.getInputStream();        //获取到文件流
                fos = new FileOutputStream(downPackFile);
                // Reads 4 KB at a time and posts one progress message per read, so a 1 MB file
                // posts about 256 messages.
                byte[] buffer = new byte[1024 * 4];
                int len = -1;
                while ((len = is.read(buffer)) != -1) {

                    HotFileCurrLoadLength += len;

                    fos.write(buffer, 0, len);

                    //循环发送进度消息

                    Message message = new Message();

                    if(isBigVersion){
                        message.what = 1;
                    }else{
                        message.what = 11;
                    }

                    handler.sendMessage(message);

                }
                downFinish = true;
            } else {
                downFinish = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure while closing returns false even after a complete download, so the zip is
            // not unzipped.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        if(downFinish){
            return unzip(downPackFile);
        }
        return false;


    }

    /**
     * Extracts into the zip's own folder and deletes the zip only after extraction succeeded; a
     * failed extraction leaves the zip on disk.
     */
    private boolean unzip(final File zipFile) {
        try {
            Log.d("解压", "开始解压");
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), zipFile.getParent());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        zipFile.delete();
        return true;
    }

    public static String getFileDirByUrl(String urlString) {
        return urlString.substring(0, urlString.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * Reads the whole response as UTF-8, joins the lines without separators and parses the result;
     * any URL, IO or JSON error is printed and null is returned.
     */
    public static JSONObject loadJson(String url) {
        StringBuilder json = new StringBuilder();
        try {
            URL urlObject = new URL(url);
            URLConnection uc = urlObject.openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), "utf-8"))) {
                String inputLine = null;
                while ((inputLine = in.readLine()) != null) {
                    json.append(inputLine);
                }
            }
            return new JSONObject(json.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Pause and resume forward the activity lifecycle to the native player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks the native player to exit the game and is still passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nativeAndroid.exitGame();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers the callbacks that the game's JavaScript can invoke by name; called once, from
     * startGame.
     */
    private void setExternalInterfaces() {
        //设备ID回调
        nativeAndroid.setExternalInterface("egretInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String deviceID = DevicedUtil.getDeviceID();
                String language = Locale.getDefault().getLanguage();
                nativeAndroid.callExternalInterface("updateDeviceId", deviceID);
                nativeAndroid.callExternalInterface("updateLanguage", language);

                //广点通配置
                String[] adsValueList = message.split("#");
                // These static fields are set here, before "rewardVedio" can open
                // RewardVideoActivity; the ad SDK is initialized with the same app id and channel.
                RewardVideoActivity.GDT_APP_ID = adsValueList[0];
                RewardVideoActivity.POS_ID = adsValueList[1];
                RewardVideoActivity.GDT_CHANNEL = Integer.parseInt(adsValueList[2]);

                Log.d(TAG,"初始化广告位 APPID: "+RewardVideoActivity.GDT_APP_ID+ "广告位"+RewardVideoActivity.POS_ID+"频道"+RewardVideoActivity.GDT_CHANNEL);

                GDTADManager.getInstance().initWith(LaunchActivity.this, RewardVideoActivity.GDT_APP_ID);
                GlobalSetting.setChannel(RewardVideoActivity.GDT_CHANNEL);
            }
        });


        //激励
        nativeAndroid.setExternalInterface("rewardVedio", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                //激励视频界面播放
                Intent intent = new Intent(LaunchActivity.this, RewardVideoActivity.class);
                startActivity(intent);
            }
        });

        //调试
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        // State and error notifications from the native player are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });

    }


    protected void onDestroy() {
        super.onDestroy();
    }

}
