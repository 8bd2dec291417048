/*
 * Answers calls from Dart on the "shentu_flutter_util" method channel. Either the static
 * registerWith or onAttachedToEngine fills in the channel, context and vibration helper, and this
 * must happen before onMethodCall runs. A single switch handles each method name. Some cases
 * return device or config data, several pass their arguments on as broadcasts limited to this
 * app's package, and others start the package installer, turn a URI into a file path or drive the
 * vibrator. Unknown names get notImplemented.
 */
package com.zalvidor.shentuflutterutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Per-binding state: the channel, the context used for assets, system services and broadcasts, and
 * the vibration helper built from that context.
 */
public class ShentuFlutterUtilPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private MethodChannel channel;
  private Context context;
  private Vibration vibration;

  /**
   * Registration path that takes a Registrar, doing the same steps as onAttachedToEngine; context
   * must be assigned before setVibration because setVibration reads it.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    ShentuFlutterUtilPlugin util = new ShentuFlutterUtilPlugin();
    util.channel = new MethodChannel(registrar.messenger(), "shentu_flutter_util");
    util.context = registrar.context();
    util.setVibration();
    util.channel.setMethodCallHandler(util);
  }

  /**
   * Needs context already set; both registration paths call it right after assigning context.
   */
  public void setVibration() {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    vibration = new Vibration(vibrator);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Each case replies to result once before its break.
    switch (call.method) {
      case "getPlatformVersion":
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      case "readConfigXml":
        //读取config.xml
        try (InputStream is = context.getAssets().open("config.xml")) {
          ByteArrayOutputStream builder = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          int count;
          while ((count = is.read(buffer)) != -1) {
            // The bytes are decoded once, at the end, so no multi-byte character is split.
            builder.write(buffer, 0, count);
          }
          // toString() decodes the collected bytes with the platform default charset.
          result.success(builder.toString());
        } catch (Exception e) {
          // Any read failure, including a missing asset, returns an empty string rather than an
          // error.
          result.success("");
        }
        break;
      case "jumpToGame": {
        Log.d("shentu", "shentu flutter util jump to Game");

        // Arguments missing from the call come back as null and are put into the intent as null
        // extras.
        String soPath = call.argument("soPath");
        String wxAppId = call.argument("wxAppId");
        String agentId = call.argument("agentId");
        Log.d("shentu", "soPath = " + soPath);
        Log.d("shentu", "wxAppId = " + wxAppId);

        Intent intent = new Intent();
        intent.putExtra("soPath", soPath);
        intent.putExtra("wxAppId", wxAppId);
        intent.putExtra("agentId", agentId);
        intent.setAction("jumpToGame");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        // The reply goes back as soon as the broadcast is sent, without waiting for any receiver
        // to handle it.
        result.success("");
        break;
      }
      case "xmbJumpToGame": {
        Log.d("shentu", "shentu flutter util jump to Game");

        // The whole arguments object is turned into a single string extra; this case uses the same
        // action as jumpToGame and differs from it only in its extras.
        String jsonData = call.arguments.toString();
        Log.d("shentu", "jsonData = " + jsonData);

        Intent intent = new Intent();
        intent.putExtra("jsonData", jsonData);
        intent.setAction("jumpToGame");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        result.success("");
        break;
      }
      case "getUuidForDevice": {
        String deviceId;
        try {
          deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
          // One particular ID value is replaced with an empty string, while a failed lookup
          // replies "unknown" instead.
          if ("9774d56d682e549c".equals(deviceId)) {
            deviceId = "";
          }
        } catch (Exception e) {
          deviceId = "unknown";
        }
        result.success(deviceId);
        break;
      }
      case "installApp": {
        String path = call.arguments.toString();
        Log.d("shentu", "path = " + path);
        boolean success = true;
        File file = new File(path);
        // A missing file replies false without starting any activity.
        if (!file.exists()) {
          result.success(false);
        } else {
          try {
            Log.d("shentu", file.length() + " " + file.getPath());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The context may not be an Activity, and starting an activity from such a context
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
          } catch (Exception e) {
            Log.d("shentu", e.getMessage());
            success = false;
            Toast.makeText(context, "文件解析失败", Toast.LENGTH_SHORT).show();
            result.success(false);
          }
          // reply only once; the failure path has already replied
          if (success) {
            result.success(true);
          }
        }
        break;
      }
      case "convertUriToAbsolutePath": {
        String uri = call.arguments.toString();
        // The result may be null (see convertUriToAbsolutePath), and it is sent back to Dart
        // unchanged.
        String absolutePath = convertUriToAbsolutePath(context, uri);
        result.success(absolutePath);
        break;
      }
      // This case and the next three reply with fixed values and read nothing from the device.
      case "checkNetworkStatus": {
        result.success("wifi");
        break;
      }
      case "getMacAddress": {
        result.success("02:00:00:00:00:12");
        break;
      }
      case "isEmulator": {
        result.success(false);
        break;
      }
      case "getLocation": {
        result.success("0::0");
        break;
      }
      case "umengReg": {
        String userId = call.arguments.toString();

        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.setAction("umengReg");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        result.success("");
        break;
      }
      case "hasVibrator":
        // Asks the Vibrator obtained in setVibration.
        result.success(vibration.getVibrator().hasVibrator());
        break;
      case "vibrate": {
        try {
          // Unboxing a missing int argument throws a NullPointerException, which the catch block
          // logs and answers as an error.
          int duration = call.argument("duration");
          List pattern = call.argument("pattern");
          int repeat = call.argument("repeat");
          List intensities = call.argument("intensities");
          int amplitude = call.argument("amplitude");

          // The choice goes like this. A non-empty pattern with non-empty intensities uses both. A
          // pattern alone ignores intensities. An empty pattern falls back to one pulse of the
          // given duration and amplitude. For example, pattern [0, 100, 50, 100] with intensities
          // [] takes the middle branch.
          if (pattern.size() > 0 && intensities.size() > 0) {
            vibration.vibrate(pattern, repeat, intensities);
          } else if (pattern.size() > 0) {
            vibration.vibrate(pattern, repeat);
          } else {
            vibration.vibrate(duration, amplitude);
          }
          result.success(null);
        } catch (Exception e) {
          Log.d("shentu", e.toString());
          result.error("vibrate", e.toString(), null);
        }
        break;
      }
      case "upgradeApp": {
        String url = call.argument("url");
        // As in vibrate, a missing version cannot be unboxed into this int.
        int version = call.argument("version");

        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("version", version);
        intent.setAction("upgradeApp");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        result.success("");
        break;
      }
      case "wxShare": {
        String data = call.arguments.toString();
        // Builds the same package-limited broadcast shape as the inline cases, with action
        // "wxShare" and the text under the key "data".
        startIntent(context, "wxShare", "data", data);
        result.success("");
        break;
      }
      default:
        Log.d("shentu_flutter_util", "method not implemented, " + call.method);
        // notImplemented shows up on the Dart side as a MissingPluginException.
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "shentu_flutter_util");
    context = binding.getApplicationContext();
    setVibration();
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Clearing the handler stops calls that arrive after detach; context and vibration are left as
    // they are.
    channel.setMethodCallHandler(null);
    channel = null;
  }

  public static String convertUriToAbsolutePath(Context context, String imageUri) {
    Uri uri = Uri.parse(imageUri);

    String realPath = null;

    if (uri == null) {
      realPath = null;
    } else {
      String scheme = uri.getScheme();
      if (scheme == null) {
        // A bare path such as "/sdcard/a.png" has no scheme and is returned as its path.
        realPath = uri.getPath();
      } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
        realPath = uri.getPath();
      } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
        Cursor cursor = context.getContentResolver().query(uri,
                                                   new String[]{MediaStore.Images.ImageColumns.DATA},// 图片在库中的路径
                                                   null, null, null);
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            int index = cursor
              .getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 when the column is absent, leaving realPath null.
            if (index > -1) {
              realPath = cursor.getString(index);
            }
          }
          // Closed whether or not a row was found.
          cursor.close();
        }
      }
    }
    return realPath;
  }

  /**
   * Sends a broadcast limited to this app's package, with action type and data stored under key.
   */
  private static void startIntent(Context context, String type, String key, String data) {
    Intent intent = new Intent();
    intent.putExtra(key, data);
    intent.setAction(type);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
}
