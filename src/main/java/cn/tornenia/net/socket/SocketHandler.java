/*
 * Keeps one TCP connection to the CM server, writes packets to it, and runs a receive thread that
 * reads packets and dispatches them. Its state is the socket, its output stream and the receive
 * thread, and connect, send, close and lost change it under the instance lock. Each receive thread
 * holds its own socket. When its loop ends, lost() compares that socket with the current one, so
 * only the live connection triggers a reconnect. Dispatch runs on the receive thread and looks up
 * an action bean per command id.
 */
package cn.tornenia.net.socket;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * 与 CM 服务器 (SysInfo.getCmAddr():getCmPort()) 的长连接.
 *
 * 线上格式 (大端, DataOutputStream/DataInputStream), 双向相同, 每个包:
 * <pre>
 *   int32  L             其后字节数 = 8 + 消息体字节数
 *   int32  commandId
 *   int32  privateValue  请求的序列号; 应答原样带回, 推送时为发送方序列号
 *   byte[L-8]            消息体, UTF-8 编码的 JSON 文本
 * </pre>
 * 接收线程把每个收到的包交给 "action_"+commandId, 与 HttpRequest 相同:
 * doneCode 1 强制下线(2), -1 服务器错误, 2 重连, 3 强制下线(3), 其他执行 action.
 * 服务器关闭连接时经 NetworkHelper.connect() 重连.
 */
public class SocketHandler {

	private final String Tag = "SocketHandler";

	private static final int CONNECT_TIMEOUT = 15000;

	/**
	 * volatile, because isConnected reads it without the lock while other threads replace it.
	 */
	private volatile Socket socket;

	private DataOutputStream out;

	private ReceiveThread receiveThread;

	public SocketHandler() {
	}

	/**
	 * 连接服务器, 成功后启动接收线程. 已有的连接先关闭.
	 */
	public synchronized boolean connect() {
		// Closing first stops any old receive thread and releases its socket before a new one is
		// opened.
		close();
		String addr = SysInfo.getCmAddr();
		int port = SysInfo.getCmPort();
		LogUtil.info(Tag, "connect " + addr + ":" + port);
		Socket s = new Socket();
		try {
			// Fails after 15 seconds if the server does not accept the connection.
			s.connect(new InetSocketAddress(addr, port), CONNECT_TIMEOUT);
			// Disables Nagle's algorithm so that small packets are sent at once.
			s.setTcpNoDelay(true);
			// Fields are assigned only after the connect succeeds, so a failed attempt never
			// leaves a half-open socket visible.
			socket = s;
			out = new DataOutputStream(s.getOutputStream());
			// The thread is given this socket so that lost() can later tell whether it is still
			// the current one.
			receiveThread = new ReceiveThread(s, new DataInputStream(s.getInputStream()));
			receiveThread.start();
			return true;
		} catch (Exception e) {
			LogUtil.info(Tag, "connect failed: " + e);
			try {
				s.close();
			} catch (IOException e1) {
			}
			socket = null;
			out = null;
			return false;
		}
	}

	/**
	 * 断开后重新连接.
	 */
	public synchronized boolean reconnect() {
		return connect();
	}

	public boolean isConnected() {
		Socket s = socket;
		// All three conditions must hold. A socket that connected once stays isConnected() true
		// after close, so the isClosed check is needed.
		return s != null && s.isConnected() && !s.isClosed();
	}

	/**
	 * 关闭连接, 接收线程随之结束.
	 */
	public synchronized void destroy() {
		close();
	}

	private void close() {
		if (receiveThread != null) {
			// The flag is set before the socket is closed. When the blocked read then throws, the
			// thread exits without logging, and lost() ignores it because socket no longer
			// matches.
			receiveThread.stopped = true;
			receiveThread = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
		out = null;
	}

	/**
	 * 按类注释的格式写出一个包.
	 */
	public synchronized void send(PacketMessage packet) throws NetworkException {
		// Packets are rejected when there is no open socket; nothing is queued.
		if (!isConnected()) {
			throw new NetworkException("Socket is not connected!");
		}
		// A null body is sent as zero bytes.
		String msgBody = packet.getMsgBody() == null ? "" : packet.getMsgBody();
		try {
			byte[] body = msgBody.getBytes("UTF-8");
			// Example: body "{}" is 2 bytes, so L = 10 and 14 bytes go on the wire.
			out.writeInt(8 + body.length);
			out.writeInt(packet.getCommandId());
			out.writeInt(packet.getPrivateValue());
			out.write(body);
			out.flush();
			LogUtil.debug(Tag, "send " + packet.getCommandId() + " " + packet.getPrivateValue());
		} catch (IOException e) {
			// A failed write closes the connection, which also ends the receive thread.
			close();
			throw new NetworkException(e);
		}
	}

	/**
	 * synchronized, so it waits while connect or send runs and then sees the socket they left.
	 */
	private synchronized void lost(Socket s) {
		// 只关闭本线程自己的连接; 已换成新连接时不动. 服务器断开时重连, 同主界面 onResume
		if (socket == s) {
			close();
			try {
				NetworkHelper.connect();
			} catch (NetworkException e) {
				LogUtil.info(Tag, "reconnect failed: " + e);
			}
		}
	}

	/**
	 * 读包并分发, 直到连接关闭.
	 */
	private class ReceiveThread extends Thread {

		private final Socket mSocket;

		private final DataInputStream in;

		/**
		 * volatile, because close() sets it from another thread.
		 */
		volatile boolean stopped = false;

		ReceiveThread(Socket s, DataInputStream in) {
			super("SocketHandler-receive");
			// A daemon thread, so it does not keep the process alive.
			setDaemon(true);
			this.mSocket = s;
			this.in = in;
		}

		@Override
		public void run() {
			while (!stopped) {
				PacketMessage packetMessage;
				try {
					// The length counts commandId and privateValue, so the body is length - 8
					// bytes.
					int length = in.readInt();
					PacketMessage p = new PacketMessage();
					p.setCommandId(in.readInt());
					p.setPrivateValue(in.readInt());
					byte[] body = new byte[length - 8];
					// readFully blocks until the whole body has arrived, which rejoins packets
					// split across TCP reads.
					in.readFully(body);
					p.setMsgBody(new String(body, "UTF-8"));
					packetMessage = p;
				} catch (EOFException e) {
					LogUtil.info(Tag, "connection closed by server");
					break;
				} catch (IOException e) {
					// When stopped is set, the exception comes from close() and is expected, so it
					// is not logged.
					if (!stopped) {
						LogUtil.info(Tag, "receive failed: " + e);
					}
					break;
				}
				// Actions run on this thread, so a slow action delays reading the next packet.
				dispatch(packetMessage);
			}
			// Reached on every exit from the loop. lost() acts only if this thread's socket is
			// still the current one.
			lost(mSocket);
		}
	}

	private void dispatch(PacketMessage packetMessage) {
		// Everything is caught, so one bad packet or failing action cannot end the receive loop.
		try {
			// get Action
			String busiName = "action_" + packetMessage.getCommandId();
			LogUtil.info(Tag, " busiName =" + busiName);

			// Example: a packet with commandId 10301 looks up bean "action_10301". When no such
			// bean exists, the packet is dropped without logging.
			BaseAction action = (BaseAction) ApplicationContext.getBean(busiName);
			if (action != null) {

				JSONObject body = JSONHelper.string2JSONObject(packetMessage.getMsgBody());
				// A body without doneCode counts as 0 and goes to the action.
				int doneCode = JSONHelper.getInt(body, "doneCode", 0);

				LogUtil.info(Tag, " donecode = " + doneCode + " body =" + body);

				if (doneCode == 1) {
					// forced to leave, type 2
					BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
				} else if (doneCode == -1) {
					// unknown error
					BroadCastHelper.broadcastServerErr();
				} else if (doneCode == 2) {
					// need reconnect
					BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");
					// Runs on the receive thread. A NetworkException here is caught and logged
					// below.
					busiRequest.appReconnect();
				} else if (doneCode == 3) {
					// forced to leave, type 3
					BroadCastHelper.broadcastForceLeave(3, System.currentTimeMillis());
				} else {
					action.excute(packetMessage);
				}
			}
		} catch (Exception e) {
			LogUtil.info(Tag, "dispatch " + packetMessage.getCommandId() + " failed: " + e);
			e.printStackTrace();
		}
	}
}
