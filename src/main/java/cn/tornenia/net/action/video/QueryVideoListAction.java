/*
 * Turns a video-list response packet into a list of DynamicInfo items and passes it, with the
 * packet's return code, to the Handler attached to the packet as message ID_queryVideoList. Each
 * JSON item fills both a DynamicInfo and a UserInfo. The UserInfo is linked to the item and saved
 * to the local user table. If the body has no "list", the handler still receives an empty list.
 */
package cn.tornenia.net.action.video;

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

public class QueryVideoListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = this.getBodyObject(packet);
        // The return code is read before parsing, so it is reported even when the body carries no
        // list.
        int doneCode = this.getReturnCode(body);

        // This list stays empty rather than null when "list" is absent, so the receiver can always
        // iterate msg.obj.
        List<DynamicInfo> list = new ArrayList<DynamicInfo>();
        if (body.has("list")) {
            JSONArray listArray = body.getJSONArray("list");
            // The same item object feeds both bean conversions, which is why userid, username,
            // shead and sex appear in both field arrays.
            final String[] convertField = new String[]{"scope", "infoid", "userid", "username", "shead", "sex", "type",
                    "content", "resource", "time", "praiseid", "praise", "comment", "ressize", "addr"
                    , "npraise", "ncomment", "nplay", "distance"};
            final String[] convertUserInfoField = new String[]{"userid", "username", "shead", "sex", "birthday", "medal"
                    , "vip", "imu", "income", "height"};
            // The adapter is opened once for the whole loop and closed after it.
            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
            dbUserInfoAdapter.open();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject target = listArray.getJSONObject(i);

                DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class, convertField);
                UserInfo userInfo = JSONHelper.json2Bean(target, UserInfo.class, convertUserInfoField);
                dynamicInfo.setUserInfo(userInfo);
                // Users are saved per item, so a user who posted several videos is saved once for
                // each of them.
                dbUserInfoAdapter.saveUsers(userInfo);
                list.add(dynamicInfo);
                // Items without "loc" keep DynamicInfo's own lat/lng; a "loc" missing one key gets
                // 0.0 for that key.
                if (target.has("loc")) {
                    JSONObject locTarget = (JSONObject) JSONHelper.getObject(target, "loc");
                    dynamicInfo.setLat(JSONHelper.getDouble(locTarget, "lat", 0.0));
                    dynamicInfo.setLng(JSONHelper.getDouble(locTarget, "lng", 0.0));
                }
            }

            dbUserInfoAdapter.close();
        }

        // The packet's attachment must be a Handler, or this cast throws ClassCastException.
        Handler hd = (Handler) this.getAttatchment(packet);
        Message msg = hd.obtainMessage(Command.ID_queryVideoList);
        msg.arg1 = doneCode;
        msg.obj = list;
        hd.sendMessage(msg);
    }

}
