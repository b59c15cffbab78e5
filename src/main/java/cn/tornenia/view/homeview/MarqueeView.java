/*
 * Inflates the marquee layout into this LinearLayout, sets its header title, and starts two
 * endless fade animations on the two foreground views as soon as it is built. startMarquee then
 * either passes a list of strings to the MarqueenTextView and shows its container, or hides the
 * container when there is nothing to show.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.MarqueenTextView;

import java.util.List;

public class MarqueeView extends LinearLayout {
    private final String TAG = "MarqueeView";

    private MarqueenTextView tv_marqueen;
    private View view_foreground_party = null;
    private View view_foreground_person = null;


    private LinearLayout ll_marqueen = null;


    private AlphaAnimation personAlphaAni_1 = null;
    private AlphaAnimation personAlphaAni_2 = null;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this view, and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_marquee, this, true);
        TextView tv_head_title = (TextView)findViewById(R.id.tv_head_title);
        tv_head_title.setText(this.getResources().getString(R.string.lb_home_chat5_title));
        tv_marqueen = (MarqueenTextView)findViewById(R.id.tv_marqueen);

        ll_marqueen = (LinearLayout) findViewById(R.id.ll_marqueen);

        view_foreground_party = findViewById(R.id.view_foreground_party);
        view_foreground_person = findViewById(R.id.view_foreground_person);

        // The two fades run in opposite phase. The party view goes from 0.7 to 0 while the person
        // view goes from 0 to 0.7, each over 2000 ms. REVERSE with INFINITE repeats swaps them
        // back and forth for as long as the animations run.
        personAlphaAni_1 = new AlphaAnimation(0.7f,0f);
        personAlphaAni_1.setDuration(2000);
        personAlphaAni_1.setRepeatCount(Animation.INFINITE);
        personAlphaAni_1.setRepeatMode(Animation.REVERSE);
        view_foreground_party.startAnimation(personAlphaAni_1);

        personAlphaAni_2 = new AlphaAnimation(0f,0.7f);
        personAlphaAni_2.setDuration(2000);
        personAlphaAni_2.setRepeatCount(Animation.INFINITE);
        personAlphaAni_2.setRepeatMode(Animation.REVERSE);
        view_foreground_person.startAnimation(personAlphaAni_2);
    }

    public void startMarquee(List<String> data) {
        // A null or empty list only hides the container; setMarqueenData is not called, so the
        // text view keeps whatever it was given before.
        if (data != null && data.size() != 0) {
            ll_marqueen.setVisibility(View.VISIBLE);
            tv_marqueen.setMarqueenData(data);
        } else {
            ll_marqueen.setVisibility(View.GONE);
        }
    }

}
