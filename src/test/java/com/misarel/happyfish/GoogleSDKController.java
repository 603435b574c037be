package com.misarel.happyfish;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Test double of the optional Google sign-in module that AppActivity reaches by name: keeps the
 * request codes of the results it is handed.
 */
public class GoogleSDKController {
    static final List<Integer> results = new ArrayList<Integer>();
    private static final GoogleSDKController instance = new GoogleSDKController();

    public static GoogleSDKController getInstance() {
        return instance;
    }

    public void init(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        results.add(requestCode);
    }
}
