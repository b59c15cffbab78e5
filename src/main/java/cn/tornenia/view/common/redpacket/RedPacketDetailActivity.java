/*
 * Shows one red packet's sender header, receipt summary and paged list of receivers. It also lets
 * the current user post a comment when found among the receivers without one. onCreate() reads the
 * extras and starts loadDetail(). Replies arrive on mHandler: detail data goes to showDetail(), a
 * successful comment triggers a reload from page 1, and failures step the page counter back. page,
 * isLoading and hasMore are shared by the scroll listener, loadDetail() and the handler, while
 * list collects every loaded page for DetailAdapter.
 */
package cn.tornenia.view.common.redpacket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 红包详情: 发红包的人、留言、领取情况和领取列表 (命令 10906, 分页); 领到红包的人可以留一句评论 (命令 10907).
 * 入参: packetid, userid (发红包的人), 以及可选的 username, shead, content (来自 10903 的应答).
 */
public class RedPacketDetailActivity extends BaseActivity {
	private static final String Tag = "RedPacketDetailActivity";
	private Context mContext;
	/**
	 * Fetched when the activity object is constructed, so it is ready before onCreate runs.
	 */
	private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
	/**
	 * Set to -1 when the extra is missing; packetid is sent with every detail and comment request.
	 */
	private long packetid;
	private long userid;
	/**
	 * Extras come first, and showDetail() fills from the response only the fields still blank.
	 */
	private String username;
	private String shead;
	private String content;
	private Pagination page = new Pagination(20, 1);
	/**
	 * isLoading blocks overlapping page requests while one is in flight. hasMore is set only from
	 * a response, so scrolling loads nothing until page 1 has arrived.
	 */
	private boolean isLoading = false;
	private boolean hasMore = false;
	/**
	 * Items from all loaded pages in arrival order; the list is cleared only when a page-1
	 * response arrives.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private DetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_detail);
		mContext = RedPacketDetailActivity.this;
		packetid = getIntent().getLongExtra("packetid", -1);
		userid = getIntent().getLongExtra("userid", -1);
		username = UserHelper.unicode2UTF(getIntent().getStringExtra("username"));
		shead = getIntent().getStringExtra("shead");
		content = UserHelper.unicode2UTF(getIntent().getStringExtra("content"));

		aq.id(R.id.tv_header_title).text(getString(R.string.redpacket_detail_title));
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays hidden until a response shows that the current user received the packet but has
		// not commented.
		aq.id(R.id.redpacket_detail_comment_layout).gone();
		aq.id(R.id.redpacket_detail_comment_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		showHeader();

		adapter = new DetailAdapter();
		ListView listView = (ListView) findViewById(R.id.redpacket_detail_list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底部且上一页是满的, 加载下一页
				if (hasMore && !isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					// onScroll fires repeatedly while at the bottom. The page is advanced before
					// the request, and the isLoading flag set by loadDetail() stops repeats until
					// the reply comes.
					page.setPage(page.getPage() + 1);
					loadDetail();
				}
			}
		});
		// Closed by the handler on any reply or timeout, or by loadDetail() when sending fails.
		ProgressDialogUtil.showStyle2Progerss(mContext);
		loadDetail();
	}

	private void showHeader() {
		aq.id(R.id.redpacket_detail_name).text(StringUtility.isBlank(username) ? "" : username);
		aq.id(R.id.redpacket_detail_content).text(StringUtility.isBlank(content) ? "" : content);
		if (StringUtility.isNotBlank(shead)) {
			ImageLoaderUtil.loadImageWithRound((ImageView) findViewById(R.id.redpacket_detail_head), -1, FileUtility.getFileURL(shead, 2));
		}
	}

	private void loadDetail() {
		// Set before the call so scroll events during the request cannot start another page.
		isLoading = true;
		try {
			mRedPacketRequest.getRedPacketDetail(page, packetid, mHandler);
		} catch (NetworkException e) {
			isLoading = false;
			// The scroll listener already advanced the page, so a failed send steps it back and
			// the same page is requested next time.
			rollbackPage();
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	private void rollbackPage() {
		// Never goes below 1: page 3 becomes 2, and page 1 stays 1.
		if (page.getPage() > 1) {
			page.setPage(page.getPage() - 1);
		}
	}

	private void sendComment() {
		// Trimmed first, so a comment of only spaces sends nothing and shows no message.
		String comment = aq.id(R.id.redpacket_detail_comment_et).getText().toString().trim();
		if (StringUtility.isBlank(comment)) {
			return;
		}
		try {
			ProgressDialogUtil.showStyle2Progerss(mContext);
			mRedPacketRequest.sendRedPacketComment(comment, packetid, mHandler);
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any detail reply ends loading. On failure the page is stepped back so the same page
			// is requested on the next scroll.
			if (msg.what == Command.ID_GetRedPacketDetail) {
				ProgressDialogUtil.closeDefalutProgerss();
				isLoading = false;
				if (msg.arg1 == 0) {
					showDetail((JSONObject) msg.obj);
				} else {
					rollbackPage();
					UIHelper.showToast(mContext, R.string.redpacket_invalid);
				}
			} else if (msg.what == Command.ID_SendRedPacketComment) {
				ProgressDialogUtil.closeDefalutProgerss();
				if (msg.arg1 == 0) {
					// The box is hidden right away; the reload from page 1 then decides again,
					// from the server data, whether it shows.
					aq.id(R.id.redpacket_detail_comment_et).text("");
					aq.id(R.id.redpacket_detail_comment_layout).gone();
					UIHelper.showToast(mContext, R.string.redpacket_detail_comment_ok);
					// 重新加载以显示评论
					page.setPage(1);
					loadDetail();
				} else {
					UIHelper.showToast(mContext, R.string.redpacket_detail_comment_fail);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				ProgressDialogUtil.closeDefalutProgerss();
				// A timeout can belong to either request, so the page is stepped back only when a
				// detail load was in flight.
				if (isLoading) {
					rollbackPage();
				}
				isLoading = false;
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
		}
	};

	private void showDetail(JSONObject body) {
		LogUtil.info(Tag, "detail = " + body);
		// A page-1 response replaces the list, so the reload after commenting rebuilds it instead
		// of appending duplicates.
		if (page.getPage() == 1) {
			list.clear();
		}
		if (StringUtility.isBlank(content)) {
			content = UserHelper.unicode2UTF(JSONHelper.getString(body, "content", ""));
		}
		if (StringUtility.isBlank(username)) {
			username = UserHelper.unicode2UTF(JSONHelper.getString(body, "username", ""));
		}
		if (StringUtility.isBlank(shead)) {
			shead = JSONHelper.getString(body, "shead", "");
		}
		showHeader();
		// 金额以分为单位
		int num = JSONHelper.getInt(body, "num", 0);
		int numrecv = JSONHelper.getInt(body, "numrecv", 0);
		int amount = JSONHelper.getInt(body, "amount", 0);
		int amountrecv = JSONHelper.getInt(body, "amountrecv", 0);
		// Amounts are divided by 100 before formatting; for example, amountrecv 1250 and amount
		// 2000 become 12.5 and 20.0.
		aq.id(R.id.redpacket_detail_summary).text(String.format(getString(R.string.redpacket_detail_summary),
				numrecv, num, UIHelper.changeToDecimal2(amountrecv / 100d), UIHelper.changeToDecimal2(amount / 100d)));

		JSONArray array = JSONHelper.getJSONArray(body, "list", new JSONArray());
		boolean received = false;
		boolean commented = false;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped.
			if (item == null) {
				continue;
			}
			list.add(item);
		}
		// Scans the whole accumulated list, not just this page, so a receipt on an earlier page
		// still counts. With several matches, the last one decides commented and the shown amount.
		for (JSONObject item : list) {
			if (JSONHelper.getLong(item, "userid", 0L) == SysInfo.getUserid()) {
				received = true;
				commented = StringUtility.isNotBlank(JSONHelper.getString(item, "comment", ""));
				aq.id(R.id.redpacket_detail_mymoney).text(String.format(getString(R.string.redpacket_detail_money),
						UIHelper.changeToDecimal2(JSONHelper.getInt(item, "money", 0) / 100d)));
			}
		}
		// A page at least page.getCount() long means another page may follow. A shorter page, such
		// as an empty one, ends paging.
		hasMore = array.length() >= page.getCount();
		// 领到红包且还没评论过的人可以评论
		if (received && !commented) {
			aq.id(R.id.redpacket_detail_comment_layout).visible();
		} else {
			aq.id(R.id.redpacket_detail_comment_layout).gone();
		}
		adapter.notifyDataSetChanged();
	}

	private class DetailAdapter extends BaseAdapter {
		/**
		 * The time field holds seconds, so getView multiplies it by 1000 before building the Date.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_redpacket_detail, parent, false);
			}
			JSONObject item = list.get(position);
			((TextView) convertView.findViewById(R.id.redpacket_detail_item_name)).setText(
					UserHelper.unicode2UTF(JSONHelper.getString(item, "username", "")));
			((TextView) convertView.findViewById(R.id.redpacket_detail_item_money)).setText(String.format(
					getString(R.string.redpacket_detail_money), UIHelper.changeToDecimal2(JSONHelper.getInt(item, "money", 0) / 100d)));
			((TextView) convertView.findViewById(R.id.redpacket_detail_item_time)).setText(
					format.format(new Date(JSONHelper.getLong(item, "time", 0L) * 1000)));
			String comment = UserHelper.unicode2UTF(JSONHelper.getString(item, "comment", ""));
			TextView commentView = (TextView) convertView.findViewById(R.id.redpacket_detail_item_comment);
			commentView.setText(comment);
			// Rows are recycled, so the comment visibility and head image are reset on every call,
			// and the image is cleared when there is no head.
			commentView.setVisibility(StringUtility.isBlank(comment) ? View.GONE : View.VISIBLE);
			String head = JSONHelper.getString(item, "shead", "");
			if (StringUtility.isNotBlank(head)) {
				ImageLoaderUtil.loadImageWithRound((ImageView) convertView.findViewById(R.id.redpacket_detail_item_head), -1, FileUtility.getFileURL(head, 2));
			} else {
				((ImageView) convertView.findViewById(R.id.redpacket_detail_item_head)).setImageDrawable(null);
			}
			return convertView;
		}
	}
}
