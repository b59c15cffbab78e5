/*
 * Handles the reply to a query for one user's own posts. Each entry of "list" becomes a
 * DynamicInfo with its author's UserInfo and an optional location, but no comments or praises are
 * parsed. Every post's type is forced to 4, and all authors are saved through UserInfoAdapter. The
 * attached Handler always gets one Message with the code in arg1 and, on success, the list in obj.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class queryDeclarationInfoListAction extends BaseAction {

    /**
     * 解析查询个人动态消息列表请求返回包及处理
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_queryDeclarationInfoList);
        msg.arg1 = doneCode;
        // An empty "list" still yields a non-null empty list and an empty save; a missing "list"
        // or a non-zero code leaves obj null.
        if (doneCode == 0 && body.has("list")) {
        	List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
        	List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        	
            final JSONArray list = body.getJSONArray("list");
            // Both key arrays are built once, before the loop, and reused for every entry.
            String[] convertField = new String[]{"scope", "infoid","userid", "username","shead", "sex",
            		"type", "content","resource", "time", "praiseid", 
            		"praise","comment","ressize", "addr", "npraise", "ncomment", "nplay"};
            // This author key list is the widest among these handlers; it adds "sign" as well as
            // income, height and tags.
            String[] convertUserInfoField = new String[]{"userid", "username", "shead","sex", "birthday","medal", "vip",
            		"income", "height", "tags", "sign"};
            for (int i = 0; i < list.length(); i++) {
                JSONObject target = list.getJSONObject(i);
                DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class,convertField);
                UserInfo userInfo = JSONHelper.json2Bean(target, UserInfo.class, convertUserInfoField);
                dynamicInfo.setUserInfo(userInfo);
                // "type" is converted through convertField first, so this assignment replaces the
                // server's value on every entry.
                dynamicInfo.setType(4);//个人动态的type设为4
                if(target.has("loc")){
					JSONObject locTarget = (JSONObject)JSONHelper.getObject(target, "loc");
					dynamicInfo.setLat(JSONHelper.getDouble(locTarget, "lat", 0.0));
					dynamicInfo.setLng(JSONHelper.getDouble(locTarget, "lng", 0.0));
				}
                dynamicInfosList.add(dynamicInfo);
                userInfoList.add(userInfo);
            }
            // The save covers the author of every entry and runs before the Handler is notified.
            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
            dbUserInfoAdapter.open();
            dbUserInfoAdapter.saveUsers(userInfoList);
            dbUserInfoAdapter.close();
            msg.obj = dynamicInfosList;
        }
        hd.sendMessage(msg);
    }
}
