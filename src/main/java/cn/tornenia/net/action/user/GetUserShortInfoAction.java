/*
 * Passes the reply to a short user-info request to the Handler attached to the packet. The Handler
 * receives Command.ID_getUserShortInfo with the return code in arg1 and the raw body in obj;
 * parsing and the success check are left to the receiver.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 获取用户简要信息信息
 * 
 */
public class GetUserShortInfoAction extends BaseAction {

    @Override
    public void excute(PacketMessage mpacket) throws Exception {
        JSONObject jsonObj = this.getBodyObject(mpacket);
        Handler mHandler = (Handler) this.getAttatchment(mpacket);
        int returnCode = this.getReturnCode(jsonObj);
        Message msg = mHandler.obtainMessage(Command.ID_getUserShortInfo);
        msg.arg1 = returnCode;
        msg.obj = jsonObj;
        mHandler.sendMessage(msg);

    }

}
