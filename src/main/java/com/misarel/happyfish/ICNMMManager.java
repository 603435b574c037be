package com.misarel.happyfish;

import android.app.Activity;
import android.app.Application;

/**
 * A China Mobile pay SDK controller, as CMGameManagerProxy and CNMMManagerProxy drive it.
 */
public interface ICNMMManager {
    void init(Activity activity);

    void initSlow(Activity activity);

    void attachBaseContext(Application application);
}
