/*
 * Passes the server's reply to submitting verification details to the Handler attached to the
 * packet. The Handler receives Command.ID_submitApproveInfo with the return code in arg1 and the
 * raw body in obj, leaving interpretation to the receiver.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 提交认证信息
 * 
 */
public class SubmitApproveInfoAction extends BaseAction {

    @Override
    public void excute(PacketMessage mpacket) throws Exception {
        JSONObject jsonObj = this.getBodyObject(mpacket);
        int returnCode = this.getReturnCode(jsonObj);
        Handler mHandler = (Handler) this.getAttatchment(mpacket);
        Message msg = mHandler.obtainMessage(Command.ID_submitApproveInfo);
        msg.arg1 = returnCode;
        msg.obj = jsonObj;
        mHandler.sendMessage(msg);
    }

}
