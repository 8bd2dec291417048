// Stand-in for Flutter's v1 PluginRegistry (no registry here serves the engine); the host hands in the Registrar.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
  interface Registrar {
    BinaryMessenger messenger();

    Context context();
  }
}
