/*
 * Runs a daemon Timer that periodically sends an empty-body ping packet over the shared socket.
 * init replaces any earlier timer and cancel stops it; both are synchronized on the class, so the
 * single static timer is never swapped while another call is changing it.
 */
package cn.tornenia.common.util;

import java.util.Timer;
import java.util.TimerTask;

import android.content.Context;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * 长连接心跳: 登录 (10001) 成功后启动，每 SysInfo.getHbinterval() 毫秒发一次 appPing (10005)；注销时停止
 */
public class AlarmHelper {
	private final static String Tag = "AlarmHelper";

	private static Timer timer = null;

	public static synchronized void init(Context context) {
		// Cancel first so that repeated init calls never leave two heartbeat timers running.
		cancel();
		long interval = SysInfo.getHbinterval();
		// Uses a daemon thread, so the timer does not keep the process alive; the first ping fires
		// after one full interval.
		timer = new Timer("heartbeat", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ping();
			}
		}, interval, interval);
	}

	public static synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static void ping() {
		try {
			SocketHandler sh = SysInfo.getSocketHandler();
			// Skips quietly while disconnected; the timer keeps firing and pinging resumes once
			// the socket is connected again.
			if (!sh.isConnected()) {
				return;
			}
			PacketMessage packet = new PacketMessage();
			packet.setCommandId(Command.ID_appPing);
			packet.setPrivateValue(SysInfo.getSequence());
			packet.setMsgBody(PacketMessage.createBody().toString());
			sh.send(packet);
		} catch (NetworkException e) {
			LogUtil.error(Tag, "ping: " + e.getMessage());
		}
	}
}
