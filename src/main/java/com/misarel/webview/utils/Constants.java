package com.misarel.webview.utils;

/**
 * The portal's texts in the user's language: Simplified Chinese (zh, zh-hans), Traditional Chinese
 * (zh-hant, zh-tw, zh-hk), else English.
 */
public class Constants {
  public static String NETWORK_NOT_AVAILABLE_TIPS;
  public static String WEBVIEW_TIME_TIPS;

  public static void init(String lang) {
    String l = lang == null ? "" : lang.toLowerCase();
    if (l.startsWith("zh-hant") || l.equals("zh-tw") || l.equals("zh-hk")) {
      NETWORK_NOT_AVAILABLE_TIPS = "無法訪問網路！";
      WEBVIEW_TIME_TIPS = "網路有點慢哦，請耐心等待~";
    } else if (l.startsWith("zh")) {
      NETWORK_NOT_AVAILABLE_TIPS = "无法访问网络！";
      WEBVIEW_TIME_TIPS = "网络有点慢哦，请耐心等待~";
    } else {
      NETWORK_NOT_AVAILABLE_TIPS = "No network connection!";
      WEBVIEW_TIME_TIPS = "The network is a bit slow, please wait~";
    }
  }
}
