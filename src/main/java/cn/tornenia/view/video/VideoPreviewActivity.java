/*
 * Previews a recorded video in a square player and publishes it as a post. The user picks a cover
 * from the extracted frames, writes a caption of up to 400, chooses a location and sets a
 * recommend flag. AsyncUploadVideo copies the video and cover into a working folder, zips them,
 * uploads the zip with progress, and then sends a create request. The reply to that request
 * arrives in mHandler, which deletes the files and finishes on success. The "from" extra picks the
 * route: 1 or 2 gives upload src 4 and createDeclarationInfo; any other value gives src 3 and
 * createDynamicInfo. The static SysInfo.isCancelled flag is shared with the background task, which
 * checks it between steps.
 */
package cn.tornenia.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.VideoPreviewSoftUtil;
import cn.tornenia.common.util.ZipUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.common.PoiSearchActivity;
import cn.tornenia.view.component.Expression.ExpressionLayout;

import com.example.commonlibrary.ImageLoaderUtility;
import com.pub.recorder.FileUtil;
import com.pub.recorder.FullScreenVideoView;
import com.pub.recorder.VideoHelper;
import com.pub.recorder.adapter.VideoImageAdapter;
import com.pub.recorder.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, the key listener of the upload progress dialog, and the
 * error, prepared and completion listener of the player, so all of these callbacks share the
 * fields below.
 */
@SuppressLint("NewApi")
public class VideoPreviewActivity extends Activity implements View.OnClickListener, DialogInterface.OnKeyListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    
    
    /**
     * Created in onPreExecute and dismissed and nulled in onPostExecute; onKey offers cancellation
     * only while it is showing.
     */
    private Dialog creatingProgress;
    private FullScreenVideoView surfaceView;
    private ShareInfo shareInfo;
    private AsyncUploadVideo asyncUploadVideo;
    /**
     * Set by onPrepared; until then the play button only shows an "initialising" toast instead of
     * starting playback.
     */
    private boolean isPrepared = false;
    private ImageView imagePlay;
    private ImageView previewImage;
    private CheckBox recommend;
    private EditText mDynamicEditText;
    private TextView dynamicIndex;
    private View location;
    private TextView locationText;
    private String videoPath;
    private File file = null;
    private File coverImagePath = null;
    /**
     * Both request objects are looked up by bean name when the activity is constructed, so they
     * exist before onCreate runs.
     */
    private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
    private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
    /**
     * Stays null until the zip is built; a non-null value makes later publish attempts skip the
     * copy and zip steps.
     */
    String videoZipPath = null;;
    /**
     * Set when the location picker is opened; together with isPause it decides whether onResume
     * restarts playback.
     */
    private boolean isResume = false;
    private boolean isPause = false;
    private GridView gridView;
    private LinearLayout mexpressionlayout;
    private int from;
    /**
     * Sent as the "src" upload header and derived from "from" in onCreate.
     */
    private int src;
    /**
     * The grid cell highlighted last, so that its background can be reset to black when another
     * frame is chosen.
     */
    private View preView;
    private VideoImageAdapter iamgeAdapter;
    private InputMethodManager imm;
    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts only if this activity was paused while the video played (isPause) and
        // the pause came from opening the location picker (isResume). Any other pause leaves the
        // video stopped until the play button is pressed.
        if(isResume && isPause){
        	surfaceView.start();
        	isResume=false;
        }
        // Cleared on every resume, so only a later pause during playback can arm the restart
        // again.
        isPause=false;
        
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	// Only a pause that interrupts playback is recorded; a pause while the video is already
    	// stopped leaves isPause false.
    	if(surfaceView.isPlaying()){
        	surfaceView.pause();
        	isPause=true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		from = getIntent().getIntExtra("from", 0);
		// For example, from = 1 or 2 gives src 4, and from = 0 (the default when the extra is
		// missing) gives src 3.
		if(from == 1 || from == 2){
			src = 4;
		}else{
			src = 3;
		}
        RelativeLayout preview_video_parent = (RelativeLayout) findViewById(R.id.preview_video_parent); // 显示内容的容器
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_video_parent.getLayoutParams();
        // The container is made square at the screen width, for example 1080 x 1080 pixels on a
        // screen 1080 pixels wide.
        layoutParams.width = displaymetrics.widthPixels;
        layoutParams.height = displaymetrics.widthPixels;
        preview_video_parent.setLayoutParams(layoutParams);
        
        videoPath = getIntent().getStringExtra("path");
        recommend = (CheckBox)findViewById(R.id.video_recommend_checkbox);
        surfaceView = (FullScreenVideoView) findViewById(R.id.preview_video);
        surfaceView.setOnCompletionListener(this);
        surfaceView.setOnPreparedListener(this);
        surfaceView.setOnErrorListener(this);
        surfaceView.setVideoPath(videoPath);
        
        
        
        location = findViewById(R.id.video_location);
        dynamicIndex = (TextView) findViewById(R.id.video_desc_text_num);
        mDynamicEditText = (EditText) findViewById(R.id.video_desc_text);
        mDynamicEditText.setOnClickListener(this);
        mDynamicEditText.addTextChangedListener(mDynamicTextWatcher);
        
        imagePlay = (ImageView) findViewById(R.id.previre_play);
        previewImage = (ImageView) findViewById(R.id.preview_video_image);

        imagePlay.setOnClickListener(this);
        findViewById(R.id.video_desc_text_pic).setOnClickListener(this);
        findViewById(R.id.commit_video).setOnClickListener(this);
        findViewById(R.id.video_preview_close).setOnClickListener(this);
        
        locationText = (TextView) findViewById(R.id.video_location_textView);
        locationText.setOnClickListener(this);
        
        gridView = (GridView) findViewById(R.id.grid_video_images);
        
        // The frames in this directory feed the cover picker. Its children are deleted after a
        // successful publish.
        file = new File(FileUtility.getVideoPath(), "/videoImage/");
        if(file.exists()){
        	File[] images = file.listFiles();
        	LogUtil.debug("VideoPreviewActivity", "images>>>>"+images.length);
        	// The grid is built only when the frame folder exists and holds at least one file;
        	// otherwise no adapter is set and no cover is chosen here.
        	if(images !=null && images.length > 0){
        		int length = images.length;
        		
        		DisplayMetrics dm = new DisplayMetrics();
        		getWindowManager().getDefaultDisplay().getMetrics(dm);
        		float density = dm.density;
        		// All frames sit in one row: the grid is 80 dp per frame wide and each column is
        		// 78 dp. For example, 5 frames at density 2 give a grid 800 px wide with columns
        		// of 156 px.
        		int gridviewWidth = (int) (length * (80) *density);
        		int itemWidth = (int) (78*density);
        		iamgeAdapter = new VideoImageAdapter(this, images);
        		gridView.setAdapter(iamgeAdapter);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
                gridView.setLayoutParams(params);
                gridView.setColumnWidth(itemWidth);
                gridView.setHorizontalSpacing(2);
                gridView.setStretchMode(GridView.NO_STRETCH);
                gridView.setNumColumns(length);
                
                // The first frame is the default cover until the user taps another.
                coverImagePath = iamgeAdapter.getItem(0);
                if(coverImagePath != null){
                	ImageLoaderUtility.loadImage(previewImage, "file://" + coverImagePath.getAbsolutePath());
                }
                
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
						// Only one frame is highlighted at a time: the previous cell goes back to
						// black before the tapped cell turns teal.
						if(preView != null){
							preView.setBackgroundColor(Color.parseColor("#000000"));
						}
						coverImagePath = iamgeAdapter.getItem(position);
						Log.d("VideoPreviewActivity", "VideoPreviewActivity>>>>"+String.valueOf(coverImagePath));
						// The cover image is reloaded without the cache, so a frame file that was
						// rewritten under the same path still shows its current content.
						ImageLoaderUtility.loadImageNoCache(previewImage, "file://" + coverImagePath.getAbsolutePath());
						view.setBackgroundColor(Color.parseColor("#2cb5a9"));
						preView = view;
					}
				});
        	}
        }
        
        this.initViewExpression();

        surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// A touch pauses a playing video and shows the play icon and cover again.
					// Returning true consumes every touch, so a touch while paused does nothing
					// and playback resumes only through the play button.
					if(surfaceView.isPlaying()){
						surfaceView.pause();
						imagePlay.setVisibility(View.VISIBLE);
						previewImage.setVisibility(View.VISIBLE);
						if(coverImagePath != null){
		                	ImageLoaderUtility.loadImage(previewImage, "file://" + coverImagePath.getAbsolutePath());
		                }
					}
				return true;
			}
		});
        
        // The cancel flag is static and may still be set from an earlier cancelled upload, so it
        // is cleared for this session.
        SysInfo.isCancelled = false;
        VideoPreviewSoftUtil.assistActivity(this);
        
    }

    /** 查找控件 */
    private void initViewExpression()
    {
        mexpressionlayout = (LinearLayout)findViewById(R.id.video_expressionlayout);
        ExpressionLayout btn_select_expression = (ExpressionLayout)findViewById(R.id.video_btn_select_expression);
        btn_select_expression.init(ExpressionUtil.Expression_Face);
        // The face picker inserts into the caption field and gets the same value 400 that the
        // caption watcher uses.
        btn_select_expression.setFaceOpreateListener(mDynamicEditText, 400);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.previre_play) {
            if (surfaceView.isPlaying()){
                surfaceView.pause();
                imagePlay.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);
            }else if (isPrepared){
                surfaceView.start();
                imagePlay.setVisibility(View.GONE);
                previewImage.setVisibility(View.GONE);
            }else{
                UIHelper.showToast(getApplicationContext(), "正在初始化视频...");
            }
        } else if (v.getId() == R.id.commit_video) {
        	// Playback is paused before publishing so that the video does not run behind the
        	// progress dialog.
        	if (surfaceView!= null && surfaceView.isPlaying()){
                surfaceView.pause();
                imagePlay.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);
            }
        	// A new task is created on every press, because an AsyncTask can run only once; a
        	// retry reuses videoZipPath if the zip was built already.
        	asyncUploadVideo = new AsyncUploadVideo();
            asyncUploadVideo.execute();
        } else if (v.getId() == R.id.video_preview_close) {
            stop();
        } else if (v.getId() == R.id.video_desc_text_pic) {
            if(mexpressionlayout.getVisibility()==View.GONE)
            {
                // The keyboard is hidden first and the face panel appears 400 ms later, so that
                // the two do not show at the same time.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
                mexpressionlayout.postDelayed(new Runnable(){
                	public void run()
                    {
                		mexpressionlayout.setVisibility(View.VISIBLE);
                    }
                }, 400);
            }
            else
            {
            	mexpressionlayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.video_desc_text){
            if(mexpressionlayout.getVisibility()==View.VISIBLE)
            {
            	mexpressionlayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.video_location_textView){
            Intent intent = new Intent(this,PoiSearchActivity.class);
            String text = locationText.getText().toString();
            // The placeholder "location" text is replaced with the "no location" string before it
            // is handed to the picker.
            if(getResources().getString(R.string.location).equals(text)){
            	text = getResources().getString(R.string.lb_no_location);
            }
            intent.putExtra("location", text);
            startActivityForResult(intent, Constants.REQUEST_RESULT_LOCATION);
            // Arms the playback restart in onResume for when the picker returns.
            isResume = true;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == Constants.REQUEST_RESULT_LOCATION) {
    		// 设置位置
    		if (resultCode == RESULT_OK && data != null && !StringUtility.isBlank(data.getStringExtra("location"))) {
    			locationText.setText(data.getStringExtra("location"));
    		}
    	}
    }
    
    /**
     * Stops playback, swallowing any exception so that navigation still happens, then opens the
     * recorder again and closes this screen.
     */
    private void stop() {
    	try{
    		if(surfaceView !=null){
    			surfaceView.pause();
            	surfaceView.stopPlayback();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        Intent intent = new Intent(this, VideoRecorderActivity.class);
        startActivity(intent);
        finish();
    }
    

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try{
    		// surfaceView is nulled after release; later callbacks that use it assume the activity
    		// is still alive.
    		if(surfaceView !=null){
            	surfaceView.pause();
            	surfaceView.stopPlayback();
            	surfaceView = null;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Back first closes an open face panel and shows the location row again; only a second
    	// press leaves for the recorder through stop().
    	if(mexpressionlayout.getVisibility()==View.VISIBLE)
        {
        	mexpressionlayout.setVisibility(View.GONE);
        	location.setVisibility(View.VISIBLE);
        }
    	else
    	{
    		stop();
    	}
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    	// Only the play icon comes back on completion; the cover image stays hidden, so the last
    	// frame remains visible.
    	imagePlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	// Returning true marks the error as handled, so the player does not also call
    	// onCompletion.
    	surfaceView.pause();
    	surfaceView.stopPlayback();
    	imagePlay.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first key-up of back is acted on, so a long press or key repeat does not open
        // several cancel dialogs. Every back event is consumed, so the dialog cannot be closed by
        // back without the confirmation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (creatingProgress != null && creatingProgress.isShowing()) {
                showCancellDialog();
            }
            return true;
        }
        return false;
    }

    private void showCancellDialog(){
       // When the handler receives what == 1, the static cancel flag is set so that the background
       // task returns at its next check, and the task is cancelled with interruption. The screen
       // then goes back to the recorder and the dialog is dismissed here, because a cancelled
       // AsyncTask does not run onPostExecute.
       Util.showDialog(this, "提示框", "确定取消上传吗？", 2, new Handler(){
            public void dispatchMessage(Message msg) {
                if(msg.what == 1){
                	if (asyncUploadVideo != null) {
                		SysInfo.isCancelled = true;
                		asyncUploadVideo.cancel(true);
                		asyncUploadVideo = null;
                	}
                	stop();
                	if (creatingProgress != null) {
                		creatingProgress.dismiss();
                	}
                }};});
        }

    
    // 删除文件: only once the server has published, so that a rejected publish can be retried
    private void deleteFiles() {
    	// Removes the zip, every extracted frame and the contents of the working "video/" folder
    	// that holds the copied video and cover.
    	FileUtil.deleteFile(new File(videoZipPath));
    	FileUtil.deleteChildren(file);
    	FileUtil.deleteChildren(new File(FileUtility.getVideoPath(), "video/"));
    }

    /**
     * Created on the main thread when the activity is constructed, so messages sent by the
     * background task and by the request objects are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // arg1 carries the server's done code for the dynamic post. 0 deletes the files,
            // clears the cancel flag and finishes; 1 sends the force-leave broadcast; -1 and the
            // illegal-content code only show a toast, so the files stay for a retry.
            if (msg.what == Command.ID_createDynamicInfo) {
                int donecode = Integer.valueOf(msg.arg1);
                if (donecode == 0) {
                	System.out.println("ID_createDynamicInfo = 10804");
                	deleteFiles();
                    UIHelper.showToast(VideoPreviewActivity.this, "发布成功");
                    SysInfo.isCancelled = false;
                    UIHelper.showToast(VideoPreviewActivity.this, getString(R.string.lb_publish_success));
                    finish();
                } else if(donecode == 108041){
                	UIHelper.showToast(VideoPreviewActivity.this, R.string.lb_publish_illgal);
                } else if (donecode == -1) {
					UIHelper.showToast(VideoPreviewActivity.this, "上传失败，请重新上传");
				}else if(donecode == 1){
		 			BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
		 		}
            } else if(msg.what == Command.ID_createDeclarationInfo){
            	
            	int doneCode = Integer.valueOf(msg.arg1);
            	if(doneCode == 0){
            		deleteFiles();
            		UIHelper.showToast(VideoPreviewActivity.this, "发布爱情宣言成功");
                    
                    // A declaration published with from == 1 restarts the main screen in a fresh
                    // task; any other value simply finishes this screen.
                    if(from == 1){
                    	Intent intent = new Intent(VideoPreviewActivity.this, MainActivity_3_0.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        
                        finish();
                    }else{
                    	finish();
                    }
            	}else if(doneCode == 108211){
            		UIHelper.showToast(VideoPreviewActivity.this, "爱情宣言内容包含非法字符");
            	}
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(VideoPreviewActivity.this, R.string.network_disabled);
				}
			} else if (msg.what == 10) {
				UIHelper.showToast(getApplicationContext(), "“上传失败，请重新上传");
			} else if (msg.what == 11) {
				UIHelper.showToast(getApplicationContext(), "“服务器忙碌，请稍后重试");
			} else if (msg.what == 12) {
				UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
			}
        };
    };


    /**
     * Keeps the caption within 400 units as measured by UserHelper.calculateLength and shows how
     * many remain.
     */
    private TextWatcher mDynamicTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            // The cursor is read before trimming, so that characters are removed from just before
            // the cursor, where new text was typed or pasted.
            editStart = mDynamicEditText.getSelectionStart();
            editEnd = mDynamicEditText.getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            mDynamicEditText.removeTextChangedListener(mDynamicTextWatcher);
            // 注意这里只能每次都对整个EditText的内容求长度，不能只对增量计算长度，因为有可能是粘贴的一个新字符串
            while (UserHelper.calculateLength(s.toString(), 400) > 400) {
                // Each pass removes the character before the cursor and moves the cursor back by
                // one, until the length fits. For example, pasting 10 units too many at the end
                // removes them from the end one at a time.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            int number = UserHelper.calculateLength(s.toString(), 400);
            // For example, a length of 150 shows "250/400".
            dynamicIndex.setText((400 - number) + "/400");
            // Puts the cursor back where the trimming left it, since the deletions shift the text
            // under it.
            mDynamicEditText.setSelection(editStart);

            // 恢复监听器
            mDynamicEditText.addTextChangedListener(mDynamicTextWatcher);
        }
    };

    
    // 发表视频动态的异步任务
    public class AsyncUploadVideo extends AsyncTask<Void, Integer, Void> {
    	/**
    	 * These views belong to the progress dialog and exist only after onPreExecute has run.
    	 */
    	private TextView progress;
        private ProgressBar bar;
        @Override
        protected void onPreExecute() {
        	// A 240 x 80 dp dialog that cannot be cancelled by touch or by the default back
        	// handling; back presses go to onKey instead.
        	creatingProgress = new Dialog(VideoPreviewActivity.this, R.style.Dialog_loading_noDim);
	        Window dialogWindow = creatingProgress.getWindow();
	        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	        lp.width = (int) (240 * getResources().getDisplayMetrics().density);  
	        lp.height = (int) (80 * getResources().getDisplayMetrics().density);
	        lp.gravity = Gravity.CENTER;
	        creatingProgress.setCancelable(false);
	        dialogWindow.setAttributes(lp);
	        creatingProgress.setOnKeyListener(VideoPreviewActivity.this);
	        creatingProgress.setCanceledOnTouchOutside(false);
	        creatingProgress.setContentView(R.layout.activity_recorder_progress);
	        progress = (TextView) creatingProgress.findViewById(R.id.recorder_progress_progresstext);
	        bar = (ProgressBar) creatingProgress.findViewById(R.id.recorder_progress_progressbar);
	        creatingProgress.show();
        	super.onPreExecute();
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
        	// values[0] is a percentage. It is set to 5 after copying the video and 10 after
        	// zipping, then follows the upload listener, then 95 and 100 once the publish request is
        	// sent. The files are deleted when the server confirms the publish.
        	progress.setText(values[0]+"%");
            bar.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {
        	// A cancel that arrives before the task starts skips all work.
        	if(SysInfo.isCancelled){
        		return null;
        	}
        	if (videoPath == null || "".equals(videoPath)) { // 检查路径是否为空
        		return null;
        	}
        	File tempFile = FileUtility.getVideoPath();
    		File tempFile1 = new File(tempFile, "video/");
    		if (!tempFile1.exists()) {
    			tempFile1.mkdir();
    		}
    		
    		// The archive is built only once per activity. If an upload or publish fails, a later retry
    		// reuses the existing videoZipPath and skips the copy and zip steps, going straight to
    		// the upload at progress 10.
    		if(StringUtil.isNullOrEmpty(videoZipPath)){
    			// If no frame was chosen, the first extracted frame becomes the cover.
    			if((coverImagePath == null || "".equals(coverImagePath)) && iamgeAdapter != null){
    				coverImagePath = iamgeAdapter.getItem(0);
    			}
    			
    			File video = new File(videoPath);
    			try {
    				FileUtil.copyFile(video, new File(tempFile1,"video.mp4"));
    				// Cancellation is checked between the slow steps, so a cancel stops before the
    				// next copy, zip or upload begins.
    				if(SysInfo.isCancelled){
    	        		return null;
    	        	}
            		publishProgress(5);
            		File tempImage = new File(tempFile1, "picture.jpg");
            		FileUtil.copyFile(coverImagePath, tempImage);
        			// The copied cover is scaled on the working copy, so the original frame in the
        			// cover grid is left as it is.
        			ImageUtils.generateScaleImageToSD(tempImage.getAbsolutePath(),Constants.PIC_BIG_SIZE);
            		List<String> files=new ArrayList<String>();
            		files.add("picture.jpg");
            		files.add("video.mp4");
            		if(SysInfo.isCancelled){
    	        		return null;
    	        	}
            		ZipUtil.getZip(files, tempFile1.getAbsolutePath()+"/", "video");
            		// Set only after zipping succeeded without an exception, so a failed attempt
            		// leaves it null and the next attempt rebuilds the archive.
            		videoZipPath = tempFile1.getAbsolutePath()+"/"+"video.zip";
            		if(SysInfo.isCancelled){
    	        		return null;
    	        	}
            		publishProgress(10);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10);
					return null;
				}
    		}else{
    			publishProgress(10);
    		}
    		
            if(SysInfo.isCancelled){
        		return null;
        	}
            // The upload runs only if the zip file is still on disk; otherwise the task ends
            // without a message and the dialog closes.
            if(videoZipPath != null && !"".equals(videoZipPath) && new File(videoZipPath).exists()){
            	try {
        			HashMap<String, String> headerParams = new HashMap<String, String>();
        			// The headers list the archive entries and the route code computed in
        			// onCreate.
        			headerParams.put("res", "picture.jpg|video.mp4");
        			headerParams.put("src", src+"");
        			
        			// The listener forwards each upload percentage to publishProgress, which
        			// updates the dialog on the UI thread.
        			JSONObject json = wsReq.uploadMultifiles(videoZipPath, headerParams, new ProgressListener() {
						@Override
						public void progress(int progress) {
							publishProgress(progress);
						}
					});

                    if (json == null) {
                        mHandler.sendEmptyMessage(10);
                        return null;
                    } else {
                    	int doneCode = JSONHelper.getInt(json, "doneCode");
                    	LogUtil.debug("VideoPreviewActivity", "上传返回的donecode=="+doneCode);
                 		// Done code 1 sends the force-leave broadcast and -1 reports an upload
                 		// failure; any other code goes on to read "uuids" and "_size" from the
                 		// reply.
                 		if(doneCode == 1){
                 			BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
                 			return null;
                 		}else if (doneCode == -1) {
                 			mHandler.sendEmptyMessage(10);
                 			return null;
                 		}
                 		Log.e("VideoPreviewActivity", "JSONObject>>>>"+json.toString());
                    	//获取上传后的路径和文件大小
						try {
							String uuids = json.getString("uuids");
							int _size = json.getInt("_size");
							// The publish result arrives later in mHandler; a false return means
							// message 12 has already been posted.
							if(!publicVideoDyanamic(uuids, _size)){
								return null;
							}
							publishProgress(95);
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
                    }
				} catch (NetworkException e) {
					e.printStackTrace();
					// The cancel flag is cleared after a failure so that pressing publish again is
					// not stopped by the first check.
					SysInfo.isCancelled = false;
                    mHandler.sendEmptyMessage(12);
                    return null;
				} catch (IOException e) {
					e.printStackTrace();
					SysInfo.isCancelled = false;
                    mHandler.sendEmptyMessage(10);
                    return null;
				}
            	
        		publishProgress(100);
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	// This runs only when the task was not cancelled; the cancel path dismisses the dialog
        	// in showCancellDialog.
        	if (creatingProgress != null && creatingProgress.isShowing()) {
        			creatingProgress.dismiss();
        			creatingProgress = null;
        	}
        }
        
        /** False when the publish request could not be sent. */
        private boolean publicVideoDyanamic(String res, int fileSize) {
        	String content = mDynamicEditText.getText().toString();
        	// An empty caption is replaced by a default word before the trailing face code is
        	// trimmed.
        	if (StringUtil.isNullOrEmpty(content))	content = "视频";
        	content = getDyanamicText(content);

            DynamicInfo dynInfo = new DynamicInfo();
            // Coordinates and city code come from the last location held by SysInfo, not from the
            // location text the user picked.
            dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
            dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
			UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
            dynInfo.setCitycode(userLocation.getCitycode());
            
            dynInfo.setType(4);
            dynInfo.setContent(content);
            dynInfo.setResource(res);
            if(recommend.isChecked()){
            	dynInfo.setRecommend(1);
            }else{
            	dynInfo.setRecommend(0);
            }
            // Resource size is "duration|bytes", for example a duration D and an upload size of
            // 2048 give "D|2048".
            dynInfo.setRessize(VideoHelper.getVideoDuration(videoPath) + "|" + fileSize);
            String text = locationText.getText().toString();
            // Both placeholder texts are sent as an empty address.
            if(getResources().getString(R.string.location).equals(text) || getResources().getString(R.string.lb_no_location).equals(text)){
                text = "";
            }
            dynInfo.setAddr(text);
            
            prepareShareData(dynInfo);
            
            try {
            	if(from == 1 || from == 2){
            		// The result of either request is delivered to mHandler under its own message
            		// id.
            		recAndDynReq.createDeclarationInfo(dynInfo, mHandler);	//发布爱情宣言
            	}else{
            		recAndDynReq.createDynamicInfo(dynInfo, mHandler);
            	}
                
            } catch (NetworkException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(12);
                return false;
            }
            return true;
        }
        
        // 设置分享数据
    	private void prepareShareData(DynamicInfo dynamicInfo) {
    		// Builds the share data from the same post; type 5 would use the link title, but the
    		// only caller here sets type 4, so the caption is used.
    		shareInfo = new ShareInfo();
    		
    		if (dynamicInfo.getType() == 5) {
    			shareInfo.setContent(dynamicInfo.getLinkTitle());
    		} else {
    			shareInfo.setContent(dynamicInfo.getContent());
    		}
    		shareInfo.setResource(dynamicInfo.getResource());
    		shareInfo.setType(dynamicInfo.getType());
    	}
    	
    	private String getDyanamicText(String dynamicText)
        {
            // If the text contains "f:n" and its last "f" falls within the final three characters,
            // everything from that "f" on is cut off. For example, "f:nXf" (length 5, last "f" at
            // 4, 5 - 4 = 1) becomes "f:nX", and "hi f:n" (length 6, last "f" at 3) becomes "hi ".
            if (dynamicText != null && !dynamicText.equals("") && dynamicText.contains("f:n"))
            {
                int lastIndex = dynamicText.lastIndexOf("f");
                int length = dynamicText.length();
                if (length - lastIndex <= 3)
                {
                    dynamicText = dynamicText.substring(0, lastIndex);
                }
            }
            return dynamicText;
        }
    }
    
    /**
     * A single callback that receives a progress value as an int.
     */
    public interface UploadProgress{
    	void progress(int prograss);
    }
}
