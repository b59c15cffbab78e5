/*
 * Popup sheet offering two invite targets, friends and clubs, plus a cancel button, all routed
 * through one onClick. Each invite tap sets isCancle true and then needs the ShareInfo passed to
 * the two-argument constructor. Type 62 also needs setActivityInvite to have been called first and
 * sends only the invite payload; other types send the ShareInfo. The chosen screen is started from
 * the host Activity and the popup is dismissed, so callers can read isCancle afterwards to learn
 * whether an option, rather than cancel, was picked.
 */
package cn.tornenia.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.common.ShareToFriendActivity;
import cn.tornenia.view.group.GroupMineActivity;
import cn.tornenia.view.party.bean.ActivityInviteData;

/**
 * 派对分享面板
 */
public class PartyInviteBoard extends PopupWindow implements View.OnClickListener {
    // 定义了分享到俱乐部和分享给好友的两种功能

    private View share_friend;
    private View group;
    /**
     * Stays null with the one-argument constructor, in which case both invite options only log an
     * error.
     */
    private ShareInfo mShareInfo = null;

    // 分享到的界面
    private Activity mActivity;

    private View groupLine;
    //活动邀请
    private ActivityInviteData activityInvite;

    // 是否点击了分享项
    private boolean isCancle = false;

    public PartyInviteBoard(Activity activity) {
        super(activity);
        mActivity = activity;
        initView(activity);
    }

    public PartyInviteBoard(Activity activity, ShareInfo shareInfo) {
        super(activity);
        mActivity = activity;
        mShareInfo = shareInfo;
        initView(activity);
    }

    public void setActivityInvite(ActivityInviteData activityInvite) {
        this.activityInvite = activityInvite;
    }

    /**
     * Only hides the club option and its divider; passing true does not bring them back after a
     * hide.
     */
    public void setGroupVisibility(boolean show) {
        if (!show) {
            group.setVisibility(View.GONE);
            groupLine.setVisibility(View.GONE);
        }
    }

    public boolean isCancle() {
        return isCancle;
    }

    public void setCancle(boolean isCancle) {
        this.isCancle = isCancle;
    }

    private void initView(Context context) {
        // Inflated without a parent, so the popup's own width and height set below govern its
        // size.
        View rootView = LayoutInflater.from(context).inflate(R.layout.party_invite_board, null);
        groupLine = rootView.findViewById(R.id.divider_line1);
        // 俱乐部分享，邀请好友
        group = rootView.findViewById(R.id.share_group);
        share_friend = rootView.findViewById(R.id.share_friend);
        share_friend.setOnClickListener(this);

        // cancle
        View cancle = rootView.findViewById(R.id.btn_share_cancle);
        cancle.setOnClickListener(this);

        group.setOnClickListener(this);

        this.setContentView(rootView);
        // Full width and content height; focusable so the popup takes key input while shown.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        switch (id) {
            // 邀请朋友
            case R.id.share_friend:
                // Set before the checks, so it stays true even when a missing field makes the
                // method return without opening anything or dismissing.
                isCancle = true;
                if (mShareInfo == null) {
                    LogUtil.error("CustomShareBoard", "mShareInfo == null 无法分享，请检查");
                    return;
                }
                // Type 62 is an activity invite: the intent carries
                // activityInvite.getActivityInvite() under "activityInvite" instead of the
                // ShareInfo.
                if (mShareInfo.getType() == 62) {
                    if (activityInvite == null) {
                        LogUtil.error("CustomShareBoard", "activityInvite == null 无法邀请，请检查");
                        return;
                    }
                    intent = new Intent(mActivity, ShareToFriendActivity.class);
                    intent.putExtra("activityInvite", activityInvite.getActivityInvite());
                    mActivity.startActivity(intent);
                } else {
                    intent = new Intent(mActivity, ShareToFriendActivity.class);
                    intent.putExtra("shareInfo", mShareInfo);
                    mActivity.startActivity(intent);
                }
                this.dismiss();
                break;
            // 邀请群
            case R.id.share_group:
                isCancle = true;
                if (mShareInfo == null) {
                    LogUtil.error("CustomShareBoard", "mShareInfo == null 无法分享，请检查");
                    return;
                }
                if (mShareInfo.getType() == 62) {
                    if (activityInvite == null) {
                        LogUtil.error("CustomShareBoard", "activityInvite == null 无法邀请，请检查");
                        return;
                    }
                    //转到俱乐部列表页
                    intent = new Intent(mActivity, GroupMineActivity.class);
                    // The club list is told it was opened for inviting through the "isinvite"
                    // extra, which is set only on this type 62 path.
                    intent.putExtra("isinvite", true);
                    intent.putExtra("activityInvite", activityInvite.getActivityInvite());
                    mActivity.startActivity(intent);
                } else {
                    //转到俱乐部列表页
                    intent = new Intent(mActivity, GroupMineActivity.class);
                    intent.putExtra("shareInfo", mShareInfo);
                    mActivity.startActivity(intent);
                }
                this.dismiss();
                break;
            // 取消按钮
            case R.id.btn_share_cancle:
                // Cancel resets the flag so a caller reading isCancle after dismissal sees that
                // nothing was chosen.
                isCancle = false;
                this.dismiss();
                break;
        }

    }
}
