/*
 * Handles the server's verdict on the current user's request to join a group. Any offline-message
 * receipt is acknowledged first. Type 1 (approved) re-queries the user's group list and posts a
 * welcome message to the group. Type 0 (rejected) deletes the local membership row. Any other type
 * only gets the acknowledgement.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.helper.GroupMessageHelper;

import org.json.JSONObject;

public class ReceiveApprovalJoinInGroupAction extends BaseAction{

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = this.getBodyObject(packet);
        // A missing groupid falls back to 0, and both branches still run with that value.
        long groupid = JSONHelper.getLong(body, "groupid", 0);
        int type = JSONHelper.getInt(body, "type");
        // The "_off" acknowledgement is sent before the type check, so it goes out whatever the
        // verdict is.
        boolean isOff=body.has("_off");
        if(isOff){
            String _off=body.getString("_off");
            UserHelper.offlineMessageFeedback(_off);
        }

        if(type==1){
            // 审核通过
            UserRequest mUserRequest=(UserRequest) ApplicationContext.getBean("userRequest");
            mUserRequest.queryUserGroupList();

            GroupMessageHelper gmHelper=new GroupMessageHelper();
            // The welcome message is sent as the current user: type 101, the id of the joining
            // user as infoid, and text from a string resource.
            ShareInfo shareInfo=new ShareInfo();
            shareInfo.setContent(NightSeApplication.getAppContext().getString(R.string.group_welcome_joinin));
            shareInfo.setType(101);
            shareInfo.setInfoid(SysInfo.getUserid());
            gmHelper.sendGroupMessage(groupid,shareInfo);
        }else if(type==0){
            // 审核不通过
            UserGroupAdapter mUserGroupAdapter=new UserGroupAdapter(NightSeApplication.getAppContext());
            // The adapter is opened only for this one delete and closed right after it.
            mUserGroupAdapter.open();
            mUserGroupAdapter.removeUserGroup(SysInfo.getUserid(), groupid);
            mUserGroupAdapter.close();
        }
    }
}
