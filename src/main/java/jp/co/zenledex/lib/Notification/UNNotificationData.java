package jp.co.zenledex.lib.Notification;

import android.os.Bundle;

/**
 * Holds the extras of a notification tapped while the game already runs, until
 * UNNotificationHelper.handleNotification uses them.
 */
public class UNNotificationData {

    private static UNNotificationData mInstance = null;

    private Bundle mNotifyExtras = null;

    private UNNotificationData() {
    }

    public static UNNotificationData getInstance() {
        if (mInstance == null) {
            mInstance = new UNNotificationData();
        }
        return mInstance;
    }

    public void setNotifyExtras(Bundle extras) {
        mNotifyExtras = extras;
    }

    public Bundle getNotifyExtras() {
        return mNotifyExtras;
    }

    public void disposeNotifyExtras() {
        mNotifyExtras = null;
    }
}
