package com.misarel.happyfish;

import android.app.Activity;

/**
 * An offerwall SDK controller, as OfferwallManager drives it.
 */
public interface IAdController {
    void initWhenApplicationActivity(Activity activity);

    void initWhenSplashingActivity(Activity activity);

    String getName();

    void callOfferwall(String name);

    void initWithUserId(String userId);
}
