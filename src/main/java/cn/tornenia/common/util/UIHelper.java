/*
 * Static Android view helpers shared across screens: dp, sp and px conversion from the display
 * metrics, screen size queries, toasts and dialogs, a crop intent, and builders for the rounded,
 * filled or outlined backgrounds of tag and label views. The tag builders chain together:
 * getTagCheckBox composes getTagBg and getTagTextColor, and label and tag views size corners and
 * padding through dip2px. showExitDialog reads the saved login from SysInfo before any branch
 * clears it, so its relogin button can still pass those values on. The class holds one mutable
 * field, the id counter behind generateViewId; restoreDefaultImage keeps its state in the
 * ImageView's own tag.
 */
package cn.tornenia.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.common.ManageActivity;
import cn.tornenia.view.loginReg.LoginActivity;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi") public class UIHelper {
	/**
	 * Next id handed out by generateViewId; it starts at 1 and stays within 1..0x00FFFFFF.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/* 获取颜色表 */
	public static ColorStateList getColorStateList(Context context, int rid) {
		Resources resource = context.getResources();
		ColorStateList csl = resource.getColorStateList(rid);
		return csl;
	}

	/**
	 * Hands out view ids without locking: it reads the counter, computes the successor, and
	 * retries if another thread changed the counter between the read and compareAndSet. The high
	 * byte stays zero, which keeps these ids apart from resource ids, since those carry a nonzero
	 * package byte.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			// Example: when the counter holds 0x00FFFFFF, that id is returned and the counter
			// wraps to 1, so after 16777215 calls the ids repeat.
			if (newValue > 0x00FFFFFF)
				newValue = 1;
			// This fails when another thread advanced the counter first; the loop then rereads and
			// tries again, so two callers never receive the value from the same counter state.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
	public static void showToast(Context context, CharSequence txt) {
		// Both overloads show a long-duration toast; the int overload resolves the string resource
		// first.
		Toast toast = Toast.makeText(context, txt, Toast.LENGTH_LONG);
    	toast.show();
	}
	
	public static void showToast(Context context, int resId){
		Toast toast = Toast.makeText(context, context.getText(resId), Toast.LENGTH_LONG);
    	toast.show();
	}

	/**
	 * 关闭所有的activity
	 */
	public static void finishAllActivity() {
		// finish() only schedules each activity to end. The map is cleared after the loop, not
		// inside it, because changing it while iterating its entry set would throw
		// ConcurrentModificationException.
		Map<String, Activity> allActivity = ManageActivity.getAllActivities();
		for (Iterator<Map.Entry<String, Activity>> iterator = allActivity.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Activity> entry = iterator.next();
			Activity activity = entry.getValue();
			activity.finish();

		}
		allActivity.clear();
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getDisplayWidth() {
		// 获取屏幕像素
		int displayWidth = 0;
		if (displayWidth == 0) {
			// Uses the application context, so no caller context is needed; Display.getWidth gives
			// the default display's width in pixels.
			WindowManager wm = (WindowManager) NightSeApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			displayWidth = wm.getDefaultDisplay().getWidth();
		}

		return displayWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getDisplayHeight() {
		// 获取屏幕像素
		int displayHeight = 0;
		if (displayHeight == 0) {
			WindowManager wm = (WindowManager) NightSeApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			displayHeight = wm.getDefaultDisplay().getHeight();
		}

		return displayHeight;
	}

	/**
	 * 判读该应用程序是否处于活动状态
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Asks for only the single most recent task and takes its top activity's package as the
		// foreground app. The result is true when that package name contains cn.tornenia.qiuou
		// anywhere in it.
		ComponentName topComponent = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = topComponent.getPackageName();
		Log.i("currentPackageName", "currentPackageName = " + currentPackageName);
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.indexOf("cn.tornenia.qiuou") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 判断屏幕被锁屏或者解锁
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, that is, while the lock screen is showing.
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 获取图片对话框
	 */
	public static void showImageDialog(Context context, CharSequence[] items, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves only the item list; the listener receives the tapped item's index as
		// which.
		builder.setTitle(null).setItems(items, clickListener);
		AlertDialog alert = builder.create();
		// Tapping outside closes the list without calling the listener.
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	public static void showWarnToast(Context context) {
		// Builds a custom toast view: the too-short recording image above its message, centred on
		// the record background and shown at screen centre with the default short duration.
		Toast toast = new Toast(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.voice_to_short);

		TextView mTv = new TextView(context);
		mTv.setText(context.getString(R.string.errmsg_record_too_short));
		mTv.setTextAppearance(context, R.style.context_label_text_style);

		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.bg_record);

		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 构建照片裁剪的Intent
	 * 
	 * @param outputX
	 *            输出Bitmap宽度
	 * @return Intent
	 */
	public static Intent buildPhotoCropIntent(Uri uri, int outputX) {
		// With aspectX equal to aspectY the crop is square, and outputY copies outputX, so the
		// result is outputX by outputX pixels. Because return-data is false, the cropper writes to
		// the output Uri from FileUtility and returns no bitmap in the result, which keeps large
		// images out of the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 20);
		intent.putExtra("aspectY", 20);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputX);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true); // 去黑边
		intent.putExtra("scaleUpIfNeeded", true); // 去黑边
		intent.putExtra("output", FileUtility.createTempCropedURi());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
		intent.putExtra("circleCrop", true);

		intent.putExtra("return-data", false);
		return intent;
	}

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for the given number of milliseconds.
		vib.vibrate(milliseconds);
	}

	public static void showExitDialog(final Context context, int type, Date time) {
		// The login values are read before any branch calls SysInfo.destory(). They are captured
		// as finals, so the relogin listener still has them after the session is cleared.
		final long reLoginUid = SysInfo.getUserid();
		final String reLoginPswd = SysInfo.getPassword();
		final String loginType = SysInfo.getLoginType();

		String msg = null;
		String strTime = DateUtility.format(time);

		// Relogin hands the saved uid, password and login type to LoginActivity. NEW_TASK with
		// CLEAR_TASK ends every activity in the task so only the login screen remains, and
		// NEW_TASK also lets a non-activity context start it.
		DialogInterface.OnClickListener reLoginListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("relogin_uid", reLoginUid);
				intent.putExtra("relogin_pswd", reLoginPswd);
				intent.putExtra("relogin_type", loginType);
				context.startActivity(intent);
			}
		};

		// Returns to the login screen with the same flags but without the saved credentials.
		DialogInterface.OnClickListener returnLoginListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		};

		// type chooses the reaction. 0 shows a dialog with the formatted time in its message,
		// offering back or relogin. 1 and 3 only show toasts. 2 shows a dialog whose single OK
		// button leads to login. Any other value does nothing.
		if (type == 0) {
			msg = String.format(context.getString(R.string.msg_force_quit_type_other), strTime);
			Dialog dialog = new AlertDialog.Builder(context).setMessage(msg)
					.setPositiveButton(R.string.lb_back, returnLoginListener)
					.setNegativeButton(R.string.lb_ReLogin, reLoginListener).show();
			// Neither touching outside nor Back closes the dialog, so the user must pick a button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// The session is cleared as soon as the dialog appears, not on click; the listeners
			// rely on the values captured above.
			SysInfo.destory();
		} else if (type == 1) {
			msg = context.getString(R.string.msg_force_quit_type_forbidden);
			showToast(context, msg);
		} else if (type == 2) {
			msg = context.getString(R.string.msg_force_quit_type_account_error);
			Dialog dialog = new AlertDialog.Builder(context).setMessage(msg)
					.setPositiveButton(R.string.lb_OK, returnLoginListener).show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			SysInfo.destory();
		} else if (type == 3) {
			msg = context.getString(R.string.msg_server_busy);
			showToast(context, msg);
		}

	}

	/**
	 * 根据手机的分辨率dp（像素）转成px(像素)
	 */
	public static int dip2px(Context context, float dipValue) {
		// Example: densityDpi 480 gives 480/160 = 3.0, so 10 dp becomes 30 px. The cast truncates,
		// so 10.5 dp at 240 dpi (1.5x) gives 15 px, not 16.
		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

		return (int) ((densityDpi / 160.0F) * dipValue);
	}

	/**
	 * 根据手机的分辨率px(像素)转成dp（像素）
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().densityDpi;

		// Inverse of dip2px, computed as 160 * px / densityDpi and truncated; 30 px at 480 dpi
		// gives 10 dp.
		return (int) (160 * pxValue / scale);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spVal
	 *            sp值
	 */
	public static int sp2px(Context context, float spVal) {
		// For SP, applyDimension multiplies by scaledDensity, which includes the user's font
		// scale, so the px size follows the system text-size setting; the cast truncates.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources()
				.getDisplayMetrics());
	}

	public static float px2sp(Context context, float pxVal) {
		// Inverse of sp2px, kept as a float without rounding.
		return (pxVal / context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * 获得屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// Same measurement as getDisplayWidth, but through the given context's window manager.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();

		int screenWidth = display.getWidth();

		return screenWidth;

	}

	/**
	 * 获得屏幕高度
	 */
	public static int getScreenHeight(Context context) {

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = windowManager.getDefaultDisplay();

		int screenHeight = display.getHeight();

		return screenHeight;

	}

	/**
	 * set label background
	 * */
	public static GradientDrawable getLabelBg(Context mContext, String colorStr) {
		// Carriage returns and newlines are stripped before parsing. parseColor throws
		// IllegalArgumentException on an unreadable string, and it is not caught here, whereas
		// getLabelBg1 falls back to the white colour resource.
		int color = Color.parseColor(colorStr.replaceAll("\\r", "").replaceAll("\\n", ""));
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(color);
		gd.setCornerRadius(dip2px(mContext, 1f));
		gd.setStroke(color, color);
		return gd;
	}

	public static void setSexAndAgeWithBg(Context mContext, TextView textView, final int sex, String birthday) {
		// Sex 0 gets the girl label background and any other value gets the boy one; the 8 by 8
		// icon sits left of the text.
		Drawable sexImg = ImageUtils.generatorSexIcon(sex, 8, 8);
		if (sex == 0) {
			textView.setBackgroundResource(R.drawable.buddy_friends_label_bg_girl);
		} else {
			textView.setBackgroundResource(R.drawable.buddy_friends_label_bg_boy);
		}
		
		textView.setCompoundDrawables(sexImg, null, null, null);
		textView.setPadding(UIHelper.dip2px(mContext, 3), UIHelper.dip2px(mContext, 1), UIHelper.dip2px(mContext, 3),
				UIHelper.dip2px(mContext, 1));
		// The leading space separates the age from the icon.
		textView.setText(" "+ (UserHelper.getAge(birthday) == 0 ? "0" : String.valueOf(UserHelper.getAge(birthday))));
	}

	public static void setSexWithBg(Context mContext, TextView textView, final int sex) {
		Drawable sexImg = ImageUtils.generatorSexIcon(sex, 8, 8);
		if (sex == 0) {
			textView.setBackgroundResource(R.drawable.buddy_friends_label_bg_girl);
		} else {
			textView.setBackgroundResource(R.drawable.buddy_friends_label_bg_boy);
		}
		textView.setCompoundDrawables(sexImg, null, null, null);
		// Unlike setSexAndAgeWithBg, this uses 5 dp side padding with no vertical padding, and it
		// leaves the text unchanged.
		textView.setPadding(dip2px(mContext, 5), 0, dip2px(mContext, 5), 0);
	}

	/**
	 * set label text
	 * */
	@SuppressLint("NewApi") public static void setLabelWithBg(Context mContext, TextView textView, String display, String color) {
		textView.setText(display);
		textView.setPadding(UIHelper.dip2px(mContext, 3), UIHelper.dip2px(mContext, 1), UIHelper.dip2px(mContext, 3),
				UIHelper.dip2px(mContext, 1));
		// When AppUtil reports 16 or lower, the older setBackgroundDrawable is used; otherwise
		// setBackground.
		if (AppUtil.getAndroidOSVersion() <= 16) {
			textView.setBackgroundDrawable(getLabelBg(mContext, color));
		} else {
			textView.setBackground(getLabelBg(mContext, color));
		}
	}

	@SuppressLint("NewApi") public static float getViewX(View view) {
		// getX exists from API 11 and includes translationX. Below that, the layout left edge is
		// used, which ignores any translation; getViewY does the same for the vertical axis.
		return Build.VERSION.SDK_INT < 11 ? view.getLeft() : view.getX();
	}

	@SuppressLint("NewApi") public static float getViewY(View view) {
		return Build.VERSION.SDK_INT < 11 ? view.getTop() : view.getY();
	}

	public static int getLabelBg1(Context mContext, String colorStr) {
		int color;
		String s = colorStr.replaceAll("\\r", "").replaceAll("\\n", "");
		// Unlike getLabelBg, an unreadable colour string yields the white colour resource instead
		// of throwing.
		try {
			color = Color.parseColor(s);
		} catch (IllegalArgumentException e){
			color = mContext.getResources().getColor(R.color.white);
			e.printStackTrace();
		}
		return color;
	}
	
	/**
	 * 保留两位小数
	 * */
	public static String changeToDecimal2(double src) {
		// String.format without a locale uses the default one, so some locales print a comma
		// separator; 3.14159 gives "3.14".
		return String.format("%.2f", src);
	}

	/**
	 * set tag view
	 * */
	public static StateListDrawable getTagBg(Context mContext, int color_int) {
		// The checked state is filled with the colour. Unchecked has a transparent fill with a 1
		// dp outline in the same colour. Both use 16 dp corners.
		GradientDrawable gd_checked = new GradientDrawable();
		gd_checked.setColor(color_int);
		gd_checked.setCornerRadius(UIHelper.dip2px(mContext, 16));
		GradientDrawable gd_unchecked = new GradientDrawable();
		gd_unchecked.setCornerRadius(UIHelper.dip2px(mContext, 16));
		gd_unchecked.setStroke(UIHelper.dip2px(mContext, 1), color_int);
		gd_unchecked.setColor(mContext.getResources().getColor(R.color.transparent));
		StateListDrawable selector = new StateListDrawable();
		// StateListDrawable picks the first state set that matches. The empty set matches
		// everything, so it must come last or it would always win.
		selector.addState(new int[] { android.R.attr.state_checked }, gd_checked);
		selector.addState(new int[] {}, gd_unchecked);
		return selector;
	}

	/**
	 * Two-colour variant with 5 dp corners: checked is filled with the selected colour, and
	 * unchecked is both filled and outlined with the unselected colour.
	 */
	public static StateListDrawable getTagBg(Context mContext, int color_int_select, int color_int_unselect) {
		GradientDrawable gd_checked = new GradientDrawable();
		gd_checked.setColor(color_int_select);
		gd_checked.setCornerRadius(UIHelper.dip2px(mContext, 5));
		GradientDrawable gd_unchecked = new GradientDrawable();
		gd_unchecked.setCornerRadius(UIHelper.dip2px(mContext, 5));
		gd_unchecked.setStroke(UIHelper.dip2px(mContext, 1), color_int_unselect);
		gd_unchecked.setColor(color_int_unselect);
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_checked }, gd_checked);
		selector.addState(new int[] {}, gd_unchecked);
		return selector;
	}

	public static ColorStateList getTagTextColor(int checkedColor, int normalColor) {
		// Same ordering rule as getTagBg: the checked entry comes first and the empty state set is
		// the fallback.
		int[][] states = new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} };
		int[] colors = new int[] { checkedColor, normalColor };
		ColorStateList selector = new ColorStateList(states, colors);
		return selector;
	}

	@SuppressLint("NewApi") public static View getTagView(Context mContext, UserTags tagInfo) {

		// Inflated with no parent, so the layout root's layout params are dropped until the caller
		// adds the view to a parent. A null tagInfo returns the bare inflated view.
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_ms_labelitem, null);

		if (tagInfo == null) {
			return view;
		}
		view.setText(tagInfo.getTag());
		int bgColor = mContext.getResources().getColor(R.color.color_ffffff);
		int Color = mContext.getResources().getColor(R.color.color_a28c78);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(bgColor);
		// The outline is 2 px, not dp, and uses the text colour.
		gd.setStroke(2, Color);
		gd.setCornerRadius(dip2px(mContext, 3));
		view.setTextColor(Color);
		if (AppUtil.getAndroidOSVersion() <= 16) {
			view.setBackgroundDrawable(gd);
		} else {
			view.setBackground(gd);
		}
		return view;
	}

	@SuppressLint("NewApi") public static View getTagView(Context mContext, String tag, int Colorid) {

		// Same as the UserTags variant, but it takes the text directly and a colour resource id
		// for both text and outline, with 5 dp corners.
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_ms_labelitem, null);

		if (tag == null) {
			return view;
		}
		view.setText(tag);
		int txtColor = mContext.getResources().getColor(Colorid);
		int bgColor = mContext.getResources().getColor(R.color.color_ffffff);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(bgColor);
		gd.setStroke(2, txtColor);
		gd.setCornerRadius(dip2px(mContext, 5));
		view.setTextColor(txtColor);
		if (AppUtil.getAndroidOSVersion() <= 16) {
			view.setBackgroundDrawable(gd);
		} else {
			view.setBackground(gd);
		}
		return view;

	}

	@SuppressWarnings("deprecation") public static CheckBox getTagCheckBox(Context mContext, UserTags tagInfo) {
		// The checked and normal backgrounds and text colours come from getTagBg and
		// getTagTextColor, so toggling the box switches both. The UserTags object is stored as the
		// view's tag so callers can read it back.
		CheckBox view = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_register_tag, null);

		if (tagInfo == null) {
			return view;
		}
		view.setText(tagInfo.getTag());
		int txtColor_checked = mContext.getResources().getColor(R.color.color_ffffff);
		int txtColor_normal = mContext.getResources().getColor(R.color.color_202c3b);
		int bgColor_checked = mContext.getResources().getColor(R.color.color_ff524e);
		int bgColor_normal = mContext.getResources().getColor(R.color.color_a9a9ab);

		StateListDrawable sd = UIHelper.getTagBg(mContext, bgColor_checked, bgColor_normal);
		// Tests Build.VERSION.SDK_INT directly, where the other tag builders ask AppUtil.
		if (Build.VERSION.SDK_INT <= 16)
			view.setBackgroundDrawable(sd);
		else
			view.setBackground(sd);
		ColorStateList csl = UIHelper.getTagTextColor(txtColor_checked, txtColor_normal);
		view.setTextColor(csl);
		view.setTag(tagInfo);
		return view;
	}

	/**
	 * For a recycled row: the first call keeps the view's layout image, and later calls put it
	 * back, so an image set for an earlier row doesn't stay.
	 */
	public static void restoreDefaultImage(ImageView iv) {
		// The view's own id is the tag key. View.setTag(int, Object) rejects keys whose top byte
		// is below 2, which includes ids from generateViewId, so the view needs a resource id.
		Object saved = iv.getTag(iv.getId());
		// The default is wrapped in a one-element array rather than stored as the Drawable itself,
		// so a saved null drawable still counts as saved and gets restored.
		if (saved instanceof Drawable[]) {
			iv.setImageDrawable(((Drawable[]) saved)[0]);
		} else {
			iv.setTag(iv.getId(), new Drawable[] { iv.getDrawable() });
		}
	}
}
