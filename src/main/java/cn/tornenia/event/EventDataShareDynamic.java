/*
 * Event payload that wraps a ShareInfo under the name passed to EventDataBase. setShareInfo can
 * replace the shareInfo after construction.
 */
package cn.tornenia.event;

import cn.tornenia.entity.ShareInfo;

public class EventDataShareDynamic extends EventDataBase {
	
	public static final String NAME = "EventDataShareDynamic";
	
	private ShareInfo shareInfo;

	public EventDataShareDynamic(String aName, ShareInfo shareInfo) {
		super(aName);
		this.shareInfo = shareInfo;
	}

	public ShareInfo getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}
	
}
