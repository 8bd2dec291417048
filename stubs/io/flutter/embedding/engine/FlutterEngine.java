// Stand-in for Flutter's engine (no registry here serves it). It runs no Dart: its messenger is
// where the Dart side's calls come in, and each plugin added is attached to it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  private final FlutterPlugin.FlutterPluginBinding binding;

  public FlutterEngine(Context context) {
    binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), new BinaryMessenger());
  }

  public BinaryMessenger getDartExecutor() {
    return binding.getBinaryMessenger();
  }

  public Plugins getPlugins() {
    return new Plugins();
  }

  public class Plugins {
    public void add(FlutterPlugin plugin) {
      // Attaches duplicates too; Flutter skips an already-added plugin.
      plugin.onAttachedToEngine(binding);
    }
  }
}
