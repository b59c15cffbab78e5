/*
 * Collects a set of choices on one screen and hands them back to the calling activity as a result
 * Intent: up to three checked tags, a constellation index, an income index, an age range, a height
 * range and a topic text. initData must run before initView, because initView compares each tag's
 * sex with the user record that initData loads. The age and height dialogs use the wheel label
 * arrays built in initData and, on OK, write agemin/agemax or heightmin/heightmax; the
 * single-wheel dialog writes starsign or income_1. The publish button checks these fields, which
 * start at -1 for "not chosen yet", then packs them into the result and finishes.
 */
package cn.tornenia.view.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;


import java.util.ArrayList;
import java.util.List;

public class PublishChat5TagActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Limit on the topic text as measured by UserHelper.calculateLength; afterTextChanged also
	 * uses it as the index from which surplus text is deleted.
	 */
	private int introMax = 20;

	private FlowLayout_3_0 fl_mulselect_tag;
	/**
	 * Tag ids of the currently checked boxes, in the order they were checked; the checkbox
	 * listener keeps it at three entries or fewer.
	 */
	private List<String> userTagsList;
	private UserInfoAdapter dbUserInfoAdapter;
	private UserInfo mUserInfo;
	private Context context;
	/**
	 * -1 in these fields means the user has not confirmed that picker yet; the publish handler
	 * refuses to finish while any of them is still -1. Once a dialog's OK runs they become 0 or
	 * more, so "no limit" counts as a choice.
	 */
	private int starsign = -1;
	private int agemin = -1,agemax = -1,heightmin = -1,heightmax = -1;
	private int income_1 = -1;
	/**
	 * Age and height bounds parsed from string resources in initData; they fix the lengths and
	 * labels of the wheel arrays.
	 */
	private int fagemin, fagemax, fheightmin, fheightmax;
	/**
	 * First age wheel: index 0 is a no-limit label, the middle entries are fagemin up to fagemax -
	 * 1, and the last is a label for fagemax and above. With bounds 20 and 30 the array has 12
	 * entries: 1 to 10 hold 20 to 29 and 11 holds the "above" label.
	 */
	private String[] fageminArray;
	/**
	 * Second age wheel, rebuilt for each numeric minimum as newMin + 1 up to fagemax; null while
	 * the first wheel sits on a label entry.
	 */
	private String[] fagemaxArray;
	private String[] fheightminArray;
	private String[] fheightmaxArray;
	private String[] xingzuo;
	private String[] income;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat5_tag);
		// Looked up before initView, which adds the tag checkboxes to this layout.
		fl_mulselect_tag = (FlowLayout_3_0) findViewById(R.id.fl_mulselect_tag);
		// Has to be set before initData, which reads the bound strings through context.
		context = this;
		initData();
		initView();
	}

	/**
	 * Loads the current user's record (used later for the sex comparison), then builds the age and
	 * height label arrays and reads the constellation and income arrays from resources.
	 */
	private void initData() {
		userTagsList = new ArrayList<String>();
		dbUserInfoAdapter = new UserInfoAdapter(this);
		// The adapter is opened only for this one lookup and closed straight after.
		dbUserInfoAdapter.open();
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		fagemin = Integer.parseInt(getResources().getString(
				R.string.lb_myspace_fagemin));// 最小年龄
		fagemax = Integer.parseInt(context.getString(
				R.string.lb_myspace_fagemax));// 最大年龄
		// Works out to fagemax - fagemin + 2 slots: one no-limit label, fagemax - fagemin numbers
		// and one "above" label.
		fageminArray = new String[fagemax - fagemin + 1 + 2 - 1];
		for (int i = 0; i < fageminArray.length; i++) {
			if (i == 0) {
				fageminArray[i] = "不限";
			} else if (i == fageminArray.length - 1) {
				fageminArray[i] = fagemax + "以上";
			} else {
				// i - 1 because slot 0 holds the label, so slot 1 maps to fagemin.
				fageminArray[i] = (fagemin + i - 1) + "";
			}
		}
		fheightmin = Integer.parseInt(context.getString(
				R.string.lb_myspace_fheightmin));// 身高
		fheightmax = Integer.parseInt(context.getString(
				R.string.lb_myspace_fheightmax));
		// fheightmax - fheightmin + 3 slots: no-limit label, a "below fheightmin" label,
		// fheightmax - fheightmin numbers and an "above" label. With bounds 150 and 160 that is 13
		// slots, where 2 to 11 hold 150 to 159.
		fheightminArray = new String[fheightmax - fheightmin + 1 + 3 - 1];
		for (int i = 0; i < fheightminArray.length; i++) {
			if (i == 0) {
				fheightminArray[i] = "不限";
			} else if (i == 1) {
				fheightminArray[i] = fheightmin + "以下";
			} else if (i == fheightminArray.length - 1) {
				fheightminArray[i] = fheightmax + "以上";
			} else {
				// i - 2 because two label slots come first, so slot 2 maps to fheightmin.
				fheightminArray[i] = (fheightmin + i - 2) + "";
			}
		}
		xingzuo = context.getResources().getStringArray(R.array.constellation_array);
		income = context.getResources().getStringArray(R.array.array_myspace_income);
	}

	private void initView() {
		aq.id(R.id.btn_puiblish).getView().setOnClickListener(this);
		aq.id(R.id.btn_cancle).getView().setOnClickListener(this);
		aq.id(R.id.tv_age).getView().setOnClickListener(this);
		aq.id(R.id.tv_xingzuo).getView().setOnClickListener(this);
		aq.id(R.id.tv_height).getView().setOnClickListener(this);
		aq.id(R.id.tv_income).getView().setOnClickListener(this);

		aq.id(R.id.et_topics).getEditText().addTextChangedListener(
				textWatcher);

		// Only tags whose sex differs from the user's sex get a checkbox; the checked-change
		// listener reads each box's view tag back as its UserTags.
		List<UserTags> tmp = SysInfo.getUsertagsList();
		for (int i = 0; i < tmp.size(); i++) {
			if (tmp.get(i).getSex() != mUserInfo.getSex()) {
				CheckBox checkBox = UIHelper.getTagCheckBox(context,
						tmp.get(i));
				checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
				fl_mulselect_tag.addView(checkBox);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order (tags, constellation, age, income, height), and the first
		// unmet one shows a toast and returns without a result.
		if (v.getId() == R.id.btn_puiblish) {
			int size = userTagsList.size();
			if (size == 0) {
				UIHelper.showToast(this, "至少选择一个标签");
				return;
			}
			// With one tag the id is appended alone; with more, every id including the last is
			// followed by ';', so ids a and b give "a;b;".
			StringBuilder sb = new StringBuilder();
			for (String tagid : userTagsList) {
				if (size == 1) {
					sb.append(tagid);
				} else {
					sb.append(tagid).append(";");
				}
			}
			String targettags = sb.toString();
			if (starsign == -1) {
				UIHelper.showToast(this, "请选择星座");
				return;
			}
			if (agemin == -1 || agemax == -1) {
				UIHelper.showToast(this, "请选择年龄范围");
				return;
			}
			if (income_1 == -1) {
				UIHelper.showToast(this, "请选择收入");
				return;
			}
			if (heightmin == -1 || heightmax == -1) {
				UIHelper.showToast(this, "请选择身高范围");
				return;
			}
			// For age, "no limit" is sent as 0/0 and "above" as fagemax/0; for height, "below" is
			// 0/fheightmin and "above" is fheightmax/0.
			Intent intent = new Intent();
			intent.putExtra("targettags", targettags);
			intent.putExtra("starsign", starsign);
			intent.putExtra("agemin", agemin);
			intent.putExtra("agemax", agemax);
			intent.putExtra("heightmin", heightmin);
			intent.putExtra("heightmax", heightmax);
			intent.putExtra("income", income_1);
			// The topic comes from the et_topics text.
			intent.putExtra("topic", aq.id(R.id.et_topics).getEditText()
					.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.btn_cancle) {
			finish();
		} else if (v.getId() == R.id.tv_age) {
			// Always opened with (0, 0), so the wheels start on the no-limit entry and not on the
			// last confirmed range.
			showFageDialog(0,0);
		} else if (v.getId() == R.id.tv_xingzuo) {
			showSingleSelectDialog(R.id.tv_xingzuo, xingzuo);
		} else if (v.getId() == R.id.tv_height) {
			showFheightDialog(0, 0);
		} else if (v.getId() == R.id.tv_income) {
			showSingleSelectDialog(R.id.tv_income, income);
		}

	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag id in the list comes from the UserTags stored as this box's view tag.
			UserTags info = (UserTags) buttonView.getTag();
			if (isChecked) {
				// Checking a fourth box shows the limit message and unchecks it. setChecked(false)
				// fires this listener again with isChecked false, and that remove finds no
				// matching id, so the list stays at three.
				if (userTagsList.size() >= 3) {
					UIHelper.showToast(
							PublishChat5TagActivity.this,
							String.format(
									context.getString(R.string.errmsg_usertags_most),
									3));
					buttonView.setChecked(false);
				} else {
					userTagsList.add(info.getTagid());
				}
			} else {
				userTagsList.remove(info.getTagid());
			}
		}

	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// If the measured length goes over introMax, the text from introMax on is deleted and
			// the cursor moves to the end. The deletion edits the Editable, so this method runs
			// again on the shortened text.
			int number = UserHelper.calculateLength(s.toString(), introMax);
			if (number > introMax) {
				s.delete(introMax, number);
				aq.id(R.id.et_topics).getEditText()
						.setCursorVisible(true);
				aq.id(R.id.et_topics).setSelection(introMax);
			}
		}
	};

	/**
	 * Two-wheel age picker: the first wheel lists fageminArray, the second lists maxima above the
	 * chosen minimum, and OK writes agemin and agemax. The old values choose the starting
	 * position: (0, 0) is no limit, (fagemax, 0) is the "above" entry, and anything else restores
	 * both wheels.
	 */
	private void showFageDialog(int oldMinValue, int oldMaxValue) {
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_twowheel, null);
    	final AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView ok = (TextView)view.findViewById(R.id.tv_twowheel_ok);
		final WheelView firstWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_first);
		final WheelView secondWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_second);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(
				context, fageminArray);
		firstWheelView.setViewAdapter(minAdapter);
		if (oldMinValue == 0 && oldMaxValue == 0) {
			firstWheelView.setCurrentItem(0);
			fagemaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else if (oldMinValue != fagemax || oldMaxValue != 0) {
			// Rebuilds the maxima for the old minimum. With oldMin 25, oldMax 28 and fagemax 30,
			// the array is 26 to 30, the second wheel goes to index 28 - 25 - 1 = 2 ("28"), and
			// the first wheel goes to 25 - fagemin + 1.
			fagemaxArray = new String[fagemax - oldMinValue];
			for (int i = 0; i < fagemaxArray.length; i++) {
				fagemaxArray[i] = (oldMinValue + 1 + i) + "";
			}
			ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
					context, fagemaxArray);
			secondWheelView.setViewAdapter(maxAdapter);
			secondWheelView.setCurrentItem(oldMaxValue - oldMinValue - 1);
			firstWheelView.setCurrentItem(oldMinValue - fagemin + 1);
		} else {
			firstWheelView.setCurrentItem(fageminArray.length - 1);
			fagemaxArray = null;
			secondWheelView.setViewAdapter(null);
		}

		firstWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int minPos = wheel.getCurrentItem();
				int newMinValue, curMaxValue;
				// The no-limit and "above" entries have no upper bound, so the second wheel is
				// emptied.
				if (minPos == 0 || minPos == fageminArray.length - 1) {
					fagemaxArray = null;
					secondWheelView.setViewAdapter(null);
				} else {
					newMinValue = Integer.parseInt(fageminArray[minPos]);
					// The array is null or stale when the previous minimum was a label; in that
					// case the maximum starts at the first value.
					if (fagemaxArray != null && fagemaxArray.length > 0) {
						curMaxValue = Integer.parseInt(fagemaxArray[secondWheelView
								.getCurrentItem()]);
						// If the old maximum is no longer above the new minimum it resets to index
						// 0. Otherwise it is kept at its new index: old max 25 with new min 22
						// gives index 2, which is "25" again.
						if (newMinValue >= curMaxValue) {
							fagemaxArray = new String[fagemax - newMinValue];
							for (int i = 0; i < fagemaxArray.length; i++) {
								fagemaxArray[i] = (newMinValue + 1 + i) + "";
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									context, fagemaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(0);
						} else {
							fagemaxArray = new String[fagemax - newMinValue];
							for (int i = 0; i < fagemaxArray.length; i++) {
								fagemaxArray[i] = (newMinValue + 1 + i) + "";
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									context, fagemaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(curMaxValue
									- newMinValue - 1);
						}
					} else {
						fagemaxArray = new String[fagemax - newMinValue];
						for (int i = 0; i < fagemaxArray.length; i++) {
							fagemaxArray[i] = (newMinValue + 1 + i) + "";
						}
						ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
								context, fagemaxArray);
						secondWheelView.setViewAdapter(maxAdapter);
						secondWheelView.setCurrentItem(0);
					}
				}
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both positions are read before the dialog is cancelled.
				int minPos = firstWheelView.getCurrentItem();
				int maxPos = secondWheelView.getCurrentItem();
				dialog.cancel();
				int fageMin, fageMax;
				String fage;
				if (minPos == 0) {
					fageMin = 0;
					fageMax = 0;
					fage = context.getString(R.string.lb_chat5_no_limit);
				} else if (minPos < fageminArray.length - 1) {
					fageMin = Integer.parseInt(fageminArray[minPos]);
					fageMax = Integer.parseInt(fagemaxArray[maxPos]);
					fage = fageMin + "~" + fageMax;
				} else {
					fageMin = fagemax;
					fageMax = 0;
					fage = context.getString(R.string.lb_chat5_age_60_above);
				}

				aq.id(R.id.tv_age).text(fage);
				// These are the fields the publish handler checks; every branch here sets them to
				// 0 or more.
				agemin = fageMin;
				agemax = fageMax;
			}
		});
    }
	
	/**
	 * One-wheel picker shared by the constellation and income labels; clickId decides which field
	 * OK writes.
	 */
	private void showSingleSelectDialog(final int clickId, final String[] array) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_singlewheel, null);
    	final AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView ok = (TextView)view.findViewById(R.id.tv_singlewheel_ok);
		final WheelView wheelview_singlewheel = (WheelView)view.findViewById(R.id.wheelview_singlewheel);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				context, array);
		wheelview_singlewheel.setViewAdapter(adapter);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (clickId == R.id.tv_xingzuo) {
					// The wheel index, not the label text, is stored and later sent; index 0 is a
					// valid choice because only -1 means unchosen.
					starsign = wheelview_singlewheel.getCurrentItem();
					aq.id(R.id.tv_xingzuo).text(array[wheelview_singlewheel.getCurrentItem()]);
				} else if (clickId == R.id.tv_income) {
					income_1 = wheelview_singlewheel.getCurrentItem();
					aq.id(R.id.tv_income).text(array[wheelview_singlewheel.getCurrentItem()]);
				}
					
			}
		});
	}
	
	/**
	 * Height version of the age picker, with an extra "below" entry at index 1 that also has no
	 * second wheel. OK writes heightmin and heightmax.
	 */
	private void showFheightDialog(int oldMinValue, int oldMaxValue) {
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_twowheel, null);
    	final AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView ok = (TextView)view.findViewById(R.id.tv_twowheel_ok);
		final WheelView firstWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_first);
		final WheelView secondWheelView = (WheelView) view
				.findViewById(R.id.wheelview_twowheel_second);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(
				context, fheightminArray);
		firstWheelView.setViewAdapter(minAdapter);
		if (oldMinValue == 0 && oldMaxValue == 0) {
			firstWheelView.setCurrentItem(0);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else if (oldMinValue == 0 && oldMaxValue == 140) {
			firstWheelView.setCurrentItem(1);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else if (!(oldMinValue == 190 && oldMaxValue == 0)) {
			secondWheelView.setVisibility(View.VISIBLE);
			fheightmaxArray = new String[fheightmax - oldMinValue];
			for (int i = 0; i < fheightmaxArray.length; i++) {
				fheightmaxArray[i] = (oldMinValue + 1 + i) + "";
			}
			ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
					context, fheightmaxArray);
			secondWheelView.setViewAdapter(maxAdapter);
			secondWheelView.setCurrentItem(oldMaxValue - oldMinValue - 1);
			// The + 2 skips the two label entries. With fheightmin 150 and oldMin 160 the index is
			// 12, which holds "160".
			firstWheelView.setCurrentItem(oldMinValue - fheightmin + 2);
		} else {
			firstWheelView.setCurrentItem(fheightminArray.length - 1);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);
		}

		firstWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int minPos = wheel.getCurrentItem();
				int newMinValue, curMaxValue;
				// Entries 0, 1 and the last are labels, so the maxima wheel is cleared.
				if (minPos == 0 || minPos == 1 || minPos == fheightminArray.length - 1) {
					fheightmaxArray = null;
					secondWheelView.setViewAdapter(null);
				} else {
					newMinValue = Integer.parseInt(fheightminArray[minPos]);
					if (fheightmaxArray != null && fheightmaxArray.length > 0) {
						curMaxValue = Integer.parseInt(fheightmaxArray[secondWheelView
								.getCurrentItem()]);
						if (newMinValue >= curMaxValue) {
							fheightmaxArray = new String[fheightmax - newMinValue];
							for (int i = 0; i < fheightmaxArray.length; i++) {
								fheightmaxArray[i] = (newMinValue + 1 + i) + "";
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									context, fheightmaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(0);
						} else {
							fheightmaxArray = new String[fheightmax - newMinValue];
							for (int i = 0; i < fheightmaxArray.length; i++) {
								fheightmaxArray[i] = (newMinValue + 1 + i) + "";
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
									context, fheightmaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(curMaxValue
									- newMinValue - 1);
						}
					} else {
						fheightmaxArray = new String[fheightmax - newMinValue];
						for (int i = 0; i < fheightmaxArray.length; i++) {
							fheightmaxArray[i] = (newMinValue + 1 + i) + "";
						}
						ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(
								context, fheightmaxArray);
						secondWheelView.setViewAdapter(maxAdapter);
						secondWheelView.setCurrentItem(0);
					}
				}
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int minPos = firstWheelView.getCurrentItem();
				int maxPos = secondWheelView.getCurrentItem();
				dialog.cancel();
				int fheightMin, fheightMax;
				String fage;
				// Index 0 gives 0/0, index 1 gives 0/fheightmin, the middle entries give the
				// parsed pair, and the last gives fheightmax/0.
				if (minPos == 0) {
					fheightMin = 0;
					fheightMax = 0;
					fage = context.getString(R.string.lb_chat5_no_limit);
				} else if (minPos == 1) {
					fheightMin = 0;
					fheightMax = fheightmin;
					fage = context.getString(R.string.lb_chat5_height_140_below);
				} else if (minPos < fheightminArray.length - 1) {
					fheightMin = Integer.parseInt(fheightminArray[minPos]);
					fheightMax = Integer.parseInt(fheightmaxArray[maxPos]);
					fage = fheightMin + "~" + fheightMax;
				} else {
					fheightMin = fheightmax;
					fheightMax = 0;
					fage = context.getString(R.string.lb_chat5_height_190_above);
				}

				heightmin = fheightMin;
				heightmax = fheightMax;
				aq.id(R.id.tv_height).text(fage);
				
			}
		});
    }
	
}
