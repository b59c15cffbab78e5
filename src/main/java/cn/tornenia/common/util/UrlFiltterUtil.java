package cn.tornenia.common.util;

/**
 * 网页地址整理 (横幅、广告中的链接)
 */
public class UrlFiltterUtil {

	private static UrlFiltterUtil instance = null;

	private UrlFiltterUtil() {
	}

	public static synchronized UrlFiltterUtil getInstance() {
		if (instance == null) {
			instance = new UrlFiltterUtil();
		}
		return instance;
	}

	/**
	 * 去掉首尾空白，缺少协议时补上 http://
	 */
	public String convertURL(String url) {
		if (url == null) {
			return null;
		}
		String result = url.trim();
		if (!result.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			result = "http://" + result;
		}
		return result;
	}
}
