/*
 * Shows a paged list of dynamic items fetched through VideoRequest, with pull-to-refresh,
 * load-more, pausing of videos dragged partly off the list, and buttons on each row to open the
 * author's space, start a chat or send a "hi" praise. update and loadMore set refreshMode and the
 * page before calling queryVideoList, and mHandler later reads refreshMode to decide whether
 * results replace or extend listDataItem and which spinner to stop. Praise requests are queued in
 * praisingItems so that each reply or timeout takes the oldest entry. The current user's record,
 * read once from the local database in onCreate, picks the sort mode for every query.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.MathUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.VideoRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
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

public class HomeLoveActivity extends BaseActivity{
	private Context context;
	private ListView loveListView;
	private List<DynamicInfo> listDataItem;
	private SwipeRefreshLayoutWithLocation swipeLayout;
	private VideoRequest videoRequest = (VideoRequest)ApplicationContext.getBean("videoRequest");
	private RecommAndDynamicRequest recAndDynReq;
	/**
	 * Shared between the request starters and mHandler: REFRESH means results replace the list and
	 * the refresh spinner stops, INCREASE means results are appended and the load-more indicator
	 * stops.
	 */
	private int refreshMode = Constants.REQ_MODE_REFRESH;
	/**
	 * Holds the page number and page size sent by queryVideoList; loadMore advances the page and
	 * failed loads move it back.
	 */
	private Pagination mPage = new Pagination(16, 1);	
	private DynamicAdapter2 dynamicAdapter2 = null;
	/**
	 * Last state reported by onScrollStateChanged, so onScroll can act only while the user drags
	 * the list.
	 */
	private int scrollState_ = 0;
	/* 等待应答的点赞动态, 按请求顺序 */
	private LinkedList<DynamicInfo> praisingItems = new LinkedList<DynamicInfo>();
	private UserInfoAdapter  dbUserInfoAdapter =  null;
	private UserInfo myInfo = null;
	/**
	 * Greeting strings from R.array.array_hi; one is sent as a private message after a praise
	 * succeeds.
	 */
	private String[] hiStr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_home_love);	
		hiStr = context.getResources().getStringArray(R.array.array_hi);		
		 // The user record is read once and the database closed again; queryVideoList relies on
		 // myInfo being loaded here.
		 dbUserInfoAdapter = new UserInfoAdapter(this);
		 dbUserInfoAdapter.open();
		 myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		 dbUserInfoAdapter.close();
		loveListView = (ListView) findViewById(R.id.love_listview);
		swipeLayout = (SwipeRefreshLayoutWithLocation) aq.id(R.id.swipe_love).getView();
		 recAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");	
		listDataItem = new ArrayList<DynamicInfo>();
		dynamicAdapter2 =  new DynamicAdapter2(context,listDataItem);
		dynamicAdapter2.seOnClickListener(mDynamicItemClickListener);	
		dynamicAdapter2.setVideoInfo(recAndDynReq, mHandler);
		
		loveListView.setAdapter(dynamicAdapter2);
		aq.id(R.id.tv_header_title).text(R.string.lb_home_goparty);

		aq.id(R.id.iv_header_back).getView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeLoveActivity.this.finish();
			}
		});
		
		loveListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				scrollState_ = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fling and idle states are skipped, so videos are paused only during a finger
				// drag.
				if(scrollState_!=SCROLL_STATE_TOUCH_SCROLL)
					return;					
				
				// pause playing videos of items that are partly outside the list
				int viewTopCorr[] = new int[2];
				listView.getLocationOnScreen( viewTopCorr);
				
				for (int i=0; i<listView.getChildCount(); i++) {
					int location[] = new int[2];
					listView.getChildAt(i).getLocationOnScreen(location);
					
					// A child counts as partly outside when its top is above the list's top or its
					// bottom is below the list's bottom; e.g. list top 200, height 1000, child top
					// 1150, height 100 gives 1250 > 1200, so it is paused.
					if (location[1]<viewTopCorr[1] ||
						viewTopCorr[1] +listView.getHeight()<listView.getChildAt(i).getHeight()+location[1]) {
						// 1: video item
						if (dynamicAdapter2.getItemViewType(i+firstVisibleItem)==1) {
							VideoPlayer vPlayer = (VideoPlayer)listView.getChildAt(i).findViewById(R.id.dynamic_video);
							if(vPlayer.getVisibility()==View.VISIBLE && vPlayer.isPlaying())
								vPlayer.pause();
						}						
					}
				}
			}
		});

		// pull to refresh and load more
		
		swipeLayout.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation(){

			@Override
			public void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed) {
				// A refresh reloads when the location lookup succeeded or gave no location.
				if( isLoctionSucceed || location==null )
					update();
			}

			@Override
			public void onLoadMore() {
				loadMore();			
			}	
			
		});

		// Posted so the spinner is set and the first page requested once the layout is attached
		// and can show the spinner.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {				
				swipeLayout.setRefreshing(true);
				update();	
			}
		});
		
	}

	private  Handler mHandler = new Handler(){			
		@Override
		public void handleMessage(Message msg) {
			int donecode = msg.arg1;
			// video list result
			if (msg.what==Command.ID_queryVideoList) {
				if (donecode==Constants.DONECODE_SUCCESS) { //success
					@SuppressWarnings("unchecked")
					List<DynamicInfo> list = (List<DynamicInfo>)msg.obj;
					
					// Page 1 from a refresh replaces everything; a later page is appended after
					// the rows already shown.
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						swipeLayout.setRefreshing(false);
						listDataItem.clear();
						listDataItem.addAll(list);
						
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						swipeLayout.setLoadMore(false);
						listDataItem.addAll(list);
					}
					
					dynamicAdapter2.notifyDataSetChanged();
					
				} else {
					// A failed result ends whichever loading indicator is active and, in load-more
					// mode, moves the page back.
					stopLoading();
				}
			}
			// dynamic reply result
			else if(msg.what == Command.ID_sendDynamicReply)
			{
				System.out.println("ID_sendDynamicReply");
				// Replies come in request order, so the first waiting item is this reply's.
				// After a refresh it is no longer listed, but its author still gets the hi.
				DynamicInfo info = praisingItems.poll();
				// On success arg2 carries the new reply id, stored as the item's praise id, and
				// the praise count goes up by one.
				if(donecode==0)
				{
					int replyid = msg.arg2;
					if(info != null)
					{
						info.setPraiseid(replyid);
						info.setNpraise(info.getNpraise()+1);						
						dynamicAdapter2.notifyDataSetChanged();	
						PrivateChatHelper chatHelper = new PrivateChatHelper();
						// Picks a greeting through MathUtil.getRandom, bounded by the array length
						// minus one.
						String content = hiStr[MathUtil.getRandom(hiStr.length -1)];
						chatHelper.sendPrivateMessage(0, content, info.getUserid(),false);						
					}
				}
				else if(donecode==108061)
				{
					UIHelper.showToast(context, context.getString(R.string.lb_dynamic_not_exist));	
				}
				else if(donecode==108062)
				{
					UIHelper.showToast(context, context.getString(R.string.lb_dynamic_deleted));	
				}
				else if(donecode==108063)
				{
					
				}
				else if(donecode==108064)
				{
					UIHelper.showToast(context, context.getString(R.string.lb_publish_dynamic_illgal));	
				}
			}
			// error
			else if(msg.what == Constants.REQUEST_TIME_OUT) {
				// A timed-out reply still consumes its queued item, so later replies stay matched
				// to the right request.
				if (msg.arg2 == Command.ID_sendDynamicReply)
					praisingItems.poll();
				if( msg.arg1==Constants.DONECODE_FAILED_NETWORK ) {
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						swipeLayout.setRefreshing(false);
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						swipeLayout.setLoadMore(false);
						// Only a timed-out video-list request moves the page back; a praise
						// timeout leaves paging alone.
						if (msg.arg2 == Command.ID_queryVideoList)
							mPage.setPage(mPage.getPage() - 1);
					}
				}
			}
		}
	};
	
	private View.OnClickListener mDynamicItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
				switch (v.getId()){
				case R.id.user_head:
					gotoUserSpace(v);
					break;
				case R.id.btn_chat:
					gotoUserChat(v);
					break;
				case R.id.btn_hi:
					praiseDynamicItem(v);
					break;
				default:
					break;
				}
		}
	};
		
	private void praiseDynamicItem(View v)
	{
		// The clicked view's tag is cast to Integer and used as the index into listDataItem.
		int position = (Integer)v.getTag();
		DynamicInfo info = listDataItem.get(position);
		if(info!=null){
			// Remembered so the asynchronous 10806 reply, or the 1011 timeout that a failed send
			// also gets, can take it.
			praisingItems.add(info);
			try {	
				RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");			
				recAndDynReq.sendDynamicReply(info.getInfoid(), info.getUserid(), 0, "",mHandler);
				
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);

			}					
		}	
	}
	
	private void gotoUserSpace(View v)
	{
		int position = (Integer)v.getTag();
		DynamicInfo info = listDataItem.get(position);
		if(info!=null)
		{
			// The author's user id is passed as "tuserid" for the space screen.
			Intent it = new Intent(this,OtherSpaceActivity.class);							
			it.putExtra("tuserid", info.getUserid());	
			startActivityForResult(it, 0);
		}
	}
	
	private void gotoUserChat(View v)
	{
		int position = (Integer)v.getTag();
		DynamicInfo info = listDataItem.get(position);
		if(info!=null)
		{
			// The chat screen receives the author as "buddyid" and "buddyname".
			Intent it = new Intent(this,ChatActivity.class);							
			it.putExtra("buddyid", info.getUserid());	
			it.putExtra("buddyname", info.getUsername());
			startActivityForResult(it, 0);
		}
	}
	
	
	private void update(){
		refreshMode = Constants.REQ_MODE_REFRESH;
		// A refresh always restarts from page 1, whatever page load-more had reached.
		mPage.setPage(1);
		queryVideoList();
	}
	
	private void loadMore(){
		refreshMode = Constants.REQ_MODE_INCREASE;
		// The page is advanced before the request; stopLoading or a network timeout undoes this if
		// the load fails.
		mPage.setPage(mPage.getPage() + 1);		
		queryVideoList();
	}
	
	private void queryVideoList(){
		
		try {
			// A user whose sex is 0 asks with sort mode 1; any other value asks with sort mode 0.
			int sortmode=myInfo.getSex()==0?1:0;		
			videoRequest.queryVideoList(mPage.getPage(), mPage.getCount(), sortmode, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
			stopLoading();
		}
	}
	
	private void stopLoading(){
		if (refreshMode == Constants.REQ_MODE_REFRESH) {
			swipeLayout.setRefreshing(false);
		} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
			swipeLayout.setLoadMore(false);
			// Undoes loadMore's increment so the next attempt asks for the same page, e.g. page 3
			// fails, page returns to 2, next loadMore requests 3 again.
			mPage.setPage(mPage.getPage() - 1);
		}
	}
	
}
