/* Stand-in for the Baidu map SDK (not available here; no map is drawn): the map's state. It keeps the
 * markers, info window, map status and own-location data it is given; nothing is drawn. Written
 * from the callers in this app. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private InfoWindow infoWindow;
    private MapStatus mapStatus;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    /** Moves the map to the new status at once (there is no map to animate). */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    /** Removes the markers and the info window. */
    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
