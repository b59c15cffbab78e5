/*
 * Top-level dynamics tab: it switches one container between the followed-dynamics fragment and the
 * nearby-users fragment, shows an unread-count banner, and starts a new post from a header menu.
 * The camera choice writes to a temp file whose path is kept in camaraImgFilePath. That path is
 * saved and restored with instance state, then used in onActivityResult to open
 * PublishDynamicActivity. The picture-picker choice comes back through onReceiveMessage as an
 * EventDataOpenGallery tagged 18 and opens the same screen. A share event refreshes the followed
 * list and passes the share info to CustomShareInstance.
 */
package cn.tornenia.view.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.event.EventDataShareDynamic;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomShareInstance;
import cn.tornenia.view.nearby.NearByUserFragment;
import cn.tornenia.view.video.VideoRecorderActivity;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 动态
 */
public class DynamicFragment extends BaseFragment implements OnClickListener{
	private final String Tag = "DynamicFragment";
	private Context context;
	private DynamicAttentionFragment attentionFragment;
	private NearByUserFragment nearByFragment;
	/**
	 * Whichever child fragment is showing now; onClick hides it before it shows the chosen one.
	 */
	private Fragment currentFragment;
	private Button mUnread_dynamicInfo;
	/**
	 * Prefix and suffix placed around the unread count; for example, a count of 3 gives 您有3条消息.
	 */
	private final String has = "您有";
	private final String message = "条消息";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path, so onActivityResult can still find the photo if the
		// fragment was recreated while the camera app was open.
		if (savedInstanceState != null) {
			camaraImgFilePath = savedInstanceState.getString("camaraImgFilePath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camaraImgFilePath", camaraImgFilePath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_main_dynamic, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		// The followed fragment is created and added only once; when the view is created again the
		// existing instance is kept and not added a second time.
		if (attentionFragment == null) {
			attentionFragment = new DynamicAttentionFragment();
			addFrament(R.id.fl_dynamic_content, attentionFragment);
			currentFragment = attentionFragment;
		}
		mUnread_dynamicInfo = aq.id(R.id.btn_unread_dynamicinfo).gone().getButton();
		mUnread_dynamicInfo.setOnClickListener(this);
		// Sets the banner's text and visibility from the stored count straight away.
		showUnreadDynmicInfo();
		
		aq.id(R.id.tv_header_title).visible().text(R.string.lb_main_tab_dynamic);
		aq.id(R.id.iv_header_back).gone();
		Drawable dw = getResources().getDrawable(R.drawable.ic_dynamic_create); 
		aq.id(R.id.tv_header_menu).visible().getTextView().setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		aq.id(R.id.rb_nearby).getView().setOnClickListener(this);
		aq.id(R.id.rb_dynamic).getView().setOnClickListener(this);
		aq.id(R.id.tv_header_menu).getView().setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// Each tab lazily creates and adds its fragment once, then swaps visibility only when that
		// fragment is not already current, so tapping the same tab again does nothing.
		if (v.getId() == R.id.rb_nearby) {
			if (nearByFragment == null) {
				nearByFragment = new NearByUserFragment();
				addFrament(R.id.fl_dynamic_content, nearByFragment);
			}
			if(currentFragment != nearByFragment){
				hideFragment(currentFragment);
				showFragment(nearByFragment);
				currentFragment = nearByFragment;
			}
		} else  if (v.getId() == R.id.rb_dynamic) {
			if (attentionFragment == null) {
				attentionFragment = new DynamicAttentionFragment();
				addFrament(R.id.fl_dynamic_content, attentionFragment);
			}
			if(currentFragment != attentionFragment){
				hideFragment(currentFragment);
				showFragment(attentionFragment);
				currentFragment = attentionFragment;
			}
		} else if (v.getId() == R.id.tv_header_menu) {
			String[] items = getResources().getStringArray(R.array.select_dynamic_array);
			
			CustomAlert.showAlert(context, context.getString(R.string.lb_alert_title), items,null, 
					new CustomAlert.OnAlertSelectId() {
				
				@Override
				public void onClick(int whichButton) {

			    	// Menu positions follow select_dynamic_array: 0 opens the camera, 1 the
			    	// multi-picture picker, 2 the video recorder.
			    	if(whichButton == 0) {
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File imagePath = FileUtility.getLocalUserImagePath();
			    		try {
							// A temp file named from the current time with a .jpg suffix in the
							// user image folder. The camera writes the photo there through
							// EXTRA_OUTPUT, so the photo is read back from this path rather than
							// from the result intent.
							File camaraImagFile=File.createTempFile(System.currentTimeMillis()+"", ".jpg", imagePath);
							
							camaraImgFilePath = camaraImagFile.getAbsolutePath();
							Uri tmpuri = Uri.fromFile(camaraImagFile);
							i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
							startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
						} catch (IOException e) {
							Log.e("cn.paryGo", "error when get camera photo", e);
							UIHelper.showToast(context, "无法获取图片");
						} 
		    	} else if(whichButton == 1){
					Intent intent = new Intent();
					intent.setClass(context,ImgFileListActivity.class);
			    	intent.putExtra("maxChoice", 6);//动态照片只能发6张
			    	// The value 18 comes back inside EventDataOpenGallery, and onReceiveMessage
			    	// uses it to recognise this picker's result.
			    	intent.putExtra("activity", 18);
					// Started without a result code; the chosen files arrive as an event instead.
					getActivity().startActivity(intent);
		    	} else if(whichButton == 2) {
		    		context.startActivity(new Intent(context, VideoRecorderActivity.class));
		    	}
				}
			}, null);
			
		} else if (v.getId() == R.id.btn_unread_dynamicinfo) {
			// The banner hides on tap and shows again only when showUnreadDynmicInfo runs with a
			// nonzero stored count.
			mUnread_dynamicInfo.setVisibility(View.GONE);
			Intent intent = new Intent(context, PublishNewDynamicActivity.class);
			intent.putExtra("flag", "HomeDynamicView");
			getActivity().startActivityForResult(intent,Constants.REQUEST_DYNAMIC_COUNT);
		}
	}
	
	public void showUnreadDynmicInfo(){
		// A stored count of 0, which is also the value when the preference is absent, hides the
		// banner.
		int dynamic_count = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);
		if (dynamic_count != 0) {
			mUnread_dynamicInfo.setVisibility(View.VISIBLE);
	        String count=String.valueOf(dynamic_count);
	        SpannableStringBuilder  spanStrContent = new SpannableStringBuilder();  
	        spanStrContent.append(has); 
	        spanStrContent.append(count);
	        spanStrContent.append(message);
	        mUnread_dynamicInfo.setText(spanStrContent);
		} else {
			mUnread_dynamicInfo.setVisibility(View.GONE);
		}
	}
	
	private String camaraImgFilePath = null;
	
	@Override
	protected void onReceiveMessage(EventDataBase data) {
		// Events are told apart by their name string, and only then cast to the matching event
		// type.
		if(data.getName().equals("EventDataShareDynamic")){
			// The followed fragment is created in initView, so this check covers events that
			// arrive before the view exists.
			if (attentionFragment != null) {
				attentionFragment.refresh();
			}
			EventDataShareDynamic shareDynamic = (EventDataShareDynamic) data;
			ShareInfo shareInfo = shareDynamic.getShareInfo();
			if (shareInfo != null) {
				CustomShareInstance.getInstance().share(getActivity(), 3, shareInfo);
			}
		}else if(data.getName().equals("EventDataOpenGallery")){
			EventDataOpenGallery dataGallery=(EventDataOpenGallery)data;
			// Only picker results tagged 18, the value set in the header menu, are handled; a null
			// or empty file list opens nothing.
			if(dataGallery.getActivity()==18)
			{
				ArrayList<String> photoData = dataGallery.getFiles();
				if(photoData != null && photoData.size() > 0){
					Intent intent = new Intent(context,PublishDynamicActivity.class);
					intent.putStringArrayListExtra("photopath", photoData);
					context.startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a camera return with RESULT_OK is handled; this relies on camaraImgFilePath having
		// been set when the camera was launched.
		if(requestCode==Constants.REQUEST_CAMERA_ACTIVITY && resultCode == Activity.RESULT_OK)
		{
			// The photo file goes through ImageUtils.rotateImage before it is wrapped as a
			// one-item photopath list, the same extra the picker path sends.
			ImageUtils.rotateImage(camaraImgFilePath, context);
			
			ArrayList<String> photoData = new ArrayList<String>();
			photoData.add(camaraImgFilePath);
			Intent intent = new Intent(context,PublishDynamicActivity.class);
			intent.putStringArrayListExtra("photopath", photoData);
			context.startActivity(intent);
		}
	}
}
