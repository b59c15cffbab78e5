/*
 * Shows OtherSpaceFragment_3_0 as the activity's whole content area.
 */
package cn.tornenia.view.myview;

import android.os.Bundle;

import cn.tornenia.view.BaseActivity;

public class OtherSpaceActivity extends BaseActivity{
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addFrament(android.R.id.content, new OtherSpaceFragment_3_0());
    }
}
