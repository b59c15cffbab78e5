// Stand-in for the app's server, which can't be had: the long-lived CM socket (int32 length, int32 commandId, int32 privateValue, UTF-8 JSON).
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** Accepts app connections; each packet is answered with the same commandId and privateValue. */
final class CmSocket {
	private static ServerSocket server;
	private static final Map<Long, Conn> online = new ConcurrentHashMap<>();
	private static final List<Conn> all = new ArrayList<>();

	static synchronized int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				ServerSocket ss = server;
				while (!ss.isClosed()) {
					try {
						Socket s = ss.accept();
						Conn c = new Conn(s);
						synchronized (all) { all.add(c); }
						Thread r = new Thread(c, "cm-conn");
						r.setDaemon(true);
						r.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "cm-accept");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	static synchronized void stop() {
		try { if (server != null) server.close(); } catch (IOException e) { }
		server = null;
		synchronized (all) { for (Conn c : all) c.close(); all.clear(); }
		online.clear();
	}

	static boolean isOnline(long uid) { return online.containsKey(uid); }

	/** Writes a push to uid's connection; false when uid is not connected. */
	static boolean deliver(long uid, int cmd, int seq, JSONObject body) {
		Conn c = online.get(uid);
		return c != null && c.write(cmd, seq, body);
	}

	static final class Conn implements Runnable {
		final Socket sock;
		final DataOutputStream out;
		long uid;

		Conn(Socket s) throws IOException {
			sock = s;
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
				while (true) {
					int len = in.readInt();
					int cmd = in.readInt();
					int piv = in.readInt();
					byte[] b = new byte[Math.max(0, len - 8)];
					in.readFully(b);
					String text = new String(b, "UTF-8");
					JSONObject req = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
					handle(cmd, piv, req);
				}
			} catch (Exception e) {
				// connection closed or broken
			} finally {
				close();
			}
		}

		private void handle(int cmd, int piv, JSONObject req) {
			long who = uid;
			JSONObject reply;
			if (cmd == 10001 || cmd == 10002) {
				long u = AppServer.sessionUser(req, null);
				if (u <= 0) {
					reply = State.code(cmd == 10001 ? 100011 : 1);
				} else {
					uid = u;
					Conn old = online.put(u, this);
					if (old != null && old != this) old.close();
					reply = State.execute(cmd, req, u);
				}
				write(cmd, piv, reply);
				if (uid > 0) State.flushOffline(uid);
				return;
			}
			if (who <= 0) who = AppServer.sessionUser(req, null);
			if (cmd == 10003 || cmd == 10004) {
				write(cmd, piv, State.execute(cmd, req, who));
				close();
				return;
			}
			final List<Object[]> held = new ArrayList<>();
			State.sender.set(who);
			State.held.set(held);
			try {
				if (who <= 0) reply = State.code(1);
				else reply = State.execute(cmd, req, who);
			} finally {
				State.held.remove();
			}
			write(cmd, piv, reply);
			if (!held.isEmpty()) sendLater(who, held);
		}

		/**
		 * Pushes to a command's sender follow its reply, a moment later: the app handles a reply on its
		 * main thread (e.g. the 10505 reply stores the joined group) but a push at once on its socket
		 * thread (the 10508 verdict then reads that group).
		 */
		private void sendLater(final long who, final List<Object[]> held) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try { Thread.sleep(300); } catch (InterruptedException e) { return; }
					for (Object[] p : held) State.push(who, (Integer) p[0], (JSONObject) p[1]);
				}
			}, "cm-push-after-reply");
			t.setDaemon(true);
			t.start();
		}

		synchronized boolean write(int cmd, int piv, JSONObject body) {
			try {
				byte[] b = body.toString().getBytes("UTF-8");
				out.writeInt(b.length + 8);
				out.writeInt(cmd);
				out.writeInt(piv);
				out.write(b);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			if (uid > 0) online.remove(uid, this);
			try { sock.close(); } catch (IOException e) { }
		}
	}
}
