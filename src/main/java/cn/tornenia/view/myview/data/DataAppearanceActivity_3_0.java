/*
 * Lets the user pick a face or body value for their profile from a single-wheel dialog and sends
 * it to the server. Confirming the dialog writes the chosen value into mUserInfo, puts it in a
 * one-entry map under the caller's key, and passes the map to updateUserInfo. updateUserInfo turns
 * the map into JSON and posts it through wsRequest, naming mHandler as the callback. mHandler
 * closes the shared progress dialog and then, by result code, saves mUserInfo to the local
 * database or shows a toast.
 */
package cn.tornenia.view.myview.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的   —— 资料 —— 外貌
 *
 */
public class DataAppearanceActivity_3_0 extends BaseActivity{
    
    /**
     * Opened by showProgressDialog; cancleProgressDialog dismisses it and resets it to null, so a
     * second cancel does nothing.
     */
    private ProgressDialog prgDialog;
    private Context mContext;

    /** 用户信息 */
    private UserInfo mUserInfo;
    
    /**
     * Looked up from the application bean registry when the instance is constructed, before
     * onCreate runs.
     */
    private WSRequest wsRequest = (WSRequest)ApplicationContext.getBean("wsRequest");
    private UserInfoAdapter dbUserInfoAdapter;
    /**
     * 长相数组
     */
    private String[] face;
    /**
     *身材数组
     */
    private String[] body;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ms_data_appearance_3_0);
        
        mContext=this;
        dbUserInfoAdapter = new UserInfoAdapter(this);
    }
    /**
     * 单选择界面  （长相 、身材）
     * @param clickId    点击id
     * @param array    数据
     */
    private void showSingleSelectDialog(final int clickId,String[] array,final String key){
    	
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_singlewheel, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // Tapping outside only closes the dialog; no update is sent.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
        
        TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
        final WheelView wheelview_singlewheel = (WheelView) view.findViewById(R.id.wheelview_singlewheel);
        
        //设值
        wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, array));
        
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel dialog closes before the progress dialog opens.
                dialog.cancel();
                //显示更新提示
                showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));
                
                Map<String, Object> map = new HashMap<String, Object>();
                // Wheel positions start at zero but stored values start at one, so the third row
                // (index 2) is saved as 3. A clickId matching neither id leaves the map empty, and
                // an empty JSON body is still posted.
                if(clickId==R.id.ll_ms_face){
                	mUserInfo.setFace(wheelview_singlewheel.getCurrentItem()+1);
                	map.put(key, mUserInfo.getFace());
                }else if(clickId==R.id.ll_ms_body){
                	mUserInfo.setBody(wheelview_singlewheel.getCurrentItem()+1);
                	map.put(key, mUserInfo.getBody());
                }
                
                
                //调用后台修改用户资料接口
                updateUserInfo(map);
            }
        });
    }

	
    /**
     * 更新个人信息
     * @param params  更新the params
     */
    private void updateUserInfo(Map<String, Object> params){
        JSONObject body = new JSONObject();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,Object> entry = iterator.next();
            // Each map entry becomes one JSON field, so the key passed to showSingleSelectDialog
            // is the only field sent.
            JSONHelper.putObject(body, entry.getKey(), entry.getValue());
        }
        System.out.println("更新用户信息："+body.toString());
        try {
            // The call hands mHandler to the request; mHandler handles the what values
            // ID_updateUserInfo and REQUEST_TIME_OUT.
            wsRequest.excute(new HttpCMParameter("/service/excute", Command.ID_updateUserInfo, mHandler, HttpMethod.POST, body));
        } catch (NetworkException e) {
            e.printStackTrace();
            // When the request cannot be started, the progress dialog is closed here, since
            // mHandler is the only other place that closes it.
            cancleProgressDialog();
            UIHelper.showToast(mContext, R.string.network_disabled);
        }
        
    }
    
    /**
     * UI Handler
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the result code that is compared below.
            int doneCode = Integer.valueOf(msg.arg1);
            switch(msg.what){
            case Command.ID_updateUserInfo:  //修改用户资料
                //取消提示
                cancleProgressDialog();
                // Only a success writes the local record, so after a failure the database keeps
                // the old value while mUserInfo already holds the new one.
                if(doneCode==Constants.DONECODE_SUCCESS){
                    //用户信息入库
                    dbUserInfoAdapter.open();
                    dbUserInfoAdapter.update(mUserInfo, true);
                    dbUserInfoAdapter.close();
                }else if(doneCode == 101021){
                    UIHelper.showToast(mContext, R.string.lb_myspace_error101021_3_0);
                }else if(doneCode == 101022){
                    UIHelper.showToast(mContext, R.string.lb_myspace_error101022_3_0);
                }else if(doneCode == 101023){
                    // Any other code closes the progress dialog without a message.
                    UIHelper.showToast(mContext, R.string.lb_myspace_error101023_3_0);
                }
                break;
            case Constants.REQUEST_TIME_OUT:
                cancleProgressDialog();
                UIHelper.showToast(mContext, R.string.network_disabled);
                break;
            }
        };
    };
    
    /**
     * 显示等待框
     */
    private void showProgressDialog(String tipname){
        // Indeterminate and not cancelable, so it stays until cancleProgressDialog runs.
        this.prgDialog = ProgressDialog.show(this, null, tipname , true, false);
    }

    /**
     * 取消等待框
     */
    private void cancleProgressDialog(){
        if(this.prgDialog != null && this.prgDialog.isShowing()){
            this.prgDialog.dismiss();
            this.prgDialog = null;
        }
    }


    
}
