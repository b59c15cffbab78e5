/*
 * Full-screen pager for a dynamic's photos. onCreate reads the small and big photo lists and the
 * starting position from the intent, builds one page view per small photo, then jumps to the
 * chosen page. When a page is instantiated it shows the small image from the disk cache. When a
 * page is shown first or selected later, its big image is loaded with a progress bar. currentPage
 * is 1-based and drives the index label, and tapping a photo closes the activity.
 */
package cn.tornenia.view.dynamic;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import photoview.PhotoView;
import photoview.PhotoViewAttacher;
import photoview.PhotoViewAttacher.OnPhotoTapListener;

/**
 * @ClassName: DynamicGalleryViewActivity 
 * @Description: 图片浏览器
 */
public class DynamicGalleryViewActivity extends BaseActivity {
	private final String Tag = "DynamicGalleryViewActivity";
	/**
	 * Page views shared with MyPagerAdapter, one per small photo, and matched by index with both
	 * photo lists.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();
	private ArrayList<String> photoBigList = new ArrayList<String>();
	private ArrayList<String> photoSmallList = new ArrayList<String>();
	private TextView mPageIndexTV;
	private TextView mPageCountTV;
	/**
	 * 1-based: page n uses index n-1 in mViewList and in both photo lists.
	 */
	private int currentPage = 0;//当前选定项
	private ViewPagerFixed mDynamicViewPager;
	private MyPagerAdapter mpagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_gallery_view);
		mDynamicViewPager = (ViewPagerFixed)findViewById(R.id.dynamic_page);
		mpagerAdapter = new MyPagerAdapter(mViewList);
		mDynamicViewPager.setAdapter(mpagerAdapter);
		mDynamicViewPager.setOnPageChangeListener(mpageChangeListener);
		Button btnDelete = (Button)findViewById(R.id.btn_delete);
		Button btnConfirm = (Button)findViewById(R.id.btn_confirm);
		mPageIndexTV = (TextView)findViewById(R.id.pageindex);
		mPageCountTV = (TextView)findViewById(R.id.pagecount);
		
		// The count label is set only when small photos are passed; the index label starts as 1/
		// and is then corrected by showCurrentImage.
		if(getIntent().hasExtra("photosmalllist")){
			ArrayList<String> photosList = getIntent().getStringArrayListExtra("photosmalllist");
			photoSmallList.addAll(photosList);
			mPageIndexTV.setText("1/");
			mPageCountTV.setText(photosList.size()+"");
		}
		if(getIntent().hasExtra("photobiglist")){
			List<String> photosList=getIntent().getStringArrayListExtra("photobiglist");
			photoBigList.addAll(photosList);
		}
		
		//获取当前选中的项
		if(getIntent().hasExtra("position")){
			// Converted to 1-based; for example, position 2 gives currentPage 3, the label 3/, and
			// pager item 2.
			currentPage = getIntent().getIntExtra("position", 0)+1;
		}
		Log.i("DynamicGalleryViewActivity", "currentPage = " + currentPage);
		// Pages are built from the small list, so the big list must be at least as long for every
		// page to get its big image.
		buildImageView(photoSmallList);
		showCurrentImage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the page views when the activity ends.
		mViewList.clear();
	}
	
	private void buildImageView(List<String> photolist) {
		//创建小图片list
		if(photolist != null){
			for(int i=0;i<photolist.size();i++)
			{
				View imageLayout = getLayoutInflater().inflate(R.layout.view_dynamic_viewpager_cell, null, false);
				mViewList.add(imageLayout); 
			}
			mpagerAdapter.notifyDataSetChanged();
		}
	}
	
	private OnPageChangeListener mpageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Pager positions are 0-based; for example, selecting position 0 shows 1/ and loads
			// photoBigList entry 0.
			currentPage = position+1;
			mPageIndexTV.setText(currentPage+"/");
			//加载大图片
			ImageLoaderUtil.loadImageWithProgressbar((PhotoView)mViewList.get(position).findViewById(R.id.image),
					(ProgressBar)mViewList.get(position).findViewById(R.id.loading),photoBigList.get(position));
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Requires currentPage to be at least 1, and both mViewList and photoBigList to hold index
	 * currentPage-1.
	 */
	private void showCurrentImage() {
		LogUtil.info(Tag, " ----" + photoBigList.get(currentPage-1));
		mPageIndexTV.setText(currentPage+"/");
		mDynamicViewPager.setCurrentItem(currentPage-1);
		// The big image is loaded here as well, because moving to the item that is already showing
		// (index 0) does not fire onPageSelected.
		ImageLoaderUtil.loadImageWithProgressbar((PhotoView)mViewList.get(currentPage-1).findViewById(R.id.image),
				(ProgressBar)mViewList.get(currentPage-1).findViewById(R.id.loading),photoBigList.get(currentPage-1));
	}
	
	private OnClickListener mbackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnPhotoTapListener monPhotoTapListener = new OnPhotoTapListener() {
		
		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
		}
	};
	
	private class MyPagerAdapter extends PagerAdapter
	{
		private ArrayList<View> views;
		public MyPagerAdapter(ArrayList<View> pageViews)
		{
			views = pageViews;
		}
		
		@Override
		public int getCount(){
            return views.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so the view and the key are
			// compared directly.
			return view==(object);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removed from the container; the view stays in views and is added again when the
			// page is next instantiated.
			container.removeView(views.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			// Views are reused from the list, not inflated here; each time a page is instantiated,
			// a new PhotoViewAttacher is attached with a tap handler that closes the activity.
			View v = views.get(position);
			PhotoView iv = (PhotoView)v.findViewById(R.id.image);
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
			mAttacher.setOnPhotoTapListener(monPhotoTapListener);
			// Shows the cached small image straight away if there is one; otherwise the page stays
			// blank until its big image loads on selection.
			Uri uri=ImageLoaderUtil.getDiskCacheImageUri(photoSmallList.get(position),DynamicGalleryViewActivity.this);
			if(uri!=null)
			{
				iv.setImageURI(uri);	
			}
			container.addView(v);
            return v;
		}
	}
}
