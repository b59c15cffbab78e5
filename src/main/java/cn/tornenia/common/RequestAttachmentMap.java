/*
 * Keeps per-request data keyed by sequence number and, through putTimer, arms a 15-second timer
 * that posts REQUEST_TIME_OUT to the request's Handler if that data is still stored when the timer
 * fires. Because get removes the entry, taking the data before the deadline leaves the timer
 * nothing to find, so it sends no message. getTimer hands back the Timer and drops it from
 * mapTimer. All map access holds this object's lock, since the timer callback runs on the Timer's
 * own thread.
 */
package cn.tornenia.common;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * key是请求的序列号，value是请求的附加数据
 */
public class RequestAttachmentMap {
	private HashMap<Integer, Object> map = new HashMap<Integer, Object>();
	private HashMap<Integer, Object> mapTimer = new HashMap<Integer, Object>();
	
	public synchronized void put(int sequence, Object attachment){
		map.put(sequence, attachment);
	}
	
	/**
	 * Removes as it returns, so a second call for the same sequence yields null.
	 */
	public synchronized Object get(int sequence){
		return map.remove(sequence);
	}

	private synchronized Object get2(int sequence){
		return map.get(sequence);
	}
	
	public synchronized void putTimer(final int sequence,final  int commandid){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	timer.cancel();
            	Handler hd = null;
            	try{
            		// Peeks without removing; null here means get already took the entry, so no
            		// timeout is reported.
            		hd = (Handler)get2(sequence);
            		if(hd == null) {
            			return;
            		}
            	} catch(Exception e){
            		// 附加数据不是Handler时，从AsynRequest中取Handler
            		if(get2(sequence) != null){
	            		AsynRequest asynRequest = (AsynRequest)get2(sequence);
	            		if(asynRequest!=null){
	            			hd = asynRequest.getHandler();
	            		}
	            	}
            		
            		if(hd == null) {
            			return;
            		}
            	}
                Message msg = hd.obtainMessage(Constants.REQUEST_TIME_OUT);
                msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
                msg.arg2 = commandid;
                hd.sendMessage(msg);
                // The callback is on the Timer thread, so it takes the same lock as putTimer and
                // getTimer before touching mapTimer.
                synchronized (RequestAttachmentMap.this) {
                	mapTimer.remove(sequence);
                }
            }
        }, 15000L);
        mapTimer.put(sequence, timer);
	}
	
	public synchronized Object getTimer(int sequence){
		return mapTimer.remove(sequence);
	}
}
