/* Stand-in for the Baidu map SDK (not available here; no map is drawn): a latitude/longitude pair.
 * Written from the callers in this app. */
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
