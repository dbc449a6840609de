package com.privobex.android.service.local;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.privobex.android.activity.sign.SingActivity;
import com.privobex.android.bean.SingInBean;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.RequestDataTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 打卡后上报游客位置
 *
 * Started by SingAfterActivity. Listens on the device's location providers and posts every fix to
 * Locationapi/Add with the tour, passenger and guide ids of the stored check-in. When the check-in
 * has been cleared, the service stops itself, which also ends the updates.
 */
public class LocationService extends Service implements LocationListener {

    private static final String TAG = "LocationService";

    /** Shortest time between two fixes of one provider. */
    private static final long MIN_TIME = 60 * 1000;
    /** Shortest move between two fixes of one provider, in metres. */
    private static final float MIN_DISTANCE = 10;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start asks again, so a permission granted after the first start takes effect the next
     * time the sign screen starts the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestUpdates();
        return START_STICKY;
    }

    private void requestUpdates() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            return;
        }
        // Disabled providers are registered too, so fixes start once the user turns them on. The
        // passive provider only repeats the fixes of the others.
        for (String provider : locationManager.getProviders(false)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException e) {
                // The location permission has not been granted (yet).
                LogUtils.setTag(TAG, "no permission for " + provider + ": " + e.getMessage());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        SingInBean singInBean = null;
        try {
            singInBean = new Gson().fromJson(SingActivity.getPushCardData(this), SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (singInBean == null || singInBean.data == null || singInBean.data.size() == 0
                || singInBean.data.get(0) == null) {
            stopSelf();
            return;
        }
        SingInBean.SingInData data = singInBean.data.get(0);
        Map<String, String> map = new HashMap<>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("tourId", data.tourId);
        map.put("passengerId", data.passengerId);
        map.put("guideNo", data.guideNo);
        map.put("longitude", String.valueOf(location.getLongitude()));
        map.put("latitude", String.valueOf(location.getLatitude()));
        RequestDataTool.getInstance(this).requestDataUsePOST(HttpsUrl.URL_LocationapiAdd, map, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String json) {
                LogUtils.setTag(TAG, "上報位置: " + json);
            }
        }, new RequestDataTool.FailRequestData() {
            @Override
            public void onFail(String url) {
                LogUtils.setTag(TAG, "上報位置失敗: " + url);
            }
        });
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
