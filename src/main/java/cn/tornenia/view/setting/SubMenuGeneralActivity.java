/*
 * Settings screen where the header banner closes the activity and the clear-message item asks for
 * confirmation, then deletes all stored user messages and the latest-message list.
 */
package cn.tornenia.view.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;


public class SubMenuGeneralActivity extends BaseActivity {
    private AlertDialog dialog ;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_submenu_general);
				
		Bundle extras = this.getIntent().getExtras();
		
		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		
		aq.id(R.id.item_clear_message).clicked(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				  final String title = getString(R.string.lb_feedback);
				    // Kept in a field so the show listener can reach the dialog's positive button.
				    dialog = new AlertDialog.Builder(SubMenuGeneralActivity.this)
		            .setMessage(R.string.lb_confirm_clear)
		            .setPositiveButton(R.string.lb_OK,new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	//add nothing
		                }
		            })
		            .setNegativeButton(R.string.lb_CANCEL, null).create();
		
				    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					    @Override
					    public void onShow(final DialogInterface dialogInterface) {
					        // The positive button's own click listener is replaced once the dialog
					        // is shown, so the builder's empty listener never runs and this
					        // handler dismisses the dialog itself after clearing.
					        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					        b.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View view) {
					            	// Each adapter is opened only for its single clear call and
					            	// closed straight after.
					            	UserMessageAdapter dbAdapter = new UserMessageAdapter(SubMenuGeneralActivity.this);
					    			dbAdapter.open();
					    			dbAdapter.clearAll();
					    			dbAdapter.close();
					    			
					    			LatestMessageAdapter lmAdapter = new LatestMessageAdapter(SubMenuGeneralActivity.this);
					    			lmAdapter.open();
					    			lmAdapter.clearAllMsg();
					    			lmAdapter.close();
					    			
					    			// The toast uses the clicked button's context, shown before
					    			// the dialog is dismissed.
					    			UIHelper.showToast(view.getContext(), R.string.lb_msg_clear_success);
					                dialog.dismiss();
					            }
					        });
					    }
					});
				    dialog.show();
			}
		});
	}

}
