/*
 * Manages the long-lived socket connection and the app-level session commands sent over it.
 * appConnect and appReconnect get a SocketHandler, store it in SysInfo and open it before sending
 * their handshake. The other methods fetch that handler through SysInfo.getSocketHandler, which
 * throws NetworkException when none is available. Offline messages kept in shared preferences
 * under Constants.PREFERENCES_OFFLINE are sent as offmsgs on reconnect and disconnect.
 * appDisconnect also empties that store and sets the busi connection state to 0. The remaining
 * methods send plain commands, with bodies from PacketMessage.createBody.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.SystemUtils;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.request.common.BaseRequest;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class BusiRequestImpl extends BaseRequest implements BusiRequest {
	
	/***
	 * 根据是否连接返回具体值
	 * */
	@Override
	public boolean isConnected() {
		// false is also the answer when SysInfo.getSocketHandler throws NetworkException, since
		// the catch leaves result unchanged.
		boolean result = false;
		try {
			SocketHandler sh = SysInfo.getSocketHandler();
			result =  sh.isConnected();
		} catch (NetworkException e) {
		}
		return result;
	}
	
	/***
	 * 网络状态改变时中断连接
	 * */
	@Override
	public void disconnectCauseNetworkState(){
		try {
			SocketHandler sh =  SysInfo.getSocketHandler();
			sh.destroy();
		} catch (NetworkException e) {
			// A failure to get the handler is only printed; this method never throws.
			e.printStackTrace();
		}
	}
	
	/* 连接
	 * @throws NetworkException
	 */
	@Override
	public void appConnect(Object... attactment) throws NetworkException {
		SocketHandler sh = new SocketHandler();
		// The handler is stored in SysInfo before connect, so it stays registered even when
		// connect fails and the exception below is thrown.
		SysInfo.setSocketHandler(sh);
		// 连接服务器
		if (!sh.connect()) {
			throw new NetworkException("AppConnect Connect CM Server error!");
		}
		
		JSONObject body = PacketMessage.createBody();
		String imei = SysInfo.getIMEI();
		String clientid = SysInfo.getClientId();
		
		// The IMEI is saved to preferences under "imei" and sent twice, as imei and as guid.
		SharedPreferencesUtility.putString("imei", imei);
		JSONHelper.putString(body, "imei", imei);
		JSONHelper.putString(body, "clientid", clientid);
		JSONHelper.putString(body, "manufacturer", SystemUtils.getAndroidManufacturer());
		JSONHelper.putString(body, "model", SystemUtils.getAndroidModel());
		JSONHelper.putString(body, "osversion", SystemUtils.getAndroidVersionRelease());
		JSONHelper.putString(body, "guid", imei);
		
		// The int from the send is dropped; appConnect reports failure only by throwing.
		this.sendRequestAttachSequence(Command.ID_appConnect, body, attactment);
	}

	/**
	 * 重连
	 * @throws NetworkException
	 */
	@Override
	public void appReconnect() throws NetworkException {
		SocketHandler sh = null;
		try {
			// A NetworkException from getSocketHandler makes this method create and store a new
			// handler before reconnecting.
			sh = SysInfo.getSocketHandler();
		} catch (NetworkException e) {
			sh = new SocketHandler();
			SysInfo.setSocketHandler(sh);
		}
		if (!sh.reconnect()) {
			throw new NetworkException("AppReconnect CM Server error!");
		}
		JSONObject body = PacketMessage.createBody();
		String clientid = SysInfo.getClientId();
		
		JSONHelper.putString(body, "imei", SysInfo.getIMEI());
		JSONHelper.putString(body, "clientid", clientid);
		
		// The stored offline string has its last character cut off, so "a;b;" becomes "a;b", and
		// an empty store sends "". The store is not cleared here.
		String msg = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		if (!msg.equals("")) {
			msg = msg.substring(0,msg.length()-1);
		}
		JSONHelper.putString(body, "offmsgs", msg);
		// Same flow as the overload below, but sent with no attachment.
		this.sendRequestAttachSequence(Command.ID_appReconnect, body);
	}
	
	/**
	 * 重连长连接服务器
	 * @throws NetworkException
	 */
	@Override
	public void appReconnect(Object... attactment) throws NetworkException {
		SocketHandler sh = null;
		try {
			sh = SysInfo.getSocketHandler();
		} catch (NetworkException e) {
			sh = new SocketHandler();
			SysInfo.setSocketHandler(sh);
		}
		
		if (!sh.reconnect()) {
			throw new NetworkException("AppReconnect CM Server error!");
		}
		JSONObject body = PacketMessage.createBody();
		String clientid = SysInfo.getClientId();
		
		JSONHelper.putString(body, "imei", SysInfo.getIMEI());
		JSONHelper.putString(body, "clientid", clientid);
		
		String msg = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		if (!msg.equals("")) {
			msg = msg.substring(0,msg.length()-1);
		}
		JSONHelper.putString(body, "offmsgs", msg);
		this.sendRequestAttachSequence(Command.ID_appReconnect, body, attactment);
	}

	/**
	 * 注销登录
	 * 
	 * @throws NetworkException
	 */
	@Override
	public void appLogout(Object attactment) throws NetworkException {
		this.sendRequestAttachSequence(Command.ID_appLogout, attactment);
	}

	@Override
	public void appDisconnect() throws NetworkException {
		JSONObject body = PacketMessage.createBody();
		
		// unread counts the entries split on ';', so "a;b;" trimmed to "a;b" gives 2. The store is
		// emptied after the send, and only when it held something.
		int unread = 0;
		String offmsgs = "";
		String msg = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		if (!msg.equals("")) {
			msg = msg.substring(0,msg.length()-1);
			offmsgs = msg;
			unread = msg.split(";").length;
		}
		JSONHelper.putInt(body, "unread", unread);
		JSONHelper.putString(body, "offmsgs", offmsgs);
		
		this.sendRequestAttachSequence(Command.ID_appDisconnect, body);
		if (unread > 0) {
			SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
		}
		
		// Waits 2 s after sending 10003 before destroying the socket, which blocks the calling
		// thread. An interrupt ends the wait early and the interrupt flag is set again.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		// getSocketHandler can throw NetworkException here, after the offline messages were sent
		// and cleared, and then the state reset below is skipped.
		SocketHandler sh = SysInfo.getSocketHandler();
		sh.destroy();

		// The state reset runs last, only after destroy returns.
		SysInfo.setBusiConnectionState(0);
	}

	/**
	 * 版本检查
	 * 
	 * @throws NetworkException
	 */
	@Override
	public int appQueryVersion(Object... attactment) throws NetworkException {
		// The version and config queries carry no body, only the command and attachment.
		return this.sendRequestAttachSequence(Command.ID_appQueryVersion, attactment);
	}

	/**
	 * 获取系统配置参数
	 * 
	 * @throws NetworkException
	 */
	@Override
	public int appQuerySystemConfig(Object... attactment) throws NetworkException {
		return this.sendRequestAttachSequence(Command.ID_appQuerySystemConfig, attactment);
	}

	/* 意见反馈
	 * @param content 反馈信息
	 */
	@Override
	public int appAdvice(String content, Object... attactment) throws NetworkException {
		JSONObject body = PacketMessage.createBody();
		JSONHelper.putString(body, "content", content);
		return this.sendRequestAttachSequence(Command.ID_appAdvice, body, attactment);
	}

	/* 代驾
	 * @param daijia 代驾请求
	 */
	@Override
	public int logDaijia(String daijia, Object... attactment) throws NetworkException {
		JSONObject body = PacketMessage.createBody();
		// The daijia argument is sent under the key "driver".
		JSONHelper.putString(body, "driver", daijia);
		return this.sendRequestAttachSequence(Command.ID_logDaijia, body, attactment);
	}
}
