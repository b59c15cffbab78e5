/*
 * Handles a server push saying a user took up a five-spot probe. The user's name, avatar and id
 * are decoded and saved to the user table. A Chat5LatestMessage stamped with the current time and
 * status 0 is then written to both the latest-message store and the five-spot latest-message
 * store. Each adapter is opened, used and closed in turn before the event is posted, so listeners
 * find the rows already written.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.Chat5LatestMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.chat5.Chat5LatestMessage;
import cn.tornenia.event.EventDatarRceiveTakeupFivespot;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 接收领取5点探子
 */
public class ReceiveTakeupFivespotAction extends BaseAction {

    @Override
    public void excute(PacketMessage mPacketMessage) throws Exception {
        JSONObject dataObject = getBodyObject(mPacketMessage);
        // userid,username,shead
        String[] userInfoFileds = new String[]{"username", "shead", "userid"};
        UserInfo userInfo = JSONHelper.json2Bean(dataObject, UserInfo.class, userInfoFileds);
        // The name arrives unicode-escaped and is converted before saving, so both the stored and
        // the posted name are readable text.
        userInfo.setUsername(UserHelper.unicode2UTF(userInfo.getUsername()));


        UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
                NightSeApplication.getAppContext());
        dbUserInfoAdapter.open();
        dbUserInfoAdapter.saveUsers(userInfo);
        dbUserInfoAdapter.close();

        // 保存数据到最近消息
        LatestMessageAdapter dbLatestMessageAdapter = new LatestMessageAdapter(
                NightSeApplication.getAppContext());
        dbLatestMessageAdapter.open();

        // One object, keyed by the taker's user id, is written to both tables, so both stores get
        // the same time and status.
        Chat5LatestMessage latestMessage = new Chat5LatestMessage();
        latestMessage.setUserid(userInfo.getUserid());
        latestMessage.setCreatetime(SysInfo.getCurrentTime());
        latestMessage.setStatus(0);
        dbLatestMessageAdapter.updateChat5Msg(latestMessage);
        dbLatestMessageAdapter.close();

        Chat5LatestMessageAdapter dbChat5LatestMessageAdapter = new Chat5LatestMessageAdapter(NightSeApplication.getAppContext());
        dbChat5LatestMessageAdapter.open();
        dbChat5LatestMessageAdapter.saveOrUpdate(latestMessage);
        dbChat5LatestMessageAdapter.close();

        EventBus.getDefault().post(new EventDatarRceiveTakeupFivespot("EventDatarRceiveTakeupFivespot", userInfo));
    }

}
