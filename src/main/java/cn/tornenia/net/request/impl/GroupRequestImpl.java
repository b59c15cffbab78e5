/*
 * Builds the JSON bodies for group work (listing, membership, member roles, settings, complaints,
 * activity lookups and group chat messages) and passes each to
 * BaseRequest.sendRequestAttachSequence with its Command ID. Each method starts from
 * createPacketMessageBody, fills keys through JSONHelper and returns the send call's result,
 * except sendGroupMessage, which returns nothing. Usernames, aliases and most free text go through
 * UserHelper.UTF2Unicode before sending, while group names are always sent as given.
 * queryGroupUserList reads a stored member-list version from SharedPreferencesUtility; every other
 * value comes from the arguments or the current time.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class GroupRequestImpl extends BaseRequest implements GroupRequest{


    /**
     * The Pagination is handed to the sendRequestAttachSequence overload instead of being written
     * as page and count keys, so BaseRequest decides how paging reaches the packet. Both citycode
     * and selcitycode are sent as given.
     */
    @Override
    public int queryGroupList(String citycode,String selcitycode,Pagination pagination,Object...attachs)throws NetworkException{
        JSONObject groupObject = createPacketMessageBody();
        JSONHelper.putString(groupObject, "citycode", citycode);
        JSONHelper.putString(groupObject, "selcitycode", selcitycode);
        return sendRequestAttachSequence(Command.ID_queryGroupList, groupObject,pagination, attachs);
    }
    
    /**
     * Uses the same city keys as queryGroupList but no pagination, and calls the overload without
     * one.
     */
    @Override
    public int queryNewGroupList(String citycode,String selcitycode,Object...attachs)throws NetworkException{
        JSONObject groupObject = createPacketMessageBody();
        JSONHelper.putString(groupObject, "citycode", citycode);
        JSONHelper.putString(groupObject, "selcitycode", selcitycode);
        return sendRequestAttachSequence(Command.ID_queryNewGroupList, groupObject, attachs);
    }
    
    @Override
    public int getGroupInfo(long groupid,Object...attachs)throws NetworkException{
        JSONObject groupObject = createPacketMessageBody();
        JSONHelper.putLong(groupObject, "groupid", groupid);
        return sendRequestAttachSequence(Command.ID_getGroupInfo, groupObject, attachs);
    }
    
    /**
     * The version comes from the preference PREFERENCES_LOCAL_GROUPMEMBER_VERSION, with 0 as the
     * fallback argument. The key does not include groupid, so a query for any group sends the same
     * stored number.
     */
    @Override
    public int queryGroupUserList(long groupid,Object...attachs)throws NetworkException{
        int version = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION,0);
        JSONObject groupObject = createPacketMessageBody();
        JSONHelper.putLong(groupObject, "groupid", groupid);
        JSONHelper.putInt(groupObject, "version", version);
        return sendRequestAttachSequence(Command.ID_queryGroupUserList, groupObject, attachs);
    }
    
    /**
     * Like queryGroupList, this passes pagination to the overload rather than putting page and
     * count in the body.
     */
    @Override
    public int queryGroupAlbumList(long groupid,Pagination pagination,Object...attachs)throws NetworkException{
        JSONObject groupObject = createPacketMessageBody();
        JSONHelper.putLong(groupObject, "groupid", groupid);
        return sendRequestAttachSequence(Command.ID_queryGroupAlbumList, groupObject,pagination,attachs);
    }
    
    /**
     * groupid, username, shead, content and time come from chatEntity, while citycode and
     * groupname come from the arguments. username and content go through UTF2Unicode; groupname
     * does not.
     */
    @Override
    public int sendApplyJoinInGroup(String citycode,String groupname,GroupChatEntity chatEntity,Object...attachs)throws NetworkException{
        JSONObject groupObject = createPacketMessageBody();
        JSONHelper.putString(groupObject, "citycode", citycode);
        JSONHelper.putLong(groupObject, "groupid", chatEntity.getGroupid());
        JSONHelper.putString(groupObject, "groupname", groupname);
        JSONHelper.putString(groupObject, "username", UserHelper.UTF2Unicode(chatEntity.getUsername()));
        JSONHelper.putString(groupObject, "shead", chatEntity.getShead());
        JSONHelper.putString(groupObject, "content", UserHelper.UTF2Unicode(chatEntity.getContent()));
        JSONHelper.putLong(groupObject, "time", chatEntity.getTime());
        return sendRequestAttachSequence(Command.ID_sendApplyJoinInGroup, groupObject, attachs);
    }
    
    /**
     * Only the username is passed through UTF2Unicode; groupname is sent as given.
     */
    @Override
    public int sendQuitGroup(long groupid,String groupname,String username,Object...attachs)throws NetworkException{
        JSONObject groupObject = createPacketMessageBody();
        JSONHelper.putLong(groupObject, "groupid", groupid);
        JSONHelper.putString(groupObject, "groupname", groupname);
        JSONHelper.putString(groupObject, "username", UserHelper.UTF2Unicode(username));
        return sendRequestAttachSequence(Command.ID_sendQuitGroup, groupObject, attachs);
    }
    
    @Override
    public int getActivityInfo(long activityid,Object...attachs)throws NetworkException{
        JSONObject activityObject = createPacketMessageBody();
        JSONHelper.putLong(activityObject, "activityid", activityid);
        return sendRequestAttachSequence(Command.ID_getActivityInfo, activityObject,attachs);
    }
    
    /**
     * Builds the same body as getActivityInfo; only the command ID differs.
     */
    @Override
    public int getActivityOnlinePayResult(long activityid,Object...attachs)throws NetworkException{
        JSONObject activityObject = createPacketMessageBody();
        JSONHelper.putLong(activityObject, "activityid", activityid);
        return sendRequestAttachSequence(Command.ID_getActivityOnlinePayResult, activityObject,attachs);
    }
    
    /**
     * Sets seq from SysInfo.getCurrentTime() at send time rather than from the message, and takes
     * the sender profile from getUserInfo(), which must not be null. The result of
     * sendRequestAttachSequence is dropped because this method returns void.
     */
    @Override
    public void sendGroupMessage(int packetID,GroupMessage groupMessage,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "seq", SysInfo.getCurrentTime());
        JSONHelper.putLong(object, "userid", groupMessage.getUserInfo().getUserid());
        JSONHelper.putString(object, "username", UserHelper.UTF2Unicode(groupMessage.getUserInfo().getUsername()));
        JSONHelper.putString(object, "shead", groupMessage.getUserInfo().getShead());
        JSONHelper.putString(object, "birthday", groupMessage.getUserInfo().getBirthday());
        JSONHelper.putInt(object, "sex", groupMessage.getUserInfo().getSex());
        JSONHelper.putLong(object, "groupid", groupMessage.getGroupid());
        // only messages of type 4 have their content Unicode-escaped
        if(groupMessage.getType()==4){
            JSONHelper.putString(object, "content",UserHelper.UTF2Unicode(groupMessage.getContent()));
        }
        else{
            JSONHelper.putString(object, "content", groupMessage.getContent());
        }
        JSONHelper.putInt(object, "type", groupMessage.getType());
        JSONHelper.putLong(object, "time", groupMessage.getTime());
        JSONHelper.putLong(object, "ltime", groupMessage.getLtime());
        // alias goes through UTF2Unicode for every message type, unlike content.
        JSONHelper.putString(object, "alias", UserHelper.UTF2Unicode(groupMessage.getAlias()));
        JSONHelper.putDouble(object, "lng", groupMessage.getLng());
        JSONHelper.putDouble(object, "lat", groupMessage.getLat());
        sendRequestAttachSequence(Command.ID_sendGroupMessage, object,attachs);
    }
    
    /**
     * The value argument is sent under the key config, next to the userid and groupid it applies
     * to.
     */
    @Override
    public int configGroupChat(long userid,long groupid,int value,Object...attachs)throws NetworkException{
        JSONObject normichatObject = createPacketMessageBody();
        JSONHelper.putLong(normichatObject, "userid", userid);
        JSONHelper.putLong(normichatObject, "groupid", groupid);
        JSONHelper.putInt(normichatObject, "config", value);
        return this.sendRequestAttachSequence(Command.ID_configGroupChat, normichatObject,attachs);
    }
    
    /**
     * type is written with putLong, so the int is widened to long. complainText goes under the key
     * resource without UTF2Unicode.
     */
    @Override
    public int complainGroup(int type,String complainText,Object...objects)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "type", type);
        JSONHelper.putString(object, "resource", complainText);
        return this.sendRequestAttachSequence(Command.ID_complainGroup, object,objects);
    }
    
    /**
     * The alias is passed through UTF2Unicode, the same way sendGroupMessage sends it.
     */
    @Override
    public int setUserAlias(long groupid,String alias,Object...object)throws NetworkException{
        JSONObject object2 = createPacketMessageBody();
        JSONHelper.putLong(object2, "groupid", groupid);
        JSONHelper.putString(object2, "alias", UserHelper.UTF2Unicode(alias));
        return this.sendRequestAttachSequence(Command.ID_setUserAlias,object2 ,object);
    }
    
    /**
     * The member being removed is sent as tuserid; the acting user is not written to the body.
     */
    @Override
    public int sendRemoveGroupUser(long groupid,long userid,Object...object)throws NetworkException{
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "groupid",groupid);
        JSONHelper.putLong(body, "tuserid",userid);
        return this.sendRequestAttachSequence(Command.ID_sendRemoveGroupUser, body, object);
    }
    
    /**
     * userId becomes tuserid, username goes through UTF2Unicode, groupname is sent as given, and
     * type is passed through unchecked.
     */
    @Override
    public int sendPromoteGroupUser(long userId, String username,long groupId,String groupname,int type,Object...object)throws NetworkException{
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "tuserid", userId);
        JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(username));
        JSONHelper.putLong(body, "groupid", groupId);
        JSONHelper.putString(body, "groupname", groupname);
        JSONHelper.putInt(body, "type", type);
        return this.sendRequestAttachSequence(Command.ID_sendPromoteGroupUser, body, object);
    }
    
    /**
     * Each of intro, notice and admittance is added only if StringUtility.isNotBlank accepts it,
     * so only the fields the caller filled in are sent. For example, a call with only intro filled
     * sends groupid and intro.
     */
    @Override
    public int updateGroupInfo(long groupid,String intro,String notice,String admittance,Object...object)throws NetworkException{
        JSONObject object2 = createPacketMessageBody();
        JSONHelper.putLong(object2, "groupid", groupid);
        if(StringUtility.isNotBlank(intro)){
            JSONHelper.putString(object2, "intro", intro);
        }
        if(StringUtility.isNotBlank(notice)){
            JSONHelper.putString(object2, "notice", notice);
        }
        if(StringUtility.isNotBlank(admittance)){
            JSONHelper.putString(object2, "admittance", admittance);
        }
        return this.sendRequestAttachSequence(Command.ID_updateGroupInfo, object2, object);
    }
    
    /**
     * content is optional and, when present, goes through UTF2Unicode. reason and type are always
     * sent, whatever their values.
     */
    @Override
    public int sendApprovalJoinInGroup(long groupid,long tuserid,int type,String content,int reason,Object...object)throws NetworkException{
        JSONObject object2=createPacketMessageBody();
        JSONHelper.putLong(object2, "groupid", groupid);
        JSONHelper.putLong(object2, "tuserid", tuserid);
        JSONHelper.putInt(object2, "type", type);
        if(StringUtility.isNotBlank(content)){
            JSONHelper.putString(object2, "content", UserHelper.UTF2Unicode(content));
        }
        JSONHelper.putInt(object2, "reason", reason);
        return this.sendRequestAttachSequence(Command.ID_sendApprovalJoinInGroup, object2,object);
    }
    
    @Override
    public int getGroupShortInfo(long groupid,Object...object)throws NetworkException{
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "groupid", groupid);
        return this.sendRequestAttachSequence(Command.ID_getGroupShortInfo, body, object);
    }
    
    /**
     * orderby is sent as given; this method places no rule on its format.
     */
    @Override
    public int sortGroupUserList(long groupid,String orderby,Object... object)throws NetworkException{
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "groupid", groupid);
        JSONHelper.putString(body, "orderby", orderby);
        return this.sendRequestAttachSequence(Command.ID_sortGroupUserList, body, object);
    }

}
