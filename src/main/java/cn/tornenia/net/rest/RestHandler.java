/*
 * Sends HTTP requests and parses each reply as one JSON object. All public entry points build a
 * byte body, or none, and go through request(). request() opens an HttpURLConnection with
 * 15-second timeouts and layers headers in order: Content-Type, then session headers, then the
 * caller's headers. It accepts only status 200. Every failure, whether IO, a non-200 status or a
 * reply that is not JSON, surfaces as NetworkException, and the connection is always disconnected.
 */
package cn.tornenia.net.rest;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.net.common.NetworkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 访问 (GET, 表单 POST, 消息体 POST), 应答为 JSON 对象.
 * 已登录时每个请求的头里带上会话字段 _uid _tkn _ver _tye (调用方给出的同名头优先).
 * 非 200 应答, 连接失败或应答不是 JSON 时抛 NetworkException.
 */
public class RestHandler {

	private static final String Tag = "RestHandler";

	private static final int TIMEOUT = 15000;

	/**
	 * 表单 POST (application/x-www-form-urlencoded, UTF-8).
	 */
	public static JSONObject post(String url, Map<String, String> headerParams, Map<String, String> formParams)
			throws NetworkException {
		byte[] data;
		try {
			// Keys and values are URL-encoded with UTF-8 and joined with '&'. An empty or null map
			// gives an empty body.
			data = encodeParams(formParams).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new NetworkException(e);
		}
		return request("POST", url, headerParams, "application/x-www-form-urlencoded; charset=UTF-8", data);
	}

	/**
	 * 以 input 的内容为消息体 POST (JSON 文本或上传的文件).
	 */
	public static JSONObject post(String url, HashMap<String, String> headerParams, InputStream input)
			throws NetworkException {
		// A null input gives a zero-length body, so the POST still goes out with a Content-Type.
		// The input stream is closed here whether or not reading succeeds.
		byte[] data;
		try {
			data = readAll(input);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
		// This JSON Content-Type is only a default; a Content-Type in headerParams replaces it.
		return request("POST", url, headerParams, "application/json; charset=UTF-8", data);
	}

	public static JSONObject get(String url, Map<String, String> headerParams) throws NetworkException {
		// No body and no Content-Type are sent. Session headers are added as for every request.
		return request("GET", url, headerParams, null, null);
	}

	/**
	 * 参数拼在查询串里的 GET.
	 */
	public static JSONObject get(String url, Map<String, String> headerParams, Map<String, String> queryParams)
			throws NetworkException {
		String query = encodeParams(queryParams);
		if (query.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return request("GET", url, headerParams, null, null);
	}

	/**
	 * 带调用方的头 (如 _piv _ver _tye _chnl) 的 GET, 应答原样返回.
	 */
	public static JSONObject getCustomHeader(String url, Map<String, String> headerParams) throws NetworkException {
		// Same path as get(url, headers). The caller's headers still override session headers of
		// the same name.
		return request("GET", url, headerParams, null, null);
	}

	private static JSONObject request(String method, String url, Map<String, String> headerParams,
			String contentType, byte[] data) throws NetworkException {
		LogUtil.debug(Tag, method + " " + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (data != null) {
				// Fixed-length streaming requires writing exactly data.length bytes, which happens
				// in the single write below.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(data.length);
			}
			// 调用方的头可覆盖上面的 Content-Type
			Map<String, String> headers = sessionHeaders();
			// Session headers go in first, so caller entries with the same name replace them.
			if (headerParams != null) {
				headers.putAll(headerParams);
			}
			for (Map.Entry<String, String> h : headers.entrySet()) {
				// Entries with a null key or value are skipped rather than sent.
				if (h.getKey() != null && h.getValue() != null) {
					// setRequestProperty replaces any earlier value, which is how a caller's
					// Content-Type overrides the one set above.
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (data != null) {
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			// getResponseCode sends the request and waits for the status line.
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is treated as failure. This
			// NetworkException is not caught below; it propagates after the finally block runs.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new NetworkException("Return code is not 200");
			}
			String text = new String(readAll(conn.getInputStream()), "UTF-8");
			LogUtil.debug(Tag, "result " + text);
			// A reply that is not a single JSON object raises JSONException, which is wrapped
			// below.
			return new JSONObject(text);
		} catch (IOException e) {
			throw new NetworkException(e);
		} catch (JSONException e) {
			throw new NetworkException(e);
		} finally {
			if (conn != null) {
				// Runs on success and on every failure path, releasing the connection.
				conn.disconnect();
			}
		}
	}

	private static Map<String, String> sessionHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// Until a non-blank token exists, for example before login, the map is empty and no
		// session headers are sent.
		if (StringUtility.isNotBlank(SysInfo.getToken())) {
			headers.put("_uid", String.valueOf(SysInfo.getUserid()));
			headers.put("_tkn", SysInfo.getToken());
			headers.put("_ver", SysInfo.getVersion());
			headers.put("_tye", SysInfo.getApptype());
		}
		return headers;
	}

	private static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> p : params.entrySet()) {
				// Null keys are dropped. A null value is encoded as empty, so {k:null} yields
				// "k=".
				if (p.getKey() == null) {
					continue;
				}
				// The separator goes before every pair except the first. Pair order follows the
				// map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				try {
					sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// UTF-8 always exists
				}
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A null stream yields an empty array instead of failing.
		if (in == null) {
			return bos.toByteArray();
		}
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			// The stream is always closed, including when read throws.
			in.close();
		}
		return bos.toByteArray();
	}
}
