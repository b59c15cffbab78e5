package cn.tornenia.net.rest;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 共用的 org.apache.http 客户端 (SinaApiHandler 使用), 使用 JVM 的代理设置.
 */
public class CustomerHttpClient {

	private static final int TIMEOUT = 15000;

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT)
					.build();
			httpClient = HttpClientBuilder.create()
					.useSystemProperties()
					.setDefaultRequestConfig(config)
					.build();
		}
		return httpClient;
	}
}
