/*
 * Saves a friend-list reply into the local database and passes the friend entries to an optional
 * Handler. Every item becomes a UserInfo, saved as a profile, and a FriendInfo, saved as a friend
 * owned by the current user. Friends are written on every successful reply; there is no version
 * comparison. The server's version, when present, is recorded in preferences.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询好友列表响应Action
 */
public class QueryFriendListAction extends BaseAction {
    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = this.getBodyObject(packet);
        int doneCode=this.getReturnCode(body);
        Handler hd=(Handler)this.getAttatchment(packet);

        Message msg=null;
        if(hd!=null){
            msg=hd.obtainMessage(Command.ID_queryFriendList);
            msg.arg1=doneCode;
        }

        if(doneCode==0){//成功
            List<UserInfo> useInfoList=new ArrayList<UserInfo>();
            List<FriendInfo> friendList=new ArrayList<FriendInfo>();
            // The adapter is created up front but opened only when "list" is present.
            UserInfoAdapter dbAdapter=new UserInfoAdapter(NightSeApplication.getAppContext());
            if(body.has("list")){
                JSONArray list=body.getJSONArray("list");
                String[] userInfoField=new String[]{"userid", "username", "sex",
                        "shead", "status", "medal", "birthday", "sign", "tags"};
                // A FriendInfo carries only the id, src and status. The profile details go to the
                // UserInfo.
                String[] friendInfoField=new String[]{"userid","src","status"};
                for(int i=0;i<list.length();i++){
                    JSONObject item=list.getJSONObject(i);
                    UserInfo userInfo= JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
                    FriendInfo friendInfo=JSONHelper.json2Bean(item, FriendInfo.class, friendInfoField);
                    useInfoList.add(userInfo);
                    friendList.add(friendInfo);
                }
                dbAdapter.open();
                if(useInfoList.size()!=0){
                    dbAdapter.saveUsers(useInfoList);
                }
                if(friendList.size()!=0){
                    dbAdapter.saveFriends(friendList, SysInfo.getUserid());
                }
                dbAdapter.close();
                // Unlike the blacklist reply, "version" is optional here and is stored without
                // comparing it to the previous value.
                if(body.has("version")) {
                    int version = body.getInt("version");
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, version);
                }
            }
            // On success without a "list", the Handler still gets the message, with an empty list
            // as obj. A failure code sends nothing.
            if(hd!=null){
                msg.obj=friendList;
                hd.sendMessage(msg);
            }
        }

    }


}
