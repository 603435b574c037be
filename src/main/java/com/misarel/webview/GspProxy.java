package com.misarel.webview;

import com.misarel.gsp.android.base.crypto.SecretUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The portal's request parameters: the user's info (userInfo) with the app id, the user id, a
 * timestamp (ts) and a signature (sign) made with the app's secret, which itself is never sent.
 */
public class GspProxy {
  private static final String TAG = "GspProxy";
  private static GspProxy instance = null;

  private String app;
  private String secret;
  private String uid;
  private Map<String, String> userInfo;

  public static GspProxy getInstance() {
    if (instance == null) {
      instance = new GspProxy();
    }
    return instance;
  }

  public void init(String app, String secret, String uid, Map<String, String> userInfo) {
    this.app = app;
    this.secret = secret;
    this.uid = uid;
    this.userInfo = userInfo;
  }

  /**
   * The parameters as "k=v&k=v", keys in order, values as given (the caller encodes those that
   * need it, as the cb URL); sign is the MD5 of app, ts, uid and the secret.
   */
  public String build_param() {
    Map<String, String> params = new TreeMap<String, String>(userInfo);
    String ts = String.valueOf(System.currentTimeMillis() / 1000L);
    params.put("app", app);
    params.put("uid", uid);
    params.put("ts", ts);
    params.put("sign", SecretUtils.getMD5Str(app + ts + uid + secret));
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : params.entrySet()) {
      if (e.getValue() == null) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append('&');
      }
      sb.append(e.getKey()).append('=').append(e.getValue());
    }
    return sb.toString();
  }
}
