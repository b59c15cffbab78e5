/*
 * Shows one crowdfunding entry, chosen by the "fundid" intent extra, and lets the signed-in user
 * join it. onCreate binds the views and then fetches page 1 through RedPacketRequest. The reply
 * arrives on the handler, which keeps the per-join money from page 1 and passes the RaisefundInfo
 * to updateData. updateData fills the amounts, progress bar, countdown and participant list. A
 * join tap checks the fund id and money, mobile binding for login type 1, and whether a pay
 * password exists, then opens the password screen. A successful result from that screen triggers
 * another fetch.
 */
package cn.tornenia.view.latestmessage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.raisefund.RaiseFundUserInfo;
import cn.tornenia.entity.raisefund.RaisefundInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.redpacket.RedPacketPwdActivity;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.CountView.CountdownView;
import cn.tornenia.view.latestmessage.adapter.RaiseFundUserListAdapter;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.account.PwdModifyActivity;

import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class RaiseFundDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Stays 0 when no "fundid" extra was passed, and onClick ignores join taps while it is 0.
	 */
	private long fundid = 0;
	private int paytype = 1;
	/**
	 * Per-join amount, taken only from page-1 replies. It stays 0 until the first successful load,
	 * which blocks the join button's action.
	 */
	private int money = 0;
	/**
	 * Page number sent with each fetch; refresh resets it to 1 and loadMore advances it.
	 */
	private Pagination page = new Pagination();
	private boolean isHasPayPassword = false;// 是否已设置支付密码

	private CircleImageView iv_raisefund_shead;
	private TextView tv_raisefund_username;
	private CountdownView cv_countdown;
	private TextView tv_raisefund_amount;
	private TextView tv_current_money;
	private TextView tv_raisefund_amountrecv;
	/**
	 * Layout background of the amount label, captured in initView so the middle placement can
	 * restore it after a left or right variant was set.
	 */
	private Drawable amountrecvBackground;
	private TextView tv_raisefund_numrecv;
	private ProgressBar pb_progressbar;
	private TextView tv_raisefund_joinmoney;
	private Button btn_joinraisefund;
	private ImageView iv_raisefund_tag;
	private LinearLayout ll_raisefund_userlist;
	private ListView mListView;
	private RaiseFundUserListAdapter mRaiseFundUserAdapter;

	private RedPacketRequest findRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");

	/**
	 * Replies with arg1 other than 0 are dropped without feedback. Only a timeout carrying the
	 * network-failure code shows a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_getRaiseFund) {
				if (msg.arg1 == 0) {
					RaisefundInfo info = (RaisefundInfo) msg.obj;
					if (page.getPage() == 1) {
						money = info.getMoney();
					}
					updateData(info);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT && msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
				UIHelper.showToast(RaiseFundDetailActivity.this, R.string.network_disabled);
			}
		};
	};

	private void updateData(RaisefundInfo info) {
		UserInfo userInfo = info.getUserInfo();
		double amount = info.getAmount();
		double amountrecv = info.getAmountrecv();
		// Truncated percentage; for example, amountrecv 2500 of amount 10000 gives 25.
		int progress = (int) (amountrecv / amount * 100);
		// Local double shadowing the field of the same name; it is used only for the joined-money
		// label.
		double money = info.getMoney();
		// The countdown below receives this value multiplied by 1000.
		long expiretime = DateUtility.getEndTimeInRaiseFund(info.getExpiretime());

		if (!StringUtility.isBlank(userInfo.getShead())) {
			String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(iv_raisefund_shead, userInfo.getSex(), new String[] { headImgUrl });
		}
		if (!StringUtility.isBlank(userInfo.getUsername())) {
			tv_raisefund_username.setText(UserHelper.unicode2UTF(userInfo.getUsername()) + "的众筹");
		} else {
			tv_raisefund_username.setText("神秘人的众筹");
		}
		// Amounts are divided by 100 and shown with two decimals; for example, 12345 is shown as
		// ￥123.45.
		tv_raisefund_amount.setText("￥" + UIHelper.changeToDecimal2(amount / 100).toString());
		tv_current_money.setText("￥" + UIHelper.changeToDecimal2(amountrecv / 100).toString());
		tv_raisefund_amountrecv.setText("已完成" + UIHelper.changeToDecimal2(amountrecv / 100).toString() + "元");
		tv_raisefund_numrecv.setText(info.getNumrecv() + "/" + info.getNum());
		pb_progressbar.setProgress(progress);
		tv_raisefund_joinmoney.setText(UIHelper.changeToDecimal2(money / 100).toString());
		// 结束倒计时
		if (info.getStatus() == 0) {
			cv_countdown.start(1000 * expiretime);
		} else {
			cv_countdown.stop();
			cv_countdown.allShowZero();
			btn_joinraisefund.setEnabled(false);
			btn_joinraisefund.setText(getResources().getString(R.string.raisefund_end));
			iv_raisefund_tag.setImageResource(R.drawable.raisefund_result_end);
		}
		// 当前金额拼底
		setAmountrecvLocation();
		// 用户列表
		List<RaiseFundUserInfo> mRaiseFundUserInfo = info.getRaiseFundUserInfos();
		// A null list leaves the previous rows and the list's visibility unchanged.
		if (mRaiseFundUserInfo != null) {
			mRaiseFundUserAdapter.updateData(mRaiseFundUserInfo);
			ll_raisefund_userlist.setVisibility(View.VISIBLE);

			// The first entry matching the signed-in user id marks the button as joined,
			// overriding the ended state, and returns.
			for (RaiseFundUserInfo mUserinfo : mRaiseFundUserInfo) {
				// 已参加
				if (SysInfo.getUserid() == mUserinfo.getUserInfo().getUserid()) {
					btn_joinraisefund.setEnabled(false);
					btn_joinraisefund.setText(getResources().getString(R.string.raisefund_aljoin));
					iv_raisefund_tag.setImageResource(R.drawable.raisefund_result_join);
					return;
				}
			}
		}
	}

	/**
	 * Moves the received-amount label so it points at the progress position. Example: bar width
	 * 600 and progress 50 give position 300; with a label width of 120, the middle zone runs from
	 * 60 to 540, so the left margin is 300 - 60 = 240 and the label is centred on 300.
	 */
	private void setAmountrecvLocation() {
		int pWidth = pb_progressbar.getMeasuredWidth();
		int pScale = pb_progressbar.getProgress();
		int pLocation = (int) Math.ceil(pWidth * pScale / 100);
		// An UNSPECIFIED spec measures the label at its natural width for the text just set.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tv_raisefund_amountrecv.measure(spec, spec);
		int tWidth = tv_raisefund_amountrecv.getMeasuredWidth();
		int MinWidth = tWidth / 2;
		int MaxWidth = pWidth - MinWidth;
		int MaxMarginLeft = pWidth - tWidth;
		int FixedWidth = 20;
		int tMarginLeft = 0;
		// Near the right end the label ends 20px past the position, with a right-pointing
		// background. Example: position 580 gives 580 - 120 + 20 = 480, which is then capped so
		// the label stays inside the bar.
		if (pLocation > MaxWidth) {
			tv_raisefund_amountrecv.setBackground(getResources().getDrawable(R.drawable.raisefund_item_fulmoney_red_right));
			tMarginLeft = pLocation - tWidth + FixedWidth;
			if (tMarginLeft > MaxMarginLeft)
				tMarginLeft = MaxMarginLeft;
		} else if (pLocation < MinWidth) {
			tv_raisefund_amountrecv.setBackground(getResources().getDrawable(R.drawable.raisefund_item_fulmoney_red_left));
			tMarginLeft = pLocation - FixedWidth;
			if (tMarginLeft < 0)
				tMarginLeft = 0;
		} else {
			tv_raisefund_amountrecv.setBackground(amountrecvBackground);
			tMarginLeft = pLocation - MinWidth;
		}
		setAmountrecvMarginLeft(tv_raisefund_amountrecv, tMarginLeft, 0, 0, 0);
	}

	/**
	 * Takes effect only when the layout params support margins, otherwise it does nothing. The
	 * padding is reapplied because swapping the background can change it.
	 */
	private void setAmountrecvMarginLeft(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.setPadding(7, 3, 7, 3);
			v.requestLayout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raisefund_detail);
		context = this;

		fundid = getIntent().getLongExtra("fundid", 0);

		// Views must be bound before initData, since the fetch it starts writes to them when the
		// reply arrives.
		initView();
		initData();
		setListener();
	}

	private void initData() {
		refresh();
	}

	private void refresh() {
		page.setPage(1);
		getRaiseFund();
	}

	/**
	 * A reply for any page after 1 refreshes the views but leaves money unchanged.
	 */
	private void loadMore() {
		page.setPage(page.getPage() + 1);
		getRaiseFund();
	}

	public void initView() {
		tv_raisefund_username = (TextView) findViewById(R.id.tv_raisefund_username);
		iv_raisefund_shead = (CircleImageView) findViewById(R.id.iv_raisefund_shead);
		iv_raisefund_tag = (ImageView) findViewById(R.id.iv_raisefund_tag);
		tv_raisefund_joinmoney = (TextView) findViewById(R.id.tv_raisefund_joinmoney);
		tv_raisefund_amount = (TextView) findViewById(R.id.tv_raisefund_amount);
		tv_raisefund_amountrecv = (TextView) findViewById(R.id.tv_raisefund_amountrecv);
		amountrecvBackground = tv_raisefund_amountrecv.getBackground();
		tv_current_money = (TextView) findViewById(R.id.tv_current_money);
		tv_raisefund_numrecv = (TextView) findViewById(R.id.tv_raisefund_numrecv);
		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		btn_joinraisefund = (Button) findViewById(R.id.btn_joinraisefund);
		ll_raisefund_userlist = (LinearLayout) findViewById(R.id.ll_raisefund_userlist);
		mListView = aq.id(R.id.lv_user_list).getListView();
		cv_countdown = (CountdownView) findViewById(R.id.cv_countdown);

		mRaiseFundUserAdapter = new RaiseFundUserListAdapter(context);
		mListView.setAdapter(mRaiseFundUserAdapter);
	}

	public void setListener() {
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.btn_joinraisefund).getView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_header_back)
			finish();
		else if (v.getId() == R.id.btn_joinraisefund) {
			if (fundid == 0 || money == 0)
				return;
			// The preference stores the login type as a string and defaults to "0". Type 1 without
			// a mobile number is sent to bind one first.
			int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
			if (login_tpye == 1 && StringUtility.isBlank(SysInfo.getMobile())) {
				Intent intent = new Intent(context, BindingMobileActivity.class);
				startActivity(intent);
				return;
			}
			// Re-read from SysInfo on every tap, so a password set elsewhere is seen on the next
			// tap.
			isHasPayPassword = (SysInfo.getHasPayPasswd() == 1 ? true : false);
			if (!isHasPayPassword)
				showPwdTipDialog();
			else {
				// The fund id and money travel to the password screen; its result is handled in
				// onActivityResult.
				Intent intent = new Intent(this, RedPacketPwdActivity.class);
				intent.putExtra("redpacketcategory", 1);
				intent.putExtra("fundid", fundid);
				intent.putExtra("money", money);
				startActivityForResult(intent, Constants.REQUEST_RAISEFUND_CHECKPSWD);
			}
		}
	}

	/**
	 * The dialog is not cancelable, so the user must choose a button. Its password-setting result
	 * code is not handled here; the next join tap re-reads the flag instead.
	 */
	private void showPwdTipDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.lb_alert).setMessage(R.string.redpacket_send_pwd_noset)
				.setPositiveButton(R.string.redpacket_send_tosetpwd, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(context, PwdModifyActivity.class);
						intent.putExtra("isset", true);
						startActivityForResult(intent, Constants.REQUEST_REDPACKET_PWD_SET);
					};
				}).setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					};
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The request is asynchronous and its result comes back through the handler. A
	 * NetworkException thrown while sending only shows a toast.
	 */
	private void getRaiseFund() {
		try {
			findRequest.getRaiseFund(fundid, page, handler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Re-fetches with the current page rather than resetting it, so the joined state appears
		// after payment.
		if (requestCode == Constants.REQUEST_RAISEFUND_CHECKPSWD && resultCode == RESULT_OK)
			getRaiseFund();
	}

}
