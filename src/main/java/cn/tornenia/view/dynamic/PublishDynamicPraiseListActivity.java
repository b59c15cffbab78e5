/*
 * Shows the users who praised one dynamic post, whose id comes from the "infoid" intent extra,
 * fetched from the server 15 entries per page. onCreate, the onUpdate refresh callback and
 * onLoadmore each set the page number in mPage and then call queryPraiseReplyList. Replies arrive
 * asynchronously in mHandler, which merges them into mPraiseList. The inner adapter keeps no data
 * of its own and renders straight from that list.
 */
package cn.tornenia.view.dynamic;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.LoadMoreListView;
import cn.tornenia.view.component.PullToRefresh;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicPraiseListActivity extends BaseActivity  implements
PullToRefresh.UpdateHandle ,LoadMoreListView.LoadmoreHandle {
	/**
	 * Looked up once per activity instance from the ApplicationContext bean registry by name;
	 * every page request goes through it.
	 */
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
	private PraiseAdapter mPraiseAdapter;
	private LoadMoreListView mPraiseListView;
	/**
	 * Shared by the request side and mHandler, so the page number set before a request is still
	 * the one the handler reads when the reply arrives.
	 */
	private Pagination mPage = new Pagination();
	private List<ReplyInfoEntity> mPraiseList = new ArrayList<ReplyInfoEntity>();
	private DynamicInfo mDynamicInfo = null;
	/**
	 * Read once in onCreate, defaulting to 0 when the extra is missing, and reused by refresh and
	 * load-more.
	 */
	private int minfoid;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryPraiseReplyList) {
				System.out.println("ID_queryPraiseReplyList");
				// Only a done code of 0 is handled; any other code leaves mPraiseList and the
				// adapter untouched.
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					List<ReplyInfoEntity> praiseList = (ArrayList<ReplyInfoEntity>)msg.obj;
					// The first page replaces the list; later pages are appended to the entries already in it.
					if (mPage.getPage() == 1) {
						mPraiseList.clear();
					}
					mPraiseList.addAll(praiseList);
					// The adapter's getCount reads mPraiseList.size(), so this notification alone
					// makes the list show the merged entries.
					mPraiseAdapter.notifyDataSetChanged();
				} 
			}			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_dynamic_praise);
 		aq.id(R.id.view_head_back).clicked(mbackListener);
        
		mPraiseListView = (LoadMoreListView)findViewById(R.id.praise_listview);
		mPraiseAdapter = new PraiseAdapter(this,R.layout.activity_dynamic_detail_praise_item);
		mPraiseListView.setAdapter(mPraiseAdapter);
		// Example: page 1 with count 15 asks for the first 15 praises; one load-more then asks for
		// page 2, the next 15.
		mPage.setPage(1);
		mPage.setCount(15);
		
		minfoid = getIntent().getIntExtra("infoid", 0);
		queryPraiseReplyList(minfoid);			
	}
	 
	private void queryPraiseReplyList(int infoid) {
		try {
			recAndDynReq.queryPraiseReplyList(infoid,mPage.getPage(),mPage.getCount(),mHandler);
		} catch (NetworkException e) {
			// A NetworkException is printed and the page number is stepped back, so the list stays as it was and the same page is requested next time.
			e.printStackTrace();
			if (mPage.getPage() > 1) {
				mPage.setPage(mPage.getPage() - 1);
			}
		}
		
	}
	

	//下拉刷新
  public void onUpdate() {
	// Resetting to page 1 makes the handler clear the list before adding the reply, so a refresh
	// never duplicates entries.
	mPage.setPage(1);
	queryPraiseReplyList(minfoid);
 }
 
/**
 * Left empty; this screen does nothing with a location update or a cancelled refresh.
 */
public void onUpdate(Location loc) {
}
public void onCancel() {
}
	//点击加载更多
	public void onLoadmore() {
		// The page number is advanced before the request and stepped back if the request
		// throws.
		mPage.setPage(mPage.getPage()+1);
		queryPraiseReplyList(minfoid);
	}
	
	private View.OnClickListener mbackListener = new View.OnClickListener() { 
		public void onClick(View v) {
			PublishDynamicPraiseListActivity.this.finish();
		}
	};
   
	
	/**
	 * Declared over DynamicInfo but never given items; getCount and getView read the activity's
	 * mPraiseList instead.
	 */
	private class PraiseAdapter extends ArrayAdapter<DynamicInfo> {
		private int resourceId;
		private Context context;

		public PraiseAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.resourceId = textViewResourceId;
			this.context = context;
		}

		@Override
		public int getCount() {
			return mPraiseList.size();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
 				// Inflates only when there is no recycled row to reuse.
 				convertView = LayoutInflater.from(this.context).inflate(this.resourceId, null);
			}
			AQuery aq = new AQuery(convertView);
			ReplyInfoEntity replyInfo = mPraiseList.get(position);
						
			// The avatar is loaded only when the head value is not blank; otherwise the image view
			// is left as it was.
			if (!StringUtility.isBlank(replyInfo.getShead())) {
				String imageUrl = FileUtility.getFileURL(replyInfo.getShead(),2);
				int sex = replyInfo.getSex();
				ImageLoaderUtil.loadImageWithRound(
						aq.id(R.id.user_head).getImageView(),
						sex,
						new String[]{imageUrl});
			}
			 
			aq.id(R.id.user_name).text(replyInfo.getUsername());
			// The reply time is turned into display text by DateUtility.getStrDate.
			aq.id(R.id.reply_time).text(DateUtility.getStrDate(replyInfo.getTime()));

			return convertView;
		}

	}

    
}
