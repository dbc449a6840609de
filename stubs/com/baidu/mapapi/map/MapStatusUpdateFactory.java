/* Stand-in for the Baidu map SDK (not available here; no map is drawn): makes map status changes.
 * Written from the callers in this app. */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
