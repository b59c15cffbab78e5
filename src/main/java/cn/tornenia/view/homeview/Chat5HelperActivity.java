/*
 * Screen listing the stored Chat5LatestMessage entries, read from Chat5LatestMessageAdapter into
 * one list that the inner ArrayAdapter displays directly. Tapping the agree label opens
 * ChatActivity for that user with a result request. When that request returns RESULT_OK, the list
 * is reloaded from the database. Tapping the avatar opens the user's space. A long press offers
 * deletion, which removes the entry from the list and deletes its database rows by user id. Each
 * database access is bracketed by open and close on the one adapter field.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.Chat5LatestMessageAdapter;
import cn.tornenia.entity.chat5.Chat5LatestMessage;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊五小助手
 * */
public class Chat5HelperActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "Chat5HelperActivity";
	// controls
	private ListView lv_chat5_helper;
	// data
	private List<Chat5LatestMessage> chat5LstMsgData;
	private MessageListAdapter msgListAdapter = null;
	private Chat5LatestMessageAdapter dbMessageAdapter;

	public Chat5HelperActivity() {
		// The database adapter is created in the constructor with the activity as its context; it
		// is only opened later, inside getChat5LatMsg or the delete handler.
		dbMessageAdapter = new Chat5LatestMessageAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat5_helper);
		aq.id(R.id.tv_head_title).text(R.string.lb_chat5_helper_title);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		lv_chat5_helper = (ListView) findViewById(R.id.lv_chat5_helper);
		// The adapter is given this same list object, so later clear, addAll and remove calls on
		// chat5LstMsgData followed by notifyDataSetChanged are enough to refresh the view.
		chat5LstMsgData = new ArrayList<Chat5LatestMessage>();
		chat5LstMsgData.addAll(getChat5LatMsg());
		msgListAdapter = new MessageListAdapter(this, R.layout.activity_chat5_helper_item, chat5LstMsgData);
		lv_chat5_helper.setAdapter(msgListAdapter);
		lv_chat5_helper.setOnItemLongClickListener(onItemLongClickListener);

		print();
	}

	private List<Chat5LatestMessage> getChat5LatMsg() {
		// Opens and closes around a single query, so the adapter is never left open between calls.
		dbMessageAdapter.open();
		List<Chat5LatestMessage> data = dbMessageAdapter.queryChat5LatestMessage();
		dbMessageAdapter.close();
		return data;
	}

	/**
	 * Logs the status of every loaded entry; the status decides which label the agree text shows
	 * in getView.
	 */
	private void print() {
		for (int i = 0; i < chat5LstMsgData.size(); i++) {
			int status = chat5LstMsgData.get(i).getStatus();
			LogUtil.info(TAG, "status = " + status);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_header_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The reload runs only for the request code used when ChatActivity was started from the
		// agree label, and only when it returns RESULT_OK. Other results leave the list as it was.
		if (requestCode == Constants.REQUEST_CHAT5HELPER && resultCode == Activity.RESULT_OK) {
			chat5LstMsgData.clear();
			chat5LstMsgData.addAll(getChat5LatMsg());
			msgListAdapter.notifyDataSetChanged();
			print();
			
		}
	}

	private class MessageListAdapter extends ArrayAdapter<Chat5LatestMessage> {

		private int resourceId;

		public MessageListAdapter(Context context, int textViewResourceId, List<Chat5LatestMessage> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the agree label and the avatar carry their row's message as a tag, set in
				// getView, so one listener serves every row.
				Chat5LatestMessage messageInfo = (Chat5LatestMessage) v.getTag();
				if (v.getId() == R.id.tv_agree) {
					Intent intent = new Intent(Chat5HelperActivity.this, ChatActivity.class);
					intent.putExtra("buddyid", messageInfo.getUserid());
					intent.putExtra("buddyname", messageInfo.getUsername());
					intent.putExtra("issend", true);
					// Started for a result so that onActivityResult can reload the list after the
					// chat closes.
					Chat5HelperActivity.this.startActivityForResult(intent, Constants.REQUEST_CHAT5HELPER);
				} else if (v.getId() == R.id.msg_item_head) {
					Intent intent = new Intent(Chat5HelperActivity.this, OtherSpaceActivity.class);
					intent.putExtra("tuserid", messageInfo.getUserid());
					startActivity(intent);
				}

			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			}
			AQuery aq = new AQuery(convertView);
			Chat5LatestMessage messageInfo = getItem(position);
			// A null avatar clears the image so a recycled row does not show the previous user's
			// picture.
			if (messageInfo.getShead() != null) {
				ImageView headView = aq.id(R.id.msg_item_head).getImageView();
				String imgUrl = FileUtility.getFileURL(messageInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(headView, messageInfo.getSex(), new String[] { imgUrl });
				
			} else {
				aq.id(R.id.msg_item_head).getImageView().setImageDrawable(null);
			}
			aq.id(R.id.msg_item_head).tag(messageInfo);
			aq.id(R.id.msg_item_head).getView().setOnClickListener(onClickListener);
			aq.id(R.id.msg_item_title).text(UserHelper.unicode2UTF(messageInfo.getUsername()));
			// Status 0 shows the agree text and status 1 shows the agreed text; any other status
			// leaves the label unchanged.
			if (messageInfo.getStatus() == 0) {
				aq.id(R.id.tv_agree).text(R.string.lb_chat5_helper_agree);
			} else if (messageInfo.getStatus() == 1) {
				aq.id(R.id.tv_agree).text(R.string.lb_chat5_helper_agreed);
			}

			aq.id(R.id.tv_agree).getView().setOnClickListener(onClickListener);
			aq.id(R.id.tv_agree).tag(messageInfo);

			aq.id(R.id.msg_agreed_time).text(DateUtility.getDefineTime(messageInfo.getCreatetime()));

			return convertView;

		}
	}

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
			CharSequence[] items = new CharSequence[] { getString(R.string.opt_delete_chat_session) };

			// The dialog has one item, so which is 0 exactly when delete is chosen; the default
			// branch does nothing.
			new AlertDialog.Builder(Chat5HelperActivity.this).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// The entry is looked up when the dialog item is chosen, not when the long
						// press starts, so position must still point at the same row.
						Chat5LatestMessage msg = (Chat5LatestMessage) parent.getItemAtPosition(position);
						chat5LstMsgData.remove(msg);
						msgListAdapter.notifyDataSetChanged();
						dbMessageAdapter.open();
						// Deletion goes by user id, so every stored row for that user is removed,
						// not only the one shown.
						dbMessageAdapter.deleteChat5LatestMsgByUserId(msg.getUserid());
						dbMessageAdapter.close();
						break;
					default:
						break;
					}
				}
			}).show();
			// Returning false reports the long press as not consumed.
			return false;
		}
	};

}
