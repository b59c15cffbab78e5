package cn.tornenia.view.group;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.request.UserRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.os.Handler;

/**
 * Seed for the group/party/club tests: what no screen of the app creates (a group owner, two
 * groups, a party, the owner's coupon, businesses for the place search). Loaded into the stand-in
 * with a reset, so each test starts from it.
 */
public final class SocialSeed {
	private SocialSeed() {}

	public static final long OWNER = 9100001L;
	public static final String OWNER_MOBILE = "13910000001";
	public static final String PASSWD = "abc123";
	/** open group: joining needs no approval */
	public static final long OPEN_GROUP = 8100001L;
	/** group whose admittance needs the owner's approval */
	public static final long CHECKED_GROUP = 8100002L;
	public static final long PARTY = 7100001L;

	public static void start() throws Exception {
		TestSupport.startServer();
		File seed = File.createTempFile("group-seed", ".json");
		seed.deleteOnExit();
		String pw = UserHelper.desCrypto(PASSWD, UserHelper.finger);
		long start = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
		String json = "{\"appconstants\":{\"usertag\":" + TestSupport.DEFAULT_USERTAGS + ",\"vusertag\":1},"
				+ "\"users\":[{\"userid\":" + OWNER + ",\"mobile\":\"" + OWNER_MOBILE + "\",\"passwd\":\"" + pw + "\","
				+ "\"username\":\"群主\",\"sex\":1,\"birthday\":\"1988-01-01\",\"city\":\"010\",\"tags\":\"1;2\"}],"
				+ "\"groups\":[{\"groupid\":" + OPEN_GROUP + ",\"groupname\":\"周末球友\",\"intro\":\"一起打球\",\"citycode\":\"010\","
				+ "\"admittance\":\"0\",\"members\":[{\"userid\":" + OWNER + ",\"type\":2}]},"
				+ "{\"groupid\":" + CHECKED_GROUP + ",\"groupname\":\"审核群\",\"citycode\":\"010\",\"admittance\":\"请说明来意\","
				+ "\"members\":[{\"userid\":" + OWNER + ",\"type\":2}]}],"
				+ "\"activities\":[{\"activityid\":" + PARTY + ",\"activityname\":\"周末派对\",\"theme\":\"派对\",\"orgtype\":1,"
				+ "\"orgid\":" + OPEN_GROUP + ",\"citycode\":\"010\",\"costmale\":0,\"costfemale\":0,\"opentype\":1,\"payonspot\":0,"
				+ "\"starttime\":" + start + ",\"endtime\":" + (start + 7200) + ",\"deadline\":" + start + ",\"maxnummale\":10,\"maxnumfemale\":10}],"
				+ "\"coupons\":[{\"userid\":" + OWNER + ",\"couponsid\":6100001,\"type\":1,\"value\":2000,\"validdate\":\"2027-12-31\"}],"
				// businesses around the location device's default fix (39.908692, 116.397477); the last one is out of range
				+ "\"places\":[{\"title\":\"蓝色酒吧\",\"address\":\"东城区一号\",\"lat\":39.9100,\"lng\":116.3980},"
				+ "{\"title\":\"星光KTV\",\"address\":\"东城区二号\",\"lat\":39.9090,\"lng\":116.3976},"
				+ "{\"title\":\"远方餐厅\",\"address\":\"海淀区\",\"lat\":39.99,\"lng\":116.30}]}";
		OutputStream out = new FileOutputStream(seed);
		out.write(json.getBytes("UTF-8"));
		out.close();
		System.setProperty("server.seed", seed.getAbsolutePath());
		TestSupport.resetServer();
	}

	/** The app logs in as the seeded group owner, connects and loads its groups (10105) as LoginActivity does. */
	public static void loginOwner() throws Exception {
		int code = TestSupport.login(OWNER_MOBILE, PASSWD);
		if (code != 0) throw new IllegalStateException("login " + code);
		code = TestSupport.connect();
		if (code != 0) throw new IllegalStateException("connect " + code);
		SysInfo.setLogined(true);
		if (TestSupport.loadOwnUserInfo() != 0) throw new IllegalStateException("10101 failed");
		loadMyGroups();
	}

	/** The device's task list shows the app in front with activity on top (UIHelper.isTopActivity reads it). */
	public static void inFront(android.app.Activity activity) {
		android.app.ActivityManager am = (android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = new android.content.ComponentName(activity.getPackageName(), activity.getClass().getName());
		java.util.List<android.app.ActivityManager.RunningTaskInfo> tasks = new java.util.ArrayList<android.app.ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		org.robolectric.Shadows.shadowOf(am).setTasks(tasks);
	}

	/** A new app user (TestSupport.newLoggedInUser) whose own profile is stored locally. */
	public static long newUser(String name, int sex) throws Exception {
		return TestSupport.newLoggedInUser(name, sex, PASSWD);
	}

	/** The app's own 10105 (UserRequest.queryUserGroupList), which fills the local user_group table. */
	public static void loadMyGroups() throws Exception {
		TestSupport.reply(10105, new TestSupport.Request() {
			public void send(Handler h) throws Exception {
				((UserRequest) ApplicationContext.getBean("userRequest")).queryUserGroupList(h);
			}
		});
	}
}
