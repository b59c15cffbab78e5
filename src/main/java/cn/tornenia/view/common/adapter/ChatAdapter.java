/*
 * Renders a chat transcript in a ListView for five conversation kinds (private, club, group,
 * activity, chat room), each backed by its own entity class. getView inflates an incoming or
 * outgoing row shell, and buildContentView adds a content bubble chosen by the message's numeric
 * content type. On every bind, setCategoryContentToView, setHeadToView and setContentToView fill
 * the sender line, the avatar and the bubble, in that order. Every per-message value is read
 * through private accessors that cast the entity according to the category field, so the category
 * must match the list's entity class before the list is shown. Some clicks are handled here by
 * opening the gallery, map, profile, share target or video player; others go to listeners the host
 * sets before rows are built, and a few paths write message changes back to local message tables.
 */
package cn.tornenia.view.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import cn.tornenia.common.AsynkDownLoad;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocalWebViewUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.ChatRoomMessageAdapter;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.find.ChatRoomEntity;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.common.ChatVideoView;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.GifView2;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;
import cn.tornenia.view.dynamic.PublishDynamicDetailActivity;
import cn.tornenia.view.group.GroupDetailActivity_3_0;
import cn.tornenia.view.homeview.overlay.MarkerActivity;
import cn.tornenia.view.latestmessage.RaiseFundDetailActivity;
import cn.tornenia.view.myview.OtherSpaceActivity;
import cn.tornenia.view.party.PartyDetailActivity_3_0;

import com.pub.recorder.PlayVideoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 *
 *         1、相关消息实体需实现接口BaseEntity
 *         2、聊天类型分别有 个人聊天、俱乐部聊天、群聊天、活动聊天、房间聊天
 *         3、注意代码回收，此adapter需在列表中流畅运行，严禁卡顿
 */
@SuppressLint("NewApi")
public class ChatAdapter<T extends BaseEntity> extends BaseAdapter {
	private final String Tag = "ChatAdapter";
	private Context mContext = null;
	/**
	 * Held by reference, not copied: the adapter reads this list live on every getCount and
	 * getView, so the caller must call notifyDataSetChanged after changing it.
	 */
	private List<T> mChatList = null;
	private LayoutInflater mInflater = null;

	/**
	 * Callback for voice bubbles. It receives the tapped message and the bubble's speaker
	 * AnimationDrawable, so the host can start and stop the animation while audio plays.
	 */
	public interface OnAduioClickListener<T extends BaseEntity> {
		public void onAduioClick(T entity, AnimationDrawable animation);
	}

	/**
	 * Must be set before any voice bubble is tapped, because the click handler built in
	 * buildContentView calls it without a null check.
	 */
	private OnAduioClickListener<T> mAudioListener = null;

	/** 领取红包监听事件 */
	private OnClickListener redPacketClickListener = null;

	/** 接受、拒绝的监听事件 */
	private OnClickListener chat5ClickListener = null;

	/** chat5 找5元的左击事件 */
	private OnClickListener pay5ClickListener = null;

	/**
	 * Unlike the click listeners above, this one is reattached in setHeadToView on every bind, so
	 * changing it takes effect the next time each row is bound.
	 */
	private OnLongClickListener headLongClickListener = null;

	/**
	 * Attached to each content view only in buildContentView, so it has to be set before rows are
	 * first created; rows built earlier keep whatever value was current then.
	 */
	private OnCreateContextMenuListener mMenuLis = null;

	/**
	 * Row view types for recycling, in pairs: even values are incoming rows and odd values
	 * outgoing rows. Every value must stay below getViewTypeCount, which returns 16, because
	 * ListView indexes its scrap heaps by this number.
	 */
	private int COME_MSG_TXT = 0;
	private int TO_MSG_TXT = 1;
	private int COME_MSG_IMAGE = 2;
	private int TO_MSG_IMAGE = 3;
	private int COME_MSG_VOICE = 4;
	private int TO_MSG_VOICE = 5;
	private int COME_MSG_LOC = 6;
	private int TO_MSG_LOC = 7;
	private int COME_MSG_DYNAMIC = 8;
	private int TO_MSG_DYNAMIC = 9;
	private int COME_MSG_VIDEO = 10;
	private int TO_MSG_VIDEO = 11;
	private int COME_MSG_GIF_6 = 12;
	private int TO_MSG_GIF_6 = 13;
	private int COME_MSG_REDPACKET = 14;
	private int TO_MSG_REDPACKET = 15;

	/**
	 * Income labels loaded once from resources. The type 10 card indexes them with the message's
	 * income code minus one, so code 1 maps to element 0.
	 */
	private String[] income;

	public void setOnCreateContextMenuListener(
			OnCreateContextMenuListener menuLis) {
		mMenuLis = menuLis;
	}

	public void setAduioOnClickListener(
			OnAduioClickListener<T> aduioClickListener) {
		mAudioListener = aduioClickListener;
	}

	/**
	 * Attached only when a red packet bubble (type 8, or incoming type 9 with sub type 2) is first
	 * built, so it must be set before the list is shown.
	 */
	public void setRedPacketOnClickListener(OnClickListener redPacketclickListener) {
		this.redPacketClickListener = redPacketclickListener;
	}

	public void setHeadOnLongClickListener(
			OnLongClickListener headLongClickListener) {
		this.headLongClickListener = headLongClickListener;
	}

	/**
	 * Attached to the agree and refuse buttons of incoming type 10 cards when they are built; the
	 * buttons carry the message entity as their tag.
	 */
	public void setChat5OnClickListener(OnClickListener chat5ClickListener) {
		this.chat5ClickListener = chat5ClickListener;
	}

	public void setPay5OnClickListener(OnClickListener pay5ClickListener) {
		this.pay5ClickListener = pay5ClickListener;
	}

	/**
	 * Selects which entity class every accessor casts to. Private and club use ChatEntity, group
	 * uses GroupChatEntity, activity uses ActivityChatEntity and chat room uses ChatRoomEntity.
	 */
	public enum ChatCategory {
		CHAT_PRIVATE(0), CHAT_CLUB(1), CHAT_GROUP(2), CHAT_ACTIVITY(3), CHAT_CHAT_ROOM(
				4);
		private int innerInt;

		private ChatCategory(int ii) {
			this.innerInt = ii;
		}
	}

	/**
	 * Defaults to private. Set it before the first getView, because every accessor dispatches on
	 * it and a mismatch with the list's entity class throws ClassCastException.
	 */
	private ChatCategory category = ChatCategory.CHAT_PRIVATE;

	public void setChatCategory(ChatCategory cc) {
		this.category = cc;
	}

	private ChatCategory getChatCategory() {
		return this.category;
	}

	/**
	 * This constructor leaves mySex at 0, which headClickListener compares against other senders'
	 * sex.
	 */
	public ChatAdapter(Context context, List<T> chatList) {
		super();
		this.mContext = context;
		this.mChatList = chatList;
		mInflater = LayoutInflater.from(mContext);
		income = context.getResources().getStringArray(
				R.array.array_myspace_income_self);
	}

	/**
	 * Current user's sex. headClickListener only opens another user's profile when that user's sex
	 * differs from this value.
	 */
	private int mySex = 0;

	/***
	 * 聊天界面相应卡片或区分男女的显示颜色
	 * 
	 * @param context
	 * @param mySex
	 *            当前用户的性别
	 */
	public ChatAdapter(Context context, List<T> chatList, int mySex) {
		// Same setup as the two-argument constructor, plus the current user's sex used by the
		// avatar click rule.
		super();
		this.mContext = context;
		this.mChatList = chatList;
		mInflater = LayoutInflater.from(mContext);
		this.mySex = mySex;
		income = context.getResources().getStringArray(
				R.array.array_myspace_income_self);
	}

	@Override
	public int getCount() {
		return mChatList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across inserts or removals in the
		// list.
		return position;
	}

	/**
	 * Maps direction plus content type to a recycling slot. Content codes 0 to 6 and 8 have their
	 * own pair; every other code falls through to -1.
	 */
	@Override
	public int getItemViewType(int position) {
		boolean isComeMsg = isComeMsg(mChatList.get(position));
		int type = getContentType(mChatList.get(position));
		if (isComeMsg) {
			// Content code 1 is voice and 2 is image, so the checks do not follow the numeric
			// order of the constants. For example, an incoming image (type 2) returns
			// COME_MSG_IMAGE, which is 2, and an outgoing voice message returns TO_MSG_VOICE,
			// which is 5.
			if (type == 0) {
				return COME_MSG_TXT;
			} else if (type == 2) {
				return COME_MSG_IMAGE;
			} else if (type == 1) {
				return COME_MSG_VOICE;
			} else if (type == 3) {
				return COME_MSG_LOC;
			} else if (type == 4) {
				return COME_MSG_DYNAMIC;
			} else if (type == 5) {
				return COME_MSG_VIDEO;
			} else if (type == 6) {
				return COME_MSG_GIF_6;
			} else if (type == 8) {
				return COME_MSG_REDPACKET;
			}
		} else {
			if (type == 0) {
				return TO_MSG_TXT;
			} else if (type == 2) {
				return TO_MSG_IMAGE;
			} else if (type == 1) {
				return TO_MSG_VOICE;
			} else if (type == 3) {
				return TO_MSG_LOC;
			} else if (type == 4) {
				return TO_MSG_DYNAMIC;
			} else if (type == 5) {
				return TO_MSG_VIDEO;
			} else if (type == 6) {
				return TO_MSG_GIF_6;
			} else if (type == 8) {
				return TO_MSG_REDPACKET;
			}
		}
		// ListView treats -1 as the ignore type and does not recycle those rows. Content types 7,
		// 9 to 12 and 104 to 108 therefore always reach getView with a null convertView and get a
		// fresh row.
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct non-negative values getItemViewType can return: eight
		// content types times two directions.
		return 16;
	}

	/**
	 * A recycled convertView is reused only when its view type matches. That is why the bubble is
	 * built once per row in buildContentView and later binds only refill it through the holder.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder chatHolder;
		if (convertView == null) {
			// Type 104 reuses the outgoing shell as a notice row: the bubble area is hidden and
			// the feedback line shows the sender's name in a formatted string. It returns early
			// without a holder, which is workable only because its view type is -1 and it is never
			// handed back as convertView.
			if (getContentType(mChatList.get(position)) == 104) {
				convertView = mInflater.inflate(R.layout.chat_to_item, null);
				(convertView.findViewById(R.id.rl_content))
						.setVisibility(View.GONE);
				TextView textTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				TextView textStart = (TextView) convertView
						.findViewById(R.id.tv_feedback);
				textStart.setVisibility(View.VISIBLE);
				String defineTime = DateUtility
						.getDefineTime(getTime(mChatList.get(position)));
				textTime.setText(defineTime);
				String content = String.format(
						mContext.getString(R.string.lb_pass_invent_content3),
						getUsername(mChatList.get(position)));
				textStart.setText(content);
				return convertView;
			} else if (getContentType(mChatList.get(position)) == 105) {
				// Type 105 is a bare separator line with no holder and no bind step; it is also
				// never recycled.
				convertView = mInflater.inflate(
						R.layout.chat_sepetate_line_item, null);
				return convertView;
			}
			// The holder caches the shell's child views, so rebinding a recycled row avoids
			// findViewById calls.
			chatHolder = new ChatHolder();
			if (isComeMsg(mChatList.get(position))) {
				convertView = mInflater.inflate(R.layout.chat_from_item, null);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				chatHolder.tvSexAge = (TextView) convertView
						.findViewById(R.id.tv_user_sex);
				chatHolder.tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
			} else {
				// Outgoing shells never look up tvSexAge or tvDistance, so those holder fields
				// stay null for them and may only be touched when the message is incoming.
				convertView = mInflater.inflate(R.layout.chat_to_item, null);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				((TextView) convertView.findViewById(R.id.tv_feedback))
						.setVisibility(View.GONE);
			}
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			chatHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_time);
			chatHolder.feedBackTextView = (TextView) convertView
					.findViewById(R.id.tv_feedback);
			chatHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			chatHolder.tvUserSeat = (TextView) convertView
					.findViewById(R.id.tv_user_seat);
			chatHolder.rl_iv_user = (RelativeLayout) convertView
					.findViewById(R.id.rl_iv_user);
			// Adds the type-specific bubble to rl_content and stores it, plus the status and
			// progress icons, in the holder.
			buildContentView(layout, chatHolder, mChatList.get(position));
			convertView.setTag(chatHolder);
		} else {
			// The holder comes from the tag set above; because view types separate layouts, it
			// always matches the shell and bubble kind this message needs.
			chatHolder = (ChatHolder) convertView.getTag();
		}
		// 分步加载界面的元素

		setCategoryContentToView(chatHolder, mChatList.get(position));
		setHeadToView(chatHolder, mChatList.get(position));
		// Content binding runs last on purpose: several content types (9, 10, 106, 107, 108) hide
		// the username, avatar or sex/age views that setCategoryContentToView has just made
		// visible.
		setContentToView(chatHolder, mChatList.get(position));
		return convertView;
	}

	/**
	 * Both arrays are indexed by the club entity's seat type. Index 0 is never displayed because
	 * seat type 0 hides the label, so valid shown values are 1 to 4.
	 */
	private String[] seat_array = { "未设置", "散", "卡", "包", "溜" };
	private String[] txtColor = { "#5FBFA8", "#5FBFA8", "#DC697C", "#783583",
			"#E95958" };

	/**
	 * Sets up the sender line above the bubble for the current category. Private chat hides the
	 * name; every other category shows it, and incoming rows also get sex/age and, when
	 * coordinates exist, a distance.
	 */
	@SuppressWarnings("unchecked")
	private void setCategoryContentToView(ChatHolder chatHolder, T entity) {
		// In private rows only the name is hidden. Seat, sex/age and distance views keep whatever
		// visibility the layout or an earlier bind gave them.
		if (getChatCategory() == ChatCategory.CHAT_PRIVATE) {
			chatHolder.tvUsername.setVisibility(View.GONE);
		} else if (getChatCategory() == ChatCategory.CHAT_CLUB) {
			// Club rows always re-show seat and avatar container, undoing any GONE a previous bind
			// of a chat-five style message may have set on this recycled view.
			chatHolder.tvUsername.setVisibility(View.VISIBLE);
			chatHolder.tvUserSeat.setVisibility(View.VISIBLE);
			chatHolder.rl_iv_user.setVisibility(View.VISIBLE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.VISIBLE);
				chatHolder.tvUsername.setText(UserHelper
						.unicode2UTF(getUsername(entity)));
				UIHelper.setSexAndAgeWithBg(mContext, chatHolder.tvSexAge,
						getSex(entity), getBirthday(entity));
				// getDistance returns null when the sender's longitude or latitude is 0, and the
				// distance view is then hidden so no stale value from a recycled row shows.
				if (getDistance(entity) != null) {
					chatHolder.tvDistance.setVisibility(View.VISIBLE);
					chatHolder.tvDistance.setText("|  " + getDistance(entity));
				} else {
					chatHolder.tvDistance.setVisibility(View.GONE);
				}
			}
			// Club rows assume ChatEntity, which matches what the accessors use for the club
			// category.
			ChatEntity clubEntity = (ChatEntity) entity;

			// Seat type 0 hides the label. Any other value is used directly as an index into
			// seat_array and txtColor, so it must be between 1 and 4.
			if(clubEntity.getSeattype() == 0){
				chatHolder.tvUserSeat.setVisibility(View.GONE);
			}else{
				chatHolder.tvUserSeat.setVisibility(View.VISIBLE);
				// Seat detail is appended after a space only when non-blank, so an empty seat
				// shows just the type label.
				String s = StringUtility.isBlank(clubEntity.getSeat())?"":" " + UserHelper.unicode2UTF(clubEntity.getSeat());
				// Example: seat type 2 with seat "A3" shows seat_array[2] followed by " A3" in
				// color #DC697C.
				UIHelper.setLabelWithBg(mContext, chatHolder.tvUserSeat,seat_array[clubEntity.getSeattype()] + s,txtColor[clubEntity.getSeattype()]);
			}
		} else if (getChatCategory() == ChatCategory.CHAT_GROUP) {
			// Group, activity and chat room rows repeat the club logic without the seat label and
			// without re-showing the avatar container.
			chatHolder.tvUsername.setVisibility(View.VISIBLE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.VISIBLE);
				chatHolder.tvUsername.setText(UserHelper
						.unicode2UTF(getUsername(entity)));
				UIHelper.setSexAndAgeWithBg(mContext, chatHolder.tvSexAge,
						getSex(entity), getBirthday(entity));
				if (getDistance(entity) != null) {
					chatHolder.tvDistance.setVisibility(View.VISIBLE);
					chatHolder.tvDistance.setText("|  " + getDistance(entity));
				} else {
					chatHolder.tvDistance.setVisibility(View.GONE);
				}
			}
		} else if (getChatCategory() == ChatCategory.CHAT_ACTIVITY) {
			chatHolder.tvUsername.setVisibility(View.VISIBLE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.VISIBLE);
				chatHolder.tvUsername.setText(UserHelper
						.unicode2UTF(getUsername(entity)));
				UIHelper.setSexAndAgeWithBg(mContext, chatHolder.tvSexAge,
						getSex(entity), getBirthday(entity));
				if (getDistance(entity) != null) {
					chatHolder.tvDistance.setVisibility(View.VISIBLE);
					chatHolder.tvDistance.setText("|  " + getDistance(entity));
				} else {
					chatHolder.tvDistance.setVisibility(View.GONE);
				}
			}
		} else if (getChatCategory() == ChatCategory.CHAT_CHAT_ROOM) {
			chatHolder.tvUsername.setVisibility(View.VISIBLE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.VISIBLE);
				chatHolder.tvUsername.setText(UserHelper
						.unicode2UTF(getUsername(entity)));
				UIHelper.setSexAndAgeWithBg(mContext, chatHolder.tvSexAge,
						getSex(entity), getBirthday(entity));
				if (getDistance(entity) != null) {
					chatHolder.tvDistance.setVisibility(View.VISIBLE);
					chatHolder.tvDistance.setText("|  " + getDistance(entity));
				} else {
					chatHolder.tvDistance.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shared avatar click handler. The avatar's tag holds the message entity (set in
	 * setHeadToView), from which the target user id and sex are read.
	 */
	private OnClickListener headClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			T entity = (T) v.getTag();
			long tuserid = getTuserid(entity);
			int tSex = getSex(entity);

			// 群聊同性情况下无法进入
			if (tuserid == SysInfo.getUserid() || tSex != mySex) {
				Intent intent = new Intent(v.getContext(),
						OtherSpaceActivity.class);
				intent.putExtra("tuserid", tuserid);
				v.getContext().startActivity(intent);
			}
		}
	};

	/**
	 * Loads the sender avatar and wires the click and long-click handlers, retagging the image
	 * with the current entity so recycled rows never act on an old message.
	 */
	@SuppressWarnings("unchecked")
	private void setHeadToView(ChatHolder chatHolder, T entity) {
		String shead = getShead(entity);
		int sex = getSex(entity);

		// The URL is built before the blank check, but only used when shead is non-blank; a blank
		// head shows the male placeholder regardless of sex.
		String headImgUrl = FileUtility.getFileURL(shead, 2);
		if(StringUtility.isBlank(shead)){
			chatHolder.userImageView.setImageResource(R.drawable.head_male);
		}else {
			//添加携带头像描边的加载
			ImageLoaderUtil.loadImageWithRound(chatHolder.userImageView,sex,headImgUrl);
		}
		// Needed on every bind: headClickListener and the host's long-click listener read the
		// message from this tag.
		chatHolder.userImageView.setTag(entity);
		chatHolder.userImageView.setOnClickListener(headClickListener);
		chatHolder.userImageView.setOnLongClickListener(headLongClickListener);
	}

	/**
	 * Shows the timestamp line only for messages flagged to show time. The text is set either way,
	 * so the hidden view still holds the current message's time.
	 */
	@SuppressWarnings("unchecked")
	private void isShowTime(ChatHolder chatHolder, T entity) {
		if (isShowTime(entity)) {
			chatHolder.timeTextView.setVisibility(View.VISIBLE);
		} else {
			chatHolder.timeTextView.setVisibility(View.GONE);
		}
		// getTime returns seconds for every category (private and club convert from the Date's
		// milliseconds), which is what DateUtility receives here.
		chatHolder.timeTextView.setText(DateUtility.getDefineTimeInChat(getTime(entity)));
	}

	/**
	 * 按消息类型填充内容视图，并设置消息的状态显示
	 * 
	 * @param chatHolder
	 * @param entity
	 */
	@SuppressWarnings("unchecked")
	private void setContentToView(ChatHolder chatHolder, T entity) {
		// Refills the bubble built by buildContentView for this content type, then sets the status
		// icons. The cast in each branch relies on the view type or fresh build guaranteeing that
		// the bubble kind matches the content type.
		isShowTime(chatHolder, entity);
		int contentType = getContentType(entity);
		// The decoded content is what all branches parse, and what the type 7 branch writes back
		// to storage.
		String content = UserHelper.unicode2UTF(getContent(entity));
		boolean isComeMsg = isComeMsg(entity);
		int status = getStatus(entity);
		if (contentType == 0) {
			TextView v = (TextView) chatHolder.contentTextView;
			v.setAutoLinkMask(Linkify.ALL);
			// The pattern matches expression codes "f:n" followed by a number from 1 to 63, which
			// ExpressionUtil turns into inline emoticons.
			v.setText(ExpressionUtil.getExpressionString(mContext, content,
					"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			if (!StringUtil.isNullOrEmpty(content)) {
				// Content of 7 or more characters is left-aligned and vertically centered, shorter
				// text is fully centered: "hello" (5) centers, "hello world" (11) aligns left.
				// Null or empty content leaves the gravity from the previous bind.
				if (content.length() >= 7) {
					v.setGravity(Gravity.LEFT | Gravity.CENTER);
				} else {
					v.setGravity(Gravity.CENTER);
				}
			}
			// forceLayout marks the recycled text view for remeasure, since the new text can
			// differ in length from the old.
			v.forceLayout();
			LocalWebViewUtil.openLocalUrl(v, false);
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 2) {
			ImageView v = (ImageView) chatHolder.contentTextView;
			// Decodes the small image from local storage on the UI thread during each bind, using
			// the first part of "small|big" content as the file name.
			Bitmap bitmap = ImageUtils.generateScalaInBitmap(
					getSmallFilePath(entity), Constants.PIC_SMALL_SIZE);
			v.setImageBitmap(bitmap);
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 1) {
			// Bubble width is derived from the voice length in seconds, so the layout params are
			// rebuilt on every bind rather than kept from the first build.
			int width = UserHelper.getMsgWidth(getVoiceLenth(entity));
			RelativeLayout v = (RelativeLayout) chatHolder.contentTextView;
			LayoutParams layParam = new LayoutParams(width,
					LayoutParams.WRAP_CONTENT);
			v.setClickable(true);
			v.setFocusable(true);
			if (isComeMsg) { // 首先判断消息方向，告知时间坐标
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				layParam.setMargins(5, 0, 0, 0);
				// Child 0 is the speaker image and child 1 the duration text, matching the order
				// buildContentView adds them; changing that order breaks these indexes.
				v.getChildAt(0).setPadding(0, 0, 10, 0);
			} else {// 右侧消息
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				layParam.setMargins(0, 0, 5, 0);
				v.getChildAt(1).setPadding(10, 0, 0, 0);
			}
			v.setLayoutParams(layParam);
			TextView txtView = (TextView) v.getChildAt(1);
			// Shows the seconds with a trailing double quote, for example 12 seconds displays as
			// 12".
			txtView.setText(getVoiceLenth(entity) + "\"");
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 3) {
			ImageView v = (ImageView) chatHolder.contentTextView;
			// Status 5 shows the failed-location icon. Otherwise the map image is loaded from the
			// "lng|lat" content, or a locating icon is shown while content cannot yet produce a
			// URL.
			if (getStatus(entity) == 5) {
				v.setImageResource(R.drawable.ic_locate_failed);
			} else {
				String url = getLocationMapUrl(entity);
				if (url != null) {
					ImageLoaderUtil.loadImage(v, null, url);
				} else {
					v.setImageResource(R.drawable.ic_locating);
				}
			}
			chatHolder.contentTextView.setTag(entity);
		}
			else if (contentType == 4) { // 动态分享

			View v = chatHolder.contentTextView;
			// Share content is "infoid|type|text" or "infoid|type|uuid|text". With three parts the
			// uuid stays empty; with four the third part is the image uuid.
			String[] split = content.split("\\|");
			int len = split.length;
			// The parsed id is discarded, but the call still throws NumberFormatException when the
			// first part is not a number.
			Long.valueOf(split[0]);
			long dynamicType = Long.valueOf(split[1]);
			String uuid = "";
			String dynamicContent = "";
			if (len == 3) {
				dynamicContent = split[2];
			}else if (len == 4) {
				uuid = split[2];
				dynamicContent = split[3];
			}

			ImageView dynamicImageView = (ImageView) v.findViewById(R.id.dynamic_image);
			TextView dynamic_content = (TextView)v.findViewById(R.id.dynamic_content);
			ImageView dynamic_video = (ImageView)v.findViewById(R.id.dynamic_video_flag);
			TextView dynamic_title = (TextView)v.findViewById(R.id.dynamic_title);
			dynamic_title.setText(mContext.getResources().getString(R.string.lb_dynamic_share_title));
			// Reset to visible first because the text-only share types hide the image and the same
			// bubble may be reused for a different share type.
			dynamicImageView.setVisibility(View.VISIBLE);
			// Type 61 uses file kind 3 for its image and the group-share title; the remaining
			// types use kind 2 and the default share title unless overridden below.
			if(dynamicType == 61L){
				dynamic_video.setVisibility(View.GONE);
				dynamic_title.setText(mContext.getResources().getString(R.string.lb_group_share_title));
				String image_url = FileUtility.getFileURL(uuid, 3);
				ImageLoaderUtil.loadImage(dynamicImageView, null, image_url);
				dynamic_content.setText(ExpressionUtil.getExpressionString(mContext,
						dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			} else {
				// Types 0, 11 and 13 are text-only: both the image and the video marker are
				// hidden.
				if(dynamicType == 0L || dynamicType == 13L
						|| dynamicType == 11L ){
					dynamicImageView.setVisibility(View.GONE);
					dynamic_video.setVisibility(View.GONE);
					dynamic_content.setText(ExpressionUtil.getExpressionString(mContext,
							dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				}else if(dynamicType == 2L || dynamicType == 12L) {
					dynamic_video.setVisibility(View.GONE);
					String image_url = FileUtility.getFileURL(uuid, 2);
					ImageLoaderUtil.loadImage(dynamicImageView, null, image_url);
					dynamic_content.setText(ExpressionUtil.getExpressionString(mContext,
							dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				}else if(dynamicType == 4L){
					// Type 4 is the only branch that shows the video marker over the image.
					dynamic_video.setVisibility(View.VISIBLE);
					String image_url = FileUtility.getFileURL(uuid, 2);
					ImageLoaderUtil.loadImage(dynamicImageView, null, image_url);
					dynamic_content.setText(ExpressionUtil.getExpressionString(mContext,
							dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				}else if(dynamicType == 5L) {
					dynamic_title.setText(mContext.getResources().getString(R.string.lb_publishlink_title));
					dynamicImageView.setImageResource(R.drawable.icon_sharelink_default);
					dynamic_video.setVisibility(View.GONE);
					dynamic_content.setText(ExpressionUtil.getExpressionString(mContext,
							dynamicContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				}else if(dynamicType == 101){ //群欢迎
					dynamic_video.setVisibility(View.GONE);
					dynamic_title.setText(mContext.getResources().getString(R.string.group_welcome_joinin_title));
					dynamic_content.setText(mContext.getResources().getString(R.string.group_welcome_joinin));
					// Type 101 ignores the parsed text and uuid, showing fixed welcome strings and
					// the sender's own avatar as the image.
					String shead = getShead(entity);
					if(StringUtility.isNotBlank(shead)){
						String image_url = FileUtility.getFileURL(shead, 2);
						ImageLoaderUtil.loadImage(dynamicImageView, null, image_url);
					}
				} else if (dynamicType == 62L) {
					dynamic_video.setVisibility(View.GONE);
					dynamic_title.setText(mContext.getResources().getString(R.string.party_joinin_share));
					dynamic_content.setText(dynamicContent);
					if(StringUtility.isNotBlank(uuid)){
						String image_url = FileUtility.getFileURL(uuid, 2);
						ImageLoaderUtil.loadImage(dynamicImageView, null, image_url);
					}
				}
			}
			// The bubble is tagged for dynamicClickListener, and long-click is disabled so the
			// context menu listener set at build time does not react to long presses here.
			v.setTag(entity);
			v.setLongClickable(false);
		} else if (contentType == 6) {
			GifView2 gifView2 = (GifView2) chatHolder.contentTextView;
			// The content is a uuid that ExpressionUtil maps to a bundled GIF resource.
			int drableId = ExpressionUtil.findGifIdByUUID(content);
			gifView2.setMovieResource(drableId);
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 7) {
			// Type 7 content is "x|result" before its animation has played and "x|result|0" after.
			// The result 0, 1 or 2 selects the frame shown when the animation stops.
			final GifView2 gifView2 = (GifView2) chatHolder.contentTextView;
			gifView2.setMovieResource(R.drawable.gif_zem71);
			String[] splitContent = content.split("\\|");
			int len = splitContent.length;
			// Two parts means it has not been played yet: it plays once, then freezes at the
			// result frame and persists the played marker.
			if (len == 2) {
				final int result = Integer.valueOf(splitContent[1]);
				gifView2.setPlayTime(1, new GifView2.OnGifCompletionListener() {

					@Override
					public void onCompletion() {
						// Result 0 stops on the first frame, 1 halfway and 2 on the last: with a
						// 1200 ms movie, result 1 stops at 600 ms.
						if (result == 0) {
							gifView2.setMovieTime(0);
						} else if (result == 1) {
							gifView2.setMovieTime(gifView2.getMovie()
									.duration() / 2);
						} else if (result == 2) {
							gifView2.setMovieTime(gifView2.getMovie()
									.duration());
						}
						gifView2.setPaused(true);

						// Appends "|0" to mark the message as played. For example, "abc|1" becomes
						// "abc|1|0", so later binds take the three-part branch and skip the
						// animation.
						StringBuilder builder = new StringBuilder();
						builder.append(content);
						builder.append("|");
						builder.append(0);
						// Both the in-memory entity and the category's local message table are
						// updated, so the played marker survives both rebinding and reloading from
						// storage. The group branch writes through UserMessageAdapter.
						if (getChatCategory() == ChatCategory.CHAT_PRIVATE) {
							ChatEntity _entity = (ChatEntity) entity;
							_entity.setContent(builder.toString());
							UserMessageAdapter dbUmAdapter = new UserMessageAdapter(
									mContext);
							dbUmAdapter.open();
							dbUmAdapter.updateMessageContent(
									getId(entity), builder.toString());
							dbUmAdapter.close();
						} else if (getChatCategory() == ChatCategory.CHAT_GROUP) {
							GroupChatEntity _entity = (GroupChatEntity) entity;
							UserMessageAdapter dbUmAdapter = new UserMessageAdapter(
									mContext);
							dbUmAdapter.open();
							dbUmAdapter.updateMessageContent(
									getId(entity), builder.toString());
							dbUmAdapter.close();
							_entity.setContent(builder.toString());
						} else if (getChatCategory() == ChatCategory.CHAT_ACTIVITY) {
							ActivityChatEntity _entity = (ActivityChatEntity) entity;
							ActivityMessageAdapter dbAmAdapter = new ActivityMessageAdapter(
									mContext);
							dbAmAdapter.open();
							dbAmAdapter.updateMessageContent(
									getId(entity), builder.toString());
							dbAmAdapter.close();
							_entity.setContent(builder.toString());
						} else if (getChatCategory() == ChatCategory.CHAT_CLUB) {
							ChatEntity _entity = (ChatEntity) entity;
							_entity.setContent(builder.toString());
							ClubChatAdapter dbCcAdapter = new ClubChatAdapter(
									mContext);
							dbCcAdapter.open();
							dbCcAdapter.updateMessageContent(
									getId(entity), builder.toString());
							dbCcAdapter.close();
							_entity.setContent(builder.toString());
						} else if (getChatCategory() == ChatCategory.CHAT_CHAT_ROOM) {
							ChatRoomEntity _entity = (ChatRoomEntity) entity;
							_entity.setContent(builder.toString());
							ChatRoomMessageAdapter dbGmAdapter = new ChatRoomMessageAdapter(mContext);
							dbGmAdapter.open();
							dbGmAdapter.updateMessageContent(
									getId(entity), builder.toString());
							dbGmAdapter.close();
						}

					}
				});

			}else {
				// Already-played messages skip the animation and freeze directly on the stored
				// result frame; this needs at least two parts.
				final int result = Integer.valueOf(splitContent[1]);
				if (result == 0) {
					gifView2.setMovieTime(0);
				} else if (result == 1) {
					gifView2.setMovieTime(gifView2.getMovie()
							.duration() / 2);
				} else if (result == 2) {
					gifView2.setMovieTime(gifView2.getMovie()
							.duration());
				}
				gifView2.setPaused(true);
			}

			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 5) {
			// Video bubble states: an incoming message uses status 1 (thumbnail with spinner while
			// downloading) and 2 (inline playback); an outgoing one uses 3 (thumbnail with spinner
			// while sending) and 4 (inline playback).
			RelativeLayout view = ((RelativeLayout) chatHolder.contentTextView);
			final VideoView videoView = (VideoView) view
					.findViewById(R.id.vv_video);
			ImageView videoPicIv = (ImageView) view
					.findViewById(R.id.iv_video_pic);
			ProgressBar videoLoadingPb = (ProgressBar) view
					.findViewById(R.id.pb_loading);
			final ImageView view1 = (ImageView) view
					.findViewById(R.id.iv_btn_play);
			chatHolder.contentTextView.setTag(entity);
			if (isComeMsg) {
				// The thumbnail is decoded from the local video picture path, and the download
				// starts only when getVideoPath resolves the file name inside the video folder.
				if (status == 1) {
					videoView.setVisibility(View.GONE);
					videoLoadingPb.setVisibility(View.VISIBLE);
					videoPicIv.setVisibility(View.VISIBLE);
					Bitmap bitmap = ImageUtils.generateScalaInBitmap(
							getVideoPicPath(entity), Constants.PIC_BIG_SIZE);
					videoPicIv.setImageBitmap(bitmap);
					if (getVideoPath(entity) != null)
					AsynkDownLoad.downloadMP4(new AsynkDownLoad.ILoadingCallBack() {

						@Override
						public void result(ChatVideoView.LoadingStatus status) {
							// Only the private category records a finished download, setting
							// status 2 in the table and the entity and then rebinding through
							// notifyDataSetChanged. Other categories stay on the downloading view
							// after success.
							if (status == ChatVideoView.LoadingStatus.SUCCESS) {
								if (getChatCategory() == ChatCategory.CHAT_PRIVATE) {
									UserMessageAdapter dbUmAdapter = new UserMessageAdapter(
											mContext);
									dbUmAdapter.open();
									dbUmAdapter.updateMessageStatus(
											getId(entity), 2);
									dbUmAdapter.close();
									ChatEntity _entity = (ChatEntity) entity;
									_entity.setStatus(2);
									notifyDataSetChanged();
								}
							}
						}
					}, getVideoUrl(entity), getVideoPath(entity));
				} else if (status == 2) {
					videoPicIv.setVisibility(View.GONE);
					videoLoadingPb.setVisibility(View.GONE);
					// Restarts playback only when nothing is playing or the view is playing a
					// different file. Without this, every notifyDataSetChanged would restart the
					// running video from the start.
					if (!videoView.isPlaying()
							|| !String.valueOf(getVideoPath(entity)).equals(videoView.getTag())) {
						videoView.setTag(String.valueOf(getVideoPath(entity)));
						videoView.setVisibility(View.VISIBLE);
						videoView.setVideoPath(getVideoPath(entity));
						videoView.start();
						// Restarting on completion loops the muted preview indefinitely while the
						// row is visible.
						videoView
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										videoView.start();
									}
								});
					}

				}
			} else { // 本地发送的view
				// Sending state: the local thumbnail is shown with a spinner; the video itself is
				// not loaded yet.
				if (status == 3) {
					videoView.setVisibility(View.GONE);
					videoPicIv.setVisibility(View.VISIBLE);
					Bitmap bitmap = ImageUtils.generateScalaInBitmap(
							getVideoPicPath(entity), Constants.PIC_BIG_SIZE);
					videoPicIv.setImageBitmap(bitmap);
					videoLoadingPb.setVisibility(View.VISIBLE);
				} else if (status == 4) {
					// Sent state plays the local file inline with the same restart guard and loop
					// as the incoming case.
					videoLoadingPb.setVisibility(View.GONE);
					videoPicIv.setVisibility(View.GONE);
					if (!videoView.isPlaying()
							|| !String.valueOf(getVideoPath(entity)).equals(videoView.getTag())) {
						videoView.setTag(String.valueOf(getVideoPath(entity)));
						videoView.setVisibility(View.VISIBLE);
						videoView.setVideoPath(getVideoPath(entity));
						videoView.start();
						videoView
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										videoView.start();
									}
								});
					}

				}
			}

		} else if (contentType == 8) {// 红包的view信息

			View view = chatHolder.contentTextView;
			TextView tv_redpacket_content = (TextView) view
					.findViewById(R.id.redpacket_content);
			RelativeLayout top = (RelativeLayout) view.findViewById(R.id.top);
			ImageView icon = (ImageView) view.findViewById(R.id.redpacket_icon);

			// Red packet content must be "id|type|text" with exactly three parts; anything else
			// leaves the bubble as it was. Type 1 uses the orange header and packet icon, type 2
			// the red header and message icon.
			if (content.contains("|") && content.split("\\|").length == 3) {
				int type = Integer.valueOf(content.split("\\|")[1]);
				String redContent = content.split("\\|")[2];
				tv_redpacket_content.setText(redContent);
				// 显示红包的背景和图标
				if (type == 1) {
					top.setBackgroundResource(R.color.color_ff8401);
					icon.setImageResource(R.drawable.chat_redpacket_icon);
				} else if (type == 2) {
					top.setBackgroundResource(R.color.color_d9596e);
					icon.setImageResource(R.drawable.chat_redpacket_message);
				}
			}
			chatHolder.contentTextView.setTag(entity);

		} else if (contentType == 11) { // 更新已有数据,收到
																// 启动或者更新众筹的消息

			View view = chatHolder.contentTextView;

			// Fund content needs exactly eight parts: index 2 is the name, 4 the target count, 5
			// the current count, 6 the description and 7 the amount in cents.
			String[] split = content.split("\\|");
			if (split.length == 8) {
				String username = UserHelper.unicode2UTF(split[2]);
				String raisefundContent = split[6];
				String maxNum = split[4];
				String curNum = split[5];
				// The amount is converted from cents: "2550" becomes 25.5 before formatting.
				double money = Double.valueOf(split[7]) / 100;

				TextView tv_raisefund_username = (TextView) view
						.findViewById(R.id.tv_raisefund_username);
				TextView tv_raisefund_content = (TextView) view
						.findViewById(R.id.tv_raisefund_content);
				TextView tv_raisefund_numrecv = (TextView) view
						.findViewById(R.id.tv_raisefund_numrecv);
				TextView tv_raisefund_joinmoney = (TextView) view
						.findViewById(R.id.tv_raisefund_joinmoney);

				tv_raisefund_username.setText(username);
				// An empty description leaves the layout's default text in place.
				if (raisefundContent.length() > 0) {
					tv_raisefund_content.setText(raisefundContent);
				}
				// Shown as current over target, for example "3/10".
				tv_raisefund_numrecv.setText(curNum + "/" + maxNum);
				tv_raisefund_joinmoney.setText(UIHelper
						.changeToDecimal2(money).toString());

			}
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 12) {
			// 12代表已领取

			View view = chatHolder.contentTextView;

			// Received-fund bubbles reuse the fund layout, hiding the amount, count and
			// description and showing a fixed multi-line success string in the name field.
			View rl_raisefund_money = view
					.findViewById(R.id.rl_raisefund_money);
			rl_raisefund_money.setVisibility(View.GONE);
			View tv_raisefund_numrecv = view
					.findViewById(R.id.tv_raisefund_numrecv);
			tv_raisefund_numrecv.setVisibility(View.GONE);

			View tv_raisefund_content = view
					.findViewById(R.id.tv_raisefund_content);
			tv_raisefund_content.setVisibility(View.GONE);

			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_raisefund_username);
			tv_content.setSingleLine(false);
			tv_content.setText(R.string.lb_chat5_raisefund_success);
			chatHolder.contentTextView.setTag(entity);

		} else if (contentType == 9) {

			// Content is "id|type|text"; with any other number of parts the sub type stays 0, and
			// an incoming message then gets no branch below.
			String[] splictContent = content.split("\\|");
			String s = null;
			int type = 0; //用来区别聊五元的红包和进行到第5步完成后自动点击的消息
			if (splictContent.length == 3) {
				type = Integer.valueOf(splictContent[1]);
				s = splictContent[2];
				// The parsed id is discarded; the call only throws when the first part is not
				// numeric.
				Long.valueOf(splictContent[0]);
			}

			if (isComeMsg) {
				chatHolder.tvSexAge.setVisibility(View.GONE);
				// Sub type 1 is a centered notice: avatar and name are hidden and a fixed literal
				// replaces the content text.
				if (type == 1) {
					chatHolder.rl_iv_user.setVisibility(View.GONE);
					chatHolder.tvUsername.setVisibility(View.GONE);
					TextView tview = (TextView) chatHolder.contentTextView;
					String newstring = "对方成功已付款5元，快速玩转聊五元吧";
					tview.setText(newstring);
				} else if(type == 2){
					// Sub type 2 renders like a type 8 red packet, parsing the same three-part
					// content for header color and icon.
					View view = chatHolder.contentTextView;
					TextView tv_redpacket_content = (TextView) view
							.findViewById(R.id.redpacket_content);
					RelativeLayout top = (RelativeLayout) view.findViewById(R.id.top);
					ImageView icon = (ImageView) view.findViewById(R.id.redpacket_icon);

					if (content.contains("|") && content.split("\\|").length == 3) {
						int redtype = Integer.valueOf(content.split("\\|")[1]);
						String redContent = content.split("\\|")[2];
						tv_redpacket_content.setText(redContent);
						// 显示红包的背景和图标
						if (redtype == 1) {
							top.setBackgroundResource(R.color.color_ff8401);
							icon.setImageResource(R.drawable.chat_redpacket_icon);
						} else if (redtype == 2) {
							top.setBackgroundResource(R.color.color_d9596e);
							icon.setImageResource(R.drawable.chat_redpacket_message);
						}
					}
				}
			} else {

				// Outgoing messages of this type always show a fixed centered notice, whatever the
				// sub type.
				chatHolder.rl_iv_user.setVisibility(View.GONE);
				chatHolder.tvUsername.setVisibility(View.GONE);
				TextView tview = (TextView) chatHolder.contentTextView;
				String newstring = "已成功付款5元，快速玩转聊五元吧";
				tview.setText(newstring);
			}
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 10) {
			// Incoming request cards are filled from the JSON sub content (private chats only);
			// without sub content the card keeps its layout defaults.
			if (isComeMsg(entity)) {
				String subContent = getSubContent(entity);
				if (StringUtility.isNotBlank(subContent)) {
					JSONObject subConObj = JSONHelper
							.string2JSONObject(subContent);
					// accept defaults to 2, which means the request is unanswered and both buttons
					// are shown; height and income default to 0, which leaves those segments out.
					int accept = JSONHelper.getInt(subConObj, "accept", 2);
					int height = JSONHelper.getInt(subConObj, "height", 0);
					int _income = JSONHelper.getInt(subConObj, "income", 0);
					String tags = JSONHelper.getString(subConObj, "tags", "");
					String sign = JSONHelper.getString(subConObj, "sign", "");
					String birthday = JSONHelper.getString(subConObj,
							"birthday", "");
					int sex = getSex(entity);
					String username = getUsername(entity);
					StringBuffer user_info = new StringBuffer();
					user_info.append(UserHelper.unicode2UTF(username));
					user_info.append(" · ");
					user_info.append(UserHelper.getAge(birthday) + "岁");
					user_info.append(" · ");
					// Sex 0 picks the first literal, and any other value the second.
					user_info.append((sex == 0) ? "女" : "男");
					user_info.append(" · ");
					user_info.append(UserHelper.getConstellation(birthday)
							+ "座");

					// Height code 1 and 2 are range labels and any other nonzero value is a height
					// in centimeters: 172 appends "172cm", and 0 appends nothing.
					if (height == 1) {
						user_info.append(" · ");
						user_info.append("140cm以下");
					} else if (height == 2) {
						user_info.append(" · ");
						user_info.append("190cm以上");
					} else if (height != 0) {
						user_info.append(" · ");
						user_info.append(height + "cm");
					}

					// Income code 3 appends income[2]; a code larger than the array length throws
					// ArrayIndexOutOfBoundsException.
					if (_income > 0) {
						user_info.append(" · ");
						user_info.append(income[_income - 1]);
					}

					View view = chatHolder.contentTextView;
					View agreeView = view.findViewById(R.id.btn_agree);
					View refuseView = view.findViewById(R.id.btn_refuse);

					ImageView ivHead = (ImageView) view.findViewById(R.id.iv_head);

					String headImgUrl = FileUtility.getFileURL(getShead(entity), 2);
					ImageLoaderUtil.loadImageUseBigDefaultImage(ivHead,null,headImgUrl);
					TextView tv_accept_des = (TextView) view
							.findViewById(R.id.tv_chat5_accept_des);
					TextView tv_short_userinfo = (TextView) view
							.findViewById(R.id.tv_short_userinfo);
					
					tv_short_userinfo.setText(user_info);
					
					// 绘制标签
					FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) view
							.findViewById(R.id.fl_usertag);

					List<UserTags> userTagList = SysInfo.getUsertagListByKey(tags);
					// Tags are added only while the flow layout is empty, so rebinding the same
					// card does not duplicate them. An empty tag list hides the layout instead.
					if (fl_usertag.getChildCount() <= 0) {
						if (userTagList.size() > 0) {
							fl_usertag.setChildMargin(0,
									UIHelper.dip2px(mContext, 3), 0, 0);
							for (int i = 0; i < userTagList.size(); i++) {
								fl_usertag.addView(UIHelper.getTagView(
										mContext, userTagList.get(i)));
							}
						} else {
							fl_usertag.setVisibility(View.INVISIBLE);
						}
					}

					TextView tv_user_sign = (TextView) view
							.findViewById(R.id.tv_user_sign);
					tv_user_sign.setText("简介: "
							+ UserHelper.unicode2UTF(sign));

					// Answered requests (0 refused, 1 accepted) hide the buttons and show a
					// description; any other nonzero value shows the description view without
					// changing its text.
					if (accept == 2) {
						tv_accept_des.setVisibility(View.INVISIBLE);
						agreeView.setVisibility(View.VISIBLE);
						refuseView.setVisibility(View.VISIBLE);
					} else {
						tv_accept_des.setVisibility(View.VISIBLE);
						if (accept == 0) {
							tv_accept_des.setText(mContext
									.getString(R.string.lb_chat5_refuse));
						} else if (accept == 1) {
							tv_accept_des.setText(mContext
									.getString(R.string.lb_chat5_accept));
						}
						agreeView.setVisibility(View.INVISIBLE);
						refuseView.setVisibility(View.INVISIBLE);
					}

					// The buttons carry the entity so chat5ClickListener can tell which request
					// was agreed to or refused.
					chatHolder.contentTextView.setTag(entity);
					agreeView.setTag(entity);
					refuseView.setTag(entity);

				}
			} else {
				// The sender sees a centered fixed tip instead of the card.
				chatHolder.rl_iv_user.setVisibility(View.GONE);
				chatHolder.tvUsername.setVisibility(View.GONE);
				TextView tvView = (TextView) (chatHolder.contentTextView);
				tvView.setText(R.string.lb_chat5_sended_tip);
			}
		} else if (contentType == 107) {
			// Content is "accept;x" or a three-part form after payment. For incoming messages,
			// accept 0 shows a refusal tip on a transparent background, accept 1 a white card with
			// a pay prompt.
			chatHolder.tvUsername.setVisibility(View.GONE);
			if (isComeMsg(entity)) {
				chatHolder.tvSexAge.setVisibility(View.GONE);
				RelativeLayout ll_accept = (RelativeLayout) chatHolder.contentTextView;
				RelativeLayout rl_chat5_bg = (RelativeLayout) ll_accept
						.findViewById(R.id.rl_chat5_bg);
				TextView tv_content = (TextView) ll_accept
						.findViewById(R.id.tv_chat5_send);
				TextView tv_chat5_tip = (TextView) ll_accept
						.findViewById(R.id.tv_chat5_tip);
				View tv_chat5_line = ll_accept.findViewById(R.id.tv_chat5_line);
				if (content.contains(";")) {
					String[] split = content.split(";");
					if (split.length == 2) {
						int accept = Integer.valueOf(split[0]);
						if (accept == 0) {
							rl_chat5_bg.setBackgroundResource(R.drawable.trans);
							tv_chat5_tip.setVisibility(View.VISIBLE);
							tv_content.setVisibility(View.GONE);
							tv_chat5_line.setVisibility(View.GONE);
							tv_chat5_tip.setText(R.string.lb_chat5_refuse_1);
						} else if (accept == 1) {
							GradientDrawable drawable = new GradientDrawable();
							drawable.setColor(mContext.getResources().getColor(
									R.color.white));
							rl_chat5_bg.setBackgroundDrawable(drawable);
							tv_chat5_tip.setVisibility(View.VISIBLE);
							tv_chat5_line.setVisibility(View.VISIBLE);
							tv_content.setVisibility(View.VISIBLE);
							tv_content.setText(R.string.lb_chat5_pay5_tip);
						}
					} else if (split.length == 3) {
						// The three-part form marks the request as paid: the bubble is disabled
						// and its text set to a fixed paid literal.
						ll_accept.setEnabled(false);
						tv_content.setText("已支付");
					}
				}
				ll_accept.setTag(entity);
			} else {
				// Outgoing messages of this type show their raw decoded content in the centered
				// text view.
				chatHolder.rl_iv_user.setVisibility(View.GONE);
				TextView tv_content = (TextView) chatHolder.contentTextView;
				tv_content.setText(content);
			}
		} else if (contentType == 106) {
			// Receipt notice: the third "|" part of the raw, undecoded content is shown with its
			// first comma-separated segment's last two characters colored.
			chatHolder.rl_iv_user.setVisibility(View.GONE);
			chatHolder.tvUsername.setVisibility(View.GONE);
			if (isComeMsg) {
				chatHolder.tvSexAge.setVisibility(View.GONE);
			}
			View view = chatHolder.contentTextView;

			TextView tv_content = (TextView) view
					.findViewById(R.id.chat_redpacket_receive_already_who);
			String con = getContent(entity);
			con = con.split("\\|")[2];

			String[] arr = con.split(",");
			SpannableString spstr = new SpannableString(con);
			// Example: if the text is "Tom got 25,rest", arr[0] is "Tom got 25" (10 characters)
			// and characters 8 to 9, "25", are colored. The first segment must have at least two
			// characters or setSpan throws.
			spstr.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.redpacket_money_color)),
					arr[0].length() - 2, arr[0].length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			tv_content.setText(spstr);
			chatHolder.contentTextView.setTag(entity);
		} else if (contentType == 108) { // 隐藏用户头像，呈现聊5返回的结果
			// Result notice: content "status;a;b" with three parts, where status 1 gives the
			// success text, 2 the failure text, and anything else an empty string.
			chatHolder.rl_iv_user.setVisibility(View.GONE);
			chatHolder.tvUsername.setVisibility(View.GONE);
			if (isComeMsg) {
				chatHolder.tvSexAge.setVisibility(View.GONE);
			}
			TextView tv_content = (TextView) chatHolder.contentTextView;

			String[] splitContent = content.split(";");
			int chat5Status = 0;
			// The second and third parts are parsed only to validate them; a non-numeric value
			// throws NumberFormatException.
			if(splitContent.length == 3){
				chat5Status = Integer.valueOf(splitContent[0]);
				Integer.valueOf(splitContent[1]);
				Long.valueOf(splitContent[2]);
			}
			String text = "";
			if (chat5Status == 1) {
				text = "恭喜，你们完成了聊5元";
			} else if (chat5Status == 2) {
				text = "相亲终止或超过时限相亲失败";
			}

			tv_content.setText(text);

		}else {
			// Any unrecognized type is bound like plain text, matching the text bubble that
			// buildContentView builds for unknown types.
			TextView v = (TextView) chatHolder.contentTextView;
			v.setAutoLinkMask(Linkify.ALL);
			v.setText(ExpressionUtil.getExpressionString(mContext, content,
					"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			if (!StringUtil.isNullOrEmpty(content)) {
				if (content.length() >= 7) {
					v.setGravity(Gravity.LEFT | Gravity.CENTER);
				} else {
					v.setGravity(Gravity.CENTER);
				}
			}
			v.forceLayout();
			LocalWebViewUtil.openLocalUrl(v, false);
			chatHolder.contentTextView.setTag(entity);
		}

		// For incoming rows, only a voice message with status 1 shows the red point next to the
		// bubble; every other incoming row hides it.
		if (isComeMsg) {
			if (contentType == 1 && status == 1) {
				chatHolder.statusImageView.setVisibility(View.VISIBLE);
			} else {
				chatHolder.statusImageView.setVisibility(View.GONE);
			}
		} else {
			chatHolder.feedBackTextView.setVisibility(View.GONE);
			// For outgoing rows, status 3 shows the sending image, 4 hides both icons and 5 shows
			// the error icon. Other statuses leave the icons as they were.
			if (status == 3) {
				chatHolder.statusImageView.setVisibility(View.GONE);
				chatHolder.progressImageView.setVisibility(View.VISIBLE);
			} else if (status == 4) {
				chatHolder.progressImageView.setVisibility(View.GONE);
				chatHolder.statusImageView.setVisibility(View.GONE);
			} else if (status == 5) {
				chatHolder.progressImageView.setVisibility(View.GONE);
				chatHolder.statusImageView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * One per row, stored as the row tag. The shell views come from getView and the bubble plus
	 * status views from buildContentView; outgoing rows leave tvSexAge and tvDistance null.
	 */
	private class ChatHolder {
		private TextView timeTextView;
		private ImageView userImageView;
		private ImageView progressImageView;
		private ProgressBar progressBar;
		private ImageView statusImageView;
		private View contentTextView;
		private TextView tvUsername;// 消息来源人名称，群聊界面使用
		private TextView tvDistance;
		private TextView tvUserSeat;
		private TextView tvSexAge;// 消息来源人性别和年龄，群聊界面使用
		private TextView feedBackTextView;// 反馈，MSG_PASS_INVENT时使用
		private RelativeLayout rl_iv_user;
	}

	// 页面元素计算
	private View buildContentView(RelativeLayout layout, ChatHolder chatHolder,
			T entity) {
		// Creates the bubble for this message's type inside the shell's rl_content, positions it
		// beside the avatar (right of it when incoming, below the name; left of it when outgoing),
		// adds status views, and records them in the holder.
		View view = null;
		int contentType = getContentType(entity);
		String content = UserHelper.unicode2UTF(getContent(entity));
		boolean isComeMsg = isComeMsg(entity);

		if (contentType == 0) {
			TextView tview = new TextView(mContext);
			LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tview.setSingleLine(false);
			tview.setClickable(true);
			tview.setFocusable(true);
			tview.setTextSize(17);
			if (isComeMsg) {
				tview.setTextColor(mContext.getResources().getColor(
						R.color.color_a28c78));
				// 右侧消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				tview.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 50, 0);
				// Incoming bubbles swap the left and right text padding constants compared with
				// outgoing ones, mirroring the bubble background.
				tview.setPadding(Constants.ChatPadding.textRight,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textBottom);
			} else {
				// 左侧消息
				tview.setTextColor(mContext.getResources().getColor(
						R.color.color_ffffff));
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				tview.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(50, 0, 5, 0);
				tview.setPadding(Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textRight,
						Constants.ChatPadding.textBottom);
			}
			// Sets the initial gravity from content length; setContentToView recomputes it on
			// every bind.
			if (!StringUtil.isNullOrEmpty(content)) {
				if (content.length() >= 7) {
					tview.setGravity(Gravity.LEFT | Gravity.CENTER);
				} else {
					tview.setGravity(Gravity.CENTER);
				}
			}
			tview.setLayoutParams(layParam);
			view = tview;
			// A generated id is needed because the status icons are positioned with RIGHT_OF or
			// LEFT_OF this view's id.
			view.setId(UIHelper.generateViewId());
			layout.addView(view);

		} else if (contentType == 2
				|| contentType == 3) {

			ImageView iview = new ImageView(mContext);
			LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Caps images at 150dp on either side; adjustViewBounds keeps the aspect ratio within
			// that box.
			iview.setMaxHeight(UIHelper.dip2px(mContext, 150));
			iview.setMaxWidth(UIHelper.dip2px(mContext, 150));
			iview.setAdjustViewBounds(true);

			iview.setClickable(true);
			iview.setFocusable(true);
			if (isComeMsg) {
				// 右侧（他人）消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				iview.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 0, 0);
				iview.setPadding(Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageBottom);
			} else {
				// 左侧（自己）消息
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				iview.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(0, 0, 5, 0);
				iview.setPadding(Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageBottom);

			}
			iview.setLayoutParams(layParam);
			// Image and location bubbles share imageClickListener, which tells them apart by
			// content type.
			iview.setOnClickListener(imageClickListener);
			view = iview;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);

		} else if (contentType == 1) { // 语音IV
			// Voice bubble: a RelativeLayout holding the speaker image as child 0 and the duration
			// text as child 1, sized by voice length.
			RelativeLayout lyAudioView = new RelativeLayout(mContext);
			int width = UserHelper.getMsgWidth(getVoiceLenth(entity));
			LayoutParams layParam = new LayoutParams(width,
					LayoutParams.WRAP_CONTENT);
			lyAudioView.setClickable(true);
			lyAudioView.setFocusable(true);
			ImageView playView = new ImageView(mContext);
			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				lyAudioView.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 0, 0);
				playView.setImageResource(R.drawable.voice_left);
				lyAudioView.setPadding(Constants.ChatPadding.voiceLeft,
						Constants.ChatPadding.voiceTop,
						Constants.ChatPadding.voiceRight,
						Constants.ChatPadding.voiceBottom);
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				lyAudioView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(0, 0, 5, 0);
				playView.setImageResource(R.drawable.voice_right);
				lyAudioView.setPadding(Constants.ChatPadding.voiceRight,
						Constants.ChatPadding.voiceTop,
						Constants.ChatPadding.voiceLeft,
						Constants.ChatPadding.voiceBottom);
			}
			// The speaker drawable must be an AnimationDrawable, or this cast fails. It starts
			// stopped and is handed to mAudioListener on tap.
			final AnimationDrawable audioAnimation = (AnimationDrawable) playView
					.getDrawable();
			audioAnimation.stop();
			LayoutParams layParam2 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layParam2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layParam2.addRule(RelativeLayout.CENTER_VERTICAL);
			layParam2.setMargins(5, 0, 0, 0);
			playView.setLayoutParams(layParam2);
			lyAudioView.addView(playView);
			TextView tview = new TextView(mContext);

			LayoutParams layParam3 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layParam3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layParam3.addRule(RelativeLayout.CENTER_VERTICAL);
			tview.setLayoutParams(layParam3);
			if (isComeMsg) {
				tview.setTextColor(mContext.getResources().getColor(
						R.color.color_a28c78));
			} else {
				tview.setTextColor(Color.WHITE);
			}
			lyAudioView.addView(tview);

			lyAudioView.setLayoutParams(layParam);
			// The listener reads the message from the bubble's tag, which setContentToView updates
			// on each bind, so a recycled bubble reports its current message.
			lyAudioView.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					T _entity = (T) v.getTag();
					mAudioListener.onAduioClick(_entity, audioAnimation);
				}
			});
			view = lyAudioView;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);

		}
		 else if (contentType == 4){
			// Share bubble inflated from a layout; its image, title and text are filled per share
			// type in setContentToView.
			RelativeLayout dynamicView = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_share, null);
			LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			dynamicView.setClickable(true);
			dynamicView.setFocusable(true);
			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				dynamicView.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 0, 0);
				dynamicView.setPadding(Constants.ChatPadding.partyShareLeft,
						Constants.ChatPadding.partyShareTop,
						Constants.ChatPadding.partyShareRight,
						Constants.ChatPadding.partyShareBottom);
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				dynamicView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(0, 0, 5, 0);
				dynamicView.setPadding(Constants.ChatPadding.partyShareRight,
						Constants.ChatPadding.partyShareTop,
						Constants.ChatPadding.partyShareLeft,
						Constants.ChatPadding.partyShareBottom);
			}
			dynamicView.setLayoutParams(layParam);
			dynamicView.setOnClickListener(dynamicClickListener);
			view = dynamicView;
			layout.addView(dynamicView);

		} else if (contentType == 6) {
			// GIF bubbles use a fixed 100dp square with a 10dp top margin.
			GifView2 iview = new GifView2(mContext);
			LayoutParams layParam = new LayoutParams(
					UIHelper.dip2px(mContext, 100),
					UIHelper.dip2px(mContext, 100));
			iview.setFocusable(true);
			if (isComeMsg) {
				// 右侧（他人）消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				layParam.setMargins(UIHelper.dip2px(mContext, 10),
						UIHelper.dip2px(mContext, 10), 0, 0);
				iview.setPadding(Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageBottom);

			} else {
				// 左侧（自己）消息
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				layParam.setMargins(0, UIHelper.dip2px(mContext, 10), 5, 0);
				iview.setPadding(Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageBottom);
			}
			iview.setLayoutParams(layParam);
			view = iview;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
		} else if (contentType == 7) {
			// Type 7 builds the same 100dp GifView2 as type 6; the two differ only in how
			// setContentToView drives playback.
			GifView2 iview = new GifView2(mContext);
			LayoutParams layParam = new LayoutParams(
					UIHelper.dip2px(mContext, 100),
					UIHelper.dip2px(mContext, 100));
			iview.setFocusable(true);
			if (isComeMsg) {
				// 右侧（他人）消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				layParam.setMargins(UIHelper.dip2px(mContext, 10),
						UIHelper.dip2px(mContext, 10), 0, 0);
				iview.setPadding(Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageBottom);

			} else {
				// 左侧（自己）消息
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				layParam.setMargins(0, UIHelper.dip2px(mContext, 10), 5, 0);
				iview.setPadding(Constants.ChatPadding.imageRight,
						Constants.ChatPadding.imageTop,
						Constants.ChatPadding.imageLeft,
						Constants.ChatPadding.imageBottom);
			}
			iview.setLayoutParams(layParam);
			view = iview;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
		} else if (contentType == 5) {
			// The video bubble is fixed at 160dp by 200dp. Both directions apply BELOW tv_username
			// and use the same padding order.
			RelativeLayout videoLayout = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_videoview, null);
			int width = UIHelper.dip2px(
					mContext,
					160);
			int height = UIHelper.dip2px(mContext,
					200);
			LogUtil.info(Tag, "height = " + height + "width = " + width);
			LayoutParams layParam = new LayoutParams(width, height);
			if (isComeMsg) {
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				videoLayout.setBackgroundResource(R.drawable.chatfrom_bg);
				videoLayout.setPadding(Constants.ChatPadding.ViedeoLeft,
						Constants.ChatPadding.ViedeoTop,
						Constants.ChatPadding.ViedeoRight,
						Constants.ChatPadding.ViedeoBottom);
			} else {
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				videoLayout.setBackgroundResource(R.drawable.chatto_bg);
				videoLayout.setPadding(Constants.ChatPadding.ViedeoLeft,
						Constants.ChatPadding.ViedeoTop,
						Constants.ChatPadding.ViedeoRight,
						Constants.ChatPadding.ViedeoBottom);
			}
			videoLayout.setLayoutParams(layParam);
			view = videoLayout;
			// Tapping the bubble opens the full-screen player through videoPlayClickListener.
			view.setOnClickListener(videoPlayClickListener);
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
		} else if (contentType == 8) {

			// Red packet bubbles take redPacketClickListener as it is at build time, which can be
			// null.
			RelativeLayout redpaketView = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_redpacket, null);
			LayoutParams layParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (isComeMsg) {
				// 右侧（他人）消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				redpaketView.setBackgroundResource(R.drawable.chatfrom_bg);
				redpaketView.setPadding(Constants.ChatPadding.RedPacketLeft,
						Constants.ChatPadding.RedPacketTop,
						Constants.ChatPadding.RedPacketRight,
						Constants.ChatPadding.RedPacketBottom);
			} else {
				// 左侧(自己)消息
				redpaketView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				redpaketView.setPadding(Constants.ChatPadding.RedPacketRight,
						Constants.ChatPadding.RedPacketTop,
						Constants.ChatPadding.RedPacketLeft,
						Constants.ChatPadding.RedPacketBottom);
			}
			redpaketView.setLayoutParams(layParam);
			redpaketView.setOnClickListener(redPacketClickListener);
			view = redpaketView;
			layout.addView(redpaketView);
		} else if (contentType == 9) {

			// The sub type is parsed here, at build time, to pick the layout; setContentToView
			// parses it again during each bind.
			String[] splictContent = content.split("\\|");
			String s = null;
			int type = 0;
			if (splictContent.length == 3) {
				type = Integer.valueOf(splictContent[1]);
				s = splictContent[2];
				Long.valueOf(splictContent[0]);
			}
			if (isComeMsg) { // 自动回复聊五元的消息
				if (type == 1) {
					TextView tview = (TextView) mInflater.inflate(
							R.layout.view_chat_chat5_start, null);
					LayoutParams layParam = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layParam.setMargins(UIHelper.dip2px(mContext, 25), 0,
							UIHelper.dip2px(mContext, 25), 0);
					tview.setLayoutParams(layParam);
					view = tview;
					layout.addView(tview);
				} else if(type == 2){// 利用自己的红包聊五元的消息
					RelativeLayout redpaketView = (RelativeLayout) mInflater.inflate(
							R.layout.view_chat_redpacket, null);
					LayoutParams layParam = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// 右侧（他人）消息
					layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
					layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
					redpaketView.setBackgroundResource(R.drawable.chatfrom_bg);
					redpaketView.setPadding(Constants.ChatPadding.RedPacketLeft,
							Constants.ChatPadding.RedPacketTop,
							Constants.ChatPadding.RedPacketRight,
							Constants.ChatPadding.RedPacketBottom);
					redpaketView.setLayoutParams(layParam);
					redpaketView.setOnClickListener(redPacketClickListener);
					view = redpaketView;
					layout.addView(redpaketView);
				}
			} else { // 自己进行到第5步完成后发送的消息
				TextView tview = (TextView) mInflater.inflate(
						R.layout.view_chat_chat5_start, null);
				LayoutParams layParam = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layParam.setMargins(UIHelper.dip2px(mContext, 25), 0,
						UIHelper.dip2px(mContext, 25), 0);
				tview.setLayoutParams(layParam);
				view = tview;
				layout.addView(tview);
			}

		} else if (contentType == 106) {
			// Centered receipt notice; tapping it opens the packet detail via
			// getredPacketClickListener.
			RelativeLayout getRedView = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_redpacket_receive_already, null);
			LayoutParams layParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layParam.setMargins(UIHelper.dip2px(mContext, 25), 0,
					UIHelper.dip2px(mContext, 25), 0);
			getRedView.setLayoutParams(layParam);
			getRedView.setOnClickListener(getredPacketClickListener);
			view = getRedView;
			layout.addView(getRedView);
		} else if (contentType == 107) {

			// Incoming payment prompt bubble, clickable through pay5ClickListener as it is at
			// build time.
			if(isComeMsg) { // 他人发送的消息
				RelativeLayout tview = (RelativeLayout) mInflater.inflate(
						R.layout.view_chat_chat5_send, null);
				LayoutParams layParam = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// 右侧（他人）消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				tview.setBackgroundResource(R.drawable.chatfrom_bg);
				tview.setPadding(Constants.ChatPadding.RedPacketLeft,
						Constants.ChatPadding.RedPacketTop,
						Constants.ChatPadding.RedPacketRight,
						Constants.ChatPadding.RedPacketBottom);
				tview.setLayoutParams(layParam);
				view = tview;
				layout.addView(tview);
				tview.setOnClickListener(pay5ClickListener);
			} else {// 由自己发送
				TextView tview = (TextView) mInflater.inflate(
						R.layout.view_chat_chat5_accpet, null);
				LayoutParams layParam = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layParam.setMargins(UIHelper.dip2px(mContext, 25), 0,
						UIHelper.dip2px(mContext, 25), 0);
				tview.setLayoutParams(layParam);
				view = tview;
				layout.addView(tview);
			}
		
		} else if (contentType == 11) { // 先出一个界面，用来启动或者更新众筹

			// Fund bubbles for types 11 and 12 share one layout and open the fund detail on tap.
			RelativeLayout raisefundView = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_raisefund, null);
			LayoutParams layParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (isComeMsg) {
				// 右侧（他人）消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				raisefundView.setBackgroundResource(R.drawable.chatfrom_bg);
				raisefundView
						.setPadding(Constants.ChatPadding.RedPacketLeft,
								Constants.ChatPadding.RedPacketTop,
								Constants.ChatPadding.RedPacketRight,
								Constants.ChatPadding.RedPacketBottom);
			} else {
				// 左侧(自己)消息
				raisefundView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				raisefundView
						.setPadding(Constants.ChatPadding.RedPacketRight,
								Constants.ChatPadding.RedPacketTop,
								Constants.ChatPadding.RedPacketLeft,
								Constants.ChatPadding.RedPacketBottom);
			}
			raisefundView.setLayoutParams(layParam);
			raisefundView.setOnClickListener(raiseFundClickListener);
			view = raisefundView;
			layout.addView(raisefundView);
		} else if (contentType == 12) { // 众筹已领取

			RelativeLayout raisefundView = (RelativeLayout) mInflater.inflate(
					R.layout.view_chat_raisefund, null);
			LayoutParams layParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (isComeMsg) {
				// 右侧（他人）消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				raisefundView.setBackgroundResource(R.drawable.chatfrom_bg);
				raisefundView
						.setPadding(Constants.ChatPadding.RedPacketLeft,
								Constants.ChatPadding.RedPacketTop,
								Constants.ChatPadding.RedPacketRight,
								Constants.ChatPadding.RedPacketBottom);
			} else {
				// 左侧(自己)消息
				raisefundView.setBackgroundResource(R.drawable.chatto_bg);
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				raisefundView
						.setPadding(Constants.ChatPadding.RedPacketRight,
								Constants.ChatPadding.RedPacketTop,
								Constants.ChatPadding.RedPacketLeft,
								Constants.ChatPadding.RedPacketBottom);
			}
			raisefundView.setLayoutParams(layParam);
			raisefundView.setOnClickListener(raiseFundClickListener);
			view = raisefundView;
			layout.addView(raisefundView);
		} else if (contentType == 108) {
			// Centered result text for type 108, filled in setContentToView.
			TextView tview = (TextView) mInflater.inflate(
					R.layout.view_chat_chat5_result, null);
			LayoutParams layParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layParam.setMargins(UIHelper.dip2px(mContext, 25), 0,
					UIHelper.dip2px(mContext, 25), 0);
			tview.setLayoutParams(layParam);
			view = tview;
			layout.addView(tview);
		} else if (contentType == 10) {

			// Incoming request card with agree and refuse buttons; outgoing requests get a
			// centered text view instead.
			if (isComeMsg) {
				// 右侧（他人）消息
				LinearLayout chat5View = (LinearLayout) mInflater.inflate(
						R.layout.view_chat_chat5, null);
				LayoutParams layParam = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				chat5View.findViewById(R.id.btn_refuse).setOnClickListener(chat5ClickListener);
				chat5View.findViewById(R.id.btn_agree).setOnClickListener(chat5ClickListener);
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				chat5View.setLayoutParams(layParam);

				layout.addView(chat5View);
				view = chat5View;

			} else {
				TextView tview = (TextView) mInflater.inflate(
						R.layout.view_chat_chat5_request, null);
				LayoutParams layParam = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layParam.addRule(RelativeLayout.CENTER_VERTICAL);
				layParam.setMargins(UIHelper.dip2px(mContext, 25), 0,
						UIHelper.dip2px(mContext, 25), 0);
				tview.setLayoutParams(layParam);
				layout.addView(tview);
				view = tview;
			}

		}else {
			// Fallback text bubble for unknown content types, white text in both directions.
			TextView tview = new TextView(mContext);
			LayoutParams layParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tview.setSingleLine(false);
			tview.setClickable(true);
			tview.setFocusable(true);
			tview.setTextSize(17);
			tview.setTextColor(Color.WHITE);
			if (isComeMsg) {
				// 右侧消息
				layParam.addRule(RelativeLayout.RIGHT_OF, R.id.rl_iv_user);
				layParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
				tview.setBackgroundResource(R.drawable.chatfrom_bg);
				layParam.setMargins(5, 0, 50, 0);
				tview.setPadding(Constants.ChatPadding.textRight,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textBottom);
			} else {
				// 左侧消息
				layParam.addRule(RelativeLayout.LEFT_OF, R.id.rl_iv_user);
				tview.setBackgroundResource(R.drawable.chatto_bg);
				layParam.setMargins(50, 0, 5, 0);
				tview.setPadding(Constants.ChatPadding.textLeft,
						Constants.ChatPadding.textTop,
						Constants.ChatPadding.textRight,
						Constants.ChatPadding.textBottom);
			}
			if (!StringUtil.isNullOrEmpty(content)) {
				if (content.length() >= 7) {
					tview.setGravity(Gravity.LEFT | Gravity.CENTER);
				} else {
					tview.setGravity(Gravity.CENTER);
				}
			}
			tview.setLayoutParams(layParam);
			view = tview;
			view.setId(UIHelper.generateViewId());
			layout.addView(view);
		}

		// Incoming rows get a 10dp red point at the top right of the bubble, hidden until
		// setContentToView shows it.
		if (isComeMsg) {
			ImageView statusView = new ImageView(mContext);
			statusView.setId(UIHelper.generateViewId());
			LayoutParams statusLayParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			statusView.setVisibility(View.GONE); // 默认不显示状态
			statusView.setImageResource(R.drawable.ic_redpoint);
			statusLayParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			statusLayParam.addRule(RelativeLayout.RIGHT_OF, view.getId());
			//添加名字布局和距离布局之后，需要距离topview之间高度不一致
			statusLayParam.addRule(RelativeLayout.BELOW, R.id.tv_username);
			// The top margin skips the name line in non-private chats; see getStatusViewMarginTop.
			statusLayParam.setMargins(5, getStatusViewMarginTop(), 0, 0);
			statusLayParam.width = UIHelper.dip2px(mContext, 10);
			statusLayParam.height = UIHelper.dip2px(mContext, 10);
			statusView.setLayoutParams(statusLayParam);
			layout.addView(statusView);
			chatHolder.statusImageView = statusView;
		} else {
			// Outgoing rows get an error icon left of the bubble and, further left, a sending
			// image; both start hidden.
			ImageView statusView = new ImageView(mContext);
			statusView.setId(UIHelper.generateViewId());
			LayoutParams statusLayParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			statusView.setVisibility(View.GONE); // 默认不显示状态
			statusView.setImageResource(R.drawable.ic_send_err);
			statusLayParam.addRule(RelativeLayout.CENTER_VERTICAL);
			statusLayParam.addRule(RelativeLayout.LEFT_OF, view.getId());
			statusLayParam.setMargins(0, 0, 5, 0);
			statusView.setLayoutParams(statusLayParam);
			layout.addView(statusView);
			chatHolder.statusImageView = statusView;

			ImageView progresssImageView = new ImageView(mContext);
			LayoutParams progressParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressParam.addRule(RelativeLayout.CENTER_VERTICAL);
			// The sending image is anchored to the error icon, which is why that icon gets a
			// generated id too.
			progressParam.addRule(RelativeLayout.LEFT_OF, statusView.getId());
			progresssImageView.setVisibility(View.GONE);
			progresssImageView.setImageResource(R.drawable.ic_sending);
			progresssImageView.setLayoutParams(progressParam);
			layout.addView(progresssImageView);
			chatHolder.progressImageView = progresssImageView;
		}
		// The context menu listener as it is at build time; later setter calls do not reach
		// existing rows.
		view.setOnCreateContextMenuListener(mMenuLis);
		// Stored last because every branch above assigns view; setContentToView later casts this
		// to the type-specific view.
		chatHolder.contentTextView = view;
		return view;
	}

	/**
	 * Returns the message's id for database updates and gallery matching: the local id for private
	 * and club, the message id for the others, or 0 for no category.
	 */
	@SuppressWarnings("unchecked")
	private long getId(T entity) {
		long id = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			id = _entity.getId();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			id = _entity.getId();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			id = _entity.getMsgid();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			id = _entity.getMsgid();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entiEntity = (ChatRoomEntity) entity;
			id = _entiEntity.getMsgid();
		}
		return id;
	}

	@SuppressWarnings("unchecked")
	private int getContentType(T entity) {
		// Starts at 0, so an unrecognized category reads as plain text.
		int contentType = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			contentType = _entity.getContentType();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			contentType = _entity.getContentType();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			contentType = _entity.getType();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			contentType = _entity.getType();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entiEntity = (ChatRoomEntity) entity;
			contentType = _entiEntity.getType();
		}
		return contentType;
	}

	/**
	 * Returns the user shown by the avatar: the target user id for private and club, the sender
	 * user id for the other categories.
	 */
	@SuppressWarnings("unchecked")
	private long getTuserid(T entity) {
		long tuserid = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			tuserid = _entity.getTargetUserId();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			tuserid = _entity.getTargetUserId();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			tuserid = _entity.getUserid();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			tuserid = _entity.getUserid();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			tuserid = _entity.getUserid();
		}
		return tuserid;
	}

	@SuppressWarnings("unchecked")
	private long getTime(T entity) {
		long time = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			// Private and club store a Date, converted to seconds to match the other categories:
			// 1,500,000,000,000 ms becomes 1,500,000,000.
			time = _entity.getChatTime().getTime() / 1000;
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			time = _entity.getChatTime().getTime() / 1000;
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			time = _entity.getTime();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			time = _entity.getTime();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			time = _entity.getTime();
		}
		return time;
	}

	@SuppressWarnings("unchecked")
	private long getLtime(T entity) {
		long ltime = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			ltime = _entity.getLtime();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			ltime = _entity.getLtime();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			ltime = _entity.getLtime();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			ltime = _entity.getLtime();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			ltime = _entity.getLtime();
		}
		return ltime;
	}

	/**
	 * Status codes used by this adapter: 1 and 2 mark the incoming download/unread states, 3
	 * sending, 4 sent and 5 failed.
	 */
	@SuppressWarnings("unchecked")
	private int getStatus(T entity) {
		int status = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			status = _entity.getStatus();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			status = _entity.getStatus();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			status = _entity.getStatus();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			status = _entity.getStatus();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			status = _entity.getStatus();
		}
		return status;
	}

	@SuppressWarnings("unchecked")
	private String getUsername(T entity) {
		String username = null;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			username = _entity.getUsername();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			username = _entity.getUsername();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			username = _entity.getUsername();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			username = _entity.getUsername();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			username = _entity.getUsername();
		}
		return username;
	}

	@SuppressWarnings("unchecked")
	private String getShead(T entity) {
		String shead = null;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			shead = _entity.getShead();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			shead = _entity.getShead();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			shead = _entity.getShead();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			shead = _entity.getShead();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			shead = _entity.getShead();
		}
		return shead;
	}

	/**
	 * Defaults to 0, which the type 10 card and the avatar rule both treat as a real sex value.
	 */
	@SuppressWarnings("unchecked")
	private int getSex(T entity) {
		int sex = 0;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			sex = _entity.getSex();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			sex = _entity.getSex();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			sex = _entity.getSex();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			sex = _entity.getSex();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			sex = _entity.getSex();
		}
		return sex;
	}

	/**
	 * Private chats never get a distance. Other categories need nonzero longitude and latitude and
	 * measure from the last known location, which must then be non-null.
	 */
	@SuppressWarnings("unchecked")
	private String getDistance(T entity) {
		String distance = null;
		if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			if (_entity.getLng() != 0 && _entity.getLat() != 0) {
				distance = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo
						.getLastLocation().getLatitude(), _entity.getLng(),
						_entity.getLat());
			}
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			if (_entity.getLng() != 0 && _entity.getLat() != 0) {
				distance = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo
						.getLastLocation().getLatitude(), _entity.getLng(),
						_entity.getLat());
			}
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			if (_entity.getLng() != 0 && _entity.getLat() != 0) {
				distance = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo
						.getLastLocation().getLatitude(), _entity.getLng(),
						_entity.getLat());
			}
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			if (_entity.getLng() != 0 && _entity.getLat() != 0) {
				distance = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo
						.getLastLocation().getLatitude(), _entity.getLng(),
						_entity.getLat());
			}
		}
		return distance;
	}

	@SuppressWarnings("unchecked")
	private String getBirthday(T entity) {
		String birthday = null;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			birthday = _entity.getBirthday();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			birthday = _entity.getBirthday();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			birthday = _entity.getBirthday();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			birthday = _entity.getBirthday();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			birthday = _entity.getBirthday();
		}
		return birthday;
	}

	/**
	 * Raw content as stored, before unicode2UTF; callers that parse it decode it first, except
	 * getredPacket-style receipt parsing in type 106.
	 */
	@SuppressWarnings("unchecked")
	private String getContent(T entity) {
		String content = null;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			content = _entity.getContent();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			content = _entity.getContent();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			content = _entity.getContent();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			content = _entity.getContent();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			content = _entity.getContent();
		}
		return content;
	}

	/**
	 * Only private messages carry sub content; other categories return an empty string, which the
	 * type 10 branch treats as no card data.
	 */
	@SuppressWarnings("unchecked")
	private String getSubContent(T entity) {
		String subcontent = "";
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			subcontent = _entity.getSubcontent();
		}
		return subcontent;
	}

	/**
	 * Image content is "small|big"; the first part becomes a kind 2 file URL for gallery
	 * thumbnails.
	 */
	private String getSmallUrl(T entity) {
		String url = null;
		if (getContentType(entity) == 2) {
			String[] uids = getContent(entity).split("\\|");
			url = FileUtility.getFileURL(uids[0], 2);
		}
		return url;
	}

	/**
	 * The second part of "small|big" becomes the full-size URL; content without "|" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getBigUrl(T entity) {
		String url = null;
		if (getContentType(entity) == 2) {
			String[] urls = getContent(entity).split("\\|");
			url = FileUtility.getFileURL(urls[1], 2);
		}
		return url;
	}

	/**
	 * Local cache path of the small image, for example "a1" resolves to the message image folder
	 * plus a separator plus "a1".
	 */
	private String getSmallFilePath(T entity) {
		String s = null;
		if (getContentType(entity) == 2) {
			String[] uids = getContent(entity).split("\\|");
			s = FileUtility.getLocalMsgImagePath().getAbsolutePath()
					+ File.separator + uids[0];
		}
		return s;
	}

	/**
	 * Video content is "picture|video"; the first part becomes a kind 2 file URL.
	 */
	public String getVideoPicUrl(T entity) {
		String url = null;
		if (getContentType(entity) == 5) {
			String[] uids = getContent(entity).split("\\|");
			url = FileUtility.getFileURL(uids[0], 2);
		}
		return url;
	}

	/**
	 * The second part becomes a kind 4 file URL used for downloading.
	 */
	public String getVideoUrl(T entity) {
		String url = null;
		if (getContentType(entity) == 5) {
			String[] urls = getContent(entity).split("\\|");
			url = FileUtility.getFileURL(urls[1], 4);
		}
		return url;
	}

	/**
	 * Local thumbnail path joined under the video picture folder.
	 */
	public String getVideoPicPath(T entity) {
		String absolutePath = null;
		if (getContentType(entity) == 5) {
			String[] uids = getContent(entity).split("\\|");
			File path = FileUtility.getVideoPicPath();
			File outPath = new File(path, uids[0]);
			absolutePath = outPath.getAbsolutePath();
		}
		return absolutePath;
	}

	/**
	 * Local video path, or null when the type is not 5 or the name resolves outside the video
	 * folder. Callers such as the download and playback code must handle null.
	 */
	public String getVideoPath(T entity) {
		String absolutePath = null;
		if (getContentType(entity) == 5) {
			String[] uids = getContent(entity).split("\\|");
			File path = FileUtility.getVideoPath();
			File outPath = resolveInFolder(path, uids[1]);
			if (outPath != null) {
				absolutePath = outPath.getAbsolutePath();
			}
		}
		return absolutePath;
	}

	/**
	 * Returns folder/name only when its canonical path stays inside the folder's canonical path;
	 * I/O errors are logged and give null.
	 */
	private File resolveInFolder(File folder, String name) {
		File file = new File(folder, name);
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			// A separator is appended before the prefix check, so a sibling such as
			// "/data/videos2/x" does not match base "/data/videos". A name such as "../x.mp4"
			// resolves outside and yields null.
			if (target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			LogUtil.info(Tag, "resolve path failed: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Voice content is "file|seconds"; returns the seconds, or 0 for non-voice messages.
	 */
	private int getVoiceLenth(T entity) {
		int parseInt = 0;
		if (getContentType(entity) == 1) {
			String[] items = getContent(entity).split("\\|");
			parseInt = Integer.parseInt(items[1]);
		}
		return parseInt;
	}

	/**
	 * Builds a 250 by 200 static-map image URL centered on and marked at the message location,
	 * with zoom 14.
	 */
	private String getLocationMapUrl(T entity) {
		if (getContentType(entity) == 3
				&& getContent(entity) != null) {
			String[] lgnlat = getContent(entity).split("\\|");
			// Content must be "lng|lat" with exactly two parts; otherwise null is returned and the
			// bubble shows the locating icon.
			if (lgnlat.length == 2) {
				float lat = Float.parseFloat(lgnlat[1]);
				float lng = Float.parseFloat(lgnlat[0]);

				// Locale.US keeps a dot as the decimal separator, so 116.4 is never written as
				// "116,4" on comma-decimal locales.
				return String
						.format(Locale.US, "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY",
								lng, lat, lng, lat);

			}

		}
		return null;
	}

	/**
	 * @param entity
	 * @return true 说明为来自外界，否则为自己的消息
	 */
	@SuppressWarnings("unchecked")
	private boolean isComeMsg(T entity) {
		// Private and club use the stored flag; the other categories treat a message as incoming
		// when its sender id differs from its target id.
		boolean isComeMsg = false;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			isComeMsg = _entity.isComeMsg();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			isComeMsg = _entity.isComeMsg();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			if (_entity.getUserid() != _entity.getTuserid()) {
				isComeMsg = true;
			} else {
				isComeMsg = false;
			}
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			if (_entity.getUserid() != _entity.getTuserid()) {
				isComeMsg = true;
			} else {
				isComeMsg = false;
			}
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			if (_entity.getUserid() != _entity.getTuserid()) {
				isComeMsg = true;
			} else {
				isComeMsg = false;
			}
		}
		return isComeMsg;
	}

	/**
	 * Reads the per-message show-time flag that decides whether the timestamp line is visible.
	 */
	@SuppressWarnings("unchecked")
	private boolean isShowTime(T entity) {
		boolean isShowTime = false;
		if (category == ChatCategory.CHAT_PRIVATE) {
			ChatEntity _entity = (ChatEntity) entity;
			isShowTime = _entity.isShowTime();
		} else if (category == ChatCategory.CHAT_CLUB) {
			ChatEntity _entity = (ChatEntity) entity;
			isShowTime = _entity.isShowTime();
		} else if (category == ChatCategory.CHAT_GROUP) {
			GroupChatEntity _entity = (GroupChatEntity) entity;
			isShowTime = _entity.isShowTime();
		} else if (category == ChatCategory.CHAT_ACTIVITY) {
			ActivityChatEntity _entity = (ActivityChatEntity) entity;
			isShowTime = _entity.isShowTime();
		} else if (category == ChatCategory.CHAT_CHAT_ROOM) {
			ChatRoomEntity _entity = (ChatRoomEntity) entity;
			isShowTime = _entity.isShowTime();
		}
		return isShowTime;
	}

	/**
	 * Private rows have no name line above the bubble, so the status icon uses the base margin;
	 * other categories add 20dp to clear the name.
	 */
	private int getStatusViewMarginTop() {
		int marginTop;
		if (category == ChatCategory.CHAT_PRIVATE) {
			marginTop = Constants.STATUS_MESSAGE_TOP_PADDING;
		} else {
			marginTop = Constants.STATUS_MESSAGE_TOP_PADDING
					+ UIHelper.dip2px(mContext, 20);
		}
		return marginTop;
	}

	/**
	 * Shared by image and location bubbles; it reads the message from the bubble's tag and ignores
	 * taps before a bind has set it.
	 */
	private OnClickListener imageClickListener = new OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			T entity = (T) v.getTag();
			if (entity == null) {
				return;
			}
			int contentType = getContentType(entity);
			int status = getStatus(entity);
			boolean isComeMsg = isComeMsg(entity);
			String content = getContent(entity);
			// A location opens the map only when it was sent (status 4) or is incoming, and only
			// for "lng|lat" content.
			if (contentType == 3
					&& (status == 4 || isComeMsg)) {
				Intent intent = new Intent(mContext, MarkerActivity.class);
				if (content != null) {
					String[] lgnlat = content.split("\\|");
					if (lgnlat.length == 2) {
						String lat = lgnlat[1];
						String lng = lgnlat[0];
						intent.putExtra("destination", "目的地");
						intent.putExtra("lng", Double.valueOf(lng));
						intent.putExtra("lat", Double.valueOf(lat));
						mContext.startActivity(intent);
					}

				}
			} else if (contentType == 2) {
				ArrayList<String> photoBigList = new ArrayList<String>();
				ArrayList<String> photoSmallList = new ArrayList<String>();
				int position = 0;
				// Collects every image message into parallel gallery lists and finds the tapped
				// one's index by id: with images at list rows 1, 4 and 7 and row 4 tapped,
				// position is 1.
				for (int i = 0; i < mChatList.size(); i++) {
					T _entity = mChatList.get(i);
					if (getContentType(_entity) == 2) { // 判断是否为图片消息
						photoBigList.add(getBigUrl(_entity));
						photoSmallList.add(getSmallUrl(_entity));
						if (getId(_entity) == getId(entity)) {
							position = photoBigList.size() - 1;
						}
					}
				}
				Intent intent = new Intent(mContext,
						DynamicGalleryViewActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("photosmalllist", photoSmallList);
				intent.putStringArrayListExtra("photobiglist", photoBigList);
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Opens the red packet detail using the second "|" part of the decoded content as the packet
	 * id.
	 */
	private OnClickListener getredPacketClickListener = new OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			T entity = (T) v.getTag();
			String content = UserHelper.unicode2UTF(getContent(entity));
			long packetid = Long.valueOf(content.split("\\|")[1]);
			Intent intent = new Intent(mContext, RedPacketDetailActivity.class);
			intent.putExtra("packetid", packetid);
			mContext.startActivity(intent);
		};
	};

	/**
	 * Opens the fund detail when the decoded content has at least two parts, using the first part
	 * as the fund id.
	 */
	private OnClickListener raiseFundClickListener = new OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {

			T entity = (T) v.getTag();

			String content = UserHelper.unicode2UTF(getContent(entity));
			LogUtil.info(Tag, "content = " + content);

			String[] split = content.split("\\|");
			if (null != split && split.length > 1) {
				long fundid = Long.valueOf(split[0]);
				Intent intent = new Intent(mContext,
						RaiseFundDetailActivity.class);
				intent.putExtra("fundid", fundid);
				mContext.startActivity(intent);
			}
		};
	};

	/**
	 * Routes by share type: 61 opens the group, 62 the party, 101 the user's profile, and any
	 * other type the post detail.
	 */
	private OnClickListener dynamicClickListener = new OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			T entity = (T) v.getTag();
			String[] split = UserHelper.unicode2UTF(getContent(entity)).split("\\|");

			long infoid = Long.valueOf(split[0]);
			long dynamicType = Long.valueOf(split[1]);
			if (dynamicType == 61L) { // 群
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setGroupid(infoid);
				groupInfo.setBlogo(split[2]);
				// Group shares need four parts: part 2 is the logo and the first line of part 3
				// the group name.
				groupInfo.setGroupname(split[3].split("\n")[0]);
				Intent intent = new Intent(mContext, GroupDetailActivity_3_0.class);
				intent.putExtra("groupinfo", groupInfo);
				mContext.startActivity(intent);
			} else if(dynamicType == 62L){ //活动
				ActivityInfo activityInfo = new ActivityInfo();
				activityInfo.setActivityid(infoid);
				Intent intent = new Intent(mContext, PartyDetailActivity_3_0.class);
				intent.putExtra("activityid", activityInfo);
				mContext.startActivity(intent);
			} else if(dynamicType == 101) { //群欢迎
				Intent intent = new Intent(mContext,OtherSpaceActivity.class);
				intent.putExtra("tuserid", infoid);
				mContext.startActivity(intent);
			}else { //动态
				Intent intent = new Intent(mContext, PublishDynamicDetailActivity.class);
				intent.putExtra("infoid", infoid);
				intent.putExtra("isEnterSpace", true);
				intent.putExtra("isOpenSoftInput", false);
				intent.putExtra("isCache",false);
				mContext.startActivity(intent);
			}
		};
	};

	/**
	 * Passes the local video path, which can be null, to the full-screen player.
	 */
	private OnClickListener videoPlayClickListener = new OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			T entity = (T) v.getTag();
			String absVideoPath = getVideoPath(entity);
			Intent intent = new Intent(mContext, PlayVideoActivity.class);
			intent.putExtra("videoUrl", absVideoPath);
			mContext.startActivity(intent);
		}
	};

}
