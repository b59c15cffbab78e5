/*
 * Shows one user's posts in a paged list, lets that user delete their own posts, and lets a viewer
 * praise a post or open a chat with its author. onViewCreated takes the target user id from the
 * host activity's intent, falling back to the signed-in user, then builds the adapter, reads the
 * user record from the local database and asks for the first page. Every request reports back
 * through the single handler, which dispatches on msg.what. refreshFlag and page are shared
 * between the request methods and the handler, so a reply knows whether to replace or append.
 * Praise replies are matched to items through the praisingItems queue.
 */
package cn.tornenia.view.myview;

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

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.MathUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.common.interf.OnRefreshListener;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomListView;
import cn.tornenia.view.dynamic.adapter.DynamicAdapter2;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;

import com.pub.recorder.VideoPlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MsDynamicFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private final String Tag = MsDynamicFragment.class.getSimpleName();
	private Pagination page = new Pagination(5, 1);
	/**
	 * Stays 0 when the intent has no "tuserid" extra; onViewCreated then replaces it with the
	 * signed-in user's id.
	 */
	private long tuserid = 0;

	private Context context;

	/**
	 * Mode of the latest list query, read by the handler when the reply arrives, so callers must
	 * set it before queryDynamicInfoList.
	 */
	private int refreshFlag = Constants.REQ_MODE_REFRESH;

	private DynamicAdapter2 dynamicAdapter;
	/**
	 * The adapter is built on this same list, so the handler changes it in place and calls
	 * notifyDataSetChanged instead of replacing it.
	 */
	private List<DynamicInfo> dataDynamic = null;

	/**
	 * Post whose delete request is pending; only one is held, and the delete reply removes exactly
	 * this object.
	 */
	private DynamicInfo dynamicInfoDel = null;

	// 用户信息
	private UserInfo tuserInfo = null;

	private CustomListView clv_dynamic_myspace;

	/**
	 * Items praised and waiting for their reply, in request order. An item that a refresh has
	 * replaced is still updated, but no longer shown.
	 */
	private LinkedList<DynamicInfo> praisingItems = new LinkedList<DynamicInfo>();

	public MsDynamicFragment(){
		
	}

	private OnRefreshListener onRefreshListener;

	/**
	 * onScroll pauses videos only while this equals the touch-scroll state, so flings leave
	 * playback alone.
	 */
	private int scrollState_ = 0;// 滑动状态

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_ms_dynamic, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();

		Intent intent = getActivity().getIntent();
		tuserid = intent.getLongExtra("tuserid", 0);

		if (tuserid == 0) {
			tuserid = SysInfo.getUserid();
		}

		hiStr = context.getResources().getStringArray(R.array.array_hi);

		clv_dynamic_myspace = (CustomListView) aq.id(
				R.id.clv_dynamic_myspace).getView();

		dataDynamic = new ArrayList<DynamicInfo>();

		// The adapter's third argument is true only when the viewed user is the signed-in user.
		if (tuserid == SysInfo.getUserid()) {
			dynamicAdapter = new DynamicAdapter2(getActivity(), dataDynamic,
					true);
		} else {
			dynamicAdapter = new DynamicAdapter2(getActivity(), dataDynamic,
					false);
		}
		dynamicAdapter.seOnClickListener(mDynamicItemClickListener);
		// recAndDynReq and handler are field initializers, which run when the fragment is
		// constructed, so both are set here although they are declared further down.
		dynamicAdapter.setVideoInfo(recAndDynReq, handler);
		clv_dynamic_myspace.setAdapter(dynamicAdapter);

		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(context);
		dbUserInfoAdapter.open();
		// Read once; the handler stamps this record onto every post of every page, since all posts
		// in the list belong to this one user.
		tuserInfo = dbUserInfoAdapter.getUserInfoById(tuserid);
		dbUserInfoAdapter.close();

		clv_dynamic_myspace.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {

				scrollState_ = scrollState;

			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (scrollState_ == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int[] listViewScreenLocation = new int[2];
					absListView.getLocationOnScreen(listViewScreenLocation);// 方法执行后两个int值会一次放入数组内形成x，y坐标

					// Pause any playing video whose item is partly scrolled out of the list
					for (int i = 0; i < absListView.getChildCount(); i++) {
						int[] listItemLocation = new int[2];
						absListView.getChildAt(i).getLocationOnScreen(
								listItemLocation);
						// True when the child's top is above the list's top or its bottom is below
						// the list's bottom; e.g. list at y=100 with height 800 ends at 900, a
						// child at y=850 with height 100 ends at 950, so it is partly hidden.
						if (listItemLocation[1] < listViewScreenLocation[1]
								|| (listViewScreenLocation[1] + absListView
										.getHeight()) < (absListView
										.getChildAt(i).getHeight() + listItemLocation[1])) {

							// Child index plus firstVisibleItem gives the adapter position;
							// getChildAt counts only visible rows.
							int type = dynamicAdapter.getItemViewType(i
									+ firstVisibleItem);
							// 1 is the adapter's video item type
							if (type == 1) {
								VideoPlayer videoPlayer = (VideoPlayer) absListView
										.getChildAt(i).findViewById(
												R.id.dynamic_video);

								if (videoPlayer.getVisibility() == View.VISIBLE) {
									if (videoPlayer.isPlaying()) {
										videoPlayer.pause();
									}
								}
							}
						}
					}
				}

			}

		});

		clv_dynamic_myspace.setOnItemClickListener(this);

		queryDynamicInfoList();

	}

	/**
	 * 点赞动态项
	 * 
	 * @param v
	 */
	private void praiseDynamicItem(View v) {
		// The clicked button's tag holds the post's index in dataDynamic.
		int pos = (Integer) v.getTag();
		DynamicInfo dynamicInfo = dataDynamic.get(pos);

		if (dynamicInfo != null) {
			// Remembered so the sendDynamicReply reply, or the timeout, takes this item.
			praisingItems.add(dynamicInfo);
			try {
				recAndDynReq.sendDynamicReply(dynamicInfo.getInfoid(),
						dynamicInfo.getUserInfo().getUserid(), 0, "", handler);
			} catch (NetworkException e) {
				UIHelper.showToast(context, R.string.network_disabled);
			}

		}

	}

	/**
	 * 跳到聊天
	 * 
	 * @param v
	 */
	private void gotoUserChat(View v) {

		int pos = (Integer) v.getTag();
		DynamicInfo dynamicInfo = dataDynamic.get(pos);

		if (dynamicInfo != null) {

			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("buddyid", dynamicInfo.getUserInfo().getUserid());
			intent.putExtra("buddyname", dynamicInfo.getUserInfo()
					.getUsername());
			context.startActivity(intent);

		}

	}

	/**
	 * 更新
	 */
	public void update() {
		// A refresh always restarts at page 1, and the reply clears the list first.
		refreshFlag = Constants.REQ_MODE_REFRESH;
		page.setPage(1);
		queryDynamicInfoList();
	}

	/**
	 * 加载
	 */
	public void loadMore() {
		refreshFlag = Constants.REQ_MODE_INCREASE;
		// The page is advanced before the request; both failure paths step it back so the next
		// loadMore asks for the same page again.
		page.setPage(page.getPage() + 1);
		queryDynamicInfoList();
	}

	private void queryDynamicInfoList() {
		JSONObject body = new JSONObject();
		// Body example: {"tuserid": 42, "page": 2, "count": page.getCount()}.
		JSONHelper.putLong(body, "tuserid", tuserid);
		JSONHelper.putInt(body, "page", page.getPage());
		JSONHelper.putInt(body, "count", page.getCount());

		WSRequest wsRequest = (WSRequest) ApplicationContext
				.getBean("wsRequest");
		try {
			// The reply arrives on handler with what equal to
			// Command.ID_queryDynamicInfoList_Target.
			wsRequest.excute(new HttpCMParameter("/service/excute",
					Command.ID_queryDynamicInfoList_Target, handler, HttpMethod.POST, body));
		} catch (NetworkException e) {
			if (refreshFlag == Constants.REQ_MODE_INCREASE) {
				page.setPage(page.getPage() - 1);
			}
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		// A null listener is rejected; the handler still checks for null because no listener may
		// have been set at all.
		if (listener == null)
			throw new NullPointerException();

		this.onRefreshListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final DynamicInfo info = (DynamicInfo) parent
				.getItemAtPosition(position);
		// Only the signed-in user viewing their own posts gets the delete menu.
		if (info != null && tuserid == SysInfo.getUserid()) {
			String[] items1 = new String[] { context
					.getString(R.string.lb_image_delete), };
			CustomAlert.showAlert(context, context.getResources().getString(
					R.string.lb_select), items1, null,new CustomAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					if (whichButton == 0) {
						try {
							ProgressDialogUtil.showDefaultProgerss(context,
									"正在删除，请稍等");
							// Set before the request so the reply knows which post to drop;
							// cleared when the request cannot be sent.
							dynamicInfoDel = info;
							recAndDynReq.deleteDynamicInfo(info.getInfoid(),
									handler);
						} catch (NetworkException e) {
							ProgressDialogUtil.closeDefalutProgerss();
							dynamicInfoDel = null;
							UIHelper.showToast(context, R.string.network_disabled);
						}

					}
				}
			}, null);
		}
	}

	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");

	private String[] hiStr = null;

	private Handler handler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			if (msg.what == Command.ID_queryDynamicInfoList_Target) {
				if (msg.arg1 == 0) {
					List<DynamicInfo> data = (List<DynamicInfo>) msg.obj;
					// Every post on the page gets the record loaded in onViewCreated.
					if (data.size() > 0) {
						for (DynamicInfo dynamicInfo : data) {
							dynamicInfo.setUserInfo(tuserInfo);
						}
					}
					// Refresh replaces the list and scrolls to the top; the listener gets true for
					// a refresh and false for an appended page.
					if (refreshFlag == Constants.REQ_MODE_REFRESH) {
						dataDynamic.clear();
						dataDynamic.addAll(data);
						clv_dynamic_myspace.setSelection(0);

						if (onRefreshListener != null) {
							onRefreshListener.onRefreshComepelte(true);
						}
					} else if (refreshFlag == Constants.REQ_MODE_INCREASE) {
						dataDynamic.addAll(data);

						if (onRefreshListener != null) {
							onRefreshListener.onRefreshComepelte(false);
						}
					}
					dynamicAdapter.notifyDataSetChanged();
				}
			}else if (msg.what == Command.ID_deleteDynamicInfo) {
				// The progress dialog is closed on every delete reply, success or not.
				ProgressDialogUtil.closeDefalutProgerss();
				if (msg.arg1 == 0) {
					if(dynamicInfoDel != null){
						// Removes the object held since the menu click; a refresh in between can
						// leave it no longer present in the list.
						dataDynamic.remove(dynamicInfoDel);
						dynamicAdapter.notifyDataSetChanged();
						UIHelper.showToast(context, context.getString(R.string.lb_publish_delete_dynamic));
					}
				}

			} else if (msg.what == Command.ID_sendDynamicReply) {
				System.out.println("ID_sendDynamicReply");
				int donecode = msg.arg1;
				// Polled before the result code is checked, so a failed reply also uses up its
				// entry and later replies stay paired with their own posts.
				DynamicInfo dynamicInfo = praisingItems.poll();
				if (donecode == 0) {
					int replyid = msg.arg2;
					if (dynamicInfo != null) {
						dynamicInfo.setPraiseid(replyid);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise() + 1);
						dynamicAdapter.notifyDataSetChanged();

						PrivateChatHelper chatHelper = new PrivateChatHelper();
						// After a successful praise, a random greeting from the array_hi resource
						// is sent as a private message to the post's author.
						String content = hiStr[MathUtil.getRandom(hiStr.length - 1)];
						chatHelper.sendPrivateMessage(0, content,
								dynamicInfo.getUserInfo().getUserid(), false);
					}

				} else if (donecode == 108061) {
					UIHelper.showToast(context, context.getString(R.string.lb_dynamic_not_exist));
				} else if (donecode == 108062) {
					UIHelper.showToast(context, context.getString(R.string.lb_dynamic_deleted));
				} else if (donecode == 108064) {
					UIHelper.showToast(context, context.getString(R.string.lb_publish_dynamic_illgal));
				}

			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (msg.arg2 == Command.ID_sendDynamicReply) {
					// A timed-out praise drops its queued entry too, keeping the queue aligned
					// with later replies.
					praisingItems.poll();
				}
				// A timeout (what 1011, arg1 network failure, arg2 the request id): a failed list
				// query still ends the listener's indicator in the same mode, and a failed delete
				// closes its progress dialog.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					if (msg.arg2 == Command.ID_queryDynamicInfoList_Target) {
						if (refreshFlag == Constants.REQ_MODE_INCREASE) {
							page.setPage(page.getPage() - 1);
						}
						if (onRefreshListener != null) {
							if (refreshFlag == Constants.REQ_MODE_REFRESH) {
								onRefreshListener.onRefreshComepelte(true);
							} else if (refreshFlag == Constants.REQ_MODE_INCREASE) {
								onRefreshListener.onRefreshComepelte(false);
							}
						}
					}else if(msg.arg2 == Command.ID_deleteDynamicInfo){
						ProgressDialogUtil.closeDefalutProgerss();
					}
				}

			}
		}
	};

	private View.OnClickListener mDynamicItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Buttons inside list rows share this listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.btn_chat:
				gotoUserChat(v);
				break;
			case R.id.btn_hi:
				praiseDynamicItem(v);
				break;
			default:
				break;
			}
		}
	};

}
