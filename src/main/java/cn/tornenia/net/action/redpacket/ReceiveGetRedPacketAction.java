/*
 * Turns a server push saying someone grabbed a red packet into a local chat notice. It reads the
 * grabber, packet, target and completion flag from the body and acknowledges an offline delivery.
 * It then builds the notice text from a localized template and puts the user and packet ids in
 * front of it. The result is stored through the helper for that kind of chat and announced on the
 * EventBus, so an open chat screen can refresh.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;
import cn.tornenia.view.party.helper.ActivityMessageHelper;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveGetRedPacketAction extends BaseAction {

    @Override
    public void excute(PacketMessage mPacketMessage) throws Exception {
        // Missing numeric fields default to 0 and a missing name to the empty string. A body
        // without "targettype" therefore matches no case in the switch below, and nothing is
        // stored.
        JSONObject packetObject = getBodyObject(mPacketMessage);
        long userid = JSONHelper.getLong(packetObject, "userid", 0);
        String username = JSONHelper.getString(packetObject, "username", "");
        long packetid = JSONHelper.getLong(packetObject, "packetid", 0);
        long targetid = JSONHelper.getLong(packetObject, "targetid", 0);
        // 私聊=1 群聊=2 活动群聊=3 俱乐部群聊=4
        int targetType = JSONHelper.getInt(packetObject, "targettype", 0);
        // 0：继续抢 1：抢完
        int finished = JSONHelper.getInt(packetObject, "finished", 0);

        // A "_off" key marks a message delivered while offline, and its string value is the
        // message id sent back through offlineMessageFeedback. This runs before any branch, so the
        // message is acknowledged even when the target type is unknown.
        boolean isOff = packetObject.has("_off");
        if (isOff) {
            String msgid = packetObject.getString("_off");
            UserHelper.offlineMessageFeedback(msgid);
        }
        username = UserHelper.unicode2UTF(username);
        // The grabber is matched to the current user by user id. When the
        // grabber is the current user, "你" is shown instead of the name.
        if (userid == SysInfo.getUserid()) {
            username = "你";
        }
        // Stays empty when finished is neither 0 nor 1, so the stored notice then holds only the
        // id prefix.
        String content = "";
        if (finished == 0) {
            content = String.format(NightSeApplication.getAppContext()
                            .getString(R.string.lb_chat_redpacket_rob),
                    new Object[]{username});
        } else if (finished == 1) {
            content = String.format(NightSeApplication.getAppContext()
                            .getString(R.string.lb_chat_redpacket_finish),
                    new Object[]{username});
        }


        // Puts the ids in front of the text with "|" separators. For userid 42, packetid 7 and a
        // rob notice, the result is "42|7|" followed by the formatted text, which readers of
        // message type 106 can split apart again.
        content = userid + "|" + packetid + "|" + content;
        // Every branch saves the same content as message type 106 and posts an event with the new
        // row's id and its chat target, so a listener can find the row. A targetType outside 1 to
        // 4 saves and posts nothing.
        switch (targetType) {
            case 1:
                PrivateChatHelper pcHelper = new PrivateChatHelper();
                ChatEntity chatEntity = pcHelper.createPrivateMsg(106, content, targetid, true);
                EventBus.getDefault().post(new EventDataRmPrivate("EventDataRmPrivate", chatEntity.getId(), chatEntity.getTargetUserId()));
                break;
            case 2:
                GroupMessageHelper gmHelper = new GroupMessageHelper();
                GroupChatEntity groupChatEntity = gmHelper.createGroupChatEntity(targetid, 106, content, 1);
                EventBus.getDefault().post(new EventDataRmGroup("EventDataRmGroup", groupChatEntity.getMsgid(), groupChatEntity.getGroupid()));
                break;
            case 3:
                ActivityMessageHelper amHelper = new ActivityMessageHelper();
                ActivityChatEntity acCHatEntity = amHelper.createActivityMessage(targetid, content, 106, 1);
                EventBus.getDefault().post(new EventDataRmActivity("EventDataRmActivity", acCHatEntity.getMsgid(), acCHatEntity.getActivityid()));
                break;
            case 4:
                // 俱乐部群聊
                ClubMessageHelper cmHelper = new ClubMessageHelper();
                ChatEntity chatEntity1 = cmHelper.createClubMsg(targetid, content, 106, 2, true);

                EventBus.getDefault().post(new EventDataRmClub("EventDataRmClub", chatEntity1.getId(), chatEntity1.getClubid(), false));
                break;
        }
    }

}
