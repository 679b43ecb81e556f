/*
 * Robolectric tests for the notification helper. Registering a notification on this SDK level
 * schedules a job; running that job through UNNotificationJobService posts the notification. Below
 * SDK 26 the same call sets an alarm or starts UNNotificationService instead. Tapping the
 * notification leads back to the game, where handleNotification forwards the key and text to the
 * Unity callback. Every test starts from reset helper singletons and an empty UnityPlayer.messages
 * list. The helpers here find jobs by (PREFIX + key).hashCode() and find posted notifications by
 * the tag key and the app_name resource id.
 */
package jp.co.zenledex.lib.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.zenledex.drif.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class UNNotificationHelperTest {

    /**
     * Each job id is the hash of this prefix plus the key, so registering the same key again
     * reuses the id.
     */
    static final String PREFIX = UNNotificationHelper.EXTRA_TYPE_PREFIX;

    ActivityController<UnityPlayerActivity> game;
    Context context;
    NotificationManager notificationManager;
    JobScheduler jobScheduler;

    @Before
    public void launchGame() {
        // The helper, data and FCM singletons are static, so they are cleared by reflection.
        // Otherwise flags or saved extras set in one test would still be there in the next.
        ReflectionHelpers.setStaticField(UNNotificationHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UNNotificationData.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UNFcmHelper.class, "mInstance", null);
        // setup() takes the activity through create, start and resume, and the running activity
        // then serves as the Context for every service lookup.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        context = game.get();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // UnityPlayer.messages is a static list, so clearing it lets assertions read this test's
        // first message at index 0.
        UnityPlayer.messages.clear();
    }

    /**
     * Fills the fields the tests don't vary with fixed values: "Big" as the big title and
     * "Summary" as the summary text. fireDate is in seconds like now(). deadline is taken as
     * milliseconds, as jobTimingRules shows.
     */
    static void regist(String key, String style, String text, String largeIcon, String bigPicture, String bigText, long fireDate, long deadline) {
        UNNotificationHelper.registNotification(key, style, "", text, "", largeIcon, "Big", "Summary", bigPicture, bigText, "", fireDate, deadline);
    }

    /**
     * Epoch seconds, the unit fireDate uses; for example, now() + 60 must yield a job latency just
     * under 60000 ms.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Returns null when no job with that id is pending, which the cancel test relies on.
     */
    JobInfo job(String key) {
        return jobScheduler.getPendingJob((PREFIX + key).hashCode());
    }

    /** Runs a scheduled job as JobScheduler would, and waits for its worker to finish. */
    Notification runJob(String key) throws Exception {
        JobInfo info = job(key);
        // Only the job id and its extras matter to the service, so every other constructor
        // argument is null, 0 or false.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, info.getId()), ClassParameter.from(PersistableBundle.class, info.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        UNNotificationJobService service = Robolectric.setupService(UNNotificationJobService.class);
        // onStartJob must return true, meaning the work goes on off the main thread. The loop then
        // polls jobFinished every 20 ms for up to 100 rounds, about two seconds.
        assertTrue(service.onStartJob(params));
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(20);
        }
        // Returns null when the job posted nothing, which is how jobWithMissingFieldsPostsNothing
        // detects a skipped post.
        return posted(key);
    }

    Notification posted(String key) {
        // The helper posts with the registration key as tag and the app_name resource id as the
        // notification id, so both are needed to find it.
        return shadowOf(notificationManager).getNotification(key, appNameId());
    }

    int appNameId() {
        // The same resource id travels in the tap intent as EXTRA_ID, which the registOnOreo test
        // checks.
        return context.getResources().getIdentifier("app_name", "string", context.getPackageName());
    }

    @Test
    public void channelsAreCreatedAndDeleted() {
        // The first call creates the default channel "drif_default" and returns true; a second
        // call returns false because the channel exists.
        assertTrue(UNNotificationHelper.createNotificationChannel());
        NotificationChannel channel = notificationManager.getNotificationChannel("drif_default");
        assertEquals("Drif", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertFalse("the default channel exists already", UNNotificationHelper.createNotificationChannel());

        // The two-argument overload creates a channel without vibration. The four-argument one
        // sets importance and vibration explicitly.
        assertTrue(UNNotificationHelper.createNotificationChannel("news", "News"));
        assertFalse(notificationManager.getNotificationChannel("news").shouldVibrate());
        assertTrue(UNNotificationHelper.createNotificationChannel("event", "Event", NotificationManager.IMPORTANCE_HIGH, true));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("event").getImportance());

        // Deleting with no argument removes the default channel.
        assertTrue(UNNotificationHelper.deleteNotificationChannel("event"));
        assertNull(notificationManager.getNotificationChannel("event"));
        assertTrue(UNNotificationHelper.deleteNotificationChannel());
        assertNull(notificationManager.getNotificationChannel("drif_default"));
    }

    @Test
    public void defaultChannelIsSetUpImplicitlyUnlessTurnedOff() {
        // Registering with no channel set up creates the default channel implicitly.
        regist("a", UNNotificationHelper.NOT_APPLY, "Hello", "", "", "", 0, 0);
        assertNotNull(notificationManager.getNotificationChannel("drif_default"));
        UNNotificationHelper.deleteNotificationChannel();

        // After opting out, neither a new registration nor setCallback recreates the default
        // channel.
        UNNotificationHelper.doNotImplicitlySetupDefaultNotificationChannel();
        regist("b", UNNotificationHelper.NOT_APPLY, "Hello", "", "", "", 0, 0);
        UNNotificationHelper.setCallback("Game", "OnNotification");
        assertNull(notificationManager.getNotificationChannel("drif_default"));
    }

    @Test
    public void registOnOreoSchedulesAJobThatPostsTheNotification() throws Exception {
        // With a fire date 60 s ahead, min latency is the remaining time in ms, so just under
        // 60000 once the setup time has passed. With deadline 0, max delay is that latency plus
        // 30000, e.g. 59990 gives 89990.
        regist("daily", UNNotificationHelper.NOT_APPLY, "Hello", "", "", "", now() + 60, 0);
        JobInfo info = job("daily");
        assertTrue(info.getMinLatencyMillis() > 55000 && info.getMinLatencyMillis() <= 60000);
        assertEquals(info.getMinLatencyMillis() + 30000, info.getMaxExecutionDelayMillis());

        // The posted notification takes the app name as title and the text from registration, and
        // uses the default channel. Its tap intent reopens UnityPlayerActivity and carries the
        // key, text and id that handleNotification later reads.
        Notification notification = runJob("daily");
        assertEquals("Drif", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("drif_default", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("daily", tap.getStringExtra(UNNotificationHelper.EXTRA_KEY));
        assertEquals("Hello", tap.getStringExtra(UNNotificationHelper.EXTRA_CONTENT_TEXT));
        assertEquals(appNameId(), tap.getIntExtra(UNNotificationHelper.EXTRA_ID, -1));
    }

    @Test
    public void jobTimingRules() {
        // A fire date in the past clamps latency to 0. A nonzero deadline of 5000 is used as the
        // max delay itself, instead of latency + 30000.
        regist("past", UNNotificationHelper.NOT_APPLY, "Hello", "", "", "", now() - 60, 5000);
        assertEquals(0, job("past").getMinLatencyMillis());
        assertEquals(5000, job("past").getMaxExecutionDelayMillis());

        // The same key maps to the same job id, so the second registration replaces the first.
        // Only one job remains, and it carries the new text.
        regist("past", UNNotificationHelper.NOT_APPLY, "Again", "", "", "", now() - 60, 0);
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals("Again", jobs.get(0).getExtras().getString(UNNotificationHelper.EXTRA_CONTENT_TEXT));
    }

    /**
     * Writes a blank ARGB bitmap as a PNG under the files dir; its path stands in as a large icon
     * or big picture.
     */
    File png(String name, int width, int height) throws Exception {
        File picture = new File(context.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    @Test
    public void stylesAndLargeIconAreApplied() throws Exception {
        File picture = png("picture.png", 64, 32);

        // BIG_PICTURE_STYLE loads the picture path and applies "Big" and "Summary" as the big
        // title and summary. The large icon path is decoded too.
        regist("pic", UNNotificationHelper.BIG_PICTURE_STYLE, "Hello", picture.getPath(), picture.getPath(), "", 0, 0);
        Notification notification = runJob("pic");
        assertEquals("android.app.Notification$BigPictureStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Big", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Summary", notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertNotNull(notification.getLargeIcon());

        // BIG_TEXT_STYLE uses the bigText argument, and an empty large icon path leaves the
        // notification without a large icon.
        regist("text", UNNotificationHelper.BIG_TEXT_STYLE, "Hello", "", "", "Long text", 0, 0);
        notification = runJob("text");
        assertEquals("android.app.Notification$BigTextStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Long text", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void jobWithMissingFieldsPostsNothing() throws Exception {
        regist("daily", UNNotificationHelper.NOT_APPLY, "Hello", "", "", "", 0, 0);
        // Removing the channel id from the pending job's extras, which runJob passes to the
        // service, makes the service post nothing.
        job("daily").getExtras().remove(UNNotificationHelper.EXTRA_CHANNEL_ID);
        assertNull(runJob("daily"));
    }

    @Test
    public void registBelowOreoUsesTheServiceAndItsAlarm() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 25 selects the pre-Oreo path. The finally block restores the real
        // level so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A future fire date sets exactly one RTC alarm, and cancelling the key removes it.
            regist("later", UNNotificationHelper.NOT_APPLY, "Later", "", "", "", now() + 60, 0);
            assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
            assertEquals(AlarmManager.RTC, shadowOf(alarmManager).peekNextScheduledAlarm().type);
            UNNotificationHelper.cancelNotification("later");
            assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());

            // A fire date of -1 starts UNNotificationService at once, with no alarm and no job.
            regist("now", UNNotificationHelper.NOT_APPLY, "Now", png("icon.png", 40, 40).getPath(), "", "", -1, 0);
            Intent started = shadowOf(game.get().getApplication()).getNextStartedService();
            assertEquals(UNNotificationService.class.getName(), started.getComponent().getClassName());
            assertTrue(jobScheduler.getAllPendingJobs().isEmpty());

            UNNotificationService service = Robolectric.setupService(UNNotificationService.class);
            // A start intent without the notification fields posts nothing. The intent the helper
            // started then posts the notification with its text, large icon and tap key.
            service.onHandleIntent(new Intent(context, UNNotificationService.class));
            assertTrue("a start without its fields posts nothing", shadowOf(notificationManager).getAllNotifications().isEmpty());
            service.onHandleIntent(started);
            Notification notification = posted("now");
            assertEquals("Now", notification.extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(notification.getLargeIcon());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals("now", tap.getStringExtra(UNNotificationHelper.EXTRA_KEY));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cancelDropsScheduledJobs() {
        regist("a", UNNotificationHelper.NOT_APPLY, "A", "", "", "", now() + 60, 0);
        regist("b", UNNotificationHelper.NOT_APPLY, "B", "", "", "", now() + 60, 0);
        regist("c", UNNotificationHelper.NOT_APPLY, "C", "", "", "", now() + 60, 0);
        // Cancelling one key drops only that key's job; cancelAllNotification then drops the rest.
        UNNotificationHelper.cancelNotification("a");
        assertNull(job("a"));
        assertNotNull(job("b"));
        UNNotificationHelper.cancelAllNotification();
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void tappedNotificationReachesTheGame() throws Exception {
        // The callback names the Unity object "Game" and its method "OnNotification".
        UNNotificationHelper.setCallback("Game", "OnNotification");
        regist("daily", UNNotificationHelper.NOT_APPLY, "Hello", "", "", "", 0, 0);
        Intent tap = shadowOf(runJob("daily").contentIntent).getSavedIntent();

        // Launching the game with the tap intent lets handleNotification send the key followed by
        // the text, "daily" + "Hello", and remove the posted notification.
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        assertTrue(UNNotificationHelper.handleNotification());
        assertEquals("Game.OnNotification(dailyHello)", UnityPlayer.messages.get(0));
        assertNull(posted("daily"));
    }

    @Test
    public void extrasSavedByTheRunningGameComeFirst() {
        UNNotificationHelper.setCallback("Game", "OnNotification");
        // The intent has all four fields: type PREFIX + key, the key, the text and the id.
        // newIntent hands it to the running activity.
        Intent saved = new Intent().putExtra(UNNotificationHelper.EXTRA_TYPE, PREFIX + "saved")
                .putExtra(UNNotificationHelper.EXTRA_KEY, "saved").putExtra(UNNotificationHelper.EXTRA_CONTENT_TEXT, "Hi")
                .putExtra(UNNotificationHelper.EXTRA_ID, 1);
        game.newIntent(saved);
        // The saved extras are sent first, as "savedHi", and are cleared afterwards.
        assertTrue(UNNotificationHelper.handleNotification());
        assertEquals("Game.OnNotification(savedHi)", UnityPlayer.messages.get(0));
        assertNull(UNNotificationData.getInstance().getNotifyExtras());

        // An intent with only a key is incomplete, so handleNotification returns false and sends
        // no second message.
        game.newIntent(new Intent().putExtra(UNNotificationHelper.EXTRA_KEY, "incomplete"));
        assertFalse(UNNotificationHelper.handleNotification());
        assertEquals(1, UnityPlayer.messages.size());
    }
}
