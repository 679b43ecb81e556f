/*
 * A singleton that holds the Unity callback target, the callback method names and the notification
 * icon options. It passes Firebase Cloud Messaging tokens and messages to Unity through
 * UnityPlayer.UnitySendMessage. obtainRegistrationToken is the only place the callback names are
 * set, so it should be called before any tokens or messages are expected. Received messages that
 * carry no notification payload are also registered as local notifications through
 * UNNotificationHelper, using the stored key and icon names.
 */
package jp.co.zenledex.lib.Notification;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

/**
 * FIREBASE CLOUD MESSAGING 用のヘルパー
 *
 */
public class UNFcmHelper {

    private static final String TAG = "UNFcmHelper";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created lazily on the first getInstance call, under the class lock.
     */
    private static UNFcmHelper mInstance = null;
    /**
     * Once the token is cached, later obtainRegistrationToken calls resend it without asking
     * Firebase again.
     */
    private String mToken = null;
    private volatile String mRemoteNotificationKey = "";
    private volatile String mCallbackClass = "";
    private volatile String mReceiveToken = "";
    private volatile String mReceiveTokenError = "";
    private volatile String mReceiveMessage = "";
    private volatile String mReceiveMessageError = "";
    private volatile String mSmallIconResName = "";
    private volatile String mLargeIconPathName = "";

    private UNFcmHelper()
    {
    }

    /**
     * synchronized stops two threads from each creating an instance on the first call.
     */
    public static synchronized UNFcmHelper getInstance()
    {
        if (mInstance == null) {
            mInstance = new UNFcmHelper();
        }
        return mInstance;
    }

    /**
     * Each getInstance call returns the same instance, so all the fields are set on one object
     * before the token is requested.
     */
    public static void obtainRegistrationToken(String remoteNotificationKey, String callbackClass, String receiveToken, String receiveTokenError, String receiveMessage, String receiveMessageError)
    {
        getInstance().mRemoteNotificationKey = remoteNotificationKey;
        getInstance().mCallbackClass = callbackClass;
        getInstance().mReceiveToken = receiveToken;
        getInstance().mReceiveTokenError = receiveTokenError;
        getInstance().mReceiveMessage = receiveMessage;
        getInstance().mReceiveMessageError = receiveMessageError;
        getInstance()._obtainRegistrationToken();
    }

    public static void setRemoteNotificationOptions(String smallIconResName, String largeIconPathName)
    {
        getInstance().mSmallIconResName = smallIconResName;
        getInstance().mLargeIconPathName = largeIconPathName;
    }

    private void _obtainRegistrationToken()
    {
        // getToken returns null if no token has been generated yet. In that case nothing is sent,
        // and mToken stays null so the next call asks again.
        if (mToken == null){
            // 新しいトークン取得してくる
            mToken = FirebaseInstanceId.getInstance().getToken();
        }
        if (mToken != null){
            receiveToken(mToken);
        }
    }

    public void receiveToken(String token)
    {
        UnityPlayer.UnitySendMessage(mCallbackClass, mReceiveToken, token);
        // Storing the token here lets a token passed in from outside replace the cached one.
        mToken = token;
    }

    public void receiveTokenError(String errorMessage)
    {
        UnityPlayer.UnitySendMessage(mCallbackClass, mReceiveTokenError, errorMessage);
    }

    public void receiveMessage(Context context, String message, String channelId, Boolean includedNotificationToPayload)
    {
        // UnsatisfiedLinkError is caught here so that the local notification below is still
        // registered when the Unity native call cannot be made.
        try {
            UnityPlayer.UnitySendMessage(mCallbackClass, mReceiveMessage, message);
        }
        catch (UnsatisfiedLinkError e) {
        }
        // Only messages with no notification payload become local notifications here.
        if (!includedNotificationToPayload) {
            UNNotificationHelper.getInstance().registNotification(context, mRemoteNotificationKey, UNNotificationHelper.NOT_APPLY, "", message, mSmallIconResName, mLargeIconPathName, "", "", "", "", channelId, -1L, 0L);
        }
    }

    public void receiveMessageError(String errorMessage)
    {
        try {
            UnityPlayer.UnitySendMessage(mCallbackClass, mReceiveMessageError, errorMessage);
        }
        catch (UnsatisfiedLinkError e) {
        }
    }

}
