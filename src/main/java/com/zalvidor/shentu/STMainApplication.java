/*
 * Prepares each process of the app when it starts. onCreate keeps a static reference to the
 * instance. In the main process only, it creates working folders under the files directory, starts
 * one delegate and builds a Flutter engine. Every process then sets up the crash-report and
 * analytics delegates, with a key and channel read from manifest meta-data, and installs the
 * router. attachBaseContext runs before all of this.
 */
package com.zalvidor.shentu;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.shentu.commonlib.base.BaseApplication;
import com.shentu.commonlib.serice.STRouterUtil;
import com.shentu.commonlib.utils.FileUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.WechatUtil;
import com.zalvidor.main.activity.STRouterImpl;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.sdklib.bangcle.BangcleDelegate;
import com.zalvidor.sdklib.bugly.BuglyDelegate;
import com.zalvidor.sdklib.umeng.UmengDelegate;

public class STMainApplication extends BaseApplication {
    /**
     * Set at the start of onCreate, so getInstance returns null if it is called earlier.
     */
    private static STMainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.print("STMainApplication onCreate");

        instance = this;

        // Sub-processes skip the folder creation, that delegate and the engine build, but still
        // reach the setup below.
        if (isMainProcess()) {
            LogUtil.print("this is main process");
            String filesDir = getApplicationContext().getFilesDir().getAbsolutePath();
            // The parent res folder is listed before its resource subfolders.
            FileUtil.createDir(filesDir + "/temp");
            FileUtil.createDir(filesDir + "/res");
            FileUtil.createDir(filesDir + "/res/resource");
            FileUtil.createDir(filesDir + "/res/resource2");
            FileUtil.createDir(filesDir + "/res/resource3");
            FileUtil.createDir(filesDir + "/res/resource4");

            BangcleDelegate.getInstance().onCreate();
            FlutterUtil.buildFlutterEngine(getApplicationContext());
        } else {
            LogUtil.print("this is sub process");
        }

        BuglyDelegate.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", getApplicationContext().getPackageName());
        // Both fields are assigned before preInit, so they are already set when it runs.
        UmengDelegate.appKey = getUmengKey();
        UmengDelegate.channel = getUmengChanel();
        UmengDelegate.preInit(this);

        // Installed last, after every delegate above has been set up.
        STRouterUtil.setRouter(new STRouterImpl());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, the earliest point at which the base context is available, so the
        // secondary dex files are installed before any of their classes is loaded.
        MultiDex.install(this);
        BangcleDelegate.getInstance().attachBaseContext();
    }

    public static STMainApplication getInstance() {
        return instance;
    }

    public String getUmengKey() {
        // A null or empty meta-data value falls back to the fixed key below.
        String value = getAppMetaDataString("UMENG_KEY", "");
        if (value == null || value.isEmpty()) {
            return "YOUR_UMENG_APP_KEY";
        }
        return value;
    }

    public String getUmengChanel() {
        // Unlike the key, a missing or empty channel falls back to an empty string.
        String value = getAppMetaDataString("UMENG_CHANNEL", "");
        if (value == null || value.isEmpty()) {
            return "";
        }
        return value;
    }

    public String getWechatAppId() {
        // Read from a static field on WechatUtil, with no meta-data lookup.
        return WechatUtil.appId;
    }
}
