/*
 * Shows the current user's party, pet and food tags and opens a multi-select screen to edit each
 * list. The record is read from the local database, and each list is drawn as tag views in a flow
 * layout, or as a "no info" text when it is empty. After the selection screen returns, the record
 * is read again and all three sections are redrawn. Data must be loaded before updateView runs,
 * because it reads mUserInfo.
 */
package cn.tornenia.view.myview.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.FlowLayout_3_0;

import java.util.List;

public class DataLikeActivity_3_0 extends BaseActivity {
	private Context mContext;

	private UserInfo mUserInfo;
	private UserInfoAdapter dbUserInfoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_data_like_3_0);
		mContext = this;
		dbUserInfoAdapter = new UserInfoAdapter(this);

		// Order matters: updateView reads mUserInfo, which initData fills, and writes into views
		// that initView has set up.
		initData();
		initView();
		updateView();
	}

	private void initData() {
		loadDataFromDb();
	}

	/**
	 * Opens the adapter, reads the record for SysInfo.getUserid() into mUserInfo, then closes the
	 * adapter.
	 */
	private void loadDataFromDb() {
		dbUserInfoAdapter.open();
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}

	private void initView() {
		// Sets the title, shows the arrow on each of the three rows, and sends the back button and
		// the three rows to one listener.
		aq.id(R.id.tv_header_title).text(R.string.lb_ms_data_like);
		aq.id(R.id.iv_ms_partyarrow).visible();
		aq.id(R.id.iv_ms_petarrow).visible();
		aq.id(R.id.iv_ms_foodarrow).visible();

		aq.id(R.id.iv_header_back).clicked(clickListener);
		aq.id(R.id.ll_ms_party).clicked(clickListener);
		aq.id(R.id.ll_ms_pet).clicked(clickListener);
		aq.id(R.id.ll_ms_food).clicked(clickListener);

	}

	private void updateView() {

		// Each of the three sections follows the same pattern: clear the flow layout, then show
		// either the "no info" text or one tag view per entry. For example, a party list of three
		// tags adds three views and hides the text.
		List<UserTags> partylist = mUserInfo.getPartylist(mContext);
		FlowLayout_3_0 fl_ms_party_value = (FlowLayout_3_0) aq.id(
				R.id.fl_ms_party_value).getView();
		// Clearing first is needed because updateView runs again after every return from the
		// selection screen; without it the tags would be added twice.
		fl_ms_party_value.removeAllViews();
		// An empty list hides the flow layout and shows the "no info" text in its place.
		if (partylist.size() <= 0) {
			aq.id(R.id.tv_ms_party_value).visible();
			aq.id(R.id.fl_ms_party_value).gone();
			aq.id(R.id.tv_ms_party_value).text(R.string.lb_ms_data_noinfo);
		} else {
			aq.id(R.id.tv_ms_party_value).gone();
			aq.id(R.id.fl_ms_party_value).visible();
			for (int i = 0; i < partylist.size(); i++) {
				fl_ms_party_value.addView(UIHelper.getTagView(mContext,
						partylist.get(i)));
			}
		}

		// Pet section, the same steps as the party section above.
		List<UserTags> petlist = mUserInfo.getPetlist(mContext);
		FlowLayout_3_0 fl_ms_pet_value = (FlowLayout_3_0) aq.id(
				R.id.fl_ms_pet_value).getView();
		fl_ms_pet_value.removeAllViews();
		if (petlist.size() <= 0) {
			aq.id(R.id.tv_ms_pet_value).visible();
			aq.id(R.id.fl_ms_pet_value).gone();
			aq.id(R.id.tv_ms_pet_value).text(R.string.lb_ms_data_noinfo);
		} else {
			aq.id(R.id.tv_ms_pet_value).gone();
			aq.id(R.id.fl_ms_pet_value).visible();
			for (int i = 0; i < petlist.size(); i++) {
				fl_ms_pet_value.addView(UIHelper.getTagView(mContext,
						petlist.get(i)));
			}
		}

		// Food section, the same steps as the party section above.
		List<UserTags> foodlist = mUserInfo.getFoodlist(mContext);
		FlowLayout_3_0 fl_ms_food_value = (FlowLayout_3_0) aq.id(
				R.id.fl_ms_food_value).getView();
		fl_ms_food_value.removeAllViews();
		if (foodlist.size() <= 0) {
			aq.id(R.id.tv_ms_food_value).visible();
			aq.id(R.id.fl_ms_food_value).gone();
			aq.id(R.id.tv_ms_food_value).text(R.string.lb_ms_data_noinfo);
		} else {
			aq.id(R.id.tv_ms_food_value).gone();
			aq.id(R.id.fl_ms_food_value).visible();
			for (int i = 0; i < foodlist.size(); i++) {
				fl_ms_food_value.addView(UIHelper.getTagView(mContext,
						foodlist.get(i)));
			}
		}
	}

	/**
	 * The back button finishes the activity. Each row opens MulSelectActivity with request code 0
	 * and an "activitytype" extra that names the list to edit.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_back:
				finish();
				break;
			case R.id.ll_ms_party: {
				Intent intent_party = new Intent(mContext,
						MulSelectActivity.class);
				intent_party.putExtra("activitytype", "party");
				startActivityForResult(intent_party, 0);
				break;
			}
			case R.id.ll_ms_pet: {
				Intent intent_pet = new Intent(mContext, MulSelectActivity.class);
				intent_pet.putExtra("activitytype", "pet");
				startActivityForResult(intent_pet, 0);
				break;
			}
			case R.id.ll_ms_food: {
				Intent intent_food = new Intent(mContext,
						MulSelectActivity.class);
				intent_food.putExtra("activitytype", "food");
				startActivityForResult(intent_food, 0);
				break;
			}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three rows use request code 0, and resultCode and data are not read. The record is
		// always read again from the database and redrawn, whether or not anything was chosen.
		if (requestCode == 0) {
			loadDataFromDb();
			updateView();
		}
	};

}
