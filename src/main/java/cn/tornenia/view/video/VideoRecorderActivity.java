/*
 * Records one video with a single toggle button and hands the file to VideoPreviewActivity.
 * onCreate names the output record_<millis>.mp4 in the video folder and gives it to a
 * VideoRecorder; onClick starts recording or calls stopRecord. While recording, mHandler posts
 * MSG_TIME to itself each second to show the elapsed time. stopRecord and onDestroy both remove
 * those messages before stopping the recorder.
 */
package cn.tornenia.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;

import com.pub.recorder.VideoRecorder;

import java.io.File;

/**
 * 录制视频: 点一下开始, 再点一下结束; 录好的视频 ("path") 和截图 (getVideoPath()/videoImage/)
 * 交给 VideoPreviewActivity 预览发布, "from" 原样带过去 (1、2 为爱情宣言)
 */
public class VideoRecorderActivity extends Activity implements View.OnClickListener {
	private final String Tag = "VideoRecorderActivity";
	private static final int MSG_TIME = 1;
	private VideoRecorder mRecorder;
	private File mVideoFile;
	private Button mRecordButton;
	private TextView mTimeText;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_recorder);
		from = getIntent().getIntExtra("from", 0);
		// The time-based name gives each recording its own file.
		mVideoFile = new File(FileUtility.getVideoPath(), "record_" + System.currentTimeMillis() + ".mp4");
		mRecorder = new VideoRecorder(mVideoFile, new File(FileUtility.getVideoPath(), "/videoImage/"));
		mRecordButton = (Button) findViewById(R.id.btn_video_recorder_record);
		mTimeText = (TextView) findViewById(R.id.tv_video_recorder_time);
		mRecordButton.setOnClickListener(this);
		findViewById(R.id.iv_video_recorder_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_video_recorder_record) {
			if (mRecorder.isRecording()) {
				stopRecord();
			} else {
				mRecorder.start();
				mRecordButton.setText(R.string.lb_video_recorder_stop);
				mHandler.sendEmptyMessage(MSG_TIME);
			}
		} else if (v.getId() == R.id.iv_video_recorder_close) {
			finish();
		}
	}

	/** 结束录制, 去预览 */
	private void stopRecord() {
		mHandler.removeMessages(MSG_TIME);
		mRecordButton.setText(R.string.lb_video_recorder_start);
		// When stop reports failure, the screen stays open with the start label, so recording can
		// be tried again.
		if (!mRecorder.stop()) {
			UIHelper.showToast(this, R.string.lb_video_recorder_failed);
			return;
		}
		LogUtil.info(Tag, "recorded " + mVideoFile.getAbsolutePath());
		Intent intent = new Intent(this, VideoPreviewActivity.class);
		intent.putExtra("path", mVideoFile.getAbsolutePath());
		intent.putExtra("from", from);
		startActivity(intent);
		// The recorder finishes, so back from the preview does not return here.
		finish();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(MSG_TIME);
		// Leaving in the middle of a recording stops the recorder without passing the file to a
		// preview.
		if (mRecorder.isRecording()) {
			mRecorder.stop();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks end once the recorder stops recording; the time shows minutes and seconds, so
			// 75 seconds becomes 01:15.
			if (msg.what == MSG_TIME && mRecorder.isRecording()) {
				mTimeText.setText(String.format("%02d:%02d", mRecorder.getRecordedSeconds() / 60, mRecorder.getRecordedSeconds() % 60));
				// Each tick schedules the next one a second later, and removeMessages(MSG_TIME)
				// ends the chain.
				sendEmptyMessageDelayed(MSG_TIME, 1000);
			}
		}
	};
}
