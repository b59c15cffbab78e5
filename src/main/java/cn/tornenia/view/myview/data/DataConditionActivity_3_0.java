/*
 * Lets the user edit partner conditions (an age range, a height range and a region) through wheel
 * dialogs, and saves each change to the server and then to the local user table. Each dialog's ok
 * handler writes the picked values into mUserInfo, shows a blocking progress dialog and passes a
 * key/value map to updateUserInfo, which posts it as a JSON body. The reply reaches mHandler,
 * which dismisses the progress dialog. On success it writes mUserInfo to the database through
 * dbUserInfoAdapter; for three known error codes it shows a toast. The two-wheel dialogs read
 * their bounds from fields and rebuild the list of maximums each time the minimum wheel stops
 * scrolling.
 */
package cn.tornenia.view.myview.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: (约会条件详情页)
 * @File: DataConditionActivity_3_0.java
 */
public class DataConditionActivity_3_0 extends BaseActivity {
	private Context mContext;
	/**
	 * Holds the blocking dialog shown while an update request is pending. It is set by
	 * showProgressDialog and cleared by cancleProgressDialog.
	 */
	private ProgressDialog prgDialog;

	/**
	 * The ok handlers write the picked values here before the request is sent, so it must be set
	 * before any dialog's ok button is pressed. mHandler saves it to the database only when the
	 * server reports success.
	 */
	private UserInfo mUserInfo;

	/**
	 * Local user table. mHandler opens it only around each update and closes it again.
	 */
	private UserInfoAdapter dbUserInfoAdapter;
	/**
	 * Looked up by bean name when the activity object is built, before onCreate runs.
	 */
	private WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");

	// 存放地区名称字符串
	private String[] provNameList = null;

	/**
	 * The min arrays fill the first wheel of each two-wheel dialog. The max arrays are rebuilt
	 * whenever a minimum is chosen, and they are null when the chosen entry takes no maximum.
	 */
	private String[] fheightminArray, fheightmaxArray;
	/**
	 * Lowest and highest numeric height bounds. The dialog derives wheel indexes and max-array
	 * lengths from them.
	 */
	private int fheightmin, fheightmax;
	private String[] fageminArray, fagemaxArray;
	/**
	 * Lowest and highest numeric age bounds. fagemax is also stored as the minimum when "from
	 * fagemax" is chosen.
	 */
	private int fagemin, fagemax;
	// 情绪状态数组
	private String[] femotion;
	private String[] fdegree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ms_data_condition_3_0);
		mContext = this;

		// Created once here and reused for every successful update in mHandler.
		dbUserInfoAdapter = new UserInfoAdapter(mContext);
	}

	/**
	 * Receives the server reply for each update. The no-argument Handler is bound to the looper of
	 * the thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The request layer puts the server's done code in arg1.
			int doneCode = Integer.valueOf(msg.arg1);

			switch (msg.what) {
			case Command.ID_updateUserInfo://更新用户信息
				// Dismissed first, so the progress dialog closes for every outcome, including
				// codes not matched below.
				cancleProgressDialog();
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// The open, update, close order keeps the database open only for this single
					// write.
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(mUserInfo, true);
					dbUserInfoAdapter.close();
				} else if (doneCode == 101021) {
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101021_3_0);
				} else if (doneCode == 101022) {
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101022_3_0);
				} else if (doneCode == 101023) {
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101023_3_0);
				}
				break;
			}
		}
	};

	/**
	 * Opens the two-wheel age picker. Index 0 of the first wheel means no limit and the last index
	 * means from fagemax, each with no second wheel. Other indexes hold numbers, from fagemin at
	 * index 1, and the second wheel then lists the allowed maximums.
	 */
	private void showFageDialog(final String keymin,
			final String keymax, int oldMinValue, int oldMaxValue) {
		// Every call inflates a new view and dialog, so wheel state is never carried over between
		// openings.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_twowheel, null);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.tv_twowheel_ok);

		final WheelView firstWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_first);
		final WheelView secondWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_second);

		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(
				mContext, fageminArray);
		firstWheelView.setViewAdapter(minAdapter);

		// The pair (0, 0) is how "no limit" is stored. It selects index 0 and leaves the second
		// wheel empty.
		if (oldMinValue == 0 && oldMaxValue == 0) {
			firstWheelView.setCurrentItem(0);
			fagemaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else {
			if (oldMinValue == fagemax && oldMaxValue == 0) {
				firstWheelView.setCurrentItem(fageminArray.length - 1);
				fagemaxArray = null;
				secondWheelView.setViewAdapter(null);
			} else {
				// The max list holds oldMinValue+1 up to fagemax. For example, with fagemax 60 and
				// oldMinValue 25 it has 35 entries, "26" to "60", and oldMaxValue 30 selects index
				// 30-25-1 = 4.
				fagemaxArray = new String[(fagemax - oldMinValue)];
				for (int i = 0; i < fagemaxArray.length; i++) {
					fagemaxArray[i] = (oldMinValue + 1 + i) + "";
				}

				ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
						mContext, fagemaxArray);
				secondWheelView.setViewAdapter(maxAdapter);
				secondWheelView.setCurrentItem(oldMaxValue - oldMinValue - 1);

				// The numeric entries start at index 1, so with fagemin 18 a stored minimum of 25
				// is at index 25-18+1 = 8.
				firstWheelView.setCurrentItem(oldMinValue - fagemin + 1);
			}
		}

		firstWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Runs only once the wheel settles, so the max list is rebuilt once per selection
				// and not for each item scrolled past.
				int minPos = wheel.getCurrentItem();

				if (minPos == 0 || minPos == fageminArray.length - 1) {
					fagemaxArray = null;
					secondWheelView.setViewAdapter(null);

				} else {
					// The array below always runs from newMinValue+1 to fagemax, so every listed
					// maximum stays above the minimum.
					int newMinValue = Integer.parseInt(fageminArray[minPos]);

					if (fagemaxArray != null && fagemaxArray.length > 0) {
						int curMaxValue = Integer
								.parseInt(fagemaxArray[secondWheelView
										.getCurrentItem()]);
						// If the old maximum would no longer exceed the new minimum, the selection
						// resets to the first entry. For example, new min 40 with old max 35
						// selects "41".
						if (newMinValue >= curMaxValue) {
							fagemaxArray = new String[(fagemax - newMinValue)];
							for (int i = 0; i < fagemaxArray.length; i++) {
								fagemaxArray[i] = (newMinValue + 1 + i) + "";
							}

							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									mContext, fagemaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(0);
						} else {
							fagemaxArray = new String[(fagemax - newMinValue)];
							for (int i = 0; i < fagemaxArray.length; i++) {
								fagemaxArray[i] = (newMinValue + 1 + i) + "";
							}

							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									mContext, fagemaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							// This keeps the same maximum value selected. For example, new min 30
							// with old max 35 selects index 35-30-1 = 4, which is "35".
							secondWheelView
									.setCurrentItem(curMaxValue - newMinValue
											- 1);
						}
					} else {
						fagemaxArray = new String[(fagemax - newMinValue)];
						for (int i = 0; i < fagemaxArray.length; i++) {
							fagemaxArray[i] = (newMinValue + 1 + i) + "";
						}

						ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
								mContext, fagemaxArray);
						secondWheelView.setViewAdapter(maxAdapter);
						secondWheelView.setCurrentItem(0);
					}
				}
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The positions are read before the dialog is cancelled, and maxPos is used only
				// in the branches where fagemaxArray was built.
				int minPos = firstWheelView.getCurrentItem();
				int maxPos = secondWheelView.getCurrentItem();

				dialog.cancel();

				showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));

				Map<String, Object> map = new HashMap<String, Object>();

				if (minPos == 0) {
					mUserInfo.setFagemin(0);
					mUserInfo.setFagemax(0);

				} else if (minPos == 1) {
					mUserInfo.setFagemin(fagemin);
					mUserInfo.setFagemax(Integer.parseInt(fagemaxArray[maxPos]));

				} else if (minPos < fageminArray.length - 1) {
					mUserInfo.setFagemin(Integer
							.parseInt(fageminArray[minPos]));
					mUserInfo.setFagemax(Integer
							.parseInt(fagemaxArray[maxPos]));
					
				} else {
					mUserInfo.setFagemin(fagemax);
					mUserInfo.setFagemax(0);
				}

				// Only these two keys go to the server. The caller's keymin and keymax name the
				// fields.
				map.put(keymin, mUserInfo.getFagemin());
				map.put(keymax, mUserInfo.getFagemax());
				updateUserInfo(map);
			}
		});
	}

	private void showFheightDialog(final String keymin,
			final String keymax, int oldMinValue, int oldMaxValue) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_twowheel, null);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.tv_twowheel_ok);
		final WheelView firstWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_first);
		final WheelView secondWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_second);

		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(
				mContext, fheightminArray);
		firstWheelView.setViewAdapter(minAdapter);

		// Three stored pairs map to entries with no second wheel: (0, 0) to index 0, (0, 140) to
		// index 1 and (190, 0) to the last index.
		if (oldMinValue == 0 && oldMaxValue == 0) {
			firstWheelView.setCurrentItem(0);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);

		} else if (oldMinValue == 0 && oldMaxValue == 140) {
			firstWheelView.setCurrentItem(1);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);

		} else if (oldMinValue == 190 && oldMaxValue == 0) {
			firstWheelView.setCurrentItem(fheightminArray.length - 1);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);

		} else {
			secondWheelView.setVisibility(View.VISIBLE);

			// The max list runs from oldMinValue+1 to fheightmax, as in the age dialog.
			fheightmaxArray = new String[(fheightmax - oldMinValue)];
			for (int i = 0; i < fheightmaxArray.length; i++) {
				fheightmaxArray[i] = (oldMinValue + 1 + i) + "";
			}

			ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
					mContext, fheightmaxArray);
			secondWheelView.setViewAdapter(maxAdapter);
			secondWheelView.setCurrentItem(oldMaxValue - oldMinValue - 1);

			// Here the numeric entries start at index 2 because index 1 is the "up to fheightmin"
			// entry. For example, with fheightmin 150 a stored minimum of 160 is at index 12.
			firstWheelView.setCurrentItem(oldMinValue - fheightmin + 2);
		}

		firstWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int minPos = wheel.getCurrentItem();

				// Index 1 is also an entry with no maximum, unlike the age dialog, where only the
				// first and last entries clear the second wheel.
				if (minPos == 0 || minPos == 1
						|| minPos == fheightminArray.length - 1) {
					fheightmaxArray = null;
					secondWheelView.setViewAdapter(null);
				} else {
					int newMinValue = Integer.parseInt(fheightminArray[minPos]);

					if (fheightmaxArray != null && fheightmaxArray.length > 0) {
						int curMaxValue = Integer
								.parseInt(fheightmaxArray[secondWheelView
										.getCurrentItem()]);
						if (newMinValue >= curMaxValue) {
							fheightmaxArray = new String[(fheightmax - newMinValue)];
							for (int i = 0; i < fheightmaxArray.length; i++) {
								fheightmaxArray[i] = (newMinValue + 1 + i) + "";
							}

							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									mContext, fheightmaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(0);
						} else {
							fheightmaxArray = new String[(fheightmax - newMinValue)];
							for (int i = 0; i < fheightmaxArray.length; i++) {
								fheightmaxArray[i] = (newMinValue + 1 + i) + "";
							}

							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									mContext, fheightmaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView
									.setCurrentItem(curMaxValue - newMinValue
											- 1);
						}
					} else {
						fheightmaxArray = new String[(fheightmax - newMinValue)];
						for (int i = 0; i < fheightmaxArray.length; i++) {
							fheightmaxArray[i] = (newMinValue + 1 + i) + "";
						}

						ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
								mContext, fheightmaxArray);
						secondWheelView.setViewAdapter(maxAdapter);
						secondWheelView.setCurrentItem(0);
					}
				}
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int minPos = firstWheelView.getCurrentItem();
				int maxPos = secondWheelView.getCurrentItem();

				dialog.cancel();

				showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));

				Map<String, Object> map = new HashMap<String, Object>();

				if (minPos == 0) {
					mUserInfo.setFheightmin(0);
					mUserInfo.setFheightmax(0);

				} else if (minPos == 1) {
					// Index 1 is stored as (0, fheightmin): no minimum and an upper limit at the
					// lowest numeric bound.
					mUserInfo.setFheightmin(0);
					mUserInfo.setFheightmax(fheightmin);

				} else if (minPos < fheightminArray.length - 1) {
					mUserInfo.setFheightmin(Integer
							.parseInt(fheightminArray[minPos]));
					mUserInfo.setFheightmax(Integer
							.parseInt(fheightmaxArray[maxPos]));

				} else {
					// The last entry is stored as (fheightmax, 0): the highest bound with no upper
					// limit.
					mUserInfo.setFheightmin(fheightmax);
					mUserInfo.setFheightmax(0);
				}

				map.put(keymin, mUserInfo.getFheightmin());
				map.put(keymax, mUserInfo.getFheightmax());
				updateUserInfo(map);
			}
		});
	}

	/**
	 * Shows one wheel over array and, on ok, sends the region stored in mUserInfo under key.
	 */
	private void showSingleSelectDialogValue(final int clickId,
			final String[] array, final String key) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_singlewheel, null);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
		final WheelView wheelview_singlewheel = (WheelView) view
				.findViewById(R.id.wheelview_singlewheel);

		// No current item is set, so the wheel opens at its default position rather than at the
		// stored value.
		wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(
				mContext, array));

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int lastPos = wheelview_singlewheel.getCurrentItem();

				dialog.cancel();

				// 地区
				if (clickId == R.id.ll_ms_fregion) {
					mUserInfo.setFregion(array[lastPos]);
				} 

				showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put(key, mUserInfo.getFregion());
				updateUserInfo(map);
			}
		});
	}
	
	/**
	 * Builds the same single-wheel dialog as showSingleSelectDialogValue and fills it from array,
	 * but attaches no listener to the ok view.
	 */
	private void showSingleSelectDialog(final int clickId,
			final String[] array, final String key) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_singlewheel, null);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
		final WheelView wheelview_singlewheel = (WheelView) view
				.findViewById(R.id.wheelview_singlewheel);

		wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, array));
	}

	/**
	 * Turns each map entry into a field of one JSON object and posts it. The reply arrives later
	 * on mHandler, tagged with Command.ID_updateUserInfo.
	 */
	private void updateUserInfo(Map<String, Object> params) {
		JSONObject body = new JSONObject();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			JSONHelper.putObject(body, entry.getKey(), entry.getValue());
		}

		System.out.println("更新用户信息：" + body.toString());

		try {
			wsRequest.excute(new HttpCMParameter("/service/excute",
					Command.ID_updateUserInfo, mHandler,
					HttpMethod.POST, body));
		} catch (NetworkException e) {
			e.printStackTrace();
			// The caller has already shown the progress dialog, so this path closes it before
			// telling the user there is no network.
			cancleProgressDialog();
			UIHelper.showToast(mContext, R.string.network_disabled); // 没有网络链接
		}
	}

	private void showProgressDialog(String tipname) {
		// The dialog is indeterminate and cannot be cancelled by the user, so only
		// cancleProgressDialog removes it.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	private void cancleProgressDialog() {
		// The null check makes repeated calls harmless, and clearing the field lets the next
		// showProgressDialog start fresh.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
}
