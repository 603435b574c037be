package com.misarel.poseidon;

/**
 * The resource update as the update screen follows it.
 */
public class ResourceDownloadDialog {

    /**
     * The outcome of ResourceLocator.checkAndDownloadResource, on the main thread.
     */
    public interface ResourceDownloadResultCallback {
        /**
         * The changed files are downloaded; false stops the update before the new config is
         * written.
         */
        boolean onSuccessBeforeWriteLinkCfg(ResourceLocationConfig curConfig, ResourceLocator.ConfigSettings settings);

        void onSuccess();

        void onCancel();

        void onFail(String msg);
    }
}
