/*
 * Checked exception thrown by the network layer, built either from a message text or from a
 * wrapped cause.
 */
package cn.tornenia.net.common;

/**
 * 网络访问失败 (连接, 发送, HTTP 请求或应答解析).
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
