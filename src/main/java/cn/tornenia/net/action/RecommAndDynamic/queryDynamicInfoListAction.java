/*
 * Handles the reply to the general feed query. Each entry of "list" becomes a DynamicInfo with its
 * author's UserInfo, optional comments and praises, and an optional location. The authors
 * collected in the loop are stored in one UserInfoAdapter batch, and then a single Message goes to
 * the attached Handler. arg1 carries the return code in every case, and obj carries the list only
 * when the code is 0 and "list" is present.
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

public class queryDynamicInfoListAction extends BaseAction {

    /**
     * 解析查询动态消息列表请求返回包及处理
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        // The attachment is cast to Handler without a check; anything else throws before any
        // parsing happens.
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_queryDynamicInfoList);
        msg.arg1 = doneCode;
        // Success requires both a zero code and a "list" key; otherwise the Message goes out with
        // obj still null.
        if (doneCode == 0 && body.has("list")) {
        	List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
        	List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        	
            final JSONArray list = body.getJSONArray("list");
            // The post key list and the author key list are built once per reply and shared by
            // every entry in the loop.
            String[] convertField = new String[]{"scope", "infoid","userid", "username","shead", "sex",
            		"type", "content","resource", "time", "praiseid", 
            		"praise","comment","ressize", "addr", "npraise", "ncomment", "nplay"};
            // This author set stops at vip, narrower than the nearby and personal-post handlers,
            // so fields such as height or income stay unset here.
            String[] convertUserInfoField = new String[]{"userid", "username", "shead","sex", "birthday","medal", "vip"};
            for (int i = 0; i < list.length(); i++) {
                JSONObject target = list.getJSONObject(i);
                DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class,convertField);
                UserInfo userInfo = JSONHelper.json2Bean(target, UserInfo.class, convertUserInfoField);
                dynamicInfo.setUserInfo(userInfo);
                // Each post gets a fresh comment list, so replies never leak between entries;
                // without "comments", no list is set at all.
                if (target.has("comments")) {
                	JSONArray commentsArray = target.getJSONArray("comments");
                	List<ReplyInfoEntity> commentList = new ArrayList<ReplyInfoEntity>();
                	for(int j = 0; j < commentsArray.length(); j++){
                		JSONObject commentJson = commentsArray.getJSONObject(j);
                		ReplyInfoEntity replyInfo = JSONHelper.json2Bean(commentJson, ReplyInfoEntity.class,
                                new String[]{"replyid", "userid", "username"
                                		, "shead", "tuserid", "content", "time"});
                		replyInfo.setInterfaceflag(1);
                		// Type 1 marks comments and type 0 marks praises, and both get
                		// interfaceflag 1; the receiver tells them apart by type.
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
                // Location is optional; when "loc" exists, a missing lat or lng becomes 0.0 rather
                // than failing the entry.
                if(target.has("loc")){
					JSONObject locTarget = (JSONObject)JSONHelper.getObject(target, "loc");
					dynamicInfo.setLat(JSONHelper.getDouble(locTarget, "lat", 0.0));
					dynamicInfo.setLng(JSONHelper.getDouble(locTarget, "lng", 0.0));
				}
                dynamicInfosList.add(dynamicInfo);
                userInfoList.add(userInfo);
            }
            // The write happens after every entry has parsed, so a JSON error in the loop skips
            // both the save and the message below.
            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
            dbUserInfoAdapter.open();
            dbUserInfoAdapter.saveUsers(userInfoList);
            dbUserInfoAdapter.close();
            msg.obj = dynamicInfosList;
        }
        // This send runs on every completed path, success or not; the receiver should check arg1
        // before using obj.
        hd.sendMessage(msg);
    }
}
