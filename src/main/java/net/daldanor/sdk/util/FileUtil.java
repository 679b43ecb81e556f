package net.daldanor.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * OrcaSDK ファイル操作
 */
public class FileUtil {

	/**
	 * ファイル, またはフォルダを中身ごと削除する. 無ければ何もしない.
	 * @param aPath
	 * @throws IOException 削除できなかった場合
	 */
	public static void del(String aPath) throws IOException {
		File file = new File(aPath);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				del(child.getPath());
			}
		}
		if (file.exists() && !file.delete()) {
			throw new IOException("Can not delete " + aPath);
		}
	}

	/**
	 * ファイルが存在するか
	 * @param aPath
	 * @return
	 */
	public static boolean isFileExist(String aPath) {
		return new File(aPath).isFile();
	}

	/**
	 * ファイルの中にaWordと一致する行があるか. ファイルが無ければfalse.
	 * @param aWord
	 * @param aPath
	 * @return
	 * @throws IOException
	 */
	public static boolean isWordInFile(String aWord, String aPath) throws IOException {
		if (!isFileExist(aPath)) {
			return false;
		}
		BufferedReader reader = new BufferedReader(new FileReader(aPath));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.equals(aWord)) {
					return true;
				}
			}
		} finally {
			reader.close();
		}
		return false;
	}

	/**
	 * ファイルに書き込む. フォルダが無ければ作る.
	 * @param aPath
	 * @param aData
	 * @param aAppend trueなら末尾に追記する
	 * @throws IOException
	 */
	public static void write(String aPath, byte[] aData, boolean aAppend) throws IOException {
		new File(aPath).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(aPath, aAppend);
		try {
			out.write(aData);
		} finally {
			out.close();
		}
	}
}
