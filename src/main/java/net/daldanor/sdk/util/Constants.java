package net.daldanor.sdk.util;

/**
 * OrcaSDK 定数
 *
 */
public class Constants {
    /**
     * SDK VERSION
     */
	public static final String SDK_VERSION = "1.2.0";
	
	/**
	 * ApI Host. The system property orca.host, when set, points the SDK at another server.
	 */
	public static final String HOST = System.getProperty("orca.host", "http://deliver.adserver.example/");
	
	/**
	 * BASE URL
	 */
	public static final String URL_BASE = HOST + "v3/";
	
    /**
     * Init URL
     */
	public static final String URL_INIT = URL_BASE + "init";

    /**
     * Show URL
     */
	public static final String URL_SHOW = URL_BASE + "show";

    /**
     * Event URL
     */
	public static final String URL_EVENT = URL_BASE + "event";

    /**
     * Video Watch Record
     */
	public static final String URL_WER = URL_BASE + "vTrack";

    /**
     * Send Review
     */
	public static final String URL_REVIEW = URL_BASE + "eval";

    /**
     * Send Scene
     */
	public static final String URL_SCENE = URL_BASE + "sceneInfo";

	/**
	 * 拡張OPTION Maxサイズ
	 */
	public static final int OPTIONAL_MAX_LENGTH = 128;

	/**
	 * アプリ起動時
	 */
	public static final int EVENT_APP_START = 1;
	/**
	 * シーン終了時
	 */
	public static final int EVENT_END_SCENE = 2;

	//-----------------------------------------------------------------
	// レビュー機能用
	//-----------------------------------------------------------------
	/**
	 * 表示レビュー：無効
	 */
	public static final int DISP_REVIEW_DISABLE = 0;

	/**
	 * 表示レビュー：有効
	 */
	public static final int DISP_REVIEW_ENABLE = 1;

	/**
	 * レビュー画面の種別：サイト
	 */
	public static final int REVIEW_TYPE_SITE = 0;
	/**
	 * レビュー画面の種別：ビデオ
	 */
	public static final int REVIEW_TYPE_VIDEO = 1;

	/**
	 * 終了結果をセットする：正常終了
	 */
	public static final int RESULT_CODE_REVIEW_OK = 1;
	/**
	 * 終了結果をセットする：キャンセル
	 */
	public static final int RESULT_CODE_REVIEW_CANCEL = 2;

	/**
	 * レビューの終了：ネイティブ
	 */
	public static final String RESULT_CODE_REVIEW_NATIVE = "1";
	/**
	 * レビューの終了：UNITY
	 */
	public static final String RESULT_CODE_REVIEW_UNITY = "2";
	/**
	 * レビューの終了：COCOS
	 */
	public static final String RESULT_CODE_REVIEW_COCOS = "3";

	/**
	 * Debug Log
	 */
	public static boolean IS_DEBUG_LOG = false;

	/**
	 * Debug Log Tag Head
	 */
	public static final String TAG = "[ORCA] ";

    /**
     * App Communication Timeout(5000)
     */
	public static final int HTTP_TIMEOUT = 5000;

	/**
	 * 配信広告：サイト（アファリエイト）
	 */
	public static final String CREATIVE_TYPE_SITE = "1";
	/**
	 * 配信広告：動画広告
	 */
	public static final String CREATIVE_TYPE_VIDEO = "2";
	/**
	 * 配信広告：不定
	 */
	public static final String CREATIVE_TYPE_BOTH = "3";

	/**
	 * App ROOT Directory Name
	 */
	public static final String APP_ROOT_DIR = "/Orca/";

	/**
	 * Google Play Service広告ID用 ENABLE
	 */
	public static final String ADID_ENABLE= "0";

	/**
	 * Google Play Service広告ID用 DISABLE
	 */
	public static final String ADID_DISABLE= "1";

	/**
	 * RESULTCODE：広告チェック：可能
	 */
	public static final int RESULT_CHECK_READY_OK = 1;
	/**
	 * RESULTCODE：広告チェック：不可
	 */
	public static final int RESULT_CHECK_READY_NG = 2;
	/**
	 * RESULTCODE：広告チェック：フェール
	 */
	public static final int RESULT_CHECK_FAIL = 3;

	/**
	 * ユーザー言語設定値：日本語
	 */
	public static final int LANGUAGE_JA = 1;

	/**
	 * ユーザー言語設定値：英語
	 */
	public static final int LANGUAGE_EN = 2;

	/**
	 * ユーザー言語設定値：その他
	 */
	public static final int LANGUAGE_OTHER = 9999;

	/**
	 * 日付フォーマット
	 */
	public static final String EXPIRATION_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:sszzzz";

	/**
	 * ユニーク生成用
	 */
	public static final String XUNIQUE = "__ORCA_XUNIQ__";

	/**
	 * Dialog Width(dp)
	 */
	public static final int DIALOG_SIZE_WIDTH_DP = 300;
	/**
	 * Dialog Height(dp)
	 */
	public static final int DIALOG_SIZE_HEIGHT_DP = 312;

	/**
	 * Dialog Header Height(dp)
	 */
	public static final int HEADER_SIZE_HEIGHT_DP = 34;

    /**
     * Video Height(dp)
     */
    public static final int VIDEO_SIZE_HEIGHT_DP = 150;

	/**
	 * MDPI 倍率
	 */
	public static final float MDPI_SIZE_MAGNITUDE = 1.0f;

    /**
     * HDPI 倍率
     */
	public static final float HDPI_SIZE_MAGNITUDE = 1.5f;

    /**
     * XHDPI 倍率
     */
	public static final float XHDPI_SIZE_MAGNITUDE = 2.0f;

    /**
     * XXHDPI 倍率
     */
	public static final float XXHDPI_SIZE_MAGNITUDE = 3.0f;

    /**
     * XXXHDPI 倍率
     */
	public static final float XXXHDPI_SIZE_MAGNITUDE = 4.0f;

    /**
     * SDK DEBUG MODE
     */
	public static final int DEBUG_MODE = 1;

	/**
	 * 動画トラッキング：開始
	 */
	public static final int TRACK_VIDEO_START = 1;
	/**
	 * 動画トラッキング：再生
	 */
	public static final int TRACK_VIDEO_PLAY = 2;
	/**
	 * 動画トラッキング：終了
	 */
	public static final int TRACK_VIDEO_END = 3;

	/**
	 * シーン未完了
	 */
	public static final int SCENE_NOT_COMPLETE = 1;

	/**
	 * シーン完了
	 */
	public static final int SCENE_COMPLETE = 2;

	/**
	 * シーンプレイ前
	 */
	public static final int SCENE_BEFOREPLAY = 3;

	/**
	 * ERROR MESSAGE
	 */
	public static final String ERROR_MESSAGE = "現在メンテナンス中です。";

	/**
	 * 設定済みフラグ
	 */
	public static boolean IS_SET_CONFIGURE = false;

}
