/*
 * Shows a swipeable set of profile cards, one per user entry passed in through the launching
 * intent, and lets the viewer open a chat with a card's user. onCreate keeps only the entries that
 * carry user info, builds every card up front with getContentView, and hands the finished views to
 * Chat5PagerAdapter, while ZoomOutPageTransformer shrinks and fades pages as they slide. Tapping a
 * card's accept button starts ChatActivity for that user and closes this screen. The handler turns
 * send-message and target-status results into message-store updates through dbUmAdapter, toasts
 * and closing of the progress dialog.
 */
package cn.tornenia.view.homeview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.latestmessage.ChatActivity;

import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat5DetailActivity extends BaseActivity implements
        View.OnClickListener {
    private final String Tag = "Chat5DetailActivity";
    /**
     * Looked up by bean name from ApplicationContext when the activity object is created, not in
     * onCreate.
     */
    private RedPacketRequest redPacketRequest = (RedPacketRequest) ApplicationContext
            .getBean("redPacketRequest");
    /**
     * One fully inflated card per kept entry, in the same order as chat5Data; the pager adapter
     * shares this very list object.
     */
    private List<View> viewData = new ArrayList<View>();
    private ViewPager viewPager;
    /**
     * Only entries whose getUserInfo() is non-null end up here, so getContentView can dereference
     * the user info without checks.
     */
    private List<Chat5UserInfo> chat5Data = new ArrayList<Chat5UserInfo>();
    private Chat5PagerAdapter chat5PagerAdapter = null;
    /**
     * The database adapters are built with the activity as context; each use in the handler
     * brackets its work with open() and close().
     */
    private UserInfoAdapter dbUserAdapter = new UserInfoAdapter(this);
    private UserMessageAdapter dbUmAdapter = new UserMessageAdapter(this);
    private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(this);
    /**
     * Index of the page to show first, read from the "position" intent extra with 0 as the
     * default.
     */
    private int currentPos = 0;
    /**
     * Income labels from resources; a user's income value n > 0 is shown as income[n - 1], while a
     * target income value n > 0 is shown as income[n].
     */
    private String income[];
    private UserInfo tuserInfo = null;
    /**
     * Constellation labels from resources, indexed directly by a non-zero starsign value.
     */
    private String constellation[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_chat5detail);

        income = getResources().getStringArray(R.array.array_myspace_income);
        constellation = getResources().getStringArray(R.array.constellation_array);
        currentPos = getIntent().getIntExtra("position", 0);
        LogUtil.info(Tag, "currentPos = " + currentPos);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one attached, so nearby cards are
        // not removed and re-added while swiping.
        viewPager.setOffscreenPageLimit(3);
        // Passing true draws the pages in reverse order, so a page being scaled and faded is
        // layered correctly against its neighbours.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        ArrayList<Chat5UserInfo> data = getIntent().getParcelableArrayListExtra(
                "chat5data");
        int i = 0;
        // Entries without user info are dropped here, so the pager's page count can be smaller
        // than the intent's list size.
        for (i = 0; i < data.size(); i++) {
            if (data.get(i).getUserInfo() != null) {
                chat5Data.add(data.get(i));
            }

        }
        // Every card is inflated and filled in now rather than on demand, so all image loads and
        // tag views are started when the screen opens.
        for (i = 0; i < chat5Data.size(); i++) {
            Chat5UserInfo info = chat5Data.get(i);

            viewData.add(getContentView(info));
        }
        chat5PagerAdapter = new Chat5PagerAdapter(viewData);
        viewPager.setAdapter(chat5PagerAdapter);
        // The intent's position is applied as an index into the filtered list of pages.
        viewPager.setCurrentItem(currentPos);
    }

    /**
     * Serves pages from a fixed list of prebuilt views instead of inflating them on demand; the
     * page object and the view are the same instance.
     */
    class Chat5PagerAdapter extends PagerAdapter {
        private List<View> viewData;

        public Chat5PagerAdapter(List<View> viewData) {
            this.viewData = viewData;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return viewData == null ? 0 : viewData.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the view stays in the list so it can be added
            // again when the user swipes back.
            container.removeView(viewData.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is reattached each time, so any state set on it earlier is
            // kept.
            container.addView(viewData.get(position));
            return viewData.get(position);
        }
    }

    /**
     * Shrinks and fades pages as they move away from the centre, with pages further than one page
     * width off-screen fixed at half opacity.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.95f;
        private static final float MIN_ALPHA = 0.7f;

        /**
         * Position is 0 for the centred page, -1 for one page to the left and 1 for one page to
         * the right.
         */
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            if (position < -1) {
                view.setAlpha(0.5f);

            } else if (position <= 1) {
                // The scale drops linearly with distance but is clamped at MIN_SCALE, so from
                // |position| 0.05 onward every page sits at 0.95; at position 0.02 it is 0.98.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Margins are half the size lost by scaling; for a 1000x1600 page at scale 0.98,
                // vertMargin is 16 and horzMargin is 10.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                // Moves the shrunken page back toward the centre; with the numbers above, a left
                // page shifts by 10 - 8 = 2 and a right page by -10 + 8 = -2.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Maps the scale range 0.95 to 1 onto alpha 0.7 to 1; scale 1 gives 1.0, scale
                // 0.98 gives 0.7 + 0.6 * 0.3 = 0.88, and scale 0.95 gives 0.7.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
                        / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else {
                view.setAlpha(0.5f);
            }
        }
    }

    /**
     * Sends a target-status request whose AsynRequest carries the handler plus a map holding the
     * source and the target user id as strings; the reply is handled under
     * Command.ID_getTargetUserStatus.
     */
    private void getTargetUserStatus(int source, long tuserid) {
        try {
            IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("source", String.valueOf(source));
            args.put("tuserid", String.valueOf(tuserid));
            imReq.getTargetUserStatus(tuserid, new AsynRequest(handler, args));
        } catch (NetworkException e) {
            // A NetworkException thrown while issuing the request is turned into a toast, and no
            // request is sent.
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    /**
     * Inflates one card and fills it from the entry's own user info and from the target
     * preferences stored on the same entry.
     */
    private View getContentView(Chat5UserInfo chat5UserInfo) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.activity_home_chat5detail_item, null);

        AQuery aq = new AQuery(view);
        // Forces software rendering on the dash line view through AQuery.
        aq.id(R.id.dash_line).setLayerType11(View.LAYER_TYPE_SOFTWARE, null);

        // The head image reference is turned into a URL by FileUtility with variant 2 and loaded
        // with the large default image as placeholder.
        String sheadUrl = FileUtility.getFileURL(chat5UserInfo.getUserInfo().getShead(), 2);
        ImageLoaderUtil.loadImageUseBigDefaultImage((ImageView) aq.id(R.id.civ_userhead).getView(), null, sheadUrl);

        aq.id(R.id.tv_user_name).text(UserHelper
                .unicode2UTF(chat5UserInfo.getUserInfo().getUsername()));
        StringBuffer dis_time = new StringBuffer();
        // Distance runs from the device's last known location to the user's stored lng and lat;
        // the label reads like "<distance> | <time>".
        String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(),
                SysInfo.getLastLocation().getLatitude(),
                chat5UserInfo.getUserInfo().getLng(),
                chat5UserInfo.getUserInfo().getLat());
        dis_time.append(dis);
        dis_time.append(" | ");
        String timeStr = DateUtility.getDefineTimeInUserBy(chat5UserInfo.getUserInfo().getLatesttime());

        dis_time.append(timeStr);
        aq.id(R.id.tv_user_timeanddistance).text(dis_time);
        // The sign line is only filled when the sign is non-null and non-empty; append keeps
        // whatever text the layout already gives that view in front of it.
        if (chat5UserInfo.getUserInfo().getSign() != null
                && !chat5UserInfo.getUserInfo().getSign().equals("")) {
            TextView tv_user_sign = (TextView) aq.id(R.id.tv_user_sign)
                    .getView();
            tv_user_sign.append("简介：" + UserHelper.unicode2UTF(chat5UserInfo.getUserInfo().getSign()));
        }
        StringBuffer user_info = new StringBuffer();
        // Builds a line such as "25岁 · 男 · <constellation>座 · 170cm", with an income label added
        // only when income is above 0.
        user_info.append(UserHelper
                .getAge(chat5UserInfo.getUserInfo().getBirthday()) + "岁");
        user_info.append(" · ");
        // Sex 0 shows "女"; every other value shows "男".
        user_info.append(chat5UserInfo.getUserInfo().getSex() == 0 ? "女" : "男");
        user_info.append(" · ");
        user_info.append(UserHelper.getConstellation(
                chat5UserInfo.getUserInfo().getBirthday()) + "座");
        user_info.append(" · ");
        user_info.append(chat5UserInfo.getUserInfo().getHeight() + "cm");
        if (chat5UserInfo.getUserInfo().getIncome() > 0) {
            user_info.append(" · ");
            // Income is 1-based here: a value of 3 picks income[2].
            user_info.append(income[chat5UserInfo.getUserInfo().getIncome() - 1]);
        }
        aq.id(R.id.tv_short_userinfo).text(user_info);

        // Each proof flag counts as set only when its value equals 1; all six reads share one try,
        // so a missing key throws JSONException and skips the checks after it, leaving their icons
        // at the layout defaults.
        JSONObject proveObject = JSONHelper.string2JSONObject(chat5UserInfo.getUserInfo()
                .getProve());
        try {
            if (proveObject.getInt("idcard") == 1) {
                aq.id(R.id.iv_photo_state).image(R.drawable.ic_ms_identity_1);
            }
            if (proveObject.getInt("mobile") == 1) {
                aq.id(R.id.iv_mobile_state).image(R.drawable.ic_ms_mobile_1);
            }
            if (proveObject.getInt("head") == 1) {
                aq.id(R.id.iv_photo_state).image(R.drawable.ic_ms_photo_1);
            }
            if (proveObject.getInt("asset") == 1) {
                aq.id(R.id.iv_property_state).image(R.drawable.ic_ms_property_1);
            }
            if (proveObject.getInt("edu") == 1) {
                aq.id(R.id.iv_degree_state).image(R.drawable.ic_ms_degree_1);
            }
            if (proveObject.getInt("vehicle") == 1) {
                aq.id(R.id.iv_car_state).image(R.drawable.ic_ms_car_1);
            }
        } catch (JSONException e) {
        }
        FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) aq.id(
                R.id.fl_usertag).getView();
        // Personal tags and target tags both go through getTaglist and are rendered the same way
        // into their own flow layouts.
        List<UserTags> tags = getTaglist(chat5UserInfo.getTags());
        // Tags are added only while the flow layout has no children, so the same tags are not
        // added twice to one view.
        if (fl_usertag.getChildCount() <= 0) {
            if (tags.size() > 0) {
                fl_usertag.setChildMargin(0, UIHelper.dip2px(this, 3), 0, 0);
                for (int i = 0; i < tags.size(); i++) {
                    fl_usertag.addView(UIHelper.getTagView(this, tags.get(i)));
                }
            } else {
                // INVISIBLE rather than GONE keeps the empty tag area's space in the card layout.
                fl_usertag.setVisibility(View.INVISIBLE);
            }
        }

        StringBuffer user_info1 = new StringBuffer();
        // Zero for both bounds means no age preference; otherwise a range like 20 and 30 reads
        // "20~30岁".
        if (chat5UserInfo.getAgemin() == 0 && chat5UserInfo.getAgemax() == 0) {
            user_info1.append("年龄不限");
        } else {
            user_info1.append(chat5UserInfo.getAgemin() + "~" + chat5UserInfo.getAgemax() + "岁");
        }

        user_info1.append(" · ");
        if (chat5UserInfo.getStarsign() == 0) {
            user_info1.append("星座不限");
        } else {
            // A non-zero starsign is used directly as the index, so starsign 4 picks
            // constellation[4].
            user_info1.append(constellation[chat5UserInfo.getStarsign()]);
        }

        user_info1.append(" · ");
        // Zero for both height bounds means no preference; otherwise the range reads like
        // "160~175cm".
        if (chat5UserInfo.getHeightmin() == 0 && chat5UserInfo.getHeightmax() == 0) {
            user_info1.append("身高不限");
        } else {
            user_info1.append(chat5UserInfo.getHeightmin() + "~" + chat5UserInfo.getHeightmax() + "cm");
        }

        // A negative target income leaves the income part out entirely, separator included; 0
        // reads "收入不限" and n picks income[n].
        if (chat5UserInfo.getTargetincome() >= 0) {
            user_info1.append(" · ");
            if (chat5UserInfo.getTargetincome() == 0) {
                user_info1.append("收入不限");
            } else {
                user_info1.append(income[chat5UserInfo.getTargetincome()]);
            }
        }
        aq.id(R.id.tv_short_target_userinfo).text(user_info1);

        // The button's tag carries this card's UserInfo, which onClick reads back to know whom to
        // chat with; the activity itself is the click listener.
        aq.id(R.id.btn_accept).tag(chat5UserInfo.getUserInfo()).getView()
                .setOnClickListener(this);

        FlowLayout_3_0 fl_target_usertag = (FlowLayout_3_0) aq.id(
                R.id.fl_target_usertag).getView();
        List<UserTags> target_tags = getTaglist(chat5UserInfo.getTargettags());
        if (fl_target_usertag.getChildCount() <= 0) {
            if (target_tags.size() > 0) {
                fl_target_usertag.setChildMargin(0, UIHelper.dip2px(this, 3), 0, 0);
                for (int i = 0; i < target_tags.size(); i++) {
                    fl_target_usertag.addView(UIHelper.getTagView(this, target_tags.get(i)));
                }
            } else {
                fl_target_usertag.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Turns a ";"-separated tag key string into UserTags via SysInfo.getUsertagBykey; "a;b" yields
     * two lookups, "a" yields one, and a blank or null string yields an empty list.
     */
    public List<UserTags> getTaglist(String tags) {
        List<UserTags> tagllist = new ArrayList<UserTags>();
        if (StringUtility.isNotBlank(tags)) {
            if (tags.contains(";")) {
                // String.split drops trailing empty strings, so "a;b;" also gives two keys.
                String[] tagArray = tags.split(";");
                for (int i = 0; i < tagArray.length; i++) {
                    // Each lookup result is added as returned, in the order of the keys.
                    UserTags userTags = SysInfo.getUsertagBykey(tagArray[i]);
                    tagllist.add(userTags);
                }
            } else {
                UserTags userTags = SysInfo.getUsertagBykey(tags);
                tagllist.add(userTags);
            }
        }
        return tagllist;
    }

    @Override
    public void onClick(View v) {
        // Only the accept button is handled; its tag was set in getContentView.
        if (v.getId() == R.id.btn_accept) {
            UserInfo userInfo = (UserInfo) v.getTag();

            Intent intent = new Intent(Chat5DetailActivity.this,
                    ChatActivity.class);
            // ChatActivity gets the buddy's id and name plus issend set to true.
            intent.putExtra("buddyid", userInfo.getUserid());
            intent.putExtra("buddyname", userInfo.getUsername());
            intent.putExtra("issend", true);
            startActivity(intent);
            // finish() removes this screen from the back stack, so returning from the chat does
            // not show the cards again.
            finish();
        }
    }

    /**
     * Issues a target-status request with the handler passed in directly, without the
     * source/tuserid argument map that the other overload attaches.
     */
    private void getTargetUserStatus(long tuserid) {
        try {
            IMRequest imReq = (IMRequest) ApplicationContext
                    .getBean("imRequest");
            imReq.getTargetUserStatus(tuserid, handler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    /**
     * Runs on the thread that created the activity, so it can update views and show toasts
     * directly; msg.what selects the kind of result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int arg1 = msg.arg1;
            // For send results msg.obj is a map whose "entity" key holds the ChatEntity, and
            // msg.arg1 holds the result code.
            if (msg.what == Command.ID_sendMessage) {
                int doneCode = msg.arg1;
                if (doneCode == Constants.DONECODE_SUCCESS) { // 成功
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    // For these content types the send only needs to be marked finished in the
                    // store; no local file is renamed and the content is not changed.
                    if (entity.getContentType() == 0
                            || entity.getContentType() == 6
                            || entity.getContentType() == 8
                            || entity.getContentType() == 7
                            || entity.getContentType() == 9
                            || entity.getContentType() == 10) {
                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId());
                        dbUmAdapter.close();
                    } else if (entity.getContentType() == 2) {
                        String newSmallName = (String) reqMap.get("newSmallName");
                        String newBigName = (String) reqMap.get("newBigName");

                        // Both local image files are renamed to the names returned in the request
                        // map, and the stored content becomes "small|big" so it points at the
                        // renamed files.
                        FileUtility.renameFile(entity.getSmallFilePath(),
                                FileUtility.getLocalMsgImagePath()
                                        + File.separator + newSmallName);
                        FileUtility.renameFile(entity.getBigFilePath(),
                                FileUtility.getLocalMsgImagePath()
                                        + File.separator + newBigName);
                        entity.setContent(newSmallName + '|' + newBigName);

                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId(),
                                newSmallName + '|' + newBigName);
                        dbUmAdapter.close();
                    } else if (entity.getContentType() == 1) {
                        // 改变语音名称
                        String uuid = (String) reqMap.get("uuid");
                        // The voice file is renamed to the returned uuid, and content becomes
                        // "uuid|length" built from the entity's voice length.
                        FileUtility.renameFile(entity.getVoiceFilePath(),
                                FileUtility.getLocalMsgVoicePath() + File.separator
                                        + uuid);
                        entity.setContent(uuid + "|"
                                + entity.getVoiceLenth());
                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId(),
                                entity.getContent());
                        dbUmAdapter.close();
                    } else if (entity.getContentType() == 3) {
                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId(), content);
                        dbUmAdapter.close();
                    } else if (entity.getContentType() == 5) {
                        String uuids = (String) reqMap.get("uuids");
                        // The "uuids" value is split on a literal pipe, escaped because split
                        // takes a regex; the first part names the picture and the second the
                        // video.
                        String[] strs = uuids.split("\\|");
                        String uuid_pic = strs[0];
                        String uuid_video = strs[1];
                        String newPicName = FileUtility.getVideoPicPath()
                                + File.separator + uuid_pic;
                        String newVideoName = FileUtility.getVideoPath()
                                + File.separator + uuid_video;
                        // 重命名视频
                        FileUtility.renameFile(entity.getVideoPicPath(),
                                newPicName);
                        FileUtility.renameFile(entity.getVideoPath(), newVideoName);

                        // The content is rebuilt in the same picture-then-video order as the
                        // incoming uuids value.
                        String content = uuid_pic + '|' + uuid_video;
                        entity.setContent(content);
                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId(), content);
                        dbUmAdapter.close();
                    }
                    // Status 4 is set on the entity in memory only; the store was already updated
                    // by finishSendMessage above.
                    entity.setStatus(4);
                } else if (doneCode == 102111) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    entity.setStatus(5);
                    dbUmAdapter.open();
                    dbUmAdapter.updateMessageStatus(entity.getId(), 5);
                    dbUmAdapter.close();
                    UIHelper.showToast(Chat5DetailActivity.this,
                            getString(R.string.lb_sendmessage_errocode_102111));
                } else if (doneCode == 102112) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    entity.setStatus(5);
                    dbUmAdapter.open();
                    dbUmAdapter.updateMessageStatus(entity.getId(), 5);
                    dbUmAdapter.close();
                    UIHelper.showToast(Chat5DetailActivity.this,
                            getString(R.string.lb_sendmessage_errocode_102112));
                } else if (doneCode == 102113) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    entity.setStatus(5);
                    dbUmAdapter.open();
                    dbUmAdapter.updateMessageStatus(entity.getId(), 5);
                    dbUmAdapter.close();
                    UIHelper.showToast(Chat5DetailActivity.this,
                            getString(R.string.lb_sendmessage_errocode_102113));

                } else if (doneCode == 102114) {
                    // Treated as a finished send, but only text, image, voice and type 3 messages
                    // get their content updated.
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    // Unlike the success branch, content type 0 is the only type here finished
                    // without new content, and type 5 gets no handling.
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");

                    if (entity.getContentType() == 0) {
                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId());
                        dbUmAdapter.close();
                    } else if (entity.getContentType() == 2) {
                        String newSmallName = (String) reqMap.get("newSmallName");
                        String newBigName = (String) reqMap.get("newBigName");

                        FileUtility.renameFile(entity.getSmallFilePath(),
                                FileUtility.getLocalMsgImagePath()
                                        + File.separator + newSmallName);
                        FileUtility.renameFile(entity.getBigFilePath(),
                                FileUtility.getLocalMsgImagePath()
                                        + File.separator + newBigName);
                        entity.setContent(newSmallName + '|' + newBigName);

                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId(),
                                newSmallName + '|' + newBigName);
                        dbUmAdapter.close();
                    } else if (entity.getContentType() == 1) {
                        // 改变语音名称
                        String uuid = (String) reqMap.get("uuid");
                        FileUtility.renameFile(entity.getVoiceFilePath(),
                                FileUtility.getLocalMsgVoicePath() + File.separator
                                        + uuid);
                        entity.setContent(uuid + "|"
                                + entity.getVoiceLenth());
                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId(),
                                entity.getContent());
                        dbUmAdapter.close();
                    } else if (entity.getContentType() == 3) {
                        String content = (String) reqMap.get("content");
                        entity.setContent(content);
                        dbUmAdapter.open();
                        dbUmAdapter.finishSendMessage(entity.getId(), content);
                        dbUmAdapter.close();
                    }
                    entity.setStatus(4);
                } else {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
                    ChatEntity entity = (ChatEntity) reqMap.get("entity");
                    entity.setStatus(5);
                    dbUmAdapter.open();
                    dbUmAdapter.updateMessageStatus(entity.getId(), 5);
                    dbUmAdapter.close();
                }
                // Every send result, success or failure, ends by closing the progress dialog and
                // finishing this activity.
                ProgressDialogUtil.closeDefalutProgerss();
                finish();
            } else if (msg.what == Command.ID_getTargetUserStatus) {
                // Only arg1 == 0 is handled, in which case msg.obj is the reply JSON; missing
                // numeric fields read as 0.
                if (msg.arg1 == 0) {
                    JSONObject packetJson = (JSONObject) msg.obj;
                    long packetid = JSONHelper.getLong(packetJson,
                            "packetid", 0);
                    long tuserid = JSONHelper.getLong(packetJson,
                            "tuserid", 0);
                    // A non-zero packetid shows the countdown toast; a packetid of 0 shows
                    // nothing.
                    if (packetid != 0) {
                        UIHelper.showToast(Chat5DetailActivity.this, R.string.lb_chat5_countdowning);
                    }
                }

            } else if (msg.what == 101) {
                ChatEntity chatEntity = (ChatEntity) msg.obj;
                chatEntity.setStatus(5);
                dbUmAdapter.open();
                dbUmAdapter.updateMessageStatus(chatEntity.getId(), 5);
                dbUmAdapter.close();
                UIHelper.showToast(Chat5DetailActivity.this,
                        R.string.network_disabled);
                ProgressDialogUtil.closeDefalutProgerss();
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                ProgressDialogUtil.closeDefalutProgerss();
                UIHelper.showToast(Chat5DetailActivity.this,
                        R.string.network_disabled);
            }

        }
    };

    @Override
    protected void onDestroy() {
        // The pager adapter holds this same list object, so clearing it also leaves the adapter
        // with zero pages; nulling the field only drops the activity's own reference.
        viewData.clear();
        viewData = null;
        super.onDestroy();

    }
}
