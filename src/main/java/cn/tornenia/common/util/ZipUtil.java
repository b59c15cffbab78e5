/*
 * Writes the named files from one directory into a new zip in that same directory, streaming each
 * file through one 8 KB buffer.
 */
package cn.tornenia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 打 zip 包
 */
public class ZipUtil {

	/**
	 * 把 dir 下的 names 依次打包成 dir/zipName.zip (条目名即文件名)
	 */
	public static void getZip(List<String> names, String dir, String zipName) throws IOException {
		File zipFile = new File(dir, zipName + ".zip");
		// An existing zip with the same name is overwritten. If an input file is missing, the
		// finally block still closes the stream and leaves a partial archive.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			for (String name : names) {
				// Names are used as entry names as given, so a repeated name makes putNextEntry
				// throw a ZipException.
				zos.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(new File(dir, name));
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						zos.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}
}
