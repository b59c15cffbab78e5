/*
 * Shows how complete the signed-in user's profile is by animating a ring and a percentage up from
 * zero over 1.5 seconds, and marks the mobile, photo and ID-card checks as selected from the
 * user's prove JSON. onCreate loads the user from the local database by SysInfo.getUserid(), then
 * calls initView, which depends on that record. The confirm button just closes the screen.
 */
package cn.tornenia.view.publish;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CircleView2;

import org.json.JSONObject;

public class PublishChat5ConditionActivity extends BaseActivity {
	private final String Tag = PublishChat5ConditionActivity.class.getSimpleName();
	private UserInfo myinfo = null;
	private UserInfoAdapter dbInfoAdapter = new UserInfoAdapter(this);
	private CircleView2 circleView2 = null;
	private TextView tv_data = null;
	private Boolean isDataCertity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat5_condition);
		// An absent extra counts as false, which hides the divider and the certification block in
		// initView.
		isDataCertity = getIntent().getBooleanExtra("isDataCertity", false);
		dbInfoAdapter.open();
		// initView dereferences myinfo, so a user row must exist for this id.
		myinfo = dbInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbInfoAdapter.close();
		initView();
	}

	private void initView() {
		if (!isDataCertity) {
			aq.id(R.id.view_line).gone();
			aq.id(R.id.ll_certify).gone();
		}
		
		circleView2 = (CircleView2) aq.id(R.id.cv_data).getView();
		tv_data = (TextView) aq.id(R.id.tv_data).getView();
		
		// infoperc is read as a percentage: 75 gives 270 degrees.
		final float angle = (((float)myinfo.getInfoperc()) /100)*360;
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Both values scale with the interpolated time; at 0.5 with infoperc 75 the ring
				// is at 135 degrees and the text reads 37%, because the cast truncates 37.5.
				int toAngle = (int) (angle * interpolatedTime);
				int percent = (int) (((float) myinfo.getInfoperc()) * interpolatedTime);
				circleView2.setAngle(toAngle);
				tv_data.setText(percent+"%");
				super.applyTransformation(interpolatedTime, t);
			}
		};
		a.setDuration(1500);
		circleView2.startAnimation(a);
		
		JSONObject JObject = JSONHelper.string2JSONObject(myinfo.getProve());
		// A missing key reads as 0, so only an exact value of 1 marks an item as selected.
		int mobile = JSONHelper.getInt(JObject, "mobile", 0);
		if (mobile != 1) {
			aq.id(R.id.tv_mobile).getTextView().setSelected(false);
		}else {
			aq.id(R.id.tv_mobile).getTextView().setSelected(true);
		}
		int head = JSONHelper.getInt(JObject, "head", 0);
		if (head != 1) {
			aq.id(R.id.tv_photo).getTextView().setSelected(false);
		}else {
			aq.id(R.id.tv_photo).getTextView().setSelected(true);
		}
		int idcard = JSONHelper.getInt(JObject, "idcard", 0);
		if (idcard != 1) {
			aq.id(R.id.tv_identy).getTextView().setSelected(false);
		}else {
			aq.id(R.id.tv_identy).getTextView().setSelected(true);
		}
		
		aq.id(R.id.btn_yes).getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
