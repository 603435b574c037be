package com.misarel.gsp.android;

import com.misarel.gsp.android.base.GspErrorCode;

/**
 * Results of GspEnvironment.init: one onMoudleComplete per module, then one onAllMoudleComplete.
 */
public interface CallbackModuleInit {
    void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode result, String description);

    void onAllMoudleComplete(GspErrorCode result, String description);
}
