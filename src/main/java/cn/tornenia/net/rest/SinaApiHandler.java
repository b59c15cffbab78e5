/*
 * Queries a remote place-search service over HTTP GET, either for points near a longitude and
 * latitude or for a keyword, and returns the parsed JSON reply. The synchronized getSinaApiHandler
 * hands out a single, lazily created instance. Both searches fill a map of query parameters, turn
 * it into a URL with getRebuildUrl and execute it on the client from CustomerHttpClient. A non-200
 * status or an I/O failure becomes a NetworkException.
 */
package cn.tornenia.net.rest;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.common.NetworkException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SinaApiHandler {

	private static SinaApiHandler instance = null;

	private final String LOCATION_URL = "http://203.0.113.10/place/nearby/pois.json";
	private final String KEYWORD_URL = "http://203.0.113.10/place/pois/search.json";

	private final String SOURCE = "YOUR_APP_KEY";
	private final String UID = "YOUR_UID";
	private final String RANGE = "1000";

	public static synchronized SinaApiHandler getSinaApiHandler() {
		// The method is synchronized, so two first callers cannot each create an instance.
		if (instance == null) {
			instance = new SinaApiHandler();
		}
		return instance;
	}

	private SinaApiHandler() {
		super();
	}

	/**
	 * Appends params as a query string. Each value is URL-encoded as UTF-8, keys are appended
	 * unchanged, and a null value is written as the text null. Pairs come out in HashMap iteration
	 * order, so their order in the URL is not fixed.
	 */
	private String getRebuildUrl(String serviceURL, HashMap<String, String> params) {

		String buildUrl = serviceURL;
		// 把所有的参数合并成一行字符串。结尾要去掉结尾的&符号。
		StringBuffer strParam = new StringBuffer();
		if (params != null) {
			for (Map.Entry<String, String> entity : params.entrySet()) {
				String value = entity.getValue();
				if (value != null) {
					try {
						value = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is always supported; keep the raw value otherwise
					}
				}
				strParam.append(entity.getKey());
				strParam.append("=");
				strParam.append(value);
				strParam.append("&");
			}
		}

		// At least one pair is required: an empty buffer gives substring(0, -1), which throws
		// StringIndexOutOfBoundsException. Both searches always pass non-empty maps.
		String strParams = strParam.toString().substring(0, (strParam.length() - 1));

		// 判断原来的URL是否带参数
		if (buildUrl.contains("?")) {
			// For example, params {page=1} on LOCATION_URL, which has no ?, give
			// LOCATION_URL?page=1. A URL that already holds a query gets &page=1 instead.
			buildUrl = buildUrl + "&" + strParams.toString();
		} else {
			buildUrl = buildUrl + "?" + strParams.toString();
		}

		return buildUrl;
	}

	public JSONObject searceNearbyBusinessByLocation(double lng, double lat, Pagination page) throws NetworkException {

		HttpClient httpclient = CustomerHttpClient.getHttpClient();

		// Despite the map's name, these values become URL query parameters, not HTTP headers. page
		// must be non-null because getPage and getCount are read from it.
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("source", SOURCE);
		header.put("uid", UID);
		header.put("range", RANGE);
		header.put("long", String.valueOf(lng));
		header.put("lat", String.valueOf(lat));
		header.put("page", String.valueOf(page.getPage()));
		header.put("count", String.valueOf(page.getCount()));

		String url = getRebuildUrl(LOCATION_URL, header);
		LogUtil.info("SinaApiHandler", "url ByLocation = " + url);
		HttpGet httpget = new HttpGet(url);

		try {
			HttpResponse response = httpclient.execute(httpget);
			// Any status other than 200 is raised as NetworkException before the entity is read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new NetworkException("Return code is not 200");
			} else {
				// The entity is decoded as UTF-8 and then parsed by JSONHelper.string2JSONObject.
				String str = EntityUtils.toString(response.getEntity(), "UTF-8");
				return JSONHelper.string2JSONObject(str);
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException and the other IOExceptions from execute or from reading the
			// entity are all wrapped, so callers deal with a single NetworkException type.
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}

	public JSONObject searceNearbyBusinessByKeyword(String keyword, Pagination page) throws NetworkException {

		HttpClient httpclient = CustomerHttpClient.getHttpClient();

		HashMap<String, String> header = new HashMap<String, String>();
		header.put("source", SOURCE);
		// The keyword search sends only source, keyword and paging; uid and range belong to the
		// location search alone.
		header.put("keyword", keyword);
		header.put("page", String.valueOf(page.getPage()));
		header.put("count", String.valueOf(page.getCount()));

		String url = getRebuildUrl(KEYWORD_URL, header);
		LogUtil.info("SinaApiHandler", "url keyword=" + url);
		HttpGet httpget = new HttpGet(url);

		try {
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new NetworkException("Return code is not 200");
			} else {
				String str = EntityUtils.toString(response.getEntity(), "UTF-8");
				return JSONHelper.string2JSONObject(str);
			}
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	
}
