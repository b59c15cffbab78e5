/*
 * Shows who a user follows or, when the "fans" extra is true, who follows them, for the user id
 * passed as "tuserid". In follow mode the list is first filled from the local database, then a
 * network query runs once the layout is attached and again on each pull-to-refresh. Replies arrive
 * on mHandler, which replaces the whole list in whichever adapter the mode selected. The fans
 * query sends tuserid and the current paging values, while the follow query sends neither.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.contact.adpter.UserFansAdapter;
import cn.tornenia.view.myview.adapter.AttentionAdapter;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description:关注列表; extra "fans" 为 true 时列粉丝(10221)
 */
public class AttentionActivity extends BaseActivity {
	private final String TAG="AttentionActivity";
	
	/**请求分页信息*/
	private Pagination page = new Pagination();
	/**下拉刷新状态*/
	private int refreshFlag = Constants.REQ_MODE_REFRESH;
	/**本地用户信息数据库*/
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
	/**网络请求*/
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	/**要查询的用户id*/
	private long tuserid;
	/**
	 * Bound in initData to the fans adapter or the follow adapter, never both.
	 */
	private ListView clv_attention_list;
	/**关注数据集合*/
	private List<AttentionInfo> mAttentionList;
	/**关注Adapter*/
	private AttentionAdapter mAttentionAdapter;
	/**下拉刷新*/
	private SwipeRefreshLayoutWithLocation swipeRefresh;
	/**粉丝列表*/
	private boolean fans;
	/**
	 * Created only in fans mode, and the handler touches it only when fans is true.
	 */
	private UserFansAdapter mFansAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_3_0);
		// initView must run first: initData sets the adapter on clv_attention_list and a listener
		// on swipeRefresh, both of which initView looks up.
		initView();
		initData();
	}

	private void initData() {
		//获得要查询用户id
		tuserid = getIntent().getLongExtra("tuserid", 0);
		
		// Created in both modes so the field is never null, though in fans mode nothing is shown
		// through it.
		mAttentionList = new ArrayList<AttentionInfo>();
		mAttentionAdapter= new AttentionAdapter(this, mAttentionList);
		// Defaults to false, so a missing extra means follow mode; in fans mode the title set by
		// initView is overwritten here.
		fans = getIntent().getBooleanExtra("fans", false);
		if (fans) {
			aq.id(R.id.tv_header_title).text(R.string.buddy_my_fans);
			mFansAdapter = new UserFansAdapter(this, new ArrayList<UserInfo>());
			mFansAdapter.setHeadClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The clicked head view's tag is cast to Long and passed on as the profile's
					// user id.
					startActivity(new Intent(AttentionActivity.this, OtherSpaceActivity.class).putExtra("tuserid", (Long) v.getTag()));
				}
			});
			clv_attention_list.setAdapter(mFansAdapter);
		} else {
			// Cached rows show at once, before the network reply replaces them.
			clv_attention_list.setAdapter(mAttentionAdapter);
			//加载从数据库关注列表
			loadAttentionFromDB();
		}
		
		//初始更新
		swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
			@Override
			public void onLoadMore() {
			}
			@Override
			public void OnRefreshWithLocation(AMapLocation location,
					Boolean isLoctionSucceed) {
				update();
			}
		});
		// Posting waits until the layout is attached, so the spinner is visible for the first
		// query.
		swipeRefresh.post(new Runnable() {

			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
                //下拉刷新
				update();
			}
		});
	}
	
	private void initView() {
		swipeRefresh=(SwipeRefreshLayoutWithLocation)aq.id(R.id.swipe_attention).getView();
		aq.id(R.id.tv_header_title).text(R.string.lb_ms_attention_title);
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
					finish();
			}
		});
		clv_attention_list=(ListView)aq.id(R.id.clv_attention_list).getView();
	}
	
	private Handler mHandler = new Handler(){
		// All three list commands arrive here, and only a success code stops the spinner and swaps
		// in new data.
		public void handleMessage(Message msg) {
			int donecode = msg.arg1;
			if(msg.what == Command.ID_queryAttentionList
					|| msg.what == Command.ID_querySelfAttentionList || msg.what == Command.ID_queryFansList){
				if(donecode == Constants.DONECODE_SUCCESS){
					swipeRefresh.setRefreshing(false);
					@SuppressWarnings("unchecked")
					List<AttentionInfo> attentionList = (List<AttentionInfo>) msg.obj;
					if (fans) {
						List<UserInfo> fansList = new ArrayList<UserInfo>();
						for (AttentionInfo fan : attentionList) fansList.add(fan.getUserInfo());
						mFansAdapter.updateData(true, fansList);
					} else {
						// Clear then add: each reply holds the full list, so old rows must not
						// remain.
						mAttentionList.clear();
						mAttentionList.addAll(attentionList);
						mAttentionAdapter.notifyDataSetChanged();
					}
				}
			}else if(msg.what == Constants.REQUEST_TIME_OUT){
				// On timeout the spinner stops, but the toast appears only when arg1 is the
				// network-failure code.
				swipeRefresh.setRefreshing(false);
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(AttentionActivity.this.getApplicationContext(), R.string.network_disabled);
				}
			}
		};
	};
	
	/**
	 * Description:重新更新关注列表<br/>
	 */
	private void update() {
		refreshFlag = Constants.REQ_MODE_REFRESH;
		// The mode picks the query, and in follow mode tuserid is not sent.
		if (fans) {
			queryFansList();
		} else {
			queryselfAttentionList();
		}
	}
	
	/**
	 * Description:增量更新关注列表<br/>
	 */
	@SuppressWarnings("unused")
	private void loadMore() {
		refreshFlag = Constants.REQ_MODE_REFRESH;
		page.setPage(page.getPage() + 1);
		queryAttentionList();
	}

	
	/**
	 * Description:加载关注列表<br/>
	 */
	private void loadAttentionFromDB(){
		// The database is opened only for these two reads and closed before the list is touched.
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		List<AttentionInfo> attentionList= dbUserInfoAdapter.queryUserAttentions(SysInfo.getUserid());
		dbUserInfoAdapter.close();

		// When the stored user's activity list size differs from the number of cached attentions,
		// the local attention version preference is reset to 0.
		if(userInfo.getActivityList().size() != attentionList.size() ){
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, 0);
		}
		mAttentionList.clear();
		mAttentionList.addAll(attentionList);
		mAttentionAdapter.notifyDataSetChanged();
	}
	
	/**请求网络获取关注信息<br/>*/
	private void queryAttentionList(){
		try {
			imReq.queryAttentionList(tuserid,page.getPage(), page.getCount(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	/**请求网络获取粉丝<br/>*/
	private void queryFansList(){
		try {
			// Sends the current Pagination values, which update does not change.
			imReq.queryFansList(tuserid, page.getPage(), page.getCount(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**请求网络获取关注信息<br/>*/
	private void queryselfAttentionList(){
		try {
			// Takes only the handler, with no user id and no page.
			imReq.querySelfAttentionList(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
}
