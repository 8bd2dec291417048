/*
 * Wraps an Android Vibrator to play a one-shot buzz or a timed waveform, converting lists of
 * Number into the long and int arrays that VibrationEffect takes.
 */
package com.zalvidor.shentuflutterutil;

import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;

public class Vibration {
  private final Vibrator vibrator;

  Vibration(Vibrator vibrator) {
    this.vibrator = vibrator;
  }

  Vibrator getVibrator() {
    return vibrator;
  }

  void vibrate(long duration, int amplitude) {
    vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
  }

  /**
   * repeat is the timings index the waveform loops back to, or -1 to play once.
   */
  void vibrate(List<Number> pattern, int repeat) {
    vibrator.vibrate(VibrationEffect.createWaveform(timings(pattern), repeat));
  }

  /**
   * Amplitudes pair with timings by index, 0 to 255 each; 255 and 51 play as 1.0 and 0.2.
   */
  void vibrate(List<Number> pattern, int repeat, List<Number> intensities) {
    int[] amplitudes = new int[intensities.size()];
    for (int i = 0; i < amplitudes.length; i++) {
      amplitudes[i] = intensities.get(i).intValue();
    }
    vibrator.vibrate(VibrationEffect.createWaveform(timings(pattern), amplitudes, repeat));
  }

  private static long[] timings(List<Number> pattern) {
    long[] timings = new long[pattern.size()];
    for (int i = 0; i < timings.length; i++) {
      timings[i] = pattern.get(i).longValue();
    }
    return timings;
  }
}
