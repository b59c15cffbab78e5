/*
 * Sends numbered command requests either over a persistent socket or as an HTTP POST, and picks
 * the route from the trailing attachment arguments. Each send overload draws a fresh sequence
 * number, logs it and returns it to the caller. On the socket route, a lone attachment is first
 * stored in a shared RequestAttachmentMap under that sequence, with a timer for the command. Then
 * a PacketMessage carrying the command id, the sequence and a JSON body goes to the SysInfo socket
 * handler. The HTTP route posts to /service/excute and stores nothing.
 */
package cn.tornenia.net.request.common;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.RequestAttachmentMap;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.common.NetwordRequest;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.net.rest.HttpRequest;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
    
    /**
     * Only the first two send overloads go through this method; the two pagination overloads call
     * SysInfo.getSequence directly, so an override here does not reach them.
     */
    protected int getSequence(){
        return SysInfo.getSequence();
    }
    
    /**
     * Builds a body holding the user id, token, version and app type read from SysInfo. Only the
     * socket route of the pagination-only overload uses it; every other path builds its body with
     * PacketMessage.createBody or takes it from the caller.
     */
    protected JSONObject createPacketMessageBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("_uid", SysInfo.getUserid());
            body.put("_tkn", SysInfo.getToken());
            body.put("_ver", SysInfo.getVersion());
            body.put("_tye", SysInfo.getApptype());
        } catch (JSONException e) {
            // keys are non-null literals, so this is not expected to happen
        }
        return body;
    }
    
    /**
     * Stores something only when exactly one attachment is given. For example, (seq, cmd, handler)
     * stores handler, while zero attachments, or two whose second is not HTTP, store nothing and
     * start no timer.
     */
    protected void putAttatchment(int sequence,int commandid,Object... attachment) throws NetworkException{
        if(attachment != null && attachment.length == 1){
            // The map is looked up by bean name on every call, and the cast requires that bean to
            // be a RequestAttachmentMap.
            RequestAttachmentMap requestAttachmentMap = (RequestAttachmentMap) ApplicationContext.getBean("requestAttachmentMap");
            requestAttachmentMap.put(sequence, attachment[0]);
            requestAttachmentMap.putTimer(sequence, commandid);
        }
    }
    
    protected int sendRequestAttachSequence(int commandid,JSONObject body,Object... attachment)  throws NetworkException{
        int sequence = getSequence();
        LogUtil.debug("sender", " commandid = " + commandid + " sequence = " + sequence + body);
        
        // HTTP is chosen only for exactly two attachments whose second is the very
        // NetwordRequest.HTTP reference (identity, not equals). The first attachment goes to
        // HttpCMParameter, and the sequence is still returned even though it is not sent.
        if(attachment != null && attachment.length == 2 &&  attachment[1]== NetwordRequest.HTTP){
            new HttpRequest(new HttpCMParameter("/service/excute", commandid, attachment[0],HttpMethod.POST,body)).start();
        }else{
            // The attachment is registered under the sequence before the packet is sent.
            putAttatchment(sequence, commandid, attachment);
            SocketHandler socketHandler = SysInfo.getSocketHandler();
            PacketMessage packet = new PacketMessage();
            packet.setCommandId(commandid);
            // The sequence travels as the packet's private value, which is the same key used in
            // the attachment map.
            packet.setPrivateValue(sequence);
            packet.setMsgBody(body.toString());
            socketHandler.send(packet);
        }
        return sequence;
    }
    
    /**
     * Without a caller body, each route builds its own body with PacketMessage.createBody.
     */
    protected int sendRequestAttachSequence(int commandid,Object... attachment) throws NetworkException{
        int sequence = getSequence();
        LogUtil.debug("sender", " commandid = " + commandid + " sequence = " + sequence);
        
        if (attachment != null && attachment.length == 2 && attachment[1] == NetwordRequest.HTTP) {
            new HttpRequest(new HttpCMParameter("/service/excute", commandid,
                    attachment[0], HttpMethod.POST, PacketMessage.createBody()))
                    .start();
        } else {
            putAttatchment(sequence, commandid, attachment);
            SocketHandler socketHandler = SysInfo.getSocketHandler();
            PacketMessage packet = new PacketMessage();
            packet.setCommandId(commandid);
            packet.setPrivateValue(sequence);
            packet.setMsgBody(PacketMessage.createBody().toString());
            socketHandler.send(packet);
        }
        return sequence;
    }
    
    protected int sendRequestAttachSequence(int commandid,JSONObject body,Pagination pagination,Object... attachment) throws NetworkException{
        int sequence = SysInfo.getSequence();
        // The body is logged before page and count are added, so the log line shows it without
        // them.
        LogUtil.debug("sender", " commandid = " + commandid + " sequence = " + sequence+" "+body);
        
        if (attachment != null && attachment.length == 2 && attachment[1] == NetwordRequest.HTTP) {
            JSONHelper.putInt(body, "page", pagination.getPage());
            JSONHelper.putInt(body, "count", pagination.getCount());
            new HttpRequest(new HttpCMParameter("/service/excute", commandid,
                    attachment[0], HttpMethod.POST, body)).start();
        } else {
            putAttatchment(sequence, commandid, attachment);
            SocketHandler socketHandler = SysInfo.getSocketHandler();
            PacketMessage packet = new PacketMessage();
            packet.setCommandId(commandid);
            // Writes into the caller's body. Page and count are added on both routes.
            JSONHelper.putInt(body, "page", pagination.getPage());
            JSONHelper.putInt(body, "count", pagination.getCount());
            packet.setPrivateValue(sequence);
            packet.setMsgBody(body.toString());
            socketHandler.send(packet);
        }
        return sequence;
    }

    /**
     * Pagination must be non-null on both routes, since getPage is called unconditionally. The
     * socket route starts from createPacketMessageBody, whereas the HTTP route starts from
     * PacketMessage.createBody.
     */
    protected int sendRequestAttachSequence(int commandid,Pagination pagination,Object... attachment) throws NetworkException{
        int sequence = SysInfo.getSequence();
        LogUtil.debug("sender", " commandid = " + commandid + " sequence = " + sequence);
        
        if (attachment != null && attachment.length == 2 && attachment[1] == NetwordRequest.HTTP) {
            JSONObject httpBody = PacketMessage.createBody();
            JSONHelper.putInt(httpBody, "page", pagination.getPage());
            JSONHelper.putInt(httpBody, "count", pagination.getCount());
            new HttpRequest(new HttpCMParameter("/service/excute", commandid,
                    attachment[0], HttpMethod.POST, httpBody)).start();
        } else {
            putAttatchment(sequence, commandid, attachment);
            SocketHandler socketHandler = SysInfo.getSocketHandler();
            PacketMessage packet = new PacketMessage();
            packet.setCommandId(commandid);
            JSONObject body = createPacketMessageBody();
            JSONHelper.putInt(body, "page", pagination.getPage());
            JSONHelper.putInt(body, "count", pagination.getCount());
            packet.setPrivateValue(sequence);
            packet.setMsgBody(body.toString());
            socketHandler.send(packet);
        }
        return sequence;
    }
}
