/*
 * Sends HTTP commands and uploads file content. excute starts an HttpRequest, and the reply
 * reaches the command's action from there. Every upload funnels into upload(), which merges
 * headers and posts the raw bytes to the resource-upload address through RestHandler.post.
 * RestHandler.post reads the whole stream into memory before sending, then closes it.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpRequest;
import cn.tornenia.net.rest.RestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * HTTP 方式的命令 (应答由 HttpRequest 交给 action) 和文件上传 (SysInfo.getResupaddr() 下的
 * Command.URI_uploadsinglefile / URI_uploadmultifiles, 文件内容为请求体).
 */
public class WSRequestImpl implements WSRequest {

	@Override
	public void excute(HttpCMParameter parameter) throws NetworkException {
		// Returns as soon as the HttpRequest is started; no reply comes back through this method.
		new HttpRequest(parameter).start();
	}

	@Override
	public JSONObject uploadSinglefile(InputObject content, HashMap<String, String> headerParams) throws NetworkException {
		// content must not be null; its stream is unwrapped and sent as the single-file body.
		return uploadSinglefile(content.getInputStream(), headerParams);
	}

	@Override
	public JSONObject uploadSinglefile(InputStream content, HashMap<String, String> headerParams) throws NetworkException {
		return upload(Command.URI_uploadsinglefile, content, headerParams);
	}

	@Override
	public JSONObject uploadMultifiles(InputStream zip, HashMap<String, String> headerParams) throws NetworkException {
		return upload(Command.URI_uploadmultifiles, zip, headerParams);
	}

	@Override
	public JSONObject uploadMultifiles(String zipPath, HashMap<String, String> headerParams, final ProgressListener listener) throws NetworkException, IOException {
		final File file = new File(zipPath);
		// This stream is closed by RestHandler.post once it has been read in full.
		InputStream in = new FileInputStream(file);
		// 按已读出的字节报告进度 (0-100)
		InputStream counted = new FilterInputStream(in) {
			private long read = 0;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// RestHandler's readAll calls read(byte[]), which FilterInputStream routes to this
				// method, so every chunk is counted.
				int n = super.read(b, off, len);
				// Progress is skipped for an empty file, which avoids dividing by zero. It
				// measures bytes read into memory, so it reaches 100 before any bytes go over the
				// network.
				if (n > 0 && listener != null && file.length() > 0) {
					read += n;
					// Progress is computed in long to avoid overflow. Example: with 500 of 2000
					// bytes read, 500*100/2000 gives 25.
					listener.progress((int) (read * 100 / file.length()));
				}
				return n;
			}
		};
		return upload(Command.URI_uploadmultifiles, counted, headerParams);
	}

	private JSONObject upload(String uri, InputStream content, HashMap<String, String> headerParams) throws NetworkException {
		HashMap<String, String> headers = new HashMap<String, String>();
		// Because RestHandler applies caller headers after its own Content-Type, this octet-stream
		// value wins over the JSON type it sets for stream posts.
		headers.put("Content-Type", "application/octet-stream");
		if (headerParams != null) {
			// Caller headers override the default Content-Type when they share its name.
			headers.putAll(headerParams);
		}
		// _piv falls back to the current SysInfo sequence only when the caller has not supplied
		// one.
		if (!headers.containsKey("_piv")) {
			headers.put("_piv", String.valueOf(SysInfo.getSequence()));
		}
		return RestHandler.post(SysInfo.getResupaddr() + uri, headers, content);
	}
}
