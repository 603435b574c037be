/*
 * Stand-in for the Vungle SDK (com.vungle.warren, not served here): told how Vungle.init ended.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException e);

    void onAutoCacheAdAvailable(String placementId);
}
