/*
 * Writes a string as UTF-8 to one fixed temporary file and hands that same file back as an
 * InputObject, so readHtmlToInputStream returns whatever the latest writeStrToHtml stored.
 */
package cn.tornenia.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 举报内容: 聊天记录写成 html 临时文件，再作为上传内容读出
 */
public class StreamUtil {
	private final static String Tag = "StreamUtil";

	private static File getHtmlFile() {
		return FileUtility.getTempCropedFile("report.html");
	}

	public static void writeStrToHtml(String html) {
		OutputStream out = null;
		try {
			// FileOutputStream truncates any earlier report, so only the latest content remains.
			out = new FileOutputStream(getHtmlFile());
			out.write(html.getBytes("UTF-8"));
		} catch (IOException e) {
			// A failed write is only logged, and a later read then sees an earlier file or none.
			LogUtil.error(Tag, "writeStrToHtml: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * writeStrToHtml 写下的文件内容，读不到时为 null
	 */
	public static InputObject readHtmlToInputStream() {
		return FileUtility.getInputObject(getHtmlFile().getAbsolutePath());
	}
}
