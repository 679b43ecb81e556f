/*
 * Holds the SDK start-up settings parsed from the init response JSON, plus code constants for
 * ADID, debug mode, platform and language; ParamsUtil sends the platform and language constants
 * with the init request.
 */
package net.daldanor.sdk.entity;

import net.daldanor.sdk.util.DebugTools;

import org.json.JSONException;
import org.json.JSONObject;

public class InitInfo {
	private static final String TAG = "[ORCA] InitInfo";
	
	private String app;
	private int adav;	
	private int oscompver;
	private int debug;
	
	/** Adid要求はしない */
	public static final String ADID_DISABLE = "1";
	/** Adid要求する */
	public static final String ADID_ENABLE = "0";
	/** Adid要求無効 */
	public static final int ADID_UNAVAILABLE = 0;
	/** Adid要求有効 */
	public static final int ADID_AVAILABLE = 1;
	/** デバッグモード */
	public static final int DEBUG_MODE_DEBUGE = 1;
	/** リリースモード */
	public static final int DEBUG_MODE_RELEASE = 0;
	/** プラットフォーム：iOS */
	public static final int FLATFORM_TYPE_iOS = 1;
	/** プラットフォーム：Android */
	public static final int FLATFORM_TYPE_Android = 2;
	/** 言語コード：日本語 */
	public static final int LANGUAGE_JA = 1;
	/** 言語コード：英語 */
	public static final int LANGUAGE_EN = 2;
	/** 言語コード：その他 */
	public static final int LANGUAGE_OTHER = 9999;
		
	/**
	 * Reads app as text and reads adav, oscompver and debug as strings parsed to int, e.g.
	 * "adav":"1" gives 1. A missing key throws JSONException, which is logged and leaves that
	 * field and the ones after it unchanged. A non-numeric string makes parseInt throw
	 * NumberFormatException, which this catch does not take.
	 */
	public void setAll(JSONObject jsonObj) {
		try {
			app = jsonObj.getString(CommonParams.APP);
			adav = Integer.parseInt(jsonObj.getString(CommonParams.ADAV));
			oscompver = Integer.parseInt(jsonObj.getString(CommonParams.OSCOMPVER));
			debug = Integer.parseInt(jsonObj.getString(CommonParams.DEBUG));
		} catch (JSONException e) {
			DebugTools.e(TAG, "Got exception parsing items.", e);
		}
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public int getAdav() {
		return adav;
	}

	public void setAdav(int adav) {
		this.adav = adav;
	}

	public int getOScompver() {
		return oscompver;
	}

	public void setOScompver(int oscompver) {
		this.oscompver = oscompver;
	}

	public int getDebug() {
		return debug;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}	
}
