/*
 * Writes debug-level log messages under one fixed tag.
 */
package com.shentu.commonlib.utils;

import android.util.Log;

public class LogUtil {
    public static void print(String msg) {
        Log.d("shentu", msg);
    }
}
