package com.misarel.gsp.android.dc.model;

import android.content.Context;

import com.misarel.happyfish.R;

/**
 * The data-collection module's parameters: the game's unique key and platform sent with each
 * point, and the DC server node.
 */
public class DcParams {
    private String uniqueKey;
    private String platform;
    private DcServerNode dcServerNode = DcServerNode.CN;

    /** The DC server nodes; each one's address comes from the app's settings. */
    public enum DcServerNode {
        CN(R.string.gsp_dc_cn);

        private final int setting;

        DcServerNode(int setting) {
            this.setting = setting;
        }

        public String getAddress(Context context) {
            return context.getString(setting);
        }
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public DcServerNode getDcServerNode() {
        return dcServerNode;
    }

    public void setDcServerNode(DcServerNode dcServerNode) {
        this.dcServerNode = dcServerNode;
    }
}
