/*
 * Pages through local photo paths in a zoomable view, can delete the photo on screen, and reports
 * the remaining list back. currentPage follows the visible page through the page-change listener,
 * and drives both deletion and the "n/" counter. A delete removes the path, makes the adapter
 * rebuild every page and clamps the page index. Confirm, the back key and deleting the last photo
 * all go through back, which returns RESULT_OK with whatever is left.
 */
package cn.tornenia.view.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.ViewPagerFixed;

import com.example.commonlibrary.ImageLoaderUtility;

import java.util.ArrayList;

import photoview.PhotoView;

/**
 * @ClassName: PublishDynamicGalleryViewActivity
 * @Description: 发布前预览所选的本地图片, 可删除; 返回剩下的 "photolist"
 * 参数: photolist(本地路径), index(从0开始), canDelete
 */
public class PublishDynamicGalleryViewActivity extends BaseActivity implements OnClickListener {
	private final String Tag = "PublishDynamicGalleryViewActivity";
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	private ViewPagerFixed mViewPager;
	private MyPagerAdapter mPagerAdapter;
	private TextView mPageIndexTV;
	private TextView mPageCountTV;
	private int currentPage = 0;//当前页, 从0开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_gallery_view);
		if (getIntent().getStringArrayListExtra("photolist") != null) {
			mPhotoList.addAll(getIntent().getStringArrayListExtra("photolist"));
		}
		currentPage = getIntent().getIntExtra("index", 0);
		boolean canDelete = getIntent().getBooleanExtra("canDelete", false);

		mPageIndexTV = (TextView) findViewById(R.id.pageindex);
		mPageCountTV = (TextView) findViewById(R.id.pagecount);
		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnDelete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		btnDelete.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		mViewPager = (ViewPagerFixed) findViewById(R.id.dynamic_page);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// Clamped after the adapter is set, so an out-of-range index, or any index with an empty
		// list, falls back to page 0.
		if (currentPage < 0 || currentPage >= mPhotoList.size()) {
			currentPage = 0;
		}
		mViewPager.setCurrentItem(currentPage);
		showPageIndex();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_delete) {
			deleteCurrentPhoto();
		} else if (v.getId() == R.id.btn_confirm) {
			back();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/** 删除当前图片, 删完了就返回 */
	private void deleteCurrentPhoto() {
		// Nothing to delete when the list is empty; remove(currentPage) would otherwise fail.
		if (mPhotoList.isEmpty()) {
			return;
		}
		LogUtil.info(Tag, "delete " + mPhotoList.get(currentPage));
		mPhotoList.remove(currentPage);
		// getItemPosition returns POSITION_NONE, so this notification rebuilds every page from the
		// shorter list.
		mPagerAdapter.notifyDataSetChanged();
		if (mPhotoList.isEmpty()) {
			back();
			return;
		}
		// Deleting the last page moves back one. On page 2 of three photos, the list drops to two
		// and currentPage becomes 1; otherwise the next photo slides into the same index.
		if (currentPage >= mPhotoList.size()) {
			currentPage = mPhotoList.size() - 1;
		}
		mViewPager.setCurrentItem(currentPage);
		// Refreshed directly, because the total changed even when the index stayed the same.
		showPageIndex();
	}

	/** 返回剩下的图片 */
	private void back() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("photolist", mPhotoList);
		// Every exit through here sets RESULT_OK, including the back key, so the caller receives
		// the current list, deletions included.
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showPageIndex() {
		// The counter is split across two views, e.g. "2/" and "5". An empty list shows "0/".
		mPageIndexTV.setText((mPhotoList.isEmpty() ? 0 : currentPage + 1) + "/");
		mPageCountTV.setText(mPhotoList.size() + "");
	}

	private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps currentPage in step with swipes, so a delete removes the photo that is on
			// screen.
			currentPage = position;
			showPageIndex();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing identity is
			// enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后页面全部重建
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.view_dynamic_viewpager_cell, container, false);
			PhotoView iv = (PhotoView) v.findViewById(R.id.image);
			ImageLoaderUtility.loadImage(iv, "file://" + mPhotoList.get(position));
			container.addView(v);
			return v;
		}
	}
}
