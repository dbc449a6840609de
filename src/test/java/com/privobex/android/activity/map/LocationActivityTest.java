/*
 * Robolectric test of the map screen reached from a tour's check-in card. It grants fine location
 * and feeds one network fix through the shadow LocationManager. It reads the activity's private
 * guide marker and the map's private fields by reflection. The guide marker appears only after the
 * fix, once the guide's location has come from the server, so the test waits for it. It then
 * checks that the reset button recentres on the own position, and that the message and call
 * buttons start the chat screen and a dial.
 */
package com.privobex.android.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.sign.CheckIn;
import com.privobex.android.activity.sign.SingAfterActivity;
import com.privobex.android.activity.sign.talk.TalkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void guideMarkerFromGetGuideLocationOwnPositionFromTheFixesAndReset() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The card is opened for the phone 91234567, and its map row leads to LocationActivity.
        SingAfterActivity card = CheckIn.tourCard(AppHost.home(), "91234567");
        card.findViewById(R.id.map_layout).performClick();
        LocationActivity map = CheckIn.next(LocationActivity.class).get();

        // the device's fix: the own position, and then the guide's from the server
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.2988);
        fix.setLongitude(114.1722);
        fix.setAccuracy(25);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The marker field is polled because it is set only after the guide's location arrives.
        assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(map, "mMarkerA") != null));
        LatLng guide = ((Marker) ReflectionHelpers.getField(map, "mMarkerA")).getPosition();
        // The guide's coordinates differ from the fix, so the marker cannot have been placed at
        // the own position.
        assertEquals(22.3193, guide.latitude, 1e-9);
        assertEquals(114.1694, guide.longitude, 1e-9);
        // myLocationData holds the own position the map was given, which equals the fix.
        MyLocationData own = ReflectionHelpers.getField(map.mBaiduMap, "myLocationData");
        assertEquals(22.2988, own.latitude, 1e-9);
        assertEquals(114.1722, own.longitude, 1e-9);

        // moved away, the reset button brings the map back to the own position
        map.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(guide).zoom(12f).build()));
        map.findViewById(R.id.reset_loction).performClick();
        // The status is read right after the click: the reset is expected to set it at once, to
        // the fix's latitude and zoom 18.
        MapStatus status = ReflectionHelpers.getField(map.mBaiduMap, "mapStatus");
        assertEquals(22.2988, status.target.latitude, 1e-9);
        assertEquals(18f, status.zoom, 0f);

        map.findViewById(R.id.send_message).performClick();
        assertEquals(TalkActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
        map.findViewById(R.id.call_guide).performClick();
        Intent dial = AppHost.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number is the guide's, not the card's phone.
        assertEquals("tel:98765432", dial.getDataString());
    }
}
