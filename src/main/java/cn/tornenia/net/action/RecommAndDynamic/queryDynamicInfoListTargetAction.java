/*
 * Turns the server's reply listing dynamic posts into DynamicInfo objects and hands them to the
 * Handler carried as the packet's attachment. The return code goes into arg1. On success with a
 * "list" array, the built list goes into obj. Each post may carry nested "comments" and "praises"
 * arrays, both turned into ReplyInfoEntity lists, and a "loc" object whose coordinates are copied
 * onto the post.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据动态的索引主键，搜索动态的详细内容。<br/>
 * arg1标识错误码  0成功
 * obj中包含DynamicInfo的list
 */
public class queryDynamicInfoListTargetAction extends BaseAction {

	@Override
	public void excute(PacketMessage pMessage) throws Exception {
		Handler hd = (Handler) getAttatchment(pMessage);
		JSONObject body = getBodyObject(pMessage);
		int doneCode = getReturnCode(body);
		
		// The message is sent on every return code, so a failed reply still reaches the Handler
		// with arg1 non-zero and obj left null.
		Message msg = hd.obtainMessage(Command.ID_queryDynamicInfoList_Target);
		msg.arg1 = doneCode;
		// A success code without a "list" key also leaves obj null, so the receiver cannot assume
		// obj is set just because arg1 is 0.
		if (doneCode == 0 && body.has("list")) {
			List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject target = list.getJSONObject(i);
				DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class,
						"infoid", "userid", "username", "shead", "type", "content",
						"ressize","resource","time","praise","comment",
						"praiseid","addr","npraise", "ncomment","nplay");
				
				if(target.has("comments")){
					JSONArray commentsArray = target.getJSONArray("comments");
					List<ReplyInfoEntity> commentList  = new ArrayList<ReplyInfoEntity>();
					for (int j = 0; j < commentsArray.length(); j++) {
						JSONObject commentJson = commentsArray.getJSONObject(j);
						ReplyInfoEntity replyInfi  = JSONHelper.json2Bean(commentJson, ReplyInfoEntity.class,
								"replyid", "userid", "username", "shead","tuserid","type","content","time"
								);
						// Type is forced to 1 here, replacing any "type" read from the JSON, while
						// praises below get type 0, so the two kinds stay distinguishable by type.
						replyInfi.setInterfaceflag(1);
						replyInfi.setType(1);
						commentList.add(replyInfi);
					}
					dynamicInfo.setCommentsList(commentList);
				}
				
				if(target.has("praises")){
					List<ReplyInfoEntity> praiseList = new ArrayList<ReplyInfoEntity>();
					JSONArray praisesArray = target.getJSONArray("praises");
					for (int j = 0; j < praisesArray.length(); j++) {
						JSONObject praiseJson = praisesArray.getJSONObject(j);
						ReplyInfoEntity replyInfi  = JSONHelper.json2Bean(praiseJson, ReplyInfoEntity.class,
								"replyid", "userid", "username", "shead", "time");
						replyInfi.setInterfaceflag(1);
						replyInfi.setType(0);
						praiseList.add(replyInfi);
					}
					dynamicInfo.setPraisesList(praiseList);
				}
				
				if(target.has("loc")){
					JSONObject loc = (JSONObject) JSONHelper.getObject(target, "loc");
					// A missing lat or lng falls back to 0, so a post with an empty "loc" object
					// ends up at coordinates 0,0.
					double lat = JSONHelper.getDouble(loc, "lat", 0);
					double lng = JSONHelper.getDouble(loc, "lng", 0);
					dynamicInfo.setLat(lat);
					dynamicInfo.setLng(lng);
				}
				
				dynamicInfosList.add(dynamicInfo);
			}
			msg.obj = dynamicInfosList;
		}
		hd.sendMessage(msg);
	}

}
