/*
 * Creates a directory with any missing parents, ignoring mkdirs' result.
 */
package com.shentu.commonlib.utils;

import java.io.File;

public class FileUtil {
    public static void createDir(String path) {
        new File(path).mkdirs();
    }
}
