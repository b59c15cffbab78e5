/*
 * Contract for the long-lived connection: connect, reconnect, logout and disconnect, plus
 * application queries (version, system config, advice, logDaijia) that return an int. Every method
 * except isConnected and disconnectCauseNetworkState declares NetworkException.
 */
package cn.tornenia.net.request;

import cn.tornenia.net.common.NetworkException;

/**
 * 长连接的建立, 重连, 断开和应用级请求
 */
public interface BusiRequest {

	public boolean isConnected();

	public void disconnectCauseNetworkState();

	public void appConnect(Object... attactment) throws NetworkException;

	public void appReconnect() throws NetworkException;

	public void appReconnect(Object... attactment) throws NetworkException;

	public void appLogout(Object attactment) throws NetworkException;

	public void appDisconnect() throws NetworkException;

	public int appQueryVersion(Object... attactment) throws NetworkException;

	public int appQuerySystemConfig(Object... attactment) throws NetworkException;

	public int appAdvice(String content, Object... attactment) throws NetworkException;

	public int logDaijia(String daijia, Object... attactment) throws NetworkException;
}
