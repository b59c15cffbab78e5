/*
 * Builds the JSON bodies for one-to-one messaging and the social graph (friends, invites,
 * blacklist, follows, fans, visitors, typing state and delivery feedback) and passes each to
 * BaseRequest.sendRequestAttachSequence with a Command ID. Most methods start from
 * createPacketMessageBody and name the other user with the key tuserid. getOfflineMessage,
 * queryBlacklist and queryAttentionLasttimeDynamicList instead call the overload that takes no
 * body. The void methods drop the send result, and all of them except sendMessage pass an empty
 * attachment array. The friend and self-attention lists send a version number stored through
 * SharedPreferencesUtility.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class IMRequestImpl extends BaseRequest implements IMRequest{

    /**
     * Reads the version from PREFERENCES_LOCAL_FRIEND_VERSION, with 0 as the fallback argument,
     * and sends it as the only key.
     */
    @Override
    public int queryFriendList(Object...attach)throws NetworkException{
        int version = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
        JSONObject object = createPacketMessageBody();
        JSONHelper.putInt(object, "version", version);
        return sendRequestAttachSequence(Command.ID_queryFriendList, object,attach);
    }
    
    @Override
    public int getOfflineMessage(Object...attach)throws NetworkException{
        return sendRequestAttachSequence(Command.ID_getOfflineMessage,attach);
    }
    
    /**
     * username goes through UTF2Unicode, while content and shead are sent as given.
     */
    @Override
    public int sendInvite(long userId, String username,String shead, String content,int sex,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        JSONHelper.putString(object, "content", content);
        JSONHelper.putString(object, "username", UserHelper.UTF2Unicode(username));
        JSONHelper.putString(object, "shead", shead);
        JSONHelper.putInt(object, "sex", sex);
        return sendRequestAttachSequence(Command.ID_sendInvite, object,attach);
    }
    
    /**
     * The text argument is sent as the UTF2Unicode-converted username and content as shead. type
     * is written with putLong, which widens it to long.
     */
    @Override
    public int sendInviteAccept(long userId, String text,String content, int type,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        JSONHelper.putLong(object, "type", type);
        JSONHelper.putString(object, "username",UserHelper.UTF2Unicode(text));
        JSONHelper.putString(object, "shead", content);
        return sendRequestAttachSequence(Command.ID_sendInviteAccept,object, attach);
    }
    
    @Override
    public int removeFriend(long userId,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        return sendRequestAttachSequence(Command.ID_sendRemoveFriend, object,attach);
    }
    
    @Override
    public int forbiddenUser(long userId,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        return sendRequestAttachSequence(Command.ID_sendForbiddenUser, object,attach);
    }
    
    /**
     * seq and time both come from obj.getTime(), so two messages with the same time carry the same
     * seq. username goes through UTF2Unicode while content and subcontent are sent as stored.
     * getIsFriend and getIsFirstChat become the keys friend and saysth.
     */
    @Override
    public void sendMessage(int packetID,UserMessage obj,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", obj.getTuserid());
        JSONHelper.putString(object, "content", obj.getContent());
        JSONHelper.putString(object, "username", UserHelper.UTF2Unicode(obj.getUsername()));
        JSONHelper.putString(object, "shead", obj.getShead());
        JSONHelper.putInt(object, "sex", obj.getSex());
        JSONHelper.putInt(object, "type", obj.getType());
        JSONHelper.putInt(object, "src", obj.getSrc());
        JSONHelper.putInt(object, "friend", obj.getIsFriend());
        JSONHelper.putInt(object, "saysth", obj.getIsFirstChat());
        JSONHelper.putLong(object, "seq", obj.getTime());
        JSONHelper.putLong(object, "time", obj.getTime());
        JSONHelper.putLong(object, "ltime", obj.getLtime());
        JSONHelper.putString(object, "subcontent", obj.getSubcontent());
        sendRequestAttachSequence(Command.ID_sendMessage,object,attach);
    }
    
    /**
     * Acknowledges a packet: packetId is written as an int under seq and status carries state. The
     * time is stamped from SysInfo.getCurrentTime() at call time.
     */
    @Override
    public void sendFeedback(long userId,int packetId,int state)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        JSONHelper.putInt(object, "seq", packetId);
        JSONHelper.putInt(object, "status", state);
        JSONHelper.putLong(object, "time", SysInfo.getCurrentTime());
        sendRequestAttachSequence(Command.ID_sendFeedback,object,new Object[0]);
    }
    
    /**
     * type is written with putLong, widening the int. The call takes no attachments and its result
     * is dropped.
     */
    @Override
    public void sendTypingState(long userId,int type)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        JSONHelper.putLong(object, "type", type);
        sendRequestAttachSequence(Command.ID_sendTypingState,object,new Object[0]);
    }
    
    @Override
    public int queryBlacklist(Object...attach)throws NetworkException{
        return  sendRequestAttachSequence(Command.ID_queryBlacklist,attach);
    }
    
    @Override
    public int removeBlacklist(long userId,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        return sendRequestAttachSequence(Command.ID_removeBlacklist,object,attach);
    }
    
    /**
     * The caller passes the offmsgs payload already serialized as a string. It is stored as a
     * string value, not as nested JSON.
     */
    @Override
    public void offlineMessageFeedback(String object)throws NetworkException{
        JSONObject object2 = createPacketMessageBody();
        JSONHelper.putString(object2, "offmsgs", object);
        sendRequestAttachSequence(Command.ID_offlineMessageFeedback,object2,new Object[0]);
    }
    
    /**
     * The version comes from PREFERENCES_LOCAL_USER_ATTENTION_VERSION, with 0 as the fallback
     * argument.
     */
    @Override
    public int querySelfAttentionList(Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        int version = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, 0);
        JSONHelper.putInt(object, "version", version);
        return sendRequestAttachSequence(Command.ID_querySelfAttentionList, object,attach);
    }
    
    /**
     * Paging arrives as raw page and count ints, not as a Pagination as in queryUserListVisitor.
     * Neither value is checked.
     */
    @Override
    public int queryFansList(long userId,int page,int count,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        JSONHelper.putInt(object, "page", page);
        JSONHelper.putInt(object, "count",count);
        return sendRequestAttachSequence(Command.ID_queryFansList, object,attach);
    }
    
    /**
     * Sends both the acting userid and the target tuserid, with type passed through unchecked.
     */
    @Override
    public int sendAttention(long userid, long tuserid,int type,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", tuserid);
        JSONHelper.putLong(object, "userid", userid);
        JSONHelper.putInt(object, "type",type);
        return sendRequestAttachSequence(Command.ID_sendAttention, object,attach);
    }
    
    @Override
    public int queryAttentionList(long userId,int page,int count,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", userId);
        JSONHelper.putInt(object, "page", page);
        JSONHelper.putInt(object, "count", count);
        return sendRequestAttachSequence(Command.ID_queryAttentionList, object,attach);
    }
    
    
    /**
     * Calls the overload that takes no body, the same way getOfflineMessage and queryBlacklist do.
     */
    @Override
    public int queryAttentionLasttimeDynamicList(Object...attach)throws NetworkException{
        return sendRequestAttachSequence(Command.ID_queryAttentionLasttimeDynamicList,attach);
    }
    
    /**
     * Reads page and count from pagination, which must not be null, and writes them into the body.
     */
    @Override
    public int queryUserListVisitor(long id,Pagination pagination,Object...attach)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", id);
        JSONHelper.putInt(object, "page", pagination.getPage());
        JSONHelper.putInt(object, "count", pagination.getCount());
        return sendRequestAttachSequence(Command.ID_queryUserListVisitor,object,attach);
    }

    /**
     * The body holds only the target tuserid; the result is the send call's return value.
     */
    @Override
    public int getTargetUserStatus(long tuserid,Object...attach) throws NetworkException {
   	 JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "tuserid", tuserid);
        return  sendRequestAttachSequence(Command.ID_getTargetUserStatus ,object,attach);
    }
    
}
