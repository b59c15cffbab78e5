package cn.tornenia.net.action.group;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.GroupChatActivity;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Stores an incoming group chat message, updates the conversation summary and unread count, and
 * notifies when this chat is not on screen.
 */
public class ReceiveGroupMessageAction extends BaseAction{
    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = this.getBodyObject(packet);
        int seq= this.getSequence(packet);
        boolean isOff=body.has("_off");
        String[] convertField=new String[]{"userid",
                "username", "shead", "sex",
                "birthday", "groupid", "content", "type", "time",
                "ltime","lng","lat"};
        GroupChatEntity chatEntity= JSONHelper.json2Bean(body,GroupChatEntity.class,convertField);
        // tuserid is always the local user, because this device is the receiver.
        chatEntity.setTuserid(SysInfo.getUserid());
        chatEntity.setStatus(1);
        // Username and content arrive unicode-escaped and are converted before any use, including
        // the mention check below.
        chatEntity.setUsername(UserHelper.unicode2UTF(chatEntity.getUsername()));
        chatEntity.setContent(UserHelper.unicode2UTF(chatEntity.getContent()));
        chatEntity.setSeq(seq);

        chatEntity.setLng(JSONHelper.getDouble(body,"lng",0));
        chatEntity.setLat(JSONHelper.getDouble(body,"lat",0));

        // Alias is optional; an empty string makes the notification fall back to the sender's
        // username.
        if(body.has("alias")){
            chatEntity.setGroupalias(UserHelper.unicode2UTF(JSONHelper.getString(body,"alias")));
        }else{
            chatEntity.setGroupalias("");
        }
        //记录用户信息
        String[] userFileds = new String[]{"userid", "username", "shead", "sex", "birthday"};
        // Sender profile from the same body; it is saved to the user table only for messages that
        // are not repeats.
        UserInfo userInfo = JSONHelper.json2Bean(body, UserInfo.class, userFileds);

        //处理离线消息
        if(isOff){
            // Acknowledgement happens before the repeat check, so a repeated offline message is
            // still acknowledged.
            String _off=body.getString("_off");
            UserHelper.offlineMessageFeedback(_off);
        }

        //检查消息是否重复，重复则此消息无效
        MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(NightSeApplication.getAppContext());
        msgFilterAdapter.open();
        // A true result marks a repeat keyed by sequence, sender and ltime; a repeat skips
        // everything below.
        if (!msgFilterAdapter.checkOrInsert(10516L,
                seq, chatEntity.getUserid(), chatEntity.getLtime())) {
            msgFilterAdapter.close();

            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
            dbUserInfoAdapter.open();
            // The local user's own record is read here so the mention check below can use its
            // username.
            UserInfo myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
            dbUserInfoAdapter.saveUsers(userInfo);
            dbUserInfoAdapter.close();

            //添加新的一行消息记录
            GroupMessageAdapter dbgGmAdapter=new GroupMessageAdapter(NightSeApplication.getAppContext());
            dbgGmAdapter.open();

            UserGroupAdapter dbUgAdapter=new UserGroupAdapter(NightSeApplication.getAppContext());
            dbUgAdapter.open();
            UserGroup userGroup=dbUgAdapter.queryUserGroupById(chatEntity.getGroupid());
            dbUgAdapter.close();

            //更新消息记录
            LatestMessageAdapter dbLmAdapter=new LatestMessageAdapter(NightSeApplication.getAppContext());
            dbLmAdapter.open();
            // The summary is first written with the incoming type and rewritten below if the
            // message mentions this user.
            dbLmAdapter.updateGroupMessage(chatEntity,userGroup.getGroupname());

            // Unread counting, the divider and notifications apply only when this chat cannot be
            // seen: screen locked, app in the background, or another activity on top.
            if(UIHelper.isScreenLocked(NightSeApplication.getAppContext())||
                    !UIHelper.isTopActivity(NightSeApplication.getAppContext())||
                    !SysInfo.isAtTop(GroupChatActivity.class)){

                int unReadCount=dbLmAdapter.getTotalUnreadByGroupid(chatEntity.getGroupid());
                boolean isSepereate=dbgGmAdapter.hasSeperateLined(chatEntity.getGroupid());
                LogUtil.info("ReceiveGroupMessageAction",
                        "groupid = "+chatEntity.getGroupid()+"unReadCount = "+unReadCount+"isSepereate = "+isSepereate);
                // A divider row is inserted only when the unread count is still zero and none
                // exists, marking where unread messages begin.
                if(unReadCount==0&&!isSepereate){
                    // The divider's ltime is one past the last stored message, e.g. 1000 gives
                    // 1001, so it sorts just after it.
                    long lastLTime=dbgGmAdapter.getLastMsgLTime(chatEntity.getGroupid());

                    GroupChatEntity chatEntitySeperate=createSeperateLineChatEntity(chatEntity.getGroupid(),
                            lastLTime);
                    long rowidSeperate=dbgGmAdapter.saveGroupMessage(chatEntitySeperate);
                    chatEntitySeperate.setMsgid(rowidSeperate);
                }

                // Incremented after the zero check above, so that check sees the count before this
                // message.
                dbLmAdapter.increaseGroupUnread(chatEntity.getGroupid());
                //显示通知栏消息
                if(!isOff&&userGroup.getConfig()== 1){
                    String notifyContent;
                    if(StringUtility.isNotBlank(chatEntity.getGroupalias())){
                        notifyContent=userGroup.getGroupname()+
                                "-"+chatEntity.getGroupalias()+":"+ chatEntity.getSimpleContent(NightSeApplication.getAppContext());
                    }else{
                        notifyContent=userGroup.getGroupname()+
                                "-"+chatEntity.getUsername()+":"+ chatEntity.getSimpleContent(NightSeApplication.getAppContext());
                    }

                    NotificationHelper.doNotify(chatEntity.getGroupid(),notifyContent,10);
                }
                String content=chatEntity.getContent();

                // Mentions match "@" plus the user's name and, when set, "@" plus the group alias.
                if(StringUtility.isBlank(userGroup.getAlias())){
                    if(content.contains("@"+myInfo.getUsername())){
                        // Type 59 reaches only the latest-message summary; it is reset to 0 before
                        // the message itself is saved.
                        chatEntity.setType(59);
                        dbLmAdapter.updateGroupMessage(chatEntity,userGroup.getGroupname());
                    }
                }else{
                    if(content.contains("@"+myInfo.getUsername())||content.contains("@"+userGroup.getAlias())){
                        chatEntity.setType(59);
                        dbLmAdapter.updateGroupMessage(chatEntity,userGroup.getGroupname());
                    }
                }
            }

            dbLmAdapter.close();
            //重置消息类型
            if(chatEntity.getType()== 59){
                chatEntity.setType(0);
            }
            long rowId=dbgGmAdapter.saveGroupMessage(chatEntity);
            dbgGmAdapter.close();

            if(chatEntity.getType()== 2){
                //图片单独下载
                FileUtility.downloadImage(chatEntity.getSmallUrl(),chatEntity.getSmallFilePath());
            }else if(chatEntity.getType()== 1){
                //语音单独下载
                String voiceUrl= FileUtility.getFileURL(chatEntity.getVoiceUuid(), 1);
                FileUtility.downloadVoice(voiceUrl,chatEntity.getVoiceFilePath());
            }

            //发出消息事件
            EventBus.getDefault().post(new EventDataRmGroup("EventDataRmGroup",rowId,chatEntity.getGroupid()));
        }


    }

    /**
     * Builds a local divider row of type 105 owned by the current user, with empty name and
     * avatar.
     */
    private GroupChatEntity createSeperateLineChatEntity(long groupid,long time){
        GroupChatEntity chatEntity=new GroupChatEntity();
        chatEntity.setType(105);
        chatEntity.setContent(NightSeApplication.getAppContext().getString(R.string.lb_gropchat_seperate_line));
        chatEntity.setLtime(time+1);
        chatEntity.setTuserid(SysInfo.getUserid());
        chatEntity.setUserid(SysInfo.getUserid());
        chatEntity.setGroupid(groupid);
        chatEntity.setShead("");
        chatEntity.setUsername("");
        return chatEntity;
    }
}
