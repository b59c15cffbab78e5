/*
 * Handles the reply listing a profile's visitors. When the code is 0 and the list is not empty,
 * each entry's selected keys become a UserInfo, and all of them are saved in one call. The list
 * then goes as obj of Command.ID_queryUserListVisitor to the attached Handler. Otherwise obj stays
 * null and only the code in arg1 is delivered.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//查询访客列表
public class QueryUserListVisitorAction extends BaseAction {

	@Override
	public void excute(PacketMessage mpacket) throws Exception {
		JSONObject jsonObj = this.getBodyObject(mpacket);
		int returnCode = this.getReturnCode(jsonObj); 
		Handler hd = (Handler) this.getAttatchment(mpacket);
		Message msg = hd.obtainMessage(Command.ID_queryUserListVisitor);
		msg.arg1=returnCode;
if(returnCode==0 && jsonObj.has("list")){
	JSONArray jarray=jsonObj.getJSONArray("list");
	if(jarray.length()>0){
		List<UserInfo> data=new ArrayList<UserInfo>();
		String[] findFields = new String[]{"userid","username","sex","shead","sign","tags","birthday","lng","lat","vip"};
		for(int i=0;i<jarray.length();i++){
			JSONObject jb = jarray.getJSONObject(i);
			// The visit time is stored in the createtime field, so a reader of a visitor's
			// createtime gets when the visit happened, or 0 if the field is absent.
			long visittime=  JSONHelper.getLong(jb, "visittime",0 );
			UserInfo userInfo = JSONHelper.json2Bean(jb, UserInfo.class, findFields);
	      userInfo.setCreatetime(visittime);
			data.add(userInfo);
		}
		if(data.size()>0){
		     UserInfoAdapter dbAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
		     dbAdapter.open();
		     dbAdapter.saveUsers(data);
		     dbAdapter.close();
		}
		msg.obj=data;
	}
}
		
		hd.sendMessage(msg);
	}

}
