/*
 * Shows a list of coupons and returns the tapped one to the caller through setResult. Coupons come
 * from a UserAccount passed in the intent or, when none is passed, from a server query for the
 * activity id whose reply reaches mHandler. Both sources go through setAdapter, which builds a
 * list adapter only for a non-empty list. onCreate runs initView, setListener and initData in that
 * order because the listener and the data both need couponListview.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserAccount;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.party.adapter.PartyCouponAdapter;

import java.util.List;

public class PartyCouponActivity extends BaseActivity implements
		GroupInitable, View.OnClickListener {

	// intent
	private long activityid = -1;
	private UserAccount userAccount;

	// ui
	private ListView couponListview;
	private PartyCouponAdapter adapter;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int doneCode = Integer.valueOf(msg.arg1);
			switch (msg.what) {
			case Command.ID_queryUserCouponsList:
				if (doneCode == Constants.DONECODE_SUCCESS) {
					List<CouponsInfo> couponlist = (List<CouponsInfo>) msg.obj;
					setAdapter(couponlist);
				} else {
					LogUtil.debug("PartyCouponActivity", "优惠券请求失败");
				}
				break;

			case Constants.REQUEST_TIME_OUT:
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(getApplicationContext(),
							R.string.network_disabled);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void setAdapter(List<CouponsInfo> couponlist) {
		// A null or empty list keeps whatever adapter was set before, or none on the first load.
		if (couponlist != null && !couponlist.isEmpty()) {
			adapter = new PartyCouponAdapter(this, couponlist);
			couponListview.setAdapter(adapter);
		} else {
			LogUtil.debug("PartyCouponActivity", "没有优惠券");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_coupon);
		activityid = this.getIntent().getLongExtra("activityid", -1);
		// Read under the key "userAcount"; a caller using another spelling gets the server query
		// instead.
		userAccount = (UserAccount) getIntent().getSerializableExtra(
				"userAcount");
		initView();
		setListener();
		initData();
	}

	@Override
	public void initData() {
		if (userAccount == null) {
			ActivityRequest activityRequest = (ActivityRequest) ApplicationContext
					.getBean("activityRequest");
			try {
				activityRequest.queryUserCouponsList(activityid, mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(getApplicationContext(),
						R.string.network_disabled);
				e.printStackTrace();
			}
		} else {
			setAdapter(userAccount.getCoupons());
		}
	}

	@Override
	public void initView() {
		aq.id(R.id.tv_header_title).text(
				getResources().getString(R.string.lb_party1_coupon_title));
		couponListview = (ListView) findViewById(R.id.party_coupon_listview);
	}

	@Override
	public void setListener() {
		couponListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// adapter is set by the time a row exists, because rows come only from an adapter
				// built in setAdapter.
				CouponsInfo bean = (CouponsInfo) (adapter.getItem(position));
				Intent intent = new Intent();
				intent.putExtra("coupon", bean);
				// The caller receives the chosen CouponsInfo under the "coupon" key with
				// RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();

			}
		});
		aq.id(R.id.iv_header_back).clicked(this);
		aq.id(R.id.view_head_right).clicked(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		// Retries loading and then removes this view's click handler, so one tap triggers one
		// retry.
		case R.id.party_coupon_no_result:
			initData();
			aq.id(R.id.party_coupon_no_result).clicked(null);
			break;
		// Opens the coupon rules screen without waiting for a result.
		case R.id.view_head_right:
			Intent intent_rules = new Intent(PartyCouponActivity.this,
					PartyCouponRulesActivity.class);
			startActivity(intent_rules);
			break;

		default:
			break;
		}
	}
}
