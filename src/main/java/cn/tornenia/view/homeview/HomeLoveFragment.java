/*
 * Shows a grid of dynamic entries on the home page, refreshed by a swipe layout that first obtains
 * a location. A successful location reports the city through callBack and loads page 1, and a
 * failed one reports a failure text; the layout's load-more event asks for the next page.
 * queryVideoList sends longitude, latitude, city code, a sex filter and paging to the request
 * bean. mHandler then replaces or appends listDataItem according to refreshMode, and steps the
 * page back after a network timeout during load-more.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.homeview.adapter.HomeLoveAdapter;
import cn.tornenia.view.homeview.interf.HomeCallBack;
import cn.tornenia.view.video.VideoRecorderActivity;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

public class HomeLoveFragment extends BaseFragment implements View.OnClickListener {

	private CustomGridView loveGridView;
	private SwipeRefreshLayoutWithLocation swipeLayout;
	private Context context;
	private RecommAndDynamicRequest recAndDynReq;
	private List<DynamicInfo> listDataItem;
	private final String Tag = "HomeLoveFragment";
	private RecommAndDynamicRequest mRecAndDynReq;
	private HomeCallBack callBack;
	/**
	 * Read by mHandler and by the catch block to choose between stopping the refresh spinner and
	 * stopping load-more.
	 */
	private int refreshMode = Constants.REQ_MODE_REFRESH;
	private Pagination mPage = new Pagination(16, 1);
	private HomeLoveAdapter dynamicAdapter2 = null;
	private UserInfoAdapter dbInfoAdapter = null;
	private UserInfo myInfo = null;

	public HomeLoveFragment() {
		mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_love, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();

		dbInfoAdapter = new UserInfoAdapter(context);
		dbInfoAdapter.open();
		// The current user's record is loaded once here; queryVideoList reads its sex, so this
		// runs before any refresh.
		myInfo = dbInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbInfoAdapter.close();

		loveGridView = (CustomGridView) view.findViewById(R.id.gv_home_love);
		view.findViewById(R.id.ll_love_publish).setOnClickListener(this);
		swipeLayout = (SwipeRefreshLayoutWithLocation) aq.id(R.id.swipe_love).getView();
		// With location required, refreshes arrive through OnRefreshWithLocation together with the
		// location result.
		swipeLayout.setIsLocationNeed(true);
		recAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
		listDataItem = new ArrayList<DynamicInfo>();
		dynamicAdapter2 = new HomeLoveAdapter(context, listDataItem);
		loveGridView.setAdapter(dynamicAdapter2);
		swipeLayout.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
			@Override
			public void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed) {
				if (isLoctionSucceed) {
					// setCallBack must have been called before the first refresh reaches this
					// point.
					callBack.onCallBack(location.getCity());
					update();
				} else {
					callBack.onCallBack(context.getString(R.string.lb_home_city_failed));
					swipeLayout.setRefreshing(false);
				}
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		// Posted to the view's queue, so the spinner is switched on after the current setup has
		// finished.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
			}
		});
	}

	/**
	 * 刷新、加载更多
	 */
	private void update() {
		refreshMode = Constants.REQ_MODE_REFRESH;
		mPage.setPage(1);
		queryVideoList();
	}

	private void loadMore() {
		refreshMode = Constants.REQ_MODE_INCREASE;
		mPage.setPage(mPage.getPage() + 1);
		queryVideoList();
	}

	/**
	 * 查询缘首页信息
	 */
	private void queryVideoList() {
		try {
			// Example: a stored sex of 1 gives sexType 0, and a stored 0 gives 1, so the query
			// always asks for the other value.
			int sexType = myInfo.getSex() != 0 ? 0 : 1;

			AMapLocation location = SysInfo.getLastLocation();
			mRecAndDynReq.queryDeclarationInfoList(location.getLongitude(), location.getLatitude(), location.getCityCode(), sexType, mPage.getCount(), mPage.getPage(),
					mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
			// A failure while sending stops whichever indicator is active; for load-more it also
			// undoes the page step made in loadMore.
			if (refreshMode == Constants.REQ_MODE_REFRESH) {
				swipeLayout.setRefreshing(false);
			} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
				swipeLayout.setLoadMore(false);
				mPage.setPage(mPage.getPage() - 1);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int donecode = msg.arg1;
			if (msg.what == Command.ID_queryDeclarationInfoList) {
				if (donecode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					List<DynamicInfo> list = (List<DynamicInfo>) msg.obj;
					// A refresh clears and refills the same list object, because the adapter holds
					// that object and notifyDataSetChanged redraws from it.
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						swipeLayout.setRefreshing(false);
						listDataItem.clear();
						listDataItem.addAll(list);
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						swipeLayout.setLoadMore(false);
						listDataItem.addAll(list);
					}
					dynamicAdapter2.notifyDataSetChanged();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						swipeLayout.setRefreshing(false);
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						swipeLayout.setLoadMore(false);
						// Example: loadMore moved page 2 to 3 and the request timed out, so the
						// page returns to 2 and the next pull retries page 3.
						mPage.setPage(mPage.getPage() - 1);
					}
				}
			}
		}
	};

	public void setCallBack(HomeCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_love_publish:
			Intent intent = new Intent(context, VideoRecorderActivity.class);
			intent.putExtra("from", 2);
			context.startActivity(intent);
			break;
		default:
			break;
		}

	}

}
