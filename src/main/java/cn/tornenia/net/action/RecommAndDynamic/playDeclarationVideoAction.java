/*
 * Forwards the return code of a play-video request to the attached Handler, in arg1 under the
 * play-video command ID. The reply body is read only for that code, and nothing else from it
 * reaches the Handler.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.request.common.SynchroRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 播放动态视频Action
 *
 */
public class playDeclarationVideoAction extends BaseAction {

    @Autowired
    private SynchroRequest synchroRequest;

    @Override
    public void excute(PacketMessage packet) throws Exception {
       JSONObject body = getBodyObject(packet);
       int doneCode = getReturnCode(body);
       Handler mHandler = (Handler) getAttatchment(packet);
       Message msg = mHandler.obtainMessage(Command.ID_playDeclarationVideo);
       msg.arg1 = doneCode;
       mHandler.sendMessage(msg);
    }
}
