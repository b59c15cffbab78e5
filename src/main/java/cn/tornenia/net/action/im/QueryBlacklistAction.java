/*
 * Stores a blacklist reply and passes it to an optional Handler. Every item becomes a UserInfo,
 * which is saved as a profile, and a BlackInfo, which is a blocked entry. The blocked entries are
 * written only when the server's version differs from the version stored in preferences, and that
 * stored version is then updated. A message goes out only on success with a "list" present.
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
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询黑名单列表响应Action
 */
public class QueryBlacklistAction extends BaseAction {
    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = this.getBodyObject(packet);
        int doneCode=this.getReturnCode(body);
        Handler hd=(Handler)this.getAttatchment(packet);

        Message msg=null;
        // The Handler may be absent. Parsing and saving still happen; only the reply is skipped.
        if(hd!=null){
            msg=hd.obtainMessage(Command.ID_queryBlacklist);
            msg.arg1=doneCode;
        }

        // A failure code, or a missing "list", sends no message at all, even when a Handler is
        // attached.
        if(doneCode==0){//成功
            List<UserInfo> useInfoList=new ArrayList<UserInfo>();
            List<BlackInfo> blackInfoList=new ArrayList<BlackInfo>();
            if(body.has("list")){
                JSONArray list=body.getJSONArray("list");
                // The two field sets overlap only on identity and profile fields. Sign, tags and
                // vip go to the UserInfo, and status and time go to the BlackInfo.
                String[] userInfoField=new String[]{"userid", "username", "sex",
                        "shead", "birthday", "sign",
                        "tags", "vip"};
                String[] blackInfoField=new String[]{"userid", "username", "sex",
                        "shead", "birthday", "status", "time"};
                for(int i=0;i<list.length();i++){
                    JSONObject item=list.getJSONObject(i);
                    UserInfo userInfo= JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
                    BlackInfo blackInfo=JSONHelper.json2Bean(item, BlackInfo.class, blackInfoField);
                    useInfoList.add(userInfo);
                    blackInfoList.add(blackInfo);
                }
                UserInfoAdapter dbAdapter=new UserInfoAdapter(NightSeApplication.getAppContext());

                dbAdapter.open();
                if(useInfoList.size()!=0){
                    dbAdapter.saveUsers(useInfoList);
                }
                // Here "version" is required: org.json's getInt throws when the key is absent, and
                // that exception leaves excute.
                int version=body.getInt("version");
                int localVersion= SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION, 0);
                Log.i("version","version = "+version);
                Log.i("version","localVersion = "+localVersion);
                // Example: stored 3 and server 4 means the blocks are saved and 4 is stored.
                // Stored 4 and server 4 leaves the blocked table as it is, although profiles were
                // already saved above.
                if(localVersion!=version){
                    dbAdapter.saveBlocks(blackInfoList,SysInfo.getUserid());
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION, version);
                }
                dbAdapter.close();
                // The Handler receives the parsed list even when the version matched and no blocks
                // were written.
                if(hd!=null){
                    msg.obj=blackInfoList;
                    hd.sendMessage(msg);
                }
            }
        }
    }

}
