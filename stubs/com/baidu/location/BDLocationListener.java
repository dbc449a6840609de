/* Stand-in for the Baidu location SDK (not available here): receives position fixes from a
 * LocationClient. Written from the callers in this app. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
