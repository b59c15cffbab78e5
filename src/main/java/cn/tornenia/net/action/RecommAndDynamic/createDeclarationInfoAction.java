/*
 * Passes the result of publishing a post to the Handler attached to the packet. arg1 holds the
 * return code, obj holds the whole reply body whatever the code, and the data Bundle carries the
 * return message under "doneMsg".
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class createDeclarationInfoAction extends BaseAction {

    /**
     * 发布动态Action
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_createDeclarationInfo);
        msg.arg1 = doneCode;
        msg.obj = body;
        Bundle bundle = new Bundle();
        // The message text is taken from the packet, not from the parsed body.
        bundle.putString("doneMsg", getReturnMsg(packet));
        msg.setData(bundle);
        hd.sendMessage(msg);
    }
}
