/*
 * Wraps the UnityPlayer statics so plugin code can reach the game's current activity, run work on
 * its UI thread, send string messages to a named game object, and log under one tag.
 */
package jp.co.cc2.unityplugin.webview;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * The plugin's link to Unity: its activity, its UI thread and its messages.
 */
class Common
{
  private static final String TAG = "WebViewPlugin";

  public static Activity getCurrentActivity()
  {
    return UnityPlayer.currentActivity;
  }

  public static void runOnUiThread(Runnable runnable)
  {
    getCurrentActivity().runOnUiThread(runnable);
  }

  public static void sendMessage(String gameObjectName, String methodName, String message)
  {
    UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
  }

  public static void Log(String message)
  {
    Log.d(TAG, message);
  }
}
