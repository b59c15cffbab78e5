/*
 * Builds the JSON request bodies for tag-based discovery and for activity-tag chat rooms, and
 * hands each one to BaseRequest.sendRequestAttachSequence with a command ID from Command. Every
 * method that sends starts from createPacketMessageBody, adds its keys through JSONHelper, and
 * returns what the send call returns. The trailing attachs argument is passed along unchanged.
 * Paging goes into the body as page and count taken from the Pagination, and location keys are
 * read from the AMapLocation at call time. The class declares no fields, so nothing carries over
 * between calls and they can run in any order.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.find.ChatRoomMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.net.request.common.BaseRequest;

import com.amap.api.location.AMapLocation;

import org.json.JSONObject;

public class FindRequestImpl extends BaseRequest implements FindRequest{
    
    /**
     * Sends the tag id, page and count, the city code, and the longitude and latitude of
     * aMapLocation. Both aMapLocation and pagination are dereferenced without null checks, so a
     * null argument throws NullPointerException before anything is sent.
     */
    @Override
    public int findUserListByUserTag(int tagid,AMapLocation aMapLocation,Pagination pagination,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putInt(object, "tagid", tagid);
        JSONHelper.putInt(object, "page", pagination.getPage());
        JSONHelper.putInt(object, "count", pagination.getCount());
        JSONHelper.putString(object, "citycode", aMapLocation.getCityCode());
        JSONHelper.putDouble(object, "lng", aMapLocation.getLongitude());
        JSONHelper.putDouble(object, "lat", aMapLocation.getLatitude());
        return this.sendRequestAttachSequence(Command.ID_findUserListByUserTag, object, attachs);
    }
    
    /**
     * Uses the same body as findUserListByUserTag except for lng and lat: only the city code is
     * taken from aMapLocation here.
     */
    @Override
    public int findGroupListByUserTag(int tagid,AMapLocation aMapLocation,Pagination pagination,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putInt(object, "tagid", tagid);
        JSONHelper.putInt(object, "page", pagination.getPage());
        JSONHelper.putInt(object, "count", pagination.getCount());
        JSONHelper.putString(object, "citycode", aMapLocation.getCityCode());
        return this.sendRequestAttachSequence(Command.ID_findGroupListByUserTag, object, attachs);
    }
    
    /**
     * Adds a sex filter to the tag, paging and location keys. The value is sent as given, with no
     * range check in this method.
     */
    @Override
    public int findUserListByActivityTag(int tagid,int sex,AMapLocation aMapLocation,Pagination pagination,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putInt(object, "tagid", tagid);
        JSONHelper.putInt(object, "page", pagination.getPage());
        JSONHelper.putInt(object, "count", pagination.getCount());
        JSONHelper.putInt(object, "sex", sex);
        JSONHelper.putString(object, "citycode", aMapLocation.getCityCode());
        JSONHelper.putDouble(object, "lng", aMapLocation.getLongitude());
        JSONHelper.putDouble(object, "lat", aMapLocation.getLatitude());
        return this.sendRequestAttachSequence(Command.ID_findUserListByActivityTag, object, attachs);
    }
    
    /**
     * Carries exactly the keys of findUserListByActivityTag in a different insertion order, which
     * does not matter for a JSONObject. Only the command ID tells the two requests apart.
     */
    @Override
    public int findRoomListByActivityTag(int tagid,int sex,AMapLocation aMapLocation,Pagination pagination,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putInt(object, "tagid", tagid);
        JSONHelper.putInt(object, "page", pagination.getPage());
        JSONHelper.putInt(object, "count", pagination.getCount());
        JSONHelper.putString(object, "citycode", aMapLocation.getCityCode());
        JSONHelper.putInt(object, "sex", sex);
        JSONHelper.putDouble(object, "lng", aMapLocation.getLongitude());
        JSONHelper.putDouble(object, "lat", aMapLocation.getLatitude());
        return this.sendRequestAttachSequence(Command.ID_findRoomListByActivityTag, object, attachs);
    }
    
    /**
     * Identifies the room by roomid alone; nothing about the user goes into the body.
     */
    @Override
    public int sendQuitActivityTagRoom(long roomid,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "roomid", roomid);
        return this.sendRequestAttachSequence(Command.ID_sendQuitActivityTagRoom, object, attachs);
    }
    
    /**
     * Sends roomid and type as given; no check on type is made here.
     */
    @Override
    public int sendSwitchoverActivityTagRoom(long roomid,int type,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "roomid", roomid);
        JSONHelper.putInt(object, "type", type);
        return this.sendRequestAttachSequence(Command.ID_sendSwitchoverActivityTagRoom, object, attachs);
    }
    
    /**
     * Copies the sender profile from getUserInfo() and the room, content, timestamps and
     * coordinates from the message. Only the username goes through UserHelper.UTF2Unicode, while
     * content and roomname are sent as stored. getRoomlogo() is sent under the key logo.
     * getUserInfo() must not be null, or a NullPointerException is thrown before sending.
     */
    @Override
    public int sendActivityTagRoomMessage(ChatRoomMessage chatRoomMessage,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "userid", chatRoomMessage.getUserInfo().getUserid());
        JSONHelper.putString(object, "username", UserHelper.UTF2Unicode(chatRoomMessage.getUserInfo().getUsername()));
        JSONHelper.putString(object, "shead", chatRoomMessage.getUserInfo().getShead());
        JSONHelper.putString(object, "birthday", chatRoomMessage.getUserInfo().getBirthday());
        JSONHelper.putInt(object, "sex", chatRoomMessage.getUserInfo().getSex());
        JSONHelper.putLong(object, "roomid", chatRoomMessage.getRoomid());
        JSONHelper.putString(object, "content", chatRoomMessage.getContent());
        JSONHelper.putInt(object, "type", chatRoomMessage.getType());
        JSONHelper.putLong(object, "time", chatRoomMessage.getTime());
        JSONHelper.putLong(object, "ltime", chatRoomMessage.getLtime());
        JSONHelper.putDouble(object, "lng", chatRoomMessage.getLng());
        JSONHelper.putDouble(object, "lat", chatRoomMessage.getLat());
        JSONHelper.putLong(object, "roomid", chatRoomMessage.getRoomid());
        JSONHelper.putString(object, "roomname", chatRoomMessage.getRoomname());
        JSONHelper.putString(object, "logo", chatRoomMessage.getRoomlogo());
        return this.sendRequestAttachSequence(Command.ID_sendActivityTagRoomMessage, object, attachs);
    }
    
    /**
     * Reads only the user's username, sex and shead plus the roomid, so a message object without
     * content or time is enough to join. The username is passed through UserHelper.UTF2Unicode as
     * in sendActivityTagRoomMessage.
     */
    @Override
    public int sendJoinActivityTagRoom(ChatRoomMessage chatRoomMessage,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putString(object, "username", UserHelper.UTF2Unicode(chatRoomMessage.getUserInfo().getUsername()));
        JSONHelper.putInt(object, "sex", chatRoomMessage.getUserInfo().getSex());
        JSONHelper.putString(object, "shead", chatRoomMessage.getUserInfo().getShead());
        JSONHelper.putLong(object, "roomid", chatRoomMessage.getRoomid());
        return this.sendRequestAttachSequence(Command.ID_sendJoinActivityTagRoom, object, attachs);
    }
    
    @Override
    public int getActivityTagRoomShortInfo(long roomid,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "roomid", roomid);
        return this.sendRequestAttachSequence(Command.ID_getActivityTagRoomShortInfo, object, attachs);
    }
    
    @Override
    public int queryMatchUserList(AMapLocation aMapLocation,int sex,Object...attachs)throws NetworkException{
        return 0;
    }
    
    /**
     * Filters the room's members by sex, with paging from pagination; unlike the other list
     * requests here, it sends no location.
     */
    @Override
    public int queryActivityTagRoomUserList(long roomid,int sex,Pagination pagination ,Object...attachs)throws NetworkException{
        JSONObject object = createPacketMessageBody();
        JSONHelper.putLong(object, "roomid", roomid);
        JSONHelper.putInt(object, "sex", sex);
        JSONHelper.putInt(object, "page", pagination.getPage());
        JSONHelper.putInt(object, "count", pagination.getCount());
        return this.sendRequestAttachSequence(Command.ID_queryActivityTagRoomUserList, object, attachs);
    }

}
