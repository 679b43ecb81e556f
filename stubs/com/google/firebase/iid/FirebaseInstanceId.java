/*
 * Stand-in for Firebase Cloud Messaging's instance id (com.google.firebase.iid.FirebaseInstanceId).
 * The real one needs Google Play services and Google's servers; this one makes a token on the
 * device on first use and keeps it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance = null;

    private String mToken = null;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
