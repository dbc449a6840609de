/* Stand-in for the Baidu location SDK (not available here): how a LocationClient asks for
 * fixes. Written from the callers in this app. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** Satellite and network fixes both. */
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean openGps;
    String coorType;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only: fixes are handed on as Android gives them (WGS-84), not converted. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Time between fixes in milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
