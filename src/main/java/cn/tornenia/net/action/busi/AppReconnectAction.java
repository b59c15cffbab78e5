/*
 * As with the connect reply, doneCode 0 flags the long connection as established, and
 * HandlerReplyAction then forwards the reply.
 */
package cn.tornenia.net.action.busi;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * 重连应答: 成功时记下长连接已建立; what=10002, arg1=doneCode, obj=应答体
 */
public class AppReconnectAction extends HandlerReplyAction {

	public AppReconnectAction() {
		super(Command.ID_appReconnect);
	}

	@Override
	public void excute(PacketMessage packet) throws Exception {
		if (getReturnCode(getBodyObject(packet)) == 0) {
			// 长连接已建立
			SysInfo.setBusiConnectionState(1);
		}
		// The parent runs after the state change, so the Handler sees the connection already
		// marked as up.
		super.excute(packet);
	}
}
