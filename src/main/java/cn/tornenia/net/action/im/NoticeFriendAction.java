/*
 * Handles a push saying the current user and buserid are now friends. It acknowledges any offline
 * receipt, then uses the message filter to drop repeats. For a message not seen before, it stores
 * buserid as a friend of the current user and asks the server for the full friend list.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 通知加为好友的Action
 */
public class NoticeFriendAction extends BaseAction {
    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = this.getBodyObject(packet);
        boolean isOff=body.has("_off");
        // The packet sequence and buserid are the keys the duplicate filter uses to spot a
        // repeated notice.
        int seq= this.getSequence(packet);
        long auserid=JSONHelper.getLong(body,"auserid", 0);
        long buserid=JSONHelper.getLong(body,"buserid", 0);

        //处理离线消息
        if(isOff){
            String _off=body.getString("_off");
            UserHelper.offlineMessageFeedback(_off);
        }

        //检查消息是否重复，重复则此消息无效
        MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(NightSeApplication.getAppContext());
        msgFilterAdapter.open();
        // A false return means this sequence/buserid pair was new; a true return means it was a
        // repeat. The filter adapter is closed on both branches before any other database work
        // starts.
        if(!msgFilterAdapter.checkOrInsert(10227L, seq, buserid, SysInfo.getCurrentLTime())){
            msgFilterAdapter.close();
            UserInfoAdapter userAdapter=new UserInfoAdapter(NightSeApplication.getAppContext());
            userAdapter.open();
            // The friend row gets src 0 and status 1 and is stored with the current user as owner.
            FriendInfo buddyInfo=new FriendInfo();
            buddyInfo.setSrc(0);
            buddyInfo.setStatus(1);
            buddyInfo.setUserid(buserid);
            userAdapter.createUserFriend(SysInfo.getUserid(),buddyInfo);
            userAdapter.close();

            IMRequest imRequest=(IMRequest) ApplicationContext.getBean("imRequest");
            // The row written locally is followed by a refresh of the whole friend list from the
            // server.
            imRequest.queryFriendList();
        }else{
            msgFilterAdapter.close();
        }
    }
}
