/*
 * Runs a per-second countdown on a TextView. onPreExecute disables the view and shows a 60-second
 * label, and doInBackground sleeps one second per step and publishes the remaining count.
 * onProgressUpdate redraws the label with that count, and onPostExecute re-enables the view with
 * the plain label.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import cn.tornenia.qiuou.R;

public class CaptchaHoldAsyncTask extends AsyncTask<Integer, Integer, String> {
	private Context context;
	private TextView bt;
	
	public CaptchaHoldAsyncTask(Context context,TextView bt){
		this.context=context;
		this.bt=bt;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		int tot = params[0];
		while(tot>0){
			try {
				// An interrupted sleep skips the decrement, so that second is waited again.
				Thread.sleep(1000);
				--tot;
				  this.publishProgress(tot);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		bt.setEnabled(false);
		// Shows 60 regardless of the count passed to execute.
		String txt= context.getString(R.string.lb_reget_captcha) + "\n" +String.format(
				context.getString(R.string.lb_reget_captcha_sec) ,60);
		bt.setText(txt);		
	}

	@Override
	protected void onPostExecute(String result) {
		bt.setEnabled(true);
		String txt= context.getString(R.string.lb_reget_captcha);
		bt.setText(txt);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		int vlaue=values[0];
		String txt= context.getString(R.string.lb_reget_captcha) + "\n" +String.format(
				context.getString(R.string.lb_reget_captcha_sec) , vlaue);
		bt.setText(txt);				
	}
	
	

}
