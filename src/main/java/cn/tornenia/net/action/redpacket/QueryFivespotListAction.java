/*
 * Parses a red-packet list reply into Chat5UserInfo entries and sends the list to the attached
 * Handler. Each entry is paired with a UserInfo and with a vehicle looked up by model id, and
 * every UserInfo is saved to the local user database. arg1 carries the return code. obj is the
 * list on a zero code with entries, and null otherwise. The database adapter is opened before
 * parsing and closed after the loop.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包列表处理
 * 
 */
public class QueryFivespotListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryFivespotList);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			// The adapter is opened even when the list turns out to be empty, and it is closed
			// after the loop whether or not any rows were read.
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext()); //用户数据库访问接口
			dbUserInfoAdapter.open();
			List<Chat5UserInfo> data = null;
			String[] userInfofileds = { "userid", "username", "sign",
					"birthday", "sex", "shead", "latesttime", "lng", "lat",
					"prove", "vehiclemodelid", "height", "income", "tags",
					"vip", "wants" };
			// "tags" and "latesttime" appear in both key arrays, so both beans read them from the
			// same element.
			String[] chatInfoFileds = { "topic", "type", "starsign",
					"agemin", "agemax", "heightmin", "heightmax",
					"targetincome", "targettags", "tags", "latesttime" };

			JSONArray array = body.getJSONArray("list");
			int length = array.length(); 
			if (length > 0) 
			{
				data = new ArrayList<Chat5UserInfo>();
				for (int i = 0; i < length; i++) 
				{
					UserInfo info = JSONHelper.json2Bean(
							array.getJSONObject(i), UserInfo.class,
							userInfofileds);
					Chat5UserInfo chat5UserInfo = JSONHelper
							.json2Bean(array.getJSONObject(i),
									Chat5UserInfo.class, chatInfoFileds);
					chat5UserInfo.setUserInfo(info);
					
					// The vehicle lookup uses the parsed vehiclemodelid, so it depends on
					// "vehiclemodelid" staying in the user key list.
					UserVehicle userVehicle = SysInfo.getUserVehicleById(info.getVehiclemodelid()); 
					chat5UserInfo.setUserVehicle(userVehicle);
					
					/**
					 * 保存用户信息到数据库
					 */
					dbUserInfoAdapter.saveUsers(info);
					// Each user is saved before its entry joins the list, and entries keep the
					// array's order.
					data.add(chat5UserInfo);
				}
			}
			dbUserInfoAdapter.close();
			msg.obj = data;
		}
		hd.sendMessage(msg);
	}

}
