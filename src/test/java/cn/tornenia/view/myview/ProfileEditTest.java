/*
 * Exercises profile editing for a logged-in user. ProfileEditActivity saves a sign, returns it and
 * stores it, and a reload after blanking it locally brings it back from the server. A data-tab
 * wheel pick stores income and survives a reload, and the name editor caps its length. With an
 * unreachable server, a picker update closes its dialog and shows a toast. An age range starting
 * at the lowest age survives confirmation.
 */
package cn.tornenia.view.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.tornenia.TestSupport;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.data.DataBaseActivity_3_0;
import cn.tornenia.view.myview.data.DataFragment_3_0;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A profile field edited (10102), in the text editor and in a data-tab picker, is stored locally and comes back from the server after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileEditTest {

	@After
	public void down() {
		TestSupport.logout();
	}

	@Test
	public void editedSignSurvivesRestart() throws Exception {
		final long uid = SpaceFixture.loggedInUser("签名", 0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class);
		// The title decides which field the editor edits; with the sign title the result carries
		// the text under the sign extra.
		i.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.lb_fix_sign));
		i.putExtra("content", "");
		final ProfileEditActivity a = Robolectric.buildActivity(ProfileEditActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.btn_edit_content)).setText("周末爬山");
		// The header menu button saves; the activity finishes only after the update has answered,
		// hence the 5 second wait.
		a.findViewById(R.id.tv_header_menu).performClick();
		assertTrue(TestSupport.waitUntil(5000, new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("周末爬山", shadowOf(a).getResultIntent().getStringExtra("sign"));
		assertEquals("周末爬山", SpaceFixture.row(uid).getSign());

		// restart: the local row is gone; 10101 brings the server's copy back
		UserInfoAdapter db = new UserInfoAdapter(a);
		db.open();
		UserInfo u = db.getUserInfoById(uid);
		u.setSign("");
		// Blanking the sign in the local row means the value checked next can only come from the
		// reload.
		db.update(u, true);
		db.close();
		SpaceFixture.loadProfile(uid);
		assertEquals("周末爬山", SpaceFixture.row(uid).getSign());

		// a picker on the data tab: income wheel, 10102, stored row
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		DataFragment_3_0 data = new DataFragment_3_0();
		Bundle args = new Bundle();
		args.putLong("tuserid", uid);
		data.setArguments(args);
		host.addFrament(android.R.id.content, data);
		TestSupport.idle();
		// Wheel item 4 is stored as income 5, and the reload shows the server holds the same
		// value.
		assertTrue(SpaceFixture.pickWheel(host, R.id.ll_ms_baseincome, 4));
		assertEquals(5, SpaceFixture.row(uid).getIncome());
		SpaceFixture.loadProfile(uid);
		assertEquals(5, SpaceFixture.row(uid).getIncome());
	}

	@Test
	public void typingAtTheStartOfAnOverlongNameTrimsIt() throws Exception {
		SpaceFixture.loggedInUser("长名", 1);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class);
		i.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.lb_fix_username));
		// Twelve characters, more than the name editor keeps.
		i.putExtra("content", "一二三四五六七八九十甲乙");
		ProfileEditActivity a = Robolectric.buildActivity(ProfileEditActivity.class, i).setup().get();
		EditText et = (EditText) a.findViewById(R.id.btn_edit_content);
		et.setSelection(0);
		et.getText().insert(0, "丙");
		// The inserted character is not kept and the text is cut to its first ten characters, so
		// the cap holds even when typing at the start.
		assertEquals("一二三四五六七八九十", et.getText().toString());
	}

	@Test
	public void pickerUpdateWithoutNetworkClosesTheDialog() throws Exception {
		SpaceFixture.loggedInUser("断网", 0);
		DataBaseActivity_3_0 d = Robolectric.buildActivity(DataBaseActivity_3_0.class).setup().get();
		String addr = SysInfo.getServAddr();
		// Port 1 on the loopback address refuses connections, so the update fails quickly; the
		// finally block restores the address even if the assertion throws, since SysInfo holds it
		// for every later test.
		SysInfo.setServAddr("http://127.0.0.1:1/web");
		try {
			assertFalse(SpaceFixture.pickWheel(d, R.id.ll_ms_baseincome, 4));
		} finally {
			SysInfo.setServAddr(addr);
		}
		// The failure shows the network toast, and the picker dialog must not stay open after it.
		assertTrue(SpaceFixture.waitToast(R.string.network_disabled, 1000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ageRangeFromTheLowestAgeIsKept() throws Exception {
		final long uid = SpaceFixture.loggedInUser("年龄", 0);
		// Read from the string resource so the test follows whatever lowest age the app defines.
		int lowest = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.lb_myspace_fagemin));
		UserInfoAdapter db = new UserInfoAdapter(RuntimeEnvironment.getApplication());
		db.open();
		UserInfo u = db.getUserInfoById(uid);
		u.setFagemin(lowest);
		u.setFagemax(lowest + 5);
		// A six-age range from the lowest age up, saved to the local row before the data tab is
		// built.
		db.update(u, true);
		db.close();
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		DataFragment_3_0 data = new DataFragment_3_0();
		Bundle args = new Bundle();
		args.putLong("tuserid", uid);
		data.setArguments(args);
		host.addFrament(android.R.id.content, data);
		TestSupport.idle();
		// the saved range opens on the lowest age; confirming it keeps it
		host.findViewById(R.id.ll_ms_fage).performClick();
		// Confirming without moving either wheel must save the same range; both bounds are
		// compared after the success toast.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_twowheel_ok).performClick();
		assertTrue(SpaceFixture.waitToast(R.string.update_successed, 5000));
		assertEquals(lowest, SpaceFixture.row(uid).getFagemin());
		assertEquals(lowest + 5, SpaceFixture.row(uid).getFagemax());
	}
}
