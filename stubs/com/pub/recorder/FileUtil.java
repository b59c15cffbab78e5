// Stand-in for the recorder library (com.pub.recorder.FileUtil): file copying and deleting (done for real).
package com.pub.recorder;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	private static final String TAG = "FileUtil";

	/** Copies source to target, making target's folder when missing. */
	public static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			write(in, target);
		} finally {
			in.close();
		}
	}

	/** Copies the named asset to target; false (and a log line) when it cannot. */
	public static boolean copyFileFromAssert(Context context, String assetName, File target) {
		try {
			InputStream in = context.getAssets().open(assetName);
			try {
				write(in, target);
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copy of asset " + assetName + " to " + target + " failed", e);
			return false;
		}
	}

	/** Deletes the file, or the folder with all it holds. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			deleteChildren(file);
		}
		return file.delete();
	}

	/** Deletes everything inside the folder and keeps the folder. */
	public static void deleteChildren(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteFile(child);
		}
	}

	private static void write(InputStream in, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
