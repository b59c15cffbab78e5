/*
 * Reports the result of deleting a post to the Handler attached to the packet. Only the return
 * code is passed, in arg1, under the delete command ID; obj stays null, so the receiver gets no
 * part of the reply body.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class deleteDeclarationInfoAction extends BaseAction {

    /**
     * 解析删除动态请求返回包及处理
     */
    @Override
    public void excute(PacketMessage packet) throws Exception {
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_deleteDeclarationInfo);
        msg.arg1 = doneCode;
        hd.sendMessage(msg);
    }
}
