/*
 * Drives the app's CM socket and its HTTP bridge end to end against peers that the test runs
 * itself on the loopback interface. setUp opens a listening socket on a free port, points SysInfo
 * at it, connects a SocketHandler and accepts that connection, so each test can play the server
 * side with readPacket and writePacket. A frame is a 4-byte length covering the two ints that
 * follow plus the UTF-8 body, then the command id, then a private value that carries the request's
 * sequence number. Replies reach a main-looper Handler that copies each Message into received, and
 * await pumps the Robolectric main looper while polling so that posted callbacks actually run.
 * tearDown destroys the socket handler before closing the peer and the listening socket.
 */
package cn.tornenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.net.socket.SocketHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The CM socket (PacketMessage framing, reply dispatch, timeout, forced leave, pushes) and
 * the HTTP /service/excute bridge, against a loopback peer in the test.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTransportTest {

	private ServerSocket peerServer;
	private Socket peer;
	private DataInputStream peerIn;
	private DataOutputStream peerOut;
	/**
	 * Messages are copied with Message.obtain because the looper recycles the originals after
	 * handleMessage returns; find scans this list in arrival order.
	 */
	private final List<Message> received = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		// The uid and token set here are what the first test expects the request body to carry as
		// _uid and _tkn.
		SysInfo.setUserid(1001L);
		SysInfo.setToken("tkn");
		// first touch on the main thread (it makes a Handler)
		ApplicationContext.getHandler();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(Message.obtain(msg));
			}
		};
		peerServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		SysInfo.setCmAddr("127.0.0.1");
		SysInfo.setCmPort(peerServer.getLocalPort());
		SocketHandler sh = new SocketHandler();
		SysInfo.setSocketHandler(sh);
		// connect completes against the listen backlog before accept runs, so this single-threaded
		// setup does not block; accept then returns that same connection.
		assertTrue(sh.connect());
		peer = peerServer.accept();
		// The 30 s read timeout turns a packet that never comes into a SocketTimeoutException
		// instead of a hung test.
		peer.setSoTimeout(30000);
		peerIn = new DataInputStream(peer.getInputStream());
		peerOut = new DataOutputStream(peer.getOutputStream());
	}

	@After
	public void tearDown() throws Exception {
		SysInfo.getSocketHandler().destroy();
		peer.close();
		peerServer.close();
	}

	/** Reads one packet as the peer: {commandId, privateValue, body}. */
	private Object[] readPacket() throws IOException {
		// length counts the command id and private value (8 bytes) plus the body, so the body is
		// length - 8; for example, length 20 means a 12-byte body.
		int length = peerIn.readInt();
		int cmd = peerIn.readInt();
		int piv = peerIn.readInt();
		byte[] body = new byte[length - 8];
		peerIn.readFully(body);
		return new Object[] { cmd, piv, new String(body, "UTF-8") };
	}

	private void writePacket(int cmd, int piv, String body) throws IOException {
		byte[] b = body.getBytes("UTF-8");
		// This mirrors readPacket: a 40-byte body is sent with length 48.
		peerOut.writeInt(8 + b.length);
		peerOut.writeInt(cmd);
		peerOut.writeInt(piv);
		peerOut.write(b);
		peerOut.flush();
	}

	/**
	 * Runs the main looper until cond holds or timeoutMs of real time pass (generous: the first
	 * run of an action loads and instruments many classes).
	 */
	private void await(Callable<Boolean> cond, long timeoutMs) throws Exception {
		// The main looper is idled before each check so that work posted from the socket thread
		// gets delivered, with 20 ms sleeps between polls; on timeout the method returns quietly
		// after one last idle and leaves the failure to the caller's assertion.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first received message with the given what, or null if none arrived within
	 * timeoutMs.
	 */
	private Message awaitWhat(final int what, long timeoutMs) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return find(what) != null;
			}
		}, timeoutMs);
		return find(what);
	}

	private Message find(int what) {
		for (Message m : received) {
			if (m.what == what) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void commandSentAsPacketAndReplyReachesHandler() throws Exception {
		GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
		// The seq returned by getGroupInfo is what the request carries as its private value, and
		// the reply must echo it so that it is matched to this request's handler.
		int seq = groupRequest.getGroupInfo(55L, handler);

		Object[] p = readPacket();
		// p[0] and p[1] are boxed Integers, so they are compared as objects against the autoboxed
		// expected ints.
		assertEquals(10504, p[0]);
		assertEquals(seq, p[1]);
		JSONObject req = new JSONObject((String) p[2]);
		assertEquals(55L, req.getLong("groupid"));
		assertEquals(1001L, req.getLong("_uid"));
		assertEquals("tkn", req.getString("_tkn"));

		// The reply reuses command 10504 and the request's seq; doneCode 0 is expected to surface
		// as arg1 0, with the body parsed into a GroupInfo on msg.obj.
		writePacket(10504, seq, "{\"doneCode\":0,\"groupid\":55,\"groupname\":\"g55\",\"num\":3}");

		Message msg = awaitWhat(10504, 30000);
		assertNotNull(msg);
		assertEquals(0, msg.arg1);
		GroupInfo info = (GroupInfo) msg.obj;
		assertEquals(55L, info.getGroupid());
		assertEquals("g55", info.getGroupname());
	}

	@Test
	public void unansweredCommandTimesOutAfter15s() throws Exception {
		// RequestAttachmentMap's java.util.Timer runs on real time, so this waits the 15 s.
		GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
		groupRequest.getGroupInfo(56L, handler);
		// The request packet is read and then left unanswered.
		readPacket();

		// The failure arrives as what 1011, with arg1 DONECODE_FAILED_NETWORK and arg2 the command
		// id that got no answer; no 10504 message may follow it.
		Message msg = awaitWhat(1011, 30000);
		assertNotNull(msg);
		assertEquals(Constants.DONECODE_FAILED_NETWORK, msg.arg1);
		assertEquals(10504, msg.arg2);
		assertEquals(null, find(10504));
	}

	@Test
	public void doneCode1ReplyBroadcastsForcedLeave() throws Exception {
		GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
		int seq = groupRequest.getGroupInfo(57L, handler);
		readPacket();
		// A reply with doneCode 1 is expected to produce the quit broadcast instead of a handler
		// message.
		writePacket(10504, seq, "{\"doneCode\":1}");

		final AtomicReference<Intent> quit = new AtomicReference<Intent>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric records every broadcast the application sends; the loop scans all of
				// them and keeps the last one with the quit action.
				for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (Constants.BROADCAST_GLOBAL_ACTION_QUIT.equals(i.getAction())) {
						quit.set(i);
					}
				}
				return quit.get() != null;
			}
		}, 30000);
		assertNotNull(quit.get());
		// The default of -1 tells a missing type extra apart from the expected value 2.
		assertEquals(2, quit.get().getIntExtra("type", -1));
		// the forced-leave path does not run the action
		assertEquals(null, find(10504));
	}

	@Test
	public void httpExcuteRoundTrip() throws Exception {
		int port = Integer.parseInt(System.getProperty("http.proxyPort", "18084"));
		System.setProperty("http.proxyHost", System.getProperty("http.proxyHost", "127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(port));
		final AtomicReference<String> seen = new AtomicReference<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// The read loop ends at end of stream, where read returns -1.
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
				// seen records path, _cmdid header and body in a single string, so the assertions
				// below can check all three; the JSON body starts at the first '{'.
				seen.set(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("_cmdid") + " "
						+ bos.toString("UTF-8"));
				byte[] reply = "{\"doneCode\":0,\"groupid\":58,\"groupname\":\"g58\"}".getBytes("UTF-8");
				// The content length is declared up front as reply.length, so the client reads
				// exactly those bytes.
				ex.sendResponseHeaders(200, reply.length);
				OutputStream os = ex.getResponseBody();
				os.write(reply);
				os.close();
			}
		});
		server.start();
		try {
			SysInfo.setServAddr(SysInfo.BASE_URL);
			JSONObject body = new JSONObject();
			body.put("groupid", 58);
			WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
			wsRequest.excute(new HttpCMParameter("/service/excute", 10504, handler, HttpMethod.POST, body));

			Message msg = awaitWhat(10504, 30000);
			assertNotNull(msg);
			assertEquals(0, msg.arg1);
			assertEquals("g58", ((GroupInfo) msg.obj).getGroupname());
			// The request is expected to reach the path /service/excute with a /web prefix and to
			// carry the command id in the _cmdid header.
			assertTrue(seen.get(), seen.get().startsWith("/web/service/excute 10504 "));
			JSONObject sent = new JSONObject(seen.get().substring(seen.get().indexOf('{')));
			assertEquals(58, sent.getInt("groupid"));
			assertEquals(1001L, sent.getLong("_uid"));
		} finally {
			// stop(0) shuts the server down without a grace period, even when an assertion above
			// has failed, so the port is released.
			server.stop(0);
		}
	}

	/**
	 * Collects every EventDataRmPrivate delivered to it by the default EventBus while it is
	 * registered.
	 */
	static class PrivateSubscriber {
		final List<EventDataRmPrivate> events = new ArrayList<EventDataRmPrivate>();

		@Subscriber
		private void onEvent(EventDataRmPrivate e) {
			events.add(e);
		}
	}

	@Test
	public void pushedPrivateMessageIsStoredAndPosted() throws Exception {
		// the app's task is on top (UIHelper.isTopActivity reads the running tasks)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// setTasks makes the running-tasks list hold only this task, whose top activity is the
		// app's main screen.
		task.topActivity = new ComponentName("cn.tornenia.qiuou", "cn.tornenia.view.MainActivity_3_0");
		ActivityManager am = (ActivityManager) NightSeApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));

		final PrivateSubscriber subscriber = new PrivateSubscriber();
		EventBus.getDefault().register(subscriber);
		try {
			// time holds seconds and ltime milliseconds of the same instant.
			long now = System.currentTimeMillis();
			JSONObject push = new JSONObject();
			push.put("userid", 2002L);
			push.put("tuserid", 1001L);
			push.put("username", "peer");
			push.put("shead", "");
			push.put("sex", 1);
			push.put("type", 0);
			push.put("src", 0);
			push.put("content", "hello there");
			push.put("time", now / 1000);
			push.put("ltime", now);
			// The push arrives unsolicited under command 10212; the private value 777 belongs to
			// no pending request.
			writePacket(10212, 777, push.toString());

			await(new Callable<Boolean>() {
				public Boolean call() {
					return !subscriber.events.isEmpty();
				}
			}, 30000);
			// Exactly one event shows the push was posted once; its row id is then used to read
			// the stored chat row back.
			assertEquals(1, subscriber.events.size());
			EventDataRmPrivate e = subscriber.events.get(0);
			// The event's tuserId is the sender, 2002, not the recipient, 1001.
			assertEquals(2002L, e.getTuserId());

			UserMessageAdapter adapter = new UserMessageAdapter(NightSeApplication.getAppContext());
			adapter.open();
			ChatEntity stored = adapter.getChatEntity(e.getRowId());
			adapter.close();
			assertNotNull(stored);
			assertEquals("hello there", stored.getContent());
			assertEquals(2002L, stored.getTargetUserId());
			assertTrue(stored.isComeMsg());
		} finally {
			// Unregistering in finally keeps this subscriber from receiving events in later tests.
			EventBus.getDefault().unregister(subscriber);
		}
	}
}
