/*
 * Sends a fixed list of channel calls, an unknown method among them, and prints each reply with
 * the broadcasts that call sent, checking nothing.
 */
package com.zalvidor.shentu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvidor.shentuflutterutil.ShentuFlutterUtilPluginTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Robolectric starts the app from its manifest; this plays the Dart side on the engine that it cached. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void run() {
    Map<String, Object> game = new HashMap<>();
    game.put("soPath", "/data/local/game.so");
    game.put("wxAppId", "wx123");
    game.put("agentId", "42");
    Object[][] calls = {{"getPlatformVersion", null}, {"readConfigXml", null}, {"jumpToGame", game}, {"getUuidForDevice", null}, {"noSuchMethod", null}};
    // Robolectric returns its live list of sent broadcasts, so clearing it after each print leaves
    // only the next call's intents.
    List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    for (Object[] call : calls) {
      // The printed reply is a result, an error code or the notImplemented marker.
      System.out.println(call[0] + " " + call[1] + " -> " + ShentuFlutterUtilPluginTest.call((String) call[0], call[1]));
      for (Intent intent : broadcasts) {
        System.out.println("  broadcast " + intent.getAction() + " to " + intent.getPackage() + " " + intent.getExtras());
      }
      broadcasts.clear();
    }
  }
}
