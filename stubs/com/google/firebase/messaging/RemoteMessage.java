/*
 * Stand-in for Firebase Cloud Messaging's pushed message (com.google.firebase.messaging.RemoteMessage):
 * a data map and, when the push carried one, a notification payload.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        mData = data;
        mNotification = notification;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    /** The notification payload that the system shows by itself. */
    public static class Notification {
    }
}
