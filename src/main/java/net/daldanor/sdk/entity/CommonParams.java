/*
 * Holds the string keys shared by the SDK's web calls: ParamsUtil uses them as request parameter
 * names, and InitInfo and SceneInfo read server JSON with them. The values are the wire names, so
 * changing one changes what is sent or which JSON field is read.
 */
package net.daldanor.sdk.entity;

public final class CommonParams {
	/**
	 *  設定・端末情報
	 */
	public static final String ADID = "adid";				//広告識別子
	/**
	 * Like ADID, filled by ParamsUtil.getBasicParams from stored preferences, and sent as an empty
	 * string when nothing is stored.
	 */
	public static final String ADDS = "adds";				//広告トラッキング
	public static final String XUNIQ = "xuniq";				//ORCA独自ID
	public static final String TSES = "tses";				//トラッキングID
	public static final String CLIENT = "client";			//クライアント識別子
	public static final String APP = "app";					//アプリ識別子
	public static final String SCENE = "scene";				//シーン識別子
	public static final String RP = "rp";					//配信先識別子
	public static final String PLATFORM = "platform";		//プラットフォーム
	public static final String OSVER = "osver";				//OSバージョン
	public static final String DEVICE = "device";			//デバイスモデル名
	public static final String SDKVER = "sdkver";			//SDKバージョン
	public static final String LANG = "lang";				//言語
	/**
	 * クリエイティブ情報
	 */
	public static final String ADAV = "adav";				//広告制御利用
	public static final String BLACKS = "blacks";			//ブラックリスト
	public static final String DEBUG = "debug";				//デバッグモード
	public static final String OSCOMPVER = "oscompver";		//OSコンパチビリティ
	/**
	 * シナリオ情報
	 */
	public static final String CHARA = "chara";				//キャラクターID
	public static final String LEVEL = "level";				//ユーザレベル
	public static final String EXP = "exp";					//ユーザ経験値
	/**
	 * SCENE情報
	 */
	public static final String CREATIVE = "creative";		//クリエイティブ識別子
	/**
	 * RCONTENTS, VCONTENTS, HCONTENTS and SCONTENTS are read by SceneInfo.setAll; each must be
	 * present in the scene JSON, or parsing stops at that key.
	 */
	public static final String RCONTENTS = "rcontents";
	public static final String VCONTENTS = "vcontents";
	public static final String HCONTENTS = "hcontents";
	public static final String SCONTENTS = "scontents";
	/**
	 *  ビデオ情報
	 */
	public static final String VIDEO = "video";				//ビデオ識別子	
	public static final String TTYPE = "ttype";				//トラッキングタイプ
	public static final String TTIME = "ttime";				//トラッキングタイム
	/**
	 * サイト情報
	 */
	public static final String SITE = "site";				//広告及びサイト識別子
	/**
	 * 評価情報
	 */
	public static final String SCOMP = "scomp";				//ストリーム完遂情報
	public static final String EVAL = "eval";				//評価値
	/**
	 * バナー表示情報
	 */
	public static final String VISITED = "visited";
	/**
	 * バナーボタン情報
	 */
	public static final String B_CODE = "code";				//コード
	/**
	 * As with B_CODE, the constant name has a B_ prefix but the key itself is the plain word.
	 */
	public static final String B_NAME = "name";				//名称
	public static final String OPTIONAL = "optional";		//オプション情報
	/**
	 * Unlike the other two B_ keys, this value carries the prefix, so it does not collide with the
	 * OSVER key in one request.
	 */
	public static final String B_OSVER = "bosver";			//OSバージョン
	
	public static final String REVIEW ="review";
	public static final String EXPIRE ="expire";
}
