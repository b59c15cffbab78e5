/*
 * Screen that shows a user's impression tags in a grid and highlights the one tapped. onCreate
 * reads the target user id from the intent, initView wires the click listeners and initData binds
 * an empty list to the adapter. onResume asks for the tag list every time the screen comes to the
 * foreground, and the reply is delivered to mHandler. Grid taps record the position and repaint
 * the visible cells.
 */
package cn.tornenia.view.myview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserImpress;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的赞
 */
public class MyPraiseActivity extends BaseActivity {

	private ImageView backImageView;
	private Button saveBtn;
	private RadioButton rb_users_praise,rb_users_scoff;
	private GridView praiseGridView;
	/**
	 * Stays 0 when the intent has no "tuserid" extra, and is passed to the query unchanged.
	 */
	private long tuserid = 0;
	private UserPraiseAdapter praiseAdaper;
	private List<UserImpress> praiseList;
	/**
	 * -1 means no cell tapped yet; each grid tap overwrites it.
	 */
	private int selectPos =-1;
	
	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_othiers_appraise);
		tuserid = getIntent().getLongExtra("tuserid", 0);
		this.initView();
		this.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queried in onResume rather than onCreate, so the list is requested again after returning
		// to this screen.
		queryUserImpressList(tuserid);
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.view_head_back);
		saveBtn = (Button) findViewById(R.id.bt_save_users_praise);
		rb_users_praise = (RadioButton) findViewById(R.id.rb_users_praise);
		rb_users_scoff = (RadioButton) findViewById(R.id.rb_users_scoff);
		praiseGridView = (GridView) findViewById(R.id.users_parise_gridView);

		saveBtn.setOnClickListener(mOnClickListener);
		backImageView.setOnClickListener(mOnClickListener);
		rb_users_praise.setOnClickListener(mOnClickListener);
		rb_users_scoff.setOnClickListener(mOnClickListener);
		
		praiseGridView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private void initData(){
		
		
		praiseList = new ArrayList<UserImpress>();
		// The adapter holds the same praiseList reference, so entries added to it appear after
		// notifyDataSetChanged.
		praiseAdaper = new UserPraiseAdapter(this, R.layout.activity_users_praise_item, praiseList);
		praiseGridView.setAdapter(praiseAdaper);
	}
	
	private void queryUserImpressList(long tuserid){
		try {
			userReq.queryUserImpressList(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(MyPraiseActivity.this,
					R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only a reply to the impression query with the success code is handled; other
			// messages are dropped.
			if (msg.what == Command.ID_queryUserImpressList) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					JSONObject obj = (JSONObject) msg.obj;
				}
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int viewId = v.getId();
			// Only the back button has a case; clicks on the save and radio buttons reach default
			// and do nothing.
			switch (viewId) {
			case R.id.view_head_back:
				MyPraiseActivity.this.finish();
				break;

			default:
				break;
			}

		}
	};
	

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectPos = position;
			
			// Only visible children exist. Each child's background is cleared with 0, and the
			// child whose index plus the first visible position equals the tapped position gets the pressed shape.
			for (int i = 0; i < parent.getChildCount(); i++) {
				if(position == parent.getFirstVisiblePosition() + i){
					parent.getChildAt(i).setBackgroundResource(R.drawable.user_praise_pressed_shape_bg);
				}else{
					parent.getChildAt(i).setBackgroundResource(0);
				}
				
			}
		}
	};

	private class UserPraiseAdapter extends BaseAdapter {

		private Context content = null;
		private int resourceId = 0;
		private List<UserImpress> target = null;
		
		/**
		 * Tag backgrounds cycle through these five colors by position.
		 */
		private int[]colorsId = {R.color.praise_1,R.color.praise_2,
				R.color.praise_3,R.color.praise_4,R.color.praise_5};

		public UserPraiseAdapter(Context c, int textViewResourceId,
				List<UserImpress> target) {
			content = c;
			resourceId = textViewResourceId;
			this.target = target;
		}

		@Override
		public Object getItem(int position) {
			return target.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return target.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled views are reused, so text and color are set on every call to overwrite the
			// previous item's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(content).inflate(resourceId,
						null);
			}

			TextView users_praise_txt = (TextView) convertView
					.findViewById(R.id.users_praise_txt);

			users_praise_txt.setText(target.get(position).getTag());
			
			// Position 7 gives 7 % 5 = 2, so the seventh cell uses praise_3.
			int indexColor = position % colorsId.length;
			
			users_praise_txt.setBackgroundResource(colorsId[indexColor]);

			return convertView;
		}
	}
	

}
