/*
 * Sends three list queries, for videos, popular videos and popular users. Each puts page and
 * count, plus sex for queryVideoList, into a fresh body and passes it with its Command id and the
 * attachment varargs to sendRequestAttachSequence.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.VideoRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class VideoRequestImpl extends BaseRequest implements VideoRequest {

	public int queryVideoList(int page, int count, int sex,Object... attachment) throws NetworkException {
		JSONObject body = this.createPacketMessageBody();
		// Paging travels inside the body as the int keys page and count, unlike
		// UserRequestImpl.queryUserPhotoList, which passes a Pagination object separately.
		JSONHelper.putInt(body, "page",page);
		JSONHelper.putInt(body, "count",count);
		JSONHelper.putInt(body, "sex",sex);
		return sendRequestAttachSequence(Command.ID_queryVideoList, body,attachment);
	}

	public int queryPopularVideoList(int page, int count,Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "page",page);
		JSONHelper.putInt(body, "count",count);
		return sendRequestAttachSequence(Command.ID_queryPopularVideoList, body,attachment);
	}

	public int queryPopularUserList(int page, int count, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "page",page);
		JSONHelper.putInt(body, "count",count);
		return sendRequestAttachSequence(Command.ID_queryPopularUserList, body,attachment);
	}

}
