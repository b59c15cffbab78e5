/*
 * Gives static helpers for the server long connection and for device network state. The connection
 * helpers obtain the "busiRequest" and "accountRequest" objects through
 * ApplicationContext.getBean. Both connect variants act only when busiRequest reports no
 * connection. They then reconnect on a new thread: an account-level reconnect runs first, then a
 * business reconnect on donecode 0 or a force-leave broadcast on donecode 1. The Context-based
 * checks rely only on Android's ConnectivityManager.
 */
package cn.tornenia.net.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;

public class NetworkHelper {
    
    /**
     * 网络是否已连接
     */
    public static boolean isConnected() throws NetworkException{
        BusiRequest busiRequest = (BusiRequest) ApplicationContext
                .getBean("busiRequest");
        return busiRequest.isConnected();
    }
    
    /**
     * 连接应用服务器
     */
    public static void connect() throws NetworkException{
        final BusiRequest busiRequest = (BusiRequest) ApplicationContext
                .getBean("busiRequest");
        // When already connected, no thread is started and the call does nothing.
        if (!busiRequest.isConnected()){
            // The work runs off the caller's thread, so this method returns before the reconnect
            // finishes and gives the caller no result.
            new Thread(){
                public void run(){
                    AccountRequest accountRequest = (AccountRequest) ApplicationContext
                    .getBean("accountRequest");
                    BusiRequest busiRequest = (BusiRequest) ApplicationContext
                            .getBean("busiRequest");
                    try {                        
                        // Donecode 0 leads to the business reconnect and 1 to a force-leave
                        // broadcast carrying 2 and the current time. Any other value is ignored.
                        int donecode = accountRequest.reconnect();
                        if (donecode == 0) {
                            busiRequest.appReconnect();
                        } else if (donecode == 1) {
                            BroadCastHelper.broadcastForceLeave(
                                    2,
                                    System.currentTimeMillis());
                        }
                    } catch (NetworkException e) {
                        // Failures are only printed; the caller is not told.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
    

    /**
     * Follows the same flow as connect(), but results go through the given handler, and
     * busiRequest is the instance captured before the thread starts.
     */
    public static void connect(final Handler handler) throws NetworkException{
        final BusiRequest busiRequest = (BusiRequest) ApplicationContext
                .getBean("busiRequest");
        if (!busiRequest.isConnected()){
            new Thread(){
                public void run(){
                    AccountRequest accountRequest = (AccountRequest) ApplicationContext
                    .getBean("accountRequest");
                    try {                        
                        int donecode = accountRequest.reconnect();
                        if (donecode == 0) {
                            busiRequest.appReconnect(handler);
                        } else if (donecode == 1) {
                            BroadCastHelper.broadcastForceLeave(
                                    2,
                                    System.currentTimeMillis());
                        }
                    } catch (NetworkException e) {
                        // A NetworkException becomes an ID_appReconnect message with arg1 set to
                        // DONECODE_FAILED_NETWORK, so a handler waiting on that ID learns of the
                        // failure.
                        int donecode = Constants.DONECODE_FAILED_NETWORK;
                        Message msg = handler
                                .obtainMessage(Command.ID_appReconnect);
                        msg.arg1 = donecode;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }
    
    
    /**
     * 断开与应用服务器的长连接
     */
    public static void disconnect()  throws NetworkException {
        BusiRequest busiRequest = (BusiRequest) ApplicationContext
                .getBean("busiRequest");
        // Disconnects only when a connection exists; otherwise the call does nothing.
        if (busiRequest.isConnected())
            busiRequest.appDisconnect();
    }
    
    
    /**
     * 判断网络是否可用
     */
	public static boolean checkPhoneNetWork(Context context) {
		// Stays false when there is no active network or the active network is not connected.
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
		}
		return result;
	}
    
    
	/**
	 * 判断网络是否wifi
	 */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network gives false; otherwise the result depends only on whether its type
        // is TYPE_WIFI.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
