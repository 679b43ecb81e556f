/*
 * Carries one scene's delivery data from the server: setAll copies thirteen JSON string fields,
 * and the getters and setters expose them to the rest of the SDK. Every field is kept as a String,
 * including the flag fields, so callers compare them as text or parse them first.
 */
package net.daldanor.sdk.entity;

import net.daldanor.sdk.util.DebugTools;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfo {
	private static final String TAG = "[ORCA] SceneInfo";

	private String app;				// アプリ識別子
	private String scene;			// シーン識別子
	private String rp;				// 配信先識別子
	private String creative;		// クリエイティブ識別子
	private String video;			// ビデオ識別子
	private String site;			// 広告及びサイト識別子
	/**
	 * hcontents, vcontents, scontents and rcontents come from the CommonParams keys of the same
	 * names.
	 */
	private String hcontents;
	private String vcontents;
	private String scontents;
	private String review;			// 表示フラグ
	private String rcontents;
	private String expire;			// 期限終了フラグ
	private String visited;			// 訪問済み
	
	/**
	 * visited is a String, so it matches these ints only after parsing, e.g. "1" parses to
	 * VISITED_ENABLE.
	 */
	public static final int VISITED_DISABLE = 0;
	public static final int VISITED_ENABLE = 1;
	
	/**
	 * The same rule holds for review: "0" parses to DISP_REVIEW_DISABLE.
	 */
	public static final int DISP_REVIEW_DISABLE = 0;
	public static final int DISP_REVIEW_ENABLE = 1;
	
	/**
	 * Reads the keys in the order below. getString throws JSONException on the first missing key,
	 * so the fields before it take the new values, while that field and all after it keep their
	 * old ones, and the error is only logged. Example: JSON lacking "site" updates app through
	 * video and leaves site onward as they were.
	 */
	public void setAll(JSONObject jsonObj) {
		try {
			app = jsonObj.getString(CommonParams.APP);
			scene = jsonObj.getString(CommonParams.SCENE);
			rp = jsonObj.getString(CommonParams.RP);
			creative = jsonObj.getString(CommonParams.CREATIVE);
			video = jsonObj.getString(CommonParams.VIDEO);
			site = jsonObj.getString(CommonParams.SITE);
			hcontents = jsonObj.getString(CommonParams.HCONTENTS);
			vcontents = jsonObj.getString(CommonParams.VCONTENTS);
			scontents = jsonObj.getString(CommonParams.SCONTENTS);
			review = jsonObj.getString(CommonParams.REVIEW);
			rcontents = jsonObj.getString(CommonParams.RCONTENTS);
			expire = jsonObj.getString(CommonParams.EXPIRE);
			visited = jsonObj.getString(CommonParams.VISITED);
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

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getRp() {
		return rp;
	}

	public void setRp(String rp) {
		this.rp = rp;
	}

	public String getCreative() {
		return creative;
	}

	public void setCreative(String creative) {
		this.creative = creative;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getHcontents() {
		return hcontents;
	}

	public void setHcontents(String hcontents) {
		this.hcontents = hcontents;
	}

	public String getVcontents() {
		return vcontents;
	}

	public void setVcontents(String vcontents) {
		this.vcontents = vcontents;
	}

	public String getScontents() {
		return scontents;
	}

	public void setScontents(String scontents) {
		this.scontents = scontents;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getRcontents() {
		return rcontents;
	}

	public void setRcontents(String rcontents) {
		this.rcontents = rcontents;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getVisited() {
		return visited;
	}

	public void setVisited(String visited) {
		this.visited = visited;
	}
}
