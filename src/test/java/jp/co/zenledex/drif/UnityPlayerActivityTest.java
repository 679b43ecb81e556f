/*
 * Checks that launching UnityPlayerActivity under Robolectric makes it UnityPlayer.currentActivity
 * and attaches its Unity player view to the window.
 */
package jp.co.zenledex.drif;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

  @Test
  public void launchHostsTheUnityPlayer() {
    UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    assertSame(activity, UnityPlayer.currentActivity);
    assertTrue(activity.mUnityPlayer.isAttachedToWindow());
  }
}
