/*
 * Shows a WebView inside a full-screen Dialog with a transparent background, and lets callers show
 * or hide it, place it with margins, and load or navigate pages. createWebView builds the view and
 * sends four WebViewClient events to an IWebViewListener. The constructor wraps the view in a
 * FrameLayout and starts with it hidden. Every operation uses the shared webview and content
 * fields. onStop destroys the WebView and sets the field to null, so the load and navigation
 * methods are meant to be called before the dialog stops.
 */
package jp.co.cc2.unityplugin.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Map;

class WebViewDialog extends Dialog
{

  /**
   * Turns on JavaScript, DOM storage and plugins, draws scrollbars over the content, and makes the
   * view fill its FrameLayout parent. The client holds on to the listener, so the listener decides
   * which URLs are overridden.
   */
  private static WebView createWebView(Context context, final IWebViewListener listener)
  {
    WebView webview     = new WebView(context);
    WebSettings web_settings = webview.getSettings();
      web_settings.setJavaScriptEnabled(true);
      web_settings.setDomStorageEnabled(true);
      web_settings.setPluginState(WebSettings.PluginState.ON);
      webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
      webview.setVerticalScrollbarOverlay(true);
      webview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      webview.setWebChromeClient(new WebChromeClient());
      webview.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Returning true tells the WebView that the URL was handled and must not be loaded;
          // false lets the load go ahead.
          return listener.onLoadRequiered(url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          listener.onLoadStarted(url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
          listener.onLoadSucceeded(url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          // errorCode is one of the WebViewClient ERROR_ constants and is passed on unchanged.
          listener.onLoadFailed(failingUrl, errorCode);
        }
      });

    return webview;
  }



  public interface IWebViewListener
  {
    boolean onLoadRequiered(String url);
    void    onLoadStarted(String url);
    void    onLoadSucceeded(String url);
    void    onLoadFailed(String url, int errorCode);
  }



  private FrameLayout content  = null;
  private WebView     webview  = null;



  public WebViewDialog(Context context, final IWebViewListener listener)
  {
    // The dialog uses a light full-screen theme with no title bar; the transparent background set
    // below lets whatever is under the dialog show around the web content.
    super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    final Window   window = getWindow();
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_NOT_TOUCH_MODAL sends touches outside the dialog window on to the windows behind
        // it, so the area around a window shrunk by margins still takes input.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

    content = new FrameLayout(Common.getCurrentActivity());
    webview = createWebView(getContext(), listener);
      webview.setVisibility(View.VISIBLE);
    content.addView(webview);
    addContentView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // With false, setVisibility only marks the content GONE and never calls show(), so the dialog
    // first appears on setVisibility(true).
    setVisibility(false);
  }

  /**
   * A Back key event is forwarded to the current activity and counted as consumed, so the Dialog
   * never handles Back itself. Other keys get the normal Dialog handling.
   */
  public boolean dispatchKeyEvent(KeyEvent event){
    boolean result = false;

    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      Common.getCurrentActivity().dispatchKeyEvent(event);
      result = true;
    }else{
      result = super.dispatchKeyEvent(event);
    }

    return result;
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    // The WebView is detached from its parent before destroy(), and the field is then cleared so a
    // second stop skips this block.
    if(webview != null) {
      content.removeView(webview);
      webview.removeAllViews();
      webview.destroy();
      webview = null;
    }
  }

  public void finalize()
  {
    // Dismissing the dialog leads to onStop, which releases the WebView.
    dismiss();
  }

  /**
   * This can show the window but never dismisses it; hiding only collapses the content and leaves
   * the window in place.
   */
  public void setVisibility(boolean visibility)
  {
    if(visibility) {
      if(!isShowing()) {
        show();
      }
      content.setVisibility(View.VISIBLE);
    } else {
      content.setVisibility(View.GONE);
    }
  }

  public void setMargins(int left, int top, int right, int bottom)
  {
    final Window window = getWindow();
    final Display display = window.getWindowManager().getDefaultDisplay();
    // Each axis of the window is the display size minus both margins. Example: a 1080x1920 display
    // with left 0, top 100, right 0 and bottom 200 gives a 1080x1620 window, and with top-left
    // gravity it is placed at x=0, y=100.
    final int width  = display.getWidth()  - (right + left);
    final int height = display.getHeight() - (bottom + top);

    window.setLayout(width, height);
    window.setGravity(Gravity.TOP | Gravity.LEFT);
    WindowManager.LayoutParams params = window.getAttributes();
    params.x = left;
    params.y = top;
    window.setAttributes(params);
  }

  public void loadUrl(String url)
  {
    webview.loadUrl(url);
  }

  /**
   * The map is sent with this request as extra HTTP headers.
   */
  public void laodUrlWithHeader(String url, Map<String, String> header)
  {
    webview.loadUrl(url, header);
  }

  public void clearCache()
  {
    // true also removes the cached files on disk, not just the in-memory cache.
    webview.clearCache(true);
  }

  public void reload()
  {
    webview.reload();
  }

  public void cancel()
  {
    webview.stopLoading();
  }

  public boolean canGoBack()
  {
    return webview.canGoBack();
  }

  public void goBack()
  {
    webview.goBack();
  }

  public boolean canGoForward()
  {
    return webview.canGoForward();
  }

  public void goForward()
  {
    webview.goForward();
  }

}
