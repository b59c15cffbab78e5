/*
 * Passes the server's reply to publishing a five-spot probe to the Handler attached to the sent
 * packet. The Handler receives Command.ID_sendPublishFivespot with the return code in arg1 and the
 * whole body in obj, whatever the code.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 回执派发5点探子
 */
public class SendPublishFivespotAction extends BaseAction {

    @Override
    public void excute(PacketMessage mPacketMessage) throws Exception {
        JSONObject object = this.getBodyObject(mPacketMessage);
        int code = getReturnCode(object);
        Handler mHandler = (Handler) getAttatchment(mPacketMessage);
        Message msg = mHandler.obtainMessage(Command.ID_sendPublishFivespot);
        msg.arg1 = code;
        msg.obj = object;
        mHandler.sendMessage(msg);
    }

}
