package com.misarel.happyfish;

import android.content.Context;

/**
 * A China Unicom pay SDK controller, as UniPayAPIManagerProxy drives it.
 */
public interface IUniPayAPIManager {
    void init(Context ctx);

    void pay(String data);
}
