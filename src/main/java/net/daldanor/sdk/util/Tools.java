/*
 * Small Android helpers for the SDK: a path under the files directory, title bar removal, a
 * JavaScript-interface check by API level, a dp-to-pixel scale picked from the screen's longer
 * side, and a network check.
 */
package net.daldanor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Window;

/**
 * OrcaSDK 共通処理
 */
public class Tools {

	/**
	 * アプリのファイル領域の下の作業ディレクトリ
	 * @param aContext
	 * @param aDirName 例: Constants.APP_ROOT_DIR
	 * @return
	 */
	public static String getAppRootDir(Context aContext, String aDirName) {
		// No separator is added, so the result is the files directory path followed directly by
		// aDirName.
		return aContext.getFilesDir().getPath() + aDirName;
	}

	/**
	 * タイトルバーを非表示にする. setContentViewの前に呼ぶ.
	 * @param aActivity
	 */
	public static void setWindowNoTitle(Activity aActivity) {
		aActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * JavaScriptInterfaceが使えるか. Android 2.3 のWebViewでは壊れている.
	 * @return
	 */
	public static boolean isSupportedJSI() {
		// True on every API level except the two Gingerbread codes.
		return Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD
				&& Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * 画面の長辺から倍率を決めて, dpをピクセルに変換する. 例: 長辺1920で34dpは102px.
	 * @param aLongerSidePx 画面の長辺(px)
	 * @param aDp
	 * @return
	 */
	public static int getHeightPixelFromDP(int aLongerSidePx, int aDp) {
		float magnitude = Constants.MDPI_SIZE_MAGNITUDE;
		// Thresholds are tested from largest down and the first match wins: 1280 px uses XHDPI,
		// 2559 px uses XXHDPI, and 799 px falls through to MDPI.
		if (aLongerSidePx >= 2560) {
			magnitude = Constants.XXXHDPI_SIZE_MAGNITUDE;
		} else if (aLongerSidePx >= 1920) {
			magnitude = Constants.XXHDPI_SIZE_MAGNITUDE;
		} else if (aLongerSidePx >= 1280) {
			magnitude = Constants.XHDPI_SIZE_MAGNITUDE;
		} else if (aLongerSidePx >= 800) {
			magnitude = Constants.HDPI_SIZE_MAGNITUDE;
		}
		// The cast truncates toward zero rather than rounding.
		return (int) (aDp * magnitude);
	}

	/**
	 * 通信可能か
	 * @param aContext
	 * @return
	 */
	public static boolean isNetworkConnected(Context aContext) {
		ConnectivityManager manager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which reports as not connected.
		return info != null && info.isConnected();
	}
}
