/*
 * Maps each list entry to an ActivityInfo through ListReplyAction. The protected constructor lets
 * QueryUserActivityListAction reuse this mapping under a different command id.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.action.common.ListReplyAction;
import cn.tornenia.net.common.Command;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表: what=10601, arg1=doneCode, obj=ArrayList<ActivityInfo> (失败时为应答体)
 */
public class QueryActivityListAction extends ListReplyAction<ActivityInfo> {

	public QueryActivityListAction() {
		this(Command.ID_queryActivityList);
	}

	/**
	 * Subclasses pass their own command id here, so the Message what matches their request while
	 * the item mapping stays shared.
	 */
	protected QueryActivityListAction(int what) {
		super(what);
	}

	@Override
	protected ActivityInfo toItem(JSONObject item, JSONArray list) {
		return JSONHelper.json2Bean(item, ActivityInfo.class,
				"activityid", "activityname", "theme", "cover", "blogo", "ticket", "status", "starttime", "endtime", "lastordertime", "num", "maxnum",
							"nummale", "numfemale", "maxnummale", "maxnumfemale", "costmale", "costfemale", "payonspot", "opentype", "usecoupons", "orderid", "clubid", "clubname", "addr",
							"lng", "lat", "citycode", "opening", "tagid", "orgtype", "orgid", "orglogo", "orgname", "userid", "shead", "username");
	}
}
