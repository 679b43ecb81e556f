/*
 * A Firebase messaging service that takes the "message" and "android_channel_id" entries from each
 * data payload and passes them to UNFcmHelper. It also passes whether a notification payload was
 * present, so the helper can skip posting its own local notification.
 */
package jp.co.zenledex.lib.Notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * プッシュ通知受信用のServiceクラスです
 */
public class UNFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        // データペイロードを受信します
        Map<String, String> data = message.getData();
        Boolean includedNotificationToPayload = false;
        // 通知ペイロードが含まれている場合は、ここでローカル通知を登録しない
        if (message.getNotification() != null){
            includedNotificationToPayload = true;
        }
        String dataMsg = null;
        String dataChId = null;
        // 以下は受信時のキーの定義です
        // データペイロードと言う形で送られます
        // message : 受信したメッセージ
        // android_channel_id : チャンネルID。指定していない場合は空文字
        if (data != null){
            dataMsg = data.get("message");
            dataChId = data.get("android_channel_id");
        }
        // A message with no "message" entry is ignored. A missing channel id becomes an empty
        // string before the message is handed on.
        if (dataMsg != null){
            if (dataChId == null){
                dataChId = "";
            }
            UNFcmHelper.getInstance().receiveMessage(this.getApplicationContext(), dataMsg, dataChId, includedNotificationToPayload);
        }
    }
}
