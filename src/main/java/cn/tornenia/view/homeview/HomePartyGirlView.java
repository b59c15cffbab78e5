/*
 * Shows a pull-to-refresh grid of DynamicInfo items under a banner. The grid is first filled from
 * the local database cache, then from paged server queries. Pull-down calls update, which goes
 * back to page 1, and pull-up calls loadMore, which moves to the next page; both send their
 * request through queryVideoList, and the results come back to mHandler. The handler reads
 * refreshMode and isLoadAll, which are set before each request, to decide whether to replace or
 * append the grid and the cache, and it steps the page back when the network fails. The Context
 * passed in must be an Activity, because item and banner clicks start activities for a result.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.VideoRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.PublishDynamicDetailActivity;
import cn.tornenia.view.homeview.adapter.HomePartyGirlAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePartyGirlView extends LinearLayout {
   

	private  Context mContext;
	private final  String Tag = "HomePartyGirlView";
	private BannerView home_partygirl_bannerview;//banner图
    
    private PullToRefreshView pull_content_refresh;    
    private GridView mGridView = null;;
    private HomePartyGirlAdapter mContentAdapter;
    private DynamicListAdapter mDynamicListAdapter;
        
    /**
     * Page number and page size for the server query; queryVideoList sends getPage() and
     * getCount(), and the handler compares each result's size with getCount() to find the last
     * page.
     */
    private Pagination mPage = new Pagination(16, 1);
    private int refreshMode = Constants.REQ_MODE_REFRESH; 
    private boolean isLoadAll = false;
    
    /**
     * mHandler, videoRequest and bannerClickListener are field initializers, so they are already
     * assigned when the constructor body runs. initView must run before initData, because initData
     * uses the grid and pull view that initView finds.
     */
    public HomePartyGirlView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.activity_home_partygirl, this, true);
		initView();
		initData();
	}

    private void initView() {  
    	
    	mDynamicListAdapter = new DynamicListAdapter(mContext);
    	
	    //广告栏
	    home_partygirl_bannerview = (BannerView) findViewById(R.id.home_partygirl_bannerview);	            
	    home_partygirl_bannerview.setBanner("hotvideo");
		home_partygirl_bannerview.setBannerClickListener(bannerClickListener);
	    
	    
        // 初始化布局、控键对象
        mGridView = (GridView) findViewById(R.id.content_rank_gridview);
        pull_content_refresh = (PullToRefreshView) findViewById(R.id.pull_content_refresh);    
        
        pull_content_refresh.setLocationNeed(false);
        
        pull_content_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				update();
			}
		});
		pull_content_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadMore();
			}
		});	        
    }
    
    private void initData() {
        mContentAdapter = new HomePartyGirlAdapter(mContext, new ArrayList<DynamicInfo>());
        mGridView.setAdapter(mContentAdapter);
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The clicked position is looked up directly in the adapter, and a null item is
				// ignored; mContext is cast to Activity, so any other context would throw here.
				DynamicInfo dynamicInfo = (DynamicInfo) mContentAdapter.getItem(arg2);							
				if (dynamicInfo != null) {	
        			Intent intent = new Intent(mContext, PublishDynamicDetailActivity.class);
        			intent.putExtra("infoid", dynamicInfo.getInfoid());
        			intent.putExtra("userid", dynamicInfo.getUserid());
        			intent.putExtra("username", dynamicInfo.getUsername());
        			intent.putExtra("isEnterSpace", true);
        			intent.putExtra("isOpenSoftInput", false);
        			intent.putExtra("flag", 1);
        			((Activity)mContext).startActivityForResult(intent, Constants.REQUEST_RANKING_HOT);
     			}
			}
		});

        // The pull view enters its refreshing state before the cached rows are loaded, so cached
        // content shows under the refreshing indicator.
        pull_content_refresh.setRefreshing();
        // 加载本地缓存
        loadDataFromDB();
    }
	
	
	/**
	 * Hands one item to the adapter's refreshData; a null item leaves the grid unchanged.
	 */
	public void doLoadPartyGirlDataFromDb(DynamicInfo dynamicInfo){
	  	if(dynamicInfo!=null){
	  		mContentAdapter.refreshData(dynamicInfo);
    	}

	}

    /**
     * Clearing isLoadAll and going back to page 1 lets pull-up loading work again after an earlier
     * query reached the last page.
     */
    private void update() {    	
    	refreshMode = Constants.REQ_MODE_REFRESH;    	
    	isLoadAll = false;
		mPage.setPage(1);
		// 从服务器查询数据
		queryVideoList();
    }

    /**
     * The page is advanced before the request is sent; on failure, queryVideoList or the handler
     * subtracts one again. For example, page 3 becomes 4 and then goes back to 3, so the next
     * pull-up asks for page 4 again.
     */
    private void loadMore() {      	
    	if (isLoadAll) {
    		Toast.makeText(mContext, mContext.getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
    		pull_content_refresh.onFooterRefreshComplete();
    	} else {
    		refreshMode = Constants.REQ_MODE_INCREASE;
    		mPage.setPage(mPage.getPage() + 1);	
    		// 从服务器查询数据
    		queryVideoList();
    	}
    }
    
    
    /**
     * Each database helper opens the DynamicListAdapter, does one operation and closes it, so no
     * connection is kept between calls; this one replaces the grid contents with the cached rows.
     */
    private void loadDataFromDB(){
    	  mDynamicListAdapter.open();
    	  List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoList(1);
    	  LogUtil.info(Tag, " size = "+dynamicInfoList.size());
    	  mDynamicListAdapter.close();
    	  mContentAdapter.updateData(dynamicInfoList);
    }
    
    private void clearDataFromDB(){
    	    mDynamicListAdapter.open();
			mDynamicListAdapter.clearAll(1);
    	    mDynamicListAdapter.close();
    }
    
    /**
     * 保存到本地数据库
     */
    private void savaDataToDB(List<DynamicInfo> dynamicInfosList){
    	LogUtil.info(Tag, "save size = "+dynamicInfosList.size());
    	mDynamicListAdapter.open();
    	mDynamicListAdapter.saveDynamicInfo(dynamicInfosList,1);
    	mDynamicListAdapter.close();
    }
    
    private void queryVideoList() {
    		try {
    			// Results are handled in mHandler. A NetworkException thrown here gets the same
    			// handling as the handler's network-failure branch: the showing indicator is
    			// ended, an incremental load gives back its page, and a toast is shown.
    			videoRequest.queryVideoList(mPage.getPage(), mPage.getCount(), 0, mHandler);
    		} catch (NetworkException e) {
    			if(refreshMode == Constants.REQ_MODE_REFRESH){
    				pull_content_refresh.onHeaderRefreshComplete();
    			} else if(refreshMode == Constants.REQ_MODE_INCREASE) {
    				pull_content_refresh.onFooterRefreshComplete();
    				mPage.setPage(mPage.getPage() - 1);
    			}
    			UIHelper.showToast(mContext, R.string.network_disabled);
    		}
    }
    
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int donecode = msg.arg1;
            
            if(msg.what == Command.ID_queryVideoList) {
            	if (donecode == Constants.DONECODE_SUCCESS) {
            		List<DynamicInfo> list = (List<DynamicInfo>)msg.obj;										
            		// 更新下view显示状态
            		if (refreshMode == Constants.REQ_MODE_REFRESH) {
            			// A refresh replaces the whole cache: old rows are cleared before the new
            			// first page is saved, and the grid contents are replaced rather than
            			// appended.
            			clearDataFromDB();
            			savaDataToDB(list);
            			pull_content_refresh.onHeaderRefreshComplete();            			
            			mContentAdapter.updateData(list);   
            		} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
            			// Loading more appends to both the grid and the cache, so earlier pages
            			// are kept.
            			pull_content_refresh.onFooterRefreshComplete();            			
            			mContentAdapter.addData(list);
            			savaDataToDB(list);
            		}
            		
            		// 检查一下用户的查询页码：如果已到达最后1页，则不允许再做加载更多的操作
            		if (list.size() < mPage.getCount()) {
            			isLoadAll = true;
            			refreshMode = Constants.REQ_MODE_INCREASE;
            		}
            	}
            } else if(msg.what == Constants.REQUEST_TIME_OUT) {
					Log.d(Tag, "refreshMode = " + refreshMode + " FAILED_NETWORK = " + Constants.DONECODE_FAILED_NETWORK);
					// Only the network-failure code is acted on; the other result codes in a
					// timeout message leave the indicators as they are.
					if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
	    				if(refreshMode == Constants.REQ_MODE_REFRESH){
	    					pull_content_refresh.onHeaderRefreshComplete();
	        			} else if(refreshMode == Constants.REQ_MODE_INCREASE) {
	        				pull_content_refresh.onFooterRefreshComplete();
	        				mPage.setPage(mPage.getPage() - 1);
	        			}            		
	    				UIHelper.showToast(mContext, R.string.network_disabled);
					}
                }
	    }
    };

    /**
     * Looked up by name from ApplicationContext when the view is constructed.
     */
    private VideoRequest videoRequest = (VideoRequest)ApplicationContext.getBean("videoRequest");
    
    /**
     * Each banner view carries its BannerInfo as its tag, and that item's URL is passed to
     * HomeBannerActivity as webUrl.
     */
    private OnClickListener bannerClickListener = new OnClickListener(){
		public void onClick(View v) {
			BannerInfo info = (BannerInfo) v.getTag();
			Intent intent = new Intent(mContext,HomeBannerActivity.class) ;
			intent.putExtra("webUrl", info.getUrl());
			((Activity)mContext).startActivityForResult(intent, 0);
			
		}};
	

    
}
