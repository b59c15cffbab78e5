/*
 * Shows a horizontally paging carousel of party cards with a row of dot indicators under it.
 * updateData rebuilds every page view and dot from a list of ActivityInfo, then gives the views to
 * PartyPagerAdapter. The adapter reports a huge page count and maps each position back to a view
 * by modulo, so swiping appears endless. The page-change listener turns the pager position into an
 * item index, and setData enlarges the matching dot. listSize, addCount and viewList are shared by
 * the view, the listener and the adapter, and updateData sets them before attaching the adapter.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CountView.CountdownView;
import cn.tornenia.view.component.HomeGroupViewPager;
import cn.tornenia.view.party.PartyDetailActivity_3_0;

import java.util.ArrayList;
import java.util.List;

public class HomeGroupPartyView extends LinearLayout {

	private Context mContext;

	private RelativeLayout homegroup_party_cover;
	private TextView homegroup_party_clubname;
	private TextView homegroup_party_name;
	private TextView homegroup_party_theme;
	private TextView homegroup_party_time;
	private HomeGroupViewPager homegroup_party_viewpager;
	private LinearLayout homegroup_party_index;
	private ImageView[] indexArray;
	private List<ActivityInfo> infoList;
	private List<View> viewList;
	private RelativeLayout.LayoutParams layoutParams;
	private PartyPagerAdapter pagerAdapter;

	private int listSize = 0;
	private int addCount = 0;
	private int curPage;

	/**
	 * Each page view carries its ActivityInfo as its tag; a click opens the party detail screen
	 * with that object as the "activityid" extra. Because mContext is cast to Activity, the view
	 * must be built with an Activity context.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ActivityInfo activityInfo = (ActivityInfo) v.getTag();
			Intent intent = new Intent(mContext, PartyDetailActivity_3_0.class);
			intent.putExtra("activityid", activityInfo);
			((Activity) mContext).startActivityForResult(intent, 0);
		}
	};

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			curPage = arg0;
			// After two items are doubled into four views, listSize is 4, so listSize-2 recovers
			// the real count: page 401 gives 401 % 2 = 1, the second dot.
			if(addCount==2){
				setData(arg0 % (listSize-2));
			}
			else{
				setData(arg0 % listSize);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	public HomeGroupPartyView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.activity_homegroup_party, this, true);
		TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		tv_head_title.setText(getResources().getString(
				R.string.lb_home_groupparty_title));
		homegroup_party_viewpager = (HomeGroupViewPager) findViewById(R.id.homegroup_party_viewpager);
		homegroup_party_index = (LinearLayout) findViewById(R.id.homegroup_party_index);

		infoList = new ArrayList<ActivityInfo>();
		viewList = new ArrayList<View>();
		homegroup_party_viewpager.setOnPageChangeListener(pagerListener);

	}

	public void updateData(List<ActivityInfo> list) {
		LogUtil.info("size", list.size()+"");
		reset();
		// An empty list leaves the pager with no adapter and listSize 0, while reset has already
		// nulled viewList and indexArray.
		if (list.size() == 0) {
			homegroup_party_viewpager.setAdapter(null);
			listSize = 0;
			return;
		}
		infoList.clear();
		infoList.addAll(list);
		listSize = infoList.size();
		viewList = new ArrayList<View>();
		indexArray = new ImageView[listSize];
		homegroup_party_index.removeAllViews();
		
		for (int i = 0; i < listSize; i++){
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_groupparty_item, null);

			ImageView iv_groupparty_head = (ImageView) view.findViewById(R.id.iv_groupparty_head);
			CountdownView cv_countdown = (CountdownView) view.findViewById(R.id.cv_countdown);
			// Every page's countdown starts from the same constant, 5*60*60*1000 = 18,000,000, not
			// from the item's data.
			cv_countdown.start(5*60*60*1000L);
			
			view.setTag(infoList.get(i));
			view.setOnClickListener(mClickListener);
			if (StringUtility.isNotBlank(infoList.get(i).getCover())) {
				String logoUrl = FileUtility.getFileURL(infoList.get(i).getCover(), 2);
				LogUtil.info("url", logoUrl);
				ImageLoaderUtil.loadImageUseBigDefaultImage(iv_groupparty_head,
						null, logoUrl);
			}
			viewList.add(view);

			ImageView index = new ImageView(mContext);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(UIHelper.dip2px(mContext, 1), 0,
					UIHelper.dip2px(mContext, 1), 0);
			index.setLayoutParams(layoutParams);
			indexArray[i] = index;
			homegroup_party_index.addView(index);
		}
		
		// with exactly two items, duplicate the pages so the endless pager can scroll both ways
		if (listSize == 2) {
			for (int i = 0; i < listSize; i++) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.view_home_groupparty_item, null);
				ImageView iv_groupparty_head = (ImageView) view
						.findViewById(R.id.iv_groupparty_head);
				CountdownView cv_countdown = (CountdownView) view.findViewById(R.id.cv_countdown);
				cv_countdown.start(5*60*60*1000L);
				
				view.setTag(infoList.get(i));
				view.setOnClickListener(mClickListener);
				if (StringUtility.isNotBlank(infoList.get(i).getCover())) {
					String logoUrl = FileUtility.getFileURL(infoList.get(i)
							.getCover(), 2);
					LogUtil.info("url", logoUrl);
					ImageLoaderUtil.loadImageUseBigDefaultImage(
							iv_groupparty_head, null, logoUrl);
				}
				viewList.add(view);
			}
			addCount = 2;
		}
		// A single item hides the dots and passes false to setMoveXOk; two or more show the dots
		// and pass true.
		if (listSize == 1) {
			homegroup_party_index.setVisibility(View.GONE);
			homegroup_party_viewpager.setMoveXOk(false);
		}else{
			homegroup_party_index.setVisibility(View.VISIBLE);
			homegroup_party_viewpager.setMoveXOk(true);
		}
		
		// From here listSize counts page views, which equals the real count except for two items,
		// where it is 4; the adapter's modulo relies on this value.
		listSize = viewList.size();
		pagerAdapter = new PartyPagerAdapter(viewList);
		homegroup_party_viewpager.setAdapter(pagerAdapter);

		// Starting far from page 0 leaves room to swipe backward; with three items the pager opens
		// at page 300, and 300 % 3 = 0 selects the first dot.
		int index = listSize * 100;
		homegroup_party_viewpager.setCurrentItem(index);
		setData(index % listSize);
	}

	/**
	 * PartyPagerAdapter keeps the same list object, so clearing viewList here also empties the
	 * previous adapter's list. The pages already attached to the pager are dropped as well.
	 */
	private void reset() {
		addCount = 0;
		if (viewList != null) {
			viewList.clear();
			viewList = null;
		}
		indexArray = null;
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		homegroup_party_viewpager.removeAllViews();
	}

	private void setPartyItem(ActivityInfo info) {

	}

	private void setData(int index) {
		int size = listSize;
		// size is the number of dots, which leaves out the two duplicate views added for a
		// two-item list; index must be below it.
		if (addCount == 2) {
			size = listSize - 2;
		}

		for (int i = 0; i < size; i++) {
			if (i == index) {
				indexArray[i]
						.setImageResource(R.drawable.icon_homegroup_party_index2);
				ViewGroup.LayoutParams layoutParams = indexArray[i].getLayoutParams();
				layoutParams.width = UIHelper.dip2px(mContext, 8);
				layoutParams.height = UIHelper.dip2px(mContext, 8);
				indexArray[i].setLayoutParams(layoutParams);
			} else {
				indexArray[i]
						.setImageResource(R.drawable.icon_homegroup_party_index1);
				ViewGroup.LayoutParams layoutParams = indexArray[i].getLayoutParams();
				layoutParams.width = UIHelper.dip2px(mContext, 5);
				layoutParams.height = UIHelper.dip2px(mContext, 5);
				indexArray[i].setLayoutParams(layoutParams);
			}
		}
		setPartyItem(infoList.get(index));
	}

	private class PartyPagerAdapter extends PagerAdapter {

		private List<View> viewList;
		/**
		 * One flag is shared by all pages: the latest instantiateItem sets it, and it tells
		 * destroyItem whether to remove the view it is handed.
		 */
		private boolean isRemove = true;

		public PartyPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		public void updateData(List<View> viewList) {
			this.viewList.clear();
			this.viewList.addAll(viewList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int itemCount = 0;
			// Reads the outer listSize, not this adapter's list: with more than one page it
			// reports Integer.MAX_VALUE, so the pager never reaches an end.
			if (listSize == 0)
				itemCount = 0;
			if (listSize == 1)
				itemCount = 1;
			if (listSize > 1)
				itemCount = Integer.MAX_VALUE;
			return itemCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (isRemove) {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position % listSize);
			// With few views, a page can still be attached at another position when it is
			// requested again. It is therefore detached from its old parent first, and the next
			// destroyItem skips removal.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
				isRemove = false;
			} else {
				isRemove = true;
			}
			((ViewPager) container).addView(view);
			return view;
		}

	}

}
