/*
 * Schedules notifications on Android O and later through JobScheduler and posts them when the job
 * runs. schedule copies each RegistParams field into the job's PersistableBundle extras, which are
 * the only data that reach registRemoteNotification when the job later starts. The job id is the
 * hash of extraType, so schedule and cancel agree on which job a key refers to. onStartJob hands
 * the work to an AlarmRunnable on a new thread, which builds and posts the notification and then
 * calls jobFinished. The posted notification's tap intent carries the type, key, text and id
 * extras that the helper reads back in _handleNotification.
 */
package jp.co.zenledex.lib.Notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

// for Android O or later.
public class UNNotificationJobService extends JobService {

    /**
     * Default window in milliseconds, added after the latency whenever the caller passes a
     * deadline of zero or less.
     */
    private static final long OVERRIDE_DEADLINE = 30 * 1000;

    private static final String TAG = "UNNotificationJobService";

    public static void schedule(Context context, UNNotificationHelper.RegistParams params, long latency, long deadline) {

        PersistableBundle extras = new PersistableBundle();
        extras.putString(UNNotificationHelper.EXTRA_TYPE, params.extraType);
        extras.putString(UNNotificationHelper.EXTRA_KEY, params.key);
        extras.putString(UNNotificationHelper.EXTRA_STYLE, params.style);
        extras.putInt(UNNotificationHelper.EXTRA_SMALL_ICON_ID, params.smallIconId);
        extras.putInt(UNNotificationHelper.EXTRA_ID, params.notificationId);
        extras.putString(UNNotificationHelper.EXTRA_CONTENT_TITLE, params.contentTitle);
        extras.putString(UNNotificationHelper.EXTRA_CONTENT_TEXT, params.contentText);
        extras.putString(UNNotificationHelper.EXTRA_LARGE_ICON_PATH_NAME, params.largeIconPathName);
        extras.putString(UNNotificationHelper.EXTRA_BIG_CONTENT_TITLE, params.bigContentTitle);
        extras.putString(UNNotificationHelper.EXTRA_SUMMARY_TEXT, params.summaryText);
        extras.putString(UNNotificationHelper.EXTRA_BIG_PICTURE_PATH_NAME, params.bigPicturePathName);
        extras.putString(UNNotificationHelper.EXTRA_BIG_TEXT, params.bigText);
        extras.putString(UNNotificationHelper.EXTRA_ACTIVITY_NAME, params.activityName);
        extras.putString(UNNotificationHelper.EXTRA_CHANNEL_ID, params.channelId);

        // A fire date already in the past gives a negative latency, so it is clamped to zero and
        // the job may run at once, e.g. -5000 becomes 0.
        long newLatency = (latency > 0) ? latency : 0;
        // A deadline of 0 or less falls back to 30000 ms.
        long newOverrideDeadline = 0 < deadline ? deadline : OVERRIDE_DEADLINE;

        ComponentName componentName = new ComponentName(context, UNNotificationJobService.class);
        // The override deadline counts from scheduling, so it is latency plus window: latency
        // 60000 with the default gives a run between 60000 and 90000 ms. Equal keys give equal
        // ids, so scheduling a key again replaces its pending job.
        JobInfo.Builder builder = new JobInfo.Builder(params.extraType.hashCode(), componentName)
                .setExtras(extras)
                .setMinimumLatency(newLatency)
                .setOverrideDeadline(newLatency+newOverrideDeadline);

        JobInfo jobInfo = builder.build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    public static void cancel(Context context, String extraType) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Recomputes the same hash that schedule used as the job id, so the key alone is enough to
        // find the job.
        scheduler.cancel(extraType.hashCode());
    }

    public static void cancelAll(Context context){
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // JobScheduler.cancelAll cancels every job this app has scheduled, not only those for one
        // key.
        scheduler.cancelAll();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Manifest にコンポーネント登録を行わないと onStartJob() の呼び出し時点でエラーとなる

        // ここに Notification の登録処理を持ってくる
        Thread worker = new Thread(new AlarmRunnable(params));
        // Runs the work off the main thread, which also covers the bitmap decoding in
        // registRemoteNotification.
        worker.start();

        // true: work continues on the worker thread, which calls jobFinished() when done.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // retry が必要な場合は true を返す
        boolean retry = false;
        // The job is ended without retry, and returning false tells the system not to reschedule
        // the stopped job.
        jobFinished(params, retry);
        return false;
    }

    private void registRemoteNotification(JobParameters params){
        PersistableBundle extras = params.getExtras();

        String type = extras.getString(UNNotificationHelper.EXTRA_TYPE);
        // The -1 defaults mark missing ints, and the guard below rejects them.
        int id = extras.getInt(UNNotificationHelper.EXTRA_SMALL_ICON_ID, -1);
        String key = extras.getString(UNNotificationHelper.EXTRA_KEY);
        String style = extras.getString(UNNotificationHelper.EXTRA_STYLE);
        String cTitle = extras.getString(UNNotificationHelper.EXTRA_CONTENT_TITLE);
        String cText = extras.getString(UNNotificationHelper.EXTRA_CONTENT_TEXT);
        String largeIconPathName = extras.getString(UNNotificationHelper.EXTRA_LARGE_ICON_PATH_NAME);
        String bigCT = extras.getString(UNNotificationHelper.EXTRA_BIG_CONTENT_TITLE);
        String summaryText = extras.getString(UNNotificationHelper.EXTRA_SUMMARY_TEXT);
        String bigPicturePathName = extras.getString(UNNotificationHelper.EXTRA_BIG_PICTURE_PATH_NAME);
        String bigText = extras.getString(UNNotificationHelper.EXTRA_BIG_TEXT);
        int notificationId = extras.getInt(UNNotificationHelper.EXTRA_ID, -1);
        String activityName = extras.getString(UNNotificationHelper.EXTRA_ACTIVITY_NAME);
        String channelId = extras.getString(UNNotificationHelper.EXTRA_CHANNEL_ID);

        // Only these fields are null-checked. Style, the image paths, the big title, the summary
        // and the big text are dereferenced below without checks, so they must be stored as
        // non-null strings, with the empty string meaning "not set".
        if(type != null && id != -1 && cTitle != null && cText != null && notificationId != -1 && channelId != null) {
            Class<?> targetClass = null;

            // Prefers the class of the running Unity activity. Otherwise it resolves the launcher
            // activity name that the helper stored when scheduling.
            Activity activity = UnityPlayer.currentActivity;
            if(activity != null){
                targetClass = activity.getClass();
            }else{
                try{
                    targetClass = Class.forName(activityName);
                }catch (ClassNotFoundException e){
                    // if can't find the target class, intent is destroy.
                }
            }

            // Use NotificationCompat.Builder to maintain compatibility.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(id)
                    .setContentTitle(cTitle)
                    .setContentText(cText)
                    .setAutoCancel(true);

            // if has LargeIcon data, set to Builder.
            if(largeIconPathName.length() > 0) {
                // decodeFile returns null when the file is missing or cannot be decoded, and then
                // the large icon is simply left unset.
                Bitmap bitmap = BitmapFactory.decodeFile(largeIconPathName);
                if(bitmap != null){
                    builder.setLargeIcon(bitmap);
                }
            }

            // if contains BigPicture data, Builder with BigPictureStyle and set to Builder.
            if (style.equals(UNNotificationHelper.BIG_PICTURE_STYLE) && bigPicturePathName.length() > 0) {
                // If the picture cannot be decoded, no style is applied and the notification falls
                // back to the plain title and text.
                Bitmap bitmap = BitmapFactory.decodeFile(bigPicturePathName);
                if(bitmap != null){
                    NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                    bigStyle.bigPicture(bitmap);
                    if(bigCT.length() > 0) {
                        bigStyle.setBigContentTitle(bigCT);
                    }
                    if(summaryText.length() > 0) {
                        bigStyle.setSummaryText(summaryText);
                    }
                    builder.setStyle(bigStyle);
                }
            }else if (style.equals(UNNotificationHelper.BIG_TEXT_STYLE) && bigText.length() > 0) {
                // wiil be entend to large notification view
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(bigText);
                if(bigCT.length() > 0) {
                    bigStyle.setBigContentTitle(bigCT);
                }
                if(summaryText.length() > 0) {
                    bigStyle.setSummaryText(summaryText);
                }
                builder.setStyle(bigStyle);
            }

            // If the calling application is not in the same package, the flag FLAG_ACTIVITY_NEW_TASK is required. | Intent.FLAG_ACTIVITY_NEW_TASK
            Intent resultIntent = new Intent(this, targetClass);

            // check for is local or remote.
            int requestCode = type.startsWith(UNNotificationHelper.EXTRA_TYPE) ? -1 : 0;

            // Set Data
            resultIntent.putExtra(UNNotificationHelper.EXTRA_TYPE, type);
            // These extras are the ones _handleNotification requires before it cancels the
            // notification and reports key plus body to Unity.
            resultIntent.putExtra(UNNotificationHelper.EXTRA_KEY, key);
            resultIntent.putExtra(UNNotificationHelper.EXTRA_CONTENT_TEXT, cText);
            resultIntent.putExtra(UNNotificationHelper.EXTRA_ID, notificationId);

            // Build the PendingIntent
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Set Pending Intent
            builder.setContentIntent(resultPendingIntent);

            // Post Notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The helper sets every notificationId to the app_name resource id, so the key used as
            // tag is what keeps notifications with different keys apart. It also matches the
            // helper's cancel(key, notificationId).
            if (key == null) {
                notificationManager.notify(notificationId, builder.build());
            } else {
                notificationManager.notify(key, notificationId, builder.build());
            }
        }
    }

    /*
    * Schedule Runnable Class
    * */
    private class AlarmRunnable implements Runnable{

        private final static String TAG = "UNNotificationJobService.AlarmRunnable";

        /**
         * Kept so run can pass the same parameters to jobFinished after posting.
         */
        private JobParameters mParams = null;

        public AlarmRunnable(JobParameters params) {
            mParams = params;
        }

        @Override
        public void run() {
            // Runs on the worker thread started in onStartJob.
            registRemoteNotification(mParams);

            // The onStopJob() method is called after jobFinished(). So we should call this method at last of regist remote notification process.
            jobFinished(mParams, false);
        }
    }
}
