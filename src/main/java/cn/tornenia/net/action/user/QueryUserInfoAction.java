/*
 * Handles the reply to looking up a user by id. On success, the listed keys are mapped into a
 * UserInfo, saved to the user table and given any location from "loc". The Handler attached to the
 * request then receives Command.ID_queryUserInfo, with the return code in arg1 and the UserInfo in
 * obj, or null in obj on failure. Its key list is shorter than the full profile request's, so
 * fields such as height or vip are not read here.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 通过ID查询用户资料
 */
public class QueryUserInfoAction extends BaseAction {

    @Override
    public void excute(PacketMessage mpacket) throws Exception {
        JSONObject jsonObj = this.getBodyObject(mpacket);
        int returnCode = this.getReturnCode(jsonObj);
        UserInfo userInfo = null;
        if (returnCode == Constants.DONECODE_SUCCESS) {
            // 成功

            String[] convertField = new String[]{"userid",
                    "username", "birthday", "prov", "city", "sign",
                    "starsign", "intro", "sex", "club", "shead", "bhead",
                    "createtime", "tags", "starsign", "emotion", "photos",
                    "status", "industry", "job", "contract", "vehicleshow",
                    "vehicles", "impress", "dynamicphoto", "npraise", "nplay",
                    "nattention", "nfans", "bgpic", "medal", "grouplist",
                    "activitylist"};

            userInfo = JSONHelper.json2Bean(jsonObj, UserInfo.class, convertField);

            UserInfoAdapter dbAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
            dbAdapter.open();
            dbAdapter.saveUsers(userInfo);
            dbAdapter.close();
            // The location values are set on the same object that goes to the handler below;
            // missing values inside "loc" default to 0.
            if (jsonObj.has("loc")) {
                // 附带位置信息
                JSONObject locObject = jsonObj.getJSONObject("loc");
                userInfo.setLat(JSONHelper.getDouble(locObject, "lat", 0));
                userInfo.setLng(JSONHelper.getDouble(locObject, "lng", 0));
                // 添加最后更新时间
                userInfo.setLatesttime(JSONHelper.getLong(locObject, "latesttime", 0));


            }
        }

        Handler hd = (Handler) this.getAttatchment(mpacket);
        Message msg = hd.obtainMessage(Command.ID_queryUserInfo, userInfo);
        msg.arg1 = returnCode;
        hd.sendMessage(msg);

    }

}
