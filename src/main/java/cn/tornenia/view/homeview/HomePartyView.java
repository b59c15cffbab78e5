/*
 * Inflates the home party layout into this LinearLayout and holds fields for a list view, a party
 * list, its adapter and a pull-to-refresh view.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.party.adapter.PartyAdapter;

import java.util.ArrayList;

public class HomePartyView extends LinearLayout {
	private Context mContext;
	private ListView party_listview;
	private ArrayList<ActivityInfo> partylist = new ArrayList<ActivityInfo>();
	private PartyAdapter partyAdapter;
	private PullToRefreshView pull_refresh_view;

	public HomePartyView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.activity_home_party_view, this, true);
		// The adapter is notified only when one has been set; otherwise construction only inflates
		// the layout.
		if (partyAdapter != null) {
			partyAdapter.notifyDataSetChanged();
		}
	

	}
}
