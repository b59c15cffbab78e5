/*
 * Runs a one-to-one chat screen with a single target user. It loads stored messages page by page
 * from the local message table and shows them through ChatAdapter. It lets the user send text,
 * voice, images, location, expressions, red packets and paid chat requests. Every outgoing message
 * goes through send, then saveDataAndSend, which stores the row and appends it to chatList, then
 * sendMessage, which uploads any media on a worker thread and issues the request whose reply lands
 * in mHandler. Incoming messages and state changes arrive as bus events in
 * onReceiveMessageFromServer.
 */
package cn.tornenia.view.latestmessage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.location.Criteria;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MathUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.VoiceMsgRecord;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.event.EventDataRFeedBack;
import cn.tornenia.event.EventDataRTState;
import cn.tornenia.event.EventDataReceiveAcceptFivespot;
import cn.tornenia.event.EventDataReceiveFivespotResult;
import cn.tornenia.event.EventDataReceiveGetRedPacket;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetwordRequest;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.common.ChatPicPreviewActivity;
import cn.tornenia.view.common.MapPreviewActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.common.redpacket.RedPacketActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.common.redpacket.RedPacketPwdActivity;
import cn.tornenia.view.common.redpacket.RedPacketSendActivity;
import cn.tornenia.view.component.CountView.CountdownView;
import cn.tornenia.view.component.Expression.ExpressionLayout;
import cn.tornenia.view.component.Expression.ExpressionView;
import cn.tornenia.view.component.Expression.MsgEmojiModle;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.ChatToolAdapter;
import cn.tornenia.view.myview.OtherSpaceActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.account.PwdModifyActivity;
import cn.tornenia.view.myview.vip.VipShowActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * The activity is also the pull-to-refresh header listener, which pages in older messages, and the
 * location listener used when a location message is sent.
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, AMapLocationListener {	
	
	private final String Tag = "ChatActivity";
	
	/**
	 * Rows fetched per page, both for the first screen in onCreate and for each pull-to-refresh in
	 * onHeaderRefresh.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Private message ids for mHandler, kept apart from the network command ids it also receives.
	 * The send worker posts 101 on a general send failure and 103 on a missing file or a rejected
	 * voice upload; onHeaderRefresh posts 100 with the loaded page.
	 */
	private final int INNER_MSG_LOAD_MORE = 100;
	private final int INNER_MSG_SEND_ERROR = 101;	
	private final int INNER_MSG_RECORDER_FORRBIDEN = 103;
	private final int INNER_MSG_RECORDE_STOP = 104;
	
	/**
	 * Blocks repeated red packet taps while a prepare request is pending. It is cleared by the
	 * prepare reply, by a request timeout, by a network exception, or at once when the tapped
	 * packet is one the user sent.
	 */
	private boolean isClicked = false;
	private ImageView sendSwitchButton = null;
	private ImageView btnBackToTextInput = null;
	private EditText contentEditText = null;
	private ListView chatListView = null;
	private View btnAddMenu = null;
	private ImageView btnVoice = null;
	private Dialog recodingWindow = null;
	private ImageView recodingImageView = null;
	private TextView voiceTextView;
	/**
	 * Raw screen area around the recording dialog, set once in showVoiceDialog and used by the
	 * ACTION_MOVE hit test. While the finger is inside it, isInRect is true and releasing cancels
	 * the voice message.
	 */
	private Rect recodingRect = null;
	private boolean isInRect = false;
	private View btnAddmenu2 = null;
	private LinearLayout expressionlayout = null;
	private PullToRefreshView refresh = null;
	private GridView chat_tool_grid = null;
	private Dialog dialogVip = null;
	private View chat5AgreeAndRefuse = null;
	private View chat5PayView = null;
	
	private ImageView btExpress;
	private ImageView btExpress2;
	
	private CountdownView cv_countdown;
	private RelativeLayout rl_countdown;
	
	private ChatToolAdapter chatToolAdapter = null;
	private ChatAdapter<ChatEntity> chatAdapter = null;
	
	/**
	 * The same cap is used twice: as the hard length filter on the input box and as the bound
	 * passed to UserHelper.calculateLength in the text watcher.
	 */
	private final int LimitInputCount = 300;
	/**
	 * One player shared by every voice bubble. playingUuid, audioAni and currPlayPos together
	 * describe what it is playing, and onDestroy releases it.
	 */
	private MediaPlayer mp = new MediaPlayer();
	private Handler refreshHandler = null;
	private boolean isAllLoaded = false;
	private LocationManagerProxy locationManager = null;
	/**
	 * Written by the location callback on the main thread and polled by the send worker thread.
	 * volatile makes the new value visible to the polling loop.
	 */
	private volatile Location lastLocation = null;
	
	private RelativeLayout activity_chat_view;
	
	private UserInfoAdapter dbUserAdapter = null;	
	private UserMessageAdapter dbUmAdapter = null;	
	private LatestMessageAdapter dbLmAdapter = null;
	private ClubInfoAdapter dbClubAdapter = null;
	
	private WSRequest wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");
	private IMRequest imReq = (IMRequest)ApplicationContext.getBean("imRequest");
	private UserRequest userReq = (UserRequest)ApplicationContext.getBean("userRequest");
	private RedPacketRequest redPacketRequest = (RedPacketRequest)ApplicationContext.getBean("redPacketRequest");
	
	/**
	 * Messages in display order, oldest first. It is the same list object handed to chatAdapter,
	 * so every change here must be followed by notifyDataSetChanged.
	 */
	private List<ChatEntity> chatList = null;
	private List<FriendInfo> mfriendList = null;
	private UserInfo selfInfo = null;
	private UserInfo tuserInfo = null;
	
	/**
	 * Path of the temp file handed to the camera. onActivityResult reads it back, because the
	 * camera result carries no path of its own.
	 */
	private String camaraImagFilePath = null;
	/**
	 * Name of the voice file being recorded. On release it is sent as "uuid|seconds" and later
	 * renamed to the server uuid.
	 */
	private String audioUUID = null;
	/**
	 * Voice uuid of the bubble loaded in mp. A blank value means nothing is loaded; a click on the
	 * same uuid pauses or resumes instead of restarting.
	 */
	private String playingUuid = "";
	/**
	 * Id of the message whose context menu was opened last. MenuLis sets it and
	 * onContextItemSelected acts on it.
	 */
	private long selectedChatEntityId = 0;
	/**
	 * Guards the typing notice so state 1 is sent once per burst of input, not on every keystroke.
	 */
	private boolean isTyping = false;
	
	/**
	 * Message allowance from the short-info reply. isAllowChat lets a non-friend, non-vip user
	 * chat only while chatcount < chatmax, so with the defaults of 1 and 1 chat stays blocked
	 * until the first reply arrives.
	 */
	private int chatcount = 1;
	private int chatmax = 1;
	private int vip = 0;
	/**
	 * Set when the user asks for a paid chat from the tool grid, the vip dialog or the "issend"
	 * extra. When the next status reply shows no packet, a type 10 request is sent.
	 */
	private boolean isSendChatFive = false;
	/**
	 * Set once a status reply reports a packet. From then on isAllowChat returns true without
	 * checking friendship, vip or counts.
	 */
	private boolean isChatFiving = false;		
	/**
	 * Source flag stored with the latest-message row and sent with every message: 1 when a
	 * signed-in club id exists, otherwise 0.
	 */
	private int msg_src = 0;
	
	private long tuserid = 0;
	private String buddyname = null;
	
	private Sensor mProximiny = null;
	private ChatEntity pay5ChatEntity = null;
	private boolean isForrbidden = false;
	/**
	 * Adapter position of the playing bubble, or -1. onScroll uses it to restart or stop the
	 * animation, and onHeaderRefresh shifts it when rows are prepended.
	 */
	private int currPlayPos = -1;
	private float f_proximiny;
	private AnimationDrawable audioAni;
	private AudioManager audioManager = null;
	/**
	 * Stream volume and audio mode saved in onCreate before they are overridden, so onDestroy can
	 * restore them.
	 */
	private int savedMusicVolume = 0;
	private int savedAudioMode = AudioManager.MODE_NORMAL;
	private VoiceMsgRecord voiceRecord = null;
	
	/**
	 * The icon and label arrays are parallel, eight entries each, and give the grid's positions.
	 * The item listener handles only positions 0 to 4.
	 */
	private int[] chatToolsDrawable  = {R.drawable.chat_gallery,R.drawable.chat_photo, R.drawable.chat_redpaket, R.drawable.chat_position, R.drawable.chat_chat5, R.drawable.chat_more, R.drawable.chat_more, R.drawable.chat_more };
	private String[] chatToolsContent = {"相册", "拍照", "红包", "位置", "聊五元","更多","更多", "更多"};

	/**
	 * Asks the server for the target's short profile. The reply reaches mHandler as
	 * ID_getUserShortInfo, and a network exception is dropped without feedback.
	 */
	private void getUserShortInfo(){
		try {
			userReq.getUserShortInfo(tuserid, mHandler);
		} catch (NetworkException e) {}
	}
	
	/**
	 * Asks for the target's paid chat state. The reply reaches mHandler as ID_getTargetUserStatus,
	 * where it can start the countdown or send a pending paid chat request.
	 */
	private void getTargetUserStatus(){
		try {
			 imReq.getTargetUserStatus(tuserid, mHandler, NetwordRequest.HTTP);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	/**
	 * Bus subscriber that dispatches on the event name. Each branch that adds a row repeats the
	 * same timestamp anchoring rule before appending to chatList.
	 */
	@Subscriber
	private void onReceiveMessageFromServer(EventDataBase data) {
		if (data.getName().equals("EventDataRmPrivate")) {
			EventDataRmPrivate rmPrivate = (EventDataRmPrivate) data;
			long fromBuddyId = rmPrivate.getTuserId();
			if (tuserid == fromBuddyId) {
				long id = rmPrivate.getRowId();
				// Only the row id travels in the event, so the full entity is read back from the
				// message table.
				dbUmAdapter.open();
				ChatEntity chatEntity = dbUmAdapter.getChatEntity(id);
				dbUmAdapter.close();				
				
				// Timestamp rule: the new row inherits the previous anchor. It shows its own time
				// if it is at least 60 s after the previous message, or at least 5 min after the
				// inherited anchor. Example: messages at 0 s, 50 s, 100 s and so on up to 300 s
				// all stay hidden under anchor 0; the one at 350 s is 350 s past the anchor and
				// shows.
				if(chatList.size() > 0){
					ChatEntity preousEntity = chatList.get(chatList.size() - 1);
					chatEntity.setShowTime(preousEntity.getShowTime());				
					if (chatEntity.getChatTime().getTime()
							- preousEntity.getChatTime().getTime() >= 60 * 1000) {
						chatEntity.setShowTime(chatEntity.getChatTime()
								.getTime());
						chatEntity.setShowTime(true);
					} else if (chatEntity.getChatTime().getTime()
							- preousEntity.getShowTime() >= 5 * 60 * 1000) {
						chatEntity.setShowTime(chatEntity.getChatTime()
								.getTime());
						chatEntity.setShowTime(true);
					} else {
						chatEntity.setShowTime(false);
					}
				}else{
					// The first row in an empty list always shows its time and becomes the anchor.
					chatEntity.setShowTime(true);
					chatEntity.setShowTime(chatEntity.getChatTime().getTime());
				}				
				
				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();
				chatListView.setSelection(chatList.size() - 1);
				
				// a received type-9 message whose second field is 1 refreshes the target status
				if (chatEntity.getContentType() == 9){
					String[] splictContent = chatEntity.getContent().split("\\|");
					if(splictContent.length == 3){
						int type = Integer.valueOf(splictContent[1]);
						if (type == 1){
							 getTargetUserStatus();
						}
					}
				}
			}
		} else if (data.getName().equals("EventDataRTState")) {
			// Typing notice from the target: type 1 replaces the header title with the typing
			// label, and type 0 restores the buddy name.
			EventDataRTState rmPrivate = (EventDataRTState) data;
			long fromBuddyId = rmPrivate.getTuserid();
			if (tuserid == fromBuddyId) {
				int type  = rmPrivate.getType();
				if (type == 1){
					aq.id(R.id.tv_header_title).text(R.string.msg_chat_inputing);
				} else if(type == 0){
					aq.id(R.id.tv_header_title).text(buddyname);
				}
			}
		} else if (data.getName().equals("EventDataRFeedBack")) {
			// Delivery feedback: the updated row is reloaded and matched against the in-memory
			// list through ChatEntity equality, then only its status is copied over.
			EventDataRFeedBack feedBack = (EventDataRFeedBack) data;
			long fromBuddyId = feedBack.getTuserid();
			if (tuserid == fromBuddyId) {
				long id = feedBack.getId();
				
				dbUmAdapter.open();
				ChatEntity entity = dbUmAdapter.getChatEntity(id);
				dbUmAdapter.close();
				
				if (chatList.contains(entity)) {
					int index = chatList.indexOf(entity);
					ChatEntity orgEntity = chatList.get(index);
					orgEntity.setStatus(entity.getStatus());					
					chatAdapter.notifyDataSetChanged();
				}				
			}
		} else if (data.getName().equals("EventDataReceiveGetRedPacket")){			
			EventDataReceiveGetRedPacket eventData = (EventDataReceiveGetRedPacket)data;		
			// Only packets in a one-to-one chat (target type 1) whose user is this chat's target
			// are shown. The notice is stored as a local type 106 row.
			if (eventData.getTargettype() == 1 && tuserid == eventData.getUserid()){
				String content = "";
				String username = UserHelper.unicode2UTF(eventData.getUsername());
				
				// Finished values 0 and 1 both produce the formatted notice; any other value
				// leaves the text empty.
				if (eventData.getFinished() == 0){
					content = String.format(getString(R.string.lb_chat_redpacket_rob), username);
				}else if(eventData.getFinished() == 1){
					content = String.format(getString(R.string.lb_chat_redpacket_rob), username);
				}
							
				// Stored content is "userid|packetid|text", so the adapter can read the ids back
				// out of the row.
				content = eventData.getUserid() + "|" + eventData.getPacketid() + "|" + content;
				Date date = new Date(SysInfo.getCurrentTime() * 1000);
				ChatEntity chatEntity = new ChatEntity();
				chatEntity.setContentType(106);
				chatEntity.setContent(content);
				chatEntity.setChatTime(date);
				chatEntity.setTargetUserId(eventData.getUserid());
				chatEntity.setSrc(0);
				chatEntity.setComeMsg(true);
				chatEntity.setUsername(username);
				chatEntity.setShead("");
				chatEntity.setSeq(0);
				chatEntity.setLtime(SysInfo.getCurrentLTime());
				chatEntity.setSex(0);
							
				dbUmAdapter.open();
				dbUmAdapter.createMessage(chatEntity);
				dbUmAdapter.close();
							
				if(chatList.size() > 0){
					ChatEntity preousEntity = chatList.get(chatList.size() - 1);
					chatEntity.setShowTime(preousEntity.getShowTime());
					
					if (chatEntity.getChatTime().getTime()
							- preousEntity.getChatTime().getTime() >= 60 * 1000) {
						chatEntity.setShowTime(chatEntity.getChatTime()
								.getTime());
						chatEntity.setShowTime(true);
					} else if (chatEntity.getChatTime().getTime()
							- preousEntity.getShowTime() >= 5 * 60 * 1000) {
						chatEntity.setShowTime(chatEntity.getChatTime()
								.getTime());
						chatEntity.setShowTime(true);
					} else {
						chatEntity.setShowTime(false);
					}
				}else{
					chatEntity.setShowTime(true);
					chatEntity.setShowTime(chatEntity.getChatTime().getTime());
				}				
				
				chatList.add(chatEntity);
				chatAdapter.notifyDataSetChanged();		
				if (chatList.size() > 1) {
					chatListView.setSelection(chatList.size() - 1);
				}
			}
		} else if (data.getName().equals("EventDataReceiveAcceptFivespot")) {
			
			// The entity comes ready-made from the event and is appended without a sender check or
			// database write here.
			EventDataReceiveAcceptFivespot eventData = (EventDataReceiveAcceptFivespot) data;
			ChatEntity chatEntity = eventData.getEntity();			
						
			if(chatList.size() > 0){
				ChatEntity preousEntity = chatList.get(chatList.size() - 1);
				chatEntity.setShowTime(preousEntity.getShowTime());
				
				if (chatEntity.getChatTime().getTime()
						- preousEntity.getChatTime().getTime() >= 60 * 1000) {
					chatEntity.setShowTime(chatEntity.getChatTime()
							.getTime());
					chatEntity.setShowTime(true);
				} else if (chatEntity.getChatTime().getTime()
						- preousEntity.getShowTime() >= 5 * 60 * 1000) {
					chatEntity.setShowTime(chatEntity.getChatTime()
							.getTime());
					chatEntity.setShowTime(true);
				} else {
					chatEntity.setShowTime(false);
				}
			}else{
				chatEntity.setShowTime(true);
				chatEntity.setShowTime(chatEntity.getChatTime().getTime());
			}				
			
			chatList.add(chatEntity);
			chatAdapter.notifyDataSetChanged();		
			if (chatList.size() > 1) {
				chatListView.setSelection(chatList.size() - 1);
			}
		}else if (data.getName().equals("EventDataReceiveFivespotResult")) {
			
			// A paid chat result ends the running countdown before its result row is appended.
			rl_countdown.setVisibility(View.INVISIBLE);
			cv_countdown.stop();
			
			EventDataReceiveFivespotResult eventData = (EventDataReceiveFivespotResult) data;
			ChatEntity chatEntity = eventData.getEntity();		
							
			if(chatList.size() > 0){
				ChatEntity preousEntity = chatList.get(chatList.size() - 1);
				chatEntity.setShowTime(preousEntity.getShowTime());
				
				if (chatEntity.getChatTime().getTime()
						- preousEntity.getChatTime().getTime() >= 60 * 1000) {
					chatEntity.setShowTime(chatEntity.getChatTime()
							.getTime());
					chatEntity.setShowTime(true);
				} else if (chatEntity.getChatTime().getTime()
						- preousEntity.getShowTime() >= 5 * 60 * 1000) {
					chatEntity.setShowTime(chatEntity.getChatTime()
							.getTime());
					chatEntity.setShowTime(true);
				} else {
					chatEntity.setShowTime(false);
				}
			}else{
				chatEntity.setShowTime(true);
				chatEntity.setShowTime(chatEntity.getChatTime().getTime());
			}				
			
			chatList.add(chatEntity);
			chatAdapter.notifyDataSetChanged();		
			if (chatList.size() > 1) {
				chatListView.setSelection(chatList.size() - 1);
			}
		}else if (data.getName().equals("EventDataOpenGallery")) {
			EventDataOpenGallery openGallery = (EventDataOpenGallery) data;		
			// Gallery picks started from this screen carry activity code 5. The first chosen file
			// goes to the image preview, whose result then produces the image message.
			if(openGallery.getActivity() == 5){
				Intent intent_target = new Intent(this,ChatPicPreviewActivity.class);
				ArrayList<String> files = openGallery.getFiles();
				intent_target.putExtra("path", files.get(0));
				startActivityForResult(intent_target, Constants.REQUEST_IMAGE_PREVIEW);
			}
		}
	}
	
	/**
	 * Menu item ids come from MenuLis. Id 0 deletes, id 1 copies text or saves an image, depending
	 * on the item's title, and id 2 resends a failed message.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			dbUmAdapter.open();
			boolean del_success = dbUmAdapter
					.deleteMessage(selectedChatEntityId);
			dbUmAdapter.close();
			if (del_success) {
				// The loop breaks right after remove, so the for-each iterator is never advanced
				// over the changed list, which would throw ConcurrentModificationException.
				for (ChatEntity entity : chatList) {
					if (entity.getId() == selectedChatEntityId) {
						chatList.remove(entity);
						break;
					}
				}
			}
			chatAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 1) {
			dbUmAdapter.open();
			ChatEntity chatEntity = dbUmAdapter
					.getChatEntity(selectedChatEntityId);
			dbUmAdapter.close();
			
			// Id 1 is used for both copy and save, so the title text decides which one runs.
			if (item.getTitle().equals(getString(R.string.opt_save_image))) {
				String turl = chatEntity.getSmallFilePath();
				FileUtility.saveFileToSystemGallery(turl, this, SysInfo.getCurrentTime() + "");
				UIHelper.showToast(this, R.string.lb_chat_savepic_success);
			}else if(item.getTitle().equals(getString(R.string.opt_copy))){
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(chatEntity.getContent());
			}
		}else if(item.getItemId() == 2){
			resend(selectedChatEntityId);
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Shown before a payment when the account has no pay password. The positive button opens the
	 * password screen in set mode, and setCancelable(false) forces one of the two buttons.
	 */
	private void showPwdTipDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.lb_alert)
				.setMessage(R.string.redpacket_send_pwd_noset)
				.setPositiveButton(R.string.redpacket_send_tosetpwd, new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(ChatActivity.this,PwdModifyActivity.class);
						intent.putExtra("isset", true);
						startActivityForResult(intent, Constants.REQUEST_REDPACKET_PWD_SET);
					}
				})
				.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {								
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Reads the target from the extras "buddyid" and "buddyname", sets up audio routing, views and
	 * listeners, loads the first page, then asks the server for profile and paid chat state.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    MobclickAgent.onEvent(this, "Event_SingleChat");
		setContentView(R.layout.activity_chat);
	
		dbUserAdapter = new UserInfoAdapter(this);
		dbUmAdapter = new UserMessageAdapter(this);
		dbLmAdapter = new LatestMessageAdapter(this);
		dbClubAdapter = new ClubInfoAdapter(this);
		
		Bundle bundle = getIntent().getExtras();
		tuserid = bundle.getLong("buddyid");
		buddyname = UserHelper.unicode2UTF(bundle.getString("buddyname"));
		// msg_src is computed once here and reused for every message this screen sends.
		msg_src = getMsg_Src(SysInfo.getUserid(), tuserid);
		
		Log.i(Tag, "tuserid = " + tuserid);
		Log.i(Tag, "tusername = " + buddyname);
		Log.i(Tag, "msg_src = " + msg_src);
		
		// Voice messages play through the in-call route with the speaker off and the music stream
		// muted. The previous volume and mode are saved first so onDestroy can put them back.
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		savedAudioMode = audioManager.getMode();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
	    audioManager.setSpeakerphoneOn(false);
	    audioManager.setMode(AudioManager.MODE_IN_CALL);
	    setVolumeControlStream(AudioManager.STREAM_RING);
        mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
	    		
		// The own user row must exist: selfInfo is dereferenced at once for vip and later for sex,
		// name and avatar on every send.
		dbUserAdapter.open();
		selfInfo = dbUserAdapter.getUserInfoById(SysInfo.getUserid());
		tuserInfo = dbUserAdapter.getUserInfoById(tuserid);
		mfriendList = dbUserAdapter.queryUserFriends(SysInfo.getUserid());
		dbUserAdapter.close();
		
		vip = selfInfo.getVip();
		
		if (buddyname != null) {
			aq.id(R.id.tv_header_title).text(buddyname);
		} else {
			aq.id(R.id.tv_header_title).text(R.string.lb_chat_header);
		}		
			
		rl_countdown = (RelativeLayout)findViewById(R.id.rl_countdown);
		cv_countdown = (CountdownView)findViewById(R.id.cv_countdown);
		// When the paid chat countdown reaches zero, the panel is hidden. isChatFiving stays set.
		cv_countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
			
			@Override
			public void onEnd(CountdownView cv) {
				cv.stop();
				rl_countdown.setVisibility(View.INVISIBLE);
			}
		});
				
		chat_tool_grid = (GridView)findViewById(R.id.add_chat_tool);		
		chatToolAdapter = new ChatToolAdapter(this,chatToolsDrawable,chatToolsContent);
		chat_tool_grid.setAdapter(chatToolAdapter);
		
		contentEditText = (EditText)findViewById(R.id.et_content);
		sendSwitchButton = (ImageView)findViewById(R.id.btn_send_or_switch);
		btnBackToTextInput = (ImageView)findViewById(R.id.btn_back_to_txt_input);
		
		refresh = (PullToRefreshView)aq.id(R.id.chatListWrap).getView();
		refresh.setOnHeaderRefreshListener(this);
		// Only the header pull is used, to load older pages, so the footer is hidden.
		refresh.setHideFooter(true);
		
		chatListView = (ListView) findViewById(R.id.listview);			
		btnAddMenu = findViewById(R.id.btn_add_menu);
		btnAddmenu2 = findViewById(R.id.btn_add_menu2);
		btnVoice = (ImageView) findViewById(R.id.btn_voice);
		expressionlayout = (LinearLayout) findViewById(R.id.expressionlayout);
		
		chatList = new LinkedList<ChatEntity>();
		// The adapter reads chatList directly. The listeners registered here route bubble clicks
		// back to this activity.
		chatAdapter = new ChatAdapter<ChatEntity>(this, chatList, selfInfo.getSex());
		chatAdapter.setOnCreateContextMenuListener(MenuLis);
		chatAdapter.setAduioOnClickListener(audioClickListener);
		chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
		chatAdapter.setChat5OnClickListener(chat5ClickListener);
		chatAdapter.setPay5OnClickListener(pay5ClickListener);
		chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_PRIVATE);
		chatListView.setAdapter(chatAdapter);
		
		contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LimitInputCount)});
		contentEditText.clearFocus();					
					
		dbUmAdapter.open();
		// The first page is bounded by the current time, converted from seconds to milliseconds.
		// It holds at most PAGE_SIZE rows before now.
		List<ChatEntity> firstPage = dbUmAdapter.queryMessageBefore(tuserid,	SysInfo.getCurrentTime() * 1000, PAGE_SIZE);
		chatList.clear();
		chatList.addAll(firstPage);
		Log.i(Tag, "size = " + firstPage.size());
		dbUmAdapter.close();
		
		chatAdapter.notifyDataSetChanged();
		
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}
					
		// At the end of playback, the volume keys switch back to the ring stream and the animation
		// is reset to its first frame.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playingUuid = null;
				setVolumeControlStream(AudioManager.STREAM_RING);
				if (audioAni != null) {
					audioAni.stop();
					audioAni.selectDrawable(0);
					currPlayPos = -1;
				}
			}
		});	
		
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// RESULT_OK lets the caller know the chat was left through the header back button.
				setResult(RESULT_OK);
				finish();
				KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
			}
		});		
			
		aq.id(R.id.view_enter_space).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opening the target's profile finishes this screen first, so returning from the
				// profile does not come back here.
				finish();
				Intent intent = new Intent(new Intent(
						ChatActivity.this,
						OtherSpaceActivity.class));
				intent.putExtra("tuserid", tuserid);
				ChatActivity.this.startActivity(intent);
			}
		});
		
		chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, final int pos,long arg3) {			
				chat_tool_grid.setVisibility(View.GONE);
				// Red packet (2) and paid chat (4) skip the allowance check; the other tools show
				// the vip dialog when chat is not allowed. Because of short-circuiting,
				// isAllowChat is not even called for position 2.
				if (pos != 2 && !isAllowChat() && pos != 4) {
					showVipTipDialog();
				}else{
					switch (pos) {
					case 0: {// 相册
						Intent imageIntent = new Intent();
						imageIntent.setClass(ChatActivity.this,
								ImgFileListActivity.class);
						// The picker returns through the EventDataOpenGallery event or onNewIntent
						// with code 5, not through onActivityResult.
						imageIntent.putExtra("maxChoice", 1);
						imageIntent.putExtra("activity", 5);
						ChatActivity.this.startActivity(imageIntent);
					}
						break;
					case 1: {// 拍照
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File imagePath = FileUtility.getLocalMsgImagePath();
						try {
							// The camera writes into this temp file; the file is created first so
							// the camera can be given its Uri.
							File camaraImagFile = File.createTempFile(""+ System.currentTimeMillis(),".jpg", imagePath);
							camaraImagFilePath = camaraImagFile.getAbsolutePath();
							Uri tmpuri = Uri.fromFile(camaraImagFile);
							i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
							startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
						} catch (IOException e1) {
							UIHelper.showToast(ChatActivity.this, "无法获取图片");
						}
					}
						break;
					// 红包
					case 2: {
						Intent redIntent = new Intent(ChatActivity.this, RedPacketSendActivity.class);
						redIntent.putExtra("targetid", tuserid);
						redIntent.putExtra("msgtype", 1);
						ChatActivity.this.startActivityForResult(redIntent, Constants.REQUEST_CHAT_REDPACKET);
					}
						break;
					case 3: {// 位置
						Intent intent = new Intent(ChatActivity.this,MapPreviewActivity.class);
						if (lastLocation == null) {
							lastLocation = SysInfo.getLastLocation();
						}
						// lastLocation may still be null here if SysInfo has no location either.
						intent.putExtra("lng", lastLocation.getLongitude());
						intent.putExtra("lat", lastLocation.getLatitude());
						ChatActivity.this.startActivityForResult(intent, Constants.REQUEST_MAP_PREVIEW);
					}
						break;
					case 4: {// 聊五元						
						// The request is sent only after the status reply confirms that no packet
						// is active.
						isSendChatFive = true;
						getTargetUserStatus();
					}
						break;
					}
				}
			}			
		});

		// Switches the bottom bar to the voice-recording layout, hiding the tool grid and
		// expression panel.
		sendSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAllowChat()) {
					showVipTipDialog();
				} else {
					KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
					aq.id(R.id.txt_input_bottom).gone();
					aq.id(R.id.media_input_bottom).visible();
					chat_tool_grid.setVisibility(View.GONE);
					expressionlayout.setVisibility(View.GONE);
					if (isSoftInputShow()) {
						KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
					}
				}
			}
		});

		btnBackToTextInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAllowChat()) {
					showVipTipDialog();
				} else {
					aq.id(R.id.txt_input_bottom).visible();
					aq.id(R.id.media_input_bottom).gone();
					chat_tool_grid.setVisibility(View.GONE);
					expressionlayout.setVisibility(View.GONE);
					contentEditText.requestFocus();
					KeyBoardUtils.openKeybord(contentEditText, ChatActivity.this);
				}
			}
		});
		activity_chat_view = (RelativeLayout) findViewById(R.id.activity_chat_view);
		// A root-to-content height gap over 100 px is taken as the keyboard being open, and the
		// list is scrolled to the last row so new input stays in view.
		activity_chat_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = activity_chat_view.getRootView().getHeight()
										- activity_chat_view.getHeight();
							if(heightDiff > 100){
								chatListView.setSelection(chatList.size()-1);
							}
						}
		});
		
		contentEditText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectonsEnd;

			@Override
			public void afterTextChanged(Editable txt) {
				// An emptied box sends typing state 0 and switches the add button back to the menu
				// icon. The first character after that sends state 1 once and switches it to the
				// send icon.
				if (txt.length() == 0) {
					isTyping = false;
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_type);
					try {
						imReq.sendTypingState(tuserid, 0);
					} catch (NetworkException e) {
						e.printStackTrace();
					}
				} else {
					if (!isTyping) {
						try {
							imReq.sendTypingState(tuserid, 1);
							isTyping = true;
						} catch (NetworkException e) {
						}
					}
					btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_send);
				}
				// If the computed length passes 300, the character just before the cursor is
				// deleted. Deleting it changes the text, so afterTextChanged runs again on the
				// shorter text.
				int number = UserHelper.calculateLength(txt.toString(),LimitInputCount);
				selectionStart = contentEditText.getSelectionStart();
				selectonsEnd = contentEditText.getSelectionEnd();
				if (number > LimitInputCount) {
					txt.delete(selectionStart - 1, selectonsEnd);
					contentEditText.setCursorVisible(true);
					contentEditText.setSelection(selectionStart);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		contentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is removed while chat is blocked so a touch cannot open the keyboard.
				// onActivityResult restores it after a vip purchase.
				if (!isAllowChat()) {
					showVipTipDialog();
					contentEditText.setFocusable(false);
				} else {
					contentEditText.setFocusable(true);
				}
				return false;
			}
		});
		
		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus always sends typing state 0. This is also how onPause's clearFocus
				// ends the typing notice.
				if (!hasFocus) {
					isTyping = false;
					try {
						imReq.sendTypingState(tuserid, 0);
					} catch (NetworkException e) {
						e.printStackTrace();
					}
				} else {
					// Dropping every pending callback cancels the delayed panel toggles queued by
					// the menu buttons. It also drops any pending ten-second send checks.
					mHandler.removeCallbacksAndMessages(null);
					expressionlayout.setVisibility(View.GONE);
					aq.id(R.id.add_chat_tool).gone();
				}
			}
		});

		contentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeCallbacksAndMessages(null);
				expressionlayout.setVisibility(View.GONE);
				aq.id(R.id.add_chat_tool).gone();
			}
		});

		// The same button has two roles: with an empty box it toggles the tool grid, and with text
		// it sends.
		btnAddMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeCallbacksAndMessages(null);
				
				if (contentEditText.getText().length() == 0) {
					if (chat_tool_grid.getVisibility() == View.VISIBLE) {
						chat_tool_grid.setVisibility(View.GONE);
						// The 500 ms delay gives the grid time to hide before the keyboard opens,
						// and in the other branch the keyboard time to close before the grid
						// shows.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								contentEditText.requestFocus();
								expressionlayout.setVisibility(View.GONE);
								KeyBoardUtils.openKeybord(contentEditText, ChatActivity.this);
							}
						}, 500);
					} else {
						expressionlayout.setVisibility(View.GONE);
						KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								contentEditText.clearFocus();
								expressionlayout.setVisibility(View.GONE);
								chat_tool_grid.setVisibility(View.VISIBLE);
							}
						}, 500);
					}
				} else if (!isAllowChat()) {
					showVipTipDialog();
				} else {
					String content = contentEditText.getText().toString();

					// Text made only of blanks is refused and the box is cleared. Otherwise
					// expressions are turned into their request form and sent as type 0.
					if (content == null || content.equals("")
							|| "".equals(StringUtility.replaceBlank(content))) {
						contentEditText.setText("");
						Toast.makeText(ChatActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					} else {
						// 转换表情为请求字符串
						content = ExpressionUtil.formatExpression(content);
						send(0,content);

						contentEditText.setText("");
						contentEditText.requestFocus();

						aq.id(R.id.txt_input_bottom).visible();
						aq.id(R.id.media_input_bottom).gone();
					}
				}
			}
		});

		// Tool grid toggle for the voice layout, using the same 500 ms keyboard handoff as the
		// text layout's button.
		btnAddmenu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeCallbacksAndMessages(null);

				if (chat_tool_grid.getVisibility() == View.VISIBLE) {
					chat_tool_grid.setVisibility(View.GONE);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							expressionlayout.setVisibility(View.GONE);
							chat_tool_grid.setVisibility(View.GONE);
							KeyBoardUtils.openKeybord(contentEditText, ChatActivity.this);
						}
					}, 500);
				} else {
					expressionlayout.setVisibility(View.GONE);
					KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							expressionlayout.setVisibility(View.GONE);
							chat_tool_grid.setVisibility(View.VISIBLE);
						}
					}, 500);
				}
			}
		});

		// The press-and-hold recorder: press starts recording, move tracks the cancel area,
		// release stops and sends. Returning true keeps all later events of the gesture coming to
		// this listener.
		btnVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (!isAllowChat()) {
					showVipTipDialog();
				} else {
					mHandler.removeCallbacksAndMessages(null);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Any voice playback is stopped first, so playback and recording never
						// overlap.
						if (!StringUtility.isBlank(playingUuid)) {
							if (mp.isPlaying()) {
								currPlayPos = -1;
								mp.stop();
								audioAni.stop();
								audioAni.selectDrawable(0);
							}
							playingUuid = null;
							audioAni = null;
						}// ------------声音处理
						btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_pressed);
						// The file name is a random UUID with the dashes removed and lowercased,
						// giving 32 hex characters.
						audioUUID = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
						String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath()+ File.separator + audioUUID;
						boolean isShow = true;
						// startRecord runs on the main thread. If it takes longer than 1 s, the
						// timer sets isForrbidden, and the finally block then stops the recording
						// and shows the short-recording warning instead of the dialog.
						Timer timer = new Timer();
						try {
						    timer.schedule(new TimerTask() {
								@Override
								public void run() {
									isForrbidden = true;
								}
							}, 1000);
						    
							voiceRecord.startRecord(audioFilePath);
							timer.cancel();
						} catch (Exception ex) {
							timer.cancel();
							isForrbidden = false;
							isShow = false;
							btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
							UIHelper.showToast(ChatActivity.this,R.string.recorder_disabled);
						} finally {
							// isShow is false only when startRecord threw, in which case the error
							// toast has already been shown.
							if (isShow) {
								if (isForrbidden) {
									voiceRecord.stopRecord();
									btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
									if (recodingWindow != null && recodingWindow.isShowing()) {
										recodingWindow.dismiss();
									}
									showWarnToast();
									isForrbidden = false;
								} else {
									showVoiceDialog();
								}
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
						// Status 2 from VoiceMsgRecord is treated as a recording in progress.
						// Other states mean the recording already ended, for example through
						// refreshHandler, so release does nothing more.
						if (2 == voiceRecord.getStatus()) {
							voiceRecord.stopRecord();
							if (recodingWindow != null	&& recodingWindow.isShowing()) {
								recodingWindow.dismiss();
							}

							// 记录音长度
							int recTime = voiceRecord.getRecordTime();
							// Recordings shorter than VoiceMsgRecord.MIX_TIME are discarded with a
							// warning. A release inside the cancel area is discarded with a toast.
							if (recTime < VoiceMsgRecord.MIX_TIME) {
								// ***************增加提示
								showWarnToast();
							} else {
								// =====获取到声音录制信息
								if(isInRect){
									UIHelper.showToast(getApplicationContext(), "录音消息已取消");
								}else{
									send(1,audioUUID + "|" + recTime);
								}
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE && recodingRect != null) {
						// Raw coordinates are compared because recodingRect is built from the
						// dialog's window position, not from view-local coordinates.
						int x = ((int) event.getRawX());
						int y = ((int) event.getRawY());
						boolean inRect=false;
						LogUtil.debug(Tag, "event.getRawX()>>>" + event.getRawX());
						LogUtil.debug(Tag, "event.getRawY()>>>" + event.getRawY());
						if (x >recodingRect.left && x < recodingRect.right && y > recodingRect.top && y < recodingRect.bottom) {
							inRect = true;
						}

						if (inRect) {
							isInRect = true;
							recodingImageView.setImageResource(R.drawable.voice_cancle);
							voiceTextView.setText("松开取消");
							LogUtil.debug(Tag,"event.getRawX()>>>inRect   "+ inRect);
						} else {
							// The icon and text are reset only on the transition out of the area,
							// not on every move.
							if (isInRect) {
								recodingImageView.setImageResource(R.drawable.record_animate_01);
								voiceTextView.setText("上滑取消");
								isInRect = false;
							}
						}
						// The recorder gets the same flag, so its own level updates can reflect
						// the cancel state.
						voiceRecord.isInRect = isInRect;
					}
				}
				return true;
			}
		});

		// Any touch on the list closes the keyboard and both panels. Returning false lets the list
		// still scroll and handle clicks.
		chatListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
				chat_tool_grid.setVisibility(View.GONE);
				expressionlayout.setVisibility(View.GONE);
				return false;
			}
		});

		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
				// Bubble views are recycled while scrolling, so the shared animation is restarted
				// only while the playing row is on screen and is stopped otherwise.
				int lastItemCount = firstVisibleItem + visibleItemCount;	
				if (currPlayPos >= firstVisibleItem && currPlayPos <= lastItemCount) {
					if (currPlayPos != -1 && audioAni != null) {
						audioAni.selectDrawable(0);
						audioAni.start();
					}
				} else if (audioAni != null) {
					audioAni.stop();
					audioAni.selectDrawable(0);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		btExpress = (ImageView) findViewById(R.id.btn_add_expression);
		btExpress2 = (ImageView) findViewById(R.id.btn_add_expression2);

		ExpressionView btn_select_expression = (ExpressionView) findViewById(R.id.btn_select_expression);
		// Plain emoji are inserted into contentEditText by the view itself. The listener below
		// handles only the categories that are sent as their own messages.
		btn_select_expression.setFaceOpreateListener(contentEditText, 0);
		btn_select_expression.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener() {
					@Override
					public void onFaceSelected(MsgEmojiModle msgEmoji) {
						LogUtil.info(Tag,"content = " + msgEmoji.getCharacter());
						if (msgEmoji.getCategory() == ExpressionUtil.Expression_Gif) {									
							// Gif expressions go out as type 6 with the expression's character.
							// The game expression goes out as type 7 with content "0|" followed by
							// MathUtil.getRandom(3).
							send(6,msgEmoji.getCharacter());
						}else if(msgEmoji.getCategory() == ExpressionUtil.Expression_GAME){
							send(7,"0" + "|" + String.valueOf(MathUtil.getRandom(3)));
						}
					}
					@Override
					public void onFaceDeleted() {}
		});

		btExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAllowChat()) {
					showVipTipDialog();
				} else {
					mHandler.removeCallbacksAndMessages(null);
					KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
					chat_tool_grid.setVisibility(View.GONE);
					// If the keyboard is up, it is closed first and the panel appears after 400
					// ms, so the two do not fight for space. Clicking while the panel is shown
					// swaps it back for the keyboard.
					if (expressionlayout.getVisibility() == View.GONE) {
						if (isSoftInputShow()) {
							KeyBoardUtils.closeKeybord(contentEditText,ChatActivity.this);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									chat_tool_grid.setVisibility(View.GONE);
									expressionlayout.setVisibility(View.VISIBLE);
								}
							}, 400);
						} else {
							expressionlayout.setVisibility(View.VISIBLE);
						}
					} else {
						expressionlayout.setVisibility(View.GONE);
						KeyBoardUtils.openKeybord(contentEditText, ChatActivity.this);
					}
				}
			}
		});

		btExpress2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the voice layout, this switches back to text input and reuses btExpress's
				// click logic to open the panel.
				if (!isAllowChat()) {
					showVipTipDialog();
				} else {
					aq.id(R.id.txt_input_bottom).visible();
					aq.id(R.id.media_input_bottom).gone();
					contentEditText.requestFocus();
					btExpress.performClick();
				}
			}
		});

		// Receives callbacks from VoiceMsgRecord, which is built with this handler below. What 0
		// stops and sends the recording; what 1 carries the current level for the dialog icon.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 封发消息
				case 0: {
					// Same stop-and-send path as a finger release, but without the cancel-area
					// check.
					if (2 == voiceRecord.getStatus()) {
						voiceRecord.stopRecord();
						if (recodingWindow.isShowing()) {
							recodingWindow.dismiss();
						}
						// 记录音长度
						int recTime = voiceRecord.getRecordTime();
						if (recTime < VoiceMsgRecord.MIX_TIME) {
							showWarnToast();		
						} else {
							send(1,audioUUID + "|" + recTime);
						}
					}
				}
					break;
				case 1: {
					int voiceValue = msg.arg1;
					// The level picks a drawable by name through reflection. arg1 7 gives "07" and
					// looks up record_animate_07; a missing field is logged and ignored.
					String s = voiceValue < 10 ? ("0" + voiceValue)	: ("" + voiceValue);
					try {
						int resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("record_animate_" + s).get(null).toString());
						recodingImageView.setImageResource(resourceId);
					} catch (Exception e) {
						Log.e("cn.nightse", "error when show status", e);
					}
				}
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		voiceRecord = new VoiceMsgRecord(refreshHandler);
		// For these two fixed target ids, the profile and status lookups are skipped.
		if (tuserid != 10000L && tuserid != 10001L) {
			getUserShortInfo();
			isSendChatFive = getIntent().getBooleanExtra("issend", false);
			getTargetUserStatus();
		}
	}
	
	/**
	 * Returns 1 when the club table holds a signed-in club id above 0, otherwise 0.
	 */
	private int getMsg_Src(long userid, long tuserid) {
		int src = 0;
		dbClubAdapter.open();
		long clubid = dbClubAdapter.querySigninClubId();
		dbClubAdapter.close();
		if (clubid > 0) {
			src = 1;
		} else if (isFriendBlock(userid, tuserid)) {
			src = 0;
		}
		return src;
	}

	/**
	 * Forwards to the user table with the target id first. isAllowChat and sendMessage use the
	 * result as the friend flag.
	 */
	private boolean isFriendBlock(long userid, long tuserid) {
		dbUserAdapter.open();
		boolean isfriend = dbUserAdapter.isFriendBlock(tuserid, userid);
		dbUserAdapter.close();
		return isfriend;
	}

	@SuppressWarnings("unused")
	private boolean isBlocked(long userid, long tuserid){
		dbUserAdapter.open();;
		boolean isBlocked = dbUserAdapter.isBlocked(tuserid, userid);
		dbUserAdapter.close();
		return isBlocked;
	}
	
	/**
	 * The message being sent is already stored by saveDataAndSend before sendMessage calls this,
	 * so a count of 1 can be that message itself.
	 */
	private boolean isFirstChat(long userid, long tuserid) {
		dbUmAdapter.open();
		int count = dbUmAdapter.querySevenAfterMessage(userid, tuserid);
		dbUmAdapter.close();
		return count <= 1;
	}	
	
	/**
	 * Evaluated on every guarded tap. An active paid chat allows chat outright, then friendship or
	 * any non-zero vip, and otherwise the server allowance: chatcount 2 with chatmax 5 allows it,
	 * while 5 and 5 does not.
	 */
	private Boolean isAllowChat() {
		Boolean isFriend = isFriendBlock(SysInfo.getUserid(), tuserid);
		Boolean b;
		if (isChatFiving) {
			b =  true;
		} else {
			LogUtil.info(Tag, "isChatFiving = " + isChatFiving);
			LogUtil.info(Tag, "isFriend = "	+ isFriend);
			if (isFriend || vip != 0) {
				b =  true;
			} else {
				b =  (chatcount < chatmax) ? true : false;
			}
		}
		return b;
	}

	private void showVipTipDialog() {
		// Only one dialog is kept: a new one is built only when none is showing. The positive
		// button opens the vip screen; the negative one starts the paid chat request flow.
		if (dialogVip == null || !dialogVip.isShowing()) {
			dialogVip = new AlertDialog.Builder(this)
					.setTitle(R.string.lb_chat5_vip_tip)
					.setMessage(R.string.lb_chat5_vip_msg)
					.setPositiveButton(R.string.lb_chat5_vip_vip,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialogVip = null;
									Intent intent = new Intent(ChatActivity.this,VipShowActivity.class);
									startActivityForResult(intent, Constants.REQUEST_VIP);
								}
							})
					.setNegativeButton(R.string.lb_chat5_vip_chat5,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialogVip = null;
									isSendChatFive = true;
									getTargetUserStatus();
								}
							}).create();
			dialogVip.show();
		}
	}
	
	/**
	 * Builds the recording dialog once and reuses it. Its window is pinned by its top-left corner,
	 * and its size is set after show.
	 */
	private void showVoiceDialog() {
		if (recodingWindow == null) {
			recodingWindow = new Dialog(this, R.style.DialogStyle);
			recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recodingWindow.setCanceledOnTouchOutside(false);
			Window dialogWindow = recodingWindow.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
			WindowManager mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
			int width = mWindowManager.getDefaultDisplay().getWidth();
			// For a 1080 px wide screen, x is (1080 - 540) / 2 = 270 and the dialog is 540 px
			// square. With a 1920 px height, y is 640.
			lp.x = (width - (width / 2)) / 2;
			lp.y = mWindowManager.getDefaultDisplay().getHeight() / 3;
			LogUtil.debug("showVoiceDialog", "lp.x>>>>>" + lp.x);
			LogUtil.debug("showVoiceDialog", "lp.y>>>>>" + lp.y);
			dialogWindow.setAttributes(lp);
			recodingWindow.setContentView(R.layout.chat_recording);
			recodingImageView = (ImageView) recodingWindow.findViewById(R.id.dialog_voice_img);
			voiceTextView = (TextView) recodingWindow.findViewById(R.id.dialog_voice_textView);
			recodingWindow.show();
			dialogWindow.setLayout(width / 2, width / 2);
			// The cancel area is 100 px larger than the dialog on the right and bottom: with the
			// numbers above, it spans from (270, 640) to (910, 1280).
			recodingRect = new Rect(lp.x, lp.y, lp.x + ((width / 2) + 100), lp.y+ ((width / 2) + 100));
		}
		recodingWindow.show();
	}
	
	/**
	 * Custom centred toast with an icon and the "recording too short" text, used for both short
	 * and blocked recordings.
	 */
	private void showWarnToast() {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		// 定义一个ImageView
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
		// 定义一个TextView
		TextView mTv = new TextView(this);
		mTv.setText(getString(R.string.errmsg_record_too_short));
		mTv.setTextAppearance(this, R.style.context_label_text_style);
		// 将ImageView与TextView加到LinearLayout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.bg_record);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Leaving the screen stops playback and forgets the playing bubble, then clears focus and
	 * sends typing state 0.
	 */
	@Override
	protected void onPause() {
		super.onPause();	
		if(!StringUtility.isBlank(playingUuid)){
			if(mp.isPlaying()){
				mp.stop();
				audioAni.stop();
				audioAni.selectDrawable(0);
			}
			playingUuid = null;
			audioAni = null;
		}
		contentEditText.clearFocus();
		try {
			imReq.sendTypingState(tuserid, 0);
		} catch (NetworkException e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();		
		LogUtil.info("ChatActivity","onResume");
		
		// Opening the chat clears the unread count for this buddy. Target 10000 cancels
		// notification id 1; any other target cancels id 2.
		dbLmAdapter.open();
		dbLmAdapter.clearBuddyUnread(tuserid);
		dbLmAdapter.close();
		if (tuserid == 10000L) {
			NotificationHelper.cancel(1);
		}else{	
			NotificationHelper.cancel(2);
		}
		
		// Resuming with focus while a panel is open keeps the keyboard closed so it does not cover
		// the panel.
		if(contentEditText.hasFocus() && chat_tool_grid.getVisibility() == View.VISIBLE){
			KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
		}else if(contentEditText.hasFocus() && expressionlayout.getVisibility() == View.VISIBLE){
			KeyBoardUtils.closeKeybord(contentEditText, ChatActivity.this);
		}		
	}

	@Override
	protected void onDestroy() {
		// Pending delayed runnables are dropped so none of them touches views after destroy. The
		// recorder, countdown, audio settings, location updates and player are then released in
		// turn.
		mHandler.removeCallbacksAndMessages(null);
		voiceRecord.stopRecord();
		if(cv_countdown != null){
			cv_countdown.stop();
		}
		if(audioManager != null){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
			audioManager.setMode(savedAudioMode);
		}
		if(locationManager != null){
			locationManager.removeUpdates(this);
		}
		mp.release();
		super.onDestroy();
	}
		
	/**
	 * Puts the message back into status 3 in both the table and the list, then runs the normal
	 * send path on the same row, so no new row is created.
	 */
	private void resend(long entityId) {
		dbUmAdapter.open();
		dbUmAdapter.getChatEntity(entityId);
		int status = 3;
		dbUmAdapter.updateMessageStatus(entityId, status);
		dbUmAdapter.close();

		ChatEntity chatEntityInView = null;
		for (ChatEntity entity : chatList) {
			if (entity.getId() == entityId) {
				chatEntityInView = entity;
				chatEntityInView.setStatus(status);
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
		sendMessage(chatEntityInView);
	}

	/**
	 * Builds an outgoing entity. Chat time comes from the server clock in seconds times 1000,
	 * status starts at 3, and each message takes a fresh sequence number. Content format depends
	 * on the type, for example "small|big" for images and "uuid|seconds" for voice.
	 */
	private void send(int type,String content) {
		Date createDt = new Date(SysInfo.getCurrentTime() * 1000);
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setContentType(type);
		chatEntity.setContent(content);
		chatEntity.setChatTime(createDt);
		chatEntity.setLtime(SysInfo.getCurrentLTime());
		chatEntity.setTargetUserId(tuserid);
		chatEntity.setComeMsg(false);
		chatEntity.setUsername(selfInfo.getUsername());
		chatEntity.setShead(selfInfo.getShead());
		chatEntity.setSex(selfInfo.getSex());
		chatEntity.setStatus(3);
		chatEntity.setSeq(SysInfo.getSequence());
		chatEntity.setSubcontent(getSubContent());		
		saveDataAndSend(chatEntity);
	}
	
	/**
	 * The sender's profile fields are sent as a JSON string with every message.
	 */
	private String getSubContent(){
		JSONObject subContentObject = new JSONObject();
		JSONHelper.putInt(subContentObject, "sex", selfInfo.getSex());
		JSONHelper.putString(subContentObject, "birthday", selfInfo.getBirthday());
		JSONHelper.putInt(subContentObject, "height", selfInfo.getHeight());
		JSONHelper.putInt(subContentObject, "income", selfInfo.getIncome());
		JSONHelper.putString(subContentObject, "sign", selfInfo.getSign());
		JSONHelper.putString(subContentObject, "tags", selfInfo.getTags());
		return subContentObject.toString();
	}
	
	
	private void saveDataAndSend(ChatEntity chatEntity){
		dbUmAdapter.open();
		// The row id must be set before sending: finishSendMessage and updateMessageStatus later
		// find the row by this id.
		long rowid = dbUmAdapter.createMessage(chatEntity);
		chatEntity.setId(rowid);
		dbUmAdapter.close();
		
		dbLmAdapter.open();
		// Updates the latest-message entry for this buddy with the outgoing message and the source
		// flag.
		dbLmAdapter.updateChatMessage(tuserid, chatEntity, msg_src);
		dbLmAdapter.close();

		if(chatList.size() > 0){
			ChatEntity preousEntity = chatList.get(chatList.size() - 1);
			chatEntity.setShowTime(preousEntity.getShowTime());
			
			if (chatEntity.getChatTime().getTime()
					- preousEntity.getChatTime().getTime() >= 60 * 1000) {
				chatEntity.setShowTime(chatEntity.getChatTime()
						.getTime());
				chatEntity.setShowTime(true);
			} else if (chatEntity.getChatTime().getTime()
					- preousEntity.getShowTime() >= 5 * 60 * 1000) {
				chatEntity.setShowTime(chatEntity.getChatTime()
						.getTime());
				chatEntity.setShowTime(true);
			} else {
				chatEntity.setShowTime(false);
			}
		}else{
			chatEntity.setShowTime(true);
			chatEntity.setShowTime(chatEntity.getChatTime().getTime());
		}
		
		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
		// The list always holds at least the entry just added, so the scroll to the newest row
		// always runs.
		if (chatList.size() > 0) {
			chatListView.setSelection(chatList.size() - 1);
		}
		sendMessage(chatEntity);
	}

	/**
	 * The view tag carries the entity. Delete (id 0) is always offered; copy for text (type 0) or
	 * save for images (type 2) uses id 1, and resend (id 2) appears only for status 5.
	 */
	private View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(0, 0, 0, v.getContext().getString(R.string.opt_delete));
			int index = 1;
			ChatEntity entity = (ChatEntity) v.getTag();
			if (entity != null) {
				selectedChatEntityId = entity.getId();
				if (entity.getContentType() == 0) {
					menu.add(0, 1, index, v.getContext().getString(R.string.opt_copy));
					index++;
				}else if (entity.getContentType() == 2) {
					menu.add(0, 1, index, v.getContext().getString(R.string.opt_save_image));
					index++;
				}
				if (entity.getStatus() == 5) {
					menu.add(0, 2, index, v.getContext().getString(R.string.opt_resend));
				}
			}
		}
	};
	
	/**
	 * Treats a gap over 300 px between screen height and list height as an open keyboard. A 1920
	 * px screen with a 1500 px list gives 420 and counts as open.
	 */
	private boolean isSoftInputShow(){
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		int widthPixels = dm.widthPixels;    
		int heightPixels = dm.heightPixels;  
		int heightDiff = heightPixels-chatListView.getHeight();
		if(heightDiff > 300){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Uploads media and sends the message on a new thread. The server reply is delivered to
	 * mHandler as ID_sendMessage with reqMap as obj, and a local failure posts 101 or 103 with the
	 * entity.
	 */
	private void sendMessage(final ChatEntity chatEntity) {
		if (chatEntity.getContentType() == 3) {
			// Location is requested here on the calling thread, so the worker below can poll
			// lastLocation while the location callback arrives on the main thread.
			queryLocation();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = chatEntity.getContent();
				
				UserMessage msg = new UserMessage();
				msg.setOwer((int) SysInfo.getUserid());
				msg.setTuserid(tuserid);
				msg.setType(chatEntity.getContentType());
				msg.setTime(chatEntity.getChatTime().getTime() / 1000);
				msg.setLtime(chatEntity.getChatTime().getTime());
				msg.setUsername(selfInfo.getUsername());
				msg.setShead(selfInfo.getShead());
				msg.setSex(selfInfo.getSex());
				msg.setSrc(msg_src);
				msg.setSubcontent(chatEntity.getSubcontent());
				
				// Friend and first-chat flags are read from the local tables at send time and go
				// out with the message.
				if (isFriendBlock(SysInfo.getUserid(), tuserid)) {
					msg.setIsFriend(1);
				} else {
					msg.setIsFriend(0);
				}

				if (isFirstChat(SysInfo.getUserid(), tuserid)) {
					msg.setIsFirstChat(1);
				} else {
					msg.setIsFirstChat(0);
				}

				try {
					Map<String,Object> reqMap = new HashMap<String,Object>();
					reqMap.put("entity", chatEntity);
					// Images go as one zip of the small and big files. The "res" header lists
					// their names as "small|big", and the reply's "uuids" gives the server names
					// in the same order.
					if (chatEntity.getContentType() == 2) {
						
						File fbig = new File(chatEntity.getBigFilePath());
						File fsmall = new File(chatEntity.getSmallFilePath());
						InputStream bs = null;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						String res = fsmall.getName() + "|" + fbig.getName();
						headerParams.put("res", res);
						headerParams.put("src", "101");		
						int time = 3;							
						JSONObject ret;
						// Up to three attempts. time goes from 3 to 2, 1 and then 0 on the third
						// failure, which rethrows to the outer catch. The zip stream is rebuilt
						// for each attempt and closed in finally.
						while(true){
							bs = FileUtility.getZipInputStream(new File[]{fsmall, fbig});
							try{
								ret = wsReq.uploadMultifiles(bs, headerParams);			
								int donecode = ret.getInt("doneCode");
								if (donecode != 0) {
									throw new RuntimeException("doneCode :"+ donecode);
								}
								break;
							}catch(Exception e){
								time--;
								if(time <= 0){
									throw e;
								}
							}finally{
								try {
									bs.close();
								} catch (IOException ce) {
								}
							}
						}	
						String uuid = ret.getString("uuids");
						content = uuid;
						// uids[0] is the server name of the small image and uids[1] of the big
						// one. mHandler renames the local files to these names on success.
						String[] uids = uuid.split("\\|");
						reqMap.put("newBigName", uids[1]);
						reqMap.put("newSmallName", uids[0]);
						Log.i(Tag, "uuid" + uuid);
					} else if (chatEntity.getContentType() == 1) {
					
						InputObject bs = null;
						int time = 3;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						headerParams.put("_piv", "0");
						headerParams.put("restype", "1");
						headerParams.put("src", "101");
						JSONObject ret;
						// Voice uses the same three-attempt loop with a single-file upload.
						while(true){
							bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
							try{
								ret = wsReq.uploadSinglefile(bs, headerParams);
								int donecode = ret.getInt("doneCode");
								
								if (donecode != 0) {
									// time is 1 only on the third attempt, so a doneCode 1000 on
									// that attempt also posts the recorder-disabled toast.
									if(time == 1 && donecode == 1000){
										Message errMsg = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
										mHandler.sendMessage(errMsg);
									}
									throw new RuntimeException("doneCode :"+ donecode);
								}
								break;
							}catch(Exception e){
								time--;
								if(time <= 0){
									throw e;
								}
							}
						}
						reqMap.put("uuid", ret.getString("uuid"));
						// The server uuid replaces the local name, and the recorded length is
						// appended as the second field.
						content = ret.getString("uuid") + "|"+ chatEntity.getVoiceLenth();
					} else if (chatEntity.getContentType() == 3) {
						// Waits up to 30 000 ms for a location. A location with a zero latitude or
						// longitude is also sent as "0|0".
						long timeOut = 30000;
						long startTime = System.currentTimeMillis();
						content = "0|0";
						// on timeout the content stays "0|0"
						locationLoop:
						while (true) {
							try {
								while (lastLocation == null) {
									long curTime = System.currentTimeMillis();
									if (timeOut - (curTime - startTime) <= 0) {
										break locationLoop;
									}
									Thread.sleep(100); // the fix arrives on the main looper: poll
								}
								if (lastLocation.getLatitude() != 0	&& lastLocation.getLongitude() != 0) {
									content = lastLocation.getLongitude()+ "|"+ lastLocation.getLatitude();
								} else {
									content = "0|0";
								}
								break;
							} catch (Exception e) {
							}
						}
						reqMap.put("content", content);
					} else if (chatEntity.getContentType() == 0) {
						// Text is converted with UserHelper.UTF2Unicode before it goes out; types
						// 0 and 4 share this step.
						content = UserHelper.UTF2Unicode(content);
					}else if(chatEntity.getContentType() == 4){
						content =  UserHelper.UTF2Unicode(content);
					}else if(chatEntity.getContentType() == 5){
						// Video is zipped with its preview image and uploaded once, without
						// retries. Any failure is rethrown to the outer catch.
						File imageFile = new File(chatEntity.getVideoPicPath());
						File videoFile = new File(chatEntity.getVideoPath());
						try {
							String videoZipPath = FileUtility.getZipPath(new File[]{imageFile, videoFile});
							WSRequest wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");
							HashMap<String, String> headerParams = new HashMap<String, String>();
							headerParams.put("res", imageFile.getName()+ "|"+videoFile.getName());
							headerParams.put("src", "101");	
							
							JSONObject result = wsReq.uploadMultifiles(
									videoZipPath, headerParams, new ProgressListener() {			
										@Override
										public void progress(int progress) {
										}
							});	
							
							LogUtil.info(Tag, result.toString());
							int doneCode = JSONHelper.getInt(result, "doneCode");
							if (doneCode != 0) {
								throw new RuntimeException("doneCode :"	+ doneCode);
							}
							String uuids = JSONHelper.getString(result, "uuids");
							content = uuids;
							reqMap.put("uuids", uuids);
						} catch (NetworkException e) {
							e.printStackTrace();
							throw e;
						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}	
						
					}else if(chatEntity.getContentType() == 8){
						// For red packet and paid chat content, only the third "|"-separated
						// field, the message text, is converted. The first two fields go out
						// unchanged.
						if(StringUtility.isNotBlank(content) && content.contains("|")){
							String[] split = content.split("\\|");
							split[2] = UserHelper.UTF2Unicode(split[2]);
							content = split[0] + "|" + split[1] + "|" + split[2];
						}
					}else if(chatEntity.getContentType() == 9){
						if(StringUtility.isNotBlank(content) && content.contains("|")){
							String[] split = content.split("\\|");
							split[2] = UserHelper.UTF2Unicode(split[2]);
							content = split[0] + "|" + split[1] + "|" + split[2];
						}
					}
					
					msg.setContent(content);
					// The seq chosen in send ties the server reply back to this message.
					imReq.sendMessage(chatEntity.getSeq(), msg,new AsynRequest(mHandler,reqMap));
					// Ten seconds after the request, the row is checked: if checkMessageSendStatus
					// returns true, the in-memory entity is marked 5 so the bubble shows failure.
					// The row itself is not updated here.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.i(Tag, "STATUS_SENT_FAILD");
							dbUmAdapter.open();
							boolean ret = dbUmAdapter.checkMessageSendStatus(chatEntity.getId());
							dbUmAdapter.close();
							if (ret) {
								chatEntity.setStatus(5);
								chatAdapter.notifyDataSetChanged();
							}
						}
					}, 1000 * 10);
				} catch (Exception e) {
					// A missing file, such as a deleted voice recording, is reported as a recorder
					// problem; any other exception as a plain send failure. Both mark the message
					// 5.
					if(e instanceof FileNotFoundException){
						Log.e(Tag, "INNER_MSG_RECORDER_FORRBIDEN");
						Message msgForr = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN,chatEntity);
						mHandler.sendMessage(msgForr);
					}else{
						Log.e(Tag, "INNER_MSG_SEND_ERROR");
						Message errMsg = mHandler.obtainMessage(INNER_MSG_SEND_ERROR,chatEntity);
						mHandler.sendMessage(errMsg);
					}
				}
			}
		}).start();
	}	
	
	/**
	 * Handles taps on voice bubbles: the playing bubble toggles pause and resume, and any other
	 * bubble stops the current one and starts itself. While it plays, the volume keys control the
	 * voice call stream.
	 */
	private ChatAdapter.OnAduioClickListener audioClickListener = new ChatAdapter.OnAduioClickListener() {
		@Override
		public void onAduioClick(BaseEntity baseEntity, final AnimationDrawable animationDrawable) {
			ChatEntity entity = (ChatEntity) baseEntity;
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			LogUtil.info(Tag,"voiceUuid = " + entity.getVoiceUuid()+ " playingUuid = " + playingUuid);
			if (entity.getContentType() ==  1) {
				if (!StringUtility.isBlank(playingUuid)	&& playingUuid.equals(entity.getVoiceUuid())) {
					
					if (mp.isPlaying()) {
						mp.pause();
						audioAni.stop();
						audioAni.selectDrawable(0);
					} else {
						// Resume happens only when the player has a non-zero position. A stopped
						// player is not restarted from here.
						if(mp.getCurrentPosition() > 0){
							mp.start();
							audioAni.selectDrawable(0);
							audioAni.start();
						}
					}
				} else {
					// Status 1 is moved to 2 on first play, in the table and in memory.
					if (entity.getStatus() == 1) {
						dbUmAdapter.open();
						dbUmAdapter.updateMessageStatus(entity.getId(),	 2);
						dbUmAdapter.close();
						entity.setStatus(2);
						chatAdapter.notifyDataSetChanged();
					}
					
					if (audioAni != null && audioAni.isRunning()) {
						audioAni.stop();
						audioAni.selectDrawable(0); 
						audioAni = null;
					}
					
					if (mp.isPlaying() && mp != null) {
						mp.stop();
					}
					
					audioAni = animationDrawable;
					// reset is required before setDataSource when the player was used earlier. Any
					// exception during setup leaves playingUuid unchanged.
					mp.reset();
					String filePath = entity.getVoiceFilePath();
					try {
						mp.setDataSource(filePath);
						mp.prepare();
						mp.start();
						audioAni.selectDrawable(0);
						audioAni.start();
						playingUuid = entity.getVoiceUuid();
						currPlayPos =  chatList.indexOf(entity);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * The bubble's tag holds the entity, whose content starts with the packet id. Received packets
	 * go through a prepare request, and own packets open the detail screen directly.
	 */
	private View.OnClickListener redPacketClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isClicked) {
				isClicked = true;
				ProgressDialogUtil.showDefaultProgerss(ChatActivity.this,getString(R.string.lb_chat_redpacket_loading));
				ChatEntity entity = (ChatEntity) v.getTag();
				
				long packetid = Long.valueOf(entity.getContent().split("\\|")[0]);
				
				if (entity.isComeMsg()) {
					RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
					try {
						redPacketRequest.prepareGetRedPacket(packetid,	new AsynRequest(mHandler, packetid));
					} catch (NetworkException e) {
						isClicked = false;
						UIHelper.showToast(ChatActivity.this,R.string.network_disabled);
						ProgressDialogUtil.closeDefalutProgerss();
					}
				} else {
					isClicked = false;
					Intent intent = new Intent(ChatActivity.this,RedPacketDetailActivity.class);
					intent.putExtra("userid", SysInfo.getUserid());
					intent.putExtra("packetid", packetid);
					ChatActivity.this.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Answers a paid chat request from the agree or refuse button. accept is 0 for refuse, 1 for
	 * agree and 2 for any other view. The tapped view stays disabled until the reply or an error.
	 */
	private View.OnClickListener chat5ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chat5AgreeAndRefuse = v;
			ChatEntity entity = (ChatEntity) v.getTag();
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			int accept = 2;
			
			if(v.getId() == R.id.btn_refuse){
				accept = 0;
			}else if(v.getId() == R.id.btn_agree){
				accept = 1;
			}
		
			chat5AgreeAndRefuse.setEnabled(false);
			
			map.put("accept", accept);
			map.put("entity", entity);
			
			try {
				redPacketRequest.sendAcceptFivespot(selfInfo.getUsername(),
						selfInfo.getShead(), selfInfo.getBirthday(),
						entity.getTargetUserId(), accept,
						new AsynRequest(mHandler, map));
			} catch (NetworkException e) {
				UIHelper.showToast(ChatActivity.this, R.string.network_disabled);
				chat5AgreeAndRefuse.setEnabled(true);
				chat5AgreeAndRefuse = null;
			}
		}
	};
	
	/**
	 * Pays for a paid chat. The content's first ";" field must be non-zero. Login type 1 without a
	 * bound mobile is sent to binding first, and a missing pay password shows the password tip.
	 */
	private View.OnClickListener pay5ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatEntity entity = (ChatEntity) v.getTag();
			pay5ChatEntity = entity;		
			String[] split = entity.getContent().split(";");
			int accept = Integer.valueOf(split[0]);
			if (accept != 0) {
				int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
				if(login_tpye == 1 && StringUtility.isBlank(SysInfo.getMobile())){
					Intent intent = new Intent(ChatActivity.this,BindingMobileActivity.class);
					startActivity(intent);
				}else{
					Boolean isHasPayPassword = (SysInfo.getHasPayPasswd()==1?true:false);
					if(!isHasPayPassword){
						showPwdTipDialog();
					}else{
						chat5PayView = v;
						chat5PayView.setEnabled(false);		
						// The payment is a fixed amount of 5, sent as type 3 to the target with
						// one packet. The result returns as REQUEST_REDPACKET_SEND.
						double payAmount = 5;
						Intent intent = new Intent(ChatActivity.this,RedPacketPwdActivity.class);
						intent.putExtra("sendamount", payAmount);
			    	    intent.putExtra("type", 3);
			    	    intent.putExtra("num", 1);
			    	    intent.putExtra("content", "");
			    	    intent.putExtra("targetid",entity.getTargetUserId());
			    	    intent.putExtra("msgtype", 1); 
			    	    startActivityForResult(intent,Constants.REQUEST_REDPACKET_SEND);
					}
				}
			}
		}
	};
	
	/**
	 * Main-thread handler for network replies and the private message ids. It dispatches on
	 * msg.what: ID_sendMessage arrives with arg1 as the done code and obj as the reqMap built in
	 * sendMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Command.ID_sendMessage){
				int doneCode = msg.arg1;
				if(doneCode == Constants.DONECODE_SUCCESS){
					// After a successful send by a non-vip user, the profile is fetched again so
					// chatcount and chatmax reflect the message just sent.
					if(vip == 0){
						getUserShortInfo();
					}
					
					@SuppressWarnings("unchecked")
					Map<String,Object> reqMap = (Map<String,Object>)msg.obj;
					ChatEntity entity = (ChatEntity)reqMap.get("entity");	
					// These types carry no uploaded media, so the row is simply marked finished. A
					// paid result (type 9) also refreshes the target's paid chat state.
					if (entity.getContentType() == 0
							|| entity.getContentType() == 6
							|| entity.getContentType() == 8
							|| entity.getContentType() == 7
							|| entity.getContentType() == 9
							|| entity.getContentType() == 10){
						
						if(entity.getContentType() == 9){
							getTargetUserStatus();
						}
						
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					}else if (entity.getContentType() == 2){
						String small = (String)reqMap.get("newSmallName");
						String big = (String)reqMap.get("newBigName");
						FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath()+ File.separator + small);
						FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + big);
						entity.setContent(small+'|'+big);
						
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),small+'|'+big);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 1) {
						String uuid = (String) reqMap.get("uuid");
						FileUtility.renameFile(entity.getVoiceFilePath(),FileUtility.getLocalMsgVoicePath() + File.separator	+ uuid);
						entity.setContent(uuid + "|" + entity.getVoiceLenth());
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),entity.getContent());
						dbUmAdapter.close();
					}else if(entity.getContentType() == 3){
						String content  = (String) reqMap.get("content");
						entity.setContent(content);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),content);
						dbUmAdapter.close();
					}else if(entity.getContentType() == 5){
						String uuids = (String) reqMap.get("uuids");				
						String[] split = uuids.split("\\|");
						
						String videoPicName = split[0];
						String videoName = split[1];
						
						String videoPicNewName = FileUtility.getVideoPicPath() + File.separator + videoPicName;
						String videoNewName = FileUtility.getVideoPath() + File.separator + videoName;
						
						FileUtility.renameFile(entity.getVideoPicPath(), videoPicNewName);
						FileUtility.renameFile(entity.getVideoPath(), videoNewName);
						
						String content = videoPicName + '|' + videoName;
						entity.setContent(content);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),content);
						dbUmAdapter.close();
					}
					// Status 4 marks a delivered message in this class; 5 marks a failed one and
					// enables resend.
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				}else if(doneCode == 102111){
					@SuppressWarnings("unchecked")
					Map<String,Object> reqMap = (Map<String,Object>)msg.obj;
					ChatEntity entity = (ChatEntity)reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
					UIHelper.showToast(ChatActivity.this, getString(R.string.lb_sendmessage_errocode_102111));
						
				}else if(doneCode == 102112){
					@SuppressWarnings("unchecked")
					Map<String,Object> reqMap = (Map<String,Object>)msg.obj;
					ChatEntity entity = (ChatEntity)reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
					UIHelper.showToast(ChatActivity.this, getString(R.string.lb_sendmessage_errocode_102112));
				}else if(doneCode == 102113){
					@SuppressWarnings("unchecked")
					Map<String,Object> reqMap = (Map<String,Object>)msg.obj;
					ChatEntity entity = (ChatEntity)reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
					UIHelper.showToast(ChatActivity.this, getString(R.string.lb_sendmessage_errocode_102113));
				}else if(doneCode == 102114){
					@SuppressWarnings("unchecked")
					Map<String,Object> reqMap = (Map<String,Object>)msg.obj;
					ChatEntity entity = (ChatEntity)reqMap.get("entity");
					
					if (entity.getContentType() == 0){
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId());
						dbUmAdapter.close();
					} else if (entity.getContentType() == 2){
						String small = (String)reqMap.get("newSmallName");
						String big = (String)reqMap.get("newBigName");
						FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath()+ File.separator + small);
						FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + big);
						entity.setContent(small+'|'+big);
						
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),small+'|'+big);
						dbUmAdapter.close();
					} else if (entity.getContentType() == 1) {
						String uuid = (String) reqMap.get("uuid");
						FileUtility.renameFile(entity.getVoiceFilePath(),FileUtility.getLocalMsgVoicePath() + File.separator	+ uuid);
						entity.setContent(uuid + "|" + entity.getVoiceLenth());
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),entity.getContent());
						dbUmAdapter.close();
					}else if(entity.getContentType() == 3){
						String content  = (String) reqMap.get("content");
						entity.setContent(content);
						dbUmAdapter.open();
						dbUmAdapter.finishSendMessage(entity.getId(),content);
						dbUmAdapter.close();
					}
					entity.setStatus(4);
					chatAdapter.notifyDataSetChanged();
				}else{
					@SuppressWarnings("unchecked")
					Map<String,Object> reqMap = (Map<String,Object>)msg.obj;
					ChatEntity entity = (ChatEntity)reqMap.get("entity");
					entity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(entity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}
			}else if(msg.what == INNER_MSG_LOAD_MORE){
				@SuppressWarnings("unchecked")
				List<ChatEntity> entitys = (List<ChatEntity>)msg.obj;
				Collections.reverse(entitys);
				LogUtil.info(Tag,"size = " + entitys.size());
				for(ChatEntity item : entitys){
					chatList.add(0, item);
				}
				chatAdapter.notifyDataSetChanged();
				// Selecting row pageCount - 1 keeps the view near where the user was instead of
				// jumping to the top. An empty page shows the no-more-messages toast.
				int pageCount = entitys.size();
				if (pageCount > 0) {
					chatListView.setSelection(pageCount - 1);
				} else {
					UIHelper.showToast(ChatActivity.this, R.string.lb_chat_no_message);
				}		
				refresh.onHeaderRefreshComplete();
			}else if(msg.what == INNER_MSG_SEND_ERROR){
				ChatEntity chatEntity = (ChatEntity)msg.obj;
				chatEntity.setStatus(5);
				dbUmAdapter.open();
				dbUmAdapter.updateMessageStatus(chatEntity.getId(),5);
				dbUmAdapter.close();
				chatAdapter.notifyDataSetChanged();
			}else if(msg.what == Command.ID_getUserShortInfo){
				int doneCode = msg.arg1;
				if(doneCode == Constants.DONECODE_SUCCESS){
					JSONObject body = (JSONObject)msg.obj;
					UserInfo userInfo = JSONHelper.json2Bean(body, UserInfo.class, new String[]{"userid","username","shead","lng","lat","vip"});
					long latesttime = JSONHelper.getLong(body, "latesttime", 0L);
					userInfo.setCreatetime(latesttime);
										
					chatcount = JSONHelper.getInt(body, "chatcount", 1);
					chatmax = JSONHelper.getInt(body, "chatmax", 1);
					
					int distanceImu = JSONHelper.getInt(body, "distance", 0);
					int imu = JSONHelper.getInt(body, "imu", 0);
					
					aq.id(R.id.tv_distance_chat).visible();
					
					String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
					if(imu == 0){
						String distance = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
						aq.id(R.id.tv_distance_chat).text(distance + " | " +timeStr);
					}else if(imu == 1){
						String distance = LocationUtility.getDefineDistance(distanceImu);	
						aq.id(R.id.tv_distance_chat).text(distance + " | " + timeStr);
					}
				}else{
					aq.id(R.id.tv_distance_chat).gone();
				}
			}else if(msg.what == Command.ID_removeBlacklist){				
				int doneCode = msg.arg1;
				if(doneCode == Constants.DONECODE_SUCCESS){
					try {
						imReq.queryFriendList();
					} catch (NetworkException e) {
						UIHelper.showToast(ChatActivity.this, R.string.network_disabled);
					}
				}
			}else if(msg.what == INNER_MSG_RECORDER_FORRBIDEN){
				ChatEntity chatEntity = (ChatEntity)msg.obj;
				if(chatEntity != null){
					chatEntity.setStatus(5);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageStatus(chatEntity.getId(),5);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
				}
				
				UIHelper.showToast(ChatActivity.this, R.string.recorder_disabled);
			}else if(msg.what == Command.ID_PrepareGetRedPacket){
				isClicked = false;
				ProgressDialogUtil.closeDefalutProgerss();
				JSONObject body = (JSONObject)msg.obj;
				
				int doneCode = msg.arg1;		
				if (doneCode == 109033 || doneCode == 109034) {
					String doneMsg = JSONHelper.getString(body, "doneMsg","");
					if(StringUtility.isNotBlank(doneMsg)){
						UIHelper.showToast(ChatActivity.this, doneMsg);
					}
					return;
				}else{
					int donecode = JSONHelper.getInt(body, "doneCode");
					long userid = JSONHelper.getLong(body, "userid",0L);
					String username = JSONHelper.getString(body, "username", "");
					String shead = JSONHelper.getString(body, "shead", "");
					String content = JSONHelper.getString(body, "content", "");
					int type = JSONHelper.getInt(body, "type", 0);
					int money = JSONHelper.getInt(body, "money", 0);
					long packetid = JSONHelper.getLong(body, "packetid", 0L);
					
					if(money != 0){
						Intent intent = new Intent(ChatActivity.this,RedPacketDetailActivity.class);		
						intent.putExtra("userid", userid);
						intent.putExtra("content", content);
						intent.putExtra("shead", shead);
						intent.putExtra("type", type);
						intent.putExtra("username", username);
						intent.putExtra("donecode", donecode);
						intent.putExtra("packetid", packetid);
						startActivity(intent);
					}else{
						Intent intent = new Intent(ChatActivity.this,RedPacketActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("content", content);
						intent.putExtra("shead", shead);
						intent.putExtra("type", type);
						intent.putExtra("username", username);
						intent.putExtra("donecode", donecode);
						intent.putExtra("packetid", packetid);
						intent.putExtra("msgtype", 1); 
						intent.putExtra("targetid", userid);
						startActivity(intent);
					}
				}
			}else if(msg.what == Constants.REQUEST_TIME_OUT){
				if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(ChatActivity.this, R.string.network_disabled);
					if(msg.arg2 == Command.ID_sendAcceptFivespot){
						if (chat5AgreeAndRefuse != null) {
							chat5AgreeAndRefuse.setEnabled(true);
							chat5AgreeAndRefuse = null;
						}
					}
				}
				isClicked = false;
			}else if(msg.what == Command.ID_sendAcceptFivespot){			
				int doneCode = msg.arg1;		
				if(doneCode == 0){
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
					int accept = (Integer)map.get("accept");
					ChatEntity entity = (ChatEntity)map.get("entity");					
					
					JSONObject subConObj = JSONHelper.string2JSONObject(entity.getSubcontent());
					JSONHelper.putInt(subConObj, "accept", accept);				
					LogUtil.info(Tag, "subConObj = " + subConObj.toString() + " accept = " + accept);
										
					dbUmAdapter.open();
					entity.setSubcontent(subConObj.toString());
					dbUmAdapter.updateMessageSubcontent(entity.getId(), entity.getSubcontent());
					
					ChatEntity chatEntity = new ChatEntity();
					if(accept == 0){
						chatEntity.setContent(getString(R.string.lb_chat5_refuse));
					}else if(accept == 1){
						chatEntity.setContent(getString(R.string.lb_chat5_accept));
					}
					chatEntity.setContentType(107);
					chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000));
					chatEntity.setLtime(SysInfo.getCurrentLTime());
					chatEntity.setTargetUserId(tuserid);
					chatEntity.setComeMsg(false);
					chatEntity.setUsername(selfInfo.getUsername());
					chatEntity.setShead(selfInfo.getShead());
					chatEntity.setSex(selfInfo.getSex());
					chatEntity.setStatus(4);					
					chatEntity.setSeq(SysInfo.getSequence());
					
					// createMessage2 stores the notice; the row id is kept on the entity for later
					// menu actions.
					long rowid = dbUmAdapter.createMessage2(chatEntity);
					chatEntity.setId(rowid);
					chatList.add(chatEntity);
					
					if(chatList.size()>1)
						chatListView.setSelection(chatList.size() - 1);
					
					dbUmAdapter.close();
				}else if(doneCode == 109161){
					String errorMsg = (String)msg.obj;
					UIHelper.showToast(ChatActivity.this, errorMsg);
					if(chat5AgreeAndRefuse != null){
						chat5AgreeAndRefuse.setEnabled(true);
						chat5AgreeAndRefuse = null;
					}
				}else if(doneCode == 109162){
					String errorMsg = (String)msg.obj;
					UIHelper.showToast(ChatActivity.this, errorMsg);
					if(chat5AgreeAndRefuse != null){
						chat5AgreeAndRefuse.setEnabled(true);
						chat5AgreeAndRefuse = null;
					}
				}
				
				chatAdapter.notifyDataSetChanged();
			}else if(msg.what == Command.ID_getTargetUserStatus){
				int doneCode = msg.arg1;
				if(doneCode == 0){
					JSONObject body = (JSONObject)msg.obj;
					long packetid = JSONHelper.getLong(body, "packetid", 0L);
					if(packetid == 0){
						rl_countdown.setVisibility(View.INVISIBLE);
						if(isSendChatFive){
							String content = "1|聊五元|" + SysInfo.getCurrentTime();	
							LogUtil.info(Tag, "content = " + content);
							send(10,content);
						}
					}else{
						isChatFiving = true;						
						// Returning while the panel is visible keeps a running countdown from
						// being restarted by later status replies.
						if(rl_countdown.getVisibility() == View.VISIBLE) return;						
						rl_countdown.setVisibility(View.VISIBLE);
						long expiretime = JSONHelper.getLong(body, "expiretime", 0L);
						// Both times are in seconds. An expiry 300 s ahead gives gap 300, and the
						// view counts down from 300 000 ms.
						long gap = expiretime - SysInfo.getCurrentTime();
						LogUtil.info(Tag, "gap = " + gap + " expiretime = " + expiretime);
						cv_countdown.start(gap * 1000);
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the expression panel first and is consumed. Only a second press leaves the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0	&& expressionlayout.getVisibility() == View.VISIBLE) {
			expressionlayout.setVisibility(View.GONE);
			return true;
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The gallery picker returns here with "from" 5. The first file is wrapped as a file Uri
		// and replayed as an image pick result, so it follows the same preview path.
		if (intent != null && intent.getIntExtra("from", -1) == 5) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.getStringArrayList("files") != null) {
                List<String> photosList = bundle.getStringArrayList("files");
                if(photosList == null || photosList.isEmpty()){
                	return;
                }
				String path = photosList.get(0);
				Uri uri = Uri.parse("file://"+path);
				Intent result = new Intent();
				result.setData(uri);
				onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, RESULT_OK, result);
				LogUtil.debug(Tag, "onActivityResult running");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		// Results are matched by request code. Most successful results turn into a send of a
		// specific content type.
		if(requestCode == Constants.REQUEST_IMAGE_PREVIEW){
			if (resultCode == RESULT_OK) {						
				String path = intent.getStringExtra("imagepath");			
				// Two scaled copies are written from the previewed image. Their paths become the
				// "small|big" content that sendMessage uploads.
				String small = ImageUtils.generateScaleImageToSD(path,Constants.PIC_SMALL_SIZE);
				String big = ImageUtils.generateScaleImageToSD(path,Constants.PIC_BIG_SIZE);
				send(2, small + '|' + big);
			}
		}else if(requestCode == Constants.REQUEST_MAP_PREVIEW){
			if(resultCode == RESULT_OK){
				// Location messages start with null content. sendMessage requests a new location
				// and fills in "lng|lat" itself.
				send(3,null);
			}
		}else if (requestCode == Constants.REQUEST_CHAT_VIDEO) {
			if(resultCode == RESULT_OK){
				String videoPicPath = intent.getStringExtra("imagePath");
				String videoPath = intent.getStringExtra("videoPath");
				LogUtil.info(Tag, "videoPicPath = " + videoPicPath + " videoPath =" + videoPath);									
				send(5,videoPicPath + "|" + videoPath);
			}
		}else if(requestCode == Constants.REQUEST_CHAT_REDPACKET){
			if(resultCode == RESULT_OK){
				String redpacket = intent.getStringExtra("redpacket");
				LogUtil.info(Tag, "redpacket = " + redpacket);
				send(8,redpacket);
			}
		}else if(requestCode == Constants.REQUEST_REDPACKET_SEND){
			if(resultCode == RESULT_OK){
				// After a successful payment, a type 9 message "packetid|1|default text" is sent.
				// The paid request row gets ";5" appended, in memory and in the table, so it no
				// longer offers payment.
				long packetid = intent.getLongExtra("packetid", -1);
				String message = getString(R.string.redpacket_send_message_default);
				String content = packetid  + "|1|" + message;	
				
				send(9,content);
				
				if(pay5ChatEntity != null){
					String paycontent = pay5ChatEntity.getContent() + ";5";
					pay5ChatEntity.setContent(paycontent);
					dbUmAdapter.open();
					dbUmAdapter.updateMessageContent(pay5ChatEntity.getId(),paycontent);
					dbUmAdapter.close();
					chatAdapter.notifyDataSetChanged();
					pay5ChatEntity = null;
				}
			}
			// The pay button is re-enabled whether or not the payment succeeded.
			if(chat5PayView != null){
				chat5PayView.setEnabled(true);	
				chat5PayView = null;
			}
		}else if(requestCode == Constants.REQUEST_VIP){
			// A vip purchase updates the in-memory and stored profile and restores focus, so the
			// input box works again at once.
			if(resultCode == RESULT_OK){
				int vipdate = intent.getIntExtra("vipdate", 0);
				selfInfo.setVip(1);
				vip = 1; // isAllowChat reads vip
				selfInfo.setVipdate(vipdate);
				contentEditText.setFocusable(true);
				
				dbUserAdapter.open();
				dbUserAdapter.saveUsers(selfInfo);
				dbUserAdapter.close();
			}
		} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {						
			if (resultCode == RESULT_OK) {
				String path = null;
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
					Uri uri = intent.getData();
					LogUtil.debug(Tag, "onActivityResult uri === " + uri);
					if (uri != null) {
						path = uri.getPath();
					}else{
						Log.d(Tag, "无法获取图片");
					}
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					path = camaraImagFilePath;
				}									
				
				LogUtil.debug(Tag, "onActivityResult path === " + path);
				if(path != null){
					Intent intent_target = new Intent(this,ChatPicPreviewActivity.class);
					intent_target.putExtra("path", path);
					startActivityForResult(intent_target, Constants.REQUEST_IMAGE_PREVIEW);
				}
			}
		}
	}
	
	/**
	 * Resets lastLocation so the send worker waits for a new reading instead of reusing the last
	 * one. Coarse accuracy without altitude, bearing or cost is enough to pick a provider.
	 */
	private void queryLocation() {
		if(locationManager == null){
			locationManager = LocationManagerProxy.getInstance(this);
		}
		
		lastLocation = null;
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);
		String bestProvider = locationManager.getBestProvider(cri, true);
		locationManager.requestLocationData(bestProvider, 60000L, 10.0F, this);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * The first location ends the updates and publishes the location to the polling send worker.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		locationManager.removeUpdates(this);
		lastLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Loads the page before the oldest loaded row's ltime, or with -1 when the list is empty. The
	 * page is handed to mHandler as INNER_MSG_LOAD_MORE.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		long time = -1;
		if(chatList.size() > 0){
			time = chatList.get(0).getLtime();
		}
		
		LogUtil.info(Tag, "time = " + time);
		
		dbUmAdapter.open();
		List<ChatEntity> entitys = dbUmAdapter.queryMessageBefore(tuserid,time, PAGE_SIZE);
		dbUmAdapter.close();
		for(int i=0;i<entitys.size();i++){
			LogUtil.info(Tag,"i = " + i + " = " + entitys.get(i).toString());
		}
		
		// Rows are prepended, so the playing bubble moves down by the page size: playing at 3 with
		// 10 rows loaded becomes 13.
		if(currPlayPos != -1){
			currPlayPos = currPlayPos + entitys.size();
		}
		
		Message msg = mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys);
		mHandler.sendMessage(msg);
	}
}
