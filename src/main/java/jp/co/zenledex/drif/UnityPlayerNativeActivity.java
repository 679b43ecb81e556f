package jp.co.zenledex.drif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import jp.co.zenledex.lib.Notification.UNNotificationData;

/**
 * Hosts the Unity player view, which makes this activity UnityPlayer.currentActivity.
 */
public class UnityPlayerNativeActivity extends Activity
{
  protected UnityPlayer mUnityPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
  }

  /**
   * A notification tapped while the game runs arrives here; its extras are kept for
   * UNNotificationHelper.handleNotification.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    UNNotificationData.getInstance().setNotifyExtras(intent.getExtras());
  }
}
