package cn.tornenia.view.loginReg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.MainActivity_3_0;
import cn.tornenia.view.video.VideoRecorderActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 注册完成后的视讯交友页：录制一段爱情宣言视频（录制、预览、发布后进入首页），或跳过直接进入首页
 */
public class VideoLoveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_love);
		aq.id(R.id.tv_header_title).text(R.string.lb_videolove_title);
		// 录制爱情宣言, from 1: 发布成功后 VideoPreviewActivity 打开首页
		aq.id(R.id.btn_videolove_record).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoLoveActivity.this, VideoRecorderActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			}
		});
		// 跳过，进入首页
		aq.id(R.id.tv_videolove_skip).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(VideoLoveActivity.this, MainActivity_3_0.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
