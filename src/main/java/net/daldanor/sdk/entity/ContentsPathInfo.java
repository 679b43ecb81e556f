/*
 * Builds the on-disk paths of a scene's saved pages as the root directory, then the scene ID, then
 * "/", then the file name, and gives the path of the review history file. init fixes both bases
 * from the app's files directory. The _H, _V and _R getters resolve against OrcaCore's current
 * scene.
 */
package net.daldanor.sdk.entity;

import android.content.Context;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.Tools;

/**
 * Orcaの作業ディレクトリに保存するページのパス. シーンごとにフォルダを分ける.
 */
public class ContentsPathInfo {
	/** ヘッダーページ */
	public static final String HEADER_FILE = "header.html";
	/** ビデオページ */
	public static final String VIDEO_FILE = "video.html";
	/** 評価ページ */
	public static final String REVIEW_FILE = "review.html";

	/**
	 * Empty until init, so paths built before it are relative, such as "stage1/header.html".
	 */
	private static String sAppRootDir = "";
	/** 評価履歴は作業ディレクトリの外に置き, configureの削除で消えないようにする */
	private static String sReviewHistoryPath = "";

	/**
	 * configure時に, アプリのファイル領域からパスを決める.
	 * @param aContext
	 */
	public static void init(Context aContext) {
		sAppRootDir = Tools.getAppRootDir(aContext, Constants.APP_ROOT_DIR);
		sReviewHistoryPath = aContext.getFilesDir().getPath() + "/OrcaReviewHistory.txt";
	}

	public static String getContentsPath(String aSceneId, String aFileName) {
		return sAppRootDir + aSceneId + "/" + aFileName;
	}

	/** 表示中シーンのヘッダーページ */
	public static String getContentsPath_H() {
		// With no scene shown the scene ID is null, and the path ends in "null/header.html".
		return getContentsPath(OrcaCore.getInstance().getCurrentSceneId(), HEADER_FILE);
	}

	/** 表示中シーンのビデオページ */
	public static String getContentsPath_V() {
		return getContentsPath(OrcaCore.getInstance().getCurrentSceneId(), VIDEO_FILE);
	}

	/** 表示中シーンの評価ページ */
	public static String getContentsPath_R() {
		return getContentsPath(OrcaCore.getInstance().getCurrentSceneId(), REVIEW_FILE);
	}

	/** 評価履歴ファイル. 1行に "シーンID,サイト" */
	public static String getReviewHistoryPath() {
		return sReviewHistoryPath;
	}
}
