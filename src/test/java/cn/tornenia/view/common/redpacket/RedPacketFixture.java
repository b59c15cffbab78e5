package cn.tornenia.view.common.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.tornenia.TestSupport;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.latestmessage.ChatFixture;
import cn.tornenia.view.myview.account.PwdModifyActivity;

import com.example.commonlibrary.pwview.GridPasswordView;
import com.pay.sdk.PayFactory;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Red packet and raise fund steps: screens opened for result, the pay password, the pay screens. */
final class RedPacketFixture {
	private RedPacketFixture() {}

	static final String PWD = "135790";

	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		TestSupport.idle();
		return a;
	}

	/** The screen caller started for a result, which must be of cls. */
	static ShadowActivity.IntentForResult started(Activity caller, Class<? extends Activity> cls) {
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull("nothing started for result", r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	/** Hands the finished screen's result back to its caller. */
	static void answer(Activity caller, ShadowActivity.IntentForResult req, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(req.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		TestSupport.idle();
	}

	/** Types a full password into a GridPasswordView (its input field). */
	static void typePassword(Activity a, int id, String pwd) {
		GridPasswordView v = (GridPasswordView) a.findViewById(id);
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof EditText) ((EditText) v.getChildAt(i)).setText(pwd);
		}
		TestSupport.idle();
	}

	/** Waits for an alert dialog other than before to show, and presses its positive button. */
	static AlertDialog confirm(final AlertDialog before) {
		assertTrue("no dialog", TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
			}
		}));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		return d;
	}

	/** Sets the pay password in the PwdModifyActivity(isset) that caller opened, entered twice (10126). */
	static void setPayPassword(Activity caller) {
		ShadowActivity.IntentForResult req = started(caller, PwdModifyActivity.class);
		assertTrue(req.intent.getBooleanExtra("isset", false));
		PwdModifyActivity pm = launch(PwdModifyActivity.class, req.intent);
		typePassword(pm, R.id.me_pay_pwd_view, PWD);
		typePassword(pm, R.id.me_pay_pwd_view, PWD);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() { return SysInfo.getHasPayPasswd() == 1; }
		}));
		confirm(null);
		answer(caller, req, pm);
	}

	static long orderId(RedPacketPaytypeActivity pay) throws Exception {
		Field f = RedPacketPaytypeActivity.class.getDeclaredField("orderId");
		f.setAccessible(true);
		return f.getLong(pay);
	}

	/**
	 * Runs the RedPacketPwdActivity that caller opened: the pay password is accepted (10127), the
	 * balance payment is refused, its tip leads to RedPacketPaytypeActivity. There the third-party
	 * pay first ends unpaid (the screen stays, the order's query answers unpaid); then the test
	 * marks the stand-in and the order paid and the pay is tapped again. Returns the order id;
	 * the password screen has finished with RESULT_OK, answered to caller.
	 */
	static long payThroughScreens(Activity caller, ShadowActivity.IntentForResult pwdReq) throws Exception {
		final RedPacketPwdActivity pwd = launch(RedPacketPwdActivity.class, pwdReq.intent);
		typePassword(pwd, R.id.redpacket_pwdview, PWD);
		confirm(null);
		ShadowActivity.IntentForResult payReq = started(pwd, RedPacketPaytypeActivity.class);
		assertEquals(1030, payReq.requestCode);
		final RedPacketPaytypeActivity pay = launch(RedPacketPaytypeActivity.class, payReq.intent);
		final ListView rows = (ListView) pay.findViewById(R.id.redpacket_paytype_list);

		// unpaid: the billing stand-in answers fail, nothing is granted
		PayFactory.setPaidForTest(false);
		rows.performItemClick(null, 1, 1);
		assertTrue(TestSupport.waitUntil(8000, new Callable<Boolean>() {
			public Boolean call() throws Exception { return orderId(pay) > 0; }
		}));
		TestSupport.settle(3000);
		assertFalse(pay.isFinishing());
		assertFalse(pwd.isFinishing());
		final long order = orderId(pay);
		assertTrue(orderUnpaid(order, pwdReq.intent.getIntExtra("redpacketcategory", 0)));

		// paid: the test's own calls
		PayFactory.setPaidForTest(true);
		TestSupport.server("setPaid", order);
		rows.performItemClick(null, 1, 1);
		assertTrue(TestSupport.waitUntil(10000, new Callable<Boolean>() {
			public Boolean call() { return pay.isFinishing(); }
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		answer(pwd, payReq, pay);
		assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
		answer(caller, pwdReq, pwd);
		return order;
	}

	/** The order's pay-result query (10902 packet, 10920 fund) answers non-zero. */
	static boolean orderUnpaid(final long order, final int category) throws Exception {
		int code = ChatFixture.reply(category == 1 ? 10920 : 10902, new ChatFixture.Request() {
			public void send(Handler h) throws Exception {
				RedPacketRequest r = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
				if (category == 1) r.getRaiseFundOnlinePayResult(order, h);
				else r.getRedPacketOnlinePayResult(order, h);
			}
		});
		return code != 0 && code != -2;
	}

	/** The clickable view around the view with id inside row (e.g. a red packet bubble). */
	static View clickableAround(View row, int id) {
		View v = row.findViewById(id);
		while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
		assertNotNull(v);
		return v;
	}
}
