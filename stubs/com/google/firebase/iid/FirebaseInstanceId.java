/* Stand-in for the Firebase instance id (not available here): a token made once for this install
 * (UUID-based) and kept in the app's SharedPreferences. When the token is first made it is handed
 * out the way the push service would: the app's service registered for
 * com.google.firebase.INSTANCE_ID_EVENT is started, so its onTokenRefresh runs. The app Context
 * comes from FirebaseInstanceIdInitProvider (created at app start) or from the service.
 * Written from the callers in this app. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {

    static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static Context appContext;
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Keeps the application Context that getInstance() works with. */
    static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (appContext == null) {
            throw new IllegalStateException("FirebaseInstanceId is not initialised: FirebaseInstanceIdInitProvider is not in the manifest");
        }
        if (instance == null) {
            instance = new FirebaseInstanceId(appContext);
        }
        return instance;
    }

    /** The token of this install; the first call makes it and hands it out. */
    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        synchronized (FirebaseInstanceId.class) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        handOut();
        return token;
    }

    /** Starts each service of this app that handles INSTANCE_ID_EVENT. */
    private void handOut() {
        Intent query = new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            Intent intent = new Intent(INSTANCE_ID_EVENT)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            context.startService(intent);
        }
    }
}
