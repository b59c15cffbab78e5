/*
 * Shows and edits the impression tags for the user whose id arrives in the intent extra "tuserid".
 * On create it queries that user's tags, and the handler turns the reply into impressedList. It
 * then fills praiseList, the one list the grid adapter reads, with either received tags or the
 * SysInfo catalog lists to choose from. The two radio buttons switch currentSelect and refill
 * praiseList; grid clicks record a position per tab, and save sends the chosen tag ids. On one's
 * own page a click offers deletion instead, and all three server replies come back through
 * mHandler.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserImpress;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 用户印象页面
 *
 */
public class UserPraiseActivity extends BaseActivity {
	
	/*头部控件*/
	private ImageView backImageView;
	private ImageView mlearn_praise;
	private Button saveBtn;
	
	private final String PRAISE = "praise";   //夸赞列表
	/**
	 * Also the type value that getUserImpressListByType matches against each UserImpress, as
	 * PRAISE is.
	 */
	private final String SCOFF = "scoff";
	private long tuserid = 0;  //当前被操作用户的id
	
	/**
	 * -1 means nothing is selected. Each tab keeps its own position, so one praise and one scoff
	 * can both be chosen and saved together.
	 */
	private int selectPraisePos = -1;   //被选中的夸赞position
	private int selectScoffPos = -1;   //被选中的调侃position
	private String currentSelect = PRAISE;
	
	/*内容控件*/
	private GridView praiseGridView;   //印象GridView
	
	private RadioButton rb_users_praise;  //夸赞RadioButton
	private RadioButton rb_users_scoff;   //调侃RadioButton

	private List<UserImpress> impressedList;   //用户印象列表
	private List<UserImpress> praiseList;
	/**
	 * Set only from the query reply. While it is false and another user is shown, the tabs offer
	 * the catalog to pick from.
	 */
	private boolean isImpressedByme = false;   //是否评论过此用户

	private Dialog dialog;
	/*适配器*/
	private UserPraiseAdapter praiseAdaper;
	
	//服务接口
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	
	/**
	 * initView must run before initData, which sets the adapter and texts on the views initView
	 * finds. The query comes last so its reply finds the adapter and lists in place. The hint is
	 * shown only when viewing someone else, the same condition dispatchTouchEvent checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users_praise);
		
		// Defaults to 0 when the extra is absent.
		tuserid = this.getIntent().getLongExtra("tuserid", 0);
		initView();
		initData();
		//对于点赞和调侃的提示
		if(tuserid != SysInfo.getUserid()) {
			learnPraise();
		}else {
			mlearn_praise.setVisibility(View.GONE);
		}

		queryUserImpressList(tuserid);
	}
	
	private void initView(){
		mlearn_praise = (ImageView) findViewById(R.id.learn_praise);
		//头部控件
		backImageView = (ImageView) findViewById(R.id.view_head_back);
		saveBtn = (Button) findViewById(R.id.bt_save_users_praise);
		//内容控件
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
		impressedList = new ArrayList<UserImpress>();
		praiseList = new ArrayList<UserImpress>();
		
		// The adapter keeps this very list object, so every later change must clear and refill
		// praiseList and then notify, rather than assign a new list.
		praiseAdaper = new UserPraiseAdapter(this, R.layout.activity_users_praise_item, praiseList);
		praiseGridView.setAdapter(praiseAdaper);
		
		//初始化页面基础信息
		if(tuserid == SysInfo.getUserid()){
			rb_users_praise.setText("夸赞");
			rb_users_scoff.setText("调侃");
		}else{
			rb_users_praise.setText("夸赞TA");
			rb_users_scoff.setText("调侃TA");
		}
		//设置RadioButton选中状态文字颜色
		rb_users_praise.setTextColor(getResources().getColorStateList(R.color.radiobtn_title_text));
		rb_users_scoff.setTextColor(getResources().getColorStateList(R.color.radiobtn_title_text));
	}
	
	/**
	 * When another user is shown, any finger-down anywhere on the screen hides the hint and stores
	 * the learned flag. The hint therefore lasts at most until the first touch or the end of its
	 * animation.
	 */
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN && tuserid != SysInfo.getUserid()){
			boolean isLearned = SharedPreferencesUtility.getBoolean("learn_praise",false);
			if(isLearned == false){
				mlearn_praise.clearAnimation();
				mlearn_praise.setVisibility(View.GONE);
				SharedPreferencesUtility.putBoolean("learn_praise",true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Shows the hint only while the stored flag is false. The animation runs 500 ms and repeats 20
	 * times, so it makes 21 runs or about 10.5 seconds, moving the image 10 units down in Y. When
	 * it ends the hint hides and the flag is stored, the same result as an early touch.
	 */
	@SuppressLint("NewApi")
	private void learnPraise(){
		boolean isLearned = SharedPreferencesUtility.getBoolean("learn_praise",false);
		if(isLearned == false){
			mlearn_praise.setVisibility(View.VISIBLE);
			TranslateAnimation mlearnAction = new TranslateAnimation(UIHelper.getViewX(mlearn_praise), UIHelper.getViewX(mlearn_praise), UIHelper.getViewY(mlearn_praise),UIHelper.getViewY(mlearn_praise)+10);
			mlearnAction.setDuration(500);
			mlearnAction.setRepeatCount(20);
			mlearn_praise.startAnimation(mlearnAction);
			
			mlearnAction.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				@Override
				public void onAnimationEnd(Animation arg0) {
					mlearn_praise.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean("learn_praise",true);
				}
				
			});
		}else{
			mlearn_praise.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取指定列表中指定类型的印象
	 * @param list
	 * @param type
	 * @return
	 */
	private List<UserImpress> getUserImpressListByType(List<UserImpress> list,String type ){
		// Returns a new list in the source order that shares the same UserImpress objects, and it
		// is empty when nothing matches. The sharing matters because the delete path removes an
		// object from praiseList and then that same object from impressedList.
		List<UserImpress> target = new ArrayList<UserImpress>();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getType().equals(type)){
				target.add(list.get(i));
			}
		}
		return target;
	}
	/**
	 * 监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				//头部控件
				case R.id.view_head_back:
					finish();//返回
					break;
				case R.id.bt_save_users_praise:
					
					// The save button stays disabled until a grid click re-enables it, a set reply
					// arrives, or the request fails to send. With nothing selected no request goes
					// out, and it stays disabled until the next grid click.
					aq.id(R.id.bt_save_users_praise).getButton().setEnabled(false);
					
					String tag = "";
					// The positions index the SysInfo catalog lists, which the grid shows while
					// this user has not yet given an impression. When both are chosen the ids are
					// joined by a semicolon: praise tagid 12 and scoff tagid 30 send "12;30".
					if (selectPraisePos != -1 && selectScoffPos != -1) {
						//说明是夸赞和调侃都选中的
						String tagPraise = String.valueOf(SysInfo.getUserPraiseList().get(selectPraisePos).getTagid());
						String tagScoff = String.valueOf(SysInfo.getUserScoffList().get(selectScoffPos).getTagid());
						tag = tagPraise + ";" + tagScoff;
						setUserImpressTag(tag);
					}else if(selectPraisePos != -1) {
						tag = String.valueOf(SysInfo.getUserPraiseList().get(selectPraisePos).getTagid());
						setUserImpressTag(tag);
					}else if(selectScoffPos != -1) {
						tag = String.valueOf(SysInfo.getUserScoffList().get(selectScoffPos).getTagid());
						setUserImpressTag(tag);
					}
					break;
				case R.id.rb_users_praise:
					currentSelect = PRAISE;
					List<UserImpress> tagrtList;
					
					// Once this user has given an impression, or on one's own page, the tab shows
					// the received tags of its type. Otherwise it offers the whole catalog of that
					// type. The other tab's selection is kept.
					if(isImpressedByme  || tuserid == SysInfo.getUserid()){
						tagrtList = getUserImpressListByType(impressedList, PRAISE);
					}else{
						tagrtList = SysInfo.getUserPraiseList();
					}
					
					praiseList.clear();
					praiseList.addAll(tagrtList);
					praiseAdaper.notifyDataSetChanged();
					
					break;
				case R.id.rb_users_scoff:
					currentSelect = SCOFF;
					
					List<UserImpress> tagrtList1;
					
					// Same choice as the praise tab, for scoff tags.
					if(isImpressedByme || tuserid == SysInfo.getUserid()){
						tagrtList1 = getUserImpressListByType(impressedList, SCOFF);
					}else{
						tagrtList1 = SysInfo.getUserScoffList();
					}
					
					praiseList.clear();
					praiseList.addAll(tagrtList1);
					praiseAdaper.notifyDataSetChanged();
			
					break;
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {


		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			// Any grid click re-enables saving.
			aq.id(R.id.bt_save_users_praise).getButton().setEnabled(true);
			
			// The position is stored for the tab currently shown, so a click on the other tab does
			// not overwrite it.
			if (currentSelect.equals(PRAISE)) {
				selectPraisePos = position;
			} else if (currentSelect.equals(SCOFF)) {
				selectScoffPos = position;
			}
			// Only visible rows exist as children, and child i holds adapter position
			// getFirstVisiblePosition() + i. With first visible position 4, a click on position 6
			// highlights child 2 and clears the rest. Rows scrolled out of view get their
			// background from getView instead.
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				if (position == parent.getFirstVisiblePosition() + i) {
					// 设置选中状态背景
					parent.getChildAt(i).setBackgroundResource(R.drawable.user_praise_pressed_shape_bg);
				} else {
					parent.getChildAt(i).setBackgroundResource(0);
				}
			}
			// On one's own page a click asks whether to delete the tag. The isShowing check stops
			// repeated clicks from stacking dialogs.
			if(tuserid == SysInfo.getUserid()) {
				if (dialog == null || !dialog.isShowing()) {
					dialog = new AlertDialog.Builder(UserPraiseActivity.this).setTitle(R.string.lb_delete_express)
							.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									//这里执行删除印象的方法

									int tagid = praiseList.get(position).getTagid();
									removeUserImpressTag(tagid);
								}

							}).create();
					dialog.show();
				}
			}else {
				// Once an impression has been given, further clicks only tell the user so.
				if(isImpressedByme)
					UIHelper.showToast(UserPraiseActivity.this, R.string.lb_user_praise);
			}

		}
	};
	
	
	
	
	/**
	 * 适配器
	 *
	 */
	private class UserPraiseAdapter extends BaseAdapter {

		private Context content = null;
		private int resourceId = 0;

		private List<UserImpress> target = null;
		/**
		 * The text backgrounds cycle through these five colours by position.
		 */
		private int[] colorsId = new int[] {R.color.praise_1, R.color.praise_2, R.color.praise_3, R.color.praise_4, R.color.praise_5};
		
		public UserPraiseAdapter(Context c, int textViewResourceId,
				List<UserImpress> list) {
			content = c;
			this.resourceId = textViewResourceId;
			this.target = list;
		}

		public Object getItem(int position) {
			return target.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return target.size();
		}

		/**
		 * Recycled views are reused as they are, so every call resets background, text, delete
		 * icon and colour; nothing from an earlier row remains.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(content).inflate(resourceId, null);
			}
			
			TextView users_praise_txt = (TextView) convertView.findViewById(R.id.users_praise_txt);
			ImageView users_praise_del = (ImageView) convertView.findViewById(R.id.users_praise_del);
			
			//根据选中状态设置背景
			if (currentSelect.equals(PRAISE) && selectPraisePos == position) {
				convertView.setBackgroundResource(R.drawable.user_praise_pressed_shape_bg);
			} else if (currentSelect.equals(SCOFF) && selectScoffPos == position) {
				convertView.setBackgroundResource(R.drawable.user_praise_pressed_shape_bg);
			} else {
				convertView.setBackgroundResource(0);
			}
			
			UserImpress userImpress = target.get(position);
			// A count under 2 shows only the tag. Otherwise the count is appended, so tag "A" with
			// ntag 3 shows "A(3)".
			if (userImpress.getNtag() < 2) {
				users_praise_txt.setText(userImpress.getTag());
			}else {
				String tag = userImpress.getTag() + "(" + userImpress.getNtag() + ")";
				users_praise_txt.setText(tag);
			}
			if (tuserid == SysInfo.getUserid()) {
				users_praise_del.setVisibility(View.VISIBLE);
			}else {
				users_praise_del.setVisibility(View.GONE);
			}
			// Position 7 gives 7 % 5 = 2, the third colour.
			int indexColor = position % 5;//设置背景色依次显示
			users_praise_txt.setBackgroundResource(colorsId[indexColor]);
			
			return convertView;
		}
	}
	/**
	 * 处理设置、查询、删除印象的返回结果
	 */
	private Handler mHandler = new Handler(){
		
		// All three request results arrive here, told apart by msg.what, and arg1 carries the
		// result code.
		public void handleMessage(Message msg) {
			if(msg.what == Command.ID_setUserImpressTag){
				//设置印象

				aq.id(R.id.bt_save_users_praise).getButton().setEnabled(true);
				
				// Success clears both selections and closes the page. Any other code leaves the
				// page open with the save button enabled for another try.
				if(msg.arg1 == Constants.DONECODE_SUCCESS){
					selectPraisePos = -1;
					selectScoffPos = -1;
					UIHelper.showToast(UserPraiseActivity.this, R.string.lb_praise_success);
					finish();
					
				}else if (msg.arg1 == 101171) {
					//已经评价过此用户
					UIHelper.showToast(UserPraiseActivity.this, R.string.lb_user_praise);
				}
				
			}else if(msg.what == Command.ID_queryUserImpressList){
				//查询印象列表
				
				if(msg.arg1 ==  Constants.DONECODE_SUCCESS){
					//标签列表
					JSONObject body = (JSONObject) msg.obj;
					JSONArray list = JSONHelper.getJSONArray(body, "list", new JSONArray());
					// Entries are appended to impressedList, which is not cleared here, so every
					// successful reply adds to it.
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsonObject = (JSONObject) JSONHelper.getObject(list, i);
						int tagid = JSONHelper.getInt(jsonObject, "tagid");
						int ntag = JSONHelper.getInt(jsonObject, "ntag");
						
						// Each returned tagid maps to the catalog entry. A copy of it is given the
						// received count, so the shared catalog keeps no user's counts.
						UserImpress catalogImpress = SysInfo.getUserImpressObjById(tagid);
						UserImpress userImpress = new UserImpress();
						userImpress.setTag(catalogImpress.getTag());
						userImpress.setTagid(tagid);
						userImpress.setType(catalogImpress.getType());
						userImpress.setNtag(ntag);
						impressedList.add(userImpress);
					}
					
					// The praise list is shown first. It holds received praise tags on one's own
					// page or once this user has given an impression, and the praise catalog
					// otherwise.
					praiseList.clear();
					
					if(tuserid == SysInfo.getUserid()){
						List<UserImpress> tagetList = getUserImpressListByType(impressedList, PRAISE);
						praiseList.addAll(tagetList);
					}else{					
						//查看评论信息
						String impress = JSONHelper.getString(body, "impress");
						// A non-blank "impress" field means the viewing user has already given
						// this user an impression.
						if(StringUtility.isNotBlank(impress)){
							isImpressedByme = true;
							List<UserImpress> tagetList = getUserImpressListByType(impressedList, PRAISE);
							praiseList.addAll(tagetList);
						}else{
							isImpressedByme = false;
							praiseList.addAll(SysInfo.getUserPraiseList());
						}
					}

					// Saving is offered only to someone viewing another user who has not yet given
					// an impression.
					if(!isImpressedByme && tuserid != SysInfo.getUserid()){
						saveBtn.setVisibility(View.VISIBLE);
					}
					
					praiseAdaper.notifyDataSetChanged();
					
				}
			}else if (msg.what == Command.ID_removeUserImpressTag) {
				//删除印象
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					// The selection position is the row whose delete was confirmed. The object
					// taken out of praiseList is also removed from impressedList, so switching
					// tabs does not bring it back. Other result codes change nothing.
					if (currentSelect.equals(PRAISE) && selectPraisePos != -1) {
						UserImpress userImpress = praiseList.remove(selectPraisePos);
						impressedList.remove(userImpress);

						praiseAdaper.notifyDataSetChanged();
						selectPraisePos = -1;
					}else if(currentSelect.equals(SCOFF) && selectScoffPos != -1){
						UserImpress userImpress = praiseList.remove(selectScoffPos);
						impressedList.remove(userImpress);
						praiseAdaper.notifyDataSetChanged();
						selectScoffPos = -1;
					}
				}
			}
		}
		
	};
	
	/**
	 * 设置用户标签
	 * @param tagids
	 */
	private void setUserImpressTag(String tagids) {
		try {
			userReq.setUserImpressTag(tuserid, tagids, mHandler);
		} catch (NetworkException e) {
			// No reply will reach mHandler after this exception, so the button is re-enabled here
			// instead.
			aq.id(R.id.bt_save_users_praise).getButton().setEnabled(true);
			UIHelper.showToast(UserPraiseActivity.this, R.string.network_disabled);
		}
	}
	/**
	 * 删除用户标签
	 * @param tagid   印象id
	 */
	private void removeUserImpressTag(int tagid) {
		try {
			userReq.removeUserImpressTag(tagid, mHandler);
		} catch (NetworkException e) {
			// The row stays in the grid, because only a success reply removes it.
			UIHelper.showToast(UserPraiseActivity.this, R.string.network_disabled);
		}
	}
	
	/**
	 * The parameter carries the same id as the tuserid field, and the reply goes to mHandler's
	 * query branch.
	 */
	private void queryUserImpressList(long tuserid){
		try {
			userReq.queryUserImpressList(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(UserPraiseActivity.this , R.string.network_disabled);
		}
	}
	
	
	

	
}
