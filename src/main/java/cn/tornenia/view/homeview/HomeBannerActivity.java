/*
 * Shows the web page passed in the webUrl extra inside a WebView, with the page title in the
 * header and a share button. onCreate converts the URL and builds the view, or finishes at once
 * when the URL is null or empty. Link navigation stays inside the WebView. Each onPause requests
 * transient audio focus, and onResume gives it up.
 */
package cn.tornenia.view.homeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UrlFiltterUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomShareBoard;


public class HomeBannerActivity extends BaseActivity {

	private WebView homebanner_webview;

	private CustomShareBoard shareBoard;

	private AudioManager audioManager;

	private TextView tv_header_title;

	private String url = "";
	private String view_title = "";

	private AudioManager.OnAudioFocusChangeListener listner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homebanner);

		// getExtras() is used directly, so the activity must be started with extras.
		url = getIntent().getExtras().getString("webUrl");
		if (StringUtil.isNullOrEmpty(url)) {
			LogUtil.error("HomeBannerActivity>>>>", "error url is null");
			finish();
		} else {
			url = UrlFiltterUtil.getInstance().convertURL(url);
			LogUtil.debug("HomeBannerActivity>>>>", "HomeBannerActivity>>>>>>"
					+ url);
			initView();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		tv_header_title = aq.id(R.id.tv_header_title).getTextView();
		homebanner_webview = aq.id(R.id.homebanner_webview).getWebView();
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Keeps the latest reported title, which thirdShare sends as the shared content.
				view_title = title;
				tv_header_title.setText(view_title);
			}
		};
		homebanner_webview.setWebChromeClient(wvcc);

		WebViewClient wvc = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL into the same WebView and returning true keeps every link inside
				// this screen instead of passing it to another app.
				homebanner_webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		};
		homebanner_webview.setWebViewClient(wvc);

		WebSettings settings = homebanner_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		homebanner_webview.loadUrl(url);

		aq.id(R.id.iv_header_back).clicked(mClickListener);
		aq.id(R.id.view_head_more).clicked(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_header_back:
				back();
				break;
			case R.id.view_head_more:
				thirdShare();
				break;
			}
		}
	};

	private void thirdShare() {
		UserInfoAdapter mUserInfoAdapter = new UserInfoAdapter(this);
		mUserInfoAdapter.open();
		// The signed-in user is read from the local database to supply the username for the share;
		// the resource is the converted URL.
		UserInfo userInfo = mUserInfoAdapter.getUserInfoById(SysInfo
				.getUserid());
		mUserInfoAdapter.close();

		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setResource(url);
		shareInfo.setUsername(userInfo.getUsername());
		shareInfo.setContent(view_title);
		shareInfo.setType(1000);

		shareBoard = new CustomShareBoard(this, shareInfo);
		shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void back() {
		// Loading an empty document before finishing replaces the current page.
		homebanner_webview.loadDataWithBaseURL(null, "", "text/html", "utf-8",
				null);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseAudio();
	}

	@Override
	protected void onResume() {
		super.onResume();
		replayAudio();
	}
	 
	private void pauseAudio() {
		// A new listener is made on each pause and kept in listner, because replayAudio must
		// abandon focus with that same object.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		listner = new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
				LogUtil.debug("HomeBannerActivity", "onAudioFocusChange: " + focusChange);

			}
		};
		int cout = 0;
		// Retries with no wait between tries and gives up after the tenth refusal; focus-change
		// events are only logged.
		while (true) {
			// 请求得到焦点
			int ret = audioManager.requestAudioFocus(listner,
					AudioManager.STREAM_MUSIC, // Use the music stream.
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				/** 拿到焦点要做的处理 */
				LogUtil.debug("HomeBannerActivity", "I get Audio right: ");
				break;
			}
			cout++;
			if (cout >= 10) { // 十次请求焦点失败，退出
				break;
			}
		}
	}

	private void replayAudio() {
		// audioManager is null until the first onPause, so the onResume at first start does
		// nothing; clearing it also makes a repeated resume a no-op.
		if (audioManager != null) {
			audioManager.abandonAudioFocus(listner);
			audioManager = null;
		}
	}

}
