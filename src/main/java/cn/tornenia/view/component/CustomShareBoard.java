/*
 * Extends the party invite board so that, with party sharing turned off, the friend and group
 * buttons open the friend share screen or the group list with the ShareInfo as an extra. Every
 * other click, and every click while party sharing is on, goes to PartyInviteBoard. After a friend
 * or group click, if the board is no longer showing, the completion listener receives
 * TARGET_FRIEND or TARGET_GROUP.
 */
package cn.tornenia.view.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.tornenia.entity.ShareInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.common.ShareToFriendActivity;
import cn.tornenia.view.group.GroupMineActivity;

/**
 * 分享面板（PartyInviteBoard的面板）：分享给好友、分享到群，完成后回调分享渠道
 */
public class CustomShareBoard extends PartyInviteBoard {

	/** 分享渠道：好友 */
	public static final int TARGET_FRIEND = 1;
	/** 分享渠道：群 */
	public static final int TARGET_GROUP = 2;

	public interface onCompleteListener {
		void onComplete(int target);
	}

	private final Activity mActivity;
	private final ShareInfo mShareInfo;
	// true 时按派对邀请分享（PartyInviteBoard的做法），false 时直接分享ShareInfo
	private boolean isPartySharing = true;
	private onCompleteListener mOnCompleteListener;

	public CustomShareBoard(Activity activity, ShareInfo shareInfo) {
		super(activity, shareInfo);
		mActivity = activity;
		mShareInfo = shareInfo;
	}

	public void setPartySharing(boolean partySharing) {
		isPartySharing = partySharing;
	}

	public void setOnCompleteListener(onCompleteListener listener) {
		mOnCompleteListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		boolean shareClick = id == R.id.share_friend || id == R.id.share_group;
		if (shareClick && !isPartySharing) {
			setCancle(true);
			Intent intent = new Intent(mActivity, id == R.id.share_friend ? ShareToFriendActivity.class : GroupMineActivity.class);
			intent.putExtra("shareInfo", mShareInfo);
			mActivity.startActivity(intent);
			// The direct branch dismisses the board before the completion check below runs.
			dismiss();
		} else {
			super.onClick(v);
		}
		// 面板已关闭说明分享已发出
		if (shareClick && !isShowing() && mOnCompleteListener != null) {
			mOnCompleteListener.onComplete(id == R.id.share_friend ? TARGET_FRIEND : TARGET_GROUP);
		}
	}
}
