/*
 * Checks in a tourist with fine-location permission granted and finds the LocationService start
 * among the started services. It then runs the service with that intent and feeds it one GPS fix.
 * The test expects the server to receive a report carrying the tourist's passenger id and the
 * fix's coordinates.
 */
package com.privobex.android.service.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.privobex.android.AppHost;
import com.privobex.android.activity.sign.CheckIn;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void checkedInTouristsPositionIsReportedWithTheCheckIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before check-in so the location request is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CheckIn.tourCard(AppHost.home(), "91234567");
        Intent started = null;
        // Drains the queue of started services and keeps the last LocationService intent, so its
        // extras reach the service built below.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (LocationService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        // The service is built from the captured intent and started with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.2988);
        fix.setLongitude(114.1722);
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix is
        // current and complete.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        assertTrue(AppHost.waitFor(() -> !AppHost.server().sent("/Locationapi/Add").isEmpty()));
        List<Map<String, String>> sent = AppHost.server().sent("/Locationapi/Add");
        Map<String, String> report = sent.get(0);
        assertEquals("456", report.get("passengerId"));
        assertEquals("22.2988", report.get("latitude"));
        assertEquals("114.1722", report.get("longitude"));
    }
}
