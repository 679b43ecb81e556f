package jp.co.zenledex.lib.Notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class UNNotificationHelper {

    // local data.
    private static UNNotificationHelper mInstance = null;

    private String mActivityName = null;

    private boolean mInitialized = false;

    private boolean mImplicitlySetupDefaultNotificationChannel = true;

    private static String mCallbackClass = null;
    private static String mReceiveNotification = null;

    // constant data.
    public static final String EXTRA_TYPE_PREFIX = "application/vnd.jp.co.zenledex.lib.Notification.key-";
    public static final String NOT_APPLY = "NotApply";
    public static final String BIG_PICTURE_STYLE = "BigPictureStyle";
    public static final String BIG_TEXT_STYLE = "BigTextStyle";
    public static final String EXTRA_TYPE = "jp.co.zenledex.lib.Notification.TYPE";
    public static final String EXTRA_KEY = "jp.co.zenledex.lib.Notification.KEY";
    public static final String EXTRA_STYLE = "jp.co.zenledex.lib.Notification.STYLE";
    public static final String EXTRA_ID = "jp.co.zenledex.lib.Notification.ID";
    public static final String EXTRA_CONTENT_TITLE = "jp.co.zenledex.lib.Notification.CONTENT_TITLE";
    public static final String EXTRA_CONTENT_TEXT = "jp.co.zenledex.lib.Notification.CONTENT_TEXT";
    public static final String EXTRA_SMALL_ICON_ID = "jp.co.zenledex.lib.Notification.SMALL_ICON_ID";
    public static final String EXTRA_LARGE_ICON_PATH_NAME = "jp.co.zenledex.lib.Notification.LARGE_ICON_PATH_NAME";
    public static final String EXTRA_BIG_CONTENT_TITLE = "jp.co.zenledex.lib.Notification.BIG_CONTENT_TITLE";
    public static final String EXTRA_SUMMARY_TEXT = "jp.co.zenledex.lib.Notification.SUMMARY_TEXT";
    public static final String EXTRA_BIG_PICTURE_PATH_NAME = "jp.co.zenledex.lib.Notification.BIG_PICTURE_PATH_NAME";
    public static final String EXTRA_BIG_TEXT = "jp.co.zenledex.lib.Notification.BIG_TEXT";
    public static final String EXTRA_ACTIVITY_NAME = "jp.co.zenledex.lib.Notification.ACTIVITY_NAME";
    public static final String EXTRA_CHANNEL_ID = "jp.co.zenledex.lib.Notification.CHANNEL_ID";

    private static final String TAG = "UNNotificationHelper";

    private UNNotificationHelper() {
        initInternal();
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing helper. The job service copies
     * every field into its job extras.
     */
    public class RegistParams{
        public String extraType;
        public String key;
        public String style;
        public int smallIconId;
        public int notificationId;
        public String contentTitle;
        public String contentText;
        public String largeIconPathName;
        public String bigContentTitle;
        public String summaryText;
        public String bigPicturePathName;
        public String bigText;
        public String activityName;
        public String channelId;

        public RegistParams(
                String extraType,
                String key,
                String style,
                int smallIconId,
                int notificationId,
                String contentTitle,
                String contentText,
                String largeIconPathName,
                String bigContentTitle,
                String summaryText,
                String bigPicturePathName,
                String bigText,
                String activityName,
                String channelId){
            this.extraType = extraType;
            this.key = key;
            this.style = style;
            this.smallIconId = smallIconId;
            this.notificationId = notificationId;
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.largeIconPathName = largeIconPathName;
            this.bigContentTitle = bigContentTitle;
            this.summaryText = summaryText;
            this.bigPicturePathName = bigPicturePathName;
            this.bigText = bigText;
            this.activityName = activityName;
            this.channelId = channelId;
        }
    }

    /**
     * Lazily created single instance holding the channel setup flag and the cached activity name;
     * the callback names are static.
     */
    public static UNNotificationHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UNNotificationHelper();
        }
        return mInstance;
    }

    private boolean initInternal() {
        if (!mInitialized) {
            mInitialized = true;
        }
        return true;
    }

    private NotificationManager getNotificationManager(Context context) {
        // Get Service from Context.
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Always false below Android O. getIdentifier yields 0 for a missing notification_channel_id
     * resource, and getString(0) then throws Resources.NotFoundException.
     */
    private boolean isDefaultNotificationChannel(Context context) {
        boolean ret = false;

        if(!isLessThanAndroidO()){
            Resources res = context.getResources();
            String pkgName = context.getPackageName();

            // Get Default Notification Channel ID.
            String id = res.getString(res.getIdentifier("notification_channel_id","string", pkgName));

            // Is Default Notification Channel ?
            ret = (getNotificationManager(context).getNotificationChannel(id) != null);
        }

        return ret;
    }

    /**
     * Must be called before setCallback or registNotification to have effect. It only turns
     * implicit setup off; no call turns it back on.
     */
    public static void doNotImplicitlySetupDefaultNotificationChannel(){
        // do not implicitly setup default notification.
        UNNotificationHelper.getInstance()._doNotImplicitlySetupDefaultNotificationChannel();
    }

    private void _doNotImplicitlySetupDefaultNotificationChannel(){
        // do not implicitly setup default notification.
        mImplicitlySetupDefaultNotificationChannel = false;
    }

    /**
     * The public static entry points take their context from UnityPlayer.currentActivity.
     */
    public static boolean createNotificationChannel() {
        Context context = UnityPlayer.currentActivity;
        boolean ret = UNNotificationHelper.createNotificationChannel(context);
        return ret;
    }

    private static boolean createNotificationChannel(Context context) {
        boolean ret = UNNotificationHelper.getInstance()._createNotificationChannel(context);
        return ret;
    }

    public static boolean createNotificationChannel(String id, String name) {
        Context context = UnityPlayer.currentActivity;
        // Uses IMPORTANCE_DEFAULT with vibration off.
        boolean ret = UNNotificationHelper.getInstance()._createNotificationChannel(context, id, name, NotificationManager.IMPORTANCE_DEFAULT, false);
        return ret;
    }

    public static boolean createNotificationChannel(String id, String name, int importance, boolean enableVibration) {
        Context context = UnityPlayer.currentActivity;
        boolean ret = UNNotificationHelper.getInstance()._createNotificationChannel(context, id, name, importance, enableVibration);
        return ret;
    }

    /**
     * Creates the default channel only when it does not exist yet, from the resources
     * notification_channel_id, notification_channel_name, notification_channel_importance
     * (integer) and notification_channel_enable_vibration (bool). Returns false when the channel
     * already exists or below Android O.
     */
    private boolean _createNotificationChannel(Context context){
        boolean ret = false;

        // Is Default Notification Channel Not Already Created ?
        if(!isDefaultNotificationChannel(context)){
            Resources res = context.getResources();
            String pkgName = context.getPackageName();

            // Get Default Notification Channel Resources.
            String id = res.getString(res.getIdentifier("notification_channel_id","string", pkgName));
            String name = res.getString(res.getIdentifier("notification_channel_name","string", pkgName));
            int importance = res.getInteger(res.getIdentifier("notification_channel_importance","integer", pkgName));
            boolean enableVibration = res.getBoolean(res.getIdentifier("notification_channel_enable_vibration","bool",pkgName));

            ret = _createNotificationChannel(context, id, name, importance, enableVibration);
        }

        return ret;
    }

    /**
     * Below Android O nothing is created and false is returned. On O and later, true is returned
     * once the channel is handed to NotificationManager.
     */
    private boolean _createNotificationChannel(Context context, String id, String name, int importance, boolean enableVibration){
        boolean ret = false;

        // Android Oreo or Later ?
        if(!isLessThanAndroidO()) {
            // create notification channel
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.enableVibration(enableVibration);

            NotificationManager manager = UNNotificationHelper.getInstance().getNotificationManager(context);
            manager.createNotificationChannel(channel);
            ret = true;
        }

        return ret;
    }

    /**
     * Deletes the channel named by notification_channel_id. With implicit setup on, the next
     * setCallback or registNotification creates it again.
     */
    public static boolean deleteNotificationChannel() {
        Context context = UnityPlayer.currentActivity;
        boolean ret = UNNotificationHelper.deleteNotificationChannel(context);
        return ret;
    }

    private static boolean deleteNotificationChannel(Context context) {
        Resources res = context.getResources();
        String pkgName = context.getPackageName();

        // Get Default Notification Channel ID.
        String id = res.getString(res.getIdentifier("notification_channel_id","string", pkgName));
        boolean ret = UNNotificationHelper.getInstance()._deleteNotificationChannel(context, id);
        return ret;
    }

    public static boolean deleteNotificationChannel(String id) {
        Context context = UnityPlayer.currentActivity;
        boolean ret = UNNotificationHelper.getInstance()._deleteNotificationChannel(context, id);
        return ret;
    }

    private boolean _deleteNotificationChannel(Context context, String id){
        boolean ret = false;

        // Android Oreo or Later ?
        if(!isLessThanAndroidO()) {
            // delete notification channel
            NotificationManager manager = UNNotificationHelper.getInstance().getNotificationManager(context);
            manager.deleteNotificationChannel(id);
            ret = true;
        }

        return ret;
    }

    public static void setCallback(String callbackClass, String receiveNotification){

        // If Implicitly Setup Default Notification is Enabled, Create Default Notification Channel.
        if(UNNotificationHelper.getInstance().mImplicitlySetupDefaultNotificationChannel) {
            Context context = UnityPlayer.currentActivity;
            UNNotificationHelper.getInstance()._createNotificationChannel(context);
        }

        mCallbackClass = callbackClass;

        mReceiveNotification = receiveNotification;
    }

    public static void registNotification(
            String key,                 // Notification Key ([optional] other same key's will be cancelled, you must specify unique key set if you want to multiple notifications)
            String style,               // Notification Style ([UnityNotification.NOT_APPLY, UnityNotification.BIG_PICTURE_STYLE, UnityNotification.BIG_TEXT_STYLE])
            String contentTitle,        // Small Content Title ([optional] if not specify, app_name for android string resource)
            String contentText,         // Small Content Text ([required] notification body message)
            String smallIconResName,    // Small Icon Image Resource Name ([optional] if not specify, notification_icon for android mipmap drawables)
            String largeIconPathName,   // Large Icon Image Path Name ([optional] local image full path)
            String bigContentTitle,     // Big Content Title ([optional])
            String summaryText,         // Summary Text ([optional] available for BigPicture and BigText styles)
            String bigPicturePathName,  // Big Picture Content ([required] for BigPicture style, local image full path)
            String bigText,             // Big Text Content ([required] for BigText style)
            String channelId,           // NotificationChannel Id ([optional] if not specify, notification_channel_id for android string resource)
            long fireDate,              // When the notification should be presented as unix timestamp second ([optional] if not specify, immediately present )
            long deadline               // [optional] only for Android Oreo or later. same value of OVERRIDE_DEADLINE(UNNotificationJobService class) is default ( 30 * 1000 )
    ) {
        Context context = UnityPlayer.currentActivity;
        UNNotificationHelper.getInstance().registNotification(context, key, style, contentTitle, contentText, smallIconResName,
                largeIconPathName, bigContentTitle, summaryText, bigPicturePathName, bigText, channelId, fireDate, deadline);
    }

    public void registNotification(
            Context context,            // Context ([required] nothing is registered if null)
            String key,                 // Notification Key ([optional] other same key's will be cancelled, you must specify unique key set if you want to multiple notifications)
            String style,               // Notification Style ([UnityNotification.NOT_APPLY, UnityNotification.BIG_PICTURE_STYLE, UnityNotification.BIG_TEXT_STYLE])
            String contentTitle,        // Small Content Title ([optional] if not specify, app_name for android string resource)
            String contentText,         // Small Content Text ([required] notification body message)
            String smallIconResName,    // Small Icon Image Resource Name ([optional] if not specify, notification_icon for android mipmap drawables)
            String largeIconPathName,   // Large Icon Image Path Name ([optional] local image full path)
            String bigContentTitle,     // Big Content Title ([optional])
            String summaryText,         // Summary Text ([optional] available for BigPicture and BigText styles)
            String bigPicturePathName,  // Big Picture Content ([required] for BigPicture style, local image full path)
            String bigText,             // Big Text Content ([required] for BigText style)
            String channelId,           // NotificationChannel Id ([optional] if not specify, notification_channel_id for android string resource)
            long fireDate,              // When the notification should be presented as unix timestamp second ([optional] if not specify, immediately present )
            long deadline              // [optional] only for Android Oreo or later. same value of OVERRIDE_DEADLINE(UNNotificationJobService class) is default ( 30 * 1000 )
    ) {
        // Context is Exist?
        if(context != null){

            // If Implicitly Setup Default Notification is Enabled, Create Default Notification Channel.
            if(mImplicitlySetupDefaultNotificationChannel) {
                // Runs on every registration and does nothing when the default channel already
                // exists.
                _createNotificationChannel(context);
            }

            // Resources
            Resources res = context.getResources();
            String pkgName = context.getPackageName();

            // Resource Id
            String extraType = EXTRA_TYPE_PREFIX + key;
            // extraType, built above from the key, is the identity the job is scheduled and
            // cancelled under; a null key becomes the text "null". An empty smallIconResName
            // selects the notification_icon mipmap. getIdentifier returns 0 when a name is not
            // found.
            int id = smallIconResName.length() > 0 ? res.getIdentifier(smallIconResName,"mipmap", pkgName) : res.getIdentifier("notification_icon","mipmap", pkgName);
            // The resource id of app_name is used as the notification id, so every notification
            // registered here shares one id. They are told apart only by their key tag, and
            // _handleNotification cancels with the same (key, id) pair.
            int notificationId = res.getIdentifier("app_name", "string", pkgName);
            // contentTitle and channelId must be non-null. An empty value falls back to the
            // app_name or notification_channel_id resource.
            String cTitle = contentTitle.length() > 0 ? contentTitle : context.getString(notificationId);
            String cId = channelId.length() > 0 ? channelId : res.getString(res.getIdentifier("notification_channel_id", "string", pkgName ));
            // Resolved once and cached. The job service uses it to rebuild the tap target when
            // UnityPlayer.currentActivity is null.
            String activityName = getActivityName(context);
            // Converts fireDate from seconds to milliseconds since the epoch, so this holds an
            // absolute time, not a delay. For example, fireDate 0 gives 0; the latency computed
            // below then goes negative, and the job scheduler path clamps that to an immediate
            // run.
            long fireDateMillis = fireDate * 1000;

            RegistParams params = new RegistParams(
                    extraType,
                    key,
                    style,
                    id,
                    notificationId,
                    cTitle,
                    contentText,
                    largeIconPathName,
                    bigContentTitle,
                    summaryText,
                    bigPicturePathName,
                    bigText,
                    activityName,
                    cId
            );

            // Android Oreo or later ?
            if(isLessThanAndroidO()){
                // UNNotificationService
                UNNotificationService.schedule(context, params, fireDateMillis);
            }else{
                // UNNotificationJobService
                long latency = fireDateMillis - System.currentTimeMillis();
                // Latency is the time left until the fire date. A fire date in the past gives a
                // negative value, which schedule() raises to 0.
                UNNotificationJobService.schedule(context, params, latency, deadline);
            }
        }
    }

    /**
     * Picks the first activity, in the package's declared order, that also answers MAIN/LAUNCHER.
     * A match is cached in mActivityName. When none matches, "" is returned and the lookup repeats
     * on the next call.
     */
    private String getActivityName(Context context){
        String ret = "";

        if(mActivityName != null){
            ret = mActivityName;
        }else{
            try {
                PackageManager pmgr = context.getPackageManager();
                String packageName = context.getPackageName();
                PackageInfo pInfo = pmgr.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                final Intent intentToResolve = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> resolveInfoList = pmgr.queryIntentActivities(intentToResolve, PackageManager.GET_RESOLVED_FILTER);

                // first declared activity that is also a launcher activity
                for(ActivityInfo activityInfo :  pInfo.activities){
                    for(ResolveInfo resolveInfo: resolveInfoList){
                        if(activityInfo.name.equals(resolveInfo.activityInfo.name)){
                            mActivityName = activityInfo.name;
                            return mActivityName;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "cat not get activity_info_list. NameNotFoundException: " + e);
            }
        }

        return ret;
    }

    public static void cancelNotification(String key){
        UNNotificationHelper.getInstance()._cancelNotification(key);
    }

    /**
     * On Android O and later only the scheduled job, found by the hash of extraType, is cancelled;
     * a notification already posted stays.
     */
    private void _cancelNotification(String key){
        Context context = UnityPlayer.currentActivity;
        String extraType = EXTRA_TYPE_PREFIX + key;

        if(isLessThanAndroidO()){
            // UNNotificationService
            UNNotificationService.cancel(context, extraType);
        }else{
            // UNNotificationJobService
            UNNotificationJobService.cancel(context, extraType);
        }
    }

    public static void cancelAllNotification(){
        UNNotificationHelper.getInstance()._cancelAllNotification();
    }

    /**
     * Below Android O this does nothing. On O and later JobScheduler.cancelAll drops every job
     * this app has scheduled, not only notification jobs.
     */
    private void _cancelAllNotification(){
        if(!isLessThanAndroidO()) {
            Context context = UnityPlayer.currentActivity;
            // UNNotificationJobService
            UNNotificationJobService.cancelAll(context);
        }
    }

    public static boolean handleNotification(){
        Activity activity = UnityPlayer.currentActivity;
        boolean result = UNNotificationHelper.getInstance()._handleNotification(activity.getIntent());
        return result;
    }

    private boolean _handleNotification(Intent intent){
        boolean ret = false;
        // if saved notification data exist, it used.
        UNNotificationData data = UNNotificationData.getInstance();
        Bundle extras = data.getNotifyExtras();
        // Extras saved in UNNotificationData take precedence over the launching intent's extras.
        if(extras == null){
            extras = intent.getExtras();
        }

        if(extras != null){
            String type = extras.getString(UNNotificationHelper.EXTRA_TYPE);
            String key = extras.getString(UNNotificationHelper.EXTRA_KEY);
            int notificationId = extras.getInt(UNNotificationHelper.EXTRA_ID, -1);
            String body = extras.getString(UNNotificationHelper.EXTRA_CONTENT_TEXT);

            // dispose saved notification data.
            data.disposeNotifyExtras();

            // All four values must be present. disposeNotifyExtras runs before this check, so
            // saved extras are consumed even when they are incomplete.
            if(type != null && key != null && notificationId != -1 && body != null){
                NotificationManager notificationManager = getNotificationManager(UnityPlayer.currentActivity);
                notificationManager.cancel(key, notificationId);
                _receiveNotification(key, body);
                ret = true;
            }
        }
        return ret;
    }

    private void _receiveNotification(String key, String body){
        // Key and body are joined with no separator, e.g. key "a" and body "hi" send "ahi". The
        // receiver must know the key to split them.
        String ret = key + body;
        // Nothing is sent until setCallback has supplied both names.
        if(mCallbackClass != null && mReceiveNotification != null){
            UnityPlayer.UnitySendMessage(mCallbackClass, mReceiveNotification, ret);
        }
    }

    /*
    * Helper Methods
    * */
    private boolean isLessThanAndroidO(){
        // Android 8.0 (Oreo) is where notification channels and the JobScheduler path apply.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O;
    }

    private int getResId(String name, String defType) {
        Context context = UnityPlayer.currentActivity;
        Resources res = context.getResources();
        String pkgName = context.getPackageName();

        return res.getIdentifier(name,defType, pkgName);
    }

    private boolean getResBoolean(String name){
        return getResources().getBoolean(getResId(name, "bool"));
    }

    private int getResInteger(String name){
        return getResources().getInteger(getResId(name, "integer"));
    }

    private String getResString(String name){
        return getResources().getString(getResId(name, "string"));
    }

    private Resources getResources(){
        Context context = UnityPlayer.currentActivity;
        return context.getResources();
    }
}
