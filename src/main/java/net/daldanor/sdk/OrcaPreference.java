package net.daldanor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 呼び出されたアプリケーションのSharedPreferenceを管理するためのクラス.
 * 
 */
public final class OrcaPreference {
    /** SharedPreferencesセットキー(ファイル名称) */
    private static final String sSharedPreferencesKey = "net.daldanor.sdk.prefs";
    /** SharedPreferencesオブジェクト */
    private static SharedPreferences sSharedPrefs;

    /**
     * These are the key names stored in the preference file. Renaming one loses any value saved
     * under the old name.
     */
    public static final String PREFERENCE_KEY_SPNAME_CLIENT_ID = "clientid";
    public static final String PREFERENCE_KEY_SPNAME_APPID = "appid";
    public static final String PREFERENCE_KEY_SPNAME_TRACK_ID = "trackid";
    public static final String PREFERENCE_KEY_SPNAME_XUNIQUE = "xunique";
    public static final String PREFERENCE_KEY_SPNAME_IDFA = "idfa";
    public static final String PREFERENCE_KEY_SPNAME_IDFA_DIS = "idfadis";
    public static final String PREFERENCE_KEY_PNAME_EVALUTION = "evalution";

    /**
     * コンテキストから, SharedPreferencesを準備する.
     * 
     * @param aContext
     *            SharedPreferencesの取得に必要なアプリケーションコンテキスト
     */
    public static void initPreferences(Context aContext) {
        if (sSharedPrefs == null) {
            // Only the first context is used; later calls keep the existing instance.
            sSharedPrefs = aContext.getSharedPreferences(sSharedPreferencesKey, Context.MODE_PRIVATE);
        }
    }

    /**
     * 指定したキーに対応するSharedPreferencesを削除する.
     * 
     * @param aKey
     *            削除したいSharedPreferencesのキー文字列
     */
    public static void remove(String aKey) {
        // The writers use sSharedPrefs with no null check, so initPreferences must run first. Each
        // commit writes before returning, and its boolean result is discarded.
        sSharedPrefs.edit().remove(aKey).commit();
    }

    /**
     * SharedPreferencesの値をすべて削除する.
     */
    public static void clear() {
        sSharedPrefs.edit().clear().commit();
    }

    /**
     * 指定したキーに対応するSharedPreferencesに指定したbooleanの値を書き込む.
     * 
     * @param aKey
     *            追加したいSharedPreferencesのキー文字列
     * @param aValue
     *            追加する値
     */
    public static void putBoolean(String aKey, boolean aValue) {
        sSharedPrefs.edit().putBoolean(aKey, aValue).commit();
    }

    /**
     * 指定したキーに対応するSharedPreferencesに指定したfloatの値を書き込む.
     * 
     * @param aKey
     *            追加したいSharedPreferencesのキー文字列
     * @param aValue
     *            追加する値
     */
    public static void putfloat(String aKey, float aValue) {
        sSharedPrefs.edit().putFloat(aKey, aValue).commit();
    }

    /**
     * 指定したキーに対応するSharedPreferencesに指定したintの値を書き込む.
     * 
     * @param aKey
     *            追加したいSharedPreferencesのキー文字列
     * @param aValue
     *            追加する値
     */
    public static void putInt(String aKey, int aValue) {
        sSharedPrefs.edit().putInt(aKey, aValue).commit();
    }

    /**
     * 指定したキーに対応するSharedPreferencesに指定したlongの値を書き込む.
     * 
     * @param aKey
     *            追加したいSharedPreferencesのキー文字列
     * @param aValue
     *            追加する値
     */
    public static void putLong(String aKey, long aValue) {
        sSharedPrefs.edit().putLong(aKey, aValue).commit();
    }

    /**
     * 指定したキーに対応するSharedPreferencesに指定したStringの値を書き込む.
     * 
     * @param aKey
     *            追加したいSharedPreferencesのキー文字列
     * @param aValue
     *            追加する値
     */
    public static void putString(String aKey, String aValue) {
        sSharedPrefs.edit().putString(aKey, aValue).commit();
    }

    /**
     * 指定したキーに対応するSharedPreferencesに指定したSetの値を書き込む.
     * 
     * @param aKey
     *            追加したいSharedPreferencesのキー文字列
     * @param aValue
     *            追加する値
     */
    public static void putStringSet(String aKey, Set<String> aValue) {
        sSharedPrefs.edit().putStringSet(aKey, aValue).commit();
    }

    /**
     * 指定したキーに対応するSharedPreferencesのbooleanの値を取得する.
     * 
     * @param aKey
     *            取得したいSharedPreferencesのキー文字列
     * @param aDefVal
     *            取得する値のデフォルト(キーがなければこの値を返す)
     * @return booleanの値 (指定したキーの値, もしくはaDefVal)
     */
    public static boolean getBoolean(String aKey, boolean aDefVal) {
        boolean value = aDefVal;
        // Before initPreferences, every getter returns aDefVal instead of throwing.
        if (sSharedPrefs != null) {
            value = sSharedPrefs.getBoolean(aKey, aDefVal);
        }
        return value;
    }

    /**
     * 指定したキーに対応するSharedPreferencesのfloatの値を取得する.
     * 
     * @param aKey
     *            取得したいSharedPreferencesのキー文字列
     * @param aDefVal
     *            取得する値のデフォルト(キーがなければこの値を返す)
     * @return floatの値 (指定したキーの値, もしくはaDefVal)
     */
    public static float getFloat(String aKey, float aDefVal) {
        float value = aDefVal;
        if (sSharedPrefs != null) {
            value = sSharedPrefs.getFloat(aKey, aDefVal);
        }
        return value;
    }

    /**
     * 指定したキーに対応するSharedPreferencesのintの値を取得する.
     * 
     * @param aKey
     *            取得したいSharedPreferencesのキー文字列
     * @param aDefVal
     *            取得する値のデフォルト(キーがなければこの値を返す)
     * @return intの値 (指定したキーの値, もしくはaDefVal)
     */
    public static int getInt(String aKey, int aDefVal) {
        int value = aDefVal;
        if (sSharedPrefs != null) {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException. aDefVal covers only a missing key.
            value = sSharedPrefs.getInt(aKey, aDefVal);
        }
        return value;
    }

    /**
     * 指定したキーに対応するSharedPreferencesのlongの値を取得する.
     * 
     * @param aKey
     *            取得したいSharedPreferencesのキー文字列
     * @param aDefVal
     *            取得する値のデフォルト(キーがなければこの値を返す)
     * @return longの値 (指定したキーの値, もしくはaDefVal)
     */
    public static long getLong(String aKey, long aDefVal) {
        long value = aDefVal;
        if (sSharedPrefs != null) {
            value = sSharedPrefs.getLong(aKey, aDefVal);
        }
        return value;
    }

    /**
     * 指定したキーに対応するSharedPreferencesのStringの値を取得する.
     * 
     * @param aKey
     *            取得したいSharedPreferencesのキー文字列
     * @param aDefVal
     *            取得する値のデフォルト(キーがなければこの値を返す)
     * @return stringの値 (指定したキーの値, もしくはaDefVal)
     */
    public static String getString(String aKey, String aDefVal) {
        String value = aDefVal;
        if (sSharedPrefs != null) {
            value = sSharedPrefs.getString(aKey, aDefVal);
        }
        return value;
    }

    /**
     * 指定したキーに対応するSharedPreferencesのSetの値を取得する.
     * 
     * @param aKey
     *            取得したいSharedPreferencesのキー文字列
     * @param aDefVal
     *            取得する値のデフォルト(キーがなければこの値を返す)
     * @return setの値 (指定したキーの値, もしくはaDefVal)
     */
    public static Set<String> getStringSet(String aKey, Set<String> aDefVal) {
        Set<String> value = aDefVal;
        if (sSharedPrefs != null) {
            // Android requires that the returned set not be modified. To change it, copy it and
            // store the copy with putStringSet.
            value = sSharedPrefs.getStringSet(aKey, aDefVal);
        }
        return value;
    }
}
