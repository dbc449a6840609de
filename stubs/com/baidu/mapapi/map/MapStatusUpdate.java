/* Stand-in for the Baidu map SDK (not available here; no map is drawn): a change of the map status, to
 * be applied by BaiduMap. Written from the callers in this app. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
