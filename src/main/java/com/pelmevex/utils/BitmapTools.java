package com.pelmevex.utils;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTools {

	/** The size of the app's cache folders, as "0k", "12k" or "1.25M". */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		if (size < 1024 * 1024) {
			return size / 1024 + "k";
		}
		return String.format("%.2fM", size / 1024.0 / 1024.0);
	}

	/** Deletes what the app's cache folders hold. */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/**
	 * A file's bytes as Base64 text, without line breaks, as pictures and voice travel to the back
	 * end, which turns them back into the file. Null when the file can't be read.
	 */
	public static String inputStream2String(String path) {
		try {
			InputStream in = new FileInputStream(path);
			byte[] bytes = new byte[(int) new File(path).length()];
			int read = 0;
			for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0;) {
				read += n;
			}
			in.close();
			return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static void deleteContents(File folder) {
		if (folder == null || !folder.isDirectory()) {
			return;
		}
		for (File child : folder.listFiles()) {
			deleteContents(child);
			child.delete();
		}
	}
}
