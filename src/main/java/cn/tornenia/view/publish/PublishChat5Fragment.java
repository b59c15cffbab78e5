/*
 * Runs a "publish" screen: a count-up and card-flip intro, filter pickers and tag choices, then
 * one network request whose success plays a result animation and closes the activity.
 * onViewCreated wires it up in a fixed order: initView builds the views and starts the intro
 * animations, initData fills the picker arrays and tag boxes, and initListener attaches clicks.
 * Picker dialogs write their choices into plain int fields, and the tag listener keeps
 * userTagsList. The second tap on btn_ready copies all of these into chat5UserInfo and sends it.
 * The request answers through the shared handler, which also runs the delayed finish.
 */
package cn.tornenia.view.publish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.MathUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.CircleView;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.Interpolator.DecelerateInterpolator2;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 *	求偶首页
 */
public class PublishChat5Fragment extends BaseFragment implements
		View.OnClickListener {

	private final String TAG = "PublishChat5Fragment";
	
	/**
	 * Message "what" code used to close the activity; it is posted by the result animation and
	 * handled in handler.
	 */
	private final int FINISH_ACTIVITY = 10000;
	
	private Context context;
	
	private UserInfoAdapter dbUserInfoAdapter;
	
	/**
	 * One request payload, reused for the whole screen: initData sets type and purpose, and the
	 * publish tap fills in the rest.
	 */
	private Chat5UserInfo chat5UserInfo = new Chat5UserInfo();
	
	/**
	 * Looked up by name through ApplicationContext.getBean when the fragment is constructed, so it
	 * exists before any view is created.
	 */
	private RedPacketRequest redPacketRequest = (RedPacketRequest)ApplicationContext.getBean("redPacketRequest");
	
	private UserInfo myInfo;
	
	private TextView tv_nearby_count,tv_qiuou_count;
	private FlowLayout_3_0 fl_mulselect_tag;
	
	/**
	 * Labels for the wheel pickers; the fagemaxArray and fheightmaxArray arrays are rebuilt
	 * whenever the minimum wheel settles, and set to null when no maximum applies.
	 */
	private String[] xingzuo,income,fagemaxArray,fageminArray,fheightminArray,fheightmaxArray;
	/**
	 * Age and height bounds parsed from string resources in initData; every picker index
	 * calculation depends on them.
	 */
	private int fagemin,fagemax,fheightmin,fheightmax;
	
	private int introMax = 20;
	/**
	 * Current filter choices copied into chat5UserInfo on publish; 0 means no limit for the ranges
	 * and the first wheel item for starsign and income_1.
	 */
	private int starsign = 0,agemin = 0,agemax = 0,heightmin = 0,heightmax = 0,income_1 = 0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View layout = layoutInflater.inflate(R.layout.fragment_main_chat5, null);
		return layout;
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();

		// initView must run before initData, because initData adds tag check boxes to
		// fl_mulselect_tag, which initView assigns.
		initView();
		initData();
		initListener();
	}
	
	@SuppressLint("NewApi")
	private void initData(){
		
		aq.id(R.id.tv_header_title).visible().text(R.string.lb_main_tab_discover);
		
		// The database adapter is opened only for this single lookup and closed right away; myInfo
		// is used afterwards for sex, head and tags.
		dbUserInfoAdapter = new UserInfoAdapter(context);
		dbUserInfoAdapter.open();
		myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		
		chat5UserInfo.setType(1);
		// Only sex values 1 and 0 set a purpose; any other value leaves the purpose at whatever
		// Chat5UserInfo holds by default.
		if(myInfo.getSex() == 1) {//自己是男，对方是女
			chat5UserInfo.setPurpose(1);
		} else if(myInfo.getSex() == 0) {//自己是女，对方是男
			chat5UserInfo.setPurpose(0);	
		}
		
		// Created here rather than at declaration, so it must exist before any tag box can be
		// checked; the boxes are only added at the end of this method.
		userTagsList = new ArrayList<String>();
		
		fagemin = Integer.parseInt(getResources().getString(R.string.lb_myspace_fagemin));
		fagemax = Integer.parseInt(context.getString(R.string.lb_myspace_fagemax));

		// One slot per age from fagemin to fagemax, plus one more. For example, with 18 and 60 the
		// length is 44: index 0 is "不限", indices 1..42 hold 18..59, and index 43 is "60以上".
		fageminArray = new String[(fagemax -fagemin + 1) +2 -1];
		for(int i=0; i<fageminArray.length; i++) {

			if(i == 0){
				fageminArray[i] = "不限";
			} else if(i == fageminArray.length -1){
				fageminArray[i] = fagemax + "以上";
			} else {
				fageminArray[i] = ""+ (fagemin + i -1);
			}
		}
		
		fheightmin = Integer.parseInt(context.getString(R.string.lb_myspace_fheightmin));
		fheightmax = Integer.parseInt(context.getString(R.string.lb_myspace_fheightmax));

		// Two extra slots beyond the value count. With, say, 140 and 190 the length is 53: 0 is
		// "不限", 1 is "140以下", 2..51 hold 140..189, and 52 is "190以上". A value therefore sits at
		// index value - fheightmin + 2.
		fheightminArray = new String[(fheightmax - fheightmin + 1) +3 -1];
		for(int i=0; i<fheightminArray.length; i++) {

			if(i == 0){
				fheightminArray[i] = "不限";
			} else if(i == 1) {
				fheightminArray[i] = fheightmin + "以下";
			} else if(i == fheightminArray.length -1){
				fheightminArray[i] = fheightmax + "以上";
			} else {
				fheightminArray[i] = "" + (fheightmin + i -2);
			}
		}
		
		xingzuo = context.getResources().getStringArray(R.array.constellation_array);
		income =  context.getResources().getStringArray(R.array.array_myspace_income);
		
		List<UserTags> tmp = SysInfo.getUsertagsList();
		CheckBox checkBox;
		// Only tags whose sex differs from the user's own are offered; each box shares
		// onCheckedChangeListener, which reads the UserTags object back through getTag.
		for (int i = 0; i < tmp.size(); i++) {
			if(tmp.get(i).getSex() != myInfo.getSex()) {
				checkBox = UIHelper.getTagCheckBox(context,tmp.get(i));
				checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
				fl_mulselect_tag.addView(checkBox);
			}
		}
	}
	
	private void initView(){
		tv_nearby_count = aq.id(R.id.tv_nearby_count).getTextView();
		tv_qiuou_count = aq.id(R.id.tv_qiuou_count).getTextView();
		fl_mulselect_tag = (FlowLayout_3_0) aq.id(R.id.fl_mulselect_tag).getView();
		
		// Characters 1..3 of the first intro and 3..5 of the second are made bold and coloured.
		// The same two span objects are attached to both builders.
		SpannableStringBuilder spanIntro1 = new SpannableStringBuilder(getResources().getString(R.string.lb_chat5_intro_1));
		CharacterStyle span_1 = new StyleSpan(android.graphics.Typeface.BOLD);
		CharacterStyle span_4 = new ForegroundColorSpan(getResources().getColor(R.color.color_2eb6a8));
		spanIntro1.setSpan(span_1, 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanIntro1.setSpan(span_4, 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder spanIntro2 = new SpannableStringBuilder(getResources().getString(R.string.lb_chat5_intro_2));
		spanIntro2.setSpan(span_4, 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanIntro2.setSpan(span_1, 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		aq.id(R.id.tv_intro_1).getTextView().setText(spanIntro1);
		aq.id(R.id.tv_intro_2).getTextView().setText(spanIntro2);
		
		// Slides btn_ready up from 100 parent heights below to its place. When the slide reaches
		// its end, it starts the endless gradient pulse behind it.
		final TranslateAnimation readyTy = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,0,
				Animation.RELATIVE_TO_PARENT,100,
				Animation.RELATIVE_TO_PARENT,0
			) {
		
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				
				// interpolatedTime is exactly 1.0 only on the final frame, so the gradient is
				// started once per run.
				if(interpolatedTime == 1.0f) {
					startGradientAnimation(aq.id(R.id.view_gradient).getView());
				}
			}
		};
		readyTy.setDuration(1000);
		readyTy.setInterpolator(new DecelerateInterpolator2());
		
		// Target numbers for the count-up, picked at random each time the view is built.
		final int qiuouAdd = MathUtil.getRandom(20000, 25000);
		final int nearbyAdd = MathUtil.getRandom(500, 1000);
		
		// A custom animation used only as a 3-second clock: each frame writes both counters scaled
		// by progress, e.g. at 0.5 with qiuouAdd 22000 the text shows 11000.
		Animation ani1 = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				
				tv_qiuou_count.setText(String.valueOf((int)(qiuouAdd * interpolatedTime)));
				tv_nearby_count.setText(String.valueOf((int)(nearbyAdd * interpolatedTime)));
				
				if(interpolatedTime == 1.0f) {
					aq.id(R.id.btn_ready).visible().getButton().startAnimation(readyTy);
				}
				
				super.applyTransformation(interpolatedTime, t);
			}
		};
		ani1.setDuration(3000);
		
		// Started on one TextView but it updates both counters, and on its last frame it reveals
		// btn_ready and starts readyTy.
		tv_qiuou_count.startAnimation(ani1);
	}
	
	/**
	 * Pulses the view from half size to ten times size while fading it out over 2 seconds,
	 * restarting forever until the view is hidden after a successful publish.
	 */
	private AnimatorSet startGradientAnimation(View view) {

		view.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		PropertyValuesHolder scaleXValesHolder1  = PropertyValuesHolder.ofFloat("scaleX", 0.5f,10f);
		PropertyValuesHolder scaleYValesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 0.5f,10f);
		PropertyValuesHolder alphaValesHolder1 = PropertyValuesHolder.ofFloat("alpha", 1f,0f);
		ObjectAnimator objectAni1 = ObjectAnimator.ofPropertyValuesHolder(view,alphaValesHolder1,scaleXValesHolder1,scaleYValesHolder1);
		
		objectAni1.setDuration(2000);
		objectAni1.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAni1.setRepeatCount(ValueAnimator.INFINITE);
		objectAni1.setRepeatMode(ValueAnimator.RESTART);
		objectAni1.start();
		return animatorSet;
	}

	private void initListener(){
		aq.id(R.id.btn_ready).getButton().setOnClickListener(this);
		aq.id(R.id.tv_age).getView().setOnClickListener(this);
		aq.id(R.id.tv_xingzuo).getView().setOnClickListener(this);
		aq.id(R.id.tv_height).getView().setOnClickListener(this);
		aq.id(R.id.tv_income).getView().setOnClickListener(this);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		
		// btn_ready is a two-step button told apart by its current text: the discover label flips
		// the card and switches the text to publish; the publish label validates and sends.
		if(v.getId() == R.id.btn_ready){
			
			String t1 = context.getString(R.string.lb_main_tab_discover);
			String t2 = context.getString(R.string.lb_chat5_publish);
			String t3 = aq.id(R.id.btn_ready).getButton().getText().toString();
			
			if(t3.equals(t1)){
				aq.id(R.id.btn_ready).text(R.string.lb_chat5_publish);
				startRotationYAnimation();
			} else if(t3.equals(t2)){

				// At least one target tag is required; the listener caps the list at three.
				int size = userTagsList.size();
				if(size == 0){
					UIHelper.showToast(context,"至少选择一个标签");
					return;
				}
				
				StringBuilder builder = new StringBuilder();					
				// With one tag the result is the tag id alone; with several, every id is followed
				// by a semicolon, e.g. "a;b;".
				for (String s: userTagsList) {
					if(size==1)
						builder.append(s);
					else
						builder.append(s).append(";");
				}
				String targettags = builder.toString();
				
				// The user's own tags are sent alongside the chosen target tags; the topic is
				// always empty from this screen.
				chat5UserInfo.setTags(myInfo.getTags());
				chat5UserInfo.setStarsign(starsign);
				chat5UserInfo.setAgemin(agemin);
				chat5UserInfo.setAgemax(agemax);
				chat5UserInfo.setHeightmin(heightmin);
				chat5UserInfo.setHeightmax(heightmax);
				chat5UserInfo.setIncome(income_1);
				chat5UserInfo.setTargettags(targettags);
				chat5UserInfo.setTopic("");
				
				sendPublishFivespot();
			}
		}
		else if(v.getId() == R.id.tv_age){
			// Both range dialogs are opened with (0,0), so they always start on the "不限" item
			// rather than the last choice.
			showFageDialog(0,0);
		}
		else if(v.getId() == R.id.tv_xingzuo){
			showSingleSelectDialog(v.getId(),xingzuo);
		}
		else if(v.getId() == R.id.tv_height){
			showFheightDialog(0,0);
		}
		else if(v.getId() == R.id.tv_income){
			showSingleSelectDialog(v.getId(),income);
		}
		else if(v.getId() == R.id.iv_header_back){
			getActivity().finish();
		}
	}
	
	/**
	 * 发起求偶五点
	 */
	private void sendPublishFivespot(){
		// The progress dialog is closed either here on a NetworkException or by handler when the
		// reply or a timeout message arrives.
		ProgressDialogUtil.showStyle2Progerss(context);
		
		try {
			redPacketRequest.sendPublishFivespot(1,SysInfo.getLastLocation(), myInfo.getShead(), myInfo.getSex(), chat5UserInfo, handler);

		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
		}
	}
	
	/**
	 * 求偶五点成功
	 */
	private void sendPublishFivespotSuccess(){
		// Hides the pulsing gradient before the exit animations.
		aq.id(R.id.view_gradient).getView().clearAnimation();
		aq.id(R.id.view_gradient).getView().setVisibility(View.INVISIBLE);
		
		// The tip slides up by one parent height while the button and the flipped panel slide down
		// by one; fillAfter keeps them there after the 2-second run.
		TranslateAnimation tipAni = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,
				0.0f,Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT,-1.0f);
		tipAni.setDuration(2000);
		tipAni.setFillAfter(true);
		tipAni.setInterpolator(new DecelerateInterpolator2());
		aq.id(R.id.tv_chat5_tip).getImageView().startAnimation(tipAni);
		
		TranslateAnimation publishAni = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,
				0.0f,Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT,1.0f);
		publishAni.setDuration(2000);
		publishAni.setFillAfter(true);
		publishAni.setInterpolator(new DecelerateInterpolator2());

		aq.id(R.id.btn_ready).getView().startAnimation(publishAni);
		publishAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The button is also made invisible at the end so it stays gone after the
				// translation.
				aq.id(R.id.btn_ready).getView().setVisibility(View.INVISIBLE);
			}
		});
		
		TranslateAnimation llAni = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,
				0.0f,Animation.RELATIVE_TO_PARENT,0.0f,
				Animation.RELATIVE_TO_PARENT,1.0f);
		llAni.setDuration(2000);
		llAni.setFillAfter(true);
		llAni.setInterpolator(new DecelerateInterpolator2());
		aq.id(R.id.ll_rotation).getView().startAnimation(llAni);
		
		// Random count shown in the result text, counted up together with the circle sweep.
		final int maxValue = MathUtil.getRandom(500, 1000);
		
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f) {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The circle angle sweeps from 180 to 540 over 2 seconds; because of the int cast,
				// 540 is reached only when interpolatedTime is 1.0, so the success label and the
				// finish message happen once.
				int angle = 180 + (int)(360 * interpolatedTime);
				CircleView circleView = (CircleView) aq.id(R.id.cv_result).getView();
				circleView.setAngle(angle);
				
				int value = (int)(maxValue * interpolatedTime);
				aq.id(R.id.tv_people_count).text("        "+value+"位异性\n收到您的求偶通知");					
				if(angle == 540) {
					aq.id(R.id.tv_publish_success).visible();
					
					// The activity is closed 2 seconds after the sweep ends, through handler's
					// FINISH_ACTIVITY branch.
					Message msg = handler.obtainMessage(FINISH_ACTIVITY);
					handler.sendMessageDelayed(msg, 2000);
				}
				
				super.applyTransformation(interpolatedTime, t);
			}
		};
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(true);
		
		// The result sweep starts 800 ms after the slide-outs begin, so the two overlap.
		aq.id(R.id.cv_result).getView().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				aq.id(R.id.cv_result).getView().startAnimation(alphaAnimation);
			}
		}, 800);
	}
	
	
	@SuppressLint("NewApi")
	private void startRotationYAnimation(){
		// Card flip: rl_rotation turns 0 to 180 degrees while fading out in 500 ms.
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(aq.id(R.id.rl_rotation).getView(),"rotationY",new float[]{0.0f,180.0f});
		rotationAnimator.setDuration(1500);
		
		ObjectAnimator aplhaAnimator = ObjectAnimator.ofFloat(aq.id(R.id.rl_rotation).getView(),"alpha",new float[]{1.0f,0.0f});
		aplhaAnimator.setDuration(500);
		
		// ll_rotation is shown already turned 180 degrees and transparent, so it can turn on to
		// 360 and appear as the back face of the same card.
		aq.id(R.id.ll_rotation).getView().setVisibility(View.VISIBLE);
		aq.id(R.id.ll_rotation).getView().setAlpha(0.0f);
		aq.id(R.id.ll_rotation).getView().setRotationY(180.0f);
		
		ObjectAnimator rotationAnimator1 = ObjectAnimator.ofFloat(aq.id(R.id.ll_rotation).getView(),"rotationY",new float[]{180.0f,360.0f});
		rotationAnimator1.setDuration(1500);
		
		ObjectAnimator aplhaAnimator1 = ObjectAnimator.ofFloat(aq.id(R.id.ll_rotation).getView(),"alpha",new float[]{0.0f,1.0f});
		aplhaAnimator1.setDuration(500);
		// The 300 ms delay lets the front face fade partly before the back face appears.
		aplhaAnimator1.setStartDelay(300);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(rotationAnimator,aplhaAnimator,rotationAnimator1,aplhaAnimator1);
		set.setInterpolator(new DecelerateInterpolator2());
		set.start();
	}
	
	
	/**
	 * The arguments say which range to preselect: (0,0) means no limit, (fagemax,0) means the top
	 * item, and any other pair is a min..max range. Choices are stored in agemin and agemax only
	 * when OK is tapped.
	 */
	private void showFageDialog(int oldMinValue,int oldMaxValue){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_twowheel,null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
		
        TextView ok = (TextView) view.findViewById(R.id.tv_twowheel_ok);
        final WheelView firstWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_first);
        final WheelView secondWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_second);
        
        final ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(context,fageminArray);
        firstWheelView.setViewAdapter(minAdapter);
        
        if (oldMinValue == 0 && oldMaxValue == 0) {
        	//不限
			firstWheelView.setCurrentItem(0);
			fagemaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else if (oldMinValue == fagemax && oldMaxValue == 0) {
			// 60以上
			firstWheelView.setCurrentItem(fageminArray.length-1);
			fagemaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else {

			// Maximum values run from oldMinValue+1 up to fagemax, so a min of 25 with fagemax 60
			// gives 35 entries "26".."60", and a max value sits at index max - min - 1.
			fagemaxArray = new String[fagemax -oldMinValue];
			for (int i = 0; i < fagemaxArray.length; i++) {
				fagemaxArray[i] = ""+(oldMinValue +1 +i);
			}
			ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fagemaxArray);
			secondWheelView.setViewAdapter(maxAdapter);
			secondWheelView.setCurrentItem(oldMaxValue -oldMinValue -1);
			// Converts an age back to its fageminArray index: slot 0 is "不限", so 18 maps to 1 when
			// fagemin is 18.
			firstWheelView.setCurrentItem(oldMinValue - fagemin + 1);
		}
        
        firstWheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {

				int minPos = wheel.getCurrentItem();
				// The "不限" and "以上" ends need no maximum, so the second wheel is emptied.
				if (minPos == 0 || minPos == fageminArray.length - 1) {
					
					fagemaxArray = null;
					secondWheelView.setViewAdapter(null);
				} else {
					
					int newMinValue = Integer.parseInt(fageminArray[minPos]);
					if (fagemaxArray != null && fagemaxArray.length > 0) {

						int curMaxValue = Integer.parseInt(fagemaxArray[secondWheelView.getCurrentItem()]);
						// If the new minimum is not below the current maximum, the old maximum
						// can't stay, so the wheel restarts at newMinValue+1; otherwise the same
						// maximum is found again in the rebuilt list.
						if (newMinValue >= curMaxValue) {
							
							fagemaxArray = new String[fagemax - newMinValue];
							for (int i = 0; i < fagemaxArray.length; i++) {
								fagemaxArray[i] = "" + (newMinValue + 1 + i);
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fagemaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(0);
						} else {

							fagemaxArray = new String[fagemax - newMinValue];
							for (int i = 0; i < fagemaxArray.length; i++) {
								fagemaxArray[i] = "" + (newMinValue + 1 + i);
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fagemaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(curMaxValue - newMinValue - 1);
						}
					} else {

						fagemaxArray = new String[fagemax - newMinValue];
						for (int i = 0; i < fagemaxArray.length; i++) {
							fagemaxArray[i] = "" + (newMinValue + 1 + i);
						}
						ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fagemaxArray);
						secondWheelView.setViewAdapter(maxAdapter);
						secondWheelView.setCurrentItem(0);
					}
				}
			}
		});
        
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int minPos = firstWheelView.getCurrentItem();
				int maxPos = secondWheelView.getCurrentItem();

				// Wheel positions are read before the dialog is cancelled.
				dialog.cancel();
				
				int fageMin;
				int fageMax;
				String fage;
				
				// Middle positions need fagemaxArray, which is filled by the scroll listener once
				// the minimum wheel settles.
				if (minPos == 0) {

					fageMin = 0;
					fageMax = 0;
					fage = context.getString(R.string.lb_chat5_no_limit);
				} else if (minPos < fageminArray.length - 1) {
					
					fageMin = Integer.parseInt(fageminArray[minPos]);
					fageMax = Integer.parseInt(fagemaxArray[maxPos]);
					
					fage = fageMin + "~" + fageMax;
				} else {
					
					fageMin = fagemax;
					fageMax = 0;
					fage = context.getString(R.string.lb_chat5_age_60_above);
				}
				
				aq.id(R.id.tv_age).text(fage);
				
				agemin = fageMin;
				agemax = fageMax;
			}
		});
	}
	
	/**
	 * Shared picker for star sign and income; the stored value is the wheel index, not the label
	 * text, and the field is chosen by the clicked view id.
	 */
	private void showSingleSelectDialog(final int clickId,final String[] array){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_singlewheel,null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        
        TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
        final WheelView wheelview_singlewheel = (WheelView) view.findViewById(R.id.wheelview_singlewheel);
        
        ArrayWheelAdapter<String> wx_adapter = new ArrayWheelAdapter<String>(context,array);
        wheelview_singlewheel.setViewAdapter(wx_adapter);
        
        ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
				if(clickId == R.id.tv_xingzuo){
					starsign = wheelview_singlewheel.getCurrentItem();  //0~
					aq.id(R.id.tv_xingzuo).text(array[wheelview_singlewheel.getCurrentItem()]);
				}
				else if(clickId == R.id.tv_income){
					income_1 = wheelview_singlewheel.getCurrentItem();	//0~
					aq.id(R.id.tv_income).text(array[wheelview_singlewheel.getCurrentItem()]);
				}
			}
		});
	}
	
	/**
	 * Same two-wheel flow as showFageDialog, but with an extra "以下" item at index 1, so indexes
	 * are offset by 2 instead of 1.
	 */
	private void showFheightDialog(int oldMinValue,int oldMaxValue){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_twowheel,null);
	    final AlertDialog dialog = new AlertDialog.Builder(context).create();
	    dialog.setView(view, 0, 0, 0, 0);
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.show();
		
	    TextView ok = (TextView) view.findViewById(R.id.tv_twowheel_ok);
	    final WheelView firstWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_first);
	    final WheelView secondWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_second);
	    
	    final ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(context,fheightminArray);
	    firstWheelView.setViewAdapter(minAdapter);
	    
	    if (oldMinValue == 0 && oldMaxValue == 0) {
        	//不限
			firstWheelView.setCurrentItem(0);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else if (oldMinValue == 0 && oldMaxValue == 140) {
			//140以下
			firstWheelView.setCurrentItem(1);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else if (oldMinValue == 190 && oldMaxValue == 0) {
			//190 以上
			firstWheelView.setCurrentItem(fheightminArray.length-1);
			fheightmaxArray = null;
			secondWheelView.setViewAdapter(null);
		} else {

			secondWheelView.setVisibility(View.VISIBLE);
			fheightmaxArray = new String[fheightmax -oldMinValue];
			for (int i = 0; i < fheightmaxArray.length; i++) {
				fheightmaxArray[i] = ""+(oldMinValue +1 +i);
			}
			ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fheightmaxArray);
			secondWheelView.setViewAdapter(maxAdapter);
			secondWheelView.setCurrentItem(oldMaxValue -oldMinValue -1);
			// Converts a height back to its fheightminArray index, e.g. 160 with fheightmin 140
			// gives 22.
			firstWheelView.setCurrentItem(oldMinValue - fheightmin + 2);
		}
	    
	    firstWheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {

				int minPos = wheel.getCurrentItem();
				// Index 1, the "以下" item, also takes no maximum, like "不限" and the top item.
				if (minPos == 0 || minPos == 1 || minPos == fheightminArray.length - 1) {
					
					fheightmaxArray = null;
					secondWheelView.setViewAdapter(null);
				} else {

					int newMinValue = Integer.parseInt(fheightminArray[minPos]);
					
					if (fheightmaxArray != null && fheightmaxArray.length > 0) {

						int curMaxValue = Integer.parseInt(fheightmaxArray[secondWheelView.getCurrentItem()]);
						// Same rule as the age wheel: the current maximum is kept only when it
						// stays above the new minimum.
						if (newMinValue >= curMaxValue) {
							
							fheightmaxArray = new String[fheightmax - newMinValue];
							for (int i = 0; i < fheightmaxArray.length; i++) {
								fheightmaxArray[i] = "" + (newMinValue + 1 + i);
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fheightmaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(0);
						} else {

							fheightmaxArray = new String[fheightmax - newMinValue];
							for (int i = 0; i < fheightmaxArray.length; i++) {
								fheightmaxArray[i] = "" + (newMinValue + 1 + i);
							}
							ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fheightmaxArray);
							secondWheelView.setViewAdapter(maxAdapter);
							secondWheelView.setCurrentItem(curMaxValue - newMinValue - 1);
						}
					} else {

						fheightmaxArray = new String[fheightmax - newMinValue];
						for (int i = 0; i < fheightmaxArray.length; i++) {
							fheightmaxArray[i] = "" + (newMinValue + 1 + i);
						}
						ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(context,fheightmaxArray);
						secondWheelView.setViewAdapter(maxAdapter);
						secondWheelView.setCurrentItem(0);
					}
				}
			}
		});
	    
	    ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int minPos = firstWheelView.getCurrentItem();
				int maxPos = secondWheelView.getCurrentItem();

				dialog.cancel();
				
				int fheightMin;
				int fheightMax;
				String fage;
				
				// "以下" is saved as min 0 and max fheightmin, and the top item as min fheightmax
				// and max 0, so 0 on one side means open-ended.
				if (minPos == 0) {
					
					//不限
					fheightMin = 0;
					fheightMax = 0;
					fage = context.getString(R.string.lb_chat5_no_limit);
				} else if (minPos == 1) {

					//140以下
					fheightMin = 0;
					fheightMax = fheightmin;
					fage = context.getString(R.string.lb_chat5_height_140_below);
				}
				else if (minPos < fheightminArray.length - 1) {
					
					fheightMin = Integer.parseInt(fheightminArray[minPos]);
					fheightMax = Integer.parseInt(fheightmaxArray[maxPos]);
					
					fage = fheightMin + "~" + fheightMax;
				} else {
					
					//190以上
					fheightMin = fheightmax;
					fheightMax = 0;
					fage = context.getString(R.string.lb_chat5_height_190_above);
				}

				heightmin = fheightMin;
				heightmax = fheightMax;
				
				// "cm" is added to every label, including the "不限" text.
				aq.id(R.id.tv_height).text(fage + "cm");
			}
		});
	}
	
	/**
	 * Tag ids the user has checked, at most three, joined into targettags on publish.
	 */
	private List<String> userTagsList;
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			UserTags info = (UserTags)buttonView.getTag();
			if(isChecked){
				
				if(userTagsList.size()>=3) {
					UIHelper.showToast(context, String.format(context.getString(R.string.errmsg_usertags_most),3));
					// Unchecking the box calls this listener again with isChecked false, which
					// removes the id; it was never added, so the removal changes nothing.
					buttonView.setChecked(false);
				} else {
					userTagsList.add(info.getTagid());
				}
			} else {
				userTagsList.remove(info.getTagid());
			}
		}
	};
	
	/**
	 * Receives both the request reply and the delayed finish message on the main thread; msg.arg1
	 * carries the result code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			final int donecode = msg.arg1;
			
			if(msg.what == Command.ID_sendPublishFivespot){
				
				ProgressDialogUtil.closeDefalutProgerss();
				// Only a result code of 0 plays the success sequence; any other code just closes
				// the progress dialog.
				if(donecode == 0){
					sendPublishFivespotSuccess();
				}
			}
			else if(msg.what == Constants.REQUEST_TIME_OUT){
				
				// A timeout is handled only when it is a network failure for this request id;
				// other timeouts are ignored.
				if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK && msg.arg2 == Command.ID_sendPublishFivespot){
					ProgressDialogUtil.closeDefalutProgerss();
				}
			}
			else if(msg.what == FINISH_ACTIVITY){
				// The delayed message can arrive after the fragment has left its activity, so the
				// null check avoids finishing nothing.
				if(getActivity() != null)
					getActivity().finish();
			}
		}
	}; 
}
