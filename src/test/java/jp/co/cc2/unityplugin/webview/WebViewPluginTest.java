/*
 * Robolectric tests of WebViewPlugin's static API against a launched UnityPlayerActivity. They
 * read the plugin's private static dialog and its WebView by reflection, and check the Unity
 * messages recorded in UnityPlayer.messages as "Object.Method(arg)". Each test launches a fresh
 * activity with an empty message list and ends with _Finalize. Page events are driven by calling
 * the installed WebViewClient's callbacks directly. The cases cover showing, hiding and margins,
 * load callbacks and error codes, the user ID header, message links, JavaScript, navigation flags,
 * finalize, calls before initialize, and the back key.
 */
package jp.co.cc2.unityplugin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import jp.co.zenledex.drif.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

  private UnityPlayerActivity activity;

  @Before
  public void launchGame() {
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    // Cleared after launch so message indexes in the assertions count only what the test itself
    // causes.
    UnityPlayer.messages.clear();
  }

  @After
  public void finalizePlugin() {
    WebViewPlugin._Finalize();
  }

  private WebViewDialog dialog() {
    // The static "webview" field holds the dialog; callsBeforeInitializeDoNothing shows it is null
    // before _Initialize.
    return ReflectionHelpers.getStaticField(WebViewPlugin.class, "webview");
  }

  private WebView webView() {
    return ReflectionHelpers.getField(dialog(), "webview");
  }

  private WebViewClient client() {
    // Tests call this client's callbacks directly to simulate page events.
    return shadowOf(webView()).getWebViewClient();
  }

  @Test
  public void initializeMakesTheDialog() {
    assertFalse(WebViewPlugin._IsInitialized());
    WebViewPlugin._Initialize("Game");
    assertTrue(WebViewPlugin._IsInitialized());
    // Initializing creates the dialog but leaves it hidden.
    assertFalse(dialog().isShowing());
  }

  @Test
  public void visibilityShowsAndHidesAndMarginsPlaceTheWindow() {
    WebViewPlugin._Initialize("Game");
    // Margins are left, top, right, bottom, and are set here before the dialog is shown.
    WebViewPlugin._SetMargins(10, 20, 30, 40);
    WebViewPlugin._SetVisibility(true);
    assertTrue(dialog().isShowing());
    FrameLayout content = (FrameLayout) webView().getParent();
    assertEquals(View.VISIBLE, content.getVisibility());
    int width = activity.getWindowManager().getDefaultDisplay().getWidth();
    int height = activity.getWindowManager().getDefaultDisplay().getHeight();
    // With margins 10, 20, 30, 40 the window is at (10, 20), width minus 40 wide and height minus
    // 60 tall.
    assertWindowAt(10, 20, width - 40, height - 60);

    // Changing margins while shown moves the window: 0, 50, 0, 100 gives (0, 50), full width, and
    // height minus 150.
    WebViewPlugin._SetMargins(0, 50, 0, 100);
    assertWindowAt(0, 50, width, height - 150);

    WebViewPlugin._SetVisibility(false);
    // Hiding sets the WebView's parent to GONE, and that is what this test checks.
    assertEquals(View.GONE, content.getVisibility());
  }

  private void assertWindowAt(int left, int top, int width, int height) {
    // Drains queued main-looper work so the window has its latest layout before the decor view is
    // measured.
    shadowOf(Looper.getMainLooper()).idle();
    View decor = dialog().getWindow().getDecorView();
    int[] place = new int[2];
    decor.getLocationOnScreen(place);
    // One string holds position and size, so a failure shows all four values together.
    assertEquals(left + "," + top + " " + width + "x" + height,
        place[0] + "," + place[1] + " " + decor.getWidth() + "x" + decor.getHeight());
  }

  @Test
  public void loadReportsStartSuccessAndFailure() {
    WebViewPlugin._Initialize("Game");
    WebViewPlugin._LoadUrl("http://page.example/a.html");
    assertEquals("http://page.example/a.html", shadowOf(webView()).getLastLoadedUrl());

    // Each callback sends one message to Game, in call order: started, succeeded, failed.
    client().onPageStarted(webView(), "http://page.example/a.html", null);
    client().onPageFinished(webView(), "http://page.example/a.html");
    client().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://page.example/b.html");
    assertEquals("Game.OnWebViewLoadStarted(http://page.example/a.html)", UnityPlayer.messages.get(0));
    assertEquals("Game.OnWebViewLoadSucceeded(http://page.example/a.html)", UnityPlayer.messages.get(1));
    // The host-lookup error reaches the game as plugin code 0 followed by the failing URL.
    assertEquals("Game.OnWebViewLoadFailed(0:http://page.example/b.html)", UnityPlayer.messages.get(2));
  }

  @Test
  public void errorCodesMapToPluginCodes() {
    // Platform codes are mapped to plugin codes: unknown to -1, host lookup to 0, timeout to 1,
    // connect to 2, written as "code:url".
    assertEquals("-1:u", WebViewPlugin.Error.toMessageWithUrl(WebViewClient.ERROR_UNKNOWN, "u"));
    assertEquals("0:u", WebViewPlugin.Error.toMessageWithUrl(WebViewClient.ERROR_HOST_LOOKUP, "u"));
    assertEquals("1:u", WebViewPlugin.Error.toMessageWithUrl(WebViewClient.ERROR_TIMEOUT, "u"));
    assertEquals("2:u", WebViewPlugin.Error.toMessageWithUrl(WebViewClient.ERROR_CONNECT, "u"));
  }

  @Test
  public void loadWithUserIdCarriesTheHeader() {
    WebViewPlugin._Initialize("Game");
    WebViewPlugin._LoadUrlWithUserId("http://page.example/", "user-7");
    assertEquals("http://page.example/", shadowOf(webView()).getLastLoadedUrl());
    // The user ID is sent as the Drif-User-Id request header, not in the URL.
    assertEquals("user-7", shadowOf(webView()).getLastAdditionalHttpHeaders().get("Drif-User-Id"));
  }

  @Test
  public void messageLinkGoesToTheGameAndIsNotLoaded() {
    WebViewPlugin._Initialize("Game");
    assertTrue(client().shouldOverrideUrlLoading(webView(), "cc2webview://message/hello"));
    assertEquals("Game.OnReceivedMessageFromWebView(hello)", UnityPlayer.messages.get(0));
    assertFalse(client().shouldOverrideUrlLoading(webView(), "http://page.example/"));
    // An ordinary http link is left for the WebView and sends no message.
    assertEquals(1, UnityPlayer.messages.size());
  }

  @Test
  public void javaScriptRunsAsAJavascriptUrl() {
    WebViewPlugin._Initialize("Game");
    WebViewPlugin._EvaluateJavaScript("go(1)");
    // Script runs by loading it as a javascript: URL.
    assertEquals("javascript:go(1)", shadowOf(webView()).getLastLoadedUrl());
  }

  @Test
  public void reloadCancelCacheAndHistory() {
    WebViewPlugin._Initialize("Game");
    ShadowWebView shadow = shadowOf(webView());
    WebViewPlugin._Reload();
    WebViewPlugin._Cancel();
    WebViewPlugin._ClearCache();
    // _Cancel is called but not asserted; reload and cache clearing are.
    assertEquals(1, shadow.getReloadInvocations());
    assertTrue(shadow.wasClearCacheCalled());

    shadow.pushEntryToHistory("http://page.example/1");
    shadow.pushEntryToHistory("http://page.example/2");
    // The flags are read when a load ends, not before.
    assertFalse(WebViewPlugin._CanGoBack());
    client().onPageFinished(webView(), "http://page.example/2");
    // After two history entries and a finished load, going back is possible and going forward is
    // not.
    assertTrue(WebViewPlugin._CanGoBack());
    assertFalse(WebViewPlugin._CanGoForward());
    WebViewPlugin._GoBack();
    assertEquals(1, shadow.getGoBackInvocations());

    client().onPageFinished(webView(), "http://page.example/1");
    // Another finished load refreshes the flags, which now allow going forward.
    assertTrue(WebViewPlugin._CanGoForward());
    WebViewPlugin._GoForward();
    assertEquals(1, shadow.getGoForwardInvocations());
  }

  @Test
  public void finalizeDismissesTheDialog() {
    WebViewPlugin._Initialize("Game");
    WebViewPlugin._SetVisibility(true);
    WebViewDialog shown = dialog();
    WebViewPlugin._Finalize();
    // The dialog taken before _Finalize is found dismissed, and the plugin reports not
    // initialized.
    assertFalse(shown.isShowing());
    assertFalse(WebViewPlugin._IsInitialized());
  }

  @Test
  public void callsBeforeInitializeDoNothing() {
    // Before _Initialize these calls throw nothing and create no dialog, and _CanGoBack reports
    // false.
    WebViewPlugin._LoadUrl("http://page.example/");
    WebViewPlugin._SetVisibility(true);
    WebViewPlugin._GoBack();
    assertNull(dialog());
    assertFalse(WebViewPlugin._CanGoBack());
  }

  @Test
  public void backKeyGoesToTheGameActivity() {
    WebViewPlugin._Initialize("Game");
    WebViewPlugin._SetVisibility(true);
    // Key down is consumed. After key up the game activity is finishing while the dialog itself is
    // still showing.
    assertTrue(dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(activity.isFinishing());
    assertTrue(dialog().isShowing());
  }
}
