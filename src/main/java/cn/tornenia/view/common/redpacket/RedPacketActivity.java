/*
 * Screen for opening a red packet, fed by the launching intent's grab result and sender details.
 * The intent's done code picks the initial state, and only code 0 lets the user tap the head. The
 * tap plays a flip animation and a particle burst, and the grab request goes out when the
 * animation ends. mHandler takes the reply: on success it records a "got packet" chat message in
 * the matching conversation and opens the detail screen; otherwise it redraws the state from the
 * returned code. The onCreate order matters, because updateView creates the animator that
 * setListeners then attaches to.
 */
package cn.tornenia.view.common.redpacket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.event.EventDataRmChatRoom;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.homeview.helper.ChatRoomMessageHelper;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;
import cn.tornenia.view.party.helper.ActivityMessageHelper;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.plattysoft.leonids.ParticleSystem;

import org.simple.eventbus.EventBus;

public class RedPacketActivity extends BaseActivity {

    private Context mContext;
    private ObjectAnimator envelopeAnimator;

    private ImageView redpacket_send_head, redpacket_send_head_open;

    /**
     * Flip animation length in milliseconds, passed to setDuration.
     */
    private int duration = 1500;
    /**
     * A type of 2 picks a different tip text and shows the see-others button in the failure
     * states. msgtype picks the conversation kind in saveMessageAndNotify (1 private, 2 group, 3
     * activity, 4 club, 5 chat room).
     */
    private int prepareGetRedPacket_type, msgtype;
    /**
     * Id of the conversation the message is added to; -1 when the extra is missing.
     */
    private long targetid;

    /**
     * The -1 default matches no branch of updateView, so a missing code leaves the layout as
     * inflated and wires no tap on the head.
     */
    private int prepareGetRedPacket_doneCode = -1;
    private String prepareGetRedPacket_message = "";
    private String prepareGetRedPacket_shead = "";
    private String prepareGetRedPacket_name = "";
    /**
     * The packet id and the sender's user id are forwarded to the detail screen, and the packet id
     * also goes into the grab request.
     */
    private long prepareGetRedPacket_packetid = -1;
    private long prepareGetRedPacket_userid = -1;

    /**
     * Built lazily and only once, so later taps do not start another emitter.
     */
    private ParticleSystem mParticleSystem = null;

    private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
    private UserInfo mUserInfo;

    /**
     * The reply's done code arrives in arg1, and only ID_SendGetRedPacket messages are handled.
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int donecode = msg.arg1;
            if (msg.what == Command.ID_SendGetRedPacket) {
                if (donecode == 0) {
                    // The message is stored before finish(), which removes this screen so going
                    // back returns to the chat instead of the opened packet.
                    saveMessageAndNotify();
                    Intent i = new Intent(RedPacketActivity.this, RedPacketDetailActivity.class);
                    i.putExtra("userid", prepareGetRedPacket_userid);
                    i.putExtra("packetid", prepareGetRedPacket_packetid);
                    startActivity(i);
                    finish();
                } else {
                    // Non-zero reply codes use the same mapping as the intent code. For example,
                    // 109033 shows the invalid text and the blocking dialog.
                    updateView(donecode);
                }
            }

        }
    };

    /**
     * Adds a "got packet" entry to the conversation that holds the packet and announces it on the
     * default EventBus.
     */
    private void saveMessageAndNotify() {
        //自己不需要将消息添加到最近会话里面
        if(prepareGetRedPacket_userid != SysInfo.getUserid()) {
            String message = String.format(getString(R.string.lb_chat_redpacket_get), prepareGetRedPacket_name);
            // Prefixes the sender and packet ids, e.g. userid 12 and packetid 345 give "12|345|"
            // followed by the formatted text.
            message = prepareGetRedPacket_userid + "|" + prepareGetRedPacket_packetid + "|" + message;
            // Any msgtype outside 1 to 5, including the default -1, adds nothing and posts no
            // event.
            switch (msgtype) {
                case 1: {
                    PrivateChatHelper pcHelper = new PrivateChatHelper();
                    ChatEntity entity = pcHelper.createPrivateMsg(106, message, targetid, true);
                    // The event carries the new entity's id and its conversation id.
                    EventBus.getDefault().post(new EventDataRmPrivate("EventDataRmPrivate", entity.getId(), entity.getTargetUserId()));
                }
                break;
                case 2: {// 群聊
                    GroupMessageHelper gmHelper = new GroupMessageHelper();
                      GroupChatEntity entity_group = gmHelper.createGroupChatEntity(targetid, 106, message, 4);
                    EventBus.getDefault().post(new EventDataRmGroup("EventDataRmGroup", entity_group.getMsgid(), entity_group.getGroupid()));
                }
                break;
                case 3: {// 活动
                    ActivityMessageHelper amHelper = new ActivityMessageHelper();
                    ActivityChatEntity entity_activity = amHelper.createActivityMessage(targetid, message, 106, 4);
                    EventBus.getDefault().post(new EventDataRmActivity("EventDataRmActivity", entity_activity.getMsgid(), entity_activity.getActivityid()));
                }
                break;
                case 4: {// 球队
                    ClubMessageHelper cmHelper = new ClubMessageHelper();
                    ChatEntity entity_club = cmHelper.createClubMsg(targetid, message, 106, 2, true);
                    EventBus.getDefault().post(new EventDataRmClub("EventDataRmClub", entity_club.getId(), entity_club.getClubid(), true));
                }
                break;
                case 5: {// 聊天室
                    ChatRoomMessageHelper crmHelper = new ChatRoomMessageHelper();
                    ChatRoomEntity chatRoomEntity = crmHelper.createChatRoomMessage(targetid, message, 106, 4);
                    EventBus.getDefault().post(new EventDataRmChatRoom("EventDataRmChatRoom", chatRoomEntity.getMsgid(), chatRoomEntity.getRoomid()));
                }
                break;
            }
        }
    }

    /**
     * initData must run first, since initView and setListeners read the fields it fills.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket);

        initData();
        initView();
        setListeners();
    }

    private void initData() {
        mContext = this;
        // Every extra has a -1 default; the string extras are used as they arrive.
        prepareGetRedPacket_doneCode = getIntent().getIntExtra("donecode", -1);
        prepareGetRedPacket_message = getIntent().getStringExtra("content");
        // The content and username extras go through unicode2UTF before display.
        prepareGetRedPacket_message = UserHelper.unicode2UTF(prepareGetRedPacket_message);
        prepareGetRedPacket_shead = getIntent().getStringExtra("shead");
        prepareGetRedPacket_name = getIntent().getStringExtra("username");
        prepareGetRedPacket_name = UserHelper.unicode2UTF(prepareGetRedPacket_name);
        prepareGetRedPacket_packetid = getIntent().getLongExtra("packetid", -1);
        prepareGetRedPacket_userid = getIntent().getLongExtra("userid", -1);
        prepareGetRedPacket_type = getIntent().getIntExtra("type", -1);

        msgtype=this.getIntent().getIntExtra("msgtype", -1);
        targetid=this.getIntent().getLongExtra("targetid",-1L);

        // Opens the user table, reads the current user's record and closes it again.
        // sendGetRedPacket needs that record's username.
        UserInfoAdapter userInfoAdapter = new UserInfoAdapter(mContext);
        userInfoAdapter.open();
        mUserInfo = userInfoAdapter.getUserInfoById(SysInfo.getUserid());
        userInfoAdapter.close();
    }

    private void initView() {
        redpacket_send_head_open = (ImageView) findViewById(R.id.redpacket_send_head_open);
        redpacket_send_head = (ImageView) findViewById(R.id.redpacket_send_head);

        String headImgUrl = FileUtility.getFileURL(prepareGetRedPacket_shead, 2);
        // The head image is loaded with rounding.
        ImageLoaderUtil.loadImageWithRound(redpacket_send_head, -1, new String[]{headImgUrl});

        // The initial state comes from the intent code; later states come from reply codes in
        // mHandler.
        updateView(prepareGetRedPacket_doneCode);

    }

    /**
     * Each state comes in a pair of codes (10903x or 10904x) that share one display. Codes not
     * listed, such as -1, change nothing.
     */
    private void updateView(int donecode) {
        if (donecode == 0) {// 可以抢了
            redpacket_send_head_open.setVisibility(View.VISIBLE);

            aq.id(R.id.redpacket_send_txt).visible();

            if (prepareGetRedPacket_type == 2) {
                aq.id(R.id.redpacket_send_txt).text(R.string.redpacket_tip_type2);
            } else {
                aq.id(R.id.redpacket_send_txt).text(R.string.redpacket_tip_type01);
            }

            // Rotates the opening head around Y from 0 to 180 and back to 0. This is the only
            // place the animator is created, so it exists only when code 0 has been shown.
            envelopeAnimator = ObjectAnimator.ofFloat(redpacket_send_head_open, "rotationY",
                    0, 180, 0).setDuration(duration);

            // The see-others button is hidden while the packet can still be grabbed.
            aq.id(R.id.redpacket_see_others).gone();
            aq.id(R.id.redpacket_send_tip).text(prepareGetRedPacket_message);
            aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
        } else if (donecode == 109031 || donecode == 109041) {// 过期
            redpacket_send_head_open.setVisibility(View.INVISIBLE);
            aq.id(R.id.redpacket_send_txt).invisible();
            if (prepareGetRedPacket_type == 2) {
                aq.id(R.id.redpacket_see_others).visible();
            } else {
                aq.id(R.id.redpacket_see_others).gone();
            }
            // The expired, already-grabbed and emptied states differ only in this tip text; the
            // emptied state also shows a dialog.
            aq.id(R.id.redpacket_send_tip).text(R.string.redpacket_outdate);
            aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
        } else if (donecode == 109032 || donecode == 109042) {// 已经抢过
            redpacket_send_head_open.setVisibility(View.INVISIBLE);
            aq.id(R.id.redpacket_send_txt).invisible();
            if (prepareGetRedPacket_type == 2) {
                aq.id(R.id.redpacket_see_others).visible();
            } else {
                aq.id(R.id.redpacket_see_others).gone();
            }
            aq.id(R.id.redpacket_send_tip).text(R.string.redpacket_not_grap);
            aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
        } else if (donecode == 109033 || donecode == 109043) {// 红包被抢光
            redpacket_send_head_open.setVisibility(View.INVISIBLE);
            aq.id(R.id.redpacket_send_txt).invisible();
            if (prepareGetRedPacket_type == 2) {
                aq.id(R.id.redpacket_see_others).visible();
            } else {
                aq.id(R.id.redpacket_see_others).gone();
            }
            aq.id(R.id.redpacket_send_tip).text(R.string.redpacket_invalid);
            aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);

            // The dialog keeps the user here until OK, which closes the screen.
            showInvalidRed();
        } else if (donecode == 109034 || donecode == 109044) {// 5次验证失败
            redpacket_send_head_open.setVisibility(View.INVISIBLE);
            aq.id(R.id.redpacket_send_txt).invisible();
            // The see-others button is always hidden here, whatever the packet type.
            aq.id(R.id.redpacket_see_others).gone();
            aq.id(R.id.redpacket_send_tip).text(R.string.redpacket_invalid);
            aq.id(R.id.redpacket_send_username).text(prepareGetRedPacket_name);
            showFiveErrorRed();
        }

    }

    /**
     * Cannot be cancelled, so the back key does not dismiss it; OK finishes the activity.
     */
    private void showFiveErrorRed() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.lb_alert).setMessage(R.string.redpacket_fiveerror)
                .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showInvalidRed() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.lb_alert).setMessage(R.string.redpacket_invalid)
                .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setListeners() {
        // Decided by the intent code, not by later replies. The animator exists only when that
        // code was 0, so that is the only case where the head can be tapped. The see-others
        // button is wired in every case, since a grab reply can show it too.
        if (prepareGetRedPacket_doneCode == 0) {
            // The grab request is tied to the end of the flip, not to the tap itself, so the
            // animation always plays first.
            envelopeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    sendGetRedPacket();
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });

            redpacket_send_head_open.setOnClickListener(onClickListener);
        }
        aq.id(R.id.redpacket_see_others).clicked(onClickListener);
        aq.id(R.id.redpacket_close_btn).clicked(onClickListener);

    }

    /**
     * One listener is shared by all three views and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i;
            switch (v.getId()) {
                case R.id.redpacket_close_btn:// 关闭
                    finish();
                    break;
                case R.id.redpacket_see_others:// 看看别人手气
                    // Opens the detail screen with the same two extras as a successful grab, then
                    // finishes.
                    i = new Intent(mContext, RedPacketDetailActivity.class);
                    i.putExtra("userid", prepareGetRedPacket_userid);
                    i.putExtra("packetid", prepareGetRedPacket_packetid);
                    startActivity(i);
                    finish();
                    break;
                case R.id.redpacket_send_head_open:// 开启
                    // 红包拆解动画
                    envelopeAnimator.start();
                    startParticle();
                    break;
                default:
                    break;
            }
        }
    };

    private void startParticle() {
        if (mParticleSystem == null) {
            // Up to 10 gold particles at once, each living 3000 ms.
            mParticleSystem = new ParticleSystem(this, 10, R.drawable.gold, 3000L);
            // A small acceleration at 90 degrees pulls particles downward, while the speed range
            // gives them only a downward start.
            mParticleSystem.setAcceleration(0.00013f, 90);
            mParticleSystem.setSpeedByComponentsRange(0f, 0f, 0.1f, 0.2f);
            mParticleSystem.setFadeOut(200, new AccelerateInterpolator());
            mParticleSystem.setRotationSpeedRange(0, 360);

            // Emits from the bottom edge of the emiter_top view at 10 particles per second for
            // 2000 ms.
            mParticleSystem.emitWithGravity(aq.id(R.id.emiter_top).getView(), Gravity.BOTTOM, 10, 2000);
        }
    }

    // 发送领取红包请求
    private void sendGetRedPacket() {

        try {
            // The reply goes to mHandler. A NetworkException is only logged, so the screen keeps
            // its current state with no reply.
            mRedPacketRequest.sendGetRedPacket(mUserInfo.getUsername(), prepareGetRedPacket_packetid, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

}
