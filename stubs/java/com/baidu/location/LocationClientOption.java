/*
 * Stand-in for the Baidu location SDK's client options (not served here), written from the app's
 * calls. The stand-in uses openGps (GPS besides the network) and scanSpan (ms between updates);
 * coordinates stay the device's (no "gcj02" shift).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps = false;
    int scanSpan = 0;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept as the device gives them: the stand-in does not shift coordinates. */
    public void setCoorType(String coorType) {
    }

    /** The client answers the newest fix of its providers, whichever comes first. */
    public void setPriority(int priority) {
    }

    /** Only Baidu's servers use the product name. */
    public void setProdName(String prodName) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
