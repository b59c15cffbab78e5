/*
 * Forwards the target-user status reply to the Handler attached to the request: what is
 * ID_getTargetUserStatus, arg1 is the return code and obj is the whole JSON body.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 获得推送目标用户的状态响应Action
 */
public class GetTargetUserStatusAction extends BaseAction{
    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = this.getBodyObject(packet);
        int doneCode=this.getReturnCode(body);

        // The attachment is cast and used with no null check, so the requester has to attach a
        // Handler.
        Handler mHandler=(Handler)this.getAttatchment(packet);
        Message msg=mHandler.obtainMessage(Command.ID_getTargetUserStatus);
        msg.arg1=doneCode;
        msg.obj=body;
        mHandler.sendMessage(msg);
    }
}
