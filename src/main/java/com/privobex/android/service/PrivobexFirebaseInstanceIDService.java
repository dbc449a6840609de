/*
 * Receives each refreshed Firebase instance ID token, logs it and stores it through
 * DeviceIdUtil.setJPushDeviceId, so a later getJPushDeviceId returns the newest token.
 */
package com.privobex.android.service;

import com.privobex.android.util.DeviceIdUtil;
import com.privobex.android.util.LogUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PrivobexFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "PrivobexFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.setTag(TAG, "初始化Token ，Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Overwrites any earlier token under the same preferences key, and apply writes it to disk
        // in the background.
        DeviceIdUtil.setJPushDeviceId(this, token);
    }
}
