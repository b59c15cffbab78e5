/*
 * Binds a list of DynamicInfo posts to list rows, picking one of three row layouts (image/text,
 * video, link) from each post's type code. getView chooses the layout, inflates or reuses the row,
 * and fills the shared header with baseView: author head, name, tags, profile line, distance,
 * address and the hi/chat buttons. It then calls the binder for that type. The head, hi and chat
 * views carry the row position as their tag and report to the listener given to seOnClickListener,
 * so that listener should be set before rows are drawn. setVideoInfo supplies the request and
 * handler used when a video starts, and the player that last started is kept until refresh clears
 * it.
 */
package cn.tornenia.view.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ArraysUtils;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocalWebViewUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;
import cn.tornenia.view.dynamic.NearDynamicView;
import cn.tornenia.view.homeview.HomeBannerActivity;

import com.androidquery.AQuery;
import com.pub.recorder.VideoPlayer;
import com.pub.recorder.listener.PlayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表adapter
 *
 */
public class DynamicAdapter2 extends BaseAdapter {
	private final String TAG = "DynamicAdapter2";
	private Context mContext;
	private List<DynamicInfo> mListItems;
	private String[] income;
	private String useViewName="";
	private Handler mHandler;
	private RecommAndDynamicRequest mRecAndDynReq;
	/**
	 * Filled by setUseView from the local database and null until then, so isBuddy and isAttention
	 * need setUseView to have run first.
	 */
	private List<Long> buddyIdList;//好友id集合
	private List<Long> attentionIdList;
	private final String nearView=NearDynamicView.class.getSimpleName();
	private boolean isHisDynamic=false;

	/**
	 * The VideoPlayer whose onPlay fired most recently; getVideoPlayer exposes it and refresh sets
	 * it back to null.
	 */
	private VideoPlayer mVideoView;
	/**
	 * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), because
	 * ListView keeps one recycle pool per view type.
	 */
	private int TYPE_COUNT = 3;
	private final int TYPE_IMAGE = 0;
	public final int TYPE_VIDEO = 1;
	private final int TYPE_LINK = 2;
	
	public DynamicAdapter2(Context context, List<DynamicInfo> objects) {
		mContext = context;
		mListItems = objects;
		// Income labels, looked up in baseView with the income code minus one.
		income = mContext.getResources().getStringArray(R.array.array_myspace_income);
	}
	
	public DynamicAdapter2(Context context, List<DynamicInfo> objects,boolean isHisDynamic) {
		mContext = context;
		mListItems = objects;
		income = mContext.getResources().getStringArray(R.array.array_myspace_income);
		this.isHisDynamic=isHisDynamic;
	}
	
	public VideoPlayer getVideoPlayer() {
		return mVideoView;
	}
	
	public void refresh() {
		mVideoView = null;
	}
	
	/**
	 * Records the caller's view name and takes a one-time snapshot of the current user's friend
	 * and followed user ids; later database changes are not seen until this is called again.
	 */
	public void setUseView(String className){
		useViewName=className;
		
		//从本地库读取好友和关注列表
		UserInfoAdapter mUserInfoAdapter=new UserInfoAdapter(mContext);
		mUserInfoAdapter.open();
		List<FriendInfo> fiendList=mUserInfoAdapter.queryUserFriends(SysInfo.getUserid());
		List<AttentionInfo> attentionList=mUserInfoAdapter.queryUserAttentions(SysInfo.getUserid());
		mUserInfoAdapter.close();
		
		buddyIdList=new ArrayList<Long>();
		for(int i=0;i<fiendList.size();i++){
			buddyIdList.add(fiendList.get(i).getUserid());
		}
		
		attentionIdList=new ArrayList<Long>();
		for(int i=0;i<attentionList.size();i++){
			attentionIdList.add(attentionList.get(i).getUserid());
		}
	}
	
	/**
	 * The long argument is boxed to Long, so contains compares by value against the Long ids in
	 * the list.
	 */
	private boolean isBuddy(long id){
		return buddyIdList.contains(id);
	}
	private boolean isAttention(long id){
		return attentionIdList.contains(id);
	}

	private View.OnClickListener mOnClickListener;
	
	public void seOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
	
	public void setVideoInfo(RecommAndDynamicRequest mRecAndDynReq, Handler mHandler) {
		this.mRecAndDynReq = mRecAndDynReq;
		this.mHandler = mHandler;
	}

	public int getCount() {
		return mListItems.size();
	}

	public Object getItem(int position) {
		return mListItems.get(position);
	}

	/**
	 * The position serves as the id, so ids do not stay with a post when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}


	@Override
	public int getItemViewType(int pos) {
		// Type code 4 maps to TYPE_VIDEO (1) and 5 maps to TYPE_LINK (2); any other code, for
		// example 0, 2 or 11, maps to TYPE_IMAGE (0).
		int type = mListItems.get(pos).getType();
		
		// 动态类型4为视频,5为链接,其余按图文显示
		return 
		type == 4 ? TYPE_VIDEO :
			type == 5 ? TYPE_LINK : TYPE_IMAGE;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		int type = this.getItemViewType(position);
		LogUtil.debug(TAG, "动态类型：" + type);
		DynamicInfo dynInfo = mListItems.get(position);
		switch (type) {
		case TYPE_VIDEO: {
			// The convertView is ignored here, so every bind of a video row inflates a new layout
			// with a new VideoPlayer.
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_listitem_video, null);
			AQuery aq_video = new AQuery(view);
			baseView(aq_video, dynInfo, position);
			videoView(aq_video, dynInfo, position);
			break;
		}
		case TYPE_LINK: {
			// ListView passes back only views of the same type that getItemViewType gave, so a
			// recycled view already has the link layout.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_listitem_link, null);
			}
			AQuery aq_link = new AQuery(view);
			baseView(aq_link, dynInfo, position);
			linkView(aq_link, dynInfo, position);
			break;
		}
		case TYPE_IMAGE:
		default:
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_listitem_image, null);
			}
			AQuery aq_image = new AQuery(view);
			baseView(aq_image, dynInfo, position);
			imageView(aq_image, dynInfo, position);
			break;
		}

		// The row is tagged with its list position.
		view.setTag(position);
		return view;
	}
	
	private void baseView(AQuery aq, DynamicInfo dynInfo, int position) {
		// For someone else's post list, the reply controls are hidden.
		if(isHisDynamic){
			aq.id(R.id.view_dash_pot).gone();
			aq.id(R.id.dynamic_reply_operate).gone();
		}
		
		// The location row is hidden on the current user's own posts and shown on everyone else's.
		if(dynInfo.getUserid()==SysInfo.getUserid()){
			aq.id(R.id.ll_location).gone();
		}else{
			aq.id(R.id.ll_location).visible();
		}
		
		//距离
		String distance;
		
		// With imu equal to 1, the distance computed by the server is shown. Otherwise it is
		// computed from the last known location to the post's lng/lat, so that branch needs
		// SysInfo to hold a location.
		if(dynInfo.getUserInfo().getImu()==1){
			distance= LocationUtility.getDefineDistance(dynInfo.getDistance());
		}else{
			Location location = SysInfo.getLastLocation();
			double dis = LocationUtility.getDistanceBetweenTwoPoint(location.getLongitude(), location.getLatitude(), dynInfo.getLng(), dynInfo.getLat());
			distance= LocationUtility.formatDistance(dis);
		}
			
		aq.id(R.id.user_location).text(distance);
		String defineTime = DateUtility.getDefineTimeInDynamic(dynInfo.getTime());
		aq.id(R.id.user_time).text(defineTime);

		if(!StringUtility.isBlank(dynInfo.getUserInfo().getShead())){
			String headImgUrl = FileUtility.getFileURL(dynInfo.getUserInfo().getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head).getImageView(), dynInfo.getSex(), new String[]{headImgUrl});
		}
		
		//头像点击事件
		aq.id(R.id.user_head).getImageView().setOnClickListener(mOnClickListener);
		// The position tag lets the shared click listener map a head tap back to the entry in
		// mListItems.
		aq.id(R.id.user_head).getImageView().setTag(position);
		
		String username = UserHelper.unicode2UTF(dynInfo.getUserInfo().getUsername());
		SpannableString nameSpanable = new SpannableString(username);
		
		if(dynInfo.getUserInfo().getVip() != 0) {
			aq.id(R.id.iv_user_v).visible();
			// VIP names are drawn fully red, with the span running from 0 to the name's length.
			nameSpanable.setSpan(new ForegroundColorSpan(0xffff0000), 0, username.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			aq.id(R.id.iv_user_v).gone();
		}

		aq.id(R.id.user_name).text(nameSpanable);

		FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) aq.id(R.id.fl_usertag).getView();
		// 绑定标签信息
		List<UserTags> tags = dynInfo.getUserInfo().getTaglist();
		// Old tag views are removed before new ones are added, because the FlowLayout may come
		// from a recycled row.
		if(tags.size() > 0){
			fl_usertag.removeAllViews();
			fl_usertag.setChildMargin(0, UIHelper.dip2px(mContext, 3), 0, 0);
			for(int i=0; i< tags.size(); i++){
				fl_usertag.addView(UIHelper.getTagView(mContext, tags.get(i)));
			}
			fl_usertag.setVisibility(View.VISIBLE);
		} else {
			fl_usertag.setVisibility(View.GONE);
		}
		
		// Builds the profile line. For example, age 25, sex 1, height 170 and income 3 give "25岁 ·
		// 男 · …座 · 170cm · income[2]". Sex 0 shows 女 and any other value shows 男. Height 1 and 2
		// are the under-140 and over-190 buckets, and 0 is left out.
		StringBuffer user_info = new StringBuffer();
		user_info.append(UserHelper.getAge(dynInfo.getUserInfo().getBirthday())+"岁");
		user_info.append(" · ");
		user_info.append((dynInfo.getUserInfo().getSex()==0)?"女":"男");
		//星座
		user_info.append(" · ");
		user_info.append(UserHelper.getConstellation(dynInfo.getUserInfo().getBirthday())+"座");
		//身高
		if(dynInfo.getUserInfo().getHeight()==1){
			user_info.append(" · ");
			user_info.append("140cm以下" );
		}else if(dynInfo.getUserInfo().getHeight()==2){
			user_info.append(" · ");
			user_info.append("190cm以上" );
		}else if(dynInfo.getUserInfo().getHeight()!=0){
			user_info.append(" · ");
			user_info.append(dynInfo.getUserInfo().getHeight()+"cm" );
		}
		
		//收入
		if(dynInfo.getUserInfo().getIncome() > 0) {
			user_info.append(" · ");
			// Income codes start at 1 and must not exceed the length of the income array.
			user_info.append(income[dynInfo.getUserInfo().getIncome() - 1]);
		}
		
		aq.id(R.id.tv_short_userinfo).text(user_info);

		// 绑定打招呼信息
		if(dynInfo.getPraiseid() != 0) {
			// A nonzero praiseid means the post was already greeted. Both branches set the icon
			// and the label, so a recycled row never keeps the other state.
			aq.id(R.id.iv_hi).image(R.drawable.ic_dynamic_hi_pressed);
			aq.id(R.id.tv_hi).text(R.string.lb_dynamic_hied);
		} else {
			aq.id(R.id.tv_hi).text(R.string.lb_dynamic_hi);
			aq.id(R.id.iv_hi).image(R.drawable.ic_dynamic_hi_normal);
		}
		
		// hi bt
		aq.id(R.id.btn_hi).tag(position).clicked(mOnClickListener);
		// chat bt
		aq.id(R.id.btn_chat).tag(position).clicked(mOnClickListener);
		
		// The address line appears only when the address is non-blank; otherwise it is gone.
		if(StringUtility.isNotBlank(dynInfo.getAddr())){
			aq.id(R.id.dynamic_list_location).visible();
			aq.id(R.id.dynamic_list_location).text(dynInfo.getAddr());
		}else{
			aq.id(R.id.dynamic_list_location).gone();
		}
		
	}

	private void videoView(AQuery aq, final DynamicInfo dynInfo, final int position) {
		final VideoPlayer videoView = (VideoPlayer) aq.id(R.id.dynamic_video).getView();
		// 把当前应该出现的位置传到videoView
		if (mVideoView != null)
			mVideoView.setCurrPos(position);
		// The span runs from index 2 to length−1, which covers only the count. For "播放37次" (length
		// 5), that is [2,4), which is "37".
		aq.id(R.id.dynamic_list_play_times).visible();
		String text = "播放" + dynInfo.getNplay() + "次";
		SpannableString tSpannableString = TextViewUtil.setForegroundSpan(aq.id(R.id.dynamic_list_play_times).getTextView(), text, 2, text.length() - 1,
				0xffff0000);
		aq.id(R.id.dynamic_list_play_times).text(tSpannableString);
		LogUtil.info(TAG, "videoUrl = " + dynInfo.getVideoUrl());
		videoView.setVideoUrl(dynInfo.getVideoUrl());
		videoView.setVideoImageUrl(dynInfo.getVideoCut());
		
		// If playVideo throws NetworkException, the error is logged; mVideoView and the player's
		// positions are still recorded.
		videoView.setPlayListener(new PlayListener() {
			@Override
			public void onPlay() {
				// Remembers this player as the current one and stores the row position it is
				// playing at.
				mVideoView = videoView;
				videoView.setPlayPos(position);
				// 播放的时候把位置也传给videoView
				videoView.setCurrPos(position);
				try {
					// Reports the play for this post's infoid through the request object given to
					// setVideoInfo, passing along mHandler, so setVideoInfo must run before any
					// video can start.
					mRecAndDynReq.playVideo(dynInfo.getInfoid(), mHandler);
				} catch (NetworkException e) {
					LogUtil.info(TAG, "playVideo failed: " + e);
				}
			}
		});
		
		// The pattern matches emoticon codes made of "f:n" followed by 1–63: the alternatives
		// cover 60–63, 10–59 and 1–9.
		aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(
				mContext, UserHelper.unicode2UTF(dynInfo.getContent()), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
	}

	/**
	 * Reads the post from the clicked view's tag, which linkView sets, and opens
	 * HomeBannerActivity on its link URL with sharing turned off.
	 */
	private View.OnClickListener linkClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			DynamicInfo dynInfo=(DynamicInfo) v.getTag();
			Intent intent=new Intent(mContext, HomeBannerActivity.class);
			intent.putExtra("webUrl", dynInfo.getLinkUrl());
			intent.putExtra("isShare", false);
			mContext.startActivity(intent);
		}
	};
	
	private void linkView(AQuery aq, final DynamicInfo dynInfo, int position) {
		String ltxt = dynInfo.getLinkTitle();
		aq.id(R.id.dynamic_sharelink_txt).text(ltxt);
		// Unlike the other click targets, this tag holds the DynamicInfo itself rather than the
		// position.
		aq.id(R.id.dynamic_sharelink_rl).tag(dynInfo);
		aq.id(R.id.dynamic_sharelink_rl).clicked(linkClickListener);
		// Blank content falls back to the default link title. Content is shown as plain text here,
		// without emoticon conversion.
		if(StringUtility.isBlank(dynInfo.getContent()))
			aq.id(R.id.user_dynamic_content).text(R.string.lb_publishlink_title);
		else
			aq.id(R.id.user_dynamic_content).text(dynInfo.getContent());
	}

	private AdapterView.OnItemClickListener dynamicOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid's tag is the list row position set in imageView. The item-click position is
			// the image index inside the grid, and it is passed to the gallery as "position".
			int pos = (Integer) parent.getTag();
			DynamicInfo dynamicInfo = mListItems.get(pos);
			if (dynamicInfo != null) {
				ArrayList<String> photoBigList = ArraysUtils.asArrayList(dynamicInfo.getBigUrlList());
				ArrayList<String> photoSmallList = ArraysUtils.asArrayList(dynamicInfo.getSmallUrlList());
				Intent intent = new Intent(mContext, DynamicGalleryViewActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("photosmalllist",photoSmallList);
				intent.putStringArrayListExtra("photobiglist",photoBigList);
				mContext.startActivity(intent);
			}
		}
	};

	private void imageView(AQuery aq, final DynamicInfo dynInfo, int position) {
		CustomGridView gridView = (CustomGridView) aq.id(R.id.dynamic_gridView).getView();

		String content = dynInfo.getContent();

		// 类型0、13、11只显示文字,类型2、12显示图片
		if (dynInfo.getType() == 0 
				|| dynInfo.getType() == 13 
				|| dynInfo.getType() == 11) {
			aq.id(R.id.dynamic_list_play_times).gone();
			gridView.setVisibility(View.GONE);
			aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(
					mContext, UserHelper.unicode2UTF(content),  "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			LocalWebViewUtil.openLocalUrl(aq.id(R.id.user_dynamic_content).getTextView(), false);
		} else if (dynInfo.getType() == 2 || dynInfo.getType() == 12) {
			aq.id(R.id.dynamic_list_play_times).gone();
			gridView.setVisibility(View.VISIBLE);

			// The stored placeholder contents "图片" and "更新头像" are replaced by localized strings
			// instead of being shown as written.
			if(content.equals("图片")) {
				aq.id(R.id.user_dynamic_content).text( mContext.getString(R.string.lb_photo_content));
			} else if(content.equals("更新头像")) {
				aq.id(R.id.user_dynamic_content).text( mContext.getString(R.string.lb_head_content));
			} else {
				aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(
						mContext, UserHelper.unicode2UTF(content),  "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				LocalWebViewUtil.openLocalUrl(aq.id(R.id.user_dynamic_content).getTextView(), false);
			}

			// The image adapter receives the big-URL array.
			DynamicImgeAdapter dynamicAdapter = new DynamicImgeAdapter(mContext, dynInfo.getBigUrlList());
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			int length = dynInfo.getBigUrlList().length;
			// The column count follows the image count: 1 gives 1 column, 2 or 4 give 2 (a 2×2
			// grid for 4), and 3, 5 or 6 give 3. Any other count keeps the grid's previous width
			// and columns.
			if (length == 1){
				params.width = UIHelper.getDisplayWidth();
				gridView.setLayoutParams(params);
				gridView.setNumColumns(1);
			}else if (length == 2||length == 4){
				params.width = UIHelper.getDisplayWidth();
				gridView.setLayoutParams(params);
				gridView.setNumColumns(2);
			}else if(length == 3||length == 6||length == 5){
				params.width = UIHelper.getDisplayWidth();
				gridView.setLayoutParams(params);
				gridView.setNumColumns(3);
			}
			gridView.setAdapter(dynamicAdapter);
			gridView.setOnItemClickListener(dynamicOnItemClickListener);
			// Stores the row position for dynamicOnItemClickListener to read back.
			gridView.setTag(position);
		}

	}

}
