/*
 * Shows the "content" extra after UserHelper.unicode2UTF converts it, keeps the layout's own text
 * when the converted result is blank, and closes when tv_close is tapped.
 */
package cn.tornenia.view.myview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

public class EmotionExperienceActivity extends BaseActivity {
	private TextView tv_emotion_experience;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emotion_ecperience);

		tv_emotion_experience = (TextView) findViewById(R.id.tv_emotion_experience);
		String content = getIntent().getStringExtra("content");
		// The conversion runs before the blank check, so the check applies to the converted text.
		content = UserHelper.unicode2UTF(content);
		if (StringUtility.isNotBlank(content)) {
			tv_emotion_experience.setText(content);
		}
		findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
