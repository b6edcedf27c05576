/*
 * Stand-in for Google's GoogleCloudMessaging (Google Play services), which is not served here: GCM
 * is a remote host that cannot be reached. It holds only the member the app calls, getInstance,
 * and talks to no one. Pushes reach the app the way GCM delivers them, as the broadcast
 * com.google.android.c2dm.intent.RECEIVE to GcmBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }
}
