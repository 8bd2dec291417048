/*
 * Robolectric tests of the app's start-up: the main process must make the files folders, cache an
 * engine whose plugin answers, and set up Umeng and the router, while a suffixed sub-process skips
 * folders and engine.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Bundle;

import com.shentu.commonlib.serice.STRouterUtil;
import com.shentu.commonlib.utils.WechatUtil;
import com.umeng.commonsdk.UMConfigure;
import com.zalvidor.main.activity.STRouterImpl;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.sdklib.umeng.UmengDelegate;
import com.zalvidor.shentuflutterutil.ShentuFlutterUtilPluginTest;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class STMainApplicationTest {
  /**
   * Robolectric builds the application from the manifest and runs its onCreate before each test,
   * so this cast fails unless the manifest names STMainApplication.
   */
  private final STMainApplication app = (STMainApplication) RuntimeEnvironment.getApplication();

  @Test
  public void mainProcessStartPreparesFoldersEngineUmengAndRouter() {
    assertSame(app, STMainApplication.getInstance());
    for (String dir : new String[] {"temp", "res/resource", "res/resource2", "res/resource3", "res/resource4"}) {
      assertTrue(dir, new File(app.getFilesDir(), dir).isDirectory());
    }
    // A reply here shows the plugin was attached to the engine cached at start.
    assertEquals("Android " + Build.VERSION.RELEASE, ShentuFlutterUtilPluginTest.call("getPlatformVersion", null));
    assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.sAppkey);
    // With no channel meta-data the channel is expected to be empty, not null.
    assertEquals("", UmengDelegate.channel);
    assertTrue(STRouterUtil.getRouter() instanceof STRouterImpl);
    assertEquals(WechatUtil.appId, app.getWechatAppId());
  }

  @Test
  public void umengKeyAndChannelComeFromMetaData() {
    Bundle metaData = new Bundle();
    metaData.putString("UMENG_KEY", "key1");
    metaData.putString("UMENG_CHANNEL", "store");
    // Swaps the meta-data of the installed package in Robolectric's package manager, which the
    // getters read.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    assertEquals("key1", app.getUmengKey());
    assertEquals("store", app.getUmengChanel());
    metaData.putString("UMENG_KEY", "");
    // An empty key counts as unset, so the fallback key returns.
    assertEquals("YOUR_UMENG_APP_KEY", app.getUmengKey());
  }

  @Test
  public void subProcessSkipsFoldersAndEngine() {
    FlutterEngine engine = FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID);
    File temp = new File(app.getFilesDir(), "temp");
    temp.delete();
    ShadowApplication.setProcessName(app.getPackageName() + ":push");
    // temp was deleted first, so its absence after a rerun under a :push process name shows the
    // folders were not recreated.
    app.onCreate();
    assertFalse(temp.exists());
    assertSame(engine, FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID));
  }
}
