/*
 * Only stores the Context passed to its constructor.
 */
package cn.tornenia.view.party.service;

import android.content.Context;

/**
 * 派对详情页的动态服务，持有所在界面
 */
public class PartyDynamicService {

	private Context mContext;

	public PartyDynamicService(Context context) {
		this.mContext = context;
	}
}
