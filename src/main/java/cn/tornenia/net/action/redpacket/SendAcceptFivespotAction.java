/*
 * Passes the server's reply to accepting a five-spot probe to the Handler held by the AsynRequest
 * attached to the sent packet. It arrives as Command.ID_sendAcceptFivespot, with the return code
 * in arg1.
 */
package cn.tornenia.net.action.redpacket;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 回执接受5点探子
 */
public class SendAcceptFivespotAction extends BaseAction {

    @Override
    public void excute(PacketMessage mPacketMessage) throws Exception {
        JSONObject bodyObject = getBodyObject(mPacketMessage);
        int code = getReturnCode(bodyObject);
        AsynRequest request = (AsynRequest) getAttatchment(mPacketMessage);

        Handler mHandler = request.getHandler();
        Message msg = mHandler.obtainMessage(Command.ID_sendAcceptFivespot);
        msg.arg1 = code;
        // On code 0 the handler gets back the content it originally sent; any other code carries
        // the server's return message. The receiver must check arg1 before casting obj.
        if (code == 0) {
            msg.obj = request.getContent();
        } else {
            msg.obj = getReturnMsg(mPacketMessage);
        }
        mHandler.sendMessage(msg);
    }
}
