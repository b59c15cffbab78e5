/*
 * Lazily builds one shared Apache HttpClient on first use and returns that same client afterwards.
 * The client uses 15-second connect and socket timeouts and takes proxy and other settings from
 * JVM system properties. Its pooling connection manager registers only the http scheme.
 */
package cn.tornenia.net.rest;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 共用的 org.apache.http 客户端 (SinaApiHandler 使用), 使用 JVM 的代理设置.
 * 只注册 http: 不给连接管理器时 HttpClientBuilder 会建 SSLConnectionSocketFactory, 它读 android 自带的旧
 * org.apache.http.conn.ssl 类里没有的 INSTANCE 字段 (NoSuchFieldError).
 */
public class CustomerHttpClient {

	private static final int TIMEOUT = 15000;

	private static HttpClient httpClient;

	/**
	 * synchronized, so that concurrent first calls build the client only once.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT)
					.build();
			// Because only "http" is registered, https URLs requested through this client have no
			// socket factory for their scheme.
			httpClient = HttpClientBuilder.create()
					.useSystemProperties()
					.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
					.setDefaultRequestConfig(config)
					.build();
		}
		return httpClient;
	}
}
