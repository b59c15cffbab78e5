/*
 * Shows a list of recent-conversation summaries stored in the local database, one row per
 * conversation, with the category number (0 to 7) choosing the icon, the delete path and the
 * screen to open. onViewCreated builds the ListView adapter over mListItems and calls
 * doLoadChatFromDB. That method queries the summary table, drops category-1 rows whose abstract id
 * is 0, and uses addAll to fill logos and move the category-1 entry to the front. It then reads
 * the signed-in club id that getView and both click listeners consult. A long press deletes the
 * summary row and its message rows in the database before the item leaves the in-memory list.
 */
package cn.tornenia.view.latestmessage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;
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
import cn.tornenia.db.ChatRoomMessageAdapter;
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
import cn.tornenia.view.BaseFragment;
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

public class MessageFrament_3_0 extends BaseFragment {

	/**
	 * Log tag passed to every LogUtil.info call in this class.
	 */
	private final String Tag = "MessageFrament_3_0";

	/**
	 * Set only in onViewCreated, so the adapter, dialogs and click handlers that use it work only
	 * after the view has been created.
	 */
	private Context context;
	/**
	 * Backing list handed to MessageListAdapter, so any change made here shows in the ListView
	 * once notifyDataSetChanged is called.
	 */
	private List<LatestMessageVO> mListItems = new LinkedList<LatestMessageVO>();
	private MessageListAdapter msgAdapter;
	/**
	 * Opened and closed around each use in doLoadChatFromDB and deleteLatestMessage rather than
	 * kept open.
	 */
	private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
			NightSeApplication.getAppContext());
	private ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(NightSeApplication.getAppContext());
	private ListView listview = null;
	/**
	 * 0 means no signed-in club; any other value switches club rows to the in-club icon and badge
	 * and makes club taps open the club detail screen.
	 */
	private long mSignClubId = 0L;

	public MessageFrament_3_0() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a null root and ignores container, so the root's layout params are not
		// resolved against the parent.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_main_message, null);

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		listview = (ListView) view.findViewById(R.id.msg_list);
		// The adapter must exist before doLoadChatFromDB runs, because that method ends with
		// msgAdapter.notifyDataSetChanged().
		msgAdapter = new MessageListAdapter(context, R.layout.activity_msg_item,
				mListItems);
		listview.setOnItemClickListener(mOnItemClickListener);
		listview.setAdapter(msgAdapter);
		listview.setOnItemLongClickListener(mItemLongClickListener);
		doLoadChatFromDB();

	}

	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Opens a one-item dialog, so delete is the only action offered for a conversation.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int position, long id) {
			CharSequence[] items = new CharSequence[] { v
					.getContext().
							getString(R.string.opt_delete_chat_session) };
			new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped dialog item; 0 is the single delete
							// entry.
							switch (which) {
							case 0:
								// Reads the item before removing it, since both database deletions
								// need its category and ids.
								LatestMessageVO lastMessageVO = mListItems
										.get(position);
								// The summary row is deleted first, then the message rows, then
								// the in-memory item, and only then is the list redrawn.
								deleteLatestMessage(lastMessageVO);
								deleteChatSession(lastMessageVO);
								mListItems.remove(position);
								msgAdapter.notifyDataSetChanged();
								break;
							}
						}
					}).show();

			// Returning true consumes the long press, so the item click listener does not also
			// open the conversation.
			return true;
		}
	};

	/**
	 * Each database adapter is opened, used once and closed within its branch; a category with no
	 * branch leaves the database untouched.
	 */
	private void deleteChatSession(LatestMessageVO lastMessageVO) {

		// User chats are keyed by target id, club, group, activity and chat-room chats by
		// abstract id. Categories 5 and 7 touch no message table.
		if (lastMessageVO.getCategory() == 0) {
			UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(context);
			dbMsgAdapter.open();
			dbMsgAdapter.deleteMessageByUserId(lastMessageVO.getTargetId());
			dbMsgAdapter.close();

		} else if (lastMessageVO.getCategory() == 1) {
			ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(context);
			dbClubChatAdapter.open();
			dbClubChatAdapter.deleteMessageByClubId(lastMessageVO
					.getAbstractid());
			dbClubChatAdapter.close();

		} else if (lastMessageVO.getCategory() == 2) {
			GroupMessageAdapter dbGroupMessageAdapter = new GroupMessageAdapter(
					context);
			dbGroupMessageAdapter.open();
			dbGroupMessageAdapter.deleteMessageByGroupId(lastMessageVO
					.getAbstractid());
			dbGroupMessageAdapter.close();

		} else if (lastMessageVO.getCategory() == 3) {
			ActivityInviteAdapter dbActivityInvite = new ActivityInviteAdapter(
					NightSeApplication.getAppContext());
			dbActivityInvite.open();
			// The category-3 summary row is deleted under the fixed id -10 in deleteLatestMessage,
			// so one row stands for every invite and deleting it removes all invite rows, not one.
			dbActivityInvite.removeAllActivityInvite();
			dbActivityInvite.close();
		} else if (lastMessageVO.getCategory() == 4) {
			ActivityMessageAdapter dbaAMAdapter = new ActivityMessageAdapter(
					NightSeApplication.getAppContext());
			dbaAMAdapter.open();
			dbaAMAdapter.deleteMessageByActivityId(lastMessageVO
					.getAbstractid());
			dbaAMAdapter.close();
		} else if (lastMessageVO.getCategory() == 6) {
			ChatRoomMessageAdapter dbRoomAdapter = new ChatRoomMessageAdapter(context);
			dbRoomAdapter.open();
			dbRoomAdapter.deleteMessageByRoomId(lastMessageVO.getAbstractid());
			dbRoomAdapter.close();
		}
	}

	/**
	 * Category 0 rows are matched by target id, and categories 1, 2, 4, 6 and 7 by abstract id
	 * plus category. Categories 3 and 5 use the fixed ids -10 and -11 in place of an abstract id.
	 * Any other category only opens and closes the adapter.
	 */
	private void deleteLatestMessage(LatestMessageVO latestMessageVO) {

		dbLmAdapter.open();

		if (latestMessageVO.getCategory() == 0) {
			dbLmAdapter.deleteByTargetId(latestMessageVO.getTargetId());
		} else if ((latestMessageVO.getCategory() == 1)
				|| (latestMessageVO.getCategory() == 2)) {
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(),
					latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 3) {
			dbLmAdapter.deleteByCategory(-10L, latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 4 || latestMessageVO.getCategory() == 6
				|| latestMessageVO.getCategory() == 7) {
			dbLmAdapter.deleteByCategory(latestMessageVO.getAbstractid(),
					latestMessageVO.getCategory());
		} else if (latestMessageVO.getCategory() == 5) {
			dbLmAdapter.deleteByCategory(-11L, latestMessageVO.getCategory());
		}

		dbLmAdapter.close();

	}

	/**
	 * Renders one summary row; the icon, title and the visibility of the club badge depend on the
	 * category, while the date, content and unread badge are filled the same way for every row.
	 */
	private class MessageListAdapter extends ArrayAdapter<LatestMessageVO> {

		/**
		 * Row layout id kept so getView can inflate new rows with the same layout given to the
		 * superclass.
		 */
		private int resourceId;

		public MessageListAdapter(Context context, int textViewResourceId,
				List<LatestMessageVO> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each category branch below sets msg_item_inclub to gone or
			// visible to clear whatever an earlier row left on the view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resourceId,
						parent, false);
			}

			// AQuery wraps the row so each aq.id(...) call targets a child view by id.
			AQuery aq = new AQuery(convertView);

			LatestMessageVO messageInfo = getItem(position);
			if (messageInfo.getCategory() == 0) {
				aq.id(R.id.msg_item_inclub).gone();
				aq.id(R.id.msg_item_sex).gone();

				// User heads use file type 2 here, as activity heads do below, while group and
				// chat-room heads use 3.
				String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),
						2);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head)
						.getImageView(), messageInfo.getSex(),
						new String[] { imgUrl });
				aq.id(R.id.msg_item_title).text(
						UserHelper
								.unicode2UTF(messageInfo.getTargetName()));
			} else if (messageInfo.getCategory() == 1) {
				aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
				// Only club rows clear the head background before setting a fixed drawable.
				aq.id(R.id.msg_item_head).getImageView().setBackground(null);
				aq.id(R.id.msg_item_sex).gone();
				// With no signed-in club, the row gets chat_club2 and no badge; otherwise it gets
				// chat_club and a visible in-club badge.
				if (mSignClubId == 0L) {
					aq.id(R.id.msg_item_inclub).gone();
					aq.id(R.id.msg_item_head).getImageView()
							.setImageResource(R.drawable.chat_club2);
				} else {
					aq.id(R.id.msg_item_inclub).visible();
					aq.id(R.id.msg_item_head).getImageView()
							.setImageResource(R.drawable.chat_club);
				}
			} else if (messageInfo.getCategory() == 2) {
				aq.id(R.id.msg_item_inclub).gone();
				aq.id(R.id.msg_item_sex).gone();
				aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
				String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),
						3);

				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head)
						.getImageView(), messageInfo.getSex(),
						new String[] { imgUrl });

			} else if (messageInfo.getCategory() == 3) {
				aq.id(R.id.msg_item_inclub).gone();
				aq.id(R.id.msg_item_sex).gone();
				aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
				aq.id(R.id.msg_item_head).getImageView()
						.setImageResource(R.drawable.chat_activity_invte);
			} else if (messageInfo.getCategory() == 4) {
				aq.id(R.id.msg_item_inclub).gone();
				aq.id(R.id.msg_item_sex).gone();
				aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
				String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),
						2);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head)
						.getImageView(), messageInfo.getSex(),
						new String[] { imgUrl });
			} else if (messageInfo.getCategory() == 5) {
				aq.id(R.id.msg_item_inclub).gone();
				aq.id(R.id.msg_item_sex).gone();
				aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
				aq.id(R.id.msg_item_head).getImageView()
						.setImageResource(R.drawable.chat_group_apply);
			}else if (messageInfo.getCategory() == 7) {
				aq.id(R.id.msg_item_inclub).gone();
				aq.id(R.id.msg_item_sex).gone();
				aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
				aq.id(R.id.msg_item_head).getImageView()
						.setImageResource(R.drawable.chat_group_apply);
			}else if (messageInfo.getCategory() == 6) {
				aq.id(R.id.msg_item_inclub).gone();
				aq.id(R.id.msg_item_sex).gone();
				aq.id(R.id.msg_item_title).text(messageInfo.getAbstractname());
				String imgUrl = FileUtility.getFileURL(messageInfo.getShead(),
						3);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.msg_item_head)
						.getImageView(), messageInfo.getSex(),
						new String[] { imgUrl });
			}
			
			LogUtil.info(Tag,
					"time = " + messageInfo.getCreateTime().getTime());
			// getCreateTime() gives milliseconds and the formatter takes seconds, e.g.
			// 1500000000000 ms becomes 1500000000.
			aq.id(R.id.msg_item_date).text(
					DateUtility.getDefineTimeInMsgList(messageInfo
							.getCreateTime().getTime() / 1000));

			// The head image carries its own summary so mOnClickListener can read it from the
			// clicked view without a list position.
			aq.id(R.id.msg_item_head).getImageView().setTag(messageInfo);
			aq.id(R.id.msg_item_head).clicked(mOnClickListener);

			// The pattern matches "f:n" plus a number from 1 to 63: the alternatives try 60–63,
			// then 10–59, then 1–9. So "f:n12" matches whole, while "f:n64" matches only "f:n6"
			// and leaves "4" as text.
			String content = ExpressionUtil.replaceExpressionString(context,
					messageInfo.getContent(),
					"f:n(6[0-3]|[1-5][0-9]|[1-9])");
			// Cut to one line first, then converted by unicode2UTF, the same conversion used on
			// user titles.
			content = StringUtility.cutToSingleLine(content);
			content = UserHelper.unicode2UTF(content);
			String notify = messageInfo.getNotification();

			/**
			 * 判断是否需要高亮显示提示字符串
			 */

			if ( StringUtility.isBlank(notify)){
				aq.id(R.id.msg_item_content).text(content);
			}else
			{
				// The notice is prefixed and only its own characters are coloured: a 7-character
				// notice makes span 0 to 7 red and leaves the message text in its normal colour.
				content = notify + content;	
				SpannableString spannableContent = TextViewUtil
						.setForegroundSpan(aq.id(R.id.msg_item_content)
				        .getTextView(), content, 0, notify.length(), Color.RED);
				 aq.id(R.id.msg_item_content).text(spannableContent);
			}
			int unreadCount = messageInfo.getUnread();
			if (unreadCount == 0) {

				// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
				// shift between read and unread rows.
				aq.id(R.id.msg_item_unread).getTextView()
						.setVisibility(View.INVISIBLE);
			} else {

				aq.id(R.id.msg_item_unread).getTextView()
						.setVisibility(View.VISIBLE);
				// Counts above 99 are capped in the badge: 150 shows "99+", 99 shows "99".
				String msgNumStr = unreadCount > 99 ? "99+" : String
						.valueOf(messageInfo.getUnread());
				aq.id(R.id.msg_item_unread).text(msgNumStr);
			}

			// mOnItemClickListener reads this tag from the row view to learn which conversation
			// was tapped.
			convertView.setTag(messageInfo);
			return convertView;
		}

	}

	/**
	 * Public so callers can reload the list; each call replaces the list contents rather than
	 * appending to them.
	 */
	public void doLoadChatFromDB() {

		dbLmAdapter.open();
		List<LatestMessageVO> msgFriendVo = dbLmAdapter.queryLatestMessages();
		dbLmAdapter.close();
		List<LatestMessageVO> filterFriends = new ArrayList<LatestMessageVO>();
		// Club rows (category 1) with abstract id 0 are dropped; every other row is kept in query
		// order.
		for (int i = 0; i < msgFriendVo.size(); i++) {

			if (msgFriendVo.get(i).getCategory() == 1) {
				if (msgFriendVo.get(i).getAbstractid() != 0) {
					filterFriends.add(msgFriendVo.get(i));
				}
			} else {
				filterFriends.add(msgFriendVo.get(i));
			}

		}

		// Clearing before addAll stops a reload from duplicating rows; when the filtered list is
		// empty, addAll adds nothing and the list stays empty.
		mListItems.clear();
		addAll(filterFriends);

		for (int i = 0; i < msgFriendVo.size(); i++) {

			LogUtil.info(Tag,
					msgFriendVo.get(i).getAbstractid() + " -- "
							+ msgFriendVo.get(i).getAbstractname() + " -- "
							+ msgFriendVo.get(i).getCategory());
		}

		// The club id is read after the list is rebuilt but before the redraw, so getView and the
		// click handlers see the current value.
		mClubAdapter.open();
		mSignClubId = mClubAdapter.querySigninClubId();
		mClubAdapter.close();
		msgAdapter.notifyDataSetChanged();

	}

	/**
	 * Fills head logos from the group, activity and chat-room tables, then moves one entry to the
	 * front of mListItems and appends the rest.
	 */
	private void addAll(List<LatestMessageVO> msgFriendVo) {
		// Index of the entry to move to the front. It is only changed by category-1 rows, so when
		// several exist the last one wins. When none exist it stays 0, the first entry is removed
		// and re-added first, and the order is kept.
		int i = 0;
		if (msgFriendVo.size() > 0) {
			UserGroupAdapter dbUgAdapter = new UserGroupAdapter(context);
			UserActivityAdapter dbUAdapter = new UserActivityAdapter(context);
			ChatRoomInfoAdapter dbInfoAdapter = new ChatRoomInfoAdapter(context);
			dbUgAdapter.open();
			dbUAdapter.open();
			dbInfoAdapter.open();
			// Mutates the caller's objects in place; a row whose group, activity or room is not
			// found keeps its existing shead.
			for (int j = 0; j < msgFriendVo.size(); j++) {

				if (msgFriendVo.get(j).getCategory() == 1) {
					i = j;
				} else if (msgFriendVo.get(j).getCategory()  == 2) {
					UserGroup userGroup = dbUgAdapter
							.queryUserGroupById(msgFriendVo.get(j)
									.getAbstractid());
					if (userGroup != null) {
						msgFriendVo.get(j).setShead(userGroup.getBlogo());
					}
				} else if (msgFriendVo.get(j).getCategory()  == 4) {
					UserActivity userActivity = dbUAdapter
							.queryUserActivityById(msgFriendVo.get(j)
									.getAbstractid());

					if (userActivity != null) {
						msgFriendVo.get(j).setShead(
								userActivity.getBlogo());
					}
				} else if (msgFriendVo.get(j).getCategory() == 6) {
					
					// Category-6 rows also take their tag id from the room record, which the item
					// click later passes to ChatRoomActivity as "tagid".
					ChatRoomInfo info = dbInfoAdapter.queryById(msgFriendVo.get(j).getAbstractid(),ChatRoomInfo.class);
					if (info != null) {
						LogUtil.info(Tag, " tagid = "+info.getTagid() + " logo = "+info.getLogo());
						msgFriendVo.get(j).setShead(info.getLogo());
						msgFriendVo.get(j).setTagid(info.getTagid());
					}
				}

			}

			dbUgAdapter.close();

			dbUAdapter.close();
			
			dbInfoAdapter.close();
			// the club entry is placed at the top of the list
			mListItems.add(msgFriendVo.remove(i));
			// Adds the remaining entries in their filtered order, after the entry moved to the
			// front.
			mListItems.addAll(msgFriendVo);

		}
	}

	/**
	 * Handles taps on a row's head image. It opens a profile or detail screen rather than the chat
	 * that a row tap opens.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only the head image uses this listener; categories 6 and 7 have no branch, so for
			// them an intent is built but nothing is started.
			switch (v.getId()) {
			case R.id.msg_item_head:
				LatestMessageVO messageVO = (LatestMessageVO) v.getTag();
				Intent intent = new Intent();
				if (messageVO.getCategory() == 0) {
					Long userId = messageVO.getTargetId();
					intent.setClass(context, OtherSpaceActivity.class);
					// Passed as a primitive long under "tuserid".
					intent.putExtra("tuserid", userId.longValue());
					startActivity(intent);

				} else if (messageVO.getCategory() == 1) {

					// A signed-in club opens the club detail screen marked as coming from
					// "chatlistview"; otherwise the club group chat opens with the same id, name
					// and unread count.
					if (mSignClubId > 0) {
						intent.setClass(context, ClubDetailActivity.class);
						intent.putExtra("clubid", messageVO.getAbstractid());
						intent.putExtra("clubname",
								messageVO.getAbstractname());
						intent.putExtra("unreadCount", messageVO.getUnread());
						intent.putExtra("from", "chatlistview");

					} else {

						intent.setClass(context, ClubGroupChatActivity.class);
						intent.putExtra("clubid", messageVO.getAbstractid());
						intent.putExtra("clubname",
								messageVO.getAbstractname());
						intent.putExtra("unreadCount", messageVO.getUnread());
					}
					// The fragment's own startActivityForResult with request code 0 returns
					// results to this fragment. Row taps instead use the activity with
					// REQUEST_MSG_NUM.
					startActivityForResult(intent, 0);
				} else if (messageVO.getCategory() == 2) {
					intent.setClass(context, GroupDetailActivity_3_0.class);
					// GroupInfo is built from the summary row; its blogo is the logo that addAll
					// copied from the user-group table, if that row was found.
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.setGroupid(messageVO.getAbstractid());
					groupInfo.setGroupname(messageVO.getAbstractname());
					groupInfo.setBlogo(messageVO.getShead());
					intent.putExtra("groupinfo", groupInfo);
					startActivityForResult(intent, 0);
				} else if (messageVO.getCategory() == 3) {

					intent.setClass(context, PartyInviteActivity.class);
					startActivityForResult(intent, 0);

				} else if (messageVO.getCategory() == 5) {

					intent.setClass(context, GroupMasterHelperActivity.class);
					startActivityForResult(intent, 0);

				} else if (messageVO.getCategory() == 4) {
					ActivityInfo activityInfo = new ActivityInfo();
					activityInfo.setActivityid(messageVO.getAbstractid());
					activityInfo.setActivityname(messageVO.getAbstractname());
					intent.setClass(context, PartyDetailActivity_3_0.class);
					// The "activityid" extra here holds an ActivityInfo object, while the row
					// tap's PartyChatActivity gets a long under the same key.
					intent.putExtra("activityid", activityInfo);
					startActivityForResult(intent, 0);

				}
				break;
			}

		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The tag set at the end of getView, so the summary comes from the row view rather
			// than from mListItems by position.
			LatestMessageVO messageVO = (LatestMessageVO) v.getTag();
			Intent intent = new Intent();
			if (messageVO.getCategory() == 0) {

				intent.setClass(context, ChatActivity.class);
				intent.putExtra("buddyid", messageVO.getTargetId());
				intent.putExtra("buddyname", messageVO.getTargetName());
				// Started through the host activity, so the result with REQUEST_MSG_NUM goes to
				// the activity, not to this fragment.
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);
			} else if (messageVO.getCategory() == 1) {
				// Same club choice as the head tap: detail screen when a club is signed in, group
				// chat otherwise.
				if (mSignClubId > 0) {
					intent.setClass(context, ClubDetailActivity.class);
					intent.putExtra("clubid", messageVO.getAbstractid());
					intent.putExtra("clubname", messageVO.getAbstractname());
					intent.putExtra("unreadCount", messageVO.getUnread());
					intent.putExtra("from", "chatlistview");
				} else {
					intent.setClass(context, ClubGroupChatActivity.class);
					intent.putExtra("clubid", messageVO.getAbstractid());
					intent.putExtra("clubname", messageVO.getAbstractname());
					intent.putExtra("unreadCount", messageVO.getUnread());
				}
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);
			} else if (messageVO.getCategory() == 2) {
				intent.setClass(context, GroupChatActivity.class);
				intent.putExtra("groupid", messageVO.getAbstractid());
				intent.putExtra("groupname", messageVO.getAbstractname());
				intent.putExtra("unreadCount", messageVO.getUnread());
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);
			} else if (messageVO.getCategory() == 3) {

				intent.setClass(context, PartyInviteActivity.class);
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);

			} else if (messageVO.getCategory() == 4) {

				intent.setClass(context, PartyChatActivity.class);
				intent.putExtra("activityid", messageVO.getAbstractid());
				intent.putExtra("activityname", messageVO.getAbstractname());
				intent.putExtra("unreadCount", messageVO.getUnread());
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);
			} else if (messageVO.getCategory() == 5) {

				intent.setClass(context, GroupMasterHelperActivity.class);
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);

			}else if(messageVO.getCategory() == 7){
				// Category 7 opens its helper screen with no extras.
				intent.setClass(context, Chat5HelperActivity.class);
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);
				
			}else if (messageVO.getCategory() == 6) {
				intent.setClass(context, ChatRoomActivity.class);
				intent.putExtra("roomid", messageVO.getAbstractid());
				intent.putExtra("roomname", messageVO.getAbstractname());
				// logo and tagid come from addAll's room lookup; if the room row was not found
				// they keep whatever the summary row already held.
				intent.putExtra("logo", messageVO.getShead());
				intent.putExtra("tagid", messageVO.getTagid());
				getActivity().startActivityForResult(intent,
						Constants.REQUEST_MSG_NUM);
			}

		}

	};

}
