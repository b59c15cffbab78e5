/*
 * Resolves subfolders by kind under one app root, builds resource URLs from the server addresses
 * in SysInfo, downloads files into place, and packs files into zip streams or zip files for
 * upload. Folder getters go through getDir, which creates the folder when needed on every call, so
 * callers can write straight away. The download helpers share download and copy; the upload
 * helpers share readFile, copy and writeZip. Most errors are logged and turned into false or null;
 * downloadMP4 and getZipPath throw instead.
 */
package cn.tornenia.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;

/**
 * 本地文件目录、资源地址、下载、压缩上传包
 */
public class FileUtility {
	private final static String Tag = "FileUtility";

	/** 默认的裁剪临时文件 */
	private static final String TEMP_CROPED_FILE = "tempCropedImage.jpg";

	// ---------------- 本地目录 ----------------

	/**
	 * 应用文件根目录: 有外部存储时用外部存储上的应用目录，否则用内部存储
	 */
	private static File getRootPath() {
		Context context = NightSeApplication.getAppContext();
		File root = null;
		// getExternalFilesDir can return null, which is why the check below tests for null rather
		// than using an else.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalFilesDir(null);
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		return root;
	}

	private static File getDir(String name) {
		File dir = new File(getRootPath(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 聊天图片 (大小图) */
	public static File getLocalMsgImagePath() {
		return getDir("image");
	}

	/** 聊天语音 */
	public static File getLocalMsgVoicePath() {
		return getDir("voice");
	}

	/** 用户头像、相册、拍照 */
	public static File getLocalUserImagePath() {
		return getDir("user");
	}

	/** 视频 */
	public static File getVideoPath() {
		return getDir("video");
	}

	/** 视频截图 */
	public static File getVideoPicPath() {
		return getDir("videopic");
	}

	private static File getTempPath() {
		return getDir("temp");
	}

	/** 系统文件 (如欢迎视频) */
	public static String getSystemContantsPath() {
		return getDir("system").getAbsolutePath();
	}

	// ---------------- 资源地址 ----------------

	/**
	 * 资源下载地址
	 * 
	 * @param uuid 资源编号 (已经是 http 地址时原样返回)
	 * @param type 1 语音, 2 图片, 3 系统图片, 4 视频
	 */
	public static String getFileURL(String uuid, int type) {
		return buildURL(SysInfo.getResdownaddr(), uuid, type);
	}

	/**
	 * 资源的 CDN 地址，参数同 getFileURL
	 */
	public static String getFileCDNURL(String uuid, int type) {
		return buildURL(SysInfo.getRescdnaddr(), uuid, type);
	}

	private static String buildURL(String base, String uuid, int type) {
		if (StringUtility.isBlank(uuid)) {
			return null;
		}
		// Absolute URLs pass through unchanged, so both stored full links and bare ids work.
		if (uuid.startsWith("http://") || uuid.startsWith("https://")) {
			return uuid;
		}
		// For example, base "B", uuid "abc" and type 2 give "B/2/abc"; a blank uuid already
		// returned null above.
		return base + "/" + type + "/" + uuid;
	}

	// ---------------- 文件操作 ----------------

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Returns false both for a missing file and for a failed delete.
		return file.exists() && file.delete();
	}

	/**
	 * 改名 (发送成功后把临时名换成服务器给的 uuid)
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		if (oldPath == null || newPath == null) {
			return false;
		}
		File oldFile = new File(oldPath);
		if (!oldFile.exists()) {
			return false;
		}
		File newFile = new File(newPath);
		// Creates the target folder first, because renameTo fails when the parent directory is
		// missing.
		if (newFile.getParentFile() != null && !newFile.getParentFile().exists()) {
			newFile.getParentFile().mkdirs();
		}
		return oldFile.renameTo(newFile);
	}

	/**
	 * 裁剪等用的临时文件 (不创建)
	 */
	public static File getTempCropedFile(String name) {
		return new File(getTempPath(), name);
	}

	public static Uri getTempCropedUri(String name) {
		return Uri.fromFile(getTempCropedFile(name));
	}

	/**
	 * 临时文件，不存在时新建空文件 (已有内容保留)
	 */
	public static File createTempCropedFile(String name) {
		File file = getTempCropedFile(name);
		// Existing content is kept; a failed create is only logged, and the File is returned
		// anyway.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogUtil.error(Tag, "createTempCropedFile: " + e.getMessage());
			}
		}
		return file;
	}

	public static File createTempCropedFile() {
		return createTempCropedFile(TEMP_CROPED_FILE);
	}

	/**
	 * 裁剪输出的 Uri (UIHelper.buildPhotoCropIntent)
	 */
	public static Uri createTempCropedURi() {
		return Uri.fromFile(createTempCropedFile());
	}

	public static void cleanTempCropedFile(String name) {
		File file = getTempCropedFile(name);
		if (file.exists()) {
			file.delete();
		}
	}

	// ---------------- 下载 ----------------

	public static boolean downloadImage(String url, String path) {
		try {
			download(url, path);
			return true;
		} catch (IOException e) {
			LogUtil.error(Tag, "downloadImage " + url + ": " + e.getMessage());
			return false;
		}
	}

	public static boolean downloadVoice(String url, String path) {
		try {
			download(url, path);
			return true;
		} catch (IOException e) {
			LogUtil.error(Tag, "downloadVoice " + url + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Unlike the image and voice helpers, a failure reaches the caller as an IOException.
	 */
	public static void downloadMP4(String url, String path) throws IOException {
		download(url, path);
	}

	/**
	 * 下载到临时文件，完成后改名为目标文件，失败时不留下半个文件
	 */
	private static void download(String url, String path) throws IOException {
		if (url == null || path == null) {
			throw new IOException("url or path is null");
		}
		File target = new File(path);
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		// Bytes go to a sibling ".part" file first, so the target path only appears once the copy
		// has finished.
		File part = new File(path + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 s to connect and 30 s between reads; a stall beyond either raises a timeout,
		// which is an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		InputStream in = null;
		OutputStream out = null;
		try {
			int code = conn.getResponseCode();
			// Any status other than 200, such as 206 or 404, throws before the .part file is
			// opened.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			copy(in, out);
		} finally {
			// Both streams are closed before the rename, so every byte is flushed into the part
			// file first.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
		// Removes any old copy so the rename puts the new file in its place.
		if (target.exists()) {
			target.delete();
		}
		// If the rename fails, the part file is removed and the caller gets an IOException.
		if (!part.renameTo(target)) {
			part.delete();
			throw new IOException("cannot write " + path);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until the end of the stream; neither stream is closed here, so the
		// callers close them.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	// ---------------- 上传内容 ----------------

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is presized to the file length so it does not have to grow while copying.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 单个文件的上传内容，文件读不到时为 null
	 */
	public static InputObject getInputObject(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		try {
			// The FileInputStream stays open inside the InputObject; a missing file throws
			// FileNotFoundException, which is an IOException, so the result is null.
			return new InputObject(new FileInputStream(file), file.length());
		} catch (IOException e) {
			LogUtil.error(Tag, "getInputObject " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * 文件内容读入内存的输入流，文件读不到时为 null
	 */
	public static InputStream getByteInputStream(String path) {
		if (path == null) {
			return null;
		}
		try {
			// Reads the whole file into memory, so the returned stream holds no file handle.
			return new ByteArrayInputStream(readFile(new File(path)));
		} catch (IOException e) {
			LogUtil.error(Tag, "getByteInputStream " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * 把文件按顺序打成 zip (条目名为文件名)，服务器按请求头 res 的顺序返回 uuid
	 */
	public static InputStream getZipInputStream(File[] files) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			writeZip(files, bos);
			// A missing file or a duplicate entry name makes the zip step throw, and the result is
			// then null.
			return new ByteArrayInputStream(bos.toByteArray());
		} catch (IOException e) {
			LogUtil.error(Tag, "getZipInputStream: " + e.getMessage());
			return null;
		}
	}

	public static InputStream getZipInputStream(List<String> paths) {
		// Keeps the list order, so the zip entries follow the order the server maps uuids to.
		File[] files = new File[paths.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(paths.get(i));
		}
		return getZipInputStream(files);
	}

	/**
	 * 把文件打成 zip 写入临时目录，返回 zip 的路径 (大文件如视频用，按路径上传)
	 */
	public static String getZipPath(File[] files) throws IOException {
		// Written as upload_<millis>.zip inside the temp folder.
		File zip = new File(getTempPath(), "upload_" + System.currentTimeMillis() + ".zip");
		OutputStream out = new FileOutputStream(zip);
		try {
			writeZip(files, out);
		} finally {
			out.close();
		}
		return zip.getAbsolutePath();
	}

	private static void writeZip(File[] files, OutputStream os) throws IOException {
		// Uses finish rather than close so the caller's stream stays open; getZipPath closes its
		// own stream.
		ZipOutputStream zos = new ZipOutputStream(os);
		for (File file : files) {
			// Entry names are bare file names, so two files with the same name in different
			// folders cause a duplicate-entry ZipException.
			zos.putNextEntry(new ZipEntry(file.getName()));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, zos);
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
		zos.finish();
		zos.flush();
	}

	// ---------------- 相册 ----------------

	/**
	 * 把图片存进系统相册
	 * 
	 * @param path 图片文件
	 * @param name 相册中的名字 (空时用文件名)
	 */
	public static void saveFileToSystemGallery(String path, Context context, String name) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		String title = StringUtility.isBlank(name) ? file.getName() : name;
		try {
			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// insert creates the gallery row; the image bytes are then written through the
			// returned Uri.
			Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				OutputStream out = cr.openOutputStream(uri);
				if (out != null) {
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
						out.close();
					}
				}
				// Broadcasts the content Uri so the media scanner picks up the new item.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		} catch (Exception e) {
			LogUtil.error(Tag, "saveFileToSystemGallery " + path + ": " + e.getMessage());
		}
	}
}
