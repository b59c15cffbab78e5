/*
 * Shows a group's header (logo, blurred backdrop, name and id) and hosts three tab fragments that
 * share one content container, switching between them by hiding the current fragment and showing
 * the chosen one. The GroupInfo from the launching intent supplies the group id that every
 * fragment and every refresh uses. Pull-to-refresh asks the group request for fresh info, and
 * mHandler redraws the header when it succeeds. A picked or captured photo goes through a crop
 * activity, is scaled into small and big copies, and is uploaded as one zipped stream on a worker
 * thread. The result comes back as a message, and mHandler then redraws the logo and blurred
 * backdrop on the UI thread.
 */
package cn.tornenia.view.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.FastBlur;
import cn.tornenia.view.component.StickScrollView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupDetailActivity_3_0 extends BaseActivity implements View.OnClickListener
{
    
    /**
     * Read when the camera request returns OK: the image at this path is rotated and then sent to
     * the crop activity.
     */
    private String camaraImgFilePath = null;

    private Context mContext;

    private UserGroupAdapter mUserGroupAdapter;

    /**
     * Group shown in the header; it starts as the intent's "groupinfo" extra and is replaced by
     * the server copy after each successful refresh.
     */
    private GroupInfo groupInfo;
    
    /**
     * Receives the small and big head uuids that a successful upload returns.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * Copied once from groupInfo in onCreate; the fragments and refresh use this value, so a
     * refreshed groupInfo does not change it.
     */
    private long groupid;
    
    private StickScrollView scollView;
    
    /**
     * Message what for upload results; mHandler tests Command.ID_getGroupInfo first, so an equal
     * value would be taken by that branch instead.
     */
    private final int UPLOAD_HEAD = 100;
    
    private GroupMessageAdapter groupMessageAdapter;

    private UserInfoAdapter mUserInfoAdapter;

    private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
    
    private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
    
    private SwipeRefreshLayout swipeLayout;
    
    /**
     * Fragment now visible in the tab container; each tab click hides it before showing the chosen
     * one.
     */
    private Fragment currentFragment;
    
    /**
     * Each tab fragment is kept once created, so switching back re-shows the same instance instead
     * of adding a new one to the container.
     */
    private CameraFragment cameraFragment;
    
    private HomeFragment homeFragment;

    private ActivityFragment activityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_3_0);
        
        mContext = this;

        // The extras must hold a GroupInfo under "groupinfo"; if there are no extras at all, this
        // line throws.
        groupInfo = (GroupInfo) getIntent().getExtras().get("groupinfo");
        groupid = groupInfo.getGroupid();        
        
        // initView comes after groupInfo is set because updateUI inside it reads groupInfo.
        initView();
        setListeners();
    }

    private void initView()
    {
        updateUI();
        
        // The camera tab is the default: it is added at once and recorded as current, so the first
        // tab click has a fragment to hide.
        cameraFragment = new CameraFragment();
        cameraFragment.setGroupId(groupid);
        addFrament(R.id.fl_group_tab_content, cameraFragment);
        currentFragment = cameraFragment;
        
        scollView  = (StickScrollView) aq.id(R.id.ssv_groupdetail).getView();
        scollView.setAlphaView(aq.id(R.id.header).getView());
        
        swipeLayout = (SwipeRefreshLayout) aq.id(R.id.swipe_container).getView();
        // Refresh only starts the request; the spinner is stopped in mHandler, which calls
        // setRefreshing(false) for every message it gets.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() 
            {
                queryDetailInfo();
            }
        });
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
    }

    private void setListeners()
    {
        aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
        aq.id(R.id.iv_setting).getView().setOnClickListener(this);
        
        aq.id(R.id.rb_camera).getView().setOnClickListener(this);
        aq.id(R.id.rb_home).getView().setOnClickListener(this);
        aq.id(R.id.rb_activity).getView().setOnClickListener(this);
        
        aq.id(R.id.tv_groupname).getView().setOnClickListener(this);
    }
   
    /**
     * Fills the header from groupInfo, at start and after each successful refresh. With no logo,
     * both image views get the default drawable. Otherwise the logo view loads the URL directly,
     * while the backdrop loads the same URL and is blurred only when loading completes, so a
     * failed or cancelled load leaves the backdrop unblurred.
     */
    private void updateUI() 
    {
        if(StringUtility.isBlank(groupInfo.getBlogo()))
        {
            aq.id(R.id.iv_grouplogo).image(R.drawable.mypic);
            aq.id(R.id.scaleBg).image(R.drawable.mypic);
        }
        else
        {
            String headImgUrl = FileUtility.getFileURL(groupInfo.getBlogo(), 3);
            
            ImageLoaderUtil.loadImage(
                    aq.id(R.id.iv_grouplogo).getImageView(),
                    null, 
                    headImgUrl);
            ImageLoaderUtil.loadImage(
                    aq.id(R.id.scaleBg).getImageView(),
                    headImgUrl, 
                    new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view) 
                {}
                
                @Override
                public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) 
                {}
                
                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) 
                {
                    // The blur runs in the completion callback because only then is the loaded
                    // bitmap in the view.
                    applyBlur( aq.id(R.id.scaleBg).getImageView());
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) 
                {}
            });
        }
        
        aq.id(R.id.tv_groupname).text(groupInfo.getGroupname());
        // Appending "" turns the numeric id into text for the label.
        aq.id(R.id.tv_groupid).text(groupInfo.getGroupid()+"");
    }
    
    /**
     * Reacts only to gallery events. It takes just the first picked file and sends it to the crop
     * activity, whose result returns to onActivityResult under CUT_PHOTO_REQUEST_CODE; a null or
     * empty list does nothing.
     */
    @Override
    protected void onReceiveMessage(EventDataBase ebd)
    {
        if (ebd.getName().equals("EventDataOpenGallery"))
        {
            EventDataOpenGallery eventData = (EventDataOpenGallery) ebd;
            ArrayList<String> photosList = eventData.getFiles();
            if (photosList == null || photosList.isEmpty())
            {
                return;
            }
            String path = photosList.get(0);
            Uri uri = Uri.parse("file://" + path);
            if (uri != null)
            {
                Intent cropIntent = UIHelper.buildPhotoCropIntent(uri, Constants.PIC_CROP_SIZE);
                startActivityForResult(cropIntent, Constants.CUT_PHOTO_REQUEST_CODE);
            }
        }
    }
    
    /**
     * Three request codes form the photo chain (camera, then crop, then scaling and upload).
     * Request 0 is the name editor started from onClick. Results that are not RESULT_OK stop the
     * chain at that step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY)
        { // 拍照
            if (resultCode == RESULT_OK)
            {
                ImageUtils.rotateImage(camaraImgFilePath, mContext); // 旋转图片，防止图片颠倒问题
                Uri uri = Uri.fromFile(new File(camaraImgFilePath));
                if (uri != null)
                {
                    Intent cropIntent = UIHelper.buildPhotoCropIntent(uri, Constants.PIC_CROP_SIZE); 
                    startActivityForResult(cropIntent, Constants.CUT_PHOTO_REQUEST_CODE);
                }
            }
        }
        else if (requestCode == Constants.CUT_PHOTO_REQUEST_CODE)
        { // 剪切图片
            if (resultCode == RESULT_OK)
            {
                // The cropped image is read from the temp file "tempCropedImage.jpg". The two
                // scaled copies are saved under the returned uuids, which uploadHeadTo_WS looks up
                // in the local message image directory.
                String cutPhotoPath = FileUtility.getTempCropedFile("tempCropedImage.jpg").getAbsolutePath();
                String smallUuid = ImageUtils.generateScaleImageToSD(cutPhotoPath,
                                            Constants.PIC_SMALL_SIZE);
                String bigUuid = ImageUtils.generateScaleImageToSD(cutPhotoPath, 
                                            Constants.PIC_BIG_SIZE);
                uploadHeadTo_WS(smallUuid, bigUuid, cutPhotoPath);
            }
        }
        else if (requestCode == 0 && data!=null) 
        {
            // The editor returns the edited text under the "data" extra.
            String contentString = data.getExtras().getString("data");
            int which = data.getIntExtra("which", -1);
            
            if(which==5)
            {
                aq.id(R.id.tv_groupname).text(contentString);
            }
        }
        // super is still called for every request code, after the cases handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Each tab case follows one pattern: create and add the fragment on first use, then, if it is
	 * not already current, hide the current one, show it and make it current. Clicking the active
	 * tab changes nothing. iv_setting is registered as well, but it reaches the default branch.
	 */
	@Override
	public void onClick(View v) 
	{
		 switch (v.getId()) 
		 {
             case R.id.tv_groupname:
                    Intent intent_name = new Intent(mContext,EditActivity.class);
                    // This 5 is the "which" value that onActivityResult checks when the editor
                    // returns.
                    intent_name.putExtra("data", 5);
                    intent_name.putExtra("content", groupInfo.getGroupname());
                    startActivityForResult(intent_name,0);
                    break;
			 case R.id.rb_camera:
			     if(cameraFragment == null){
			         cameraFragment = new CameraFragment();
			         cameraFragment.setGroupId(groupid);
			         addFrament(R.id.fl_group_tab_content, cameraFragment);
			     }
			     if(currentFragment != cameraFragment){
			         hideFragment(currentFragment);
			         showFragment(cameraFragment);
			         currentFragment = cameraFragment;
			     }
				 break;
			 case R.id.rb_home:
			     if(homeFragment == null)
			     {
			         homeFragment = new HomeFragment();
			         homeFragment.setGroupId(groupid);
                     addFrament(R.id.fl_group_tab_content, homeFragment);
			     }
                 if(currentFragment != homeFragment){
                     hideFragment(currentFragment);
                     showFragment(homeFragment);
                     currentFragment = homeFragment;
                 }
				 break;
			 case R.id.rb_activity:
                 if(activityFragment == null){
                     activityFragment = new ActivityFragment();
                     activityFragment.setGroupId(groupid);
                     addFrament(R.id.fl_group_tab_content, activityFragment);
                 }
                 if(currentFragment != activityFragment){
                     hideFragment(currentFragment);
                     showFragment(activityFragment);
                     currentFragment = activityFragment;
                 }
				 break;
		     case R.id.iv_header_back:
		         finish();
		         break;
		     default:
		     	break;
		}
	}

    /**
     * Decodes the cropped file at the small size and shows it in both the logo and backdrop views,
     * then blurs the backdrop. If the file is not found, the exception is swallowed and both views
     * are given a null bitmap.
     */
    private void updateHead(String absPath)
    {
        Uri uri = Uri.fromFile(new File(absPath));
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.getPathBitmap(uri, Constants.PIC_SMALL_SIZE, Constants.PIC_SMALL_SIZE, mContext);
        } catch (FileNotFoundException e) {
            // ignore
        }

        aq.id(R.id.iv_grouplogo).image(bitmap);
        aq.id(R.id.scaleBg).image(bitmap);
        
        applyBlur(aq.id(R.id.scaleBg).getImageView());
    }
    
    /**
     * Waits for the next pre-draw so the view is laid out and its drawing cache holds the current
     * image. The listener removes itself first, so each call blurs once instead of on every frame,
     * which would keep blurring the already blurred bitmap.
     */
    private void applyBlur(final ImageView image) 
    {
        image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
        {
            @Override
            public boolean onPreDraw() 
            {
                image.getViewTreeObserver().removeOnPreDrawListener(this);
                image.buildDrawingCache();
                Bitmap bmp = FastBlur.doBlur(image.getDrawingCache(), 20, true);
                image.setImageBitmap(bmp);
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }
    
    /**
     * The result arrives in mHandler as Command.ID_getGroupInfo; if the request throws
     * NetworkException, only a toast is shown.
     */
    private void queryDetailInfo()
    {
        try
        {
            mGroupRequest.getGroupInfo(groupid,mHandler);
        }catch(NetworkException exception)
        {
            UIHelper.showToast(mContext, R.string.network_disabled);
        }
    }
    
    /**
     * Created on the UI thread with the activity, so the worker and request results touch views
     * here. arg1 always carries the done code, and obj carries either the result or an error
     * string, depending on the what.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int doneCode = msg.arg1;
            swipeLayout.setRefreshing(false);
            if (msg.what == Command.ID_getGroupInfo)
            {
                if (doneCode == Constants.DONECODE_SUCCESS)
                {
                    // On success obj is the new GroupInfo; on failure it is an error string, shown
                    // only when not blank.
                    groupInfo = (GroupInfo) msg.obj;
                    updateUI();
                }
                else
                {
                    String doneMsg = (String)msg.obj;
                    if (StringUtility.isNotBlank(doneMsg))
                    {
                        UIHelper.showToast(mContext, doneMsg);
                    }
                }
            }
            else if (msg.what == UPLOAD_HEAD)
            {
                if (doneCode == Constants.DONECODE_SUCCESS)
                {
                    // obj is the cropped file path set by the upload thread, so the header is
                    // redrawn from the local file instead of being downloaded.
                    String absPath = (String)msg.obj;
                    updateHead(absPath);
                }
                else if (doneCode == Constants.DONECODE_FAILED_NETWORK)
                {
                    UIHelper.showToast(mContext, mContext.getString(R.string.network_disabled));
                }
            }
            else if (msg.what == Constants.REQUEST_TIME_OUT)
            {
                if (doneCode == Constants.DONECODE_FAILED_NETWORK)
                {
                    UIHelper.showToast(mContext, R.string.network_disabled);
                }
            }
        }
    };
    
    /**
     * Uploads off the UI thread and reports back through exactly one UPLOAD_HEAD message, sent in
     * finally. If either scaled file is missing, nothing is uploaded and arg1 is left as obtained.
     */
    private void uploadHeadTo_WS(final String smallUUid, final String bigUUid, final String cutPhotoPath) 
    {
        new Thread(new Runnable() 
        {
            @Override
            public void run()
            {
                Message msg = mHandler.obtainMessage(UPLOAD_HEAD);
                msg.obj = cutPhotoPath;
                
                try 
                {
                    File smallFile =  new File(FileUtility.getLocalMsgImagePath() + File.separator + smallUUid);
                    File bigFile =  new File(FileUtility.getLocalMsgImagePath() + File.separator + bigUUid);
                    if(smallFile.exists() && bigFile.exists())
                    {
                        WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
                        File[] files = new File[2];
                        files[0] = smallFile;
                        files[1] = bigFile;
                        
                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        // "res" lists the two file names joined by "|", small first, the same
                        // order as the zipped files. The reply's "uuids" is split on the same
                        // separator, with index 0 taken as small and index 1 as big.
                        String res = smallFile.getName() +  "|" + bigFile.getName();
                        headerParams.put("res", res);
                        headerParams.put("src", "1");
                        InputStream bs = FileUtility.getZipInputStream(files);
                        
                        JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
                        int doneCode = ret.getInt("doneCode");
                        msg.arg1 = doneCode;
                        if (doneCode == Constants.DONECODE_SUCCESS)
                        {
                            String uuids = ret.getString("uuids");
                            // split takes a regex, so the bar is escaped; a bare "|" would split
                            // between every character.
                            String[] uids = uuids.split("\\|");
                            userInfo.setShead(uids[0]);
                            userInfo.setBhead(uids[1]);
                        }
                        // The scaled copies are deleted after any parsed reply, success or not; an
                        // exception before this point leaves them on disk.
                        FileUtility.deleteFile(smallFile.getAbsolutePath());
                        FileUtility.deleteFile(bigFile.getAbsolutePath());
                    }
                }
                catch(Exception e)
                {
                    // Any exception, including a missing JSON key, is reported as a network
                    // failure.
                    msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
                }
                finally
                {
                    mHandler.sendMessage(msg);
                }
                
            }}).start();
    }

}
