/*
 * Shows new comments on the user's dynamic posts by combining a local store with a server query.
 * onCreate reads "flag" from the intent and uses it to load either the unread or all stored
 * comments from DynamicReplyAdapter. It then asks the server for new replies; mHandler saves them
 * locally, reports the current time and appends them to mReplyList. Two header actions change the
 * list: after confirmation the menu clears it along with the unread store, and the footer history
 * button replaces it with every stored comment. onResume resets the saved dynamic count and
 * cancels a notification.
 */
package cn.tornenia.view.dynamic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.DynamicReplyAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.dynamic.adapter.ReplyAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishNewDynamicActivity extends BaseActivity {
	/**
	 * The same request object is fetched by bean name from ApplicationContext.
	 */
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
	private Pagination mPage = new Pagination();
	private List<ReplyInfoEntity> mReplyList = new ArrayList<ReplyInfoEntity>();
	private DynamicInfo mDynamicInfo = null;
	private ListView mReplyListView = null;
	private ReplyAdapter mReplyAdapter = null;
	private ReplyInfoEntity replyInfo = null;
	private long tuserid;

	/**
	 * Footer history button; it is hidden after history is shown or cleared and made visible only
	 * when the screen is opened with the HomeDynamicView flag.
	 */
	private RelativeLayout btn_checkLayout;
    /**
     * Local store helper bound to this activity; each query here is bracketed by open() and
     * close().
     */
    private DynamicReplyAdapter mNewDynamicReplyAdapter = new DynamicReplyAdapter(this);
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryNewDynamicReplyList) {
				int donecode = Integer.valueOf(msg.arg1);
				System.out.println("ID_queryNewDynamicReplyList = " + donecode);
				// Only a done code of 0 is handled; other codes change nothing.
				if (donecode == 0) {
					List<ReplyInfoEntity> replyList = (ArrayList<ReplyInfoEntity>)msg.obj;
					
					{
						// Saving before appending means the history view, which reads all stored
						// comments, also includes these server replies.
						mNewDynamicReplyAdapter.open();
						mNewDynamicReplyAdapter.saveNewDynamicMsg(replyList);
						mNewDynamicReplyAdapter.close();
					}						
					// 告诉服务器已取到此时, 下次只给之后的新评论
					try {
						// A NetworkException from the time report is ignored, so the fetched
						// replies are still appended and shown.
						recAndDynReq.reportQueryNewDynamicReplyTime(SysInfo.getCurrentTime());
					} catch (NetworkException e) {
					}
					
					mReplyList.addAll(replyList);
					// mReplyList is the list handed to ReplyAdapter in onCreate, so appending and
					// notifying refreshes the rows.
					mReplyAdapter.notifyDataSetChanged();

				} 
			}
		}
	};
	
	//标题栏按钮及查看历史的点击处理
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_back:
				PublishNewDynamicActivity.this.finish();
				break;
				
			case R.id.tv_header_menu:
				// The clear runs only from the positive button; the negative button is given a
				// null listener and just closes the dialog.
				AlertDialog.Builder delOption = new AlertDialog.Builder(PublishNewDynamicActivity.this)
						.setTitle("留言历史").setIcon(0)
						.setMessage("确认要清空所有的历史消息吗？")
						.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears both the on-screen list and the unread stored comments, then
						// hides the history button.
						mReplyList.clear();
						mNewDynamicReplyAdapter.clearUnreadNewDynamicComment();
						mReplyAdapter.notifyDataSetChanged();
						btn_checkLayout.setVisibility(View.GONE);
					}
						});
					
				delOption.setNegativeButton(R.string.lb_CANCEL, null).show();
				break;
				
			case R.id.btn_check_history:
				btn_checkLayout.setVisibility(View.GONE);
				
					
			    mNewDynamicReplyAdapter.open();
			    // Replaces the current list with every stored comment, including replies saved by
			    // the handler.
			    List<ReplyInfoEntity> replyList = mNewDynamicReplyAdapter.queryAllNewDynamicComment();
			    mNewDynamicReplyAdapter.close();
				
				mReplyList.clear();
				mReplyList.addAll(replyList);
				mReplyAdapter.notifyDataSetChanged();
				
				break;

			default:
				;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_new_reply);

		aq.id(R.id.iv_header_back).clicked(mClickListener);
		aq.id(R.id.tv_header_title).text(R.string.lb_publish_new_reply);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_del_dyn);
		// 右键菜单
		aq.id(R.id.tv_header_menu).visible().getTextView()							.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		aq.id(R.id.tv_header_menu).text(R.string.lb_publish_clear_reply).clicked(mClickListener);
		
		mReplyListView = (ListView)findViewById(R.id.reply_listview);
		
		//底部增加查看历史
		View footerView = LayoutInflater.from(this).inflate(R.layout.view_dynamic_history,null);
		btn_checkLayout = (RelativeLayout)footerView.findViewById(R.id.btn_check_history);
		btn_checkLayout.setOnClickListener(mClickListener);
		// The footer is added before setAdapter, which older ListView versions require.
		mReplyListView.addFooterView(footerView);
		
		mReplyAdapter = new ReplyAdapter(this,R.layout.activity_buddy_friends_listitem,mReplyList);
		mReplyListView.setAdapter(mReplyAdapter);
		
		mReplyListView.setOnItemClickListener(mReplyItemClickListener);
		
		Intent intent = getIntent();
		// Without a "flag" extra the local store is not read, and the list starts empty until
		// server replies arrive.
		if(intent.hasExtra("flag")){
			String flag = intent.getStringExtra("flag");
			// An unrecognised flag value leaves this empty list in place but still reaches the
			// status update below.
			List<ReplyInfoEntity> replyList = Collections.emptyList();
			
			if(flag.equals("HomeDynamicView")){
				btn_checkLayout.setVisibility(View.VISIBLE);
				
				mNewDynamicReplyAdapter.open();
				replyList = mNewDynamicReplyAdapter.queryUnreadNewDynamicComment();
				mNewDynamicReplyAdapter.close();
			}else if(flag.equals("TargetDynamicActivity")){
				mNewDynamicReplyAdapter.open();
			    replyList = mNewDynamicReplyAdapter.queryAllNewDynamicComment();
			    mNewDynamicReplyAdapter.close();
				
				btn_checkLayout.setVisibility(View.GONE);
			}
			
			// This runs after the store has been read, whichever flag branch was taken.
			mNewDynamicReplyAdapter.updateAllNewDynamicStatus();
			
			mReplyList.clear();
			mReplyList.addAll(replyList);
			mReplyAdapter.notifyDataSetChanged();
		}
		// 从服务器取新评论, 应答 10809 存入本地并加到列表后面
		queryNewDynamicReplyList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//将动态消息数量清空
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);
	    NotificationHelper.cancel(3);
	}
	
	// Adapter Component OnItemClickListener
	private AdapterView.OnItemClickListener mReplyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The entity comes from the clicked row's tag rather than from mReplyList by position;
			// a row without a tag makes the click do nothing.
			ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity)v.getTag();
			if (replyInfoEntity != null) {
				Intent intent = new Intent(PublishNewDynamicActivity.this,PublishDynamicDetailActivity.class);
				intent.putExtra("infoid", replyInfoEntity.getInfoid());
				intent.putExtra("userid", replyInfoEntity.getUserid());
				// The "mDynamicInfo" extra carries the post id, not a DynamicInfo object.
				intent.putExtra("mDynamicInfo", replyInfoEntity.getInfoid());
				intent.putExtra("username", replyInfoEntity.getUsername());
				intent.putExtra("isEnterSpace", true);
				
				intent.putExtra("flag", 3);
				startActivity(intent);
			}
		}
		
	};
	
	private void queryNewDynamicReplyList() {
		try {
			recAndDynReq.queryNewDynamicReplyList(mHandler);
		} catch (NetworkException e) {
			// On a network failure a toast is shown and no retry is made; the list keeps whatever
			// onCreate loaded from the local store.
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
}
