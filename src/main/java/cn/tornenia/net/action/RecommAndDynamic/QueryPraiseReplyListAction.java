/*
 * Maps each entry of a praise-list reply to a ReplyInfoEntity, while ListReplyAction handles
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
 * 动态的赞列表: what=10811, arg1=doneCode, obj=ArrayList<ReplyInfoEntity> (失败时为应答体)
 */
public class QueryPraiseReplyListAction extends ListReplyAction<ReplyInfoEntity> {

	public QueryPraiseReplyListAction() {
		super(Command.ID_queryPraiseReplyList);
	}

	@Override
	protected ReplyInfoEntity toItem(JSONObject item, JSONArray list) {
		ReplyInfoEntity info = JSONHelper.json2Bean(item, ReplyInfoEntity.class, "replyid", "infoid", "userid", "username", "shead", "sex", "tuserid", "type", "content", "time");
		info.setInterfaceflag(1);
		// type is forced to 0, overwriting the mapped JSON value, whereas the comment-list action
		// sets the same field to 1.
		info.setType(0);
		return info;
	}
}
