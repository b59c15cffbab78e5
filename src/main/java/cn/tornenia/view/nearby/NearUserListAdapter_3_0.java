/*
 * Fills a recycled list row with one nearby user's data: the head image chosen by status, the name
 * shown in red for VIP users, six verification icons read from a JSON string, a summary line, an
 * optional vehicle block, distance and time, a bio and tag chips. getView inflates a row only when
 * none is recycled, then always rebinds it through setContentView, so each branch resets whatever
 * an earlier user left in the row. The head click listener is stored by a setter and attached
 * during binding. The constructor opens a UserInfoAdapter and reads the income labels once.
 */
package cn.tornenia.view.nearby;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.NearByUserinfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.FlowLayout_3_0;

import com.androidquery.AQuery;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearUserListAdapter_3_0 extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	private UserInfoAdapter dbUserInfoAdapter;
	/**
	 * Income labels indexed by income minus one, so income 1 shows the first entry.
	 */
	private String[] income;

	/**
	 * The caller's list is read directly, so callers must notify the adapter after changing it.
	 */
	private List<NearByUserinfo> nearbyList;

	/**
	 * Attached to every head image; the head's tag holds the UserInfo, so the listener can read
	 * which user was tapped.
	 */
	private View.OnClickListener headClickListener;
	
	private View.OnClickListener listener;

	public NearUserListAdapter_3_0(Context ctext, List<NearByUserinfo> list) {
		mContext = ctext;
		mInflater = LayoutInflater.from(ctext);
		nearbyList = list;
		dbUserInfoAdapter = new UserInfoAdapter(ctext);
		dbUserInfoAdapter.open();
		income = ctext.getResources().getStringArray(R.array.array_myspace_income);
	}

	/**
	 * Rows already bound keep the old listener until they are bound again.
	 */
	public void setHeadClickListener(View.OnClickListener listener) {
		headClickListener = listener;
	}

	public void setAttentionClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return nearbyList.size();
	}

	@Override
	public Object getItem(int position) {
		return nearbyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_common_item, null);
		}
		// Binding runs for recycled rows too, which is why every field is reset or overwritten
		// below.
		setContentView(convertView, nearbyList.get(position));
		return convertView;
	}

	private void setContentView(View convertView, NearByUserinfo nearByUserinfo) {
		UserInfo userInfo = nearByUserinfo.getUserInfo();
		// Both the row and the head image carry the UserInfo as their tag.
		convertView.setTag(userInfo);
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.rl_item_cut).gone();
		ImageView civ_userhead = (ImageView) aq.id(R.id.civ_userhead).getView();
		// A blank shead shows the layout's default head image. With a head, status 0 shows the forbidden
		// image and status 1 loads the picture. Any other status also shows the default image.
		UIHelper.restoreDefaultImage(civ_userhead);
		if (!StringUtility.isBlank(userInfo.getShead())) {
			if (userInfo.getStatus() == 0) {
				civ_userhead.setBackgroundResource(0);
				civ_userhead.setImageResource(R.drawable.space_user_forbbien);
			} else if (userInfo.getStatus() == 1) {
				String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
				ImageLoaderUtil.loadImageUseBigDefaultImage(civ_userhead, null, headImgUrl);
			}
		}
		civ_userhead.setTag(userInfo);
		civ_userhead.setOnClickListener(headClickListener);
		String username = UserHelper.unicode2UTF(userInfo.getUsername());
		SpannableString nameSpanable = new SpannableString(username);
		// Any nonzero vip value shows the badge and colours the whole name red; 0 hides the badge.
		if (userInfo.getVip() != 0) {
			aq.id(R.id.iv_user_v).visible();
			nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			aq.id(R.id.iv_user_v).gone();
		}
		aq.id(R.id.tv_user_name).text(nameSpanable);

		// The six keys are read in order inside one try block, so a missing key stops the rest:
		// with no "head" key, the photo, property, degree and car icons all keep their defaults.
		JSONObject proveObject = JSONHelper.string2JSONObject(userInfo.getProve());
		// Resets all six icons first, because a recycled row may still show icons verified for the
		// previous user.
		for (int id : new int[] { R.id.iv_identity_state, R.id.iv_mobile_state, R.id.iv_photo_state,
				R.id.iv_property_state, R.id.iv_degree_state, R.id.iv_car_state }) {
			UIHelper.restoreDefaultImage(aq.id(id).getImageView());
		}
		try {
			int proveId = proveObject.getInt("idcard");
			// Only the value 1 sets a verified icon; other values keep the layout's default icon.
			if (proveId == 1) {
				aq.id(R.id.iv_identity_state).image(R.drawable.ic_ms_identity_1);
			}
			proveId = proveObject.getInt("mobile");
			if (proveId == 1) {
				aq.id(R.id.iv_mobile_state).image(R.drawable.ic_ms_mobile_1);
			}
			proveId = proveObject.getInt("head");
			if (proveId == 1) {
				aq.id(R.id.iv_photo_state).image(R.drawable.ic_ms_photo_1);
			}
			proveId = proveObject.getInt("asset");
			if (proveId == 1) {
				aq.id(R.id.iv_property_state).image(R.drawable.ic_ms_property_1);
			}
			proveId = proveObject.getInt("edu");
			if (proveId == 1) {
				aq.id(R.id.iv_degree_state).image(R.drawable.ic_ms_degree_1);
			}
			proveId = proveObject.getInt("vehicle");
			if (proveId == 1) {
				aq.id(R.id.iv_car_state).image(R.drawable.ic_ms_car_1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Builds a summary such as age plus 岁, then 女 for sex 0 and 男 for any other value, then
		// the constellation plus 座, with each part joined by " · ".
		StringBuffer user_info = new StringBuffer();
		user_info.append(UserHelper.getAge(userInfo.getBirthday()) + "岁");
		user_info.append(" · ");
		user_info.append(userInfo.getSex() == 0 ? "女" : "男");
		user_info.append(" · ");
		user_info.append(UserHelper.getConstellation(userInfo.getBirthday()) + "座");
		
		// Heights 1 and 2 stand for the two ranges. Every other value except 0 is printed with
		// "cm", e.g. 172 gives "172cm".
		if(userInfo.getHeight() == 1) {
			user_info.append(" · ");
			user_info.append("140cm以下");
		}else if(userInfo.getHeight() == 2) {
			user_info.append(" · ");
			user_info.append("190cm以上");
		}
		else if (userInfo.getHeight() != 0) {
			user_info.append(" · ");
			user_info.append(userInfo.getHeight()+"cm");
		}
		// Income 3 appends income[2]; 0 or a negative value adds nothing.
		if (userInfo.getIncome() > 0) {
			user_info.append(" · ");
			user_info.append(income[userInfo.getIncome() - 1]);
		}
		aq.id(R.id.tv_short_userinfo).text(user_info);

		int modeid = userInfo.getVehiclemodelid();
		// Model id 0 makes the vehicle block INVISIBLE, so it still keeps its space in the layout.
		if (modeid == 0) {
			aq.id(R.id.ll_third).visibility(View.INVISIBLE);
		} else {
			aq.id(R.id.ll_third).visibility(View.VISIBLE);
			UserVehicle userVehicle = SysInfo.getUserVehicleById(modeid);
			String model = userVehicle.getVehicleModel();
			String headImgUrl = FileUtility.getFileURL(userVehicle.getIcon(), 3);
			ImageLoaderUtil.loadImage(aq.id(R.id.iv_car_logo).getImageView(), null, new String[] { headImgUrl });
			aq.id(R.id.tv_car_name).text(model);
		}
		StringBuffer dis_time = new StringBuffer();
		String dis ;
		// With imu 1 the distance from the server is used; otherwise it is computed from the last
		// local location to the user's longitude and latitude.
		if(userInfo.getImu() == 1) {
			dis = LocationUtility.getDefineDistance(nearByUserinfo.getDistance());
		} else {
			dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(),SysInfo.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
		}
		dis_time.append(dis);
		dis_time.append(" | ");
		String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
		dis_time.append(timeStr);
		aq.id(R.id.tv_user_timeanddistance).text(dis_time);

		// A null or empty sign shows the default string; otherwise the text is decoded and
		// prefixed with "简介: ".
		if (userInfo.getSign() == null || userInfo.getSign().equals("")) {
			aq.id(R.id.tv_user_sign).text(R.string.lb_sign_default);
		} else {
			aq.id(R.id.tv_user_sign).text("简介: " + UserHelper.unicode2UTF(userInfo.getSign()));
		}
		FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) aq.id(R.id.fl_usertag).getView();
		List<UserTags> tags = userInfo.getTaglist();
		// The previous user's tags are removed first, so the current user's tags are always added.
		fl_usertag.removeAllViews();
		if (fl_usertag.getChildCount() <= 0) {
			// An empty tag list hides the layout but keeps its space; the tag list must not be
			// null.
			if (tags.size() > 0) {
				fl_usertag.setVisibility(View.VISIBLE);
				// Gives each tag chip a top margin of 3dp.
				fl_usertag.setChildMargin(0, UIHelper.dip2px(mContext, 3), 0, 0);
				for (int i = 0; i < tags.size(); i++) {
					fl_usertag.addView(UIHelper.getTagView(mContext, tags.get(i)));
				}
			} else {
				fl_usertag.setVisibility(View.INVISIBLE);
			}
		}
	}
}
