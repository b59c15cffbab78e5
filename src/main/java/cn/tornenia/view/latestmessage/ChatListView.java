/*
 * A LinearLayout that shows the list of chat sessions, built from latest-message summary rows
 * stored in local database tables. doLoadChatFromDB reads the rows, drops club rows with no id,
 * fills in logos from the group, activity and chat-room tables, moves one club row to the top, and
 * refreshes the list. MessageListAdapter draws each row by its category. Taps on a row or its head
 * image open a screen chosen by the same category. A long press deletes both the summary row and
 * the stored messages. mListItems backs the adapter, and mSignClubId decides both the club icon
 * and where a club tap goes.
 */
package cn.tornenia.view.latestmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityInviteAdapter;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.ChatRoomInfoAdapter;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.find.ChatRoomInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.club.ClubDetailActivity;
import cn.tornenia.view.club.ClubGroupChatActivity;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.GroupDetailActivity_3_0;
import cn.tornenia.view.group.GroupMasterHelperActivity;
import cn.tornenia.view.homeview.Chat5HelperActivity;
import cn.tornenia.view.homeview.ChatRoomActivity;
import cn.tornenia.view.myview.OtherSpaceActivity;
import cn.tornenia.view.party.PartyChatActivity;
import cn.tornenia.view.party.PartyDetailActivity_3_0;
import cn.tornenia.view.party.PartyInviteActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi") public class ChatListView extends  LinearLayout{
	private final String Tag ="ChatListView";
	
	/**
	 * The adapter wraps this list directly rather than a copy, so code that changes it must call
	 * msgAdapter.notifyDataSetChanged afterwards.
	 */
	private List<LatestMessageVO> mListItems = new LinkedList<LatestMessageVO>();
	private MessageListAdapter msgAdapter;
	private ListView listview;
	private Context mContext;
	/**
	 * Field initializers run after the LinearLayout constructor, so getContext() already returns
	 * the constructor's context here.
	 */
	private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(getContext());
	private ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(getContext());
	private int deletePosition = -1;
	/**
	 * The signed-in club id from doLoadChatFromDB. The click handlers test it with > 0 and getView
	 * tests it with == 0, so a negative value would show the in-club badge but still open the
	 * group chat.
	 */
	private long mSignClubId = 0;
	/**
	 * The layout must be inflated into this view before findViewById can find msg_list. Loading
	 * from the database comes last, after the adapter and listeners are attached.
	 */
	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_main_msg, this, true);
		mContext = context;
		listview = (ListView)findViewById(R.id.msg_list);
		msgAdapter = new MessageListAdapter(getContext(), R.layout.activity_msg_item, mListItems);
		listview.setOnItemClickListener(mOnItemClickListener);
		listview.setAdapter(msgAdapter);
		listview.setOnItemLongClickListener(mItemLongClickListener);
		doLoadChatFromDB();
	}
	//delete chat session, include latestmessage and message 
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View v, final int position, long id) {
			// The dialog has one item, so which is 0 only when that item is tapped.
			CharSequence[] items = {v.getContext().getString(R.string.opt_delete_chat_session)};
			new AlertDialog.Builder(getContext()).setItems(items,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// position is the row's index in the ListView, which matches mListItems
						// because the adapter shows that list in order.
						deletePosition = position;
						LatestMessageVO lastMessageVO = mListItems.get(position);
					    // The summary row is deleted first and the stored messages second. After
					    // that the in-memory entry is removed, so the list no longer depends on a
					    // reload.
					    deleteLatestMessage(lastMessageVO);
						deleteChatSession(lastMessageVO);
						mListItems.remove(position);
						msgAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}).show();
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire.
			return true;
		}
	};
	
	private void deleteChatSession(LatestMessageVO lastMessageVO){
		// The category picks the message table to clear. Category 0 uses the target user id,
		// categories 1, 2 and 4 use the abstract id, and category 3 clears every invite whatever
		// its id. Categories 5, 6 and 7 have no branch here, so for them only the summary row is
		// deleted.
		if (lastMessageVO.getCategory() == 0) {
			UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(getContext());
			dbMsgAdapter.open();
			dbMsgAdapter.deleteMessageByUserId(lastMessageVO.getTargetId());
			dbMsgAdapter.close();
		} else if (lastMessageVO.getCategory() == 1) {
			ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(getContext());
			dbClubChatAdapter.open();
			dbClubChatAdapter.deleteMessageByClubId(lastMessageVO.getAbstractid());
			dbClubChatAdapter.close();
		} else if (lastMessageVO.getCategory() == 2) {
			GroupMessageAdapter dbGroupMessageAdapter = new GroupMessageAdapter(getContext());
			dbGroupMessageAdapter.open();
			dbGroupMessageAdapter.deleteMessageByGroupId(lastMessageVO.getAbstractid());
			dbGroupMessageAdapter.close();
		} else if (lastMessageVO.getCategory() == 3) {
			ActivityInviteAdapter dbActivityInvite = new ActivityInviteAdapter(NightSeApplication.getAppContext());
			dbActivityInvite.open();
			dbActivityInvite.removeAllActivityInvite();
			dbActivityInvite.close();
		} else if(lastMessageVO.getCategory() == 4){
			ActivityMessageAdapter dbaAMAdapter = new ActivityMessageAdapter(NightSeApplication.getAppContext());
			dbaAMAdapter.open();
			dbaAMAdapter.deleteMessageByActivityId(lastMessageVO.getAbstractid());
			dbaAMAdapter.close();
		}
	}
	/**
	 * Removes the session's summary row. Categories 3 and 5 pass a fixed id instead of the entry's
	 * abstract id. Categories 6 and 7 pass the entry's abstract id.
	 */
	private void deleteLatestMessage(LatestMessageVO latestMessageVO) {
		dbLmAdapter.open();
		// Category 0 rows are keyed by target user id. Categories 1, 2 and 4 pass the entry's
		// abstract id together with its category.
		if (latestMessageVO.getCategory() == 0) {
			dbLmAdapter.deleteByTargetId(latestMessageVO.getTargetId());
		} else if (latestMessageVO.getCategory() == 1) {
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(),latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 2) {
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(),latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 3) {
			dbLmAdapter.deleteByCategory(-10, latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 4) {
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(),latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 5) {
			dbLmAdapter.deleteByCategory(-11, latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 6 || latestMessageVO.getCategory() == 7) {
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(),latestMessageVO.getCategory());
		}	
		// The adapter is opened and closed inside each call, so no connection stays open between
		// deletes.
		dbLmAdapter.close();
	}
	/**
	 * Rebuilds the visible list from the summary table and refreshes the view. It can be called
	 * again at any time because it clears mListItems before refilling it.
	 */
	public void doLoadChatFromDB(){
		dbLmAdapter.open();
		List<LatestMessageVO> msgFriendVo = dbLmAdapter.queryLatestMessages();
		dbLmAdapter.close();
		List<LatestMessageVO> filterFriends = new ArrayList<LatestMessageVO>();
		int i;
		for(i=0;i<msgFriendVo.size();i++){
		    // Club rows (category 1) with abstract id 0 are dropped. Rows of every other category
		    // are kept as they are.
		    if(msgFriendVo.get(i).getCategory()==1){
		    	if(msgFriendVo.get(i).getAbstractid() != 0)
		    		filterFriends.add(msgFriendVo.get(i));
		    }
		    else
		       filterFriends.add(msgFriendVo.get(i));
		}
		// Clearing before addAll stops a reload from adding the same rows twice.
		mListItems.clear();
		addAll(filterFriends);
		// This logs every row that was read, including the club rows the filter above dropped.
		for(i=0;i<msgFriendVo.size();i++){
			LogUtil.info(Tag, msgFriendVo.get(i).getAbstractid() + " -- " + msgFriendVo.get(i).getAbstractname() + " -- " + msgFriendVo.get(i).getCategory());
		}
		mClubAdapter.open();
		// The club id is read before notifyDataSetChanged, so getView and the click handlers see
		// the current value when the rows are redrawn.
		mSignClubId = mClubAdapter.querySigninClubId();
		mClubAdapter.close();
		msgAdapter.notifyDataSetChanged();
	}
	// Fills in logos for the entries and moves the last club entry to the top of the list
	private void addAll(List<LatestMessageVO> msgFriendVo){
		// An empty list adds nothing, which also avoids calling remove(i) on an empty list.
		if(msgFriendVo.size() > 0){
			UserGroupAdapter  dbUgAdapter        = new UserGroupAdapter(mContext); 
			UserActivityAdapter dbUAdapter       = new UserActivityAdapter(mContext); 
			ChatRoomInfoAdapter dbInfoAdapter    = new ChatRoomInfoAdapter(mContext);
			dbUgAdapter.open(); 
			dbUAdapter.open();
			dbInfoAdapter.open();
			// Starts at 0, so with no club row the first entry is taken out and put back at the
			// front, and the order stays the same.
			int i = 0;
			for(int j = 0; j < msgFriendVo.size(); j++){
				// Each club row overwrites i, so the last one wins. For categories [0, 2, 1, 4], i
				// ends as 2 and the result is [1, 0, 2, 4].
				if(msgFriendVo.get(j).getCategory() == 1){
					i = j;
				}else if(msgFriendVo.get(j).getCategory() == 2){
					// Logos are looked up by abstract id. If no record exists the row keeps its
					// existing head value.
					UserGroup userGroup = dbUgAdapter.queryUserGroupById(msgFriendVo.get(j).getAbstractid());
					if(userGroup != null)
					  msgFriendVo.get(j).setShead(userGroup.getBlogo());
				}else if(msgFriendVo.get(j).getCategory() == 4){
					UserActivity userActivity = dbUAdapter.queryUserActivityById(msgFriendVo.get(j).getAbstractid());
					if(userActivity != null)
					  msgFriendVo.get(j).setShead(userActivity.getBlogo());
				}else if(msgFriendVo.get(j).getCategory() == 6){
					// Chat-room rows also take their tag id here, which both click handlers later
					// pass to ChatRoomActivity.
					ChatRoomInfo info = dbInfoAdapter.queryById(msgFriendVo.get(j).getAbstractid(), ChatRoomInfo.class) ;
					if(info != null){
						LogUtil.info(Tag, " tagid = " + info.getTagid() + " logo = "+ info.getLogo());
						msgFriendVo.get(j).setShead(info.getLogo());
						msgFriendVo.get(j).setTagid(info.getTagid());
					}
				}
			}
			dbUgAdapter.close();
			dbUAdapter.close();
			dbInfoAdapter.close();
			
			// remove(i) takes out the chosen entry and returns it, so it is added first and the
			// rest follow in their original order.
			mListItems.add(msgFriendVo.remove(i));
			mListItems.addAll(msgFriendVo);
		}
	}
	
	/**
	 * Handles taps on a row's head image. getView stores the row's entry as that image's tag, and
	 * the handler reads it back here.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			  case R.id.msg_item_head:
				LatestMessageVO messageVO = (LatestMessageVO)v.getTag();
				Intent intent = new Intent();
				// Unlike a row tap, a head tap on a user row opens that user's space rather than
				// the chat. On a group row it opens the group detail, passing a GroupInfo built
				// from the row.
				if(messageVO.getCategory() == 0){
					Long userId = messageVO.getTargetId();
					intent.setClass(mContext, OtherSpaceActivity.class);
					intent.putExtra("tuserid",userId.longValue());
				}else if(messageVO.getCategory() == 1){
					// A signed-in club opens its detail screen with "from" set to "chatlistview".
					// Otherwise the club group chat opens.
					if (mSignClubId > 0) {
						intent.setClass(mContext, ClubDetailActivity.class);
						intent.putExtra("clubid", messageVO.getAbstractid());
						intent.putExtra("clubname", messageVO.getAbstractname());
						intent.putExtra("unreadCount",messageVO.getUnread());
						intent.putExtra("from", "chatlistview");
					} else {
						intent.setClass(mContext, ClubGroupChatActivity.class);
						intent.putExtra("clubid", messageVO.getAbstractid());
						intent.putExtra("clubname", messageVO.getAbstractname());
						intent.putExtra("unreadCount",messageVO.getUnread());
					}
				}else if(messageVO.getCategory() == 2){
					intent.setClass(mContext, GroupDetailActivity_3_0.class);
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.setGroupid(messageVO.getAbstractid());
					groupInfo.setGroupname(messageVO.getAbstractname());
					groupInfo.setBlogo(messageVO.getShead());
					intent.putExtra("groupinfo", groupInfo);
				}else if(messageVO.getCategory() == 3){
					intent.setClass(mContext, PartyInviteActivity.class);
				}else if(messageVO.getCategory() == 5){
					intent.setClass(mContext, GroupMasterHelperActivity.class);
				}else if(messageVO.getCategory() == 4){
					// The ActivityInfo object is put under the key "activityid", not a plain id as
					// in the row-tap path.
					ActivityInfo activityInfo = new ActivityInfo();
					activityInfo.setActivityid(messageVO.getAbstractid());
					activityInfo.setActivityname(messageVO.getAbstractname());
					intent.setClass(mContext, PartyDetailActivity_3_0.class);
					intent.putExtra("activityid",activityInfo);
				}else if(messageVO.getCategory() == 7){
					intent.setClass(mContext, Chat5HelperActivity.class);
				}else if(messageVO.getCategory() == 6){
					intent.setClass(mContext, ChatRoomActivity.class);
					intent.putExtra("roomid", messageVO.getAbstractid());
					intent.putExtra("roomname", messageVO.getAbstractname());
					intent.putExtra("tagid",messageVO.getTagid());
				}
				 ((Activity)mContext).startActivityForResult(intent, 0);
				break;
			  default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
			// The entry comes from the row view's tag, which getView sets, rather than from
			// mListItems by position.
			LatestMessageVO messageVO = (LatestMessageVO)v.getTag();
			Intent intent = new Intent();
			// Category codes used here: 0 one-to-one chat, 1 club, 2 group chat, 3 party invites,
			// 4 party chat, 5 and 7 helper screens, 6 chat room.
			if(messageVO.getCategory() == 0){
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("buddyid", messageVO.getTargetId());
				intent.putExtra("buddyname", messageVO.getTargetName());
			}else if(messageVO.getCategory() == 1){
				if (mSignClubId > 0) {
					intent.setClass(mContext, ClubDetailActivity.class);
					intent.putExtra("clubid", messageVO.getAbstractid());
					intent.putExtra("clubname", messageVO.getAbstractname());
					intent.putExtra("unreadCount",messageVO.getUnread());
					intent.putExtra("from", "chatlistview");
				} else {
					intent.setClass(mContext, ClubGroupChatActivity.class);
					intent.putExtra("clubid", messageVO.getAbstractid());
					intent.putExtra("clubname", messageVO.getAbstractname());
					intent.putExtra("unreadCount",messageVO.getUnread());
				}
			}else if(messageVO.getCategory() == 2){
				intent.setClass(mContext, GroupChatActivity.class);
				intent.putExtra("groupid", messageVO.getAbstractid());
				intent.putExtra("groupname", messageVO.getAbstractname());
				intent.putExtra("unreadCount",messageVO.getUnread());
			}else if(messageVO.getCategory() == 3){
				intent.setClass(mContext, PartyInviteActivity.class);
			}else if(messageVO.getCategory() == 4){
				intent.setClass(mContext, PartyChatActivity.class);
				intent.putExtra("activityid",messageVO.getAbstractid());
				intent.putExtra("activityname",messageVO.getAbstractname());
				intent.putExtra("unreadCount",messageVO.getUnread());
			}else if(messageVO.getCategory() == 5){
				intent.setClass(mContext, GroupMasterHelperActivity.class);
			}else if(messageVO.getCategory() == 7){
				intent.setClass(mContext, Chat5HelperActivity.class);
			}else if(messageVO.getCategory() == 6){
				intent.setClass(mContext, ChatRoomActivity.class);
				intent.putExtra("roomid", messageVO.getAbstractid());
				intent.putExtra("roomname", messageVO.getAbstractname());
				intent.putExtra("tagid",messageVO.getTagid());
			}
			 ((Activity)mContext).startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * Row renderer for mListItems. It reuses recycled row views, so every category branch must
	 * reset all shared widgets again.
	 */
	private class MessageListAdapter extends ArrayAdapter<LatestMessageVO> {
		 private int resourceId;
		 
		 
		 public MessageListAdapter(Context context, int textViewResourceId,List<LatestMessageVO> objects) {
				super(context, textViewResourceId, objects);
				resourceId = textViewResourceId;
			}
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row only when there is no recycled view. Otherwise the old view is
			// filled again from scratch.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
				
			}
			   AQuery aq = new AQuery(convertView);
			   LatestMessageVO messageInfo = getItem(position);
			   if(messageInfo.getCategory() == 0){
				   
					// Each branch hides or shows the in-club and sex widgets, so a recycled row
					// does not keep the last row's state.
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_sex).gone();
					String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),2);
					ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head).getImageView(), messageInfo.getSex(), imgUrl);
					aq.id(R.id.msg_item_title).text(UserHelper.unicode2UTF(messageInfo.getTargetName()));
				
				}else if(messageInfo.getCategory() == 1){
					aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
					// Clearing the background removes any background left on a recycled head view
					// before a fixed club icon is set.
					aq.id(R.id.msg_item_head).getImageView().setBackground(null);
					aq.id(R.id.msg_item_sex).gone();
					// With no signed-in club the badge is hidden and chat_club2 is shown.
					// Otherwise the badge is shown with chat_club.
					if (mSignClubId == 0) {
						aq.id(R.id.msg_item_inclub).gone();
						aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_club2);
					} else {
						aq.id(R.id.msg_item_inclub).visible();
						aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_club);
					}
						
				}else if(messageInfo.getCategory() == 2){
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_sex).gone();
					aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
					String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),3);
					ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head).getImageView(), messageInfo.getSex(), imgUrl);
					
				}else if(messageInfo.getCategory() == 3){
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_sex).gone();
					aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
					aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_activity_invte);
				}else if(messageInfo.getCategory() == 4){
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_sex).gone();
					aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
					String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),2);
					ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head).getImageView(), messageInfo.getSex(), imgUrl);
					
				}else if(messageInfo.getCategory() == 5){
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_sex).gone();
					aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
					aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_group_apply);
				}
				else if(messageInfo.getCategory() == 7){
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_sex).gone();
					aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
					aq.id(R.id.msg_item_head).getImageView().setImageResource(R.drawable.chat_group_apply);
				}
				else if(messageInfo.getCategory() == 6){
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_sex).gone();
					aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
					String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),3);
					ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head).getImageView(), messageInfo.getSex(), imgUrl);
				}
				// The pattern matches "f:n" followed by a number from 1 to 63: single digits 1-9,
				// 10-59 from the middle branch, and 60-63 from the first. So "f:n12" matches, but
				// "f:n64" would only match as "f:n6".
				String content = ExpressionUtil.replaceExpressionString(getContext(),messageInfo.getContent(),"f:n(6[0-3]|[1-5][0-9]|[1-9])");
				// The content is cut to a single line before unicode2UTF runs, so each row shows
				// one line of text.
				content = UserHelper.unicode2UTF(StringUtility.cutToSingleLine(content));
				String notify =  messageInfo.getNotification();
				if(StringUtility.isBlank(notify))
				aq.id(R.id.msg_item_content)
				           .text(content);
				else{
					// The notification is put before the content and only its characters are
					// colored red. A notification 7 characters long makes characters 0 to 7
					// (exclusive) red.
					content = notify + content ;
					SpannableString spannableContent = TextViewUtil.setForegroundSpan(aq.id(R.id.msg_item_content).getTextView(), content, 0, notify.length(), Color.RED);
					aq.id(R.id.msg_item_content).text(spannableContent);
				}
				// The head image carries the entry for mOnClickListener. The row view gets it too,
				// for the item-click handler.
				aq.id(R.id.msg_item_head).getImageView().setTag(messageInfo);
				aq.id(R.id.msg_item_head).clicked(mOnClickListener);
				aq.id(R.id.msg_item_date)
				           .text(DateUtility.getDefineTimeInMsgList(messageInfo.getCreateTime().getTime()/1000));
				int unreadCount = messageInfo.getUnread();
				// A count of 0 uses INVISIBLE, not GONE, so the badge keeps its space and rows
				// stay aligned.
				if(unreadCount == 0)
					aq.id(R.id.msg_item_unread).getTextView().setVisibility(View.INVISIBLE);
				else{
					aq.id(R.id.msg_item_unread).getTextView().setVisibility(View.VISIBLE);
					// Counts above 99 show "99+": 150 shows "99+", while 42 shows "42".
					aq.id(R.id.msg_item_unread).text( unreadCount>99? "99+" : String.valueOf(messageInfo.getUnread()));
				}
				
				// Remember this view
				convertView.setTag(messageInfo);
				
			return convertView;
		}
	}
}
