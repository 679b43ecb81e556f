/*
 * Posts local notifications built from intent extras, either at once or at a wall-clock time
 * through AlarmManager. schedule packs the RegistParams fields into extras and then either starts
 * the service directly or registers an alarm whose PendingIntent request code is the hash of
 * extraType. cancel rebuilds a PendingIntent with that same hash to remove the alarm.
 * onHandleIntent runs on the IntentService worker thread. It reads the extras back, drops the
 * request when a required one is missing, and builds the notification. Tapping the notification
 * reopens an activity that receives the type, key, text and id.
 */
package jp.co.zenledex.lib.Notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class UNNotificationService extends IntentService
{
    private static final String TAG = "UNNotificationService";

    public UNNotificationService(String name) {
        super(name);
    }

    /**
     * The system creates services through the no-argument constructor. The name passed to super
     * only labels the worker thread.
     */
    public UNNotificationService() {
        super("UNNotificationService");
    }

    public static void schedule(Context context, UNNotificationHelper.RegistParams registParams, long triggerAtMillis) {
        Bundle extras = new Bundle();
        extras.putString(UNNotificationHelper.EXTRA_TYPE, registParams.extraType);
        extras.putString(UNNotificationHelper.EXTRA_KEY, registParams.key);
        extras.putString(UNNotificationHelper.EXTRA_STYLE, registParams.style);
        extras.putInt(UNNotificationHelper.EXTRA_SMALL_ICON_ID, registParams.smallIconId);
        extras.putInt(UNNotificationHelper.EXTRA_ID, registParams.notificationId);
        extras.putString(UNNotificationHelper.EXTRA_CONTENT_TITLE, registParams.contentTitle);
        extras.putString(UNNotificationHelper.EXTRA_CONTENT_TEXT, registParams.contentText);
        extras.putString(UNNotificationHelper.EXTRA_LARGE_ICON_PATH_NAME, registParams.largeIconPathName);
        extras.putString(UNNotificationHelper.EXTRA_BIG_CONTENT_TITLE, registParams.bigContentTitle);
        extras.putString(UNNotificationHelper.EXTRA_SUMMARY_TEXT, registParams.summaryText);
        extras.putString(UNNotificationHelper.EXTRA_BIG_PICTURE_PATH_NAME, registParams.bigPicturePathName);
        extras.putString(UNNotificationHelper.EXTRA_BIG_TEXT, registParams.bigText);
        extras.putString(UNNotificationHelper.EXTRA_ACTIVITY_NAME, registParams.activityName);
        extras.putString(UNNotificationHelper.EXTRA_CHANNEL_ID, registParams.channelId);
        Intent intentservice = new Intent(context, UNNotificationService.class).putExtras(extras);
        // A negative trigger time shows the notification now, so -1 goes to startService. Zero or
        // more is read as milliseconds since the epoch, because the alarm type is RTC.
        if(0 > triggerAtMillis)
        {
            context.startService(intentservice);
        }
        else
        {
            // PendingIntent matching ignores extras, so scheduling the same extraType again
            // matches the existing PendingIntent. FLAG_UPDATE_CURRENT then swaps in the new
            // extras, and the new alarm replaces the earlier one.
            PendingIntent pendingintent = PendingIntent.getService(context, registParams.extraType.hashCode(), intentservice, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device. An alarm that falls due while the device sleeps is
            // delivered at the next wake-up. On newer API levels, set is also inexact.
            alarmManager.set(AlarmManager.RTC, triggerAtMillis, pendingintent);
        }
    }

    public static void cancel(Context context, String extraType) {
        Intent intentservice = new Intent(context, UNNotificationService.class);
        // This intent carries no extras but still matches the one made by schedule, since only the
        // component and request code take part in matching.
        PendingIntent pendingintent = PendingIntent.getService(context, extraType.hashCode(), intentservice, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingintent);
    }

    protected void onHandleIntent(Intent intent) {
        String extra_type = intent.getStringExtra(UNNotificationHelper.EXTRA_TYPE);
        // -1 marks a missing int extra. The check below relies on that sentinel for both the icon
        // and the id.
        int extra_smallIconId = intent.getIntExtra(UNNotificationHelper.EXTRA_SMALL_ICON_ID, -1);
        String extra_key = intent.getStringExtra(UNNotificationHelper.EXTRA_KEY);
        String extra_style = intent.getStringExtra(UNNotificationHelper.EXTRA_STYLE);
        String extra_contentTitle = intent.getStringExtra(UNNotificationHelper.EXTRA_CONTENT_TITLE);
        String extra_contentText = intent.getStringExtra(UNNotificationHelper.EXTRA_CONTENT_TEXT);
        String extra_largeIconPathName = intent.getStringExtra(UNNotificationHelper.EXTRA_LARGE_ICON_PATH_NAME);
        String extra_bigContentTitle = intent.getStringExtra(UNNotificationHelper.EXTRA_BIG_CONTENT_TITLE);
        String extra_summaryText = intent.getStringExtra(UNNotificationHelper.EXTRA_SUMMARY_TEXT);
        String extra_bigPicturePathName = intent.getStringExtra(UNNotificationHelper.EXTRA_BIG_PICTURE_PATH_NAME);
        String extra_bigText = intent.getStringExtra(UNNotificationHelper.EXTRA_BIG_TEXT);
        int extra_notificationId = intent.getIntExtra(UNNotificationHelper.EXTRA_ID, -1);
        String extra_activityName = intent.getStringExtra(UNNotificationHelper.EXTRA_ACTIVITY_NAME);
        String extra_channelId = intent.getStringExtra(UNNotificationHelper.EXTRA_CHANNEL_ID);
        // Only these six values are required, and a missing one silently drops the request. The
        // key may be null, but style and the path and text extras are dereferenced later. They
        // must therefore be present, though they may be empty.
        if((null == extra_type)
                || (-1 == extra_smallIconId)
                || (null == extra_contentTitle)
                || (null == extra_contentText)
                || (-1 == extra_notificationId)
                || (null == extra_channelId))
            return;

        // The running Unity activity is preferred. When the process was started only for this
        // alarm there is no current activity, so the class name saved in the extras is used.
        Activity activity = UnityPlayer.currentActivity;
        Class<?> activityClass = null;
        if(null != activity)
        {
            activityClass = activity.getClass();
        }
        else
        {
            try
            {
                activityClass = Class.forName(extra_activityName);
            }
            catch (ClassNotFoundException e)
            {
                activityClass = null;
            }
        }

        // The channel id has to name a channel that already exists for the notification to show on
        // Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, extra_channelId);
        builder.setSmallIcon(extra_smallIconId)
                .setContentTitle(extra_contentTitle)
                .setContentText(extra_contentText)
                .setAutoCancel(true);
        // An empty path means no large icon. A file that fails to decode leaves the notification
        // without one, rather than failing.
        if(0 < extra_largeIconPathName.length())
        {
            Bitmap bitmap = BitmapFactory.decodeFile(extra_largeIconPathName);
            if(null != bitmap)
            {
                builder.setLargeIcon(bitmap);
            }
        }
        // The big-text branch is an else-if. A big picture that fails to decode therefore leaves a
        // plain notification, even when big text was supplied.
        if(extra_style.equals(UNNotificationHelper.BIG_PICTURE_STYLE) && (0 < extra_bigPicturePathName.length()))
        {
            Bitmap bitmap = BitmapFactory.decodeFile(extra_bigPicturePathName);
            if(null != bitmap)
            {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bitmap);
                if(0 < extra_bigContentTitle.length())
                    bigPictureStyle.setBigContentTitle(extra_bigContentTitle);
                if(0 < extra_summaryText.length())
                    bigPictureStyle.setSummaryText(extra_summaryText);
                builder.setStyle(bigPictureStyle);
            }
        }
        else if(extra_style.equals(UNNotificationHelper.BIG_TEXT_STYLE) && (0 < extra_bigText.length()))
        {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(extra_bigText);
            if(0 < extra_bigContentTitle.length())
                bigTextStyle.setBigContentTitle(extra_bigContentTitle);
            if(0 < extra_summaryText.length())
                bigTextStyle.setSummaryText(extra_summaryText);
            builder.setStyle(bigTextStyle);
        }
        // The request code is -1 only when extra_type begins with the EXTRA_TYPE key string
        // itself, and 0 otherwise. Each code is one PendingIntent slot per activity class, and
        // FLAG_UPDATE_CURRENT keeps the newest extras in that slot.
        int requestCode =  extra_type.startsWith(UNNotificationHelper.EXTRA_TYPE) ? (-1) : 0;
        Intent resultIntent = new Intent(this, activityClass).putExtra(UNNotificationHelper.EXTRA_TYPE, extra_type).putExtra(UNNotificationHelper.EXTRA_KEY, extra_key).putExtra(UNNotificationHelper.EXTRA_CONTENT_TEXT, extra_contentText).putExtra(UNNotificationHelper.EXTRA_ID, extra_notificationId);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // With a key, the tag and id pair identifies the notification. The same id under two keys
        // gives two notifications, while a repeat of the same pair replaces the earlier one.
        if(null == extra_key)
            notificationManager.notify(extra_notificationId, builder.build());
        else
            notificationManager.notify(extra_key, extra_notificationId, builder.build());
    }
}
