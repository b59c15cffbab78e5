/*
 * Handles the reply to a request for one post's details. Here the reply body itself is the post,
 * not a list. On a zero return code, it becomes a DynamicInfo with optional comments, praises and
 * location, plus a UserInfo built from a few body fields. The Handler attached to the packet
 * always gets one Message with the code in arg1, and obj holds the DynamicInfo only on success.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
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

public class getDynamicInfoAction extends BaseAction {

    /**
     * 解析查询动态详情请求返回包及处理
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_getDynamicInfo);
        msg.arg1 = doneCode;
        // No key is required here beyond a zero code; missing post fields are left to json2Bean.
        if (doneCode == 0) {
        	DynamicInfo dynamicInfo = JSONHelper.json2Bean(body, DynamicInfo.class,
                    new String[]{"infoid", "userid", "username", "shead",
                            "sex", "type", "content", "resource", "time",
                            "praiseid","praise", "comment", "ressize",
                            "npraise", "ncomment", "nplay", "addr"});
            if (body.has("comments")) {
            	JSONArray commentsArray = body.getJSONArray("comments");
            	List<ReplyInfoEntity> commentList = new ArrayList<ReplyInfoEntity>();
            	for(int j = 0; j < commentsArray.length(); j++){
            		JSONObject commentJson = commentsArray.getJSONObject(j);
            		ReplyInfoEntity replyInfo = JSONHelper.json2Bean(commentJson, ReplyInfoEntity.class,
                            new String[]{"replyid", "userid", "username"
                            		, "shead", "tuserid", "type", "content", "time"});
            		replyInfo.setInterfaceflag(1);
            		// "type" is in the key list above, but this call overrides whatever it set, so
            		// every comment ends up with type 1.
            		replyInfo.setType(1);  
            		commentList.add(replyInfo);
            	}
            	dynamicInfo.setCommentsList(commentList);
            }
            if (body.has("praises")) {
            	List<ReplyInfoEntity> praiseList = new ArrayList<ReplyInfoEntity>();
            	JSONArray  praisesArray = body.getJSONArray("praises");
            	for(int j = 0; j < praisesArray.length(); j++){
            		JSONObject praiseJson = praisesArray.getJSONObject(j);
            		ReplyInfoEntity replyInfo = JSONHelper.json2Bean(praiseJson, ReplyInfoEntity.class,
                            new String[]{"replyid", "userid", "username"
                            		, "shead", "time"});
            		replyInfo.setInterfaceflag(1);
            		// Praises are marked type 0, which keeps them distinguishable from the type 1
            		// comments.
            		replyInfo.setType(0);  
            		praiseList.add(replyInfo);
            	}
            	dynamicInfo.setPraisesList(praiseList);
            }
            if(body.has("loc")){
				JSONObject locTarget = body.getJSONObject("loc");
				// Unlike the list handlers, this uses org.json's getDouble, which throws
				// JSONException if "lat" or "lng" is missing or not numeric; the exception leaves
				// the method before sendMessage.
				dynamicInfo.setLat(locTarget.getDouble("lat"));
				dynamicInfo.setLng(locTarget.getDouble("lng"));
			}
            // Only birthday, medal, height and income are read into this UserInfo. Unlike the list
            // handlers, the author is not written through UserInfoAdapter here.
            UserInfo userInfo = JSONHelper.json2Bean(body, UserInfo.class, 
            		new String[]{"birthday", "medal", "height", "income"});
            dynamicInfo.setUserInfo(userInfo);
            msg.obj = dynamicInfo;
        }
        hd.sendMessage(msg);
    }
}
