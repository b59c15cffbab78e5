package cn.tornenia.net.rest;

/**
 * HTTP 请求方法.
 */
public enum HttpMethod {
	GET, POST
}
