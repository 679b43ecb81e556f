/*
 * Runs one scripted game session under Robolectric and prints what comes back. It opens a web view
 * with margins and a user ID, then finalizes it. It registers a local notification an hour ahead,
 * checks for a launching notification, and requests an FCM token. It then configures Orca, fetches
 * and shows the recommend page for scene stage1, and backs out of the Orca screen so the close
 * listener can run.
 */
package jp.co.zenledex.drif;

import static org.robolectric.Shadows.shadowOf;

import adserver.OrcaStandInServer;

import com.unity3d.player.UnityPlayer;

import jp.co.cc2.unityplugin.webview.WebViewPlugin;
import jp.co.zenledex.lib.Notification.UNFcmHelper;
import jp.co.zenledex.lib.Notification.UNNotificationHelper;

import net.daldanor.sdk.Orca;
import net.daldanor.sdk.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example (README's start command): launches the game under Robolectric, then does what the
 * game's scripts do and prints what comes back. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

  @Test
  public void run() throws Exception {
    // Started before the game launches; stage1 is the scene requested from Orca below.
    OrcaStandInServer.start().putScene("stage1", "creative", "2", "review", "0");
    UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    // Prints true when the launch made this activity UnityPlayer.currentActivity.
    System.out.println("Game started: " + (UnityPlayer.currentActivity == game));

    WebViewPlugin._Initialize("WebView");
    WebViewPlugin._SetMargins(0, 120, 0, 0);
    WebViewPlugin._SetVisibility(true);
    WebViewPlugin._LoadUrlWithUserId("https://news.drif.example/", "player-1");
    System.out.println("WebView initialized: " + WebViewPlugin._IsInitialized() + ", can go back: " + WebViewPlugin._CanGoBack());
    WebViewPlugin._Finalize();

    UNNotificationHelper.setCallback("Notifier", "OnNotification");
    UNNotificationHelper.registNotification("stamina", UNNotificationHelper.NOT_APPLY, "", "Your stamina is full", "", "", "", "", "", "", "",
        System.currentTimeMillis() / 1000 + 3600, 0);
    System.out.println("Launched from a notification: " + UNNotificationHelper.handleNotification());

    UNFcmHelper.obtainRegistrationToken("push", "Push", "OnToken", "OnTokenError", "OnMessage", "OnMessageError");

    Orca orca = Orca.getInstance();
    // configure must come before getRecommendPage, which does nothing until configured.
    orca.configure(game, "client-1", "app-1");
    orca.getRecommendPage(game, "stage1", "5", "120", "2");
    System.out.println("Recommend page ready: " + orca.checkRecommendPage("stage1"));
    // The lambda is the listener meant to run when the recommend page is closed.
    orca.showRecommendPage(game, "stage1", Constants.SCENE_COMPLETE, "", () -> System.out.println("Orca listener: recommend page closed"));
    // The player backs out of the Orca screen.
    Robolectric.buildActivity(Orca.class, shadowOf(game).getNextStartedActivity()).setup().get().onBackPressed();
  }
}
