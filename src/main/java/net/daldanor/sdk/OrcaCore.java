/*
 * Holds the one SDK state shared through getInstance. configure stores the client ID, app ID, a
 * per-install unique ID and a fresh track ID in preferences, then fetches init info and sets the
 * global configured flag. getRecommendPage needs that flag: for each scene it fetches scene info
 * into the map and saves the scene's pages to disk. checkRecommendPage and showRecommendPage gate
 * on that map and on the header file. A successful show sets the current scene, which the lookup,
 * tracking and evaluation methods read. Scene, show, tracking and review requests take the IDs
 * back from preferences, so configure must run first.
 */
package net.daldanor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.UUID;

import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.entity.CommonParams;
import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.entity.InitInfo;
import net.daldanor.sdk.entity.SceneInfo;
import net.daldanor.sdk.http.HttpUtil;
import net.daldanor.sdk.http.ParamsUtil;
import net.daldanor.sdk.http.ResponseHandler;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.FileUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orca SDK の本体. 広告サーバとの通信, シーン情報とページの保持を行う.
 */
public class OrcaCore {

    private static final String TAG = "[ORCA] OrcaCore";

    /**
     * Created eagerly, so the scene map and current scene are instance state shared by every
     * caller of getInstance.
     */
    private static final OrcaCore mOrcaCore = new OrcaCore();

    /**
     * レコメンド画面を閉じた時にゲームへ通知するリスナ
     */
    public interface RpListener {
        void onClose();
    }

    /** シーンIDごとのシーン情報 */
    private final HashMap<String, SceneInfo> mSceneInfoMap = new HashMap<String, SceneInfo>();
    /** 表示中のシーンID */
    private String mCurrentSceneId;

    public static OrcaCore getInstance() {
        return mOrcaCore;
    }

    /**
     * 初期設定. IDを保存し, SDK起動情報を取得する.
     */
    public void configure(Context aContext, String aClientId, String aApplicationId) throws JSONException {
        // Preferences must be set up before the putString calls below; ContentsPathInfo.init fixes
        // the page paths that getRecommendPage and checkRecommendPage use.
        OrcaPreference.initPreferences(aContext);
        ContentsPathInfo.init(aContext);
        OrcaPreference.putString(OrcaPreference.PREFERENCE_KEY_SPNAME_CLIENT_ID, aClientId);
        OrcaPreference.putString(OrcaPreference.PREFERENCE_KEY_SPNAME_APPID, aApplicationId);
        // The unique ID is made only when none is stored, so it is kept across later configure
        // calls.
        if (OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_XUNIQUE, "").length() == 0) {
            OrcaPreference.putString(OrcaPreference.PREFERENCE_KEY_SPNAME_XUNIQUE, UUID.randomUUID().toString());
        }
        // Unlike the unique ID, the track ID is replaced on every configure call.
        OrcaPreference.putString(OrcaPreference.PREFERENCE_KEY_SPNAME_TRACK_ID, UUID.randomUUID().toString());

        // Blocking request on the caller's thread. A null response leaves IS_SET_CONFIGURE as it
        // was, so after a first failed configure getRecommendPage returns early and
        // checkRecommendPage returns FAIL.
        String response = new HttpUtil().requestSync("GET", Constants.URL_INIT, ParamsUtil.getInitParams(aClientId, aApplicationId));
        if (response != null) {
            InitInfo initInfo = new InitInfo();
            initInfo.setAll(new JSONObject(response));
            // Debug logging is only ever switched on here, never off.
            if (initInfo.getDebug() == Constants.DEBUG_MODE) {
                DebugTools.setDebugLog(true);
            }
            // Reached only after the response parsed; text that is not valid JSON makes new
            // JSONObject throw, and the flag is left as it was.
            Constants.IS_SET_CONFIGURE = true;
        }
    }

    /**
     * シーンごとにシーン情報を取得し, そのページを作業ディレクトリに保存する.
     */
    public void getRecommendPage(Context aContext, String aSceneIds, String aUserLevel, String aUserExperience, String aUserCharacter) throws JSONException {
        // Before a successful configure nothing is fetched and the map is left as it was.
        if (!Constants.IS_SET_CONFIGURE) {
            DebugTools.d(TAG, "[getRecommendPage] not configured");
            return;
        }
        // The list is split on commas with no trimming, so "a, b" gives the scene IDs "a" and "
        // b".
        for (String sceneId : aSceneIds.split(",")) {
            RequestParams params = ParamsUtil.getSceneInfoParams(getClientId(), getAppId(), sceneId, aUserLevel, aUserExperience, aUserCharacter);
            String response = new HttpUtil().requestSync("GET", Constants.URL_SCENE, params);
            // A failed request skips only this scene; an entry stored by an earlier call stays in
            // the map.
            if (response == null) {
                continue;
            }
            SceneInfo sceneInfo = new SceneInfo();
            sceneInfo.setAll(new JSONObject(response));
            // The entry is stored before the pages download, so a scene can be in the map while
            // its header file is still missing; checkRecommendPage then reports NG.
            mSceneInfoMap.put(sceneId, sceneInfo);
            // Header, video and review pages are fetched one after another; a scene with an empty
            // URL for one of them just has no such file.
            download(aContext, sceneInfo.getHcontents(), ContentsPathInfo.getContentsPath(sceneId, ContentsPathInfo.HEADER_FILE));
            download(aContext, sceneInfo.getVcontents(), ContentsPathInfo.getContentsPath(sceneId, ContentsPathInfo.VIDEO_FILE));
            download(aContext, sceneInfo.getRcontents(), ContentsPathInfo.getContentsPath(sceneId, ContentsPathInfo.REVIEW_FILE));
        }
    }

    /**
     * ページを呼び出し元のスレッドで1つずつ取得する. 非同期クライアントは全リクエストで1つのHttpContextを
     * 共有するため, 並行して取得すると別リクエストのコネクションを読んで失敗することがある.
     */
    private void download(Context aContext, String aUrl, final String aPath) {
        if (aUrl == null || aUrl.length() == 0) {
            return;
        }
        // Only onSuccess is overridden, so only a successful response writes the file; append
        // false replaces any earlier page at the same path.
        HttpUtil.requestSyncHttp(HttpUtil.GET, aUrl, null, new ResponseHandler(aContext, false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    FileUtil.write(aPath, responseBody, false);
                } catch (IOException e) {
                    // A write failure is only logged; it is not thrown to getRecommendPage's
                    // caller.
                    DebugTools.e(TAG, "Got exception saving " + aPath, e);
                }
            }
        });
    }

    /**
     * レコメンドページの状態
     */
    public int checkRecommendPage(Context aContext, String aSceneId) {
        // FAIL means no context or not configured; NG, below, means configured but this scene is
        // not ready.
        if (aContext == null || !Constants.IS_SET_CONFIGURE) {
            return Constants.RESULT_CHECK_FAIL;
        }
        SceneInfo sceneInfo = mSceneInfoMap.get(aSceneId);
        // Ready needs all three: scene info fetched, expire not "1", and a header page on disk.
        // The video and review pages are not checked.
        if (sceneInfo != null && !"1".equals(sceneInfo.getExpire())
                && FileUtil.isFileExist(ContentsPathInfo.getContentsPath(aSceneId, ContentsPathInfo.HEADER_FILE))) {
            return Constants.RESULT_CHECK_READY_OK;
        }
        return Constants.RESULT_CHECK_READY_NG;
    }

    /**
     * 表示できればシーンを表示中にして表示トラッキングを送る. できなければエラーを送り, メンテナンス画面を開く.
     * @return 表示できるか
     */
    public boolean showRecommendPage(Activity aActivity, String aSceneId, int aClearInfo, String aOptionalData) {
        // Any result but READY_OK, FAIL included, sends the error request to the show URL and
        // opens DialogActivity, and the current scene is not changed.
        if (checkRecommendPage(aActivity, aSceneId) != Constants.RESULT_CHECK_READY_OK) {
            HttpUtil.request(HttpUtil.GET, Constants.URL_SHOW, ParamsUtil.getErrorParams(getClientId(), getAppId(), aSceneId), new ResponseHandler(aActivity, false));
            aActivity.startActivity(new Intent(aActivity, DialogActivity.class));
            return false;
        }
        // The current scene changes only on a successful show; the path, lookup, tracking and
        // evaluation methods read it from then on.
        mCurrentSceneId = aSceneId;
        SceneInfo sceneInfo = mSceneInfoMap.get(aSceneId);
        // creative must be a decimal integer string, or parseInt throws NumberFormatException; the
        // current scene is already set by then.
        RequestParams params = ParamsUtil.getShowParams(getClientId(), getAppId(), aSceneId, sceneInfo.getRp(),
                Integer.parseInt(sceneInfo.getCreative()), sceneInfo.getVideo(), sceneInfo.getSite(), aClearInfo);
        if (aOptionalData != null && aOptionalData.length() > 0) {
            // Null or empty optional data adds no parameter; longer data is cut to its first
            // OPTIONAL_MAX_LENGTH characters.
            params.put(CommonParams.OPTIONAL, aOptionalData.substring(0, Math.min(aOptionalData.length(), Constants.OPTIONAL_MAX_LENGTH)));
        }
        HttpUtil.request(HttpUtil.GET, Constants.URL_SHOW, params, new ResponseHandler(aActivity, false));
        return true;
    }

    public String getCurrentSceneId() {
        return mCurrentSceneId;
    }

    /**
     * 表示中シーンの値
     * @param aKey CommonParamsのキー名 (creative, site, review, ...)
     * @return 値. シーン情報が無いかキーが不明ならnull
     */
    public String getSceneInfoFromHashMap(String aKey) {
        // Before any successful show the current scene ID is null, no scene is stored under null,
        // and this returns null.
        SceneInfo sceneInfo = mSceneInfoMap.get(mCurrentSceneId);
        if (sceneInfo == null) {
            return null;
        }
        // A switch on a String throws NullPointerException when aKey is null; unknown keys fall to
        // default and give null.
        switch (aKey) {
            case CommonParams.APP: return sceneInfo.getApp();
            case CommonParams.SCENE: return sceneInfo.getScene();
            case CommonParams.RP: return sceneInfo.getRp();
            case CommonParams.CREATIVE: return sceneInfo.getCreative();
            case CommonParams.VIDEO: return sceneInfo.getVideo();
            case CommonParams.SITE: return sceneInfo.getSite();
            case CommonParams.HCONTENTS: return sceneInfo.getHcontents();
            case CommonParams.VCONTENTS: return sceneInfo.getVcontents();
            case CommonParams.SCONTENTS: return sceneInfo.getScontents();
            case CommonParams.REVIEW: return sceneInfo.getReview();
            case CommonParams.RCONTENTS: return sceneInfo.getRcontents();
            case CommonParams.EXPIRE: return sceneInfo.getExpire();
            case CommonParams.VISITED: return sceneInfo.getVisited();
            default: return null;
        }
    }

    /**
     * ビデオトラッキング送信
     */
    public void sendVideoTracking(Context aContext, int aTrackingType, int aTrackingTime) {
        // Uses the rp and video of the current scene. If no scene was shown, they and the scene ID
        // go out as null.
        RequestParams params = ParamsUtil.getVideoTrackingParams(getClientId(), getAppId(), mCurrentSceneId,
                getSceneInfoFromHashMap(CommonParams.RP), getSceneInfoFromHashMap(CommonParams.VIDEO), aTrackingType, aTrackingTime);
        HttpUtil.request(HttpUtil.GET, Constants.URL_WER, params, new ResponseHandler(aContext, false));
    }

    /**
     * 評価送信. 評価履歴に "シーンID,サイト" を追記する.
     */
    public void sendEvalution(Context aContext, BigDecimal aValue, int aTransmitExtended) throws IOException {
        String site = getSceneInfoFromHashMap(CommonParams.SITE);
        RequestParams params = ParamsUtil.getEvaluationParams(getClientId(), getAppId(), mCurrentSceneId,
                getSceneInfoFromHashMap(CommonParams.RP), getSceneInfoFromHashMap(CommonParams.VIDEO), site, aValue);
        HttpUtil.request(HttpUtil.GET, Constants.URL_REVIEW, params, new ResponseHandler(aContext, false));
        // The line is appended after the request is started. A null site is still written through
        // string concatenation, for example "stage1,null".
        FileUtil.write(ContentsPathInfo.getReviewHistoryPath(), (mCurrentSceneId + "," + site + "\n").getBytes(), true);
    }

    /**
     * showRecommendPageで渡されたリスナを呼ぶ
     */
    public void callBackRpListener() {
        // The listener is read from the Orca singleton at call time; nothing is called when it is
        // null.
        RpListener listener = Orca.getInstance().parentRpListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * The lifecycle hooks only log.
     */
    public void onResume() {
        DebugTools.d(TAG, "Called [onResume]");
    }

    public void onPause() {
        DebugTools.d(TAG, "Called [onPause]");
    }

    /**
     * Both ID getters return the empty string until configure has stored an ID.
     */
    private String getClientId() {
        return OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_CLIENT_ID, "");
    }

    private String getAppId() {
        return OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_APPID, "");
    }
}
