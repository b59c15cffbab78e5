/*
 * Runs the first-launch guide as a four-page swipe: three full-screen images built in code, then
 * an inflated last page with an enter button. Pressing that button, or dragging further on the
 * last page, calls gotoMain. gotoMain records that the guide has been seen and opens the login
 * screen. misScrolled carries state between page-scroll callbacks so a real page change can be
 * told apart from a drag against the end.
 */
package cn.tornenia.view.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.loginReg.LoginActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能：
 * 应用第一次使用 欢迎引导页
 */
public class IntroduceActivity extends  Activity {
	private ViewPager viewPager;
	/**
	 * Set false when a drag starts and true once the pager settles, so at idle it tells whether
	 * the drag actually moved a page.
	 */
	boolean misScrolled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(R.drawable.intro1);
		ids.add(R.drawable.intro2);
		ids.add(R.drawable.intro3);

		View page4 = LayoutInflater.from(this).inflate(R.layout.introduce_page4, null);
		final ImageView bt = (ImageView) page4.findViewById(R.id.btn_enter);
		bt.setVisibility(View.INVISIBLE);
		bt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				gotoMain();
			}
		});

		final ArrayList<View> pageviews = new ArrayList<View>();
		pageviews.add(buidImageView(R.drawable.intro1));
		pageviews.add(buidImageView(R.drawable.intro2));
		pageviews.add(buidImageView(R.drawable.intro3));
		pageviews.add(page4);
		final MyPagerAdapter mPagerAdapter = new MyPagerAdapter(ids, pageviews);
		viewPager.setAdapter(mPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            	@Override
			public void onPageSelected(int arg0) {}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 在最后一页继续滑动时进入登录页
				switch (arg0) {
				case 0:
					if (viewPager.getCurrentItem() == pageviews.size() - 1 && !misScrolled) {
						gotoMain();
					}
					misScrolled = true;
					break;
				case 1:
					misScrolled = false;
					break;
				case 2:
					misScrolled = true;
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void gotoMain() {
		// SplashActivity reads this key with default 1 and routes to this guide only while it is
		// 1.
		SharedPreferencesUtility.putInt("app_first_time_use",0);
		startActivity(new Intent(this, LoginActivity.class));
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	private ImageView buidImageView(int resId) {
		ImageView imageview = new ImageView(this);
		imageview.setImageResource(resId);
		// Fills the whole page, cropping whatever overflows.
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageview;
	}

	class MyPagerAdapter extends PagerAdapter {
		private ArrayList<Integer> ids;
		private ArrayList<View> views;
		public MyPagerAdapter(ArrayList<Integer> ids, ArrayList<View> pageViews) {
			this.ids = ids;
			this.views = pageViews;
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works here because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets instantiateItem add the same instance again when the page
			// scrolls back in; a view still attached to a parent cannot be added a second time.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
}
