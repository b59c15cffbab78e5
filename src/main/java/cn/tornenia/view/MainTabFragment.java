package cn.tornenia.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.BadgeView;
import cn.tornenia.view.component.FastBlur;

@SuppressLint("NewApi")
public class MainTabFragment extends BaseFragment implements View.OnClickListener {
	
	private final String Tag = "MainTabFragment";
	
	public enum TabAction{
		HOME(0),		//主页
		DYNAMIC(1),		//动态
		DISCOVER(2),	//发现
		MESSAGE(3),		//消息
		MYSPACE(4);		//个人空间
		private int tabId;
		
		private TabAction(int id){
			tabId=id;
		}
	}

	/**
	 * Tab切换事件监听接口
	 */
	public interface OnTabClickListener{
		public void onTabClick(TabAction action);
	}
	
	private TabAction action;
	private LinearLayout homeRb;
	private LinearLayout dynamicRb;
	private LinearLayout discoverRb;
	private LinearLayout msgRb;
	private LinearLayout myspaceRb;
	private LinearLayout llMenu;
	private LinearLayout currentRb;

	private BadgeView msgBadgeView;
	private BadgeView dynamicBadgeView;
	
	private OnTabClickListener onTabClickListener;
	/* 消息提示数字的右间距 */
	private int right_margin;

	public MainTabFragment(){
		onTabClickListener=null;
		right_margin=0; 
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_tab,null);
        return view;
    }
    

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	llMenu = (LinearLayout) aq.id(R.id.ll_menu).getView();
    	homeRb =  (LinearLayout) aq.id(R.id.ll_home).getView(); 
    	dynamicRb = (LinearLayout) aq.id(R.id.ll_dynamic).getView();
    	discoverRb = (LinearLayout) aq.id(R.id.ll_discover).getView();
    	msgRb  = (LinearLayout) aq.id(R.id.ll_message).getView();
    	myspaceRb =(LinearLayout) aq.id(R.id.ll_myspace).getView();
    	
    	homeRb.setOnClickListener(this);
    	dynamicRb.setOnClickListener(this);
    	discoverRb.setOnClickListener(this);
    	msgRb.setOnClickListener(this);
    	myspaceRb.setOnClickListener(this);
    	
    	//默认激活主页
    	currentRb = homeRb;
    	action = TabAction.HOME;
    	
    	//设置已选中按钮
    	currentRb.getChildAt(0).setEnabled(false);
		currentRb.getChildAt(1).setEnabled(false);
		right_margin = UIHelper.dip2px(getActivity(), 5);

    }
    
    /**
     * 模糊效果
     * @param view
     */
    private void applyBlur(final View view) {
    	view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
    		@Override
    		public boolean onPreDraw() {
    			view.getViewTreeObserver().removeOnPreDrawListener(this);
    			view.buildDrawingCache();

    			Bitmap bmp = view.getDrawingCache();
    			Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(),
    					view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    			Canvas canvas = new Canvas(overlay);
    			canvas.translate(-view.getLeft(), -view.getTop());
    			canvas.scale(1f, 1f);
    			Paint paint = new Paint();
    			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
    			canvas.drawBitmap(bmp, 0, 0, paint);
    			float radius = 20;
    			overlay = FastBlur.doBlur(overlay, (int) radius, true);
    			llMenu.setBackground(new BitmapDrawable(getResources(),overlay));
    			return true;
    		}
    	});
    }
    
    /**
     * 模糊效果
     * @param view
     */
    private void blur(View view){
    	Bitmap overlay = null;
    	float radius = 20;
    	overlay = FastBlur.doBlur(overlay, (int)radius, true);
    	view.setBackground(new BitmapDrawable(getResources(),overlay));
    }

    @Override
	public void onClick(View v) {
    	LogUtil.info(Tag, "onClick");
		switch (v.getId()) {
		
		case R.id.ll_home:
			action = TabAction.HOME;
			if(currentRb != homeRb){
				//重置前一个RadioButton未选中状态
				currentRb.getChildAt(0).setEnabled(true);
				currentRb.getChildAt(1).setEnabled(true);
				
				//设置已选中按钮
				homeRb.getChildAt(0).setEnabled(false);
				homeRb.getChildAt(1).setEnabled(false);
				currentRb = homeRb;
			}
			break;
		case R.id.ll_message:
			action = TabAction.MESSAGE;
			if(currentRb != msgRb){
				//重置前一个RadioButton未选中状态
				currentRb.getChildAt(0).setEnabled(true);
				currentRb.getChildAt(1).setEnabled(true);
				
				//设置已选中按钮
				msgRb.getChildAt(0).setEnabled(false);
				msgRb.getChildAt(1).setEnabled(false);
				currentRb = msgRb;
			}
			break;			
		case R.id.ll_dynamic:
			action = TabAction.DYNAMIC;
			if(currentRb != dynamicRb){
				//重置前一个RadioButton未选中状态
				currentRb.getChildAt(0).setEnabled(true);
				currentRb.getChildAt(1).setEnabled(true);
				
				//设置已选中按钮
				dynamicRb.getChildAt(0).setEnabled(false);
				dynamicRb.getChildAt(1).setEnabled(false);
				currentRb = dynamicRb;
			}
			break;			
		case R.id.ll_myspace:
			action = TabAction.MYSPACE;
			if(currentRb != myspaceRb){
				//重置前一个RadioButton未选中状态
				currentRb.getChildAt(0).setEnabled(true);
				currentRb.getChildAt(1).setEnabled(true);
				
				//设置已选中按钮
				myspaceRb.getChildAt(0).setEnabled(false);
				myspaceRb.getChildAt(1).setEnabled(false);
				currentRb = myspaceRb;
			}
			break;			
		case R.id.ll_discover:
			action = TabAction.DISCOVER;
			break;			
		}
		
		if(onTabClickListener != null){
			onTabClickListener.onTabClick(action);
		}
	}
	
	/**
	 * 设置Tab切换事件监听器
	 * @param l
	 */
	public void setOnTabClickListener(OnTabClickListener l){
		this.onTabClickListener = l;
	}
	
	/**
	 * 设置消息数量
	 */
	public void setMessageNum(){
		LatestMessageAdapter lmAdapter = new LatestMessageAdapter(getActivity());
		lmAdapter.open();
        int num = lmAdapter.getTotalUnread();
        lmAdapter.close();
        if(msgBadgeView==null){
        	msgBadgeView=new BadgeView(getActivity());
        	msgBadgeView.setBadgeMargin(0, 0, right_margin, 0);
        	msgBadgeView.setTargetView(msgRb);
        }
        if(num>0){
			msgBadgeView.setVisibility(View.VISIBLE);
			msgBadgeView.setBadgeCount(num);
		}else{
			msgBadgeView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置新朋友数量
	 */
	public void setInventNum(){
		BuddyInventReqAdapter inventAdapter = new BuddyInventReqAdapter(getActivity());
        inventAdapter.open();
		int num = inventAdapter.getTotalUnreads();
        inventAdapter.close();
        int nfans = SharedPreferencesUtility.getInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
        Log.i(Tag, "nfans = " + nfans);
        int total = num + nfans;
	}
	
	/**
	 * 设置动态数量 
	 */
	public void setDynamicNum(){
		int dynamic_count = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);
		if(dynamicBadgeView==null){
			dynamicBadgeView = new BadgeView(getActivity());
			dynamicBadgeView.setBadgeMargin(0, 0, right_margin, 0);
			dynamicBadgeView.setTargetView(dynamicRb);		
		}
		if(dynamic_count>0){
			dynamicBadgeView.setVisibility(View.VISIBLE);
			dynamicBadgeView.setBadgeCount(dynamic_count);
		}else{
			dynamicBadgeView.setVisibility(View.INVISIBLE);
		}
	}
}
