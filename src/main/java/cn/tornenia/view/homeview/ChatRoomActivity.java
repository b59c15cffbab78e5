/*
 * Shows one chat room and sends messages to it. The room id and name come from the launching
 * intent, and the newest page of stored messages is loaded from ChatRoomMessageAdapter into
 * chatList, which ChatAdapter renders. Each outgoing message goes through send, saveDataAndSend
 * and sendMessage: it is stored locally with status 3, appended to the list, then uploaded on a
 * background thread. The reply returns to mHandler, which rewrites the stored content and sets
 * status 4, or 5 on failure. Incoming messages and red-packet notices arrive through
 * onReceiveMessage. Audio mode and music volume are changed in init and restored in onDestroy, and
 * recording, playback and location fields are shared between the UI thread, a Timer thread and the
 * sending threads.
 */
package cn.tornenia.view.homeview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MathUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.RegexHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.VoiceMsgRecord;
import cn.tornenia.db.ChatRoomMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.entity.find.ChatRoomMessage;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.event.EventDataReceiveGetRedPacket;
import cn.tornenia.event.EventDataRmChatRoom;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.common.ChatPicPreviewActivity;
import cn.tornenia.view.common.MapPreviewActivity;
import cn.tornenia.view.common.adapter.ChatAdapter;
import cn.tornenia.view.common.redpacket.RedPacketActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.common.redpacket.RedPacketSendGroupActivity;
import cn.tornenia.view.component.Expression.ExpressionLayout;
import cn.tornenia.view.component.Expression.ExpressionView;
import cn.tornenia.view.component.Expression.MsgEmojiModle;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.GroupMemberActivity;
import cn.tornenia.view.group.adapter.ChatToolAdapter;
import cn.tornenia.view.latestmessage.RaiseFundActivity;
import cn.tornenia.view.latestmessage.RaiseFundCreateActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Pulling the list header loads older pages through onHeaderRefresh. AMapLocationListener delivers
 * the single location fix that a location message waits for.
 */
public class ChatRoomActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, AMapLocationListener {
    private static final String Tag = "ChatRoomActivity";
    private UserInfo selfInfo;
    private String roomname = "";
    private String roomlogo = "";
    private long roomid;
    private int roomSize;
    private int tagid;
    private UserInfoAdapter userAdapter;
    /**
     * Private what-codes for mHandler. That handler also tests Command ids and
     * Constants.REQUEST_TIME_OUT in one if/else chain, so these values must differ from those or
     * the earlier branch would take the message.
     */
    private final int INNER_MSG_LOAD_MORE = 100;
    private final int INNER_MSG_SEND_ERROR = 101;
    private final int INNER_MSG_RECORDER_FORRBIDEN = 103;
    /**
     * Number of messages per page, used for the first load and for every pull-to-refresh. The
     * unread button also rounds its fetch up to a multiple of this.
     */
    private final int PAGE_SIZE = 10;
    private boolean isClicked = false;                            //控制红包读取防频繁点击
    /**
     * Voice uuid of the message loaded in mp. Blank or null means nothing is loaded. It is cleared
     * on completion, in onPause and when a new recording starts, and onAduioClick compares it to
     * decide between pausing or resuming and starting a new file.
     */
    private String playingUuid = "";
    /**
     * Temp file handed to the camera as EXTRA_OUTPUT. onActivityResult reads the photo from this
     * path rather than from the result intent, so it must survive until the camera returns.
     */
    private String camaraImagFilePath = null;
    private boolean isTyping = false;                            //是否正在输入
    /**
     * File name of the current recording. The voice message content is built from it as
     * "audioUUID|recTime", so it must not change between ACTION_DOWN and the send.
     */
    private String audioUUID = null;
    /**
     * Message id of the bubble whose context menu was opened last. MenuLis sets it and
     * onContextItemSelected reads it.
     */
    private long selectedChatEntityId = 0;
    /**
     * Serves as the character cap of the LengthFilter and as the limit that
     * UserHelper.calculateLength is checked against in afterTextChanged.
     */
    private final int LimitInputCount = 300;        //输入限制
    /**
     * Animation of the bubble currently playing, or null. It is stopped and reset to frame 0
     * whenever playback stops, pauses or completes.
     */
    private AnimationDrawable audioAni;
    private int[] chatToolsDrawable = { R.drawable.chat_gallery, R.drawable.chat_photo, R.drawable.chat_redpaket,
            R.drawable.chat_position, R.drawable.ic_chat_raisefund, R.drawable.chat_more, R.drawable.chat_more,
            R.drawable.chat_more };
    private String[] chatToolsContent = { "相册", "拍照", "红包", "位置", "众筹红包", "更多", "更多", "更多" };
    private PullToRefreshView refresh;
    private int unreadCount;
    /**
     * Index in chatList of the playing voice message, or -1. onHeaderRefresh shifts it by the
     * number of prepended rows so it still points at the same entry.
     */
    private int currPlayPos = -1;
    /**
     * Count of messages that arrived while the user was scrolled more than 6 rows above the
     * bottom. It is shown on btn_chat_tip and reset when the user reaches the bottom or taps the
     * tip.
     */
    private int mTipCount = 0;
    private boolean isLongClick = false;

    // 播放音频
    private MediaPlayer mp = new MediaPlayer();
    private Handler refreshHandler = null;
    private LocationManagerProxy locationManager = null;
    /**
     * Written on the main thread by onLocationChanged and polled by the sending thread, hence
     * volatile. queryLocation nulls it so a location send waits for a fresh fix.
     */
    private volatile Location lastLocation = null;
    private AudioManager audioManager = null;
    /**
     * Saved in init before the audio settings are changed, so onDestroy can put the music volume
     * and mode back.
     */
    private int savedMusicVolume = 0;
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    private VoiceMsgRecord voiceRecord = null;
    private int lightnessValue = 0;
    private boolean isAutoLightness = false;
    /**
     * Set from a Timer thread when voiceRecord.startRecord has not returned within one second. The
     * finally block of ACTION_DOWN then treats the recording as blocked.
     */
    private boolean isForrbidden = false;
    private ImageView btnVoice;
    private ChatEntity mChatEntity = null;

    private ChatAdapter chatAdapter = null;
    private ChatToolAdapter chatToolAdapter = null;
    private ListView chatListView = null;
    /**
     * Ordered oldest first. Older pages are inserted at index 0, so a LinkedList keeps those front
     * insertions cheap.
     */
    private List<ChatRoomEntity> chatList = null;
    private ImageView sendSwitchButton;
    private ImageView btnBackToTextInput;
    private EditText contentEditText;
    private View expressionlayout;
    private Dialog recodingWindow = null;
    /**
     * Screen-coordinate area of the recording dialog, enlarged by 100 px. A finger released inside
     * it cancels the voice message instead of sending it.
     */
    private Rect recodingRect = null;
    private boolean isInRect = false;
    private ImageView recodingImageView = null;
    private View btnAddmenu2;
    private GridView chat_tool_grid;
    private View btnAddMenu;
    private TextView voiceTextView;
    private ImageView btExpress;
    private ImageView btExpress2;
    /**
     * Both requests are looked up once from ApplicationContext when the activity object is built.
     */
    private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
    private FindRequest findRequest = (FindRequest) ApplicationContext.getBean("findRequest");
    /**
     * Both database adapters are opened and closed around every single use in this class, never
     * held open.
     */
    private ChatRoomMessageAdapter dbGmAdapter = null;
    private LatestMessageAdapter dbLmAdapter = null;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        mContext = this;
        // 获取传递过来的参数
        roomid = getIntent().getLongExtra("roomid", 0);
        roomname = getIntent().getStringExtra("roomname");
        roomlogo = getIntent().getStringExtra("logo");
        unreadCount = getIntent().getIntExtra("unreadCount", 0);
        tagid = getIntent().getIntExtra("tagid", 0);
        LogUtil.info(Tag, "roomid = " + roomid);
        LogUtil.info(Tag, "roomname = " + roomname);
        LogUtil.info(Tag, "tagid = " + tagid);

        dbGmAdapter = new ChatRoomMessageAdapter(this);
        dbLmAdapter = new LatestMessageAdapter(this);

        aq.id(R.id.tv_header_title).visible().text(roomname);

        aq.id(R.id.tv_header_menu).visible().text(R.string.lb_chatroom_member);

        // The member menu starts RaiseFundActivity for this room. Its result comes back under
        // REQUEST_CHATROOM_RAISEFUND and is sent as a type 11 message. selfInfo is loaded in init,
        // which finishes before any click can arrive.
        aq.id(R.id.tv_header_menu).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatRoomActivity.this, RaiseFundActivity.class);
                intent.putExtra("targetid", roomid);
                intent.putExtra("sex", selfInfo.getSex());
                intent.putExtra("title", mContext.getString(R.string.lb_chatroom_member));
                startActivityForResult(intent, Constants.REQUEST_CHATROOM_RAISEFUND);
            }
        });

        aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the separator deletion and keyboard close
                // below still run in this click.
                ChatRoomActivity.this.finish();
                deleteUnreadSeperateLine();
                KeyBoardUtils.closeKeybord(contentEditText, ChatRoomActivity.this);
            }
        });

        aq.id(R.id.iv_raisefund_party).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatRoomActivity.this, RaiseFundActivity.class);
                intent.putExtra("targetid", roomid);
                intent.putExtra("sex", selfInfo.getSex());
                intent.putExtra("title", mContext.getString(R.string.raisefund_menu_1));
                startActivityForResult(intent, Constants.REQUEST_CHATROOM_RAISEFUND);
            }
        });

        aq.id(R.id.btn_chat_tip).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tip button jumps to the newest message and clears the new-message counter.
                mTipCount = 0;
                aq.id(R.id.btn_chat_tip).gone();

                chatListView.setSelection(chatList.size() - 1);
            }
        });
        init();
    }

    /**
     * Walks the entries after currPlayPos up to the end of chatList. Returns true at the first
     * voice message (type 1) whose status is still 1, the status that onAduioClick turns into 2 on
     * first play.
     */
    private boolean hasUnreadAfter(int position) {
        for (int i = 1; currPlayPos + i < chatList.size(); i++) {
            ChatRoomEntity entity = (ChatRoomEntity) chatAdapter.getItem(currPlayPos + i);

            if (entity.getType() == 1 && entity.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    private void init() {
        userAdapter = new UserInfoAdapter(mContext);
        // The user row is read once. selfInfo must be non-null from here on, since the adapter,
        // send and the red-packet screens all read its sex, name and head.
        userAdapter.open();
        selfInfo = userAdapter.getUserInfoById(SysInfo.getUserid());
        userAdapter.close();
        // 设置未读消息已读
        dbLmAdapter.open();
        // Marks this room's entry in the latest-message table with notify value 2 as soon as the
        // room opens.
        dbLmAdapter.updateNotifyMessage(roomid, 2);
        dbLmAdapter.close();
        // Stores the current music volume and audio mode, then mutes music, turns the speakerphone
        // off and switches to MODE_IN_CALL. Volume keys control the ring stream until a voice
        // message is tapped. onDestroy puts the volume and mode back.
        audioManager = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
        savedMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        savedAudioMode = audioManager.getMode();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_CALL);// 设置声音播放的优先方式
        this.setVolumeControlStream(AudioManager.STREAM_RING);

        // Voice messages play on the voice-call stream, matching the in-call mode set above.
        mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        contentEditText = (EditText) findViewById(R.id.et_content);

        sendSwitchButton = (ImageView) findViewById(R.id.btn_send_or_switch);

        chat_tool_grid = (GridView) findViewById(R.id.add_chat_tool);
        // The grid shows eight icons and labels, but the item listener below acts only on
        // positions 0 to 4.
        chatToolAdapter = new ChatToolAdapter(this, chatToolsDrawable, chatToolsContent);
        chat_tool_grid.setAdapter(chatToolAdapter);
        refresh = (PullToRefreshView) aq.id(R.id.group_chat_listwrap).getView();
        refresh.setOnHeaderRefreshListener(this);
        // Only the header pull is used, so the footer is hidden.
        refresh.setHideFooter(true);
        chatListView = (ListView) findViewById(R.id.group_chat_listview);
        btnAddMenu = findViewById(R.id.btn_add_menu);
        btnBackToTextInput = (ImageView) findViewById(R.id.btn_back_to_txt_input);
        btnAddmenu2 = findViewById(R.id.btn_add_menu2);
        btnVoice = (ImageView) findViewById(R.id.btn_voice);
        expressionlayout = findViewById(R.id.expressionlayout);

        // 加载群聊信息
        chatList = new LinkedList<ChatRoomEntity>();
        // The adapter reads chatList directly, so every change to the list must be followed by
        // notifyDataSetChanged.
        chatAdapter = new ChatAdapter<ChatRoomEntity>(this, chatList, selfInfo.getSex());

        chatAdapter.setOnCreateContextMenuListener(MenuLis);
        chatAdapter.setAduioOnClickListener(audioClickListener);
        chatAdapter.setRedPacketOnClickListener(redPacketClickListener);
        chatAdapter.setHeadOnLongClickListener(mOnLongClickListener);
        chatAdapter.setChatCategory(ChatAdapter.ChatCategory.CHAT_CHAT_ROOM);

        chatListView.setAdapter(chatAdapter);

        // 输入框长度监听
        contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LimitInputCount) });
        contentEditText.clearFocus();

        // 未读数
        if (unreadCount >= 15) {
            aq.id(R.id.btn_groupchat_unread).visible();
            String strCount = String.format(mContext.getString(R.string.lb_gropchat_unread_count), unreadCount);
            aq.id(R.id.unread_count).text(String.valueOf(strCount));

        } else {
            aq.id(R.id.btn_groupchat_unread).gone();
            deleteUnreadSeperateLine();
        }

        aq.id(R.id.btn_groupchat_unread).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rounds the unread count up to whole pages. For unreadCount 23 and PAGE_SIZE 10,
                // ceil(2.3) gives 3, so 30 messages older than the current oldest one are fetched.
                int page = (int)Math.ceil(unreadCount / (double) PAGE_SIZE);
                int pageCount = page * PAGE_SIZE;
                // -1 is passed as the time bound when nothing is loaded yet.
                long lTime = -1;

                if (chatList.size() > 0) {
                    lTime = chatList.get(0).getLtime();
                }

                dbGmAdapter.open();
                List<ChatRoomEntity> entitys = dbGmAdapter.queryMessageBefore(roomid, lTime, pageCount);
                dbGmAdapter.close();
                // Reversing and then inserting each row at index 0 keeps the query's own order at
                // the front. For a result [m7,m8,m9], the reversed list [m9,m8,m7] yields [m7],
                // then [m8,m7]... no, it yields [m9], [m8,m9], then [m7,m8,m9]. The query must
                // therefore return oldest first, the same order the first page is added in with
                // addAll.
                Collections.reverse(entitys);
                for (ChatRoomEntity item : entitys) {
                    chatList.add(0, item);
                }
                chatAdapter.notifyDataSetChanged();

                pageCount = chatList.size();

                // The first setSelection is overridden by the one below. The final position is the
                // first type 105 row found by findToSelection, or the list size when there is
                // none.
                if (pageCount > 0) {
                    chatListView.setSelection(pageCount - 1);
                }
                refresh.onHeaderRefreshComplete();
                int id = findToSelection();
                chatListView.setSelection(id);
                aq.id(R.id.btn_groupchat_unread).gone();
            }
        });

        dbGmAdapter.open();
        // The first page holds up to PAGE_SIZE messages before the current time. The list is then
        // scrolled to the last, newest one.
        List<ChatRoomEntity> firstPage = dbGmAdapter.queryMessageBefore(roomid, SysInfo.getCurrentLTime(), PAGE_SIZE);
        chatList.clear();
        chatList.addAll(firstPage);
        dbGmAdapter.close();

        chatAdapter.notifyDataSetChanged();

        if (chatList.size() > 0) {
            chatListView.setSelection(chatList.size() - 1);
        }

        // On completion the volume keys go back to the ring stream, the playing uuid is cleared
        // and the bubble animation returns to frame 0. currPlayPos is only reset when an animation
        // is set.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setVolumeControlStream(AudioManager.STREAM_RING);
                playingUuid = null;

                if (audioAni != null) {
                    audioAni.stop();
                    audioAni.selectDrawable(0);
                    currPlayPos = -1;
                }
            }
        });

        chat_tool_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Hides the grid first so it does not stay open behind the screen that is started.
                chat_tool_grid.setVisibility(View.GONE);
                switch (pos) {
                    case 0: {// 相册
                        Intent imageIntent = new Intent();
                        imageIntent.setClass(mContext, ImgFileListActivity.class);
                        // Gallery picks come back as an EventDataOpenGallery event carrying
                        // activity 12, not through onActivityResult. onReceiveMessage matches that
                        // 12 and forwards the single chosen file.
                        imageIntent.putExtra("maxChoice", 1);
                        imageIntent.putExtra("activity", 12);
                        startActivity(imageIntent);
                        break;
                    }
                    case 1:// 拍照
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File imagePath = FileUtility.getLocalMsgImagePath();
                        try {

                            // The temp file is named from the current millis, which is always
                            // longer than the three-character minimum createTempFile needs. Its
                            // path is kept in camaraImagFilePath for onActivityResult.
                            File camaraImagFile = File.createTempFile("" + System.currentTimeMillis(), ".jpg", imagePath);
                            camaraImagFilePath = camaraImagFile.getAbsolutePath();

                            Uri tmpuri = Uri.fromFile(camaraImagFile);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);

                            startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);

                        } catch (IOException e) {
                            e.printStackTrace();
                            UIHelper.showToast(ChatRoomActivity.this, "无法获取图片");
                        }

                        break;
                    case 2:// 红包
                        // 群聊红包
                        Intent intent_red = new Intent(ChatRoomActivity.this, RedPacketSendGroupActivity.class);
                        intent_red.putExtra("groupname", roomname);
                        // roomSize stays 0 until the getActivityTagRoomShortInfo reply sets it
                        // from "roomsize".
                        intent_red.putExtra("groupnum", roomSize);
                        intent_red.putExtra("targetid", roomid);
                        intent_red.putExtra("msgtype", 2);
                        startActivityForResult(intent_red, Constants.REQUEST_CHAT_REDPACKET);
                        break;

                    case 3:// 位置
                        Intent intent = new Intent(ChatRoomActivity.this, MapPreviewActivity.class);
                        // Falls back to the app-wide last location when no fix has been received
                        // in this screen.
                        if (lastLocation == null) {
                            lastLocation = SysInfo.getLastLocation();
                        }
                        intent.putExtra("lng", lastLocation.getLongitude());
                        intent.putExtra("lat", lastLocation.getLatitude());

                        startActivityForResult(intent, Constants.REQUEST_MAP_PREVIEW);
                        break;

                    case 4:  // 众筹红包
                        Intent raiseFundIntent = new Intent(ChatRoomActivity.this, RaiseFundCreateActivity.class);
                        raiseFundIntent.putExtra("targetid", roomid);
                        // The raise-fund screen's result is sent as a type 11 message by
                        // onActivityResult.
                        startActivityForResult(raiseFundIntent, Constants.REQUEST_CHATROOM_RAISEFUND);
                        break;
                }
            }
        });
        sendSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to voice input hides every panel and drops pending delayed panel
                // toggles, so none of them reopens a panel after the switch.
                System.out.println("转换成语音模块");
                aq.id(R.id.txt_input_bottom).gone();
                aq.id(R.id.media_input_bottom).visible();
                chat_tool_grid.setVisibility(View.GONE);
                expressionlayout.setVisibility(View.GONE);
                mHandler.removeCallbacksAndMessages(null);
                if (isSoftInputShow()){
                    KeyBoardUtils.closeKeybord(contentEditText, mContext);
                }
            }
        });

        btnBackToTextInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacksAndMessages(null);
                aq.id(R.id.txt_input_bottom).visible();
                aq.id(R.id.media_input_bottom).gone();
                chat_tool_grid.setVisibility(View.GONE);
                expressionlayout.setVisibility(View.GONE);


                // Going back to text input gives the field focus before opening the keyboard, so
                // the keyboard attaches to it.
                contentEditText.requestFocus();
                KeyBoardUtils.openKeybord(contentEditText, mContext);


            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectonsEnd;

            @Override
            public void onTextChanged(CharSequence txt, int start, int before, int count) {
                LogUtil.info(Tag, "txt = " + txt + " arg1 = " + start + " arg2 = " + before + " arg3 = " + count);
                String text = txt.toString();
                // Opens the member picker only when the newest text ends in '@' typed as a single
                // character, and the '@' is either the whole text or preceded by a character that
                // is not a letter or digit. So "hi @" opens the picker while "abc@" does not. The
                // check looks at the end of the text, not at the cursor.
                if(text.length() >= 1 && text.charAt(text.length() - 1) == '@' && count == 1) {
                    if(text.length() > 1 && !RegexHelper.isLetterAndNumber(String.valueOf(text.charAt(text.length() - 2)))) {
                        Intent intent = new Intent(mContext, GroupMemberActivity.class);
                        intent.putExtra("roomid", roomid);
                        intent.putExtra("isAt", true);
                        startActivityForResult(intent, Constants.REQUEST_AT_ACTIVITY);
                    } else if (text.length() == 1) {
                        Intent intent = new Intent(mContext, GroupMemberActivity.class);
                        intent.putExtra("roomid", roomid);
                        intent.putExtra("isAt", true);
                        startActivityForResult(intent, Constants.REQUEST_AT_ACTIVITY);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable txt) {
                // 根据输入内容切换发送按钮
                if (txt.length() == 0) {
                    // The add button doubles as the send button. Its icon follows whether the
                    // field is empty, and its click listener branches on the same test.
                    btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_type);
                } else {
                    btnAddMenu.setBackgroundResource(R.drawable.bt_chat_msg_send);
                }

                int number = UserHelper.calculateLength((txt.toString()), LimitInputCount);
                selectionStart = contentEditText.getSelectionStart();
                selectonsEnd = contentEditText.getSelectionEnd();

                if (number > LimitInputCount) {

                    // Removes one character before the cursor whenever the weighted length is over
                    // the limit. For example, with the cursor at 301 it deletes [300,301). Editing
                    // inside afterTextChanged fires the watcher again, so this repeats until the
                    // text fits.
                    txt.delete(selectionStart - 1, selectonsEnd);
                    contentEditText.setCursorVisible(true);
                    contentEditText.setSelection(selectionStart);
                }

            }
        });

        contentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(Tag, "contentEditText is  Clicked");
                // Tapping or focusing the text field closes both the emoji and tool panels and
                // cancels delayed toggles that could reopen them.
                mHandler.removeCallbacksAndMessages(null);
                expressionlayout.setVisibility(View.GONE);
                aq.id(R.id.add_chat_tool).gone();
            }
        });

        /**
         * 获取焦点监听
         */
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.i(Tag, "contentEditText is  focused");
                    mHandler.removeCallbacksAndMessages(null);
                    expressionlayout.setVisibility(View.GONE);
                    aq.id(R.id.add_chat_tool).gone();
                }
            }
        });

        btnAddMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 控制添加项的显示与隐藏
                mHandler.removeCallbacksAndMessages(null);
                // With an empty field the button toggles the tool grid, otherwise it sends the
                // text. The 500 ms delays let the keyboard finish closing or opening before a
                // panel is shown. Clearing the handler first means that only the latest tap's
                // toggle runs.
                if (contentEditText.getText().length() == 0) {
                    if (chat_tool_grid.getVisibility() == View.VISIBLE) {
                        chat_tool_grid.setVisibility(View.GONE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentEditText.requestFocus();
                                expressionlayout.setVisibility(View.GONE);
                                chat_tool_grid.setVisibility(View.GONE);
                                KeyBoardUtils.openKeybord(contentEditText, ChatRoomActivity.this);
                            }
                        }, 500);

                    } else {

                        expressionlayout.setVisibility(View.GONE);
                        KeyBoardUtils.closeKeybord(contentEditText, ChatRoomActivity.this);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expressionlayout.setVisibility(View.GONE);
                                chat_tool_grid.setVisibility(View.VISIBLE);
                            }
                        }, 500);

                    }
                } else {

                    String content = contentEditText.getText().toString();
                    // Text made only of blanks, as judged by StringUtility.replaceBlank, is not
                    // sent. The field is cleared and a prompt is shown instead.
                    if (content != null && !content.equals("") && !"".equals(StringUtility.replaceBlank(content))) {
                        // The text is sent as type 0 and converted to unicode escapes later, on
                        // the sending thread.
                        send(0, content);
                        contentEditText.setText("");
                        contentEditText.requestFocus();
                        aq.id(R.id.txt_input_bottom).visible();
                        aq.id(R.id.media_input_bottom).gone();
                    } else {
                        contentEditText.setText("");
                        UIHelper.showToast(ChatRoomActivity.this, "请输入内容");
                    }
                }
            }
        });

        btnAddmenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacksAndMessages(null);
                // Same grid toggle as the add button, for the voice input bar, which has no text
                // to send.
                if (chat_tool_grid.getVisibility() == View.VISIBLE) {
                    contentEditText.requestFocus();
                    chat_tool_grid.setVisibility(View.GONE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expressionlayout.setVisibility(View.GONE);
                            chat_tool_grid.setVisibility(View.GONE);
                            KeyBoardUtils.openKeybord(contentEditText, ChatRoomActivity.this);
                        }
                    }, 500);

                } else {
                    expressionlayout.setVisibility(View.GONE);
                    KeyBoardUtils.closeKeybord(contentEditText, ChatRoomActivity.this);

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
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mHandler.removeCallbacksAndMessages(null);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing the record button stops any voice message that is playing and
                    // forgets its player state, so recording and playback never overlap.
                    if (!StringUtility.isBlank(playingUuid)) {
                        if (mp.isPlaying()) {
                            currPlayPos = -1;
                            mp.stop();
                            audioAni.stop();
                            audioAni.selectDrawable(0);
                        }
                        playingUuid = null;
                        audioAni = null;
                    }
                    btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_pressed);
                    // A random UUID with dashes removed and lowercased, giving 32 hex characters.
                    // It names the recording file and becomes the first part of the message
                    // content.
                    audioUUID = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
                    String audioFilePath = FileUtility.getLocalMsgVoicePath().getAbsolutePath() + File.separator + audioUUID;
                    boolean isShow = true;
                    // If startRecord blocks for more than one second, the timer task sets
                    // isForrbidden. The finally block then stops the recording and shows the
                    // too-short warning instead of the dialog. If startRecord throws, isShow is
                    // cleared so finally does nothing further.
                    Timer timer = new Timer();
                    try {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isForrbidden = true;
                            }
                        }, 1 * 1000);
                        voiceRecord.startRecord(audioFilePath);
                        timer.cancel();
                    } catch (Exception e) {
                        timer.cancel();
                        isForrbidden = false;
                        isShow = false;
                        btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
                        UIHelper.showToast(ChatRoomActivity.this, R.string.recorder_disabled);
                    } finally {
                        if (isShow) {
                            if (isForrbidden) {
                                voiceRecord.stopRecord();
                                btnVoice.setBackgroundResource(R.drawable.bt_chat_speak_nor);
                                if (null != recodingWindow && recodingWindow.isShowing()) {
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
                    // Acts only while voiceRecord reports status 2. refreshHandler case 0 uses the
                    // same test, so whichever of release or time limit comes first stops the
                    // recording and the other is skipped.
                    if (2 == voiceRecord.getStatus()) {
                        LogUtil.info(Tag, "ACTION_UP");
                        voiceRecord.stopRecord();
                        if (null != recodingWindow && recodingWindow.isShowing()) {
                            recodingWindow.dismiss();
                        }
                        int recTime = voiceRecord.getRecordTime();
                        // Recordings shorter than VoiceMsgRecord.MIX_TIME are not sent, only
                        // warned about.
                        if (recTime < VoiceMsgRecord.MIX_TIME) {
                            showWarnToast();
                        } else {
                            // 在规定区域松开，发消息
                            if (isInRect) {
                                UIHelper.showToast(ChatRoomActivity.this.getApplicationContext(), "录音消息已取消");
                                return true;
                            }
                            // Voice content is "audioUUID|recTime". sendMessage later replaces the
                            // local name with the uploaded uuid.
                            send(1, audioUUID + "|" + recTime);
                        }
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (recodingRect != null) {

                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            boolean inRect = false;

                            LogUtil.debug(Tag, "event.getRawX()>>>" + event.getRawX());
                            LogUtil.debug(Tag, "event.getRawY()>>>" + event.getRawY());
                            // Strict inequalities, so a point exactly on the rectangle's edge
                            // counts as outside.
                            if (x > recodingRect.left && x < recodingRect.right && y > recodingRect.top && y < recodingRect.bottom) {
                                inRect = true;
                            }

                            // Entering the area switches the dialog to the cancel image and text.
                            // Leaving it restores them, and only if it was inside before, so
                            // repeated moves outside do not reset the image each time. The flag is
                            // mirrored into voiceRecord.
                            if (inRect) {
                                isInRect = true;
                                recodingImageView.setImageResource(R.drawable.voice_cancle);
                                voiceTextView.setText("松开取消");
                                LogUtil.debug(Tag, "event.getRawX()>>>inRect" + "   " + inRect);
                            } else if (isInRect) {
                                recodingImageView.setImageResource(R.drawable.record_animate_01);
                                voiceTextView.setText("上滑取消");
                                isInRect = false;
                            }
                            voiceRecord.isInRect = isInRect;
                        }
                    }
                }
                // Every event is consumed so the button keeps receiving MOVE and UP for the whole
                // press.
                return true;
            }
        });

        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the keyboard and both panels. Returning false lets the
                // list still scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyBoardUtils.closeKeybord(contentEditText, ChatRoomActivity.this.mContext);
                    chat_tool_grid.setVisibility(View.GONE);
                    expressionlayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.info(Tag, "" + (chatList.size() - view.getLastVisiblePosition()));

                // Hides the new-message tip once the last visible row is within mTipCount+1 of the
                // end. For example, size 50, mTipCount 3 and last visible 46 give 4, which is 4 or
                // less, so it hides. The unread button hides once the first visible row is at
                // least unreadCount+1 from the end, for example size 40, unread 20, first visible
                // 19 gives 21.
                if (mTipCount > 0 && chatList.size() - view.getLastVisiblePosition() <= mTipCount + 1) {
                    mTipCount = 0;
                    aq.id(R.id.btn_chat_tip).gone();
                }

                if (unreadCount > 0 && chatList.size() - view.getFirstVisiblePosition() >= unreadCount + 1) {
                    aq.id(R.id.btn_groupchat_unread).gone();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });

        btExpress = (ImageView) findViewById(R.id.btn_add_expression);
        btExpress2=(ImageView) findViewById(R.id.btn_add_expression2);


        // The emoji button on the voice bar first returns to the text bar, then reuses the text
        // bar's emoji handler through performClick.
        btExpress2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                aq.id(R.id.txt_input_bottom).visible();
                aq.id(R.id.media_input_bottom).gone();
                contentEditText.requestFocus();
                btExpress.performClick();
            }
        });
        btExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mHandler.removeCallbacksAndMessages(null);
                KeyBoardUtils.closeKeybord(contentEditText, mContext);
                chat_tool_grid.setVisibility(View.GONE);
                // Opens the emoji panel, waiting 400 ms when the keyboard appears to be open so it
                // can close first, or closes the panel and reopens the keyboard.
                if (expressionlayout.getVisibility() == View.GONE) {
                    if (isSoftInputShow()) {
                        // 隐藏软键盘显示表情
                        KeyBoardUtils.closeKeybord(contentEditText, mContext);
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
                    // 显示软键盘隐藏表情
                    expressionlayout.setVisibility(View.GONE);
                    KeyBoardUtils.openKeybord(contentEditText, mContext);
                }
            }
        });
        ExpressionView btn_select_expression = (ExpressionView) findViewById(R.id.btn_select_expression);
        // Plain emoji are inserted into contentEditText by the view itself. The listener below
        // handles only the two kinds that are sent at once: GIF expressions as type 6 with their
        // character, and game expressions as type 7 with content "0|" plus MathUtil.getRandom(3).
        btn_select_expression.setFaceOpreateListener(contentEditText, 0);
        btn_select_expression.setFaceOpreateListener(new ExpressionLayout.OnFaceOprateListener() {
            @Override
            public void onFaceSelected(MsgEmojiModle msgEmoji) {
                LogUtil.info(Tag, "content = " + msgEmoji.getCharacter());
                if (msgEmoji.getCategory() == ExpressionUtil.Expression_Gif) {
                    send(6, msgEmoji.getCharacter());
                } else if (msgEmoji.getCategory() == ExpressionUtil.Expression_GAME) {
                    send(7, "0|" + String.valueOf(MathUtil.getRandom(3)));
                }
            }

            @Override
            public void onFaceDeleted() {
            }
        });

        refreshHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Case 0 repeats the release handling of ACTION_UP, without the cancel-area
                    // check, when the recorder signals that time ran out.
                    case 0: // 录音时间到了，松开手保存并发送录音
                        if (2 == voiceRecord.getStatus()) {
                            LogUtil.info(Tag, "refreshHandler");
                            voiceRecord.stopRecord();
                            // 关闭录音弹窗图标
                            // 如果录音弹窗处于展示状态，则隐藏
                            if (recodingWindow.isShowing()) {
                                recodingWindow.dismiss();
                            }

                            int recTime = voiceRecord.getRecordTime();
                            if (recTime < VoiceMsgRecord.MIX_TIME) {
                                showWarnToast();
                            } else {
                                send(1, audioUUID + "|" + recTime);
                            }
                        }
                        break;
                    case 1:
                        int voiceValue = (Integer) msg.arg1;
                        // Maps the level in arg1 to a drawable named record_animate_ plus two
                        // digits through reflection on R.drawable, for example 7 gives
                        // record_animate_07. A missing field is only logged.
                        String s = voiceValue < 10 ? "0" + voiceValue : voiceValue + "";
                        try {
                            int resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("record_animate_" + s).get(null).toString());
                            recodingImageView.setImageResource(resourceId);
                        } catch (Exception e) {
                            Log.e("cn.nightse", "error when show status", e);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // The recorder gets refreshHandler, so the handler must be built before this line.
        voiceRecord = new VoiceMsgRecord(refreshHandler);

        // 获取房间信息，未加入时自动加入
        getActivityTagRoomShortInfo();
    }

    /**
     * A NetworkException is swallowed, so no room info arrives and roomSize stays 0.
     */
    private void getActivityTagRoomShortInfo() {
        try {
            findRequest.getActivityTagRoomShortInfo(roomid, mHandler);
        } catch (NetworkException e) {
        }
    }

    /**
     * Sends a join request carrying this user's info. A NetworkException is swallowed here too.
     */
    private void sendJoinActivityTagRoom() {
        try {
            ChatRoomMessage msg = new ChatRoomMessage();
            msg.setRoomid(roomid);
            msg.setUserInfo(selfInfo);
            findRequest.sendJoinActivityTagRoom(msg, mHandler);
        } catch (NetworkException e) {
        }
    }


    /**
     * The dialog is built once and shown again on later presses. For a 1080x1920 display, lp.x =
     * (1080-540)/2 = 270 and lp.y = 640, the dialog is 540 square, and the cancel rectangle is
     * (270,640)-(910,1280), 100 px larger than the dialog. Moves are tested against it with raw
     * screen coordinates.
     */
    private void showVoiceDialog() {
        if (recodingWindow == null) {
            recodingWindow = new Dialog(ChatRoomActivity.this, R.style.DialogStyle);
            recodingWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
			/*------设置无标题弹窗和点击弹窗外部消失弹窗只能通过点击按钮消失------*/
            recodingWindow.setCanceledOnTouchOutside(false);
            Window dialogWindow = recodingWindow.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
            // 获取屏幕的坐标
            int width = mWindowManager.getDefaultDisplay().getWidth();
            lp.x = (width - (width / 2)) / 2;
            lp.y = mWindowManager.getDefaultDisplay().getHeight() / 3;
            LogUtil.debug("showVoiceDialog", "lp.x>>>>>" + lp.x);
            LogUtil.debug("showVoiceDialog", "lp.y>>>>>" + lp.y);
            dialogWindow.setAttributes(lp);
            recodingWindow.setContentView(R.layout.chat_recording);
            recodingImageView = (ImageView) recodingWindow.findViewById(R.id.dialog_voice_img);
            voiceTextView = (TextView) recodingWindow.findViewById(R.id.dialog_voice_textView);
            recodingWindow.show();
            // The size is set after show(), once the dialog window exists.
            dialogWindow.setLayout(width / 2, width / 2);
            recodingRect = new Rect(lp.x, lp.y, lp.x + (width / 2 + 100), lp.y + (width / 2 + 100));
        }
        recodingWindow.show();
    }

    private void showWarnToast() {
        // Builds a centered toast with the too-short image and text, used by every place that
        // rejects a recording.
        Toast toast = new Toast(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.voice_to_short);

        TextView mTv = new TextView(mContext);
        mTv.setText(getString(R.string.errmsg_record_too_short));
        mTv.setTextAppearance(ChatRoomActivity.this, R.style.context_label_text_style);

        // 添加子控件并设置属性
        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.bg_record);

        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断软键盘是否显示
     */
    private boolean isSoftInputShow() {
        // 虚拟键盘隐藏 判断view是否显示，如果显示则为虚拟键盘打开的状态
        DisplayMetrics dm = new DisplayMetrics();
        // Treats the keyboard as open when the screen height exceeds the list height by more than
        // 300 px. For example, a 1920 px screen with a 1500 px list gives 420, so it reports open.
        // The header and input bar also count toward the difference.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        if (screenHeight - chatListView.getHeight() > 300) {
            return true;
        }
        return false;
    }

    /**
     * 发送消息
     *
     * @param type
     * @param content
     */
    private void send(int type, String content) {

        ChatRoomEntity chatEntity = new ChatRoomEntity();
        chatEntity.setRoomid(roomid);
        chatEntity.setUserid(SysInfo.getUserid());
        chatEntity.setTuserid(SysInfo.getUserid());
        chatEntity.setUsername(selfInfo.getUsername());
        chatEntity.setSex(selfInfo.getSex());
        chatEntity.setShead(selfInfo.getShead());
        chatEntity.setBirthday(selfInfo.getBirthday());
        chatEntity.setContent(content);
        chatEntity.setStatus(3);
        chatEntity.setLtime(SysInfo.getCurrentLTime());
        chatEntity.setTime(SysInfo.getCurrentTime());
        chatEntity.setType(type);
        saveDataAndSend(chatEntity);
    }

    private void saveDataAndSend(ChatRoomEntity chatEntity) {

        // 保存此次 聊天记录和最新记录列表
        dbGmAdapter.open();
        // The row is saved first because its rowid becomes msgid, which finishSendMessage,
        // updateMessageStatus, resend and the 10-second check all look the message up by.
        long rowid = dbGmAdapter.saveMessage(chatEntity);
        chatEntity.setMsgid(rowid);
        dbGmAdapter.close();

        dbLmAdapter.open();
        dbLmAdapter.updateChatRoomMessage(chatEntity, roomname);
        dbLmAdapter.close();

        // Decides whether the bubble shows a time stamp. One is shown when the gap to the previous
        // message's ltime is at least MINTIMEGAP, or the gap to the previous stamp carried in
        // showTime is at least MAXTIMEGAP. Otherwise the previous stamp is carried forward, so a
        // steady stream of close messages still gets a new stamp once MAXTIMEGAP has passed since
        // the last one. The first message in an empty list always shows its time.
        if (chatList.size() > 0) {
            ChatRoomEntity preousEntity = chatList.get(chatList.size() - 1);
            chatEntity.setShowTime(preousEntity.getShowTime());
            if ((chatEntity.getLtime() - preousEntity.getLtime()) >= ChatRoomMessageAdapter.MINTIMEGAP) {
                chatEntity.setShowTime(chatEntity.getLtime());
                chatEntity.setShowTime(true);
            } else if ((chatEntity.getLtime() - preousEntity.getShowTime()) >= ChatRoomMessageAdapter.MAXTIMEGAP) {
                chatEntity.setShowTime(chatEntity.getLtime());
                chatEntity.setShowTime(true);
            } else {
                chatEntity.setShowTime(false);
            }
        } else {
            chatEntity.setShowTime(true);
            chatEntity.setShowTime(chatEntity.getLtime());
        }

        chatList.add(chatEntity);

        chatAdapter.notifyDataSetChanged();

        if (chatList.size() > 0) {
            chatListView.setSelection(chatList.size() - 1);
        }
        // The message appears in the list before any upload starts, and its status changes in
        // place afterwards.
        sendMessage(chatEntity);
    }

    private void sendMessage(final ChatRoomEntity chatEntity) {
        // The location request starts here on the main thread. The sending thread below then polls
        // lastLocation.
        if (chatEntity.getType() == 3) { // 如果为位置消息，定位
            queryLocation();
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String content = chatEntity.getContent();  //图片 声音 文本 创建上传

                ChatRoomMessage msg = new ChatRoomMessage();
                msg.setUserInfo(selfInfo);
                msg.setRoomid(roomid);
                msg.setRoomname(roomname);
                msg.setTime(chatEntity.getTime());
                msg.setLtime(chatEntity.getLtime());
                msg.setType(chatEntity.getType());
                // The coordinates attached to every message come from SysInfo, not from the fix
                // requested above.
                msg.setLat(SysInfo.getLastLocation().getLatitude());
                msg.setLng(SysInfo.getLastLocation().getLongitude());
                msg.setRoomlogo(roomlogo);
                try {
                    Map reqMap = new HashMap();
                    reqMap.put("entity", chatEntity);

                    if (chatEntity.getType() == 2) {
                        File fbig = new File(chatEntity.getBigFilePath());
                        File fsmall = new File(chatEntity.getSmallFilePath());
                        InputStream bs = null;
                        JSONObject ret = null;
                        // Up to three upload attempts. Each failure decrements the counter, and
                        // the third failure rethrows to the outer catch. For example, fail, fail,
                        // succeed uploads on the third try.
                        int time = 3;
                        // 上传失败 不断从 3 到0
                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        String res = fsmall.getName() + "|" + fbig.getName();
                        headerParams.put("res", res);
                        headerParams.put("src", "102");
                        while (true) {
                            // The zip stream is rebuilt on each attempt because the previous
                            // attempt has consumed it.
                            bs = FileUtility.getZipInputStream(new File[] { fsmall, fbig });
                            try {
                                ret = wsReq.uploadMultifiles(bs, headerParams);
                                int donecode = ret.getInt("doneCode");
                                if (donecode != 0) {
                                    throw new RuntimeException("doneCode :" + donecode);
                                }
                                break;
                            } catch (Exception e) {
                                if (--time <= 0) {
                                    throw e;
                                }
                            }
                        }
                        // The server returns "small|big" in the order the res header listed the
                        // files, so index 0 is the new small name and index 1 the new big name.
                        String uuid = ret.getString("uuids");
                        content = uuid;

                        String[] uids = uuid.split("\\|");
                        reqMap.put("newBigName", uids[1]);
                        reqMap.put("newSmallName", uids[0]);
                        Log.i(Tag, "uuid" + uuid);

                    } else if (chatEntity.getType() == 1) {
                        InputObject bs = null;
                        JSONObject ret = null;
                        int time = 3;
                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        headerParams.put("_piv", "0");
                        headerParams.put("restype", "1");
                        headerParams.put("src", "101");
                        while (true) {
                            bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
                            try {
                                ret = wsReq.uploadSinglefile(bs, headerParams);

                                int donecode = ret.getInt("doneCode");
                                if (donecode != 0) {
                                    // On the final attempt a doneCode of 1000 also posts
                                    // INNER_MSG_RECORDER_FORRBIDEN with no entity, which only
                                    // shows the toast. The exception that follows still produces
                                    // INNER_MSG_SEND_ERROR, which marks the message 5.
                                    if (time == 1 && donecode == 1000) {
                                        Message errMsg = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN);
                                        mHandler.sendMessage(errMsg);
                                    }
                                    throw new RuntimeException("doneCode :" + donecode);
                                }
                                break;
                            } catch (Exception e) {
                                if (--time <= 0) {
                                    throw e;
                                }
                            }
                        }
                        reqMap.put("uuid", ret.getString("uuid"));
                        // Voice content becomes "uploadedUuid|voiceLength", and the handler later
                        // renames the local file to that uuid.
                        content = ret.getString("uuid") + "|" + chatEntity.getVoiceLenth();
                    } else if (chatEntity.getType() == 3) {
                        // Waits up to 30 s for a fix. If none comes, content stays "0|0". A
                        // latitude or longitude of exactly 0 also gives "0|0"; otherwise content
                        // is "longitude|latitude", longitude first. An exception inside restarts
                        // the wait with the same start time, so the 30 s limit still holds.
                        long timeOut = 30000;
                        long startTime = System.currentTimeMillis();
                        content = "0|0";
                        // 等待定位结果，超时则按 0|0 发送
                        waitLocation:
                        while (true) {
                            try {
                                while (null == lastLocation) {
                                    long curTime = System.currentTimeMillis();
                                    if (timeOut - (curTime - startTime) <= 0l) {
                                        break waitLocation;
                                    }
                                    Thread.sleep(100); // the fix arrives on the main looper: poll
                                }
                                if (lastLocation.getLatitude() == 0 || lastLocation.getLongitude() == 0) {
                                    content = "0|0";
                                } else {
                                    content = lastLocation.getLongitude() + "|" + lastLocation.getLatitude();
                                }

                                reqMap.put("content", content);
                                break;
                            } catch (Exception e) {

                            }
                        }
                    } else if (chatEntity.getType() == 0) {
                        // Text is sent converted by UserHelper.UTF2Unicode, while the local row
                        // keeps the original text.
                        content = UserHelper.UTF2Unicode(content);
                    } else if (chatEntity.getType() == 5) {
                        // Zips the thumbnail and the video and uploads them. Any exception is
                        // logged and rethrown, so the outer catch marks the message as failed.
                        File imageFile = new File(chatEntity.getVideoPicPath());
                        File videoFile = new File(chatEntity.getVideoPath());
                        try {
                            String videoZipPath = FileUtility.getZipPath(new File[] { imageFile, videoFile });
                            WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
                            HashMap<String, String> headerParams = new HashMap<String, String>();
                            headerParams.put("res", imageFile.getName() + "|" + videoFile.getName());
                            headerParams.put("src", "101");
                            JSONObject result = wsReq.uploadMultifiles(videoZipPath, headerParams, new ProgressListener() {
                                @Override
                                public void progress(int progress) {
                                }
                            });
                            LogUtil.info(Tag, result.toString());

                            int doneCode = JSONHelper.getInt(result, "doneCode");
                            if (doneCode != 0) {
                                throw new RuntimeException("doneCode :" + doneCode);
                            }
                            String uuids = JSONHelper.getString(result, "uuids");
                            content = uuids;
                            reqMap.put("uuids", uuids);
                        } catch (NetworkException e) {

                            e.printStackTrace();
                            throw e;
                        } catch (IOException e1) {

                            e1.printStackTrace();
                            throw e1;
                        } catch (Exception e1) {

                            e1.printStackTrace();
                            throw e1;
                        }
                    } else if (chatEntity.getType() == 5) {
                        File imageFile = new File(chatEntity.getVideoPicPath());
                        File videoFile = new File(chatEntity.getVideoPath());
                        try {
                            String videoZipPath = FileUtility.getZipPath(new File[] { imageFile, videoFile });
                            WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
                            HashMap<String, String> headerParams = new HashMap<String, String>();
                            headerParams.put("res", imageFile.getName() + "|" + videoFile.getName());
                            headerParams.put("src", "101");
                            JSONObject result = wsReq.uploadMultifiles(videoZipPath, headerParams, new ProgressListener() {
                                @Override
                                public void progress(int progress) {
                                }
                            });
                            LogUtil.info(Tag, result.toString());

                            int doneCode = JSONHelper.getInt(result, "doneCode");
                            if (doneCode != 0) {
                                throw new RuntimeException("doneCode :" + doneCode);
                            }
                            String uuids = JSONHelper.getString(result, "uuids");
                            content = uuids;
                            reqMap.put("uuids", uuids);
                        } catch (NetworkException e) {

                            e.printStackTrace();
                        } catch (IOException e1) {

                            e1.printStackTrace();
                        } catch (Exception e1) {

                            e1.printStackTrace();
                        }
                    } else if (chatEntity.getType() == 8) {
                        // Red-packet content is pipe separated, and only the third field is
                        // converted. Content with a '|' but fewer than three fields makes split[2]
                        // throw, which the outer catch turns into INNER_MSG_SEND_ERROR.
                        if (StringUtility.isNotBlank(content) && content.contains("|")) {
                            String[] split = content.split("\\|");
                            split[2] = UserHelper.UTF2Unicode(split[2]);
                            content = split[0] + "|" + split[1] + "|" + split[2];
                        }
                    }

                    msg.setContent(content);
                    // AsynRequest carries reqMap to mHandler, which reads it back as msg.obj: the
                    // entity plus any new names, uuid or content the success branch needs.
                    findRequest.sendActivityTagRoomMessage(msg, new AsynRequest(mHandler, reqMap));

                    // 10秒后仍未发送成功则标记为失败
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(Tag, "STATUS_SENT_FAILD");
                            dbGmAdapter.open();
                            boolean ret = dbGmAdapter.checkMessageSendStatus(chatEntity.getMsgid());
                            dbGmAdapter.close();
                            if (ret) {
                                chatEntity.setStatus(5);
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 10 * 1000);
                } catch (Exception e) {
                    // A missing local file is reported as INNER_MSG_RECORDER_FORRBIDEN and every
                    // other failure as INNER_MSG_SEND_ERROR. Both mark the message 5 in memory and
                    // in the database.
                    if (e instanceof FileNotFoundException) {
                        Log.e(Tag, "INNER_MSG_RECORDER_FORRBIDEN");
                        Message msgForr = mHandler.obtainMessage(INNER_MSG_RECORDER_FORRBIDEN, chatEntity);
                        mHandler.sendMessage(msgForr);
                    } else {
                        Log.e(Tag, "INNER_MSG_SEND_ERROR");
                        Message errMsg = mHandler.obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
                        mHandler.sendMessage(errMsg);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Created as a field on the main thread, so messages posted from the sending threads and
     * network callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            if (msg.what == Command.ID_sendActivityTagRoomMessage) {
                int doneCode = msg.arg1;
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    Map reqMap = (Map) msg.obj;
                    ChatRoomEntity entity = (ChatRoomEntity) reqMap.get("entity");
                    // These types keep their content after sending, so only the row's send state
                    // is finished.
                    if (entity.getType() == 0 || entity.getType() == 7
                            || entity.getType() == 6 || entity.getType() == 8
                            || entity.getType() == 4
                            || entity.getType() == 11) {
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid());
                        dbGmAdapter.close();
                    } else if (entity.getType() == 2) {
                        String small = (String) reqMap.get("newSmallName");
                        String big = (String) reqMap.get("newBigName");

                        // Local image files are renamed to the server-assigned names, and the row
                        // content becomes "small|big" so later reads use those names.
                        FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + small);
                        FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + big);

                        entity.setContent(new StringBuilder(String.valueOf(small)).append('|').append(big).toString());
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid(), new StringBuilder(String.valueOf(small)).append('|').append(big).toString());
                        dbGmAdapter.close();

                    } else if (entity.getType() == 1) {
                        String uuid = (String) reqMap.get("uuid");
                        FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath() + File.separator + uuid);
                        entity.setContent(uuid + "|" + entity.getVoiceLenth());
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid(), entity.getContent());
                        dbGmAdapter.close();
                    } else if (entity.getType() == 3) {
                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid(), content);
                        dbGmAdapter.close();

                    } else if (entity.getType() == 5) {
                        String uuids = (String) reqMap.get("uuids");
                        // Video uuids come as "thumbnail|video". Both files move to the video
                        // folders under those names, and the content is rewritten to match.
                        String[] split = uuids.split("\\|");
                        String videoPicName = split[0];
                        String videoName = split[1];
                        String videoPicNewName = FileUtility.getVideoPicPath() + File.separator + videoPicName;
                        String videoNewName = FileUtility.getVideoPath() + File.separator + videoName;

                        FileUtility.renameFile(entity.getVideoPicPath(), videoPicNewName);
                        FileUtility.renameFile(entity.getVideoPath(), videoNewName);
                        String content = new StringBuilder(videoPicName).append('|').append(videoName).toString();
                        entity.setContent(content);
                        dbGmAdapter.open();
                        dbGmAdapter.finishSendMessage(entity.getMsgid(),content);
                        dbGmAdapter.close();

                    }
                    // Every successful reply sets status 4 in memory, including types with no
                    // branch above.
                    entity.setStatus(4);
                    chatAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == INNER_MSG_LOAD_MORE) {
                List<ChatRoomEntity> entitys = (List<ChatRoomEntity>) msg.obj;

                // Prepends an older page with the same reverse-and-insert order as the unread
                // button. Selecting pageCount-1 keeps the rows that were on screen just below the
                // top, and an empty page shows a no-more-messages toast instead.
                Collections.reverse(entitys);
                for (ChatRoomEntity item : entitys) {
                    chatList.add(0, item);
                }
                chatAdapter.notifyDataSetChanged();

                int pageCount = entitys.size();
                if (pageCount > 0) {
                    chatListView.setSelection(pageCount - 1);
                } else {
                    UIHelper.showToast(mContext, R.string.lb_chat_no_message);
                }
                refresh.onHeaderRefreshComplete();

            } else if (msg.what == INNER_MSG_SEND_ERROR) {
                ChatRoomEntity chatEntity = (ChatRoomEntity) msg.obj;
                chatEntity.setStatus(5);

                dbGmAdapter.open();
                dbGmAdapter.updateMessageStatus(chatEntity.getMsgid(), 5);
                dbGmAdapter.close();

                chatAdapter.notifyDataSetChanged();
            } else if (msg.what == INNER_MSG_RECORDER_FORRBIDEN) {
                ChatRoomEntity chatEntity = (ChatRoomEntity) msg.obj;
                if (chatEntity != null) {
                    chatEntity.setStatus(5);
                    dbGmAdapter.open();
                    dbGmAdapter.updateMessageStatus(chatEntity.getMsgid(), 5);
                    dbGmAdapter.close();
                    chatAdapter.notifyDataSetChanged();
                }
                UIHelper.showToast(mContext, R.string.recorder_disabled);
            } else if (msg.what == Command.ID_PrepareGetRedPacket) {
                // The red-packet click guard is released whatever the reply. For doneCode 109033
                // only the server's doneMsg is shown; any other code opens a red-packet screen.
                isClicked = false;
                ProgressDialogUtil.closeDefalutProgerss();
                JSONObject body = (JSONObject) msg.obj;
                int doneCode = JSONHelper.getInt(body, "doneCode");
                if (doneCode == 109033) {
                    String doneMsg = JSONHelper.getString(body, "doneMsg", "");
                    if (StringUtility.isNotBlank(doneMsg)) {
                        UIHelper.showToast(ChatRoomActivity.this, doneMsg);
                    }
                } else {
                    long userid = JSONHelper.getLong(body, "userid", 0l);
                    String username = JSONHelper.getString(body, "username", "");
                    String shead = JSONHelper.getString(body, "shead", "");
                    String content = JSONHelper.getString(body, "content", "");
                    int type = JSONHelper.getInt(body, "type", 0);
                    int money = JSONHelper.getInt(body, "money", 0);
                    long packetid = JSONHelper.getLong(body, "packetid", 0l);
                    Intent intent = new Intent();
                    intent.putExtra("userid", userid);
                    intent.putExtra("content", content);
                    intent.putExtra("shead", shead);
                    intent.putExtra("type", type);
                    intent.putExtra("username", username);
                    intent.putExtra("donecode", doneCode);
                    intent.putExtra("packetid", packetid);
                    intent.putExtra("msgtype", 5);
                    intent.putExtra("targetid", roomid);
                    // Packet types other than 1, 2 and 4 start no screen.
                    if (type == 1 || type == 4) {   // 如果是个人红包
                        if (userid == SysInfo.getUserid()) {   // 红包是自己发的，直接查看详情
                            intent.setClass(ChatRoomActivity.this, RedPacketDetailActivity.class);
                        } else if (money != 0) {           // 如果是个人其他的，判断红包是不是被抢过，如果被抢过，直接查看详情，如果没被抢过，显示抢红包界面
                            intent.setClass(ChatRoomActivity.this, RedPacketDetailActivity.class);
                        } else {
                            intent.setClass(ChatRoomActivity.this, RedPacketActivity.class);
                        }
                        startActivity(intent);
                    } else if (type == 2) {
                        if (money != 0) {   // 群红包已抢过，直接查看详情
                            intent.setClass(ChatRoomActivity.this, RedPacketDetailActivity.class);
                        } else {
                            intent.setClass(ChatRoomActivity.this, RedPacketActivity.class);
                        }
                        startActivity(intent);
                    }
                }
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                // The progress dialog is closed only for network failures, but the click guard is
                // always released.
                if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    ProgressDialogUtil.closeDefalutProgerss();
                    UIHelper.showToast(ChatRoomActivity.this, R.string.network_disabled);
                }
                isClicked = false;
            } else if (msg.what == Command.ID_getActivityTagRoomShortInfo) {
                int doneCode = msg.arg1;
                if (doneCode == 0) {
                    JSONObject body = (JSONObject) msg.obj;
                    // roomSize feeds the group red-packet screen. A "joined" of 0 triggers an
                    // automatic join.
                    int joined = JSONHelper.getInt(body, "joined", 0);

                    // roomsize 每个活动的群可能人数不一致 可从当前result中获取
                    roomSize = JSONHelper.getInt(body, "roomsize", 0);
                    if (joined == 0) {
                        sendJoinActivityTagRoom();
                    }

                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Camera and gallery results both lead to the preview screen. A gallery path comes from
        // the URI path, and the camera path from the file chosen before the camera was started.
        if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                String path = null;
                if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
                    Uri uri = intent.getData();
                    LogUtil.debug(Tag, "onActivityResult uri === " + uri);
                    if (uri != null) {
                        path = uri.getPath();
                    } else {
                        Log.d(Tag, "无法获取图片");
                    }

                } else {
                    // 拍照取图片的
                    path = camaraImagFilePath;
                }
                if (path != null) {
                    Intent intent_target = new Intent(mContext, ChatPicPreviewActivity.class);
                    intent_target.putExtra("path", path);
                    startActivityForResult(intent_target, Constants.REQUEST_IMAGE_PREVIEW);
                }
            }
        } else if (requestCode == Constants.REQUEST_IMAGE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                // The previewed image is scaled twice to PIC_SMALL_SIZE and PIC_BIG_SIZE, and the
                // two paths are sent as "small|big" type 2 content.
                String path = intent.getStringExtra("imagepath");

                String small = ImageUtils.generateScaleImageToSD(path, Constants.PIC_SMALL_SIZE);
                String big = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
                LogUtil.debug("chatEntity>>>>>>>", new StringBuilder("我得到了图片-----").append(small).append('|').append(big).append("\n").append(path)
                        .toString());
                send(2, new StringBuilder(String.valueOf(small)).append('|').append(big).toString());
            }
        } else if (requestCode == Constants.REQUEST_MAP_PREVIEW) {
            if (resultCode == RESULT_OK) {
                // A location message starts with null content. sendMessage fills in the
                // coordinates after the location wait.
                send(3, null);
            }

        } else if (requestCode == Constants.REQUEST_AT_ACTIVITY) {
            // Appends the chosen name and a space after the existing text, then moves the cursor
            // to the end.
            if (resultCode == RESULT_OK && null != intent) {
                if(intent.hasExtra("userName")){
                    String txt = intent.getStringExtra("userName");
                    txt = contentEditText.getText().toString() + txt +" ";
                    contentEditText.setText(txt);
                    contentEditText.setSelection(contentEditText.getText().length());
                }
            }
        } else if (requestCode == 0) {
            // A RESULT_OK for request code 0 closes the keyboard and this screen.
            if (resultCode == RESULT_OK) {
                KeyBoardUtils.closeKeybord(contentEditText, this);
                finish();
            }

        } else if (requestCode == Constants.REQUEST_CHAT_REDPACKET) {
            if (resultCode == RESULT_OK) {
                String redpacket = intent.getStringExtra("redpacket");
                LogUtil.info(Tag, "redpacket = " + redpacket);
                send(8, redpacket);
            }

        }else if(requestCode == Constants.REQUEST_CHAT_VIDEO){
            if (resultCode == RESULT_OK) {
                String videoPicPath = intent.getStringExtra("imagePath");
                String videoPath = intent.getStringExtra("videoPath");
                LogUtil.info(Tag, "videoPicPath = " + videoPicPath + " videoPath =" + videoPath);
                send(5, new StringBuilder(String.valueOf(videoPicPath)).append("|").append(videoPath).toString());
            }


        } else if (requestCode == Constants.REQUEST_CHATROOM_RAISEFUND) { // 众筹
            if (resultCode == RESULT_OK) {
                String content = intent.getStringExtra("content");
                LogUtil.info(Tag, "content = " + content);
                send(11, content);
            }
        } else if (requestCode == Constants.REQUEST_CHATROOM_CREATEPARTY) { // 众筹话题
            if (resultCode == RESULT_OK) {
                ActivityInfo activityInfo = (ActivityInfo) intent.getSerializableExtra("activityInfo");
                // 发送
                long activityid = activityInfo.getActivityid();
                String cover = activityInfo.getCover();
                String intro = activityInfo.getIntro();
                LogUtil.info(Tag, "intro = " + intro);
                // Activity content is "activityid|62|cover|intro", sent as type 4.
                String content = activityid + "|" + 62 + "|" + cover + "|" + intro;
                send(4, content);
            }
        }
    }

    /**
     * Requests a coarse, free provider with updates every 60 s or 10 m. lastLocation is nulled
     * first so a pending location send waits for this fix. The first fix removes and destroys the
     * proxy, so each call may build a new one.
     */
    private void queryLocation() {
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
        }
        lastLocation = null;
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_COARSE);// 精度要求低
        cri.setAltitudeRequired(false);// 海拔
        cri.setBearingRequired(false);// 方向
        cri.setCostAllowed(false); // 是否允许付费
        String bestProvider = locationManager.getBestProvider(cri, true);
        locationManager.requestLocationData(bestProvider, 60 * 1000, 10, this);
    }


    /**
     * 返回键：删除未读分隔线，表情面板打开时先关闭表情面板
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each initial back press deletes the unread separator. If the emoji panel is open, the
        // press only closes the panel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                deleteUnreadSeperateLine();

                if (expressionlayout.getVisibility() == View.VISIBLE) {
                    expressionlayout.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the room's unread count each time the screen is shown, and cancels notification
        // 13.
        dbLmAdapter.open();
        dbLmAdapter.clearChatRoomUnread(roomid);
        dbLmAdapter.close();
        NotificationHelper.cancel(13);
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentEditText.clearFocus();
        // Stops and forgets any voice playback when the screen leaves the foreground, so returning
        // needs a fresh tap.
        if (!StringUtility.isBlank(playingUuid)) {
            if (mp.isPlaying()) {
                mp.stop();
                audioAni.stop();
                audioAni.selectDrawable(0);
            }
            playingUuid = null;
            audioAni = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are dropped and recording stopped first. The audio settings saved in
        // init are then restored, location updates removed and the player released.
        mHandler.removeCallbacksAndMessages(null);
        voiceRecord.stopRecord();
        EventBus.getDefault().unregister(this);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
            audioManager.setMode(savedAudioMode);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        mp.release();
        super.onDestroy();
    }


    /**
     * Item 0 deletes, item 1 copies text (type 0) or saves the image (type 2), and item 2 resends
     * messages in status 5. The tagged message's id is stored for onContextItemSelected.
     */
    private View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(0, 0, 0, v.getContext().getString(R.string.opt_delete));
            int index = 1;
            ChatRoomEntity entity = (ChatRoomEntity) (v.getTag());
            selectedChatEntityId = entity.getMsgid();
            if (entity.getType() == 0) {
                menu.add(0, 1, index, v.getContext().getString(R.string.opt_copy));
                index++;
            } else if (entity.getType() == 2) {
                menu.add(0, 1, index, v.getContext().getString(R.string.opt_save_image));
                index++;
            }
            if (entity.getStatus() == 5) {
                menu.add(0, 2, index, v.getContext().getString(R.string.opt_resend));
            }
        }
    };

    private ChatAdapter.OnAduioClickListener audioClickListener = new ChatAdapter.OnAduioClickListener() {
        @Override
        public void onAduioClick(BaseEntity baseEntity, AnimationDrawable animationDrawable) {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            ChatRoomEntity entity = (ChatRoomEntity) baseEntity;
            if (entity.getType() == 1) { // 语音
                // Tapping the playing message pauses it, and tapping it again resumes only if the
                // player has already advanced past position 0.
                if (!StringUtility.isBlank(playingUuid) && playingUuid.equals(entity.getVoiceUuid())) {
                    if (mp.isPlaying()) {
                        mp.pause();
                        audioAni.stop();
                        audioAni.selectDrawable(0);
                    } else {
                        if (mp.getCurrentPosition() > 0) {
                            mp.start();
                            audioAni.selectDrawable(0);
                            audioAni.start();
                        }

                    }
                } else {
                    // First playback of an unread voice message changes its status from 1 to 2 in
                    // the database and in memory.
                    if (entity.getStatus() == 1) {
                        dbGmAdapter.open();
                        dbGmAdapter.updateMessageStatus(entity.getMsgid(), 2);
                        dbGmAdapter.close();
                        entity.setStatus(2);
                        chatAdapter.notifyDataSetChanged();
                    }

                    // Any earlier animation is stopped and the player reset before the new file is
                    // prepared synchronously. If prepare or start throws, the error is only
                    // printed and playingUuid is not updated.
                    if (audioAni != null && audioAni.isRunning()) {
                        audioAni.stop();
                        audioAni.selectDrawable(0);
                        audioAni = null;
                    }
                    if (mp.isPlaying() && mp != null) {
                        mp.stop();
                    }
                    audioAni = animationDrawable;
                    mp.reset();

                    String filePath = entity.getVoiceFilePath();
                    try {

                        mp.setDataSource(filePath);
                        mp.prepare();
                        mp.start();

                        audioAni.selectDrawable(0);
                        audioAni.start();

                        playingUuid = entity.getVoiceUuid();
                        currPlayPos = chatList.indexOf(entity);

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

    private View.OnClickListener redPacketClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The guard blocks repeat taps until mHandler receives the red-packet reply, a timeout
            // or a network error. The packet id is the first '|' field of the content.
            if (!isClicked) {
                isClicked = true;
                ProgressDialogUtil.showDefaultProgerss(ChatRoomActivity.this, getString(R.string.lb_chat_redpacket_loading));
                ChatRoomEntity entity = (ChatRoomEntity) v.getTag();
                String redPcket = entity.getContent();
                long packetid = Long.valueOf(redPcket.split("\\|")[0]);
                RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
                try {
                    redPacketRequest.prepareGetRedPacket(packetid, new AsynRequest(mHandler, packetid));
                } catch (NetworkException e) {
                    ProgressDialogUtil.closeDefalutProgerss();
                    UIHelper.showToast(ChatRoomActivity.this, R.string.network_disabled);
                    isClicked = false;
                }
            }

        }
    };

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ChatRoomEntity chatEntity = (ChatRoomEntity) v.getTag();
            // Long-pressing another user's head appends "@name " once. Own messages, and names
            // already present in the text, are ignored.
            if (chatEntity.getUserid() != SysInfo.getUserid() && !contentEditText.getText().toString().contains("@" + UserHelper.unicode2UTF(chatEntity.getUsername()))) {
                isLongClick = true;
                KeyBoardUtils.openKeybord(contentEditText, ChatRoomActivity.this);
                String text = contentEditText.getText() + "@" + UserHelper.unicode2UTF(chatEntity.getUsername()) + " ";
                contentEditText.requestFocus();
                contentEditText.setText(text);
                contentEditText.setSelection(contentEditText.length());
            }
            return true;
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            dbGmAdapter.open();
            boolean del_success = dbGmAdapter.deleteMessage(selectedChatEntityId);
            dbGmAdapter.close();
            if (del_success) {
                // Removes the first list entry with the selected id. The break is needed because
                // continuing the for-each after remove would throw
                // ConcurrentModificationException.
                for (ChatRoomEntity entity : chatList) {
                    if (entity.getMsgid() == selectedChatEntityId) {
                        chatList.remove(entity);
                        break;
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == 1) {
            dbGmAdapter.open();
            ChatRoomEntity chatEntity = dbGmAdapter.getChatEntity(selectedChatEntityId);
            dbGmAdapter.close();
            // The action is chosen by the menu item's title, because copy and save share item id
            // 1.
            if (item.getTitle().equals(getString(R.string.opt_save_image))) {

                String turl = chatEntity.getSmallFilePath();

                FileUtility.saveFileToSystemGallery(turl, this, new StringBuilder(String.valueOf(SysInfo.getCurrentTime())).toString());
                UIHelper.showToast(this, R.string.lb_chat_savepic_success);

            } else if (item.getTitle().equals(getString(R.string.opt_copy))) {
                // 复制
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(chatEntity.getContent());
            }
        } else if (item.getItemId() == 2) {
            dbGmAdapter.open();
            dbGmAdapter.getChatEntity(selectedChatEntityId);
            dbGmAdapter.close();

            // Resend goes through resend, which reuses the existing row instead of saving a new
            // one.
            resend(selectedChatEntityId);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Puts the row back to status 3 in the database and in the matching list entry, then uploads
     * that same entity again through sendMessage.
     */
    private void resend(long entityId) {
        dbGmAdapter.open();

        dbGmAdapter.getChatEntity(entityId);
        int status = 3;
        dbGmAdapter.updateMessageStatus(entityId, status);
        dbGmAdapter.close();

        ChatRoomEntity chatEntityInView = null;
        for (ChatRoomEntity entity : chatList) {
            if (entity.getMsgid() == entityId) {
                chatEntityInView = entity;
                chatEntityInView.setStatus(status);
                break;
            }
        }
        chatAdapter.notifyDataSetChanged();

        sendMessage(chatEntityInView);
    }

    /**
     * Removes this room's unread separator row from the database.
     */
    private void deleteUnreadSeperateLine() {
        dbGmAdapter.open();
        dbGmAdapter.deleteSeperateLined(roomid);
        dbGmAdapter.close();
    }

    /**
     * Returns the index of the first type 105 entry. When there is none it returns the list size,
     * one past the last row.
     */
    private int findToSelection() {
        int tSelection = chatList.size();
        for (int i = 0; i < chatList.size(); i++) {
            if (chatList.get(i).getType() == 105) {
                tSelection = i;
                break;
            }
        }
        return tSelection;
    }

    @Override
    public void onLocationChanged(Location location) {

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
     * Only the first fix is used. Updates stop and the proxy is destroyed and nulled, so
     * queryLocation builds a new one next time. Setting lastLocation releases the sending thread's
     * wait.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        locationManager.removeUpdates(this);
        locationManager.destroy();
        locationManager = null;
        lastLocation = location;
    }

    @Override
    protected void onReceiveMessage(EventDataBase dataBase) {
        if (dataBase.getName().equals("EventDataRmChatRoom")) {
            EventDataRmChatRoom data = (EventDataRmChatRoom) dataBase;
            if (data.getRoomid() == roomid) {
                dbGmAdapter.open();
                // The incoming message has already been stored, so it is read back by its row id
                // and given the same time-stamp rule as outgoing messages.
                ChatRoomEntity chatEntity = dbGmAdapter.getChatEntity(data.getRowid());
                dbGmAdapter.close();

                if (chatList.size() > 0) {
                    ChatRoomEntity preousEntity = chatList.get(chatList.size() - 1);
                    chatEntity.setShowTime(preousEntity.getShowTime());
                    if ((chatEntity.getLtime() - preousEntity.getLtime()) >= ChatRoomMessageAdapter.MINTIMEGAP) {
                        chatEntity.setShowTime(chatEntity.getLtime());
                        chatEntity.setShowTime(true);
                    } else if ((chatEntity.getLtime() - preousEntity.getShowTime()) >= ChatRoomMessageAdapter.MAXTIMEGAP) {
                        chatEntity.setShowTime(chatEntity.getLtime());
                        chatEntity.setShowTime(true);
                    } else {
                        chatEntity.setShowTime(false);
                    }
                } else {
                    chatEntity.setShowTime(true);
                    chatEntity.setShowTime(chatEntity.getLtime());
                }
                chatList.add(chatEntity);

                chatAdapter.notifyDataSetChanged();


                // When the user is more than 6 rows above the end, the list does not jump; the tip
                // counter grows instead. For example, size 40 with last visible 30 gives 10, so
                // the tip shows.
                if (chatList.size() - chatListView.getLastVisiblePosition() > 6) {
                    mTipCount++;
                    aq.id(R.id.btn_chat_tip).visible();
                    aq.id(R.id.tv_chat_count).text(String.valueOf(mTipCount));
                } else {
                    chatListView.setSelection(chatList.size() - 1);
                }
            }
        } else if (dataBase.getName().equals("EventDataReceiveGetRedPacket")) {
            EventDataReceiveGetRedPacket eventData = (EventDataReceiveGetRedPacket) dataBase;
            if (eventData.getTargettype() == 5 && eventData.getTargetid() == roomid) {
                String content = "";
                String username = UserHelper.unicode2UTF(eventData.getUsername());
                // A notice about this user's own grab shows "你" in place of the name.
                if (username.equals(UserHelper.unicode2UTF(selfInfo.getUsername()))) {
                    username = "你";
                }
                if (eventData.getFinished() == 0) { // 红包没抢完
                    content = String.format(getString(R.string.lb_chat_redpacket_rob), username);
                } else if (eventData.getFinished() == 1) { // 红包抢完了
                    content = String.format(getString(R.string.lb_chat_redpacket_finish), username);
                }
                // Notice content is "userid|packetid|text", stored as type 106 and shown with the
                // same time-stamp and tip rules as other messages.
                content = eventData.getUserid()+ "|" + eventData.getPacketid() + "|" + content;
                ChatRoomEntity chatEntity = new ChatRoomEntity();
                chatEntity.setType(106);
                chatEntity.setContent(content);
                chatEntity.setTime(SysInfo.getCurrentTime());
                chatEntity.setUserid(eventData.getUserid());
                chatEntity.setUsername(username);
                chatEntity.setShead("");
                chatEntity.setLtime(SysInfo.getCurrentLTime());
                chatEntity.setSex(0);
                chatEntity.setBirthday("");

                dbGmAdapter.open();
                dbGmAdapter.saveMessage(chatEntity);
                dbGmAdapter.close();

                if (chatList.size() > 0) {
                    ChatRoomEntity preousEntity = chatList.get(chatList.size() - 1);
                    chatEntity.setShowTime(preousEntity.getShowTime());
                    if ((chatEntity.getLtime() - preousEntity.getLtime()) >= ChatRoomMessageAdapter.MINTIMEGAP) {
                        chatEntity.setShowTime(chatEntity.getLtime());
                        chatEntity.setShowTime(true);
                    } else if ((chatEntity.getLtime() - preousEntity.getShowTime()) >= ChatRoomMessageAdapter.MAXTIMEGAP) {
                        chatEntity.setShowTime(chatEntity.getLtime());
                        chatEntity.setShowTime(true);
                    } else {
                        chatEntity.setShowTime(false);
                    }
                } else {
                    chatEntity.setShowTime(true);
                    chatEntity.setShowTime(chatEntity.getLtime());
                }
                chatList.add(chatEntity);
                chatAdapter.notifyDataSetChanged();
                if (chatList.size() - chatListView.getLastVisiblePosition() > 6) {
                    mTipCount++;
                    aq.id(R.id.btn_chat_tip).visible();
                    aq.id(R.id.tv_chat_count).text(String.valueOf(mTipCount));
                } else {
                    chatListView.setSelection(chatList.size() - 1);
                }
            }
        } else if(dataBase.getName().equals("EventDataOpenGallery")){
            EventDataOpenGallery eventData = (EventDataOpenGallery) dataBase;
            ArrayList<String> photosList = eventData.getFiles();
            if (photosList != null && !photosList.isEmpty()) {
                if (eventData.getActivity() == 12) {
                    String path = photosList.get(0);
                    Uri uri = Uri.parse("file://" + path);
                    Intent result = new Intent();
					result.setData(uri);
                    onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, RESULT_OK, result);
                }
            }
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Loads the page before the oldest loaded message, shifts currPlayPos by the page size,
        // and posts the rows to mHandler, which prepends them and ends the refresh.
        long lTime = -1;
        if (chatList.size() > 0) {
            lTime = chatList.get(0).getLtime();
        }

        dbGmAdapter.open();
        List<ChatRoomEntity> entitys = dbGmAdapter.queryMessageBefore(roomid, lTime, PAGE_SIZE);
        dbGmAdapter.close();

        if (currPlayPos != -1) {
            currPlayPos += entitys.size();
        }

        Message msg = mHandler.obtainMessage(INNER_MSG_LOAD_MORE, entitys);
        mHandler.sendMessage(msg);
    }
}
