/*
 * Shows the mobile certification screen with its header title and lets the back button close it;
 * no other view on the screen is wired to code.
 */
package cn.tornenia.view.myview.certification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 手机认证Activity
 * */
public class CertifyMobileActivity extends BaseActivity implements OnClickListener{

	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_certify_mobile);
		mContext=this;
		initData();
		initListener();
	}
	
	/**
	 * 初始化按钮
	 * */
	private void initListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
	}
	/**
	 * 初始化数据
	 * */
	private void initData(){
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_ms_mobile_title));
	}
	
	
	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener, so it is the only click
		// handled.
		if(v.getId()==R.id.iv_header_back){
			finish();
		}
	}
}
