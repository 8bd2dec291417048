/*
 * Holds one public, mutable static app id string for the process.
 */
package com.shentu.commonlib.utils;

public class WechatUtil {
    public static String appId = "YOUR_WECHAT_APP_ID";
}
