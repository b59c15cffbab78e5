/*
 * Shows a pull-to-refresh list of nearby users, fetched page by page through a location request
 * and cached in the local user database. The first post after the view is created, or a swipe with
 * a successful location fix, calls update(), which resets to page 1. Reaching the end of the list
 * calls loadmore(), which advances the page. Both set the shared mode field before
 * requestPersonNearbyData() sends the query. Replies arrive on mHandler, which reads mode to
 * decide whether to replace or append the list and the cached rows, and rolls the page back when a
 * load-more fails. Row taps open chat for friends and the user's space for anyone else, while
 * follow replies update the local attention table.
 */
package cn.tornenia.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.NearByUserinfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up through the aq helper inherited from BaseFragment, so initView can only run
 * once the fragment's view exists.
 */
public class NearByUserFragment extends BaseFragment {
    private final String Tag = "NearUserListActivity";
    private Context context;
    private SwipeRefreshLayoutWithLocation swipeRefresh;
    private ListView mListView = null;// 用户列表
    private NearUserListAdapter_3_0 mUserListAdapter;
    /**
     * Shared paging cursor: update() sets it to page 1, loadmore() adds one, and the failure paths
     * subtract one so a retried load-more asks for the same page again.
     */
    private Pagination page = new Pagination(10, 1);
    /**
     * Records whether the request in flight is a refresh or a load-more. The handler reads it only
     * when the reply arrives, so starting another request first changes how the earlier reply is
     * applied.
     */
    private int mode = Constants.REQ_MODE_REFRESH;
    private UserInfo myInfo = null;
    private List<NearByUserinfo> mListItems;
    private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
    private UserInfoAdapter dbUserInfoAdapter = null;
    /**
     * Follow state for tUserInfo: it is flipped after each successful follow or unfollow reply and
     * decides which of the two the handler records.
     */
    private boolean isAttention;// 是否已关注
    private UserInfo tUserInfo;

    /**
     * Receives the replies of the nearby query and the follow request and dispatches on msg.what;
     * arg1 carries the result code and obj the payload.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Command.ID_queryUserListNearby) {
                if (msg.arg1 == Constants.DONECODE_SUCCESS) {
                    List<NearByUserinfo> userList = (List<NearByUserinfo>) msg.obj;
                    dbUserInfoAdapter.open();
                    // A refresh clears the cached nearby users and the in-memory list before the
                    // new page is added, so after pages 1 and 2 (20 items) a refresh leaves just
                    // the 10 new ones. A load-more keeps both and appends.
                    if (mode == Constants.REQ_MODE_REFRESH) {
                        dbUserInfoAdapter.clearUsersNearby();
                        swipeRefresh.setRefreshing(false);
                        mListItems.clear();
                    } else if (mode == Constants.REQ_MODE_INCREASE) {
                        swipeRefresh.setLoadMore(false);
                    }
                    // The page is saved while the database is open; the adapter is notified only
                    // after the shared mListItems has been filled.
                    dbUserInfoAdapter.saveUsersNearby(userList);
                    dbUserInfoAdapter.close();
                    mListItems.addAll(userList);
                    mUserListAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == Command.ID_sendAttention) {
                if (msg.arg1 == Constants.DONECODE_SUCCESS) {// 关注成功或者取消关注成功
                    // True here means the reply confirms an unfollow, so the local attention row
                    // for this pair of users is deleted. Otherwise a new AttentionInfo is copied
                    // from tUserInfo and stored.
                    if (isAttention) {// 取消关注

                        dbUserInfoAdapter.open();
                        dbUserInfoAdapter.deleteUserAttention(tUserInfo.getUserid(),
                                SysInfo.getUserid());
                        dbUserInfoAdapter.close();
                        UIHelper.showToast(context, R.string.cancel_attention_success);
                    } else {// 关注成功
                        AttentionInfo attentionInfo = new AttentionInfo();
                        attentionInfo.setUserid(tUserInfo.getUserid());
                        attentionInfo.setContract(tUserInfo.getContract());
                        attentionInfo.setStatus(tUserInfo.getStatus());
                        // The creation time is kept in seconds, so 12,345 ms becomes 12.
                        attentionInfo.setCreatetime(System.currentTimeMillis() / 1000);
                        attentionInfo.setSex(tUserInfo.getSex());
                        attentionInfo.setShead(tUserInfo.getShead());
                        attentionInfo.setUsername(tUserInfo.getUsername());

                        dbUserInfoAdapter.open();
                        dbUserInfoAdapter.saveAttentions(attentionInfo, SysInfo.getUserid());
                        dbUserInfoAdapter.close();
                        UIHelper.showToast(context, R.string.attention_user_success);
                    }
                    // Flips the stored state, true to false and false to true, so the next reply
                    // is read the other way.
                    isAttention = !isAttention ? true : false;
                    mUserListAdapter.notifyDataSetChanged();

                } else if (msg.arg1 == 102221) {
                    UIHelper.showToast(context, R.string.attention_user_already);
                    AttentionInfo attentionInfo = new AttentionInfo();
                    attentionInfo.setUserid(tUserInfo.getUserid());
                    attentionInfo.setContract(tUserInfo.getContract());
                    attentionInfo.setStatus(tUserInfo.getStatus());
                    attentionInfo.setCreatetime(System.currentTimeMillis() / 1000);
                    attentionInfo.setSex(tUserInfo.getSex());
                    attentionInfo.setShead(tUserInfo.getShead());
                    attentionInfo.setUsername(tUserInfo.getUsername());
                    dbUserInfoAdapter.open();
                    dbUserInfoAdapter.saveAttentions(attentionInfo, SysInfo.getUserid());
                    dbUserInfoAdapter.close();
                    mUserListAdapter.notifyDataSetChanged();


                }
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {// 网络错误，提示用户检查网络
                // The refresh spinner is stopped; a failed load-more also resets its indicator and page.
                if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    UIHelper.showToast(context, R.string.network_disabled);
                    swipeRefresh.setRefreshing(false);
                    if (mode == Constants.REQ_MODE_INCREASE) {
                        swipeRefresh.setLoadMore(false);
                        page.setPage(page.getPage() - 1);
                    }
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Reads the UserInfo from the tapped row's tag, so the row view must be tagged with one or the
     * cast fails. It then checks the friend table and opens ChatActivity with buddyid, buddyname
     * and SRC 0 for a friend, or OtherSpaceActivity with tuserid for anyone else.
     */
    private AdapterView.OnItemClickListener personClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo p = (UserInfo) view.getTag();
            Intent intent = new Intent();

            dbUserInfoAdapter.open();
            boolean isFriend = dbUserInfoAdapter.isFriend(p.getUserid(), SysInfo.getUserid());
            dbUserInfoAdapter.close();
            if (isFriend) {// 已是好友
                intent.setClass(context, ChatActivity.class);
                intent.putExtra("buddyid", p.getUserid());
                intent.putExtra("buddyname", p.getUsername());
                intent.putExtra("SRC", 0);
            } else {// 未是好友，跳转到他人空间
                intent.setClass(context, OtherSpaceActivity.class);
                intent.putExtra("tuserid", p.getUserid());
            }
            context.startActivity(intent);
        }
    };

    /**
     * Shared by the head, attention and back views, but only a civ_userhead click does anything:
     * it opens the space of the UserInfo stored in that view's tag.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserInfo u;
            switch (v.getId()) {

                case R.id.civ_userhead://点击头像 跳转到个人空间
                    u = (UserInfo) v.getTag();
                    gotoUserSpace(u.getUserid());
                    break;


            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.activity_nearby_3_0, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be set first, because initView and initData both pass it to the adapter and
        // the database.
        context = getActivity();
        initView();
        initData();
    }

    private void initView() {
        swipeRefresh = (SwipeRefreshLayoutWithLocation)aq.id(R.id.swipe_near_by).getView();

        aq.id(R.id.tv_header_title).text(R.string.lb_publish_fujin);

        // The same list object that the handler clears and fills is given to the adapter, so those
        // changes plus notifyDataSetChanged are what update the rows.
        mListItems = new ArrayList<NearByUserinfo>();
        mListView =  aq.id(R.id.lv_nearby_list).getListView();
        mUserListAdapter = new NearUserListAdapter_3_0(context, mListItems);
        mUserListAdapter.setHeadClickListener(mClickListener);
        mUserListAdapter.setAttentionClickListener(mClickListener);
        mListView.setAdapter(mUserListAdapter);// listview开始向Adapter请求数据
        mListView.setOnItemClickListener(personClickListener);

        aq.id(R.id.iv_header_back).clicked(mClickListener);
    }

    private void initData() {
        // Loads the current user's record once; its sex later chooses which sex to query for.
        dbUserInfoAdapter = new UserInfoAdapter(context);
        dbUserInfoAdapter.open();
        myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
        dbUserInfoAdapter.close();
        // A swipe refresh calls update() only after a location succeeds; if the location fails,
        // the spinner just stops.
        swipeRefresh.setIsLocationNeed(true);
        swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
            @Override
            public void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed) {
                if (isLoctionSucceed){
                    update();
                }else{
                    swipeRefresh.setRefreshing(false);
                }

            }

            @Override
            public void onLoadMore() {
                loadmore();
            }
        });
        // Posted to the view's queue, so the spinner and the first page-1 load start after
        // onViewCreated returns, without waiting for a location fix.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                update();
            }
        });
    }

    private void gotoUserSpace(long tuserid) {
        Intent intent = new Intent();
        intent.setClass(context, OtherSpaceActivity.class);
        intent.putExtra("tuserid", tuserid);
        context.startActivity(intent);
    }

    // 加载更多
    public void loadmore() {
        // The page is advanced before sending. A failure subtracts it again, so page 2 goes to 3
        // and then back to 2.
        mode = Constants.REQ_MODE_INCREASE;
        page.setPage(page.getPage() + 1);
        requestPersonNearbyData();
    }

    // 刷新数据
    public void update() {
        // Always restarts at page 1, which the handler pairs with clearing the old list.
        mode = Constants.REQ_MODE_REFRESH;
        page.setPage(1);
        requestPersonNearbyData();
    }


    // 请求服务器获取数据
    private void requestPersonNearbyData() {

        LocationRequest LocReq = (LocationRequest) ApplicationContext.getBean("locationRequest");

        // Uses SysInfo's last known location, not the location handed to the refresh listener.
        UserLocation userLoc = UserHelper.getUserLocation(SysInfo.getLastLocation());

        // 查询与自己性别相反的用户
        int targetSex = 0;
        if (myInfo != null) {
            if (myInfo.getSex() == 0)
                targetSex = 1;
            else
                targetSex = 0;
        }
        try {

            // The reply is handled by mHandler under ID_queryUserListNearby.
            LocReq.queryUserListNearby(userLoc, page, targetSex, 0, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(context, R.string.network_disabled);
            if (mode == Constants.REQ_MODE_INCREASE) {
                swipeRefresh.setLoadMore(false);
                page.setPage(page.getPage() - 1);
            }
        }
    }

    // 发送关注请求
    private void sendAttention(final UserInfo buddyInfo, final int type) {
        // Nothing is sent for a null buddy; type is passed straight through, and mHandler handles
        // the reply under ID_sendAttention.
        if (buddyInfo != null) {
            try {
                imReq.sendAttention(SysInfo.getUserid(), buddyInfo.getUserid(), type, mHandler);
            } catch (NetworkException e) {
                UIHelper.showToast(context, R.string.network_disabled);
            }
        }
    }
}
