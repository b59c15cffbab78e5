/*
 * Turns a user-list reply into AttentionInfo objects for the Handler attached to the request. Each
 * JSON item is read twice, with two field sets: once into an AttentionInfo and once into a
 * UserInfo. The UserInfo is linked into the AttentionInfo and also cached in the local user table.
 * A message is always sent, whether the call succeeded or not.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取得关注列表Action
 */
public class QueryAttentionListAction extends BaseAction{

    /**
     * Parses the attention list (10225, or the fans list 10221), caches each user's profile, and
     * replies to the handler with the command as the message's what.
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int doneCode=getReturnCode(body);
        Handler hd=(Handler)getAttatchment(packet);
        // Because what is the packet's own command id, one Handler can tell which list request
        // this reply answers.
        Message msg=hd.obtainMessage(packet.getCommandId());
        msg.arg1=doneCode;

        // On a non-zero code, or when "list" is absent, obj stays null, so the handler has to
        // accept a null obj.
        if(doneCode==0){//成功
            List<AttentionInfo> attentionInfoList=new ArrayList<AttentionInfo>();
            List<UserInfo> useInfoList=new ArrayList<UserInfo>();

            if(body.has("list")){
                JSONArray list=body.getJSONArray("list");
                String[] attentionInfoField=new String[]{"userid", "username",
                        "sex", "shead", "contract", "status"};
                String[] userInfoField=new String[]{"userid", "username", "sex",
                        "shead", "contract", "status", "medal", "birthday", "tags", "sign", "vip"};
                for(int i=0;i<list.length();i++){
                    JSONObject item=list.getJSONObject(i);
                    // The AttentionInfo field set is a subset of the UserInfo one. Medal,
                    // birthday, tags, sign and vip reach it only through the linked UserInfo.
                    AttentionInfo attentionInfo= JSONHelper.json2Bean(item, AttentionInfo.class, attentionInfoField);
                    UserInfo userInfo=JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
                    // createtime comes from the item's "time" field, which neither field set
                    // includes.
                    attentionInfo.setCreatetime(JSONHelper.getLong(item,"time"));
                    attentionInfo.setUserInfo(userInfo);
                    attentionInfoList.add(attentionInfo);
                    useInfoList.add(userInfo);
                }

                // An empty "list" skips the database but still sends an empty list as obj, not
                // null.
                if(useInfoList.size()>0){
                    UserInfoAdapter dbAdapter=new UserInfoAdapter(NightSeApplication.getAppContext());
                    dbAdapter.open();
                    dbAdapter.saveUsers(useInfoList);
                    dbAdapter.close();
                }
                msg.obj=attentionInfoList;
            }
        }
        hd.sendMessage(msg);
    }
}
