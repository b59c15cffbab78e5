/*
 * Lists a user's parties (ActivityInfo), each row with a cover image, a label, a start time and a
 * theme, and handles every tap through one shared listener keyed by view id. If the listed user is
 * the signed-in one, the label is the party-code text and tapping it opens the QR code screen with
 * the ticket. Otherwise the label is the party name and tapping it opens the detail screen.
 * Tapping the cover opens the detail screen using the activity id kept as the cover's tag. That
 * tag also tells a recycled row whether its image is already showing.
 */
package cn.tornenia.view.myview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.party.PartyDetailActivity_3_0;
import cn.tornenia.view.party.QRCodeActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;

/*
 * list adapter for a user's parties
 * 
 */
public class MeViewPartyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The user whose parties are listed. Its id and status decide the labels and where taps go;
	 * update replaces it.
	 */
	UserInfo userInfo = null;
	private Context context;
	private ArrayList<ActivityInfo> sublist;
	
	public MeViewPartyAdapter(Context context, ArrayList<ActivityInfo>sublist,UserInfo userInfo) {
		this.sublist = sublist;
		this.userInfo = userInfo;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void update(UserInfo user){
		userInfo = user;
	}

	@Override
	public int getCount() {
		return sublist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return sublist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_user_partyitem, null);
		}
		AQuery aq = new AQuery(convertView);
		ActivityInfo info = (ActivityInfo)getItem(position);

		// A party with no cover clears the image, so a recycled row does not keep an earlier
		// party's picture.
		if(!StringUtil.isNullOrEmpty(info.getCover())){
			String photoUrl = FileUtility.getFileURL(info.getCover(), 2);
			ImageView cover = aq.id(R.id.user_partyitem_cover).getImageView();
			// the cover's tag holds the activity id whose image is already shown
			if(cover.getTag()==null||info.getActivityid() != (Long)cover.getTag()){
				// For example, a row rebound to activity 7 whose cover tag is already 7 skips the
				// load, while a tag of 5 triggers it.
				ImageLoaderUtil.loadImage(cover, null, 
						new String[]{ photoUrl });
			}
		}else{
			aq.id(R.id.user_partyitem_cover).getImageView().setImageDrawable(null);
		}
		// Both branches set the same start time; only the label text differs.
		if (userInfo.getUserid()==SysInfo.getUserid()) {
			aq.id(R.id.user_partyitem_ticket).text(R.string.lb_party_code);
			aq.id(R.id.user_partyitem_ticket_time).text(info.getFormatStarttime());			
		}else{
			aq.id(R.id.user_partyitem_ticket).text(info.getActivityname());
			aq.id(R.id.user_partyitem_ticket_time).text(info.getFormatStarttime());
		}

		aq.id(R.id.user_partyitem_theme).text(info.getTheme());
		// The row gets the whole ActivityInfo as its tag, but the cover gets only the Long id, and
		// the listener casts each tag by the view's id.
		aq.id(R.id.user_partyitem_ticket_rl).tag(info);
		aq.id(R.id.user_partyitem_ticket_rl).clicked(clickListener);
		// The tag is set after the load check, so the next bind compares against this activity.
		aq.id(R.id.user_partyitem_cover).tag(info.getActivityid());
		aq.id(R.id.user_partyitem_cover).clicked(clickListener);

		return convertView;
	}

	/**
	 * A status of 0 blocks both taps with a toast: the forbidden message for the signed-in user's
	 * own list, otherwise errmsg_101012. Otherwise a cover tap builds a new ActivityInfo holding
	 * only the id and opens the detail screen. A row tap opens the code screen on the user's own
	 * list and the detail screen on anyone else's.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getTag()!=null){
				if (userInfo.getStatus() == 0) {
					if (userInfo.getUserid() == SysInfo.getUserid()) {
						UIHelper.showToast(context, R.string.errmsg_userid_forbiden); 
					}else{
						UIHelper.showToast(context, R.string.errmsg_101012); 
					}
				}else{
					if(v.getId() == R.id.user_partyitem_cover){
						long activityId = (Long) v.getTag();
						ActivityInfo info = new ActivityInfo();
						info.setActivityid(activityId);
						gotoDetail(info);
					}else if(v.getId() == R.id.user_partyitem_ticket_rl){
						ActivityInfo info = (ActivityInfo)v.getTag();
						if (userInfo.getUserid() == SysInfo.getUserid()) {
							gotoCode(info);
						}else{
							gotoDetail(info);
						}
					}
				}

			}

		}
	};

	/**
	 * Starts PartyDetailActivity_3_0 with the ActivityInfo under the extra "activityid" and
	 * request code 0. The context must be an Activity.
	 */
	private void gotoDetail(ActivityInfo info){

		final Intent intent = new Intent(context, PartyDetailActivity_3_0.class);			
		intent.putExtra("activityid", info);
		((Activity)context).startActivityForResult(intent,0);
	}
	/**
	 * Starts QRCodeActivity with only the party's ticket, under "ticket".
	 */
	private void gotoCode(ActivityInfo info){
		final Intent intent = new Intent(context, QRCodeActivity.class);			
		intent.putExtra("ticket", info.getTicket());
		((Activity)context).startActivityForResult(intent,0); 
	}
}
