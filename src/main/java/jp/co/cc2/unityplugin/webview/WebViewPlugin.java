/*
 * Static entry points that create a single WebViewDialog, drive it, and report its page events to
 * a named game object as string messages through Common.sendMessage. Each command is logged and
 * then wrapped in a Runnable for Common.runOnUiThread. The Runnable checks _IsInitialized before
 * it touches the dialog, so a command that runs while no dialog exists does nothing. Load events
 * update the volatile canGoBack and canGoForward flags. _CanGoBack and _CanGoForward read those
 * flags directly and answer without waiting for the UI thread. _Finalize dismisses the dialog and
 * clears the shared reference.
 */
package jp.co.cc2.unityplugin.webview;

import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class WebViewPlugin
{

  /**
   * The WebView does not load a navigation to a URL that starts with this prefix; the text after
   * the prefix is forwarded as a message.
   */
  public static class Sheme
  {
    public static final String MESSAGE = "cc2webview://message/";
  }

  /**
   * Names passed as the second argument of Common.sendMessage, one for each kind of event.
   */
  public static class Message
  {
    public static final String LOAD_STARTED   = "OnWebViewLoadStarted";
    public static final String LOAD_SUCCEEDED = "OnWebViewLoadSucceeded";
    public static final String LOAD_FAILED    = "OnWebViewLoadFailed";
    public static final String MESSAGE        = "OnReceivedMessageFromWebView";
  }

  public static class Error
  {
    public static final int  UNKNOWN        = -1;
    public static final int  OFFLINE        = 0;
    public static final int  TIMEOUT        = 1;
    public static final int  BAD_CONNECTION = 2;

    /**
     * Maps a WebViewClient error code to a plugin code and puts it in front of the URL. Any code
     * other than unknown, timeout or host lookup becomes BAD_CONNECTION. Example:
     * ERROR_HOST_LOOKUP with url "page.html" gives "0:page.html".
     */
    public static String toMessageWithUrl(int error, String url)
    {
      int what = BAD_CONNECTION;
       switch(error) {
        case WebViewClient.ERROR_UNKNOWN: {
          what = UNKNOWN;
          break;
        }
        case WebViewClient.ERROR_TIMEOUT: {
          what = TIMEOUT;
          break;
        }
        case WebViewClient.ERROR_HOST_LOOKUP: {
          what = OFFLINE;
          break;
        }
      }
      return what + ":" + url;
    }
  }



  /**
   * These fields are written on the UI thread and read from whichever thread calls the entry
   * points; volatile makes each write visible to later reads.
   */
  private static volatile WebViewDialog webview      = null;
  private static volatile boolean       canGoBack    = false;
  private static volatile boolean       canGoForward = false;


  /**
   * This becomes true only after the _Initialize runnable has run on the UI thread, not as soon as
   * _Initialize returns.
   */
  public static boolean _IsInitialized()
  {
    return webview != null;
  }

  public static void _Initialize(final String gameObjectName)
  {
      Common.Log("_Initialize(" + gameObjectName + ")");
      Common.runOnUiThread(new Runnable() {
        public void run()
        {
          webview = new WebViewDialog(Common.getCurrentActivity(), new WebViewDialog.IWebViewListener()
              {
                public boolean onLoadRequiered(String url)
                {
                  boolean is_override = false;
                  // Example: a navigation to the prefix followed by "hello" is not loaded, and
                  // "hello" is sent as Message.MESSAGE.
                  if(url.startsWith(Sheme.MESSAGE)) {
                    Common.sendMessage(gameObjectName, Message.MESSAGE, url.substring(Sheme.MESSAGE.length()));
                    is_override = true;
                  }
                  return is_override;
                }
                public void onLoadStarted(String url)
                {
                  Common.sendMessage(gameObjectName, Message.LOAD_STARTED, url);
                }
                public void onLoadSucceeded(String url)
                {
                  // The flags are refreshed after every finished or failed load, so they describe
                  // the history as of the last completed load.
                  canGoBack    = webview.canGoBack();
                  canGoForward = webview.canGoForward();
                  Common.sendMessage(gameObjectName, Message.LOAD_SUCCEEDED, url);
                }
                public void onLoadFailed(String url, int error)
                {
                  canGoBack    = webview.canGoBack();
                  canGoForward = webview.canGoForward();
                  Common.sendMessage(gameObjectName, Message.LOAD_FAILED, Error.toMessageWithUrl(error, url));
                }
          });
        }
      });
  }

  public static void _Finalize()
  {
    Common.Log("_Finalize()");
    Common.runOnUiThread(new Runnable() {
      public void run()
      {
        if(_IsInitialized()) {
          // Calling finalize directly dismisses the dialog before the reference is dropped.
          webview.finalize();
          webview  = null;
        }
      }
    });
  }


  public static void _SetVisibility(final boolean visibility)
  {
    Common.Log("_SetVisibility(" + visibility + ")");
    Common.runOnUiThread(new Runnable() {
      public void run()
      {
        if(_IsInitialized()) {
          webview.setVisibility(visibility);
        }
      }
    });
  }

  public static void _SetMargins(final int left, final int top, final int right, final int bottom)
  {
    Common.Log("_SetMargins(" + left + ", " + top + ", " + right + ", " + bottom + ")");
    Common.runOnUiThread(new Runnable() {
      public void run()
      {
        if(_IsInitialized()) {
          webview.setMargins(left, top, right, bottom);
        }
      }
    });
  }

  public static void _LoadUrl(final String url)
  {
    Common.Log("_LoadUrl(" + url + ")");
    Common.runOnUiThread(new Runnable() {
      public void run()
      {
        if(_IsInitialized()) {
          webview.loadUrl(url);
        }
      }
    });
  }

  public static void _LoadUrlWithUserId(final String url, final String userId)
  {
    Common.Log("_LoadUrlWithUserId(" + url + ", " + userId + ")");
    Common.runOnUiThread(new Runnable() {
      public void run()
      {
        // The user id goes into a single extra request header; the map is built even when the load
        // is then skipped.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Drif-User-Id", userId);
        if(_IsInitialized()) {
          webview.laodUrlWithHeader(url, extraHeaders);
        }
      }
    });
  }

  /**
   * Runs the script by loading a javascript: URL through _LoadUrl, so it is also queued on the UI
   * thread and returns no result.
   */
  public static void _EvaluateJavaScript(String js)
  {
    _LoadUrl("javascript:" + js);
  }

  public static void _ClearCache()
  {
      Common.Log("_ClearCache()");
      Common.runOnUiThread(new Runnable() {
        public void run()
        {
          if(_IsInitialized()) {
            webview.clearCache();
          }
        }
      });
  }

  public static void _Reload()
  {
      Common.Log("_Reload()");
      Common.runOnUiThread(new Runnable() {
        public void run()
        {
          if(_IsInitialized()) {
            webview.reload();
          }
        }
      });
  }

  public static void _Cancel()
  {
      Common.Log("_Cancel()");
      Common.runOnUiThread(new Runnable() {
        public void run()
        {
          if(_IsInitialized()) {
            webview.cancel();
          }
        }
      });
  }

  /**
   * Reads the cached flag rather than the WebView, so it can answer from any thread.
   */
  public static boolean _CanGoBack()
  {
      Common.Log("_CanGoBack()");
      return _IsInitialized() && canGoBack;
  }

  public static void _GoBack()
  {
      Common.Log("_GoBack()");
      Common.runOnUiThread(new Runnable() {
        public void run()
        {
          // The flag is checked again when the runnable runs on the UI thread.
          if(_CanGoBack()) {
            webview.goBack();
          }
        }
      });
  }

  public static boolean _CanGoForward()
  {
      Common.Log("_CanGoForward()");
      return _IsInitialized() && canGoForward;
  }

  public static void _GoForward()
  {
      Common.Log("_GoForward()");
      Common.runOnUiThread(new Runnable() {
        public void run()
        {
          if(_CanGoForward()) {
            webview.goForward();
          }
        }
      });
  }


  
}
