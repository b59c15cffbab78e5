/*
 * Shows a pull-to-refresh, pageable feed of nearby posts in a ListView and keeps the latest pages
 * cached in a local table (always queried with type 2). Requests go out through
 * RecommAndDynamicRequest or WSRequest with mHandler as the callback, and every reply comes back
 * to that one Handler, which dispatches on msg.what. Before each request the caller stores state
 * that the handler reads when the reply arrives: mRefreshFlag for list queries, indexOfList for
 * deletes, and praisingItems for praises. Row buttons reach actions through one shared click
 * listener, and the scroll listener pauses videos that are dragged out of view.
 */
package cn.tornenia.view.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.MathUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.dynamic.adapter.DynamicAdapter2;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.pub.recorder.VideoPlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DynamicView extends LinearLayout{
	private final String Tag = "DynamicView";
    private Context mContext;
    private ListView mListView;
    private SwipeRefreshLayoutWithLocation swipeRefresh;
    private DynamicAdapter2 mDynamicAdapter2;
    private Pagination page = new Pagination();
    private List<DynamicInfo> mListItems;
    private boolean isOpenSoftInput = false;//点击评论是否立即打开输入框
    /**
     * Row position of the post whose delete reply is pending; deleteDynamic sets it, and the
     * handler reads it back, bounds-checked, for the delete replies.
     */
    private int indexOfList;
    /** 等待应答的点赞动态, 按请求顺序 */
    private LinkedList<DynamicInfo> praisingItems = new LinkedList<DynamicInfo>();
    
    
    private RelativeLayout mbtn_photoCountRela;
    /**
     * Last scroll state reported by the ListView; onScroll reads it so videos are paused only
     * while the user drags.
     */
    private int scrollState_ = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Set by update() or loadmore() just before a query; the handler reads it on reply to decide
     * between replacing the list and appending to it.
     */
    private int mRefreshFlag = Constants.REQ_MODE_REFRESH;
    private DynamicListAdapter mDynamicListAdapter;
    /**
     * Greeting texts picked in initView from the user's own sex; after a successful praise, one of
     * them is sent to the post's author as a private message.
     */
    private String[] hiStr = null;
    private RecommAndDynamicRequest mRecAndDynReq;
    private UserInfoAdapter dbUserInfoAdapter = null;
    private UserInfo myInfo = null;
    
    /**
     * The layout is inflated before initView() because initView looks up the list and swipe views
     * inside it; the request bean must also exist by then.
     */
    public DynamicView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	LayoutInflater.from(context).inflate(R.layout.activity_home_dynamic, this, true);
    	mContext = context;
    	mRefreshFlag = Constants.REQ_MODE_REFRESH;
    	mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
    	initView();
    }
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the server result code, and 0 means success for each command handled
			// below.
			int donecode = Integer.valueOf(msg.arg1);
			//查询动态列表
			if (msg.what == Command.ID_queryNearbyDynamicInfoList) {
				System.out.println("ID_queryDynamicInfoList");
				List<DynamicInfo> recInfoList = (ArrayList<DynamicInfo>) msg.obj;
				if ( donecode == 0) {
					// A successful refresh drops both the in-memory rows and the cached table,
					// then stores and shows only the new first page.
					if (mRefreshFlag == Constants.REQ_MODE_REFRESH ) {
						mListItems.clear();
						clearDataFromDB();
						savaDataToDB(recInfoList);
						mListItems.addAll(recInfoList);
						mDynamicAdapter2.notifyDataSetChanged();
						swipeRefresh.setRefreshing(false);
						// The adapter is notified as soon as the list contents change. The list
						// jumps back to the top 200 ms later, on this same handler.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mDynamicAdapter2.notifyDataSetChanged();
								mListView.setSelection(0);
							}
						} , 200);
					} else if (mRefreshFlag == Constants.REQ_MODE_INCREASE) {
						swipeRefresh.setLoadMore(false);
						savaDataToDB(recInfoList);
						mListItems.addAll(recInfoList);
						mDynamicAdapter2.notifyDataSetChanged();
					}
				}else {
					// On failure the cached rows are shown instead. A failed load-more also steps
					// the page back by one, so after page 3 fails the next loadmore() asks for
					// page 3 again.
					loadDataFromDB();
					if (mRefreshFlag == Constants.REQ_MODE_REFRESH) {
						swipeRefresh.setRefreshing(false);
					} else if (mRefreshFlag == Constants.REQ_MODE_INCREASE) {
						swipeRefresh.setLoadMore(false);
						page.setPage(page.getPage() - 1);
					}
				}
			}else if (msg.what == Command.ID_deleteDynamicInfo) {//删除动态
				if (donecode == 0) {
					//清除列表中的数据
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						DynamicInfo mCurrentDynamicInfo = mListItems.get(indexOfList);//获得当前栏目的动态
						if(mCurrentDynamicInfo != null){
							deleteDynamicLocalData(mCurrentDynamicInfo.getInfoid());//删除数据库中的动态		
						}
						mListItems.remove(indexOfList);
						mListView.setAdapter(mDynamicAdapter2);
						mDynamicAdapter2.notifyDataSetChanged();
					}
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_publish_delete_dynamic));
				}else if(donecode == 108051){//不是自己所发动态
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			}else if (msg.what == Command.ID_sendDynamicReply) {//"顶"或"Hi"动态
				System.out.println("ID_sendDynamicReply");
				// The queue is polled before the result code is checked, so a failed reply still
				// takes its entry and later replies stay matched to their own posts.
				DynamicInfo mCurrentDynamicInfo = praisingItems.poll();//按请求顺序取点赞的动态
				if (donecode == 0) {
					// On success arg2 holds the new reply id, which is stored as the post's praise
					// id in memory and in the cache.
					int replyid = msg.arg2;
					if (mCurrentDynamicInfo != null) {
							updateDynamicLocalData(mCurrentDynamicInfo.getInfoid(), replyid);//更新数据库
							mCurrentDynamicInfo.setPraiseid(replyid);
							mCurrentDynamicInfo.setNpraise(mCurrentDynamicInfo.getNpraise()+1);
							mDynamicAdapter2.notifyDataSetChanged();
							PrivateChatHelper mChatHelper = new PrivateChatHelper();
							// One greeting is taken from hiStr by random index and sent as a
							// private message to the post's author.
							String content = hiStr[MathUtil.getRandom(hiStr.length - 1)];
							mChatHelper.sendPrivateMessage(0, content, mCurrentDynamicInfo.getUserid(), false);
					}
				}else if(donecode == 108061){//动态不存在
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_dynamic_not_exist));
				}else if(donecode == 108062){//动态已删除
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_dynamic_deleted));
				}else if(donecode == 108063){
				}else if(donecode == 108064){//动态内容不合法
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_publish_dynamic_illgal));
				}
			}else if (msg.what == Command.ID_deleteDynamicReply) {
				System.out.println("ID_deleteDynamicReply");
				// Undoing a praise resets the praise id to 0 and lowers the count by one for the
				// row at indexOfList.
				if (donecode == 0) {
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						DynamicInfo mCurrentDynamicInfo = mListItems.get(indexOfList);//获得当前栏目的动态
						if(mCurrentDynamicInfo != null){
							updateDynamicLocalData(mCurrentDynamicInfo.getInfoid(), 0);//更新数据库
						}
						mCurrentDynamicInfo.setPraiseid(0);
						mCurrentDynamicInfo.setNpraise(mCurrentDynamicInfo.getNpraise()-1);
						mDynamicAdapter2.notifyDataSetChanged();
					}
				}
			}else if(msg.what == Command.ID_complainDynamicInfo){
				//举报动态
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(mContext, R.string.lb_report_success);
				}
			}else if(msg.what == Constants.REQUEST_TIME_OUT){
					// A praise request that timed out also drops the oldest queued post, so the
					// queue stays in step with the replies still to come.
					if(msg.arg2 == Command.ID_sendDynamicReply){
						praisingItems.poll();
					}
					//网络异常
					if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
						UIHelper.showToast(mContext, R.string.network_disabled);
						if(msg.arg2 == Command.ID_queryNearbyDynamicInfoList){
							if (mRefreshFlag == Constants.REQ_MODE_REFRESH) {
								swipeRefresh.setRefreshing(false);
							}else if (mRefreshFlag == Constants.REQ_MODE_INCREASE) {	
								swipeRefresh.setLoadMore(false);			
							}
						}
					}
			}
		}
    };
    private AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
        {
        	// Tapping a row opens a one-option alert; choosing option 0 opens the list of report
        	// reasons for that post.
        	final  DynamicInfo  dynamicInfo = (DynamicInfo) mDynamicAdapter2
        				.getItem(position);
        	CustomAlert.showAlert(mContext, mContext.getString(R.string.lb_alert_title),
					new String[] {"\u4e3e\u62a5"}, null,
					new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if (whichButton == 0) {
								final String[] items = getResources().getStringArray(R.array.array_dynamic_reporter);
								CustomAlert.showAlert(mContext, mContext.getString(R.string.lb_alert_title),items,null,
										new CustomAlert.OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										// An index equal to items.length sends nothing. Any other
										// index is sent as a 1-based reason, so the first reason
										// (index 0) is reported as 1.
										if (whichButton == items.length) {
										}else{
											if (dynamicInfo != null) {
												complainDynamicInfo(dynamicInfo.getInfoid(), whichButton + 1);
											}
										}
									}
								},null);
							}
						}
					},null);
        }
    };
    
    
    private OnClickListener mDynamicItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row button carries its row position as its tag, and the handlers read it back
			// as an index into mListItems; praise and hi share one path.
			switch (v.getId()) {
			case R.id.btn_praise://点顶
				praiseDynamicItem(v);
				break;
			case R.id.btn_comment://评论
				// Raised only for the comment button so the detail screen opens with the keyboard
				// up; gotoDynamicDetailActivity clears it after launching.
				isOpenSoftInput = true;
				gotoDynamicDetailActivity(v);
				break;
			case R.id.btn_share://分享到第三方
				thirdShare(v);
				break;
			case R.id.btn_chat://私聊，与其他用户文字交流
				gotoUserChat(v);
				break;
			case R.id.btn_hi://Hi,文字互动
				praiseDynamicItem(v);
				break;
			case R.id.user_head://进入用户界面
				gotoUserSpace(v);
				break;
			case R.id.bt_delete_dynamic://删除自己的动态
				deleteDynamic(v);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a ShareInfo from the row and shows the share board at the bottom of the window; for
	 * type 5 posts the link title is shared instead of the content.
	 */
	private void thirdShare(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo  dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			ShareInfo myShareInfo = new ShareInfo();
			if (dynamicInfo.getType() == 5) {
				myShareInfo.setContent(dynamicInfo.getLinkTitle());
			}else {
				myShareInfo.setContent(dynamicInfo.getContent());
			}
			myShareInfo.setResource(dynamicInfo.getResource());
			myShareInfo.setInfoid(dynamicInfo.getInfoid());
			myShareInfo.setType(dynamicInfo.getType());
			myShareInfo.setUsername(dynamicInfo.getUsername());
			CustomShareBoard shareBoard = new CustomShareBoard((Activity) mContext, myShareInfo);
			shareBoard.showAtLocation(((Activity) mContext).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
	/**删除动态*/
	private void deleteDynamic(View v) {
		// The position is stored before the request goes out, so the handler can find the row when
		// the delete reply arrives.
		int position = (Integer) v.getTag();
		DynamicInfo  dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			try {
				indexOfList = position;
				mRecAndDynReq.deleteDynamicInfo(dynamicInfo.getInfoid(), mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mContext, R.string.network_disabled);
		    }
		}
	}
   /**进入用户界面*/
	private void gotoUserSpace(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo  dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			Intent intent = new Intent(mContext, OtherSpaceActivity.class);
			// The target user's id goes into the extra "tuserid"; the host Activity starts the
			// screen for a result with request code 0.
			intent.putExtra("tuserid",dynamicInfo.getUserid());
			((Activity)mContext).startActivityForResult(intent, 0);
		}
	}
	private void gotoUserChat(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo  dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			// The chat screen receives the post author's id and name as the buddy it talks to.
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("buddyid", dynamicInfo.getUserid());
			intent.putExtra("buddyname", dynamicInfo.getUsername());
			((Activity)mContext).startActivityForResult(intent, 0);
		}
	}
	private void gotoDynamicDetailActivity(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo  dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			// Extras open the post's detail screen (flag 2, coming from the feed); the
			// REQUEST_DYNAMIC_DETAIL_ACTIVITY request code routes the result back to the host
			// Activity.
			Intent intent = new Intent(mContext, PublishDynamicDetailActivity.class);
			intent.putExtra("isEnterSpace", true);
			intent.putExtra("isOpenSoftInput",isOpenSoftInput);
			intent.putExtra("flag", 2);
			intent.putExtra("infoid", dynamicInfo.getInfoid());
			intent.putExtra("userid", dynamicInfo.getUserid());
			intent.putExtra("username", dynamicInfo.getUsername());
			((Activity)mContext).startActivityForResult(intent, Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY);
			isOpenSoftInput = false;
		}
	}
	private void praiseDynamicItem(View v) {
			int position = (Integer) v.getTag();
			DynamicInfo mCurrentDynamicInfo = mListItems.get(position);
			if (mCurrentDynamicInfo != null) {
				// The post is queued before the request is sent, so it is already waiting when the
				// reply reaches the handler.
				praisingItems.add(mCurrentDynamicInfo);
				try {
					mRecAndDynReq.sendDynamicReply(mCurrentDynamicInfo.getInfoid(), mCurrentDynamicInfo.getUserid(),
							0, "", mHandler);
				} catch (NetworkException e) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
	}
	@SuppressWarnings("unused")
	private int getPraiseid(long infoid){
		mDynamicListAdapter.open();
		DynamicInfo mDynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(
				infoid, 2);
		mDynamicListAdapter.close();
		if (mDynamicInfo != null) {
			return mDynamicInfo.getPraiseid();
		}
		return -1;
	}
	/**
	 * Each cache helper opens the adapter, performs one operation on table type 2 and closes it
	 * again, so no connection stays open between calls.
	 */
	private void updateDynamicLocalData(long infoid, int praiseid){
		mDynamicListAdapter.open();
		mDynamicListAdapter.updateDynamicInfo(infoid, praiseid,
				2);
		mDynamicListAdapter.close();
	}
	private void deleteDynamicLocalData(long infoid){
		mDynamicListAdapter.open();
		mDynamicListAdapter.deleteDynamicInfo(infoid, 2);
		mDynamicListAdapter.close();
	}
	
	private void initView() {
		// The user's own record is read first; its sex selects the greeting set here and the sex
		// filter used in every feed query.
		dbUserInfoAdapter = new UserInfoAdapter(mContext);
		dbUserInfoAdapter.open();
		myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		if (myInfo.getSex() == 0) {//女
			hiStr = mContext.getResources().getStringArray(R.array.array_hi_girl);
		}else if(myInfo.getSex() == 1){//男
			hiStr = mContext.getResources().getStringArray(R.array.array_hi_boy);
		}
		mDynamicListAdapter = new DynamicListAdapter(mContext);
		mListItems=new ArrayList<DynamicInfo>();
		mDynamicAdapter2 = new DynamicAdapter2(mContext, mListItems);
		mDynamicAdapter2.seOnClickListener(mDynamicItemClickListener);
		mDynamicAdapter2.setVideoInfo(mRecAndDynReq, mHandler);
		mListView=(ListView)findViewById(R.id.dynamic_listview);
		mListView.setAdapter(mDynamicAdapter2);
		mListView.setOnItemClickListener(mItemClickListener);
		
		swipeRefresh = (SwipeRefreshLayoutWithLocation)findViewById(R.id.swipe_dynamic_attention);
		// Location is required, so a pull-to-refresh queries only after a successful fix and
		// otherwise just stops the spinner.
		swipeRefresh.setIsLocationNeed(true);
		swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
			@Override
			public void OnRefreshWithLocation(AMapLocation location,Boolean isLoctionSucceed) {
				if (isLoctionSucceed) {
					update();					
				}else{
					swipeRefresh.setRefreshing(false);
				}
			}
			@Override
			public void onLoadMore() {
				loadmore();
			}
		});
		// Posted to run after the view is laid out, so the spinner is visible during the first
		// query that fills the feed.
		swipeRefresh.post(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(true);
						update();
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollState_ = scrollState;
			}
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 拖动时暂停已移出列表可见区域的视频
				if (scrollState_ == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int[] upLocation = new int[2];
					listView.getLocationOnScreen(upLocation);
					for (int i = 0; i < listView.getChildCount(); i++) {
						int[] location = new int[2];
						listView.getChildAt(i).getLocationOnScreen(location);
						// A child counts as out of view if its top lies above the list's top or
						// its bottom lies below the list's bottom. With the list at y=100 and
						// height 800, a 100-tall child at y=850 ends at 950, which is past 900, so
						// its video is paused.
						if (location[1] < upLocation[1]
								|| (upLocation[1] + listView.getHeight()) < (listView
										.getChildAt(i).getHeight() + location[1])) {
							// Child i sits at adapter position i + firstVisibleItem; view type 1
							// marks rows that hold a dynamic_video player.
							int itemViewType = mDynamicAdapter2.getItemViewType(i+ firstVisibleItem);
							if(itemViewType == 1){
								VideoPlayer videoPlayer = (VideoPlayer) listView.getChildAt(i).findViewById(R.id.dynamic_video);
								if (videoPlayer.getVisibility() == View.VISIBLE && videoPlayer.isPlaying()) {
										videoPlayer.pause();
								}
						    }
					   }
				   }
			   }
		   }
	 });
	}
	/**
	 * Replaces the visible rows with whatever the cache holds; it is used as the fallback when a
	 * list query fails.
	 */
	public void loadDataFromDB() {
		mDynamicListAdapter.open();
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoList(2);
		mDynamicListAdapter.close();
		mListItems.clear();
		mListItems.addAll(dynamicInfoList);
		mDynamicAdapter2.notifyDataSetChanged();
	}
	private void clearDataFromDB(){
		mDynamicListAdapter.open();
		mDynamicListAdapter.clearAll(2);
		mDynamicListAdapter.close();
	}
	private void savaDataToDB(List<DynamicInfo> dynamicInfosList){
		mDynamicListAdapter.open();
    	mDynamicListAdapter.saveDynamicInfo(dynamicInfosList, 2);
		mDynamicListAdapter.close();
	}
	/**
	 * Pauses the player that the adapter reports, if there is one, so the host can stop playback
	 * when it leaves.
	 */
	public void pauseVideo(){
		VideoPlayer _videoPlayer = mDynamicAdapter2.getVideoPlayer();
		if(_videoPlayer != null){
			_videoPlayer.pause();
		}
	}
	/**
	 * Restarts paging at page 1 in refresh mode, so the reply replaces the list and the cache.
	 */
	public void update() {
		mRefreshFlag = Constants.REQ_MODE_REFRESH;
		page.setPage(1);
		queryAttentionDynamicInfoList();
	}

	/**
	 * Advances the page and switches to append mode; the handler rolls the page back if the
	 * request fails.
	 */
	public void loadmore() {
		mRefreshFlag = Constants.REQ_MODE_INCREASE;
		page.setPage(page.getPage() + 1);
		queryAttentionDynamicInfoList();
	}
	/**
	 * Posts the last known location, a sex filter, the page number and the page size to the
	 * server's generic execute endpoint.
	 */
	private void queryAttentionDynamicInfoList() {
		JSONObject body = new JSONObject();
		JSONHelper.putString(body, "citycode", SysInfo.getLastLocation().getCityCode());
		JSONHelper.putDouble(body, "lat", SysInfo.getLastLocation().getLatitude());
		JSONHelper.putDouble(body, "lng", SysInfo.getLastLocation().getLongitude());
		// The filter asks for the opposite sex: an own sex of 0 sends 1, and any other value sends
		// 0.
		JSONHelper.putInt(body, "sex", myInfo.getSex()==0 ? 1:0);
		JSONHelper.putInt(body, "page", page.getPage());
		JSONHelper.putInt(body, "count", page.getCount());
		WSRequest wsRequest = (WSRequest) ApplicationContext
				.getBean("wsRequest");
		try {
			wsRequest.excute(new HttpCMParameter("/service/excute",
					Command.ID_queryNearbyDynamicInfoList, mHandler,
					HttpMethod.POST, body));
		} catch (NetworkException e) {
			// A send failure is turned into the same REQUEST_TIME_OUT message a timed-out request
			// produces, with arg2 naming the command, so the handler stops the spinner.
			Message msg = mHandler.obtainMessage(Constants.REQUEST_TIME_OUT, Constants.DONECODE_FAILED_NETWORK, Command.ID_queryNearbyDynamicInfoList);
				mHandler.sendMessage(msg);
		}
	 }
	//举报动态
	private void complainDynamicInfo(long complainInfoId,int reportReason) {
		try {
			// Sends the report; on success the handler shows a confirmation toast, and a send
			// failure shows the network toast at once.
			mRecAndDynReq.complainDynamicInfo(complainInfoId, reportReason, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
}
