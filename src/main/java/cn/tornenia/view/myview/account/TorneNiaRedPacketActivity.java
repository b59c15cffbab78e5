/*
 * Lists the red packets the user received or sent in two tabs, loading them from RedPacketRequest
 * 20 at a time as the list is scrolled to its end. switchTab clears the items, resets paging and
 * starts the first load. loadMore sends one request at a time and wraps mHandler in a per-request
 * handler, so only the newest request's reply reaches mHandler. mHandler appends the page, decides
 * from its size whether more pages exist and advances the page number. Tapping a row opens
 * RedPacketDetailActivity with the packet id and the owning user.
 */
package cn.tornenia.view.myview.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.redpacket.RedPacketDetailActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 约局红包：我收到的 (10909) 和我发出的 (10908) 红包, 分页; 点一条看红包详情
 */
public class TorneNiaRedPacketActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAGE_COUNT = 20;

	/** true: 收到的红包, false: 发出的红包 */
	private boolean showReceived = true;
	private Pagination pagination = new Pagination(PAGE_COUNT, 1);
	/**
	 * True while a request is in flight; loadMore sends nothing more until a reply, a timeout or a
	 * send failure clears it.
	 */
	private boolean loading = false;
	private boolean hasMore = true;
	/**
	 * Incremented for each request; a reply whose captured number no longer matches is dropped.
	 */
	private int requestSeq = 0;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private RedPacketAdapter adapter;

	private RedPacketRequest redPacketReq = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_QueryRedPacketSendList || msg.what == Command.ID_QueryRedPacketReceiveList) {
				// 切换了页签后, 另一个页签的迟到应答不再显示
				if ((msg.what == Command.ID_QueryRedPacketReceiveList) != showReceived) {
					return;
				}
				loading = false;
				// A failed reply clears loading but leaves the page number unchanged, so the next
				// scroll to the end retries the same page.
				if (msg.arg1 == Constants.DONECODE_SUCCESS && msg.obj instanceof JSONObject) {
					JSONArray array = JSONHelper.getJSONArray((JSONObject) msg.obj, "list", new JSONArray());
					for (int i = 0; i < array.length(); i++) {
						items.add((JSONObject) JSONHelper.getObject(array, i));
					}
					// A full page means more may follow: 20 rows keep hasMore true, while 7 rows
					// mark this page as the last one.
					hasMore = array.length() >= PAGE_COUNT;
					pagination.setPage(pagination.getPage() + 1);
					adapter.notifyDataSetChanged();
				}
				// Updated after every reply for the current tab, so a failed first load also shows
				// the empty text.
				aq.id(R.id.tv_redpacket_empty).visibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				loading = false;
				UIHelper.showToast(TorneNiaRedPacketActivity.this, R.string.network_disabled);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tornenia_redpacket);
		aq.id(R.id.tv_header_title).text(R.string.account_party_redpacket);
		aq.id(R.id.iv_header_back).clicked(this);
		aq.id(R.id.tv_redpacket_received).clicked(this);
		aq.id(R.id.tv_redpacket_sent).clicked(this);

		ListView listView = (ListView) findViewById(R.id.lv_redpacket);
		adapter = new RedPacketAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row becomes visible. The totalItemCount check stops an empty
				// list from firing; switchTab requests the first page itself.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = items.get(position);
				// Received rows take the sender from tuserid, while sent rows belong to the
				// current user, whose name is also passed.
				long owner = showReceived ? JSONHelper.getLong(item, "tuserid", 0L) : SysInfo.getUserid();
				Intent intent = new Intent(TorneNiaRedPacketActivity.this, RedPacketDetailActivity.class);
				intent.putExtra("packetid", JSONHelper.getLong(item, "packetid", 0L));
				intent.putExtra("userid", owner);
				intent.putExtra("content", JSONHelper.getString(item, "content", ""));
				if (!showReceived) {
					intent.putExtra("username", SysInfo.getLoginUsername());
				}
				startActivity(intent);
			}
		});
		switchTab(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		case R.id.tv_redpacket_received:
			switchTab(true);
			break;
		case R.id.tv_redpacket_sent:
			switchTab(false);
			break;
		default:
			break;
		}
	}

	private void switchTab(boolean received) {
		showReceived = received;
		aq.id(R.id.tv_redpacket_received).getTextView().setSelected(received);
		aq.id(R.id.tv_redpacket_sent).getTextView().setSelected(!received);
		items.clear();
		adapter.notifyDataSetChanged();
		// A fresh Pagination restarts at page 1. Clearing loading lets the new tab's request go
		// out even while the old tab's is pending; the old reply is then dropped by the sequence
		// check.
		pagination = new Pagination(PAGE_COUNT, 1);
		hasMore = true;
		loading = false;
		loadMore();
	}

	private void loadMore() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		// Both queries ask for the current calendar year only.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		final int seq = ++requestSeq;
		Handler replyHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 只处理最新一次请求的应答
				if (seq == requestSeq) {
					mHandler.handleMessage(msg);
				}
			}
		};
		try {
			if (showReceived) {
				redPacketReq.queryRedPacketReceiveList(year, pagination, replyHandler);
			} else {
				redPacketReq.queryRedPacketSendList(year, pagination, replyHandler);
			}
		} catch (NetworkException e) {
			loading = false;
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private class RedPacketAdapter extends ArrayAdapter<JSONObject> {
		public RedPacketAdapter(Context context, List<JSONObject> objects) {
			super(context, R.layout.item_tornenia_redpacket, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.item_tornenia_redpacket, parent, false);
			JSONObject item = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.tv_redpacket_item_title);
			TextView money = (TextView) view.findViewById(R.id.tv_redpacket_item_money);
			TextView time = (TextView) view.findViewById(R.id.tv_redpacket_item_time);
			long seconds;
			int fen;
			if (showReceived) {
				// 收到的: 发红包的人, 抢到的金额
				title.setText(UserHelper.unicode2UTF(JSONHelper.getString(item, "username", "")));
				fen = JSONHelper.getInt(item, "money", 0);
				seconds = JSONHelper.getLong(item, "time", 0L);
			} else {
				// 发出的: 红包内容, 总金额, 已领个数/总个数
				title.setText(UserHelper.unicode2UTF(JSONHelper.getString(item, "content", ""))
						+ "  " + JSONHelper.getInt(item, "numrecv", 0) + "/" + JSONHelper.getInt(item, "num", 0));
				fen = JSONHelper.getInt(item, "amount", 0);
				seconds = JSONHelper.getLong(item, "createtime", 0L);
			}
			// Amounts are in hundredths, so 850 is formatted from 8.5.
			money.setText(UIHelper.changeToDecimal2(fen / 100.0));
			// Times arrive in seconds and are turned into milliseconds before formatting.
			time.setText(DateUtility.formatLongDate(seconds * 1000L, "yyyy-MM-dd HH:mm"));
			return view;
		}
	}
}
