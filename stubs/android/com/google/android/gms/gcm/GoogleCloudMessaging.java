// Stand-in for Google Cloud Messaging's client (play-services-gcm, which can't be had): register
// returns a registration id made from the sender id and a random UUID, as GCM hands out an opaque
// id per app install. Messages reach the app as the real ones do, as a broadcast with action
// com.google.android.c2dm.intent.RECEIVE.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Nothing is contacted, so unlike GCM this never fails with SERVICE_NOT_AVAILABLE.
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
