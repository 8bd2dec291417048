/*
 * Builds one Flutter engine, attaches the util plugin to it and caches it under ENGINE_ID, the key
 * the tests use to reach its messenger.
 */
package com.zalvidor.main.flutter;

import android.content.Context;

import com.zalvidor.shentuflutterutil.ShentuFlutterUtilPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterUtil {
    public static final String ENGINE_ID = "shentu_engine";

    public static void buildFlutterEngine(Context context) {
        FlutterEngine engine = new FlutterEngine(context);
        // registers the plugins as Flutter's generated registrant does
        engine.getPlugins().add(new ShentuFlutterUtilPlugin());
        // Calling again replaces the engine cached under this id.
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
    }
}
