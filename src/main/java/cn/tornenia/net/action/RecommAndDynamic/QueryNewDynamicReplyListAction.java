/*
 * Maps each entry of a new-reply list to a ReplyInfoEntity, while ListReplyAction handles
 * doneCode, the Handler and the empty-list case.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.action.common.ListReplyAction;
import cn.tornenia.net.common.Command;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的动态回复: what=10809, arg1=doneCode, obj=ArrayList<ReplyInfoEntity> (失败时为应答体)
 */
public class QueryNewDynamicReplyListAction extends ListReplyAction<ReplyInfoEntity> {

	public QueryNewDynamicReplyListAction() {
		super(Command.ID_queryNewDynamicReplyList);
	}

	@Override
	protected ReplyInfoEntity toItem(JSONObject item, JSONArray list) {
		ReplyInfoEntity info = JSONHelper.json2Bean(item, ReplyInfoEntity.class, "replyid", "infoid", "userid", "username", "shead", "sex", "tuserid", "type", "content", "time");
		// Only interfaceflag is forced to 1 here. Unlike the comment and praise list actions, type
		// keeps the value mapped from the JSON, so one list can mix both kinds.
		info.setInterfaceflag(1);
		return info;
	}
}
