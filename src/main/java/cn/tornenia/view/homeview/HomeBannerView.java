/*
 * Shows a swipeable, auto-advancing banner of ad images with a row of position dots under it, and
 * opens a web page, party detail or group detail when an image is tapped. updateData builds one
 * ImageView and one dot per AdInfo, hands the views to the inner pager adapter, and starts a
 * Timer. The timer's ticks are posted to mHandler, so the page advance runs on the main thread.
 * The adapter reports a huge page count and maps each position back with position % listSize, so
 * paging appears endless; onPageSelected maps positions the same way to choose which dot is
 * enlarged. Attaching to a window restarts the timer and detaching stops it.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.system.AdInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CutomViewPager3;
import cn.tornenia.view.group.GroupDetailActivity_3_0;
import cn.tornenia.view.party.PartyDetailActivity_3_0;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeBannerView extends LinearLayout {
	
	private RelativeLayout.LayoutParams layoutParams;
	private CutomViewPager3 vp_banner;//滑动视图
	private LinearLayout ll_index;//索引
	
	private Context mContext;
	
	private final String tag = "HomeBannerView";
	
	private List<ImageView> viewList;
	private List<AdInfo> infoList;
	private ImageView[] indexArray;
	
	private PartyPagerAdapter pagerAdapter;
	/**
	 * Number of pager views after updateData, duplicates included; 0 also makes the adapter report
	 * no pages.
	 */
	private int listSize = 0;
	/**
	 * Set to 2 only when a two-item list was doubled to four views; setData and onPageSelected
	 * then subtract 2 to get back the real dot count.
	 */
	private int addCount = 0;
	
	//定时器
	private Timer mTimer;
	
	//定时器的设定
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            curPageAdd();
        }
    };
	
    public HomeBannerView(Context context) {
        super(context);
        this.mContext = context;
		
        init();
    }
    
    public HomeBannerView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	this.mContext = context;
    	
    	init();
    }

	private void init(){
		//设置屏幕宽高
		int width = UIHelper.getScreenWidth(mContext) ;
		int inputW = 640;//输入图片默认640*400
		int inputH = 400;
		
		// Keeps the 640:400 aspect ratio of the source images at full screen width; the product is
		// divided in int arithmetic before Math.ceil, so e.g. width 1080 gives 400*1080/640 = 675.
		int height = (int) Math.ceil(inputH * width / inputW);
		
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		
		LayoutInflater.from(mContext).inflate(R.layout.activity_home_banner, this, true);
		RelativeLayout rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
		rl_banner.setLayoutParams(layoutParams);
		
		vp_banner = (CutomViewPager3) findViewById(R.id.vp_banner);
		ll_index = (LinearLayout) findViewById(R.id.ll_index);
		
		infoList = new ArrayList<AdInfo>();
		viewList = new ArrayList<ImageView>();
		vp_banner.setOnPageChangeListener(pagerListener);
	}
	
	public void updateData(List<AdInfo> list){
		
		LogUtil.info("size", list.size() + "");
		// Stops the old timer and drops the old views before anything is rebuilt, so an empty list
		// also leaves no timer running.
		reset();
		
		if(list.size() == 0){
			listSize = 0;
			// An empty list clears the pager and the dots; listSize 0 makes the adapter count 0
			// and keeps a later onAttachedToWindow from starting the timer.
			vp_banner.setAdapter(null);
			ll_index.removeAllViews();
			return;
		}
		
		infoList.clear();
		infoList.addAll(list);
		listSize = infoList.size();
		viewList = new ArrayList<ImageView>();
		indexArray = new ImageView[listSize];
		
		ll_index.removeAllViews();
		
		for(int i = 0; i < listSize; i++){
			ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_homegroup_party_cover, null);
			// The AdInfo rides on the view's tag so the shared mClickListener knows which ad was
			// tapped; a blank uuid leaves the layout's own image in place.
			img.setTag(infoList.get(i));
			img.setOnClickListener(mClickListener);
				
				if (StringUtility.isNotBlank(infoList.get(i).getUuid())){
					String url = FileUtility.getFileURL(infoList.get(i).getUuid(), 3);
					ImageLoaderUtil.loadImageUseBigDefaultImage(img, null, url);
				}
			viewList.add(img);
			
            ImageView indexImg = new ImageView(mContext);
            LayoutParams indLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
            indLayoutParams.setMargins(UIHelper.dip2px(mContext, 1), 0, UIHelper.dip2px(mContext, 1), 0);
            indexImg.setLayoutParams(indLayoutParams);
			indexArray[i] = indexImg;
			ll_index.addView(indexArray[i]);
		}
		
		//加2个图片，满足滑动条件
		if(listSize == 2){
			// Builds a second copy of both images, so four views cycle while only two dots exist;
			// addCount records this for setData and onPageSelected.
			for(int i = 0; i < listSize; i++){
				ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_homegroup_party_cover, null);
				img.setTag(infoList.get(i));
				img.setOnClickListener(mClickListener);
					
				if (StringUtility.isNotBlank(infoList.get(i).getUuid())){
					String url = FileUtility.getFileURL(infoList.get(i).getUuid(), 3);
					ImageLoaderUtil.loadImageUseBigDefaultImage(img, null, url);
				}
				viewList.add(img);
			}
			
			addCount = 2;
		}
		
		// A single ad hides the dots and turns off horizontal dragging on the custom pager.
		if(listSize == 1){
			ll_index.setVisibility(View.GONE);
			vp_banner.setMoveXOk(false);
		}else{
			ll_index.setVisibility(View.VISIBLE);
			vp_banner.setMoveXOk(true);
		}
		
		// From here on listSize counts views, not ads: two ads give 4.
		listSize = viewList.size();
		pagerAdapter = new PartyPagerAdapter(viewList);
		vp_banner.setAdapter(pagerAdapter);
		
		// Starts far from position 0 so the user can also swipe left; index is a multiple of
		// listSize, so e.g. 3 ads give 300, and 300 % 3 = 0 selects the first dot.
		int index = listSize * 100;
		vp_banner.setCurrentItem(index);
		
		int curIndex = index % listSize;
		setData(curIndex);
		
		//定时器调用
		startTimer();
	}
	
	/**
	 * Ticks first after 6 s and then every 6 s; the TimerTask runs on the timer's own thread, so
	 * it only posts message 0 and mHandler moves the pager on the main thread.
	 */
	private void startTimer(){
		if(mTimer == null && listSize > 1){
			// reset() or detaching has already cancelled any earlier timer, so only one timer runs at a time.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 6000, 6000);
		}
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Restarts the auto-advance when the view returns to a window, as long as there is more
		// than one page.
		startTimer();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		// Drops a tick already posted but not yet handled, so the pager is not moved after
		// detaching.
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}
	
	/**
	 * Called at the start of updateData; viewList.clear() empties the very list the old adapter
	 * was given, and removeAllViews detaches the old pages from the pager.
	 */
	private void reset(){
		addCount = 0;
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(viewList != null){
			viewList.clear();
			viewList = null;
		}
		indexArray = null;
		if(pagerAdapter != null){
			pagerAdapter = null;
		}
		
		vp_banner.removeAllViews();
	}
	
	/**
	 * index must be a real ad position in 0..len-1; that dot gets the 8 dp selected icon and every
	 * other dot the 5 dp plain icon.
	 */
	private void setData(int index){	
		int len = listSize;
		
		if(addCount == 2){
			// With two ads doubled to four views, indexArray holds only two dots, so the loop
			// stops at 2.
			len = listSize - 2;
		}
		
		for(int i = 0; i < len; i++){
			if(i == index){
				indexArray[i].setImageResource(R.drawable.icon_homegroup_party_index2);
				
				//设置宽高
				ViewGroup.LayoutParams layoutParams = indexArray[i].getLayoutParams();
				layoutParams.width = UIHelper.dip2px(mContext, 8);
				layoutParams.height = UIHelper.dip2px(mContext, 8);
				indexArray[i].setLayoutParams(layoutParams);
			}else{	
				indexArray[i].setImageResource(R.drawable.icon_homegroup_party_index1);
				
				//设置宽高
				ViewGroup.LayoutParams layoutParams = indexArray[i].getLayoutParams();
				layoutParams.width = UIHelper.dip2px(mContext, 5);
				layoutParams.height = UIHelper.dip2px(mContext, 5);
				indexArray[i].setLayoutParams(layoutParams);
			}
		}
	}
	
	/**
	 * Called once per timer tick; curPage is kept by onPageSelected, so each tick moves one page
	 * to the right.
	 */
	private void curPageAdd() {
        vp_banner.setCurrentItem(curPage + 1);
    }
	
	private int curPage;
	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener(){
	 	
		@Override
		public void onPageSelected(int index) {
			curPage = index;
			
			if(addCount == 2){
				// Maps the endless position back to a dot: with two ads doubled, listSize is 4,
				// and position 401 gives 401 % 2 = 1, the second dot.
				setData(index % (listSize - 2));
			}else{
				setData(index % listSize);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private class PartyPagerAdapter extends PagerAdapter {
		
		private List<ImageView> viewList;
		private boolean isRemove = true;
		
		public PartyPagerAdapter(List<ImageView> viewList){
			this.viewList = viewList;
		}
		
		public void updateData(List<ImageView> viewList1){
			viewList.clear();
			viewList.addAll(viewList1);
			
			//重新刷新数据
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// More than one page reports Integer.MAX_VALUE so swiping never reaches an end; 0 and
			// 1 give exactly that many pages.
			if(listSize == 0){
				return 0;
			}else if(listSize == 1){
				return 1;
			}else{
				return Integer.MAX_VALUE;
			}
		}
		
		@Override
		public boolean isViewFromObject(View paramView, Object object) {
			return paramView == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// isRemove is one flag for the whole adapter, set by the latest instantiateItem: if
			// that call had to pull its view out of a parent, removal here is skipped.
			if(isRemove){
				((ViewPager)container).removeView((View)object);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same few ImageViews are reused for every position, so a view may still be
			// attached elsewhere and is detached before being added.
			ImageView currentItem = viewList.get(position % listSize);
			
			  if(currentItem.getParent() != null){
				  ((ViewGroup)currentItem.getParent()).removeView(currentItem);
				  isRemove = false;
			   }else{
				   isRemove = true;
			   }
			
			   ((ViewPager) container).addView(currentItem);
			 	
			   return currentItem;
		}
		
	};
	
	/**
	 * 处理图片点击事件
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AdInfo info = (AdInfo) v.getTag();
			LogUtil.info(tag, info.getType());
			
			if(info == null){
				return;
			}
			
			// Only the types url, activity and group do anything. For activity and group the
			// content must parse as an integer id, or Integer.valueOf throws. mContext must be an
			// Activity for the casts.
			if(info.getType().equals("url")){
				
				Intent intent = new Intent(mContext, HomeBannerActivity.class);
				// The page address goes to HomeBannerActivity under the webUrl extra.
				intent.putExtra("webUrl", info.getContent());
				((Activity)mContext).startActivityForResult(intent, 0);
				
			}else if(info.getType().equals("activity")){
				Intent intent = new Intent(mContext, PartyDetailActivity_3_0.class);
				
				ActivityInfo activityInfo = new ActivityInfo();
				activityInfo.setActivityid(Integer.valueOf(info.getContent()));
				intent.putExtra("activityid", activityInfo);
				((Activity)mContext).startActivityForResult(intent, 0);
				
				
			}else if(info.getType().equals("group")){
				Intent intent = new Intent(mContext, GroupDetailActivity_3_0.class);
				
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setGroupid(Integer.valueOf(info.getContent()));
				intent.putExtra("groupinfo", groupInfo);
				((Activity)mContext).startActivityForResult(intent, 0);
			}
		}
	};	
}
