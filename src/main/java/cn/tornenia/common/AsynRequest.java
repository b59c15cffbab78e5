/*
 * Holds, without change, the Handler that receives the reply together with the content sent along
 * with the request.
 */
package cn.tornenia.common;

import android.os.Handler;

/**
 * 异步请求附加数据：回复交给handler，content为请求时附带的内容
 */
public class AsynRequest {

	private Handler handler;

	private Object content;

	public AsynRequest(Handler handler, Object content) {
		this.handler = handler;
		this.content = content;
	}

	public Handler getHandler() {
		return handler;
	}

	public Object getContent() {
		return content;
	}
}
