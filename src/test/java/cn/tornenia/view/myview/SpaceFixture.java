package cn.tornenia.view.myview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.wheel.widget.WheelView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the space tests: a logged-in app user with its profile row, raw calls as that user, menu picks. */
final class SpaceFixture {
	private SpaceFixture() {}

	/** A logged-in app user whose own profile row is stored (10101), as the login chain leaves it. */
	static long loggedInUser(String name, int sex) throws Exception {
		TestSupport.startServer();
		return TestSupport.newLoggedInUser(name, sex, "abc123");
	}

	/** userRequest.getUserInfo (10101): GetUserInfoAction stores the row; waits for the reply. */
	static void loadProfile(final long uid) throws Exception {
		TestSupport.reply(10101, new TestSupport.Request() {
			public void send(Handler h) throws Exception {
				((UserRequest) ApplicationContext.getBean("userRequest")).getUserInfo(uid, h);
			}
		});
	}

	/** The stored row of a user. */
	static UserInfo row(long uid) {
		UserInfoAdapter db = new UserInfoAdapter(RuntimeEnvironment.getApplication());
		db.open();
		UserInfo u = db.getUserInfoById(uid);
		db.close();
		return u;
	}

	/** One command to the stand-in as the app's own user (HTTP /service/excute). */
	static JSONObject callAsMe(int cmd, JSONObject body) throws Exception {
		JSONObject b = body == null ? new JSONObject() : body;
		b.put("_uid", SysInfo.getUserid());
		b.put("_tkn", SysInfo.getToken());
		java.util.Map<String, String> h = new java.util.HashMap<String, String>();
		h.put("_cmdid", String.valueOf(cmd));
		return TestSupport.http("POST", "/web/service/excute", h, b.toString(), null);
	}

	/** Taps item index of the latest CustomAlert menu (its first row is the title). */
	static void pickMenu(int index) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.content_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(index + 1, null, list), index + 1, index + 1);
		TestSupport.idle();
	}

	/** Opens a data-tab picker by its row, confirms the wheel at item; whether the update (10102) is reported done. */
	static boolean pickWheel(Activity host, int row, int item) {
		host.findViewById(row).performClick();
		AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) wheel.findViewById(R.id.wheelview_singlewheel)).setCurrentItem(item);
		wheel.findViewById(R.id.tv_singlewheel_ok).performClick();
		return waitToast(R.string.update_successed, 5000);
	}

	static boolean waitToast(final int resId, long millis) {
		final String want = RuntimeEnvironment.getApplication().getString(resId);
		return TestSupport.waitUntil(millis, new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(TestSupport.latestToast());
			}
		});
	}
}
