/* Stand-in for the Baidu map SDK (not available here; no map is drawn): an icon for the map, kept
 * either as a drawable resource id or as a Bitmap. Written from the callers in this app. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
