/*
 * Robolectric tests of the util plugin's channel, driven as the Dart side would drive it: each
 * call goes to the cached engine's messenger, and call reads the reply as soon as send returns.
 * They cover fixed and platform answers, actions sent as app-scoped broadcasts, the device id, APK
 * install, URI-to-path conversion, vibration, v1 registration and detaching.
 */
package com.zalvidor.shentuflutterutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.provider.Settings;

import com.zalvidor.main.flutter.FlutterUtil;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShentuFlutterUtilPluginTest {
  /**
   * What call returns when the handler or messenger answers notImplemented.
   */
  public static final String NOT_IMPLEMENTED = "notImplemented";
  private final Application app = RuntimeEnvironment.getApplication();

  /** Sends a call the way the Dart side does, to the messenger of the engine that the app cached. */
  public static Object call(BinaryMessenger messenger, String method, Object arguments) {
    // The one-element array lets the anonymous Result store the reply; if the handler answers only
    // later, call still returns "no reply", since it reads the array right after send.
    Object[] reply = {"no reply"};
    messenger.send("shentu_flutter_util", new MethodCall(method, arguments), new MethodChannel.Result() {
      public void success(Object result) {
        reply[0] = result;
      }

      public void notImplemented() {
        reply[0] = NOT_IMPLEMENTED;
      }

      public void error(String errorCode, String errorMessage, Object errorDetails) {
        // Only the error code is kept; message and details are dropped.
        reply[0] = errorCode;
      }
    });
    return reply[0];
  }

  public static Object call(String method, Object arguments) {
    // Throws NullPointerException when no engine is cached under ENGINE_ID.
    return call(FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID).getDartExecutor(), method, arguments);
  }

  /**
   * Keys and values alternate: args("a", 1, "b", 2) gives {a=1, b=2}; an odd count throws
   * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated key
   * keeps its last value.
   */
  private static Map<String, Object> args(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /**
   * Looks only at the newest broadcast, so call it right after the action under test; with none
   * sent it throws. The package check proves the intent targets this app.
   */
  private Intent lastBroadcast(String action) {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    Intent intent = sent.get(sent.size() - 1);
    assertEquals(action, intent.getAction());
    assertEquals(app.getPackageName(), intent.getPackage());
    return intent;
  }

  @Test
  public void answersPlatformVersionAndShippedConfig() throws Exception {
    assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
    // The asset path is relative, so the test must run from the module directory; the reply must
    // equal the file's UTF-8 text.
    assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/config.xml")), "UTF-8"), call("readConfigXml", null));
  }

  @Test
  public void actionsAreBroadcastToTheAppOnly() {
    // jumpToGame replies with an empty string and copies the three map entries into string extras
    // of its broadcast.
    assertEquals("", call("jumpToGame", args("soPath", "/data/game.so", "wxAppId", "wx1", "agentId", "7")));
    Intent intent = lastBroadcast("jumpToGame");
    assertEquals("/data/game.so", intent.getStringExtra("soPath"));
    assertEquals("wx1", intent.getStringExtra("wxAppId"));
    assertEquals("7", intent.getStringExtra("agentId"));

    // Takes a raw JSON string and reuses the jumpToGame action, carrying it as jsonData.
    call("xmbJumpToGame", "{\"game\":1}");
    assertEquals("{\"game\":1}", lastBroadcast("jumpToGame").getStringExtra("jsonData"));
    call("umengReg", "user1");
    assertEquals("user1", lastBroadcast("umengReg").getStringExtra("userId"));
    call("upgradeApp", args("url", "http://localhost/app.apk", "version", 3));
    intent = lastBroadcast("upgradeApp");
    assertEquals("http://localhost/app.apk", intent.getStringExtra("url"));
    // version travels as an int extra; any other type would read as the default 0 and fail.
    assertEquals(3, intent.getIntExtra("version", 0));
    call("wxShare", "share");
    assertEquals("share", lastBroadcast("wxShare").getStringExtra("data"));
  }

  @Test
  public void deviceIdIsAndroidIdButNotTheKnownBrokenOne() {
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
    assertEquals("abc123", call("getUuidForDevice", null));
    // The value the test names as known-broken must give an empty string, not be returned.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    assertEquals("", call("getUuidForDevice", null));
  }

  @Test
  public void installAppOpensAnExistingApkOnly() throws Exception {
    File apk = new File(app.getFilesDir(), "app.apk");
    apk.createNewFile();
    assertEquals(true, call("installApp", apk.getPath()));
    // Pops the activity intent the plugin started: a view of a file Uri with the package-archive
    // MIME type.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.fromFile(apk), intent.getData());
    assertEquals("application/vnd.android.package-archive", intent.getType());

    // A path with no file gives false.
    assertEquals(false, call("installApp", new File(app.getFilesDir(), "missing.apk").getPath()));
  }

  @Test
  public void convertsFilePlainAndContentUrisToPaths() {
    // Serves authority media.test: any query gets one row whose _data column holds a fixed path,
    // which the content URI below must come back as.
    ShadowContentResolver.registerProviderInternal("media.test", new ContentProvider() {
      public boolean onCreate() {
        return true;
      }

      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
        cursor.addRow(new Object[] {"/sdcard/DCIM/a.jpg"});
        return cursor;
      }

      public String getType(Uri uri) {
        return null;
      }

      public Uri insert(Uri uri, ContentValues values) {
        return null;
      }

      public int delete(Uri uri, String selection, String[] args) {
        return 0;
      }

      public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
      }
    });
    // file URIs lose their scheme, bare paths pass unchanged, and other schemes such as http give
    // null.
    assertEquals("/sdcard/a.jpg", call("convertUriToAbsolutePath", "file:///sdcard/a.jpg"));
    assertEquals("/sdcard/b.jpg", call("convertUriToAbsolutePath", "/sdcard/b.jpg"));
    assertEquals("/sdcard/DCIM/a.jpg", call("convertUriToAbsolutePath", "content://media.test/images/1"));
    assertNull(call("convertUriToAbsolutePath", "http://localhost/a.jpg"));
  }

  @Test
  public void fixedRepliesAndUnknownMethods() {
    assertEquals("wifi", call("checkNetworkStatus", null));
    assertEquals("02:00:00:00:00:12", call("getMacAddress", null));
    assertEquals(false, call("isEmulator", null));
    assertEquals("0::0", call("getLocation", null));
    // An unknown method name comes back as the notImplemented marker.
    assertEquals(NOT_IMPLEMENTED, call("noSuchMethod", null));
  }

  @Test
  public void vibratesOneShotPatternAndIntensities() {
    // The shadow records what the last vibrate played, so each step below reads its result.
    ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    vibrator.setHasVibrator(false);
    assertEquals(false, call("hasVibrator", null));
    List<Integer> none = Collections.emptyList();

    // An empty pattern is expected to give a one-shot: 300 ms at amplitude 128.
    call("vibrate", args("duration", 300, "pattern", none, "repeat", -1, "intensities", none, "amplitude", 128));
    assertEquals(300, vibrator.getMilliseconds());

    // A pattern without intensities gives a waveform: timings 0, 100, 50, 200, looping from index
    // 1.
    call("vibrate", args("duration", 0, "pattern", Arrays.asList(0, 100, 50, 200), "repeat", 1, "intensities", none, "amplitude", -1));
    assertArrayEquals(new long[] {0, 100, 50, 200}, vibrator.getPattern());
    assertEquals(1, vibrator.getRepeat());

    // With intensities, amplitudes 255 and 51 become step segments of 1.0 and 0.2 (51 / 255), and
    // the reply is null.
    assertNull(call("vibrate", args("duration", 0, "pattern", Arrays.asList(100, 200), "repeat", -1, "intensities", Arrays.asList(255, 51), "amplitude", -1)));
    // The segments are read by reflection from a static field of the shadow, so renaming it breaks
    // this.
    List<Object> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
    assertEquals(1f, ((StepSegment) segments.get(0)).getAmplitude(), 0.01f);
    assertEquals(0.2f, ((StepSegment) segments.get(1)).getAmplitude(), 0.01f);
  }

  @Test
  public void registersThroughTheV1Registrar() {
    // A fresh messenger keeps this test apart from the cached engine's.
    BinaryMessenger messenger = new BinaryMessenger();
    ShentuFlutterUtilPlugin.registerWith(new PluginRegistry.Registrar() {
      public BinaryMessenger messenger() {
        return messenger;
      }

      public Context context() {
        return app;
      }
    });
    // A reply shows registerWith set its handler on this messenger.
    assertEquals(true, call(messenger, "hasVibrator", null));
  }

  @Test
  public void detachedPluginNoLongerAnswers() {
    BinaryMessenger messenger = new BinaryMessenger();
    FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, messenger);
    ShentuFlutterUtilPlugin plugin = new ShentuFlutterUtilPlugin();
    plugin.onAttachedToEngine(binding);
    // After detach the channel answers notImplemented, so detaching must clear the handler that
    // attaching set.
    plugin.onDetachedFromEngine(binding);
    assertEquals(NOT_IMPLEMENTED, call(messenger, "getPlatformVersion", null));
  }
}
