/*
 * Builds the loopj RequestParams for each SDK web call. Every builder starts from getBasicParams,
 * which adds the four stored identifiers, and then adds its own keys from CommonParams.
 */
package net.daldanor.sdk.http;

import android.os.Build;

import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.Locale;

import net.daldanor.sdk.OrcaPreference;
import net.daldanor.sdk.entity.CommonParams;
import net.daldanor.sdk.entity.InitInfo;
import net.daldanor.sdk.util.Constants;

public class ParamsUtil {
	/**
	 * Reads the ADID, ad tracking, xuniq and tracking ID values from OrcaPreference, using an
	 * empty string when a value is not stored, so the keys are sent even before anything is saved.
	 */
	public static RequestParams getBasicParams(){
		RequestParams params = new RequestParams();
    	params.put(CommonParams.ADID, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_IDFA, ""));
    	params.put(CommonParams.ADDS, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_IDFA_DIS, ""));
    	params.put(CommonParams.XUNIQ, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_XUNIQUE, ""));
    	params.put(CommonParams.TSES, OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_TRACK_ID, ""));
    	return params;
	}
	
	/**
	 * SDK起動情報取得WebAPIのパラメータ取得
	 * @param clientId クライアントID
	 * @param appId アプリID
	 * @return
	 */
	public static RequestParams getInitParams(String clientId,String appId){
		RequestParams params = getBasicParams();
		
		// Starts at LANGUAGE_OTHER and narrows it by the default locale's language code: "ja"
		// gives 1, "en" gives 2, and anything else, such as "fr", stays 9999. The region is
		// ignored, so en_GB and en_US both give 2.
		int lang = InitInfo.LANGUAGE_OTHER;
		String localLang = Locale.getDefault().getLanguage();
		if (localLang.equals(Locale.JAPANESE.getLanguage())) {
			lang = InitInfo.LANGUAGE_JA;
		}else if (localLang.equals(Locale.ENGLISH.getLanguage())) {
			lang = InitInfo.LANGUAGE_EN;
		}
		params.put(CommonParams.CLIENT, clientId);
		params.put(CommonParams.APP, appId);
		// The platform is always the Android code, 2; int values are sent as their decimal text.
		params.put(CommonParams.PLATFORM, InitInfo.FLATFORM_TYPE_Android);
		// The OS version and model are read from android.os.Build at call time.
		params.put(CommonParams.OSVER, Build.VERSION.RELEASE);
		params.put(CommonParams.DEVICE, Build.MODEL);
		params.put(CommonParams.SDKVER, Constants.SDK_VERSION);
		params.put(CommonParams.LANG, lang);
		
		return params;
	}

	/**
	 * シーン・シナリオ情報取得WebAPIのパラメータ取得
	 * @param clientId
	 * @param appId
	 * @param scene
	 * @param level
	 * @param exp
	 * @param chara
	 * @return
	 */
	public static RequestParams getSceneInfoParams(String clientId,String appId,String scene,String level,String exp,String chara){
		RequestParams params = getBasicParams();
		params.put(CommonParams.CLIENT, clientId);
		params.put(CommonParams.APP, appId);
		params.put(CommonParams.SCENE, scene);
		params.put(CommonParams.LEVEL, level);
		params.put(CommonParams.EXP, exp);
		params.put(CommonParams.CHARA, chara);
		return params;
	}
	
	/**
	 * ビデオトラッキングパラメータ取得
	 * @param clientId
	 * @param appId
	 * @param scene
	 * @param rp
	 * @param videoId
	 * @param ttypeId
	 * @param ttime
	 * @return
	 */
	public static RequestParams getVideoTrackingParams(String clientId, 
														String appId, 
														String scene,
														String rp,
														String videoId,
														int ttypeId,
														int ttime){
		RequestParams params = getBasicParams();

		params.put(CommonParams.CLIENT, clientId);
		params.put(CommonParams.APP, appId);
		params.put(CommonParams.SCENE, scene);
		params.put(CommonParams.RP, rp);
		params.put(CommonParams.VIDEO, videoId);
		// ttype and ttime are ints sent as decimal text, e.g. 15 becomes "15".
		params.put(CommonParams.TTYPE, ttypeId);
		params.put(CommonParams.TTIME, ttime);
		return params;
	}
	
	/**
	 * 評価情報取得パラメータ取得
	 * @param clientId
	 * @param appId
	 * @param scene
	 * @param rp
	 * @param video
	 * @param site
	 * @param evalValue
	 * @return
	 */
	public static RequestParams getEvaluationParams(String clientId, 
														String appId, 
														String scene,
														String rp,
														String video,
														String site,
														BigDecimal evalValue){
		RequestParams params = getBasicParams();

		params.put(CommonParams.CLIENT, clientId);
		params.put(CommonParams.APP, appId);
		params.put(CommonParams.SCENE, scene);
		params.put(CommonParams.RP, rp);
		params.put(CommonParams.VIDEO, video);
		params.put(CommonParams.SITE, site);
		// toPlainString keeps the value out of exponent form, so a BigDecimal of 1E+2 is sent as
		// "100". evalValue must not be null.
		params.put(CommonParams.EVAL, evalValue.toPlainString());
		
		return params;
	}
	
	/**
	 * 表示時・各種クリックトラッキングパラメータ取得
	 * @param clientId
	 * @param appId
	 * @param scene
	 * @param rp
	 * @param creative
	 * @param video
	 * @param site
	 * @param scomp
	 * @return
	 */
	public static RequestParams getShowParams(String clientId, 
														String appId, 
														String scene,
														String rp,
														int creative,
														String video,
														String site,
														int scomp){
		RequestParams params = getBasicParams();

		params.put(CommonParams.CLIENT, clientId);
		params.put(CommonParams.APP, appId);
		params.put(CommonParams.SCENE, scene);
		params.put(CommonParams.RP, rp);
		// creative and scomp are ints here, while the other IDs are strings.
		params.put(CommonParams.CREATIVE, creative);
		params.put(CommonParams.VIDEO, video);
		params.put(CommonParams.SITE, site);
		params.put(CommonParams.SCOMP, scomp);
		
		return params;
	}
	
	/**
	 * Sends an error report with the caller's client, app and scene plus the basic identifiers.
	 * rp, creative, video, site and scomp are fixed values, with video and site left empty.
	 */
	public static RequestParams getErrorParams(String clientId, 
			String appId, 
			String scene){
		RequestParams params = getBasicParams();

		params.put(CommonParams.CLIENT, clientId);
		params.put(CommonParams.APP, appId);
		params.put(CommonParams.SCENE, scene);
		params.put(CommonParams.RP, "xxxxx");
		params.put(CommonParams.CREATIVE, "4");
		params.put(CommonParams.VIDEO, "");
		params.put(CommonParams.SITE, "");
		params.put(CommonParams.SCOMP, 99);
		return params;		
	}
}
