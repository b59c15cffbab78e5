/*
 * Consumes heartbeat replies by logging their doneCode. It never calls getAttatchment, so no
 * attachment timer is cancelled here.
 */
package cn.tornenia.net.action.busi;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * 心跳(Command.ID_appPing 10005, AlarmHelper 定时发出)的应答: 无人等待, 只记日志
 */
public class AppPingAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		LogUtil.debug("AppPingAction", "ping reply " + getReturnCode(getBodyObject(packet)));
	}
}
