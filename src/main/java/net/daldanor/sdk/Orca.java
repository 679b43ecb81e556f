/*
 * An Activity that also serves as a shared singleton facade: the static instance forwards
 * configure, scene lookups, the recommend-page checks and video tracking to OrcaCore, logging and
 * swallowing most exceptions. When OrcaCore reports content to show, showRecommendPage starts a
 * fresh Orca screen by Intent, and that screen stacks a header WebView, an optional video WebView
 * and a site WebView from OrcaCore's current scene info. Closing through the header's close link
 * or the back key either notifies OrcaCore's listener and finishes, or opens a review dialog whose
 * result arrives in onActivityResult. The static mContext, set by configure, is shared by the
 * singleton and every launched screen, so configure must run first.
 */
package net.daldanor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.math.BigDecimal;

import net.daldanor.sdk.entity.CommonParams;
import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.FileUtil;
import net.daldanor.sdk.util.Tools;

/**
 * Orca 起動用Activity
 */
public class Orca extends Activity {

    /**
     * Prefix put on every debug and error log written by this class.
     */
    private final String TAG = "[ORCA] " + this.getClass().getSimpleName();

    /**
     * Built eagerly with a plain constructor rather than by the system, so it has no window of its
     * own; the visible screen is the separate instance started in showRecommendPage.
     */
    private final static Orca mOrca = new Orca();
    /**
     * One chrome client shared by the video and site WebViews, so a full-screen view from either
     * lands in mTargetView.
     */
    private MyChromeClient mClient;
    /**
     * The full-screen view currently shown, or null; onBackPressed and onHideCustomView branch on
     * it.
     */
    private View mCustomView;
    private FrameLayout mTargetView;
    /**
     * Callback handed over with the full-screen view, called once that view is hidden again.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mContentView;
    /**
     * Set by showRecommendPage only when OrcaCore says the content will be shown.
     */
    public OrcaCore.RpListener parentRpListener;
    private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * This is static so that the screen instance started by Intent sees the application context
     * that configure stored on the shared instance. It stays null until configure runs, and the
     * review dialog branches check for that.
     */
    private static Context mContext;

    /**
     * Returns the eager instance; every call gets the same object.
     */
    public static Orca getInstance() {
        return mOrca;
    }

    /**
     * デフォルトコンストラクタ
     */
    public Orca() {
        // A public no-argument constructor is required so the system can create this Activity from
        // the Intent in showRecommendPage.
        super();
    }

    /**
     * 初期設定. Orcaの作業ディレクトリを削除してから, OrcaCoreを設定する.
     * 
     * @param aContext
     *            アプリコンテキスト(Activity, Application)
     * @param aClientId
     *            クライアントID
     * @param aApplicationId
     *            アプリケーションID
     */
    public void configure(Context aContext, String aClientId, String aApplicationId) {
        // Stored as the application context so it outlives whichever Activity passed it in.
        mContext = aContext.getApplicationContext();
        try {
            // The work directory is deleted before OrcaCore is configured, so each configure
            // starts from an empty directory.
            String mOrcaDir = Tools.getAppRootDir(mContext, Constants.APP_ROOT_DIR);
            FileUtil.del(mOrcaDir);
            OrcaCore mOrcaCore = OrcaCore.getInstance();
            // OrcaCore receives the caller's context as passed, not the application context stored
            // above.
            mOrcaCore.configure(aContext, aClientId, aApplicationId);
        } catch (IOException e) {
            // Failures are only logged; configure returns normally, so the caller cannot tell that
            // setup failed.
            DebugTools.e(TAG, "Got IOException.", e);
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
    }

    /**
     * ゲーム内の所定の場面で呼び出して, レコメンドページを取得する.
     * 
     * @param aContext
     *            アプリコンテキスト
     * @param aSceneIds
     *            シーンID
     * @param aUserLevel
     *            ユーザのレベル
     * @param aUserExperience
     *            ユーザの経験値
     * @param aUserCharacter
     *            ユーザのキャラクター
     */
    public void getRecommendPage(Context aContext, String aSceneIds, String aUserLevel, String aUserExperience, String aUserCharacter) {
        try {
            OrcaCore mOrcaCore = OrcaCore.getInstance();
            // Exceptions from OrcaCore are logged and dropped, so a failed fetch is invisible to
            // the caller.
            mOrcaCore.getRecommendPage(aContext, aSceneIds, aUserLevel, aUserExperience, aUserCharacter);
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception getRecommendPage.", e);
        }
    }

    /**
     * この処理を呼び出す前に, getRecommendPage()を事前に実行しておくと良い.
     *
     * @param aSceneId
     *            シーンID
     * @return レコメンドページの状態
     */
    public int checkRecommendPage(String aSceneId) {
        OrcaCore mOrcaCore = OrcaCore.getInstance();
        // Uses the static mContext from configure; before configure has run this passes null.
        int result = mOrcaCore.checkRecommendPage(mContext, aSceneId);
        return result;
    }

    /**
     * レコメンド画面を呼び出す.
     *
     * @param aParentActivity
     *            呼び元アクティビティ
     * @param aSceneId
     *            シーンID
     * @param aClearInfo
     *            クリア情報
     * @param aOptionalData
     *            任意データ
     * @param aRpListener
     *            コンテンツ閲覧後に通知されるリスナ
     */
    public void showRecommendPage(Activity aParentActivity, String aSceneId, int aClearInfo, String aOptionalData,
            OrcaCore.RpListener aRpListener) {
        // Starts false so that an exception from OrcaCore means no screen is launched.
        Boolean isExecShowContents = false;
        try {
            OrcaCore mOrcaCore = OrcaCore.getInstance();
            // OrcaCore decides whether there is content to show for this scene; the result gates
            // the launch below.
            isExecShowContents = mOrcaCore.showRecommendPage(aParentActivity, aSceneId, aClearInfo, aOptionalData);
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
        if (isExecShowContents) {
            // Stored on the instance this method is called on, before the new screen is started.
            parentRpListener = aRpListener;
            // The Intent targets this class with the application as its context, but it is started
            // from the caller's Activity.
            Intent intent = new Intent(aParentActivity.getApplication(), Orca.class);
            intent.putExtra("sceneId", aSceneId);
            aParentActivity.startActivity(intent);

        }
    }

    /**
     * ビデオトラッキングを送信する
     *
     * @param aContext
     *            アプリコンテキスト
     * @param aTrackingType
     *            トラッキングタイプ
     * @param aTrackingTime
     *            トラッキング実行時の再生時間
     */
    @JavascriptInterface
    public void sendVideoTracking(Context aContext, int aTrackingType, int aTrackingTime) {
        DebugTools.d(TAG, "[sendVideoTracking] trackingType = " + aTrackingType + ", trackingTime = " + aTrackingTime);
        OrcaCore mOrcaCore = OrcaCore.getInstance();
        try {
            // Exceptions are logged and dropped, so a failed tracking send does not reach the page
            // script.
            mOrcaCore.sendVideoTracking(aContext, aTrackingType, aTrackingTime);
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception sendVideoTracking.", e);
        }
    }

    /**
     * ビデオ区分のスクリプトから Orca.sendVideoTracking(トラッキングタイプ, 再生時間) で呼ばれる
     */
    @JavascriptInterface
    public void sendVideoTracking(int aTrackingType, int aTrackingTime) {
        // Called from the video page's script through the "Orca" interface added in loadVideo;
        // this Activity serves as the context.
        sendVideoTracking(this, aTrackingType, aTrackingTime);
    }

    /** 生成時のイベント管理 */
    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        DebugTools.d(TAG, "Called [RpWebView onCreate]");
        // Runs before setContentView below.
        Tools.setWindowNoTitle(this);

        LinearLayout mLl = new LinearLayout(this);
        mLl.setOrientation(LinearLayout.VERTICAL);
        // The page layout sits in mContentView; mTargetView, hidden and empty, lies over it for a
        // full-screen video from mClient.
        mClient = new MyChromeClient();
        mContentView = new FrameLayout(this);
        mContentView.addView(mLl);
        mTargetView = new FrameLayout(this);
        mTargetView.setVisibility(View.GONE);
        // The content frame is set first and the full-screen frame added after it, so mTargetView
        // fills the window and is drawn above the page layout.
        setContentView(mContentView);
        addContentView(mTargetView, new ViewGroup.LayoutParams(MP, MP));
        // ヘッダー部区分表示
        loadHeader(mLl);

        // ビデオ区分表示
        OrcaCore mOrcaCore = OrcaCore.getInstance();
        // Reads the creative type from OrcaCore's current scene info.
        String wkCreative = mOrcaCore.getSceneInfoFromHashMap(CommonParams.CREATIVE);
        // The video section appears only for the video or both creative types and only when
        // Tools.isSupportedJSI returns true; otherwise the layout holds just the header and the
        // site.
        if (wkCreative.equals(Constants.CREATIVE_TYPE_VIDEO) || wkCreative.equals(Constants.CREATIVE_TYPE_BOTH)) {
            if(Tools.isSupportedJSI()){
                loadVideo(mLl);
            }
        }
        // 遷移先区分表示
        loadSite(mLl);
    }

    /** 評価画面からの戻り処理 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 is handled, the code used to start the review dialog from the header
        // close link and the back key; other codes are ignored.
        switch (requestCode) {
            case 1:
                // The rating is sent only on RESULT_OK; any other result skips the send but still
                // notifies the listener and finishes below.
                if (resultCode == RESULT_OK) {
                    // Defaults to 0 when the extra is absent. The decimal form of the double is
                    // sent without trailing zeros, so 0.1 arrives as 0.1 and 4.0 as 4.
                    double reviewPageResult = intent.getDoubleExtra("reviewPageResult", 0);
                    BigDecimal value = BigDecimal.valueOf(reviewPageResult).stripTrailingZeros();

                    /** 評価イベントを送信 */
                    OrcaCore mOrcaCore = OrcaCore.getInstance();
                    try {
                        int aTransmitExtended = 0;
                        // Uses the static mContext and passes 0 as the extended-transmit argument.
                        mOrcaCore.sendEvalution(mContext, value, aTransmitExtended);
                    } catch (Exception e) {
                        DebugTools.e(TAG, "Got exception sendEvalution.", e);
                    }
                }
                /** 評価画面からの戻りをコールバック */
                OrcaCore mOrcaCore = OrcaCore.getInstance();
                // Runs whether or not the rating was sent, so returning from the review dialog
                // always ends this screen.
                mOrcaCore.callBackRpListener();
                finish();
                break;
        }
    }

    /**
     * Orca 上部ヘッダー部分(区分位置は引数位置)の画面表示
     * 
     * @param aLinearLayout
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadHeader(LinearLayout aLinearLayout) {
        // 新しいViewを生成
        WebView mWvHeader = new WebView(this);

        // WebViewクライアントをセット
        mWvHeader.setWebViewClient(new WebViewClient() {
            // Returns true only when the close link reaches the review-flag branch; for any other
            // URL, and for the first two close branches, it returns false, which lets the header
            // WebView load the URL itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isCallBack = false;
                try {
                    DebugTools.d(TAG, "[shouldOverrideUrlLoading] = " + url);
                    // 閉じるが押下された場合
                    if (url.startsWith("orca://close")) {
                        OrcaCore mOrcaCore = OrcaCore.getInstance();
                        // 評価履歴チェック
                        String key = mOrcaCore.getCurrentSceneId() + "," + mOrcaCore.getSceneInfoFromHashMap(CommonParams.SITE);
                        if (FileUtil.isWordInFile(key, ContentsPathInfo.getReviewHistoryPath())) {
                            DebugTools.d(TAG, "評価済みのため、レビュー画面は非表示");
                            mOrcaCore.callBackRpListener();
                            finish();
                        } else if (!FileUtil.isFileExist(ContentsPathInfo.getContentsPath_R())) {
                            DebugTools.d(TAG, "評価ページのファイルがありません");
                            mOrcaCore.callBackRpListener();
                            finish();
                        } else {
                            // 評価フラグチェック
                            int reviewFlag = Integer.valueOf(mOrcaCore.getSceneInfoFromHashMap(CommonParams.REVIEW));
                            if (reviewFlag == Constants.DISP_REVIEW_ENABLE) {
                                // When configure never ran, mContext is null and nothing happens,
                                // so the screen stays open.
                                if (mContext != null) {
                                    Intent intent = new Intent(mContext, net.daldanor.sdk.review.WebDialog.class);
                                    // Request code 1 routes the dialog's result to
                                    // onActivityResult.
                                    startActivityForResult(intent, 1);
                                }
                            } else {
                                mOrcaCore.callBackRpListener();
                                finish();
                            }
                            isCallBack = true;
                        }
                    }
                } catch (Exception e) {
                    DebugTools.e(TAG, "Got exception.", e);
                }
                return isCallBack;
            }
        });

        // 画面サイズ変更
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics with the default display's pixel size.
        Orca.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Takes the longer screen side in pixels, whatever the orientation; a 1080x1920 display
        // gives 1920. The header height comes from this value and HEADER_SIZE_HEIGHT_DP.
        int longerSide = Math.max(metrics.widthPixels, metrics.heightPixels);

        mWvHeader.loadUrl("file://" + ContentsPathInfo.getContentsPath_H());
        WebSettings settings = mWvHeader.getSettings();
        settings.setJavaScriptEnabled(true);
        // Full width; the height is derived by Tools from the longer side and the header dp
        // constant.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MP, Tools.getHeightPixelFromDP(longerSide, Constants.HEADER_SIZE_HEIGHT_DP));
        mWvHeader.setLayoutParams(param);
        aLinearLayout.addView(mWvHeader);
    }

    /**
     * Orca ビデオ部分(区分位置は引数位置)の画面表示
     * 
     * @param aLinearLayout
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadVideo(LinearLayout aLinearLayout) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Same longer-side measure as in loadHeader, so the video height does not change with
        // orientation.
        int longerSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        WebView mvVideo = new WebView(this);
        // The shared chrome client lets the video go full screen through mTargetView.
        mvVideo.setWebChromeClient(mClient);
        // Exposes this Activity to page script as "Orca", so the page can call
        // Orca.sendVideoTracking(type, time); only methods marked with JavascriptInterface are
        // reachable on current Android versions.
        mvVideo.addJavascriptInterface(this, "Orca");

        mvVideo.loadUrl("file://" + ContentsPathInfo.getContentsPath_V());

        WebSettings settings = mvVideo.getSettings();
        settings.setJavaScriptEnabled(true);

        // The height is computed like the header's, using VIDEO_SIZE_HEIGHT_DP.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MP, Tools.getHeightPixelFromDP(longerSide, Constants.VIDEO_SIZE_HEIGHT_DP));
        mvVideo.setLayoutParams(param);
        aLinearLayout.addView(mvVideo);
    }

    /**
     * Orca 遷移先部分(区分位置は引数位置)の画面表示
     * 
     * @param aLinearLayout
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadSite(LinearLayout aLinearLayout) {
        OrcaCore mOrcaCore = OrcaCore.getInstance();
        WebView wvSite = new WebView(this);
        wvSite.setWebChromeClient(mClient);
        wvSite.loadUrl(mOrcaCore.getSceneInfoFromHashMap(CommonParams.SCONTENTS));

        WebSettings settings = wvSite.getSettings();
        settings.setJavaScriptEnabled(true);

        // Added last with a match-parent height, so in the vertical layout it takes the space left
        // below the header and video.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(MP, MP);
        wvSite.setLayoutParams(param);
        aLinearLayout.addView(wvSite);
    }

    /** 画面再開時 */
    public void onResume() {
        super.onResume();
        DebugTools.d(TAG, "Called [onResume]");

        OrcaCore mOrcaCore = OrcaCore.getInstance();
        // Lifecycle events are forwarded to OrcaCore after the framework call.
        mOrcaCore.onResume();
    }

    /** アプリバックグランド時 */
    public void onPause() {
        super.onPause();
        DebugTools.d(TAG, "Called [onPause]");

        OrcaCore mOrcaCore = OrcaCore.getInstance();
        // Forwarded to OrcaCore after the framework call, as in onResume.
        mOrcaCore.onPause();
    }

    /** バックボタン押下時 */
    public void onBackPressed() {
        DebugTools.d(TAG, "Called [onBackPressed]");

        boolean isFinished = false;
        OrcaCore mOrcaCore = OrcaCore.getInstance();
        // 評価履歴チェック
        try {
            // Same "sceneId,site" key as the header close link; an exception here is logged and
            // control falls through to the review-flag check.
            String key = mOrcaCore.getCurrentSceneId() + "," + mOrcaCore.getSceneInfoFromHashMap(CommonParams.SITE);
            if (FileUtil.isWordInFile(key, ContentsPathInfo.getReviewHistoryPath())) {
                DebugTools.d(TAG, "評価済みのため、レビュー画面は非表示");
                mOrcaCore.callBackRpListener();
                finish();
                isFinished = true;
            }
        } catch (Exception e) {
            DebugTools.e(TAG, "Got exception.", e);
        }
        if (!isFinished) {
            // 評価フラグチェック
            int reviewFlag = Integer.valueOf(mOrcaCore.getSceneInfoFromHashMap(CommonParams.REVIEW));
            // Unlike the header close link, this path does not check whether the review page file
            // exists before opening the dialog.
            if (reviewFlag == Constants.DISP_REVIEW_ENABLE) {
                // With mContext null the back key does nothing and the screen stays open.
                if (mContext != null) {
                    Intent intent = new Intent(mContext, net.daldanor.sdk.review.WebDialog.class);
                    startActivityForResult(intent, 1);
                }
            } else {
                // Back first closes a full-screen custom view if one is showing, otherwise it
                // closes the screen and calls the listener.
                if (mCustomView != null) {
                    mClient.onHideCustomView();
                } else {
                    mOrcaCore.callBackRpListener();
                    finish();
                }
            }
        }
    }

    /** 画面の終了処理 */
    @Override
    public void onDestroy() {
        // Only the framework call; the WebViews are not released here.
        super.onDestroy();
    }

    /**
     * Swaps the page layout for a WebView's full-screen view and back, using the frames built in
     * onCreate.
     */
    class MyChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The callback is kept so onHideCustomView can tell the WebView when the full-screen
            // view is gone.
            mCustomViewCallback = callback;
            mTargetView.addView(view);
            mCustomView = view;
            // The page is hidden while the full-screen view shows, and mTargetView is raised above
            // it.
            mContentView.setVisibility(View.GONE);
            mTargetView.setVisibility(View.VISIBLE);
            mTargetView.bringToFront();
        }

        @Override
        public void onHideCustomView() {
            // Returns at once when nothing is shown, so a repeated hide does nothing.
            if (mCustomView == null) {
                return;
            } else {
                mCustomView.setVisibility(View.GONE);
                mTargetView.removeView(mCustomView);
                mCustomView = null;
                mTargetView.setVisibility(View.GONE);
                // The WebView is told the view is hidden only after it has been removed from
                // mTargetView.
                mCustomViewCallback.onCustomViewHidden();
                // Restores the page layout hidden in onShowCustomView.
                mContentView.setVisibility(View.VISIBLE);
            }
        }
    }
}
