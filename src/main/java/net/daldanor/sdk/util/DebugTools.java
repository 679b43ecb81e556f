package net.daldanor.sdk.util;

import android.util.Log;

/**
 * Static wrapper over android.util.Log in which every call is silently dropped while debug logging
 * is off.
 */
public class DebugTools {
	/**
	 * Copied from Constants.IS_DEBUG_LOG once, when this class initializes, so assigning that
	 * field later has no effect here; only setDebugLog changes it.
	 */
	private static boolean isDebugLog = Constants.IS_DEBUG_LOG;
	
	/**
	 * verboseログ(message)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void v(String tag, String message) {
		if (isDebugLog) {
			Log.v(tag, message);
		}
    }
	
	/**
	 * verboseログ(message, tr)
	 * 
	 * @param tag
	 * @param message
	 * @param tr
	 */
	public static void v(String tag, String message, Throwable tr) {
		if (isDebugLog) {
			Log.v(tag, message, tr);
		}
    }
	
	/**
	 * debugログ(message)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void d(String tag, String message) {
		if (isDebugLog) {
			Log.d(tag, message);
		}
    }
	
	/**
	 * debugログ(message, tr)
	 * 
	 * @param tag
	 * @param message
	 * @param tr
	 */
	public static void d(String tag, String message, Throwable tr) {
		if (isDebugLog) {
			Log.d(tag, message, tr);
		}
    }
	
	/**
	 * infoログ(message)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void i(String tag, String message) {
		if (isDebugLog) {
			Log.i(tag, message);
		}
    }
	
	/**
	 * infoログ(message, tr)
	 * 
	 * @param tag
	 * @param message
	 * @param tr
	 */
	public static void i(String tag, String message, Throwable tr) {
		if (isDebugLog) {
			Log.i(tag, message, tr);
		}
    }
	
	/**
	 * warningログ(message)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void w(String tag, String message) {
		if (isDebugLog) {
			Log.w(tag, message);
		}
    }
	
	/**
	 * warningログ(message, tr)
	 * 
	 * @param tag
	 * @param message
	 * @param tr
	 */
	public static void w(String tag, String message, Throwable tr) {
		if (isDebugLog) {
			Log.w(tag, message, tr);
		}
    }
	
	/**
	 * errorログ(message)
	 * 
	 * @param tag
	 * @param message
	 */
	public static void e(String tag, String message) {
		if (isDebugLog) {
			Log.e(tag, message);
		}
    }
	
	/**
	 * errorログ(message, tr)
	 * 
	 * @param tag
	 * @param message
	 * @param tr
	 */
	public static void e(String tag, String message, Throwable tr) {
		if (isDebugLog) {
			Log.e(tag, message, tr);
		}
    }

	/**
	 * Exceptionログ出力
	 * 
	 * @param e
	 */
	public static void printStackTrace(Exception e) {
		// A null exception is only dereferenced when logging is on.
		if (isDebugLog) {
			e.printStackTrace();
		}
	}

	/**
	 * デバッグ設定を変更する
	 * @param flg
	 */
	public static void setDebugLog(boolean flg) {
		// Takes effect for every later call in the process, since the flag is static.
		isDebugLog = flg;
	}

}
