/*
 * Shows the user's own position on a map and, when sign-in data names a guide, fetches the guide's
 * position from the server and draws it as a tappable marker. onCreate parses the stored push-card
 * JSON into singInBean with Gson and starts a location client set to a 1000 ms scan span.
 * MyLocationListenner refreshes the own-location layer on every fix. Gated by isFirstLoc, it
 * recentres the map and calls GetTouristLocation only once per spaceTime window. Each successful
 * guide response redraws the marker and resets spaceTime to the server's interval, but never below
 * 10000 ms.
 */
package com.privobex.android.activity.map;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.privobex.android.R;
import com.privobex.android.activity.sign.SingActivity;
import com.privobex.android.activity.sign.talk.TalkActivity;
import com.privobex.android.bean.SingInBean;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.ManageApplication;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.ToastUtils;
import com.privobex.android.util.permission.Android6Permission;
import com.privobex.android.util.permission.BasePermissionActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the three permission hooks of BasePermissionActivity for fine location. It also handles
 * the back, message and call buttons as the click listener.
 */
public class LocationActivity extends BasePermissionActivity implements View.OnClickListener {

    public static final String TAG = "LocationActivity";
    public SingInBean singInBean;
    MapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * The starting value also works as a marker. GetTouristLocation plays the drop animation only
     * while spaceTime still holds it. The first successful response sets it to 10000 or more, so
     * only the first guide marker drops in.
     */
    public long spaceTime = 9918;
    /**
     * Holds the position the map was last recentred on. It stays null until the first fix passes
     * the throttle, and the reset button recentres on it.
     */
    private LatLng ll;
    /**
     * The marker click listener compares by identity with this field. It is reassigned each time
     * the map is cleared and the guide marker is redrawn.
     */
    private Marker mMarkerA;
    private BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.mark_m);
    /**
     * Set in onCreate and cleared at the end of onDestroy. The location and network callbacks
     * check it before touching the map.
     */
    private LocationActivity locationActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_location);
        locationActivity = this;
        findViewById(R.id.news_head_btn_left).setOnClickListener(this);
        findViewById(R.id.send_message).setOnClickListener(this);
        findViewById(R.id.call_guide).setOnClickListener(this);
        ImageButton reset_loction = (ImageButton) findViewById(R.id.reset_loction);
        reset_loction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
        // The sign-in data is stored as JSON text. A parse failure leaves singInBean null, and
        // GetTouristLocation and the call button both test for that.
        String pushCardData = SingActivity.getPushCardData(this);
        Gson gson = new Gson();
        singInBean = null;
        try {
            singInBean = gson.fromJson(pushCardData, SingInBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The client reports about once a second. The throttle in the listener keeps this from
        // sending a guide request on every report.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {
                Button button = new Button(getApplicationContext());
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                button.setTextSize(16);
                button.setBackgroundResource(R.drawable.map_bg_m);
                button.setTextColor(Color.BLACK);
                InfoWindow.OnInfoWindowClickListener listener = null;
                // Only the guide marker gets an info window, filled with the name and phone of the
                // first sign-in entry. Clicking the window sets the marker to its own position and
                // hides the window. Every marker click returns true, marking it handled.
                if (marker == mMarkerA) {
                    button.setText("導遊：" + "\t\t" + singInBean.data.get(0).guideName + "\n\r\n\r電話：" + "\t\t" + singInBean.data.get(0).guidePhone);
                    listener = new InfoWindow.OnInfoWindowClickListener() {
                        public void onInfoWindowClick() {
                            LatLng ll = marker.getPosition();
                            LatLng llNew = new LatLng(ll.latitude, ll.longitude);
                            marker.setPosition(llNew);
                            mBaiduMap.hideInfoWindow();
                        }
                    };
                    LatLng ll = marker.getPosition();
                    InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                return true;
            }
        });
    }

    @Override
    public void requestPermissions() {
        Android6Permission.requestPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public String getPermissionsMessage() {
        return "使用地圖功能需要打開定位權限";
    }

    @Override
    public void onRequestPermissionsResultSuccess() {
        // When permission is granted, this starts a new LocationActivity instead of continuing in
        // this instance.
        this.startActivity(new Intent(this, LocationActivity.class));
    }

    //自己位置的定位监听
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Once onDestroy has nulled mMapView, any later fixes are dropped here.
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)// 此处设置开发者获取到的方向信息，顺时针0-360
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // isFirstLoc acts as a repeating throttle, not a one-time flag. After a fix passes, a
            // background thread sleeps spaceTime ms and then sets it back to true. With 9918 ms
            // and a 1000 ms scan span, about every tenth fix recentres the map and requests the
            // guide's position.
            if (isFirstLoc) {
                isFirstLoc = false;
                new Thread() {
                    public void run() {
                        SystemClock.sleep(spaceTime);
                        isFirstLoc = true;
                    }
                }.start();
                if (locationActivity != null) {
                    ll = new LatLng(location.getLatitude(), location.getLongitude());
                    LogUtils.setTag(TAG, "自己位置location.getLatitude(),location.getLongitude()==" + location.getLatitude() + "," + location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    GetTouristLocation();
                }
            }
        }
    }

    //获取导游坐标点
    private void GetTouristLocation() {
        // Skips the request when the sign-in data is missing, empty or lacks a guideNo.
        // passengerId and tourId are taken from that same first entry.
        if (singInBean == null || singInBean.data == null || singInBean.data.isEmpty() || TextUtils.isEmpty(singInBean.data.get(0).guideNo)) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("_api", "1");
        map.put("platform", "app");
        map.put("passengerId", singInBean.data.get(0).passengerId);
        map.put("guideNo", singInBean.data.get(0).guideNo);
        map.put("tourId", singInBean.data.get(0).tourId);
        RequestDataTool.getInstance(this).requestDataUseGet("https://gh.tours.example/Locationapi/GetGuideLocation", map, new RequestDataTool.SuccessfulRequestData() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.setTag(TAG, "获取导游位置" + jsonObject.toString());
                    String resultcode = jsonObject.getString("resultcode");
                    // Only resultcode "100" counts as success, and any other code shows the
                    // server's reason as a toast. A missing field, or a data array with no first
                    // object, throws JSONException, which is printed and otherwise ignored.
                    if (TextUtils.equals(resultcode, "100")) {
                        JSONObject jsonO = jsonObject.getJSONArray("data").getJSONObject(0);
                        String longitude = jsonO.getString("longitude");
                        String latitude = jsonO.getString("latitude");
                        long getDataInterval = jsonO.getLong("getDataInterval");
                        if (locationActivity != null) {
                            // clear removes every overlay, so only the newest guide marker stays
                            // on the map.
                            mBaiduMap.clear();
                            final LatLng llA = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                            final MarkerOptions ooA = new MarkerOptions().position(llA).icon(bdA).zIndex(9).draggable(true);
                            if (9918 == spaceTime) {
                                ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
                            }
                            mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

                            // A server interval of 15000 sets spaceTime to 15000. Any interval of
                            // 10000 or less, such as 3000, sets it to 10000, so the guide is
                            // polled at most once every 10 s.
                            if (getDataInterval > 10000) {
                                spaceTime = getDataInterval;
                            } else {
                                spaceTime = 10000;
                            }

                        }

                    } else {
                        ToastUtils.showToast(LocationActivity.this, "" + jsonObject.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new RequestDataTool.FailRequestData() {
            // Failures are ignored. The throttle still re-arms, so the next fix after spaceTime
            // sends a new request.
            @Override
            public void onFail(String response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_head_btn_left:
                //返回
                exitThis();
                break;
            case R.id.send_message:
                Intent intent2 = new Intent(this, TalkActivity.class);
                startActivity(intent2);
                LocationActivity.this.overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
                break;
            case R.id.call_guide://呼叫导游
                // ACTION_DIAL opens the dialer with the number filled in rather than calling
                // directly. If no app handles it, the exception is caught and a toast says the
                // device cannot dial.
                if (singInBean != null && singInBean.data != null
                        && !TextUtils.isEmpty(singInBean.data.get(0).guidePhone)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + singInBean.data.get(0).guidePhone));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showToast(this, "該設備不支持撥打電話！");
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. exitThis then finishes again and
        // applies the reverse slide transition.
        super.onBackPressed();
        exitThis();
    }

    private void exitThis() {
        this.finish();
        LocationActivity.this.overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }


    @Override
    protected void onPause() {
        // The MapView is given the activity's pause and resume so the map follows the screen's
        // lifecycle.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        bdA = null;
        // Location updates are stopped before the layer is disabled and the map view is destroyed.
        // Nulling mMapView afterwards makes any late location callback return early.
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
        // Cleared last, so a guide response arriving after destruction skips the map update.
        locationActivity = null;
    }
}
