/*
 * Handles a server push that hands out a five-spot probe. After acknowledging an offline delivery,
 * it maps the body twice: into a UserInfo with id, avatar and sex, and into a Chat5UserInfo with
 * type and purpose. It joins the two and posts the result on the EventBus, and nothing is saved
 * locally.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.event.EventDataReceivePublishFivespot;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 接收派发5点探子
 */
public class ReceivePublishFivespotAction extends BaseAction {

    @Override
    public void excute(PacketMessage mPacketMessage) throws Exception {
        JSONObject dataObject = getBodyObject(mPacketMessage);
        // json2Bean copies only these named keys, so a new server field must be added here before
        // it reaches the posted object.
        String[] userInfoFileds = new String[]{"userid", "shead", "sex"};
        String[] chatFileds = new String[]{"type", "purpose"};

        boolean isOff = dataObject.has("_off");
        if (isOff) {
            String msgid = dataObject.getString("_off");
            UserHelper.offlineMessageFeedback(msgid);
        }

        UserInfo userInfo = JSONHelper.json2Bean(dataObject, UserInfo.class, userInfoFileds);
        Chat5UserInfo chat5UserInfo = JSONHelper.json2Bean(dataObject, Chat5UserInfo.class, chatFileds);
        chat5UserInfo.setUserInfo(userInfo);
        EventBus.getDefault().post(new EventDataReceivePublishFivespot("EventDataReceivePublishFivespot", chat5UserInfo));
    }

}
