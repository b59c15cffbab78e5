/*
 * Shows a pull-to-refresh list of home-page groups under a banner header. The list is filled by a
 * paged POST request whose reply arrives on mHandler. A location callback starts again at page 1
 * through onUpdate, and the footer gesture asks for the next page through onLoadMore. Both go
 * through queryIndexGroupList and share mPage, mEnumRefresh and isLoadAll. The handler stops the
 * matching refresh indicator, replaces or appends rows, caches page 1 in the local database, and
 * steps the page back when a load-more fails; at construction the cached page 1 is shown before
 * any network reply.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.IndexAdapter;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.homeview.adapter.HomeGroupAdapter;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeGroupView extends LinearLayout implements PullToRefreshView.OnUpdateLocationListener {
	private String Tag = "HomeGroupView";
	private Context mContext;
	private ListView home_homegroup_listview;
	private PullToRefreshView pull_homegroup_refresh;
	private HomeGroupAdapter homeGroupAdapter;
	private BannerView home_group_bannerview;
	private ImageView mIv_NetWarning;
	/**
	 * List handed to the adapter at creation; its size decides isLoadAll after each successful
	 * reply.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private Pagination mPage = new Pagination();
	/**
	 * Set once a reply leaves fewer rows than page times count; onLoadMore then only shows a
	 * no-more-records toast, until onUpdate clears it.
	 */
	private boolean isLoadAll = false;
	private String cityCode = "";
	private final String defaultCityCode = "010";
	// 刷新的类别：刷新，增量刷新
	private enum EnumRefresh {
		REFRESH, REFRESH_INCREASE
	};

	// 刷新方式
	private EnumRefresh mEnumRefresh = EnumRefresh.REFRESH;
	// 数据库为，主要用于保存第一页的数据
	private IndexAdapter dbIndexAdapter;
	// 服务
	private ActivityRequest mActivityRequest;
	private WSRequest wsRequest;

	/**
	 * The layout is inflated before initView because initView looks up children by id, and
	 * initView runs before initData because initData fills the adapter that initView creates.
	 */
	public HomeGroupView(Context context) {
		super(context);
		mActivityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
		wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.activity_home_group_view, this, true);
		initView();
		initData();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			// Runs for every message, so the header or footer spinner stops whether the reply
			// succeeded, timed out or was not recognised.
			finishLoadView();
			if (msg.what == Command.ID_queryIndexGroupList) {// 查询首页聚组
				mIv_NetWarning.setVisibility(View.GONE);
				if (doneCode == Constants.DONECODE_SUCCESS) {
					ArrayList<GroupInfo> list = (ArrayList<GroupInfo>) msg.obj;
					if (mEnumRefresh == EnumRefresh.REFRESH) {
						groupList.clear();
						homeGroupAdapter.updateData(list);
					} else if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
						homeGroupAdapter.addData(list);
					}
					// Only a non-empty first page is cached; initData reads this entry back under
					// the same command id and page 1.
					if (mPage.getPage() == 1 && list.size() > 0) {
						dbIndexAdapter.open();
						dbIndexAdapter.updateIndexByCommandId(Command.ID_queryIndexGroupList, mPage.getPage(), list.get(0).getJson().toString());
						dbIndexAdapter.close();
					}
					// Example: with count 10 on page 3 the threshold is 30; 24 rows mean the
					// server ran short, so further load-more is blocked.
					if (groupList.size() < mPage.getCount() * mPage.getPage()) {
						isLoadAll = true;
					}
				} else {
					// A failed load-more steps the page back, so the next footer pull asks for the
					// same page again.
					revertLoadMorePage();
					UIHelper.showToast(mContext, R.string.errmsg_send_error);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					revertLoadMorePage();
					if (home_homegroup_listview.getCount() - home_homegroup_listview.getHeaderViewsCount() == 0) {
						mIv_NetWarning.setVisibility(View.VISIBLE);
					}
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			} else {
				LogUtil.error(Tag, "首页俱乐部位置错误");
			}

		}
	};

	private void finishLoadView() {
		if (mEnumRefresh == EnumRefresh.REFRESH) {
			pull_homegroup_refresh.onHeaderRefreshComplete();
		} else if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
			pull_homegroup_refresh.onFooterRefreshComplete();
		}
	}

	/**
	 * Example: load-more raised page 2 to 3 and failed, so the page returns to 2; a full refresh
	 * leaves page 1 alone.
	 */
	private void revertLoadMorePage() {
		if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
			mPage.setPage(mPage.getPage() - 1);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void doLoadDataFromServer() {
		// 刷新bannerview
		home_group_bannerview.refreshBannerView();
	}

	public void refreshData() {
	}

	public void refreshCompelete() {
		pull_homegroup_refresh.onHeaderRefreshComplete();
		pull_homegroup_refresh.onFooterRefreshComplete();
	}

	private void initData() {
		// 初始化
		dbIndexAdapter = new IndexAdapter(mContext);
		dbIndexAdapter.open();
		// This local list shadows the groupList field, so the cached rows reach the adapter
		// without passing through that field.
		List<GroupInfo> groupList = dbIndexAdapter.queryIndexGroupListFromDb(Command.ID_queryIndexGroupList, 1);
		dbIndexAdapter.close();
		homeGroupAdapter.updateData(groupList);
	}

	private void initView() {
		home_group_bannerview = new BannerView(mContext);
		// 首页聚组
		home_group_bannerview.setBanner("indexgroup");
		home_group_bannerview.setBannerClickListener(bannerClickListener);

		mIv_NetWarning = (ImageView) findViewById(R.id.net_warning);
		pull_homegroup_refresh = (PullToRefreshView) findViewById(R.id.pull_homegroup_refresh);
		home_homegroup_listview = (ListView) findViewById(R.id.home_homegroup_listview);
		// 首页banner
		home_homegroup_listview.addHeaderView(home_group_bannerview);
		homeGroupAdapter = new HomeGroupAdapter(mContext, groupList);

		// 设置地理位置监听
		pull_homegroup_refresh.setLocationListener(this);
		// With location required, the pull view reports a position through onLocation or
		// doLocation before the list is queried.
		pull_homegroup_refresh.setLocationNeed(true);

		home_homegroup_listview.setAdapter(homeGroupAdapter);
		// 监听下拉刷新
		pull_homegroup_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				LogUtil.debug(Tag, "下拉刷新");

			}
		});
		// 监听上拉获取更多
		pull_homegroup_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				LogUtil.debug(Tag, "获取更多");
				// With no phone network the footer is closed at once and no page number is used
				// up.
				if (!NetworkHelper.checkPhoneNetWork(mContext)) {
					pull_homegroup_refresh.onFooterRefreshComplete();
					UIHelper.showToast(mContext, R.string.network_disabled);
				} else {
					onLoadMore();
				}

			}
		});
	}

	public void doLocation(AMapLocation location, boolean isLocationFailed) {
		// 这里需要进行地图的定位
		LogUtil.info(Tag, " location = " + location.getLatitude() + " -- " + location.getLongitude());
		// A true isLocationFailed takes the reported city code; otherwise the default code is
		// used.
		if (isLocationFailed) {
			cityCode = location.getCityCode();
		} else {
			// 如果错误，直接显示北京聚组
			cityCode = defaultCityCode;
		}
		// 查询首页聚组
		pull_homegroup_refresh.setRefreshing();
		onUpdate();

	}

	private View.OnClickListener bannerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each banner view carries its BannerInfo as its tag, and its URL is passed on as
			// "webUrl"; the cast below needs mContext to be an Activity.
			BannerInfo bannerinfo = (BannerInfo) v.getTag();
			Intent intent = new Intent(mContext, HomeBannerActivity.class);
			intent.putExtra("webUrl", bannerinfo.getUrl());
			((Activity) mContext).startActivityForResult(intent, 0);
		}
	};

	// 刷新
	private void onUpdate() {
		mEnumRefresh = EnumRefresh.REFRESH;
		mPage.setPage(1);
		isLoadAll = false;
		queryIndexGroupList();
	}

	// 获取更多，上拉获取更多
	private void onLoadMore() {
		if (isLoadAll) {
			UIHelper.showToast(mContext, R.string.msg_no_more_records);
			pull_homegroup_refresh.onFooterRefreshComplete();
		} else {
			mEnumRefresh = EnumRefresh.REFRESH_INCREASE;
			// The page is raised before the request is sent; revertLoadMorePage undoes this if the
			// send or the reply fails.
			mPage.setPage(mPage.getPage() + 1);
			queryIndexGroupList();
		}
	}

	// 查询
	private void queryIndexGroupList() {
		try {
			// The city code sent is read from SysInfo's last location on every query, replacing
			// any value doLocation stored.
			cityCode = SysInfo.getLastLocation().getCityCode();
			JSONObject dataJson = new JSONObject();
			JSONHelper.putString(dataJson, "citycode", cityCode);
			JSONHelper.putInt(dataJson, "page", mPage.getPage());
			JSONHelper.putInt(dataJson, "count", mPage.getCount());
			// mHandler is passed so the reply comes back as a message that the handler sorts by
			// its what code.
			wsRequest.excute(new HttpCMParameter("/service/excute", Command.ID_queryIndexGroupList, mHandler, HttpMethod.POST, dataJson));
		} catch (NetworkException e) {
			finishLoadView();
			revertLoadMorePage();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	@Override
	public void onLocation(AMapLocation location) {
		if (location != null) {
			LogUtil.info(Tag, "location = " + location.getLatitude() + "--" + location.getLongitude() + "--" + location.getAMapException().getErrorCode());
			int errorCode = location.getAMapException().getErrorCode();
			// Only a MapHelper.SUCCESS code starts a full refresh; any other code, or a null
			// location, just ends both indicators.
			if (errorCode == MapHelper.SUCCESS) {
				onUpdate();
			} else {
				// 错误代码
				refreshCompelete();
			}
		} else {
			// 错误代码
			refreshCompelete();
		}
	}

}
