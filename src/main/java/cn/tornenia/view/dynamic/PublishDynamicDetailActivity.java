/*
 * Shows one feed post with its praises and comments, and lets the user praise it, comment on it,
 * reply to a commenter, delete it or a comment, report it, recommend a video, or share it.
 * onCreate reads the intent extras and first draws a cached copy from the local DynamicListAdapter
 * database. getDynamicInfo then requests the post, the first page of comments and the first page
 * of praises through RecommAndDynamicRequest. Every request reports back to mHandler, which
 * switches on msg.what and updates the lists, the header and the cache. mOprateFlag and
 * mReplyInfoEntity carry the pending action and its target into the handler, and the EnumRefresh
 * fields tell it whether a page replaces or extends a list.
 */
package cn.tornenia.view.dynamic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ArraysUtils;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.ClickableSpanTextView;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomAlert.OnAlertSelectId;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.component.PullToRefreshView.OnFooterRefreshListener;
import cn.tornenia.view.component.PullToRefreshView.OnHeaderRefreshListener;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshHorizontalScrollView;
import com.pub.recorder.VideoPlayer;
import com.pub.recorder.listener.PlayListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishDynamicDetailActivity extends BaseActivity {

	private final String Tag ="PublishDynamicDetailActivity";
	private Context mContext;
	private CustomShareBoard shareBoard;
	/**
	 * Fetched from the application's bean registry under this exact key; every network call in
	 * this class goes through it and answers asynchronously on mHandler.
	 */
	private RecommAndDynamicRequest mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
	private DynamicInfo mDynamicInfo= null;
	/**
	 * Local cache of posts. Every access is wrapped in open() and close(), so no connection stays
	 * open between calls.
	 */
	private DynamicListAdapter mDynamicListAdapter; //缓存接口
	/**
	 * Comes from the "isCache" extra. When false, the handler skips every cache write, but
	 * onCreate still reads the cached copy.
	 */
	private boolean isCache = true;
	/**
	 * Passed unchanged, together with the infoid, to every cache read and write.
	 */
	private int mFlag = 0;
	private EditText replyInfoEditText;
	/**
	 * Text of the last comment sent. It is kept so the handler can build the local comment row
	 * once the server confirms, because the input box is cleared right after sending.
	 */
	private String mSendContent;

	private ListView mReplyListView;
	private PullToRefreshView pull_refresh;
	/**
	 * The same list object is handed to ReplayAdapter, whose getCount and getView read this field
	 * directly.
	 */
	private List<ReplyInfoEntity> mReplyList;
	private ReplayAdapter mReplyAdapter;
	/**
	 * Header row of the comment list. It holds the post body, the counters and the horizontal
	 * praise strip.
	 */
	private View mListViewheadVW;
	private UserInfoAdapter mUserInfoAdapter;
	/**
	 * Comment that is the target of a reply or a pending delete. Null means a new comment goes to
	 * the post itself, and the handler then stores target user 0.
	 */
	private ReplyInfoEntity mReplyInfoEntity = null;
	/**
	 * Author of the post. It starts from the "userid" extra and is overwritten by updateUIHeadView
	 * whenever post data arrives, so ownership checks follow the loaded post.
	 */
	private long muserid;
	private String musername;
	/**
	 * Profile of the signed-in user, read once from the local user table. The send and praise
	 * paths return early while it is null, because the handler copies name, head and sex from it
	 * into new rows.
	 */
	private UserInfo mUserInfo = null;
	private GridAdapter mGridAdapter;
	private GridView mPraiseGV;

	/**
	 * Post id from the "infoid" extra, defaulting to 0. Every list query and every comment send
	 * uses it.
	 */
	private long minfoid;
	private boolean mIsOpenSoftInput;
	/**
	 * When true, tapping an avatar opens that user's space even when the user is the post author.
	 * When false, the author's own avatar does nothing.
	 */
	private boolean isEnterSpace;
	/**
	 * 赞
	 */
	private List<ReplyInfoEntity> praiseList;
	/**
	 * Constructed with 20 and 1. getCount() serves as the page size in requests and in the
	 * load-all checks, and getPage() gives the page sent.
	 */
	private Pagination mPraisePagination = new Pagination(20,1);
	/**
	 * Read by the handler to decide whether an incoming praise page replaces praiseList or is
	 * appended to it.
	 */
	private EnumRefresh praiseRefresh = EnumRefresh.REFRESH;
	/**
	 * Set by the handler once a page comes back shorter than expected. It only makes the next
	 * load-more show a "no more records" toast after the response arrives; it does not stop the
	 * request.
	 */
	private boolean isPraiseLoadAll = false;
	private PullToRefreshHorizontalScrollView praiseView;
	private View praiseViewArrow;

	/**
	 * 评论
	 */
	private boolean isLoadAll = false;
	/**
	 * Comments are paged by 10 starting at page 1, with the same getCount()/getPage() use as the
	 * praise pagination.
	 */
	private Pagination mCommPagination = new Pagination(10,1);
	private EnumRefresh commentRefresh = EnumRefresh.REFRESH;
	/**
	 * Pending action for the next sendDynamicReply or deleteDynamicReply response, compared with
	 * the constants below. 0 means none. The handler resets it after either response.
	 */
	private int mOprateFlag = 0;

	private VideoPlayer videoPlayer; //视频View
	private final int PRAISE_OPRATION=1;
	private final int REPLY_OPRATION=2;
	private final int DELETE_PRAISE_OPRATION=3;
	private final int DELETE_REPLY_OPRATION=4;
	/**
	 * Bottom input bar. It is hidden while the share board is open and shown again on dismiss or
	 * in onResume.
	 */
	private View replyView;

	/**
	 * Becomes true only after the server returns the post successfully. Until then, the praise
	 * button is ignored.
	 */
	private boolean isLoaded = false;
	/**
	 * Lets the long-press dialog's dismiss listener tell a chosen delete apart from a cancel. It
	 * is reset on every dismiss.
	 */
	private boolean isExecuteDelete = false;

	/**
	 * Stops playback when leaving the screen and turns off resume-on-return, so the video stays
	 * paused when the user comes back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug(Tag, "onPause>>>>>>>>>>>>>>");
		if (videoPlayer != null) {
			videoPlayer.pause();
			videoPlayer.setPlayOnResume(false);
		}
	}

	/**
	 * The player is paused again on return. If the reply bar was left hidden, for example because
	 * the share board's dismiss path never ran, it is shown again and the board's cancel flag is
	 * cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.debug(Tag, "onResume>>>>>>>>>>>>>>");
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
		if(replyView.getVisibility() != View.VISIBLE){
			replyView.setVisibility(View.VISIBLE);
			if(shareBoard != null){
				shareBoard.setCancle(false);
			}
		}
	}

	/**
	 * On Back, the current post goes back to the caller with isdeleted false, so the caller can
	 * refresh its copy with new counts or praise state.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
			Intent intent = new Intent();
			intent.putExtra("dynamicInfo", mDynamicInfo);
			intent.putExtra("isdeleted", false);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets up the views and listeners, shows the cached post at once, and then starts the network
	 * loads. The order matters: the header must be added before the adapter is set, and
	 * replyInfoEditText exists only after initReplyUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_dynamic_detail);
		mContext =this;
		MobclickAgent.onEvent(this, "Event_DynamicDetail");

		// The signed-in user's profile is read here for later use when building praise and comment
		// rows locally.
		mUserInfoAdapter = new UserInfoAdapter(this);
		mUserInfoAdapter.open();
		mUserInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		mUserInfoAdapter.close();

		Intent intent = getIntent();
		mIsOpenSoftInput = intent.getBooleanExtra("isOpenSoftInput", false);
		isEnterSpace = intent.getBooleanExtra("isEnterSpace",false);
		isCache = intent.getBooleanExtra("isCache", true);
		mFlag = intent.getIntExtra("flag", 0);
		minfoid = intent.getLongExtra("infoid", 0l);
		muserid = intent.getLongExtra("userid", 0l);
		// A missing username becomes "" so it can be passed to initReplyUI safely.
		musername = intent.getStringExtra("username") == null ? "" :intent.getStringExtra("username");
		mDynamicListAdapter = new DynamicListAdapter(this);

		aq.id(R.id.iv_header_back).clicked(mDynamicInfoClickListener);
		aq.id(R.id.tv_header_title).text(R.string.lb_publish_detail);

		mReplyList = new ArrayList<ReplyInfoEntity>();
		pull_refresh = (PullToRefreshView)findViewById(R.id.pull_dynamic_detail_refresh);
		// Pulling up at the bottom loads the next comment page. Pulling down at the top reloads
		// both comments and praises from page 1.
		pull_refresh.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadMoreCommentReply();
			}
		});

		pull_refresh.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				updateCommentReply();
				updatePraiseReply();
			}
		});
		mReplyListView = (ListView)findViewById(R.id.replylistview);
		mReplyListView.setOnItemLongClickListener(mReplyItemLongClickListener);
		mReplyListView.setOnItemClickListener(mItemReplyClickListener);

		// The post body is a list header. It is added before setAdapter, as older ListView
		// versions require.
		mListViewheadVW = LayoutInflater.from(this).inflate(R.layout.activity_home_dynamic_detail_item,null);
		/**
		 * 添加头部
		 */
		mReplyListView.addHeaderView(mListViewheadVW);
		// The adapter shares mReplyList, so the handler changes that list and then only calls
		// notifyDataSetChanged.
		mReplyAdapter = new ReplayAdapter(this,R.layout.activity_dynamic_detail_item,mReplyList);
		mReplyListView.setAdapter(mReplyAdapter);

		//点赞列表
		praiseList = new ArrayList<ReplyInfoEntity>();
		praiseViewArrow = mListViewheadVW.findViewById(R.id.praise_arrow);
		praiseView = (PullToRefreshHorizontalScrollView)mListViewheadVW.findViewById(R.id.praise_rela);
		mGridAdapter = new GridAdapter(this,0,praiseList);
		mPraiseGV = (GridView)mListViewheadVW.findViewById(R.id.grid_praise);
		mPraiseGV.setAdapter(mGridAdapter);
		// The praise strip can only be pulled from its end, and that pull loads the next praise
		// page.
		praiseView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		praiseView.setOnRefreshListener(mOnRefrehsListener);

		// Cached copy, which may be null. updateUIHeadView draws nothing for null, and the server
		// answer arrives later through mHandler.
		mDynamicListAdapter.open();
		mDynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(this.minfoid, this.mFlag);
		mDynamicListAdapter.close();
		updateUIHeadView(mDynamicInfo);

		Log.i(Tag, "infoid = "+this.minfoid);
		Log.i(Tag, "muserid = "+this.muserid);
		Log.i(Tag, "musername = "+this.musername);
		Log.i(Tag, "mIsOpenSoftInput = "+this.mIsOpenSoftInput);
		Log.i(Tag, "mFlag = "+this.mFlag);

		// getDynamicInfo only starts requests. initReplyUI creates replyInfoEditText with a
		// comment target of 0, so the keyboard calls below depend on this order.
		getDynamicInfo();
		initReplyUI(musername, 0);

		//显示或隐藏键盘
		if(mIsOpenSoftInput){
			KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
		}else{
			KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
		}

		// Menu for the "more" button. The owner of a video (type 4) gets recommend and delete. The
		// owner of any other type gets delete. Everyone else gets report. Nothing happens before
		// either the post or the local profile is loaded.
		findViewById(R.id.view_head_more).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				if(mDynamicInfo == null || mUserInfo == null){
					return;
				}
				KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				if (muserid == SysInfo.getUserid()) {
					if (mDynamicInfo.getType() == 4) {
						String[] items = { "自荐视频","删除视频"};
						CustomAlert.showAlert(PublishDynamicDetailActivity.this, getString(R.string.lb_alert_title), items, null, new OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								try {
									if(whichButton == 0){
										mRecAndDynReq.recommendVideo(mDynamicInfo.getInfoid(), mHandler);
									}else if(whichButton == 1){
										mRecAndDynReq.deleteDynamicInfo(mDynamicInfo.getInfoid(), mHandler);
									}
								} catch (NetworkException e) {
									UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.network_disabled);
								}
							}
						}, null);
					}else{
						String[] items_del = {"删除"};
						showDialog(items_del);
					}
				}else{
					String[] items_ts = {"举报"};
					showDialog(items_ts);
				}
			}
			
			private void showDialog(final String[] items){
				CustomAlert.showAlert(PublishDynamicDetailActivity.this, getString(R.string.lb_alert_title), items, null, new OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							if(muserid == SysInfo.getUserid()){
								try {
									mRecAndDynReq.deleteDynamicInfo(mDynamicInfo.getInfoid(), mHandler);
								} catch (NetworkException e) {
									e.printStackTrace();
								}
							}else{
								// Report reasons come from a string array, and the chosen index
								// plus one is sent as the reason code. For example, the first
								// entry (index 0) is sent as 1. An index equal to the array length
								// is ignored.
								final String[] items = getResources().getStringArray(R.array.array_dynamic_reporter);
								CustomAlert.showAlert(PublishDynamicDetailActivity.this, getString(R.string.lb_alert_title), items, null, new OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										LogUtil.debug("whichButton", "whichButton==="+whichButton);
										if(whichButton != items.length && mDynamicInfo != null){
											complainDynamicInfo(mDynamicInfo.getInfoid(), whichButton+1);
										}
									}
								}, null);
							}
						}
					}
				}, null);
			}
		});

		aq.id(R.id.head_title).getView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
			}
		});

		// Any touch on the list hides the keyboard. Returning false lets scrolling and item clicks
		// go on as usual.
		mReplyListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				return false;
			}
		});
	}



	/**
	 * 评论
	 */
	private AdapterView.OnItemLongClickListener mReplyItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Offers delete on a long-pressed comment only to the post author or the comment's author.
		// Rows from ReplayAdapter carry their ReplyInfoEntity as tag, and a view without one
		// returns false. With a network, the target is kept in mReplyInfoEntity and a one-item
		// dialog is shown.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			boolean flag = false;
			final ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity)view.getTag();
			if(replyInfoEntity != null){
				long localUser = SysInfo.getUserid();
				if(muserid == localUser || replyInfoEntity.getUserid() == localUser){//动态作者或评论作者才可删除
					if (NetworkHelper.checkPhoneNetWork(PublishDynamicDetailActivity.this)) {
						// Stored before the dialog so the delete-reply branch of mHandler knows
						// which row to remove.
						mReplyInfoEntity = replyInfoEntity;
						final CharSequence[] items = { view.getContext().getString(R.string.opt_delete), };
						AlertDialog.Builder builder = new AlertDialog.Builder(PublishDynamicDetailActivity.this)
								.setItems(items, new DialogInterface.OnClickListener() {
									@SuppressWarnings("unused")
									public void onClick(DialogInterface dialog, int which) {
										try {
											// 4 is DELETE_REPLY_OPRATION, which the handler checks
											// together with a non-null mReplyInfoEntity.
											mOprateFlag = 4;
											mRecAndDynReq.deleteDynamicReply(replyInfoEntity.getReplyid(), mHandler);
											isExecuteDelete = true;
										} catch (NetworkException e) {
											UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.network_disabled);
										}							
									}
								});
						AlertDialog dialog = builder.show();
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								// Choosing the item dismisses the dialog after the click handler
								// has run, so the target survives only when a delete request was
								// actually sent.
								if(!isExecuteDelete){
									mReplyInfoEntity = null;
								}
								isExecuteDelete = false;
							}
						});
						flag = true;
					} else {
						UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.network_disabled);
						// Offline, the long-press is consumed after the toast. When no delete is
						// offered, it returns false.
						flag = true;
					}
				}
			}
			return flag;
		}
	};

	/**
	 * Tapping another user's comment starts a reply to that user. The reply UI is rebuilt with
	 * their id, the target is stored, and the hint names them. Taps on the user's own comments and
	 * on untagged rows do nothing. The TextWatcher in initReplyUI detaches this listener while a
	 * draft is typed.
	 */
	private AdapterView.OnItemClickListener mItemReplyClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity) view.getTag();
			if(replyInfoEntity != null && replyInfoEntity.getUserid() != SysInfo.getUserid()){
				String userName = replyInfoEntity.getUsername();
				KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				replyDynamicInfo(userName, replyInfoEntity.getUserid());
				mReplyInfoEntity = replyInfoEntity;
				mOprateFlag = 2;
				replyInfoEditText.setHint("回复 "+UserHelper.unicode2UTF(userName));
			}
		}
	};

	/**
	 * 赞
	 */
	private OnRefreshListener<HorizontalScrollView> mOnRefrehsListener = new OnRefreshListener<HorizontalScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<HorizontalScrollView> refreshView) {
			// Only the pull-from-end mode triggers a load, which matches the mode set in onCreate.
			if (refreshView.getMode() == Mode.PULL_FROM_END){
				loadMorePraiseReply();
			} 
		}
	};

	/**
	 * Starts the praise list over at page 1 in REFRESH mode, so the handler replaces praiseList.
	 */
	private void updatePraiseReply(){
		//0-1~1-20,1-21~2-40
		praiseRefresh = EnumRefresh.REFRESH;
		mPraisePagination.setPage(1);//设置当前页
		isPraiseLoadAll = false;
		queryPraiseReplyList();//加载数据
	}

	
	/**
	 * 加载赞回复
	 */
	private void loadMorePraiseReply(){
		// Moves to the next page in append mode. For example, page 1 becomes 2 and the request
		// asks for page 2 with a page size of 20. There is no load-all check here; the handler
		// shows the toast after the response.
		praiseRefresh = EnumRefresh.REFRESH_INCREASE;
		mPraisePagination.setPage(mPraisePagination.getPage()+1);
		queryPraiseReplyList();
	}

	/**
	 * Unlike the comment query, a failed request keeps the page that was already advanced.
	 */
	private void queryPraiseReplyList(){
		try {
			mRecAndDynReq.queryPraiseReplyList(minfoid, mPraisePagination.getPage(), 
					mPraisePagination.getCount(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void updateCommentReply(){
		commentRefresh = EnumRefresh.REFRESH;
		mCommPagination.setPage(1);//设置当前页
		isLoadAll = false;
		queryCommentReplyList();//加载数据
	}

	/**
	 * Once all comments are loaded, only the footer spinner is closed and a toast shown. Otherwise
	 * the next page is requested in append mode.
	 */
	private void loadMoreCommentReply() {
		if(isLoadAll){
			pull_refresh.onFooterRefreshComplete();
			UIHelper.showToast(this, getString(R.string.msg_no_more_records));
		}else{
			commentRefresh = EnumRefresh.REFRESH_INCREASE;
			mCommPagination.setPage(mCommPagination.getPage()+1);
			queryCommentReplyList();
		}
	}

	/**
	 * On failure, the footer spinner is closed and an advanced page is undone, so the next pull
	 * retries the same page. For example, moving from page 2 to 3 fails and the page goes back to
	 * 2.
	 */
	private void queryCommentReplyList(){
		try {
			mRecAndDynReq.queryCommentReplyList(minfoid, mCommPagination.getPage(), 
					mCommPagination.getCount(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
			pull_refresh.onFooterRefreshComplete();
			if(commentRefresh == EnumRefresh.REFRESH_INCREASE){
				mCommPagination.setPage(mCommPagination.getPage()-1);
			}
		}
	}

	/**
	 * Fills the header from the post. It runs on the cached copy, on each server answer, and after
	 * every praise or comment change. Every caller passes mDynamicInfo, which the first lines read
	 * directly. It returns early for a video that is still loading, which leaves the lower part as
	 * it was.
	 */
	private void updateUIHeadView(final DynamicInfo dynInfo) {
		if (dynInfo != null) {
			muserid = mDynamicInfo.getUserid();
			musername = mDynamicInfo.getUsername();
			AQuery aq = new AQuery(mListViewheadVW);
			// The distance row is hidden on the user's own posts.
			if(dynInfo.getUserid() == SysInfo.getUserid()) {
				aq.id(R.id.ll_location).gone();
			} else {
				aq.id(R.id.ll_location).visible();	
			}
			// Distance from the last known device location to the post's coordinates, formatted by
			// LocationUtility.
			Location loc = SysInfo.getLastLocation();
			double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(), loc.getLatitude(), 
					dynInfo.getLng(),dynInfo.getLat());
			String distance = LocationUtility.formatDistance(dis);
			aq.id(R.id.user_location).text(distance);
			String addr = dynInfo.getAddr();
			// An empty address hides the whole location block, except for videos (type 4), which
			// keep it for the distance shown there.
			if(StringUtil.isNullOrEmpty(addr)){
				if(4!=dynInfo.getType()){
					aq.id(R.id.dynamic_detail_location_parent).gone();						
				}
			}else{
				aq.id(R.id.dynamic_detail_location).text("位置："+addr);
			}				
			if (!StringUtility.isBlank(dynInfo.getShead())) {
				String imageUrl = FileUtility.getFileURL(dynInfo.getShead(),2);
				aq.id(R.id.user_head).clicked(mDynamicInfoClickListener);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head).getImageView(),dynInfo.getSex(),
						new String[] {imageUrl});
			}

			aq.id(R.id.user_name).text(UserHelper.unicode2UTF(dynInfo.getUsername()));

			FlowLayout_3_0 fl_usertag = (FlowLayout_3_0)aq.id(R.id.fl_usertag).getView();
			List<UserTags> tags = dynInfo.getUserInfo().getTaglist();
			// Tags are added only while the layout is empty, because this method runs many times
			// and would otherwise duplicate them.
			if(fl_usertag.getChildCount() <= 0){
				if(tags.size() > 0){
					fl_usertag.setChildMargin(0, UIHelper.dip2px(mContext, 3), 0, 0);
					for(int i=0; i<tags.size(); i++){
						fl_usertag.addView(UIHelper.getTagView(mContext,tags.get(i)));
					}
				}else{
					fl_usertag.setVisibility(View.GONE);
				}
			}

			// A non-zero praiseid means the signed-in user has praised this post, so the selected
			// icon is shown.
			if (dynInfo.getPraiseid() != 0) {
				aq.id(R.id.praise_logo).image(R.drawable.ic_dynamic_praise_selected);
			}else{
				aq.id(R.id.praise_logo).image(R.drawable.ic_dynamic_praise_normal);
			}

			String defineTime = DateUtility.getDefineTimeInDynamic(dynInfo.getTime());
			aq.id(R.id.user_time).text(defineTime);

			if(dynInfo.getSex() == 0){
				aq.id(R.id.tv_sex).text("女");
			}else {
				aq.id(R.id.tv_sex).text("男");				
			}
			String birthday = dynInfo.getUserInfo().getBirthday();
			// Age in years from the birthday, shown as "0" when getAge returns 0, followed by the
			// 岁 suffix.
			aq.id(R.id.tv_age).text(new StringBuilder(String.valueOf((UserHelper.getAge(birthday)==0?"0":String.valueOf(UserHelper.getAge(birthday)))))
					.append("岁").toString());
			String xingzuo = UserHelper.getConstellation(birthday);
			aq.id(R.id.tv_xingzuo).text(new StringBuilder(String.valueOf(xingzuo)).append("座").toString());					
			aq.id(R.id.btn_praise).clicked(mDynamicInfoClickListener);
			aq.id(R.id.btn_comment).clicked(mDynamicInfoClickListener);
			aq.id(R.id.btn_share).clicked(mDynamicInfoClickListener);				
			aq.id(R.id.bt_delete_dynamic).clicked(mDynamicInfoClickListener);

			// Counts above 10000 are shown as "9999+". For example, 12000 becomes "9999+", while
			// exactly 10000 is still formatted with the resource string.
			String praiseCount = String.format(getString(R.string.lb_dynamic_praised), dynInfo.getNpraise());
			if(dynInfo.getNpraise() == 0){
				// The praise strip and its arrow are hidden only when the post reports zero
				// praises. The praise handler may show them again from the list it receives.
				this.praiseView.setVisibility(View.GONE);
				this.praiseViewArrow.setVisibility(View.GONE);
			}else{
				this.praiseView.setVisibility(View.VISIBLE);
				this.praiseViewArrow.setVisibility(View.VISIBLE);
			}

			if(dynInfo.getNpraise()>10000){
				praiseCount = "9999+";
			}
			// The counter view is hidden only when the formatted text is exactly "0".
			if(praiseCount.equals("0")){
				aq.id(R.id.praise_count).visibility(View.GONE);
			}else {
				aq.id(R.id.praise_count).visibility(View.VISIBLE);
				aq.id(R.id.praise_count).text(String.valueOf(praiseCount));
			}

			String commentCount = String.format(getString(R.string.lb_dynamic_comment), dynInfo.getNcomment());
			if(dynInfo.getNcomment()> 10000){
				commentCount = "9999+";
			}
			if(commentCount.equals("0")){
				aq.id(R.id.comment_count).visibility(View.GONE);
			}else {
				aq.id(R.id.comment_count).visibility(View.VISIBLE);
				aq.id(R.id.comment_count).text(String.valueOf(commentCount));
			}

			if (videoPlayer != null) {
				LogUtil.info(Tag, "isloading =" + videoPlayer.isLoading());
			}

			// Expression tokens match "f:n" followed by a number from 1 to 63, so "f:n12" matches
			// but "f:n64" does not. toString() drops the image spans, and each type branch below
			// applies them again where it sets the text.
			String content = ExpressionUtil.getExpressionString(this, UserHelper.unicode2UTF(dynInfo.getContent()), "f:n(6[0-3]|[1-5][0-9]|[1-9])").toString();
			// The player is looked up on every call, so the videoPlayer field stays null until the
			// first post is drawn.
			videoPlayer = (VideoPlayer) findViewById(R.id.dynamic_video);

			final	CustomGridView gridView = (CustomGridView)findViewById(R.id.dynamic_gridView);
			final	RelativeLayout linkview = (RelativeLayout)findViewById(R.id.dynamic_sharelink_rl);
			// Types 0, 11 and 13 show text only. Types 2 and 12 add an image grid, type 4 a video
			// player, and type 5 a link card. Any other type leaves these views as they were.
			if(dynInfo.getType() == 0 || dynInfo.getType() == 13 || dynInfo.getType() == 11){
				aq.id(R.id.user_content_rela).gone();
				aq.id(R.id.dynamic_list_play_times).gone();
				videoPlayer.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				linkview.setVisibility(View.GONE);
				aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(this,UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}else if(dynInfo.getType() == 2 || dynInfo.getType() == 12){//图片
				aq.id(R.id.user_content_rela).visible();
				aq.id(R.id.dynamic_list_play_times).gone();
				videoPlayer.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				linkview.setVisibility(View.GONE);
				// Two fixed contents, 图片 and 更新头像, are replaced with localized strings instead of
				// being shown as written.
				if(content.equals("图片")){
					aq.id(R.id.user_dynamic_content).text(getString(R.string.lb_photo_content));
				}else if(content.equals("更新头像")){
					aq.id(R.id.user_dynamic_content).text(getString(R.string.lb_head_content));
				}else{
					aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(this,UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));				
				}

				DynamicImgeAdapter dynamicAdapter = new DynamicImgeAdapter(PublishDynamicDetailActivity.this, dynInfo.getSmallUrlList());
				ViewGroup.LayoutParams params =  gridView.getLayoutParams();
				// Column count follows the image count: 1 gives 1 column, 2 or 4 give 2, and 3, 5
				// or 6 give 3. For example, four images on a 1080 px screen make two 540 px
				// columns. Other counts keep the previous layout settings.
				int size = UIHelper.getDisplayWidth();
				if(dynInfo.getSmallUrlList().length == 1){
					params.width = size;	
					gridView.setLayoutParams(params);
					gridView.setNumColumns(1);
				}else if(dynInfo.getSmallUrlList().length == 2 || dynInfo.getSmallUrlList().length == 4){
					params.width = size;	
					gridView.setLayoutParams(params);
					gridView.setNumColumns(2);
				}else if(dynInfo.getSmallUrlList().length == 3 || dynInfo.getSmallUrlList().length == 5 
						|| dynInfo.getSmallUrlList().length == 6){
					params.width = size;	
					gridView.setLayoutParams(params);
					gridView.setNumColumns(3);
				}
				gridView.setAdapter(dynamicAdapter);
				gridView.setOnItemClickListener(dynamicOnItemClickListener);
			}else if(dynInfo.getType() == 4){
				// A player that is still loading is not reset, so redrawing the header, for
				// example after a praise, does not interrupt the video.
				if (videoPlayer.isLoading()) {
					return;
				}
				aq.id(R.id.user_content_rela).visible();
				aq.id(R.id.dynamic_list_play_times).visible();
				videoPlayer.resetView();
				videoPlayer.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				linkview.setVisibility(View.GONE);

				String text="播放"+dynInfo.getNplay()+"次";
				// Colors from index 2 up to the last character, which is the number. For "播放15次",
				// indices 2 to 3 ("15") turn red.
				SpannableString tSpannableString = TextViewUtil.setForegroundSpan(aq.id(R.id.dynamic_list_play_times).getTextView(),text, 2, text.length()-1, Color.RED);
				aq.id(R.id.dynamic_list_play_times).text(tSpannableString);

				videoPlayer.setVideoUrl(dynInfo.getVideoUrl());
				videoPlayer.setPaddingRight(50);
				videoPlayer.setVideoImageUrl(dynInfo.getVideoCut());
				// Each playback start reports a play to the server. A network failure here is
				// ignored, and the response only logs.
				videoPlayer.setPlayListener(new PlayListener() {

					@Override
					public void onPlay() {
						try {
							mRecAndDynReq.playVideo(dynInfo.getInfoid(), mHandler);
						} catch (NetworkException e) {

						}
					}
				});
				aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(this, UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}else if(dynInfo.getType() == 5){
				videoPlayer.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				linkview.setVisibility(View.VISIBLE);
				aq.id(R.id.dynamic_sharelink_txt).text(dynInfo.getLinkTitle());
				// The post is stored as the card's tag so linkClickListener can read its link URL.
				aq.id(R.id.dynamic_sharelink_rl).tag(dynInfo);
				aq.id(R.id.dynamic_sharelink_rl).clicked(linkClickListener);
				aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(this,UserHelper.unicode2UTF(dynInfo.getContent()), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}
		}
	}

	/**
	 * Opens the post's link in HomeBannerActivity without the share option.
	 */
	private View.OnClickListener linkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DynamicInfo dynInfo = (DynamicInfo)v.getTag();
			Intent intent = new Intent(PublishDynamicDetailActivity.this, HomeBannerActivity.class);
			intent.putExtra("webUrl", dynInfo.getLinkUrl());
			intent.putExtra("isShare", false);
			startActivity(intent);
		}
	};

	/**
	 * Builds the input bar. userid is captured by the send button: 0 posts a comment on the post,
	 * and any other value replies to that user. Each new reply target calls this again, which
	 * rebinds every listener on the same views.
	 */
	private void initReplyUI(String username, final long userid) {
		replyView = findViewById(R.id.reply_view_parent);
		replyInfoEditText = (EditText)replyView.findViewById(R.id.user_reply);
		InputFilter[] filters_reply = new InputFilter[1];
		// Replies are capped at 300 characters.
		filters_reply[0] = new InputFilter.LengthFilter(300);
		replyInfoEditText.setFilters(filters_reply);// 设置输入框
		ImageView btn_add_expression = (ImageView) replyView.findViewById(R.id.btn_add_expression);
		TextView btn_send_reply = (TextView) replyView.findViewById(R.id.btn_send_reply);

		final LinearLayout expressionlayout = (LinearLayout) replyView.findViewById(R.id.expressionlayout);
		GridView expressiongrid = (GridView) replyView.findViewById(R.id.expressiongrid);

		replyInfoEditText.setHint(R.string.lb_dynamic_commit_hint);
		replyInfoEditText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
			}
		});

		// While the box holds text, tapping a comment row does nothing, so a draft cannot silently
		// change its reply target. Clearing the box restores the tap handler.
		replyInfoEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = replyInfoEditText.getText().toString();
				if(StringUtility.isBlank(content)){
					mReplyListView.setOnItemClickListener(mItemReplyClickListener);
				}else{
					mReplyListView.setOnItemClickListener(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		//表情
		// 获取图片
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// One grid cell per expression image, in the same order as ExpressionUtil's resource ids.
		int[] imageIds = ExpressionUtil.getExpressionImageResIds();
		for (int i = 0; i < imageIds.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.expression_cell, new String[] { "image" },
				new int[] { R.id.expressimage });
		expressiongrid.setAdapter(simpleAdapter);
		expressiongrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Appends the token "f:n" plus position+1, with an ImageSpan covering it. The sent
				// text carries the token while the box shows the picture. Positions 0 to 8 give
				// one digit and later ones give two. For example, position 11 gives "f:n12", and
				// the span covers indices 0 to 5.
				int[] imageIds = ExpressionUtil.getExpressionImageResIds();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						imageIds[position % imageIds.length]);
				ImageSpan imageSpan = new ImageSpan(
						PublishDynamicDetailActivity.this, bitmap);
				String str = "f:n" + (position + 1);
				SpannableString spannableString = new SpannableString(str);
				int leng = 1;
				if (position > 8) {
					leng = 2;
				}
				spannableString.setSpan(imageSpan, 0, leng + 3,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				replyInfoEditText.append(spannableString);

			}
		});

		Button delExpress = (Button) replyView.findViewById(R.id.btexpressiondel);
		delExpress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete key removes a whole expression token when the last span returned ends
				// at the end of the text. Otherwise it removes one character. For example, "hi"
				// followed by the "f:n12" image drops all five token characters at once. An empty
				// box is left alone.
				boolean lastIsSpan = false;
				int len = replyInfoEditText.getText().length();
				if (len != 0) {
					ImageSpan[] spans = replyInfoEditText.getText().getSpans(0, len, ImageSpan.class);
					if (spans != null && spans.length > 0) {
						ImageSpan lastSpan = spans[spans.length - 1];
						int index = replyInfoEditText.getText().getSpanEnd(lastSpan);
						if (index == len) {
							lastIsSpan = true;
						}
					}
					if (lastIsSpan) {
						int spanStart = replyInfoEditText.getText().getSpanStart(
								spans[spans.length - 1]);
						replyInfoEditText.getText().delete(spanStart, len);
					} else {
						replyInfoEditText.getText().delete(len - 1, len);
					}
				}
			}
		});

		btn_add_expression.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (expressionlayout.getVisibility() == View.GONE) {
					// The panel opens after a 400 ms delay but closes at once.
					expressionlayout.postDelayed(new Runnable() {

						@Override
						public void run() {
							expressionlayout.setVisibility(View.VISIBLE);
						}
					}, 400);

				} else {
					expressionlayout.setVisibility(View.GONE);
				}

			}
		});

		btn_send_reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply handler builds the new comment row from the local profile.
				if (mUserInfo == null) {
					return;
				}
				// The text is trimmed, so input made only of spaces counts as empty and shows the
				// empty-comment toast.
				String sendContent = replyInfoEditText.getText().toString().trim();
				LogUtil.debug(Tag, "send replay onClick");
				if(!sendContent.equals("") && sendContent != null){
					LogUtil.debug(Tag, "send replay text is not null");
					try {
						// The third argument is 1 here and 0 in praiseDynamicInfo, matching the
						// row type the handler builds. The flag and text are saved after the call,
						// which works because the response is handled later on this thread's
						// message queue.
						mRecAndDynReq.sendDynamicReply(minfoid, userid, 1, sendContent, mHandler);
						mOprateFlag = 2;
						mSendContent = sendContent;
						// The box is cleared as soon as the request starts, before the server
						// confirms. That is why the text is kept in mSendContent.
						replyInfoEditText.setText("");
						KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
					} catch (NetworkException e) {
						UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.network_disabled);
					}
				}else{
					LogUtil.debug(Tag, "send replay text is null");
					replyInfoEditText.setText("");
					UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.lb_publish_dynamic_null_comment_tip);
				}
			}
		});

	}

	/**
	 * Rebuilds the reply UI only for a comment on the post (userid 0) or for a reply to someone
	 * other than the signed-in user.
	 */
	private void replyDynamicInfo(String username, long userid) {
		if(userid == 0){
			initReplyUI(username, userid);
		}else if(userid != SysInfo.getUserid()) {
			initReplyUI(username, userid);
		}
	}

	/**
	 * A praise is sent as a reply of type 0 with empty content, addressed to the post author. The
	 * handler then adds the user to the praise strip.
	 */
	private void praiseDynamicInfo(){
		// The reply handler builds the new praiser from the local profile.
		if (mDynamicInfo != null && mUserInfo != null) {
			try {
				Log.i(Tag, " PRAISE_OPRATION --- 0 ");
				mRecAndDynReq.sendDynamicReply(mDynamicInfo.getInfoid(), mDynamicInfo.getUserid(), 0, "", mHandler);
				mOprateFlag = PRAISE_OPRATION;
				Log.i(Tag, " PRAISE_OPRATION --- 1 ");
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}

	/**
	 * Requests the post and, whether or not that request could start, the first page of comments
	 * and praises.
	 */
	private void getDynamicInfo(){
		try {
			mRecAndDynReq.getDynamicInfo(minfoid, 15, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
		updateCommentReply();
		updatePraiseReply();
	}

	/**
	 * Opens the gallery with the full-size URLs under "photolist". The grid cells instead go
	 * through dynamicOnItemClickListener, which sends other extras.
	 */
	private void gotoGalleryViewActivty(){
		if(mDynamicInfo != null){
			String[] photoArray = mDynamicInfo.getBigUrlList();
			ArrayList<String> photoList = new ArrayList<String>();
			for(int i=0;i<photoArray.length;i++){
				photoList.add(photoArray[i]);
			}
			Intent intent = new Intent(this, DynamicGalleryViewActivity.class);
			intent.putStringArrayListExtra("photolist", photoList);
			startActivity(intent);
		}
	}

	/**
	 * Opens the gallery at the tapped position, passing both the small and the full-size URL
	 * lists.
	 */
	private AdapterView.OnItemClickListener dynamicOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if (mDynamicInfo != null) {
				KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				ArrayList<String> photoBigList = ArraysUtils.asArrayList(mDynamicInfo.getBigUrlList());
				ArrayList<String> photoSmallList = ArraysUtils.asArrayList(mDynamicInfo.getSmallUrlList());
				Intent intent = new Intent(PublishDynamicDetailActivity.this,
						DynamicGalleryViewActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("photosmalllist", photoSmallList);
				intent.putStringArrayListExtra("photobiglist", photoBigList);
				startActivity(intent);
			}
		}
	};

	/**
	 * Shared click handler, dispatched by view id. It serves the back button, the header buttons
	 * and every comment avatar, whose tag ReplayAdapter sets to the comment.
	 */
	private View.OnClickListener mDynamicInfoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_back:
				KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				Intent intent = new Intent();
				intent.putExtra("dynamicInfo", mDynamicInfo);
				intent.putExtra("isdeleted", false);
				setResult(RESULT_OK, intent);
				finish();
				break;
			// The comment author's space opens unless the author is the signed-in user. The post
			// author's space opens only when isEnterSpace is set.
			case R.id.user_head_image:
				ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity)v.getTag();
				if(replyInfoEntity.getUserid() != SysInfo.getUserid()){
					if(isEnterSpace){
						gotoUserSpace(replyInfoEntity.getUserid());
					}else if(muserid != replyInfoEntity.getUserid()){
						gotoUserSpace(replyInfoEntity.getUserid());
					}
				}
				break;
			case R.id.user_head:
				if(muserid != SysInfo.getUserid()){
					if(isEnterSpace){
						gotoUserSpace(muserid);
					}
				}
				break;
			case R.id.bt_delete_dynamic:
				deleteDynamicInfo();
				break;
			// Praise is ignored until the server has returned the post.
			case R.id.btn_praise:
				if(isLoaded){
					praiseDynamicInfo();
				}
				break;
			case R.id.btn_comment:
				// The target is reset, so the next send comments on the post instead of replying
				// to an earlier row.
				mReplyInfoEntity = null;
				KeyBoardUtils.openKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				replyDynamicInfo(musername, 0);
				break;
			case R.id.dynamic_image:
				gotoGalleryViewActivty();
				break;
			case R.id.btn_photoCount:
				gotoGalleryViewActivty();
				break;
			case R.id.btn_share:
				KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
				thirdShare();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The share board is created once from the post and reused. Type 5 shares the link title and
	 * other types share the text. The reply bar is hidden while the board is open. On dismiss, the
	 * bar comes back unless the board reports a cancel, in which case only the flag is reset and
	 * onResume shows the bar later.
	 */
	private void thirdShare(){
		if(mDynamicInfo != null){
			if (shareBoard == null) {
				ShareInfo shareInfo = new ShareInfo();
				if (mDynamicInfo.getType()==5) {
					shareInfo.setContent(mDynamicInfo.getLinkTitle());
				}else {
					shareInfo.setContent(mDynamicInfo.getContent());
				}
				shareInfo.setResource(mDynamicInfo.getResource());
				shareInfo.setInfoid(mDynamicInfo.getInfoid());
				shareInfo.setType(mDynamicInfo.getType());
				shareInfo.setUsername(mDynamicInfo.getUsername());
				shareBoard = new CustomShareBoard(this, shareInfo);
				shareBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						LogUtil.debug(Tag, "onDismiss>>>"+(!shareBoard.isCancle()));
						if(!shareBoard.isCancle()){
							replyView.setVisibility(View.VISIBLE);
						}else{
							shareBoard.setCancle(false);
						}
					}
				});
			}
			shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
			replyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for confirmation. The delete result is handled in mHandler, which clears the cache and
	 * finishes with isdeleted true.
	 */
	private void deleteDynamicInfo() {
		new AlertDialog.Builder(this).setIcon(0)
		.setTitle(R.string.delete_dynamic_dialog_title)
		.setMessage(R.string.delete_dynamic_dialog_message)
		.setPositiveButton(R.string.lb_OK,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				if (mDynamicInfo != null) {
					try {
						mRecAndDynReq.deleteDynamicInfo(
								mDynamicInfo.getInfoid(), mHandler);
					} catch (NetworkException e) {
						UIHelper.showToast(PublishDynamicDetailActivity.this,
								R.string.network_disabled);
					}
				}
			}
		}).setNegativeButton(R.string.lb_CANCEL,null).create().show();
	}

	private void gotoUserSpace(long userid) {
		KeyBoardUtils
		.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
		Intent intent = new Intent(PublishDynamicDetailActivity.this,OtherSpaceActivity.class);
		intent.putExtra("tuserid", userid);
		startActivity(intent);
	}

	/**
	 * Reads the praise id from the cached copy of a post, and returns -1 when that post is not
	 * cached.
	 */
	private int getPraiseid(long infoid) {
		mDynamicListAdapter.open();
		DynamicInfo dynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(infoid,this.mFlag);
		mDynamicListAdapter.close();
		if (dynamicInfo != null) {
			return dynamicInfo.getPraiseid();
		}
		return -1;
	}
	
	/**
	 * reportReason is the chosen index plus one from the report list.
	 */
	private void complainDynamicInfo(long complainInfoId, int reportReason) {
		try {
			mRecAndDynReq.complainDynamicInfo(complainInfoId,reportReason, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * Receives every request result on the main thread. msg.what names the command, arg1 is the
	 * result code (0 or DONECODE_SUCCESS on success), arg2 carries the new reply id for sends, and
	 * obj carries the payload.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success, the post replaces mDynamicInfo, the header is redrawn, the cache is
			// updated when enabled, and praising is allowed. Codes 108031 and 108032 both open the
			// alert that closes this screen.
			if (msg.what == Command.ID_getDynamicInfo) {// getDynamicInfo
				System.out.println("ID_getDynamicInfo");
				int donecode = Integer.valueOf(msg.arg1);
				if(donecode == 0){
					mDynamicInfo = (DynamicInfo) msg.obj;
					updateUIHeadView(mDynamicInfo);
					if (isCache) {
						mDynamicListAdapter.open();
						mDynamicListAdapter.saveDynamicInfo(mDynamicInfo,mFlag);
						mDynamicListAdapter.close();
					}
					isLoaded = true;
				}else if(donecode == 108031){
					alertDialog();
				}else if(donecode == 108032){
					alertDialog();
				}
			} else if (msg.what == Command.ID_queryPraiseReplyList){// queryPraiseReplyList
				// The header pull also reloads praises, so its spinner is closed here. The list
				// work is posted to run after this message.
				pull_refresh.onHeaderRefreshComplete();
				@SuppressWarnings("unchecked")
				final ArrayList<ReplyInfoEntity> list = (ArrayList<ReplyInfoEntity>)msg.obj;
				mHandler.post(new Runnable() {				
					@Override
					public void run() {					
						switch(praiseRefresh){
						case REFRESH:
							// A first page replaces the list. An empty result hides the strip. A
							// page shorter than the page size marks all as loaded; for example, 12
							// entries against 20.
							if(praiseList.size() > 0){
								praiseList.clear();
							}
							praiseList.addAll(list);
							if(praiseList.size() <= 0){
								praiseView.setVisibility(View.GONE);
								praiseViewArrow.setVisibility(View.GONE);
							}else{
								praiseView.setVisibility(View.VISIBLE);
								praiseViewArrow.setVisibility(View.VISIBLE);
								handlePraise();
								if(praiseList.size() < mPraisePagination.getCount()){
									isPraiseLoadAll = true;
								}
							}
							break;
						case REFRESH_INCREASE:
							// Appended pages are not checked for duplicates. The load-all test
							// compares the total with page times page size. For example, on page 2
							// with 35 entries against 40, the list is marked complete.
							praiseList.addAll(list);
							handlePraise();
							praiseView.onRefreshComplete();
							if(isPraiseLoadAll){
								UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.msg_no_more_records));
							}else{
								if(praiseList.size() < (mPraisePagination.getCount()*mPraisePagination.getPage())){
									isPraiseLoadAll = true;
								}
							}
							break;
						default:
							break;
						}
					}
				});
			}else if(msg.what == Command.ID_queryCommentReplyList){// queryCommentReplyList
				// Closes the footer spinner for any comment response. A null list leaves the
				// comments unchanged.
				pull_refresh.onFooterRefreshComplete();
				@SuppressWarnings("unchecked")
				final List<ReplyInfoEntity> replyInfoList = (ArrayList<ReplyInfoEntity>) msg
				.obj;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (replyInfoList != null) {
							switch(commentRefresh){
							case REFRESH:
								if(mReplyList.size() > 0){
									mReplyList.clear();
								}
								mReplyList.addAll(replyInfoList);
								// Sorted newest first by time, so a reply added locally with the
								// current time goes to the top.
								Collections.sort(mReplyList,
										new Comparator<ReplyInfoEntity>() {
									@Override
									public int compare(ReplyInfoEntity u1,
											ReplyInfoEntity u2) {
										long t1 = u1.getTime();
										long t2 = u2.getTime();
										return (int)(t2-t1);
									}
								});
								mReplyAdapter.notifyDataSetChanged();	
								// A page shorter than the page size means no more comments. For
								// example, 7 entries against 10.
								if(replyInfoList.size() < mCommPagination.getCount()){
									isLoadAll = true;
								}
								break;
							case REFRESH_INCREASE:
								mReplyList.addAll(replyInfoList);
								Collections.sort(mReplyList,
										new Comparator<ReplyInfoEntity>() {
									@Override
									public int compare(ReplyInfoEntity u1,
											ReplyInfoEntity u2) {
										long t1 = u1.getTime();
										long t2 = u2.getTime();
										return (int)(t2-t1);
									}
								});
								mReplyAdapter.notifyDataSetChanged();	
								if(replyInfoList.size() < mCommPagination.getCount()){
									isLoadAll = true;
								}
								break;
							default:
								break;
							}
						}
					}
				});
			}else if(msg.what == Command.ID_deleteDynamicInfo){// deleteDynamicInfo
				// On success, the post is removed from the cache and returned with isdeleted true
				// before the screen closes. Code 108051 only shows a toast.
				int donecode = Integer.valueOf(msg.arg1);
				if(donecode == 0){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mDynamicInfo != null) {
								if (isCache) {
									mDynamicListAdapter.open();
									mDynamicListAdapter.deleteDynamicInfo(mDynamicInfo.getInfoid(), mFlag);
									mDynamicListAdapter.close();
								}
								KeyBoardUtils.closeKeybord(replyInfoEditText, PublishDynamicDetailActivity.this);
								UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_publish_delete_dynamic));
								Intent intent = new Intent();
								intent.putExtra("dynamicInfo", mDynamicInfo);
								intent.putExtra("isdeleted", true);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
				}else if(donecode == 108051){
					UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			}else if(msg.what == Command.ID_sendDynamicReply){// sendDynamicReply
				System.out.println("ID_sendDynamicReply");
				int donecode = Integer.valueOf(msg.arg1);
				if(donecode == 0){
					// arg2 is the id the server gave the new praise or comment.
					final int replyid = msg.arg2;
					// For a praise, a praiser row is built from the local profile, the post's
					// praiseid and count are updated, the cache entry is updated, the header is
					// redrawn, and the user is put first in the strip.
					if(mOprateFlag == PRAISE_OPRATION){
						praiseView.setVisibility(View.VISIBLE);
						praiseViewArrow.setVisibility(View.VISIBLE);
						ReplyInfoEntity replyInfo = new ReplyInfoEntity();
						replyInfo.setInfoid(minfoid);
						replyInfo.setUserid(SysInfo.getUserid());
						replyInfo.setTuserid(muserid);
						replyInfo.setUsername(mUserInfo.getUsername());
						replyInfo.setShead(mUserInfo.getShead());
						replyInfo.setSex(mUserInfo.getSex());
						replyInfo.setContent("");
						replyInfo.setTime(SysInfo.getCurrentTime());
						replyInfo.setType(0);
						replyInfo.setInterfaceflag(1);
						replyInfo.setReplyid(replyid);
						
						if (mDynamicInfo != null) {
							mDynamicInfo.setPraiseid(replyid);
							mDynamicInfo.setNpraise(mDynamicInfo.getNpraise()+1);
							if (isCache) {
								mDynamicListAdapter.open();
								mDynamicListAdapter.updateDynamicInfo(minfoid, replyid, mFlag);
								mDynamicListAdapter.close();
							}
							updateUIHeadView(mDynamicInfo);
							praiseList.add(0, replyInfo);
							handlePraise();
						}
					}else if(mOprateFlag == REPLY_OPRATION){
						// For a comment, the row's target user comes from mReplyInfoEntity, or 0
						// for the post. The row is added locally and sorted to the top, and then
						// the target and hint go back to commenting on the post.
						final ReplyInfoEntity replyInfo = new ReplyInfoEntity();
						replyInfo.setReplyid(replyid);
						if(mReplyInfoEntity == null){
							replyInfo.setTuserid(0l);
						}else{
							replyInfo.setTuserid(mReplyInfoEntity.getUserid());
						}
						replyInfo.setInfoid(minfoid);
						replyInfo.setUserid(SysInfo.getUserid());
						replyInfo.setUsername(mUserInfo.getUsername());
						replyInfo.setShead(mUserInfo.getShead());
						replyInfo.setSex(mUserInfo.getSex());
						replyInfo.setContent(mSendContent);
						replyInfo.setTime(SysInfo.getCurrentTime());
						replyInfo.setType(1);
						replyInfo.setInterfaceflag(1);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isCache) {
									mDynamicListAdapter.open();
									mDynamicListAdapter.updateDynamicInfo(minfoid, true, mFlag);
									mDynamicListAdapter.close();
								}
								mDynamicInfo.setNcomment(mDynamicInfo.getNcomment()+1);
								updateUIHeadView(mDynamicInfo);
								mReplyList.add(replyInfo);
								Collections.sort(mReplyList,
										new Comparator<ReplyInfoEntity>() {
									@Override
									public int compare(ReplyInfoEntity u1,
											ReplyInfoEntity u2) {
										long t1 = u1.getTime();
										long t2 = u2.getTime();
										return (int)(t2-t1);
									}
								});
								mReplyAdapter.notifyDataSetChanged();
								mReplyInfoEntity = null;
								replyInfoEditText.setText("");
								replyInfoEditText.setHint(R.string.lb_dynamic_commit_hint);
							}
						});
					}
				}else {
					// Other result codes for a send only show matching toasts, and nothing is
					// added locally.
					if (donecode == 108061) {
						UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_dynamic_not_exist));
					} else if (donecode == 108062) {
						UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_dynamic_deleted));
					} else if (donecode == 108063) {
						UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_dynamic_has_praised));
					} else if(donecode == 108064) {
						UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_publish_dynamic_illgal));
					}
				}
			}else if(msg.what == Command.ID_deleteDynamicReply){// deleteDynamicReply
				System.out.println("ID_deleteDynamicReply");
				int donecode = Integer.valueOf(msg.arg1);
				if(donecode == 0){
					// Undoes a praise by clearing praiseid and lowering the count, in both the
					// cache and the header.
					if(mOprateFlag == DELETE_PRAISE_OPRATION){
						if (isCache) {
							mDynamicListAdapter.open();
							mDynamicListAdapter.updateDynamicInfo(mDynamicInfo.getInfoid(), 0, mFlag);
							mDynamicListAdapter.close();
						}
						mDynamicInfo.setPraiseid(0);
						mDynamicInfo.setNpraise(mDynamicInfo.getNpraise() - 1);
						updateUIHeadView(mDynamicInfo);
					}else if(mOprateFlag == DELETE_REPLY_OPRATION && mReplyInfoEntity != null){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isCache) {
									mDynamicListAdapter.open();
									mDynamicListAdapter.updateDynamicInfo(minfoid, false, mFlag);
									mDynamicListAdapter.close();
								}
								mDynamicInfo.setNcomment(mDynamicInfo.getNcomment()-1);								
								updateUIHeadView(mDynamicInfo);
								if(mReplyList.contains(mReplyInfoEntity)){
									mReplyList.remove(mReplyInfoEntity);
								}
								mReplyInfoEntity = null;
								mReplyListView.setAdapter(mReplyAdapter);
								mReplyAdapter.notifyDataSetChanged();
								UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_publish_delete_dynamic_replay));
							}
						});
					}
				}else if(donecode == 108081){
					UIHelper.showToast(PublishDynamicDetailActivity.this, getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			}else if(msg.what == Command.ID_complainDynamicInfo){// complainDynamicInfo
				int donecode = Integer.valueOf(msg.arg1);
				if(donecode == Constants.DONECODE_SUCCESS){
					UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.lb_report_success);
				}
			}else if (msg.what == Command.ID_playVideo) {// playVideo
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == Constants.DONECODE_SUCCESS) {
					Log.d(Tag, "播放统计成功");
				}
			}else if (msg.what == Command.ID_recommendVideo) {// recommendVideo
				int donecode = Integer.valueOf(msg.arg1);
				if(donecode == Constants.DONECODE_SUCCESS){
					UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_success);
				}else if(donecode == 108161){
					UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_108161);
				}else if(donecode == 108162){
					UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_108162);
				}else if(donecode == 108163){
					UIHelper.showToast(PublishDynamicDetailActivity.this, R.string.recommend_video_108163);
				}
			}
			// Only the 10806 and 10808 responses clear mOprateFlag. Those branches read the flag
			// before this line.
			if(msg.what == Command.ID_sendDynamicReply || msg.what == Command.ID_deleteDynamicReply){
				mOprateFlag = 0;
			}
		}

		// Gives each avatar a fixed 40 dp column and makes the grid exactly that wide, so the
		// strip grows sideways inside the horizontal scroll view. For example, 5 praises make a
		// 200 dp grid with 5 columns.
		private void handlePraise() {
			mGridAdapter.notifyDataSetChanged();
			int size = praiseList.size();
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
			params.width = UIHelper.dip2px(mContext,40)*size;
			mPraiseGV.setLayoutParams(params);
			mPraiseGV.setNumColumns(praiseList.size());
			mPraiseGV.setColumnWidth(UIHelper.dip2px(mContext,40));
			mPraiseGV.setStretchMode(GridView.NO_STRETCH);
		}

		// Shows the already-deleted message. Touches outside do not dismiss it, and OK closes this
		// screen.
		private void alertDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(PublishDynamicDetailActivity.this);
			builder.setMessage(R.string.lb_publish_dynamic_delete_already);
			builder.setTitle(R.string.lb_alert);
			builder.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						PublishDynamicDetailActivity.this.finish();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	};

	/**
	 * 赞列表
	 */
	private class GridAdapter extends BaseAdapter{

		private Context mContext;
		private List<ReplyInfoEntity> praiseList;

		/**
		 * Keeps a reference to the activity's praiseList, so additions and clears made by the
		 * handler show after notifyDataSetChanged.
		 */
		public GridAdapter(Context c,int textViewResourceId,List<ReplyInfoEntity> replyInfoEntitie){
			this.mContext = c;
			this.praiseList = replyInfoEntitie;
		}

		@Override
		public int getCount() {
			return praiseList==null?0:praiseList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Avatar taps follow the same rules as comment avatars: nothing for the signed-in
			// user, and the post author's space only when isEnterSpace is set.
			final ReplyInfoEntity replyInfo = praiseList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_praise_cell, null);
			}
			String imageUrl = FileUtility.getFileURL(replyInfo.getShead(),2);
			ImageView praise_head = (ImageView)convertView.findViewById(R.id.praise_head);
			praise_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(replyInfo.getUserid() != SysInfo.getUserid()){
						if(isEnterSpace){
							gotoUserSpace(replyInfo.getUserid());
						}else if(replyInfo.getUserid() != muserid){
							gotoUserSpace(replyInfo.getUserid());
						}
					}
				}
			});
			ImageLoaderUtil.loadImageWithRound(praise_head,replyInfo.getSex(), new String[]{imageUrl});
			return convertView;
		}
	}

	/**
	 * 回复列表
	 */
	private class ReplayAdapter extends ArrayAdapter<ReplyInfoEntity> {

		private int resourceId;
		private Context context;

		/**
		 * getCount and getView below read mReplyList instead of the list given to super. onCreate
		 * passes that same list.
		 */
		public ReplayAdapter(Context context, int textViewResourceId,List<ReplyInfoEntity> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.resourceId = textViewResourceId;
		}

		@Override
		public int getCount() {
			return mReplyList == null ? 0 : mReplyList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resourceId, null);
			}
			AQuery aqRep = new AQuery(convertView);
			ReplyInfoEntity replyInfo = mReplyList.get(position);
			// A blank head URL clears the image, tag and click handler, so a recycled row does not
			// keep the previous user's avatar or action.
			if (!StringUtility.isBlank(replyInfo.getShead())) {
				String imageUrl = FileUtility.getFileURL(replyInfo.getShead(),2);
				ImageView imageView = aqRep.id(R.id.user_head_image).getImageView();
				imageView.setTag(replyInfo);
				imageView.setOnClickListener(mDynamicInfoClickListener);
				ImageLoaderUtil.loadImageWithRound(aqRep.id(R.id.user_head_image).getImageView(),replyInfo.getSex(), new String[] { imageUrl });
			} else {
				ImageView imageView = aqRep.id(R.id.user_head_image).getImageView();
				imageView.setTag(null);
				imageView.setOnClickListener(null);
				imageView.setImageDrawable(null);
			}

			if (replyInfo.getUsername() != null) {
				aqRep.id(R.id.user_name).text(UserHelper.unicode2UTF(replyInfo.getUsername()));
			}

			aqRep.id(R.id.user_time).text(DateUtility.getDefineTime(replyInfo.getTime()));

			// A reply names its target user by looking up their name in the local user table. If
			// the user is found, the row starts with a clickable "@name " that opens their space.
			// For example, "@abc " covers indices 0 to 5. If not, only the content is shown.
			final long tuserid = replyInfo.getTuserid();
			if (tuserid != 0) {
				if(mUserInfoAdapter != null){
					mUserInfoAdapter.open();
					final UserInfo tUserInfo = mUserInfoAdapter.getUserInfoById(tuserid);
					mUserInfoAdapter.close();
					if(tUserInfo != null){
						String tusername = tUserInfo.getUsername();
						String content1 = "@" + UserHelper.unicode2UTF(tusername) + " ";
						String content2 = UserHelper.unicode2UTF(replyInfo.getContent());
						String content = content1 + content2;

						ClickableSpan clickableSpan = new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								gotoUserSpace(tuserid);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
							}
						};

						int color = getResources().getColor(R.color.aquamarine);
						TextViewUtil.setClickableSpan(aqRep.id(R.id.user_content).getTextView(), clickableSpan, content, 0, content1.length(),color);
						aqRep.id(R.id.user_content).getTextView().setMovementMethod(ClickableSpanTextView.LocalLinkMovementMethod.getInstance_2());
					}else{
						String content = UserHelper.unicode2UTF(replyInfo.getContent());
						aqRep.id(R.id.user_content).text(content);
					}
				}else{
					String content = UserHelper.unicode2UTF(replyInfo.getContent());
					aqRep.id(R.id.user_content).text(content);
				}
			}else{
				String content = UserHelper.unicode2UTF(replyInfo.getContent());
				aqRep.id(R.id.user_content).text(content);
			}
			// The row's tag is what the list's click and long-press listeners read back as the
			// comment.
			convertView.setTag(replyInfo);
			return convertView;
		}
	}
	
	/**
	 * Tells the handler whether a response replaces its list (REFRESH) or extends it
	 * (REFRESH_INCREASE).
	 */
	private enum EnumRefresh {
		REFRESH,
		REFRESH_INCREASE,
	}

	/**
	 * Square image cells whose side length is the screen width divided by the column count chosen
	 * in updateUIHeadView for 1 to 6 images. For example, 3 images on a 1080 px screen make 360 px
	 * cells. Other counts leave the size at 0.
	 */
	private class DynamicImgeAdapter extends BaseAdapter{
		private Context content =null;
		private String[] smallURLArray=null;
		private int size =0;
		private int length =0;

		public DynamicImgeAdapter(Context c,String[] smallURLArray){
			this.content = c;
			this.smallURLArray = smallURLArray;
			this.length =this.smallURLArray.length;
			if(length == 1){
				size = UIHelper.getDisplayWidth();	
			}else if(length == 2 || length ==4) {
				size = UIHelper.getDisplayWidth()/2;
			}else if(length == 3 || length ==5 || length ==6){
				size = UIHelper.getDisplayWidth()/3;
			}
		}

		@Override
		public Object getItem(int position) {
			return smallURLArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return smallURLArray==null?0:smallURLArray.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(content).inflate(R.layout.view_dynamic_cell, null);
			}

			ImageView dynamicImage=(ImageView) convertView.findViewById(R.id.dynamic_image);
			// Width and height are both set to size, so every cell is square and the image is
			// center-cropped to fill it.
			dynamicImage.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
			dynamicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoaderUtil.loadImage(dynamicImage,null,new String[]{smallURLArray[position]});
			return convertView;
		}
	}

	/**
	 * Releases the player when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoPlayer != null) {
			videoPlayer.onDestroy();
			videoPlayer.stop();
		}
	}
}
