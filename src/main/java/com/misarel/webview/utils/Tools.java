package com.misarel.webview.utils;

public class Tools {

  /**
   * True for null and for an empty string.
   */
  public static boolean isNullOrEmpty(Object o) {
    return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0);
  }
}
