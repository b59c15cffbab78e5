/*
 * Handles the server's reply to a nearby-feed query, building the same DynamicInfo structure as
 * the followed-users feed. In addition, each entry's "distance" is kept on the DynamicInfo, and a
 * wider set of author fields (tags, height, income, vip, imu) is kept on the UserInfo. Comments,
 * praises and a "loc" object are each optional per entry. After the loop, all authors are saved
 * through UserInfoAdapter, and one Message reaches the attached Handler with the return code in
 * arg1 and, on success, the list in obj.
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

public class QueryNearbyDynamicInfoListAction extends BaseAction {

    /**
     * 解析查询附近动态消息列表请求返回包及处理
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        // The packet's attachment is the Handler that receives the result; a non-Handler
        // attachment makes the cast throw.
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_queryNearbyDynamicInfoList);
        msg.arg1 = doneCode;
        // Both conditions are needed for obj to be set; a failing code or a missing "list" leaves
        // obj null, while arg1 still carries the code.
        if (doneCode == 0 && body.has("list")) {
        	List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
        	List<UserInfo> userInfoList = new ArrayList<UserInfo>();
            final JSONArray list = body.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject target = list.getJSONObject(i);
                // "distance" appears only in this key list among the feed handlers, so only nearby
                // results carry it.
                DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class,
                        new String[]{"scope", "infoid", "userid", "username", "shead",
                                "sex", "type", "content", "resource", "time",
                                "praiseid","praise", "comment", "ressize", "addr",
                                "npraise", "ncomment", "nplay", "distance"});
                // Author fields are read from the entry itself, not from a nested object, so the
                // userid, username, shead and sex keys feed both beans.
                UserInfo userInfo = JSONHelper.json2Bean(target, UserInfo.class,
                        new String[]{"userid", "username", "shead",
                                "sex", "birthday", "tags", "height",
                                "income", "vip", "imu"});
                dynamicInfo.setUserInfo(userInfo);
                if (target.has("comments")) {
                	JSONArray commentsArray = target.getJSONArray("comments");
                	List<ReplyInfoEntity> commentList = new ArrayList<ReplyInfoEntity>();
                	for(int j = 0; j < commentsArray.length(); j++){
                		JSONObject commentJson = commentsArray.getJSONObject(j);
                		ReplyInfoEntity replyInfo = JSONHelper.json2Bean(commentJson, ReplyInfoEntity.class,
                                new String[]{"replyid", "userid", "username"
                                		, "shead", "tuserid", "content", "time"});
                		// Every comment gets interfaceflag 1 and type 1; praises get type 0, which
                		// is what separates the two kinds within ReplyInfoEntity.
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
                if(target.has("loc")){
					// If "lat" or "lng" is absent inside "loc", 0.0 is passed as the default, so
					// the post still parses.
					JSONObject locTarget = (JSONObject)JSONHelper.getObject(target, "loc");
					dynamicInfo.setLat(JSONHelper.getDouble(locTarget, "lat", 0.0));
					dynamicInfo.setLng(JSONHelper.getDouble(locTarget, "lng", 0.0));
				}
                dynamicInfosList.add(dynamicInfo);
                userInfoList.add(userInfo);
            }
            // The adapter is opened just for this one batch write and closed right after, before
            // the Handler is notified.
            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
            dbUserInfoAdapter.open();
            dbUserInfoAdapter.saveUsers(userInfoList);
            dbUserInfoAdapter.close();
            msg.obj = dynamicInfosList;
        }
        hd.sendMessage(msg);
    }
}
