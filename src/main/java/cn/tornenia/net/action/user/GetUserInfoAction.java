/*
 * Handles the reply to a full user-profile request. On success, the listed body keys are mapped
 * into a UserInfo, any "loc" location is merged in, and the user is saved. When the profile is the
 * logged-in user's own, each joined activity is also written to the user-activity table. The
 * Handler attached to the request then always receives Command.ID_getUserInfo, with the return
 * code in arg1 and the UserInfo in obj, or null in obj on failure.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 获取用户信息
 *
 */
public class GetUserInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage mpacket) throws Exception {
		JSONObject jsonObj = this.getBodyObject(mpacket);
		int returnCode = this.getReturnCode(jsonObj);
		// Stays null unless the code is DONECODE_SUCCESS, which tells the receiver that no profile
		// was parsed.
		UserInfo userInfo = null;
		if(returnCode == Constants.DONECODE_SUCCESS){
			// 成功

			String[] convertUserInfoField = new String[] { "userid",
					"username", "birthday", "prov", "city", "sign",
					"starsign", "intro", "sex", "club", "shead", "bhead",
					"createtime", "tags", "starsign", "emotion", "photos",
					"status", "industry", "job", "contract", "vehicleshow",
					"vehicles", "impress", "dynamicphoto", "npraise", "nplay",
					"nattention", "nfans", "bgpic", "medal", "grouplist",
					"activitylist","height","weight","degree","haunt","income" 
					,"house","car","opening","orientation","purpose","fagemin" 
					,"fagemax","fheightmin","fheightmax","femotion","fdegree" 
					,"fregion","attraction","face","body","dstyle","smoke","drink"
					,"party","pet","food","company","work","universityid" 
,"universityname"	,"infoperc","prove","fincome","fnative","vip","vipdate","imu"
,"characters","shape","hobby","wants","relationship","sexuality"
,"cup","wechat","qq","declaration","visit"
					};

			userInfo = JSONHelper.json2Bean(jsonObj, UserInfo.class, convertUserInfoField);
			
			UserInfoAdapter dbAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
			// Location is merged before saveUsers, so lat, lng and latesttime reach the stored
			// row; missing fields inside "loc" default to 0.
			if(jsonObj.has("loc")){
				// 附带位置信息
				JSONObject locObject = jsonObj.getJSONObject("loc");
				userInfo.setLat(JSONHelper.getDouble(locObject, "lat", 0));
				userInfo.setLng(JSONHelper.getDouble(locObject, "lng", 0));
				// 添加最后更新时间
				userInfo.setLatesttime(JSONHelper.getLong(locObject, "latesttime", 0));

				
			}
			dbAdapter.open();
			dbAdapter.saveUsers(userInfo);
			dbAdapter.close(); 
//用户参加的活动保存到数据库
			int userActivitySize = userInfo.getActivityList().size();
			if(userActivitySize > 0 && userInfo.getUserid() == SysInfo.getUserid()){
				// One adapter stays open for the whole loop, and each activity is written through
				// updateUserActivity before the adapter is closed once at the end.
				UserActivityAdapter userActivityAdapter = new UserActivityAdapter(NightSeApplication.getAppContext());
				userActivityAdapter.open();
				
				for(int i = 0;i<userActivitySize;i++){
					UserActivity activity = new UserActivity();
					// Elements are cast to ActivityInfo, and the cover is stored as blogo. Rows
					// are stored only for the logged-in user's own profile (activityid is the key).
					activity.setActivityid(userInfo.getActivityList().get(i).getActivityid());
					activity.setActivityname(userInfo.getActivityList().get(i).getActivityname());
					activity.setBlogo(userInfo.getActivityList().get(i).getCover());
					// Here the owner id always equals the logged-in user's id, because of the
					// check above.
					activity.setUserid(userInfo.getUserid());
					userActivityAdapter.updateUserActivity(activity);
				}
				userActivityAdapter.close();
			}
		}
		
		Handler hd = (Handler) this.getAttatchment(mpacket);
		Message msg = hd.obtainMessage(Command.ID_getUserInfo, userInfo);
		msg.arg1 = returnCode;
		hd.sendMessage(msg);
		
	}

}
