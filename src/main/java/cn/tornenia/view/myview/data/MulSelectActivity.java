/*
 * Lets the user pick profile options from one category and saves them on the server and in the
 * local database. The category is read from the "activitytype" intent extra. initData loads the
 * current user, and initView builds one check box per option, pre-checking the user's saved
 * choices. The shared onCheckedChangeListener keeps userTagMap in step with the boxes and caps it
 * at maxNum entries. Save joins the selected ids, posts them through wsRequest, and mHandler
 * applies the new value locally only when the server reports success.
 */
package cn.tornenia.view.myview.data;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.FlowLayout_3_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @功能：个人资料--多项选择Activity
 */
public class MulSelectActivity extends BaseActivity {
	
	/**
	 * Selects which profile field is edited: "tags", "attraction", "dstyle", "shape", "characters"
	 * or "hobby". It also becomes the JSON key sent on save.
	 */
	private String activityType;
	/**
	 * Acts as a set of selected tag ids, since key and value are always the same id, so repeated
	 * puts leave a single entry.
	 */
	private Map<String,String>userTagMap;//所选标签
    private FlowLayout_3_0 fl_mulselect_tag;
    private UserInfo mUserInfo;
    private UserInfoAdapter dbUserInfoAdapter;
    /**
     * Options shown for the current category, in display order. Each option's view also carries it
     * as its view tag.
     */
    private List<UserTags> userTagList;//可选标签
    /**
     * Stays 3 for every category except "attraction", where initView lowers it to 1.
     */
    private int maxNum = 3;//最多可选个数
    private ProgressDialog prgDialog;
    /**
     * Kept in a field so that mHandler, which runs after the reply arrives, can copy the same
     * joined string into mUserInfo.
     */
    private String newValue;//更新后的值
    private Context mContext;
 	//服务器通信接口
	private WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
    /**
     * initData must run before initView, because initView reads both activityType and mUserInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulselect);
        
        mContext = this;
        
        initData();
        
        initView();
        
        aq.id(R.id.iv_header_back).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        aq.id(R.id.tv_header_title).text(R.string.pay_result_title);
        // Joins the selected ids with ";" and sends them as {activityType: value}. For example,
        // keys "1001" and "1003" become "1001;1003;" and then "1001;1003". The order follows
        // HashMap iteration, not the on-screen order.
        aq.id(R.id.tv_mulselect_save).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//如果是标签编辑，必须选择至少一项。
				if("tags".equals(activityType)&&userTagMap.size()<=0){
					UIHelper.showToast(mContext, "请选择至少一项标签");
					return;
				}
				// The dialog opened here is closed either in mHandler when the reply comes or in
				// updateUserInfo's failure path.
				showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));
				String newStr = "";
				for(String str : userTagMap.keySet()){
					newStr += str+";";
				}
				// An empty selection, which only non-tag categories can reach, sends an empty
				// string; substring on "" would throw.
				if(newStr.length()>0){
					newValue = newStr.substring(0, newStr.length()-1);
				}else{
					newValue = "";
				}
				Map<String,Object>params = new HashMap<String,Object>();
				params.put(activityType, newValue);
				updateUserInfo(params);
			}
		});
    }
    
    /**
	 * @功能：初始化数据
	 */
    private void initData(){
    	// getExtras() is dereferenced directly, so the starting intent must carry extras with
    	// "activitytype".
    	activityType = this.getIntent().getExtras().getString("activitytype");
    	userTagMap = new HashMap<String, String>();
    	dbUserInfoAdapter = new UserInfoAdapter(this);
    	dbUserInfoAdapter.open();
		// Reads the stored profile of the signed-in user. The adapter is opened only for this read
		// and closed right after.
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
    }
    
    /**
	 * @功能：初始化控件
	 */
    private void initView(){
    	fl_mulselect_tag = (FlowLayout_3_0) aq.id(R.id.fl_mulselect_tag).getView();
    	// Each branch builds userTagList, then creates a box for each option, checks the ones
    	// already saved, records their ids in userTagMap, and adds the box to the flow layout.
    	if("tags".equals(activityType)){
        	//生成标签编辑界面
        	List<UserTags>tmp=SysInfo.getUsertagsList();//获取系统中所有标签
        	
    		userTagList = new ArrayList<UserTags>();
        	for(int i=0; i<tmp.size(); i++){
	    		// Keeps only the system tags whose sex matches the user's sex.
	    		if(tmp.get(i).getSex() == mUserInfo.getSex()){//只保留与用户性别相同的标签
	    			userTagList.add(tmp.get(i));
	    		}
    		}
        	
        	List<UserTags>tagsData = mUserInfo.getTaglist();//用户已选标签
    		for(int i=0; i<userTagList.size(); i++){
    			// getTagView has already attached the listener, so setChecked(true) below also
    			// runs it. The explicit put afterwards writes the same key again.
    			CheckBox checkBox = (CheckBox)getTagView(userTagList.get(i));
    			for(int j=0; j<tagsData.size(); j++){
    				if(userTagList.get(i).getTagid().equals(tagsData.get(j).getTagid())){
    					checkBox.setChecked(true);
    					userTagMap.put(userTagList.get(i).getTagid(), userTagList.get(i).getTagid());
    				}
    			}
    			checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    			fl_mulselect_tag.addView(checkBox);
    		}
        }else if("attraction".equals(activityType)){
        	//取对应的数组
    		maxNum = 1;//唯一的
    		// Attraction ids are positions counted from 1, so the first array entry gets id "1".
    		String[]attraction = getResources().getStringArray(R.array.array_myspace_attraction);
    		userTagList = new ArrayList<UserTags>();
    		for(int j=0;j<attraction.length;j++){
    			UserTags userTags = new UserTags();
    			userTags.setTagid((j+1+"")); //字符串化标签。
    			userTags.setTag(attraction[j]);
    			userTagList.add(userTags);
    		}
    		//设置已选择对象
        	List<UserTags> attractions = mUserInfo.getAttractionlist(this);
        	// The saved attraction is matched by display text, not by id, and only the first saved
        	// entry counts.
        	String attractioned = attractions.size()==0?"":attractions.get(0).getTag();
        	for(int i=0; i<userTagList.size(); i++){
        		CheckBox checkBox = (CheckBox)getTagView(userTagList.get(i));
        		if(userTagList.get(i).getTag().equals(attractioned)){
        			checkBox.setChecked(true);
        			userTagMap.put(userTagList.get(i).getTagid(), userTagList.get(i).getTagid());
	    		}
        		fl_mulselect_tag.addView(checkBox);
            }
        }else if("dstyle".equals(activityType)){
        	//获取对应的数组
        	String[]dstyle;
        	if(mUserInfo.getSex()==0){//女
        		dstyle=getResources().getStringArray(R.array.array_myspace_girlsdstyle);
        	}else{//男
        		dstyle=getResources().getStringArray(R.array.array_myspace_boysdstyle);
        	}
    		//标签编号头
        	int tagNoHead;
        	// Ids are offset plus position from 1. For sex 0 the first dress-style entry becomes
        	// "1001", otherwise "2001".
        	if(mUserInfo.getSex()==0){//女 从1000开始
        		tagNoHead=1000;
        	}else{//从2000
        		tagNoHead=2000;
        	}
        	userTagList = new ArrayList<UserTags>();
        	for(int j=0;j<dstyle.length;j++){
        		UserTags userTags = new UserTags();
        		userTags.setTagid(((j+1+tagNoHead)+"")); //字符串化标签。
        		userTags.setTag(dstyle[j]);
    			userTagList.add(userTags);
    		}
    		//设置已选择对象
    		List<UserTags> dstyleList = mUserInfo.getDstylelist(this);
    		for(int i=0; i<userTagList.size(); i++){
    			CheckBox checkBox = (CheckBox)getTagView(userTagList.get(i));
    			for(UserTags userTags : dstyleList){
    				if(userTags.getTagid().equals(userTagList.get(i).getTagid())){
    					checkBox.setChecked(true);
    					userTagMap.put(userTagList.get(i).getTagid(), userTagList.get(i).getTagid());
    				}
    			}
    			fl_mulselect_tag.addView(checkBox);
    		}
        }else if("shape".equals(activityType)){
        	//获取对应的数组
        	String[]shape;
        	if(mUserInfo.getSex()==0){//女
        		shape=getResources().getStringArray(R.array.array_myspace_girlsshape);
        	}else{//男
        		shape=getResources().getStringArray(R.array.array_myspace_boysshape);
        	}
    		//标签编号头
        	int tagNoHead;
        	// Shape, characters and hobby use the opposite offsets from dstyle. Sex 0 starts at
        	// 2001 and other values at 1001.
        	if(mUserInfo.getSex()==0){//女生
        		tagNoHead=2000;
        	}else{//男生
        		tagNoHead=1000;
        	}
        	userTagList = new ArrayList<UserTags>();
            for(int j=0;j<shape.length;j++){
        		UserTags userTags = new UserTags();
        		userTags.setTagid(((j+1+tagNoHead)+"")); //字符串化标签。
        		userTags.setTag(shape[j]);
    			userTagList.add(userTags);
    		}
        	
    		List<UserTags> shapeList = mUserInfo.getShapelist(this);
    		for(int i=0; i<userTagList.size(); i++){
    			CheckBox checkBox = (CheckBox)getTagView(userTagList.get(i));
    			for(UserTags userTags : shapeList){
    				if(userTags.getTagid().equals(userTagList.get(i).getTagid())){
    					checkBox.setChecked(true);
    					userTagMap.put(userTagList.get(i).getTagid(), userTagList.get(i).getTagid());
    				}
    			}
    			fl_mulselect_tag.addView(checkBox);
    		}
        }else if("characters".equals(activityType)){
        	//获取对应的数组
        	String[]shape;
        	if(mUserInfo.getSex()==0){//女
        		shape=getResources().getStringArray(R.array.array_myspace_girlscharacters);
        	}else{//男
        		shape=getResources().getStringArray(R.array.array_myspace_boyscharacters);
        	}
    		//标签编号头
        	int tagNoHead;
        	if(mUserInfo.getSex()==0){//女生
        		tagNoHead=2000;
        	}else{//男生
        		tagNoHead=1000;
        	}
        	userTagList = new ArrayList<UserTags>();
            for(int j=0;j<shape.length;j++){
        		UserTags userTags = new UserTags();
        		userTags.setTagid(((j+1+tagNoHead)+"")); //字符串化标签。
        		userTags.setTag(shape[j]);
    			userTagList.add(userTags);
    		}
    		List<UserTags> characterList = mUserInfo.getCharacterslist(this);
    		for(int i=0; i<userTagList.size(); i++){
    			CheckBox checkBox = (CheckBox)getTagView(userTagList.get(i));
    			for(UserTags userTags : characterList){
    				if(userTags.getTagid().equals(userTagList.get(i).getTagid())){
    					checkBox.setChecked(true);
    					userTagMap.put(userTagList.get(i).getTagid(), userTagList.get(i).getTagid());
    				}
    			}
    			fl_mulselect_tag.addView(checkBox);
    		}
        }else if("hobby".equals(activityType)){
        	//获取对应的数组
        	String[]shape;
        	if(mUserInfo.getSex()==0){//女
        		shape=getResources().getStringArray(R.array.array_myspace_girlshobby);
        	}else{//男
        		shape=getResources().getStringArray(R.array.array_myspace_boyshobby);
        	}
    		//标签编号头
        	int tagNoHead;
        	if(mUserInfo.getSex()==0){//女
        		tagNoHead=2000;
        	}else{//男
        		tagNoHead=1000;
        	}
        	userTagList = new ArrayList<UserTags>();
        	for(int j=0;j<shape.length;j++){
        		UserTags userTags = new UserTags();
        		userTags.setTagid(((j+1+tagNoHead)+"")); //字符串化标签。
        		userTags.setTag(shape[j]);
    			userTagList.add(userTags);
    		}
            //设置已选择对象
    		List<UserTags> hobbyList = mUserInfo.getHobbylist(this);
    		for(int i=0; i<userTagList.size(); i++){
    			CheckBox checkBox = (CheckBox)getTagView(userTagList.get(i));
    			for(UserTags userTags : hobbyList){
    				if(userTags.getTagid().equals(userTagList.get(i).getTagid())){
    					checkBox.setChecked(true);
    					userTagMap.put(userTagList.get(i).getTagid(), userTagList.get(i).getTagid());
    				}
    			}
    			fl_mulselect_tag.addView(checkBox);
    		}
        }
    }
    
    /**
	 * @功能：创建单个标签视图
	 * @param tagInfo
	 * @return
	 */
	@SuppressLint("NewApi")
	private View getTagView(UserTags tagInfo){
		// Inflated with a null parent, so the layout's root params are not applied until
		// FlowLayout_3_0 adds the view.
		CheckBox view = (CheckBox) LayoutInflater.from(this).inflate(R.layout.view_register_tag, null);
		// A null tagInfo returns a bare box with no tag object and no listener. The listener would
		// otherwise fail casting getTag().
		if(tagInfo!=null){
			view.setText(tagInfo.getTag());
			//设置背景色和字体色
			int tag1 = getResources().getColor(R.color.color_ffffff);
			int tag2 = getResources().getColor(R.color.color_BA9F70);
			StateListDrawable sd = UIHelper.getTagBg(this, tag2);
			// API level 16 and below take the older setBackgroundDrawable path; newer levels call
			// setBackground.
			if(Build.VERSION.SDK_INT<=16){
				view.setBackgroundDrawable(sd);//标签背景
			}else{
				view.setBackground(sd);
			}
			ColorStateList csl = UIHelper.getTagTextColor(tag1, tag2);
			view.setTextColor(csl);//字体颜色
			// The listener reads this UserTags back to find the id to add or remove.
			view.setTag(tagInfo);
			view.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		return view;
	}
	
	/**
	 * @功能：选项监听
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Relies on every box carrying a UserTags as its view tag, as set in getTagView.
			UserTags info = (UserTags)buttonView.getTag();
			if(isChecked){
				// The limit is checked before adding. With maxNum 3, a third check passes at size
				// 2, and a fourth at size 3 is refused.
				if(userTagMap.size()>=maxNum){
					UIHelper.showToast(MulSelectActivity.this, String.format(getString(R.string.errmsg_usertags_most), maxNum));
					// Unchecking re-enters this listener with isChecked false. The remove then
					// finds no such id and leaves the map unchanged.
					buttonView.setChecked(false);
					return;
				}
				userTagMap.put(info.getTagid(), info.getTagid());
			}else{
				userTagMap.remove(info.getTagid());
			}
		}
	};
	
    /**
	 * 更新用户信息
	 * */
	private void updateUserInfo(Map<String, Object>params){
		// Copies each parameter into the JSON body through JSONHelper.putObject; on save this is a
		// single key.
		JSONObject body = new JSONObject();
		//JSON封装
		for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			JSONHelper.putObject(body, entry.getKey(), entry.getValue());
		}
		System.out.println("更新用户信息："+body.toString());
		try {
			// The call is asynchronous. Its result arrives in mHandler as what =
			// Command.ID_updateUserInfo with the done code in arg1.
			wsRequest.excute(new HttpCMParameter("/service/excute",
					Command.ID_updateUserInfo, mHandler,
					HttpMethod.POST, body));
		} catch (NetworkException e) {
			e.printStackTrace();
			// The dialog shown before this call is dismissed on this path.
			cancleProgressDialog();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	/**
	 * Runs on the main thread and handles only the update reply; other message codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			int doneCode = Integer.valueOf(msg.arg1);
			switch (msg.what) {
			case Command.ID_updateUserInfo:
				// The dialog is dismissed for every reply code before the code is examined.
				cancleProgressDialog();
				// On success the same joined string sent to the server is written into the
				// matching UserInfo field. The record is then saved locally, and the caller
				// receives RESULT_OK.
				if(doneCode==Constants.DONECODE_SUCCESS){
					if("tags".equals(activityType)){
						mUserInfo.setTags(newValue);
					}else if("attraction".equals(activityType)){
						mUserInfo.setAttraction(newValue);
					}else if("dstyle".equals(activityType)){
						mUserInfo.setDstyle(newValue);
					}else if("shape".equals(activityType)){
						mUserInfo.setShape(newValue);
					}else if("characters".equals(activityType)){
						mUserInfo.setCharacters(newValue);
					}else if("hobby".equals(activityType)){
						mUserInfo.setHobby(newValue);
					}
					//更新
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(mUserInfo, true);
					dbUserInfoAdapter.close();
					//返回上一页
					setResult(RESULT_OK);
					finish();
				} else if (doneCode == 101021){
					UIHelper.showToast(mContext, R.string.lb_myspace_error101021_3_0);
				} else if (doneCode == 101022){
					UIHelper.showToast(mContext, R.string.lb_myspace_error101022_3_0);
				} else if (doneCode == 101023){
					UIHelper.showToast(mContext, R.string.lb_myspace_error101023_3_0);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**显示进度条*/
	private void showProgressDialog(String tipname){
		// The dialog is indeterminate and not cancelable, so it blocks input until
		// cancleProgressDialog closes it.
		prgDialog = ProgressDialog.show(MulSelectActivity.this, null, tipname, true, false);
	}
	
	/**取消进度条*/
	private void cancleProgressDialog(){
		// The null and isShowing checks make repeated calls harmless. Clearing the field ensures a
		// later call does nothing.
		if(prgDialog != null && prgDialog.isShowing()){
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
}
