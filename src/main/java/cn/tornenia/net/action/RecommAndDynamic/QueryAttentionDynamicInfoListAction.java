/*
 * Handles the server's reply to a query for the feed of followed users. Each entry of the reply's
 * "list" array becomes a DynamicInfo that carries its author's UserInfo, optional comment and
 * praise lists and an optional location. All collected authors are then stored through
 * UserInfoAdapter, and one Message goes to the Handler attached to the packet. That Message is
 * sent whatever the return code: arg1 holds the code, and obj holds the list only on success.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAttentionDynamicInfoListAction extends BaseAction {

    /**
     * 解析查询关注动态消息列表请求返回包及处理
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        // The attachment must be a Handler, or the cast throws ClassCastException; it is the only
        // path by which results reach the caller.
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        // obtainMessage takes a pooled Message whose what is this command's ID, so the receiver
        // can tell this reply from others on the same Handler; obj stays null unless the success
        // branch fills it.
        Message msg = hd.obtainMessage(Command.ID_queryAttentionDynamicInfoList);
        msg.arg1 = doneCode;
        // A zero code without a "list" key sends a Message with a null obj. An empty array sends
        // an empty list and still runs the user save below.
        if (doneCode == 0 && body.has("list")) {
        	List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
        	List<UserInfo> userInfoList = new ArrayList<UserInfo>();
            final JSONArray list = body.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject target = list.getJSONObject(i);
                DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class,
                        new String[]{"scope", "infoid", "userid", "username", "shead",
                                "sex", "type", "content", "resource", "time",
                                "praiseid","praise","comment", "ressize", "addr",
                                "npraise", "ncomment", "nplay"});
                // The same entry object feeds both beans: the post keys go to DynamicInfo, and the
                // author keys, including birthday and medal, go to UserInfo.
                UserInfo userInfo = JSONHelper.json2Bean(target, UserInfo.class,
                        new String[]{"userid", "username", "shead",
                                "sex", "birthday","medal"});
                dynamicInfo.setUserInfo(userInfo);
                if (target.has("comments")) {
                	JSONArray commentsArray = target.getJSONArray("comments");
                	List<ReplyInfoEntity> commentList = new ArrayList<ReplyInfoEntity>();
                	for(int j = 0; j < commentsArray.length(); j++){
                		JSONObject commentJson = commentsArray.getJSONObject(j);
                		ReplyInfoEntity replyInfo = JSONHelper.json2Bean(commentJson, ReplyInfoEntity.class,
                                new String[]{"replyid", "userid", "username"
                                		, "shead", "tuserid", "content", "time"});
                		// Comments get type 1 and praises below get type 0, so the two kinds stay
                		// distinguishable once both are ReplyInfoEntity objects; both get
                		// interfaceflag 1.
                		replyInfo.setInterfaceflag(1);
                		replyInfo.setType(1);  
                		commentList.add(replyInfo);
                	}
                	dynamicInfo.setCommentsList(commentList);
                }
                if (target.has("praises")) {
                	JSONArray praisesArray = target.getJSONArray("praises");
                	List<ReplyInfoEntity> praiseList = new ArrayList<ReplyInfoEntity>();
                	for(int j = 0; j < praisesArray.length(); j++){
                		JSONObject praiseJson = praisesArray.getJSONObject(j);
                		ReplyInfoEntity replyInfo = JSONHelper.json2Bean(praiseJson, ReplyInfoEntity.class,
                                new String[]{"replyid", "userid", "username"
                                		, "shead", "time"});
                		replyInfo.setInterfaceflag(1);
                		replyInfo.setType(0);  
                		praiseList.add(replyInfo);
                	}
                	dynamicInfo.setPraisesList(praiseList);
                }
                // Without a "loc" object, lat and lng keep whatever DynamicInfo already holds;
                // with one, a missing coordinate falls back to the 0.0 passed here.
                if(target.has("loc")){
					JSONObject locTarget = (JSONObject)JSONHelper.getObject(target, "loc");
					dynamicInfo.setLat(JSONHelper.getDouble(locTarget, "lat", 0.0));
					dynamicInfo.setLng(JSONHelper.getDouble(locTarget, "lng", 0.0));
				}
                dynamicInfosList.add(dynamicInfo);
                userInfoList.add(userInfo);
            }
            // The save runs only after the whole array has parsed, and before sendMessage, so an
            // exception inside the loop skips both the save and the message.
            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
            dbUserInfoAdapter.open();
            dbUserInfoAdapter.saveUsers(userInfoList);
            dbUserInfoAdapter.close();
            msg.obj = dynamicInfosList;
        }
        hd.sendMessage(msg);
    }
}
