/* Stand-in for the Baidu map SDK (not available here; no map is drawn): a marker added to a BaiduMap.
 * Written from the callers in this app. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    private LatLng position;
    final BitmapDescriptor icon;
    final int zIndex;
    final boolean draggable;
    final MarkerOptions.MarkerAnimateType animateType;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
        draggable = options.draggable;
        animateType = options.animateType;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
