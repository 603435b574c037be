package com.misarel.happyfish.views;

/**
 * Implemented by the Activity that hosts an ActivityViewManager: a view that closes itself
 * (ContactUs on back) tells the host here.
 */
public interface ActivityViewContainer {
    void onClose(ActivityView view);
}
