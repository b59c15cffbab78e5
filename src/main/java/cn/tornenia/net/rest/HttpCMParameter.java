/*
 * Carries one HTTP command: its path, command id, reply target, method and JSON body.
 * getInputStream turns the body into the bytes to send. It adds any session fields the body lacks,
 * so HTTP commands and long-connection packets carry the same four fields.
 */
package cn.tornenia.net.rest;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 通过 HTTP 发送的命令 (如 /service/excute): 路径, 命令号, 等待应答的 Handler 或 AsynRequest, 方法和 JSON 消息体.
 */
public class HttpCMParameter {

	private String url;

	private int commandId;

	private Object handler;

	private HttpMethod httpMethod;

	private JSONObject body;

	public HttpCMParameter(String url, int commandId, Object handler, HttpMethod httpMethod, JSONObject body) {
		this.url = url;
		this.commandId = commandId;
		this.handler = handler;
		this.httpMethod = httpMethod;
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public int getCommandId() {
		return commandId;
	}

	public Object getHandler() {
		return handler;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	/**
	 * 消息体的 UTF-8 字节流; 体内缺少的会话字段 (_uid _tkn _ver _tye) 先补上, 与长连接的消息体一致.
	 */
	public InputStream getInputStream() {
		// A null body is replaced by a fresh object on each call. A non-null body is filled in
		// place, so the caller's object gains the session keys.
		JSONObject json = body == null ? new JSONObject() : body;
		// Only missing keys are filled, so values the caller already set are kept. A second call
		// adds nothing. Example: {"a":1} becomes {"a":1,"_uid":…,"_tkn":…,"_ver":…,"_tye":…}.
		if (!json.has("_uid")) {
			JSONHelper.putLong(json, "_uid", SysInfo.getUserid());
		}
		if (!json.has("_tkn")) {
			JSONHelper.putString(json, "_tkn", SysInfo.getToken());
		}
		if (!json.has("_ver")) {
			JSONHelper.putString(json, "_ver", SysInfo.getVersion());
		}
		if (!json.has("_tye")) {
			JSONHelper.putString(json, "_tye", SysInfo.getApptype());
		}
		try {
			return new ByteArrayInputStream(json.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset only if UTF-8 is reported unsupported.
			return new ByteArrayInputStream(json.toString().getBytes());
		}
	}
}
