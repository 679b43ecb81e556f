/*
 * Robolectric tests of FCM handling. Before each test both helper singletons are reset by
 * reflection, the game activity is launched, messages are cleared, and a token is requested for
 * type "push" with callbacks on object Game. Tests then feed RemoteMessages to
 * UNFcmListenerService, or call the helper's error methods, and check the Unity messages and the
 * JobScheduler's pending jobs.
 */
package jp.co.zenledex.lib.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;

import jp.co.zenledex.drif.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UNFcmHelperTest {

    JobScheduler jobScheduler;

    @Before
    public void launchGameAndObtainToken() {
        // Nulling mInstance makes each test build fresh helpers, so callback names set in one test
        // do not carry into the next.
        ReflectionHelpers.setStaticField(UNNotificationHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UNFcmHelper.class, "mInstance", null);
        Context context = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cleared after launch but before the token request, so the token message is at index 0
        // and later ones start at 1.
        UnityPlayer.messages.clear();
        UNFcmHelper.setRemoteNotificationOptions("", "");
        UNFcmHelper.obtainRegistrationToken("push", "Game", "OnToken", "OnTokenError", "OnMessage", "OnMessageError");
    }

    @Test
    public void tokenGoesToTheGame() {
        assertEquals("Game.OnToken(" + FirebaseInstanceId.getInstance().getToken() + ")", UnityPlayer.messages.get(0));
    }

    @Test
    public void dataMessageReachesTheGameAndRegistersALocalNotification() {
        UNFcmListenerService service = Robolectric.setupService(UNFcmListenerService.class);
        // A data-only message with a "message" key goes to OnMessage and is also scheduled as one
        // local notification job.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Sale today"), null));
        assertEquals("Game.OnMessage(Sale today)", UnityPlayer.messages.get(1));
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        // The job's type is the prefix followed by the type given to obtainRegistrationToken, here
        // "push".
        assertEquals(UNNotificationHelper.EXTRA_TYPE_PREFIX + "push", jobs.get(0).getExtras().getString(UNNotificationHelper.EXTRA_TYPE));
        assertEquals("Sale today", jobs.get(0).getExtras().getString(UNNotificationHelper.EXTRA_CONTENT_TEXT));
    }

    @Test
    public void pushWithANotificationPayloadRegistersNoLocalOne() {
        UNFcmListenerService service = Robolectric.setupService(UNFcmListenerService.class);
        // With a notification payload the message still reaches the game, but no local job is
        // scheduled.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Sale today"), new RemoteMessage.Notification()));
        assertEquals("Game.OnMessage(Sale today)", UnityPlayer.messages.get(1));
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());

        // Data without a "message" key adds no Unity message.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("other", "x"), null));
        assertEquals("a push without a message is dropped", 2, UnityPlayer.messages.size());
    }

    @Test
    public void errorsReachTheGame() {
        // Errors are passed straight to the named callbacks, after the token message at index 0.
        UNFcmHelper.getInstance().receiveTokenError("no token");
        UNFcmHelper.getInstance().receiveMessageError("bad message");
        assertEquals("Game.OnTokenError(no token)", UnityPlayer.messages.get(1));
        assertEquals("Game.OnMessageError(bad message)", UnityPlayer.messages.get(2));
    }
}
