/*
 * Application base class that tells the main process apart and reads a string meta-data value
 * declared for the app, or a fallback.
 */
package com.shentu.commonlib.base;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BaseApplication extends Application {

    public boolean isMainProcess() {
        return getPackageName().equals(getProcessName());
    }

    public String getAppMetaDataString(String key, String defaultValue) {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // An absent or null value gives the default; an empty string is returned as is.
                return metaData.getString(key, defaultValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
        }
        return defaultValue;
    }
}
