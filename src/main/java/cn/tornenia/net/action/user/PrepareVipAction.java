/*
 * Passes the server's reply to preparing a VIP payment to the Handler attached to the packet. The
 * Handler receives Command.ID_prepareVip with the return code in arg1 and the raw body in obj,
 * whatever the code.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 支付开通会员
 *
 */
public class PrepareVipAction extends BaseAction {

    @Override
    public  void excute (PacketMessage mpacket) throws Exception {
        JSONObject jsonObj=this.getBodyObject(mpacket);
        int returnCode=this.getReturnCode(jsonObj);
        Handler mHandler=(Handler)this.getAttatchment(mpacket);
        Message msg=mHandler.obtainMessage(Command.ID_prepareVip);
        msg.arg1=returnCode;
        msg.obj=jsonObj;
        mHandler.sendMessage(msg);

    }

}
