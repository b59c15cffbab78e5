/*
 * Runs one HTTP request on its own thread, then feeds the reply into the same action pipeline that
 * a packet received over the socket would take. Only the POST method is handled; for any other
 * method, run returns without doing anything. Before posting, the sequence value is registered
 * with the caller's handler in the shared RequestAttachmentMap. The JSON reply is then wrapped in
 * a PacketMessage that carries that value and the command id. Either the command's BaseAction bean
 * runs, or a session-level doneCode takes over. Any exception ends in a failure message to the
 * caller's handler.
 */
package cn.tornenia.net.rest;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.RequestAttachmentMap;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequest extends Thread {

	private final String Tag = "HttpRequest";

	private HttpCMParameter mHttpParameter;

	public HttpRequest(HttpCMParameter httpParameter) {
		this.mHttpParameter = httpParameter;
	}

	@Override
	public void run() {

		if (mHttpParameter.getHttpMethod() == HttpMethod.POST) {

			// The parameter URL is relative; it is appended to SysInfo.getServAddr().
			String url = new StringBuilder().append(SysInfo.getServAddr()).append(mHttpParameter.getUrl()).toString();

			// prepare parameters
			int privateValue = SysInfo.getSequence();
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("_cmdid", String.valueOf(mHttpParameter.getCommandId()));
			// privateValue is sent as _piv, stored against the handler just below, and set on the
			// PacketMessage later, so all three share one key.
			headerParams.put("_piv", String.valueOf(privateValue));

			// register in the requestAttachMap
			RequestAttachmentMap requestAttachmentMap = (RequestAttachmentMap) ApplicationContext.getBean("requestAttachmentMap");
			requestAttachmentMap.put(privateValue, mHttpParameter.getHandler());

			try {

				// PERFORM REQUEST
				JSONObject result = RestHandler.post(url, headerParams, mHttpParameter.getInputStream());


				/**********************************************************************************
				 * simulate socket receive thread. socket receive thread has
				 * received the packet and passed the packet to us
				 **********************************************************************************/
				// 1. build PacketMessage {msgbody, commandid, privatevalue}
				PacketMessage packetMessage = new PacketMessage();
				packetMessage.setPrivateValue(privateValue);
				packetMessage.setMsgBody(result.toString());
				packetMessage.setCommandId(mHttpParameter.getCommandId());

				// 2. get Action
				String busiName = "action_" + packetMessage.getCommandId();
				LogUtil.info(Tag, " busiName =" + busiName);

				// 3.execute action
				BaseAction action = (BaseAction) ApplicationContext.getBean(busiName);
				// With no action bean for the command, the reply is dropped and the doneCode
				// checks below are skipped as well.
				if (action != null) {

					JSONObject body = JSONHelper.string2JSONObject(packetMessage.getMsgBody());
					// A missing doneCode reads as 0, which falls through to the last branch and
					// runs the action.
					int doneCode = JSONHelper.getInt(body, "doneCode", 0);

					LogUtil.info(Tag, " donecode = " + doneCode + " body =" + body);

					if (doneCode == 1) {
						// forced to leave, type 2
						BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
					}else if (doneCode == -1) {
						// unknown error
						BroadCastHelper.broadcastServerErr();
					} else if (doneCode == 2) {
						// need reconnect
						BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
						busiRequest.appReconnect();
					} else if (doneCode == 3) {
						// forced to leave, type 3
						BroadCastHelper.broadcastForceLeave(3, System.currentTimeMillis());
					}else {
						// 3. execute action
						action.excute(packetMessage);
					}
				}

			} catch (Exception e) {
				
				// send a failed message for handling
				Handler handler = (Handler) mHttpParameter.getHandler();
				// Every failure here is reported as REQUEST_TIME_OUT, including post, parse and
				// action errors. arg1 holds DONECODE_FAILED_NETWORK and arg2 the command id, so
				// the handler can tell which request failed.
				Message msg = handler.obtainMessage(Constants.REQUEST_TIME_OUT);
				msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
				msg.arg2 = mHttpParameter.getCommandId();
				handler.sendMessage(msg);
			}
		}
	}
}
