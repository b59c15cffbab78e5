/*
 * Shows one user's profile as grouped rows of text and tag chips, and lets the owner edit each
 * field in place. Lookup arrays and range labels are built first from resources and two bundled
 * JSON assets, the profile is read from the local database, and `updateView` then renders every
 * row from `mUserInfo`. When the shown user is the logged-in user, each row opens a wheel, date,
 * text or activity picker. A picker writes the choice into `mUserInfo` and passes the changed keys
 * to `updateUserInfo`, which posts them to the server. The reply comes back through `mHandler`,
 * which on success stores `mUserInfo` in the database and re-renders. For another user's profile
 * only the emotion-experience row reacts, and a non-VIP viewer sees four private fields masked.
 */
package cn.tornenia.view.myview.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.wheel.widget.OnWheelScrollListener;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;
import cn.tornenia.view.myview.EmotionExperienceActivity;
import cn.tornenia.view.myview.ProfileEditActivity;
import cn.tornenia.view.myview.vip.VipShowActivity;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人详细资料显示界面V3.0
 */
public class DataFragment_3_0 extends BaseFragment {
    /**
     * Log tag passed to LogUtil while the cup asset is parsed.
     */
    private final String Tag = "DataFragment_3_0";
    /**
     * Id of the profile being shown, read from the "tuserid" fragment argument (0 if absent);
     * compared with SysInfo.getUserid() to decide whether editing is enabled.
     */
    private long tuserid;
    /**
     * Profile being displayed; pickers mutate it in place before the server confirms, and it is
     * replaced wholesale by loadDataFromDb or updataDataUI.
     */
    private UserInfo mUserInfo;
    /**
     * Logged-in user's own record, loaded next to mUserInfo; its vip flag decides masking and
     * whether the emotion-experience page opens for other users' profiles.
     */
    private UserInfo myInfo;
    private UserInfoAdapter dbUserInfoAdapter;
    private ProgressDialog prgDialog;
    /**
     * Option labels for the single-choice fields; a stored value n (starting at 1) maps to array[n
     * - 1], so 0 means not set.
     */
    private String[] emotion;// 情感状态
    private String[] income;// 个人月收入
    private String[] income_f;//期望月收入
    private String[] house;// 住房状态
    private String[] car;// 座驾状态
    private String[] opening;// 婚恋状态
    private String[] orientation;// 性取向
    private String[] purpose;// 婚恋目的
    private String[] fdegree;
    /**
     * provNameList holds province names in asset order, and provNameListf is the same list shifted
     * by one with "不限" (no limit) at index 0.
     */
    private String[] provNameList = null;//省份
    private String[] provNameListf = null;//省份
    /**
     * Jagged arrays indexed [province][city], filled from city.txt; the name and code at the same
     * indices describe the same city.
     */
    private String[][] cityNameList = null;//城市
    private String[][] cityCodeList = null;//城市编码
    /**
     * Cup picker data from cup.txt: first-level names and, per name, the list of second-level
     * labels.
     */
    private String[] cupList = null;//胸围
    private String[][] cupDesList = null;//罩杯
    /**
     * Filled from SysInfo.getGroupCityList entries split on '|', keyed by the second part with the
     * first part as value.
     */
    private Map<String, String> cityMap;
    private String[] face;
    private String[] body;
    /**
     * Maps a numeric key in the form of a string to a dress-style label: boys' entries use keys
     * 1001 and up, girls' entries 2001 and up.
     */
    private Map<String, String> dstyleMap;
    private String[] boyswants;
    private String[] girlwants;
    /**
     * Age and height bounds parsed from string resources; they define the picker ranges and the
     * sentinel values stored for "below" and "above".
     */
    private int fagemin;
    private int fagemax;
    private int fheightmin;
    private int fheightmax;
    /**
     * Labels for the first (minimum) wheel of the range dialogs; the max arrays are rebuilt each
     * time the minimum changes and are null while a sentinel entry is chosen.
     */
    private String[] fageminArray;
    private String[] fagemaxArray;
    private String[] fheightminArray;
    private String[] fheightmaxArray;
    private String[] smoke;
    private String[] drink;
    private String[] degree;
    private String[] company;
    private String[] sexuality;
    /**
     * Held so that showVipTipDialog does not stack a second tip while one is showing.
     */
    private Dialog dialogVip;

    private WSRequest wsRequest;

    /**
     * Fetches the shared request executor from the application's bean registry under the key
     * "wsRequest".
     */
    public DataFragment_3_0() {
        super();
        wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_ms_data, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initData loads mUserInfo and every lookup array that updateView indexes
        // into, so it must run before initView and updateView.
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView(view);
        // The owner gets listeners on every editable row; anyone else gets only the
        // emotion-experience row, whose handler then branches on ownership and VIP status.
        if (tuserid == SysInfo.getUserid()) {
            setEditListener(view);
        } else {
            aq.id(R.id.ll_ms_emotion_experience).clicked(baseClickListener);
        }
        updateView();
    }

    /**
     * 参数初始化
     */
    private void initData() {
        dbUserInfoAdapter = new UserInfoAdapter(getActivity());
        // A missing argument yields 0, which matches no real user, so such a screen is read-only.
        tuserid = getArguments().getLong("tuserid", 0);
        loadDataFromDb();
        initCityData();
        initCupData();
        // fageminArray has one slot per age plus two: index 0 is "不限", the last is "<fagemax>以上",
        // and index i between holds fagemin + i - 1. With bounds 18 and 60 that is 44 entries: 18
        // at index 1, 59 at index 42, "60以上" at index 43.
        fagemin = Integer.parseInt(getResources().getString(R.string.lb_myspace_fagemin));
        fagemax = Integer.parseInt(getResources().getString(R.string.lb_myspace_fagemax));
        fageminArray = new String[fagemax - fagemin + 1 + 1];
        for (int i = 0; i < fageminArray.length; i++) {
            if (i == 0) {
                fageminArray[i] = "不限";
            } else if (i == fageminArray.length - 1) {
                fageminArray[i] = String.valueOf(fagemax) + "以上";
            } else {
                fageminArray[i] = String.valueOf(fagemin + i - 1);
            }
        }

        // fheightminArray has two fixed leading slots, "不限" and "<min>以下", then fheightmin + i -
        // 2, and "<max>以上" last. With 140 and 190 that is 53 entries: 140 at index 2, 189 at index
        // 51, "190以上" at index 52.
        fheightmin = Integer.parseInt(getActivity().getString(R.string.lb_myspace_fheightmin));
        fheightmax = Integer.parseInt(getActivity().getString(R.string.lb_myspace_fheightmax));
        fheightminArray = new String[fheightmax - fheightmin + 1 + 2];
        for (int i = 0; i < fheightminArray.length; i++) {
            if (i == 0) {
                fheightminArray[i] = "不限";
            } else if (i == 1) {
                fheightminArray[i] = String.valueOf(fheightmin) + "以下";
            } else if (i == fheightminArray.length - 1) {
                fheightminArray[i] = String.valueOf(fheightmax) + "以上";
            } else {
                fheightminArray[i] = String.valueOf(fheightmin + i - 2);
            }
        }

        emotion = getActivity().getResources().getStringArray(R.array.array_myspace_femotion);
        income = getActivity().getResources().getStringArray(R.array.array_myspace_income_self);
        income_f= getActivity().getResources().getStringArray(R.array.array_myspace_income);
        house = getActivity().getResources().getStringArray(R.array.array_myspace_house);
        car = getActivity().getResources().getStringArray(R.array.array_myspace_car);
        opening = getActivity().getResources().getStringArray(R.array.array_myspace_opening);
        orientation = getActivity().getResources().getStringArray(R.array.array_myspace_orientation);
        purpose = getActivity().getResources().getStringArray(R.array.array_myspace_purpose);
        fdegree = getActivity().getResources().getStringArray(R.array.array_myspace_fdegree);
        // Each group city entry must contain a '|' or citys[1] throws.
        List<String> cityList = SysInfo.getGroupCityList();
        cityMap = new HashMap<String, String>();
        for (int i = 0; i < cityList.size(); i++) {
            String[] citys = cityList.get(i).split("\\|");
            cityMap.put(citys[1], citys[0]);
        }
        face = getActivity().getResources().getStringArray(R.array.array_myspace_face);
        body = getActivity().getResources().getStringArray(R.array.array_myspace_body);
        // Dress-style labels are keyed so the gender is part of the key: boy entry i becomes key
        // 1001 + i and girl entry i becomes 2001 + i.
        String[] boysdstyle = getActivity().getResources().getStringArray(R.array.array_myspace_boysdstyle);
        String[] girlsdstyle = getActivity().getResources().getStringArray(R.array.array_myspace_girlsdstyle);
        dstyleMap = new HashMap<String, String>();
        for (int i = 0; i < boysdstyle.length; i++) {
            dstyleMap.put(String.valueOf(i + 1 + 1000), boysdstyle[i]);
        }
        for (int i = 0; i < girlsdstyle.length; i++) {
            dstyleMap.put(String.valueOf(i + 1 + 2000), girlsdstyle[i]);
        }
        boyswants = getActivity().getResources().getStringArray(R.array.array_ms_wants_boy);
        girlwants = getActivity().getResources().getStringArray(R.array.array_ms_wants_gril);
        smoke = getActivity().getResources().getStringArray(R.array.array_myspace_smoke);
        drink = getActivity().getResources().getStringArray(R.array.array_myspace_drink);
        company = getActivity().getResources().getStringArray(R.array.array_myspace_company);
        degree = getActivity().getResources().getStringArray(R.array.array_myspace_degree);
        sexuality = getActivity().getResources().getStringArray(R.array.array_ms_sexuality);
    }

    /**
     * 控件初始化
     * 
     * @param view
     */
    private void initView(View view) {

        ((TextView) view.findViewById(R.id.include_ms_database_title).findViewById(R.id.tv_ms_datatitle_little))
                .setVisibility(View.VISIBLE);
        // Only the secret section shows an explanatory subtitle; the base section's subtitle is
        // made visible above and later filled by updateView with the user id.
        TextView data_secret_des = ((TextView) view.findViewById(R.id.include_ms_datasecret_title)
                .findViewById(R.id.tv_ms_datatitle_little));
        data_secret_des.setVisibility(View.VISIBLE);
        data_secret_des.setText(R.string.lb_ms_data_secret_des);
        setDataTitleAndIcon(view, R.id.include_ms_database_title, R.string.lb_ms_data_base);
        setDataTitleAndIcon(view, R.id.include_ms_datacondition_title, R.string.lb_ms_data_condition);
        setDataTitleAndIcon(view, R.id.include_ms_dataappearance_title, R.string.lb_ms_data_appearance);
        setDataTitleAndIcon(view, R.id.include_ms_datalife_title, R.string.lb_ms_data_life);
        setDataTitleAndIcon(view, R.id.include_ms_datasecret_title, R.string.lb_ms_data_secret_title);
    }

    /**
     * 设置用户资料标题与icon
     * 
     * @param view
     * @param id
     * @param resid
     */
    private void setDataTitleAndIcon(View view, int id, int resid) {
        // Each section header is an included layout, so the title view is found inside the
        // include's id; a leading space separates the text from any compound icon.
        TextView temp = (TextView) view.findViewById(id).findViewById(R.id.tv_ms_datatitle);
        temp.setText(" " + getResources().getString(resid));
    }

    private void setIcon(TextView textview, int drawableid) {
        // Shrinks the drawable's bounds 25 px below its minimum size in each direction before
        // attaching it on the left.
        Drawable drawable = getResources().getDrawable(drawableid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() - 25, drawable.getMinimumHeight() - 25);
        textview.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置所有点击事件
     * 
     * @param view
     */
    private void setEditListener(View view) {
        // Rows are split across four listeners by section; each listener switches on the clicked
        // row id, so a row id must be registered with the listener whose switch handles it.
        aq.id(R.id.ll_ms_basesign).clicked(baseClickListener);
        aq.id(R.id.ll_ms_basetags).clicked(baseClickListener);
        aq.id(R.id.ll_ms_basebirthday).clicked(baseClickListener);
        aq.id(R.id.ll_ms_baseemotion).clicked(baseClickListener);
        aq.id(R.id.ll_ms_basepro).clicked(baseClickListener);
        aq.id(R.id.ll_ms_baseheight).clicked(baseClickListener);
        aq.id(R.id.ll_ms_basehaunt).clicked(baseClickListener);
        aq.id(R.id.ll_ms_baseincome).clicked(baseClickListener);
        aq.id(R.id.ll_ms_baseopening).clicked(baseClickListener);
        aq.id(R.id.ll_ms_basehouse).clicked(baseClickListener);
        aq.id(R.id.ll_ms_baseorientation).clicked(baseClickListener);
        aq.id(R.id.ll_ms_basecar).clicked(baseClickListener);
        aq.id(R.id.ll_ms_basepurpose).clicked(baseClickListener);
        aq.id(R.id.ll_ms_emotion_experience).clicked(baseClickListener);
        aq.id(R.id.ll_ms_breast).clicked(baseClickListener);
        aq.id(R.id.ll_ms_sex_behavior).clicked(baseClickListener);
        aq.id(R.id.ll_ms_weixin).clicked(baseClickListener);
        aq.id(R.id.ll_ms_qq).clicked(baseClickListener);

        aq.id(R.id.ll_ms_wants).clicked(conditionClickListener);
        aq.id(R.id.ll_ms_fage).clicked(conditionClickListener);
        aq.id(R.id.ll_ms_fheight).clicked(conditionClickListener);
        aq.id(R.id.ll_ms_income_other).clicked(conditionClickListener);
        aq.id(R.id.ll_ms_fdegree).clicked(conditionClickListener);
        aq.id(R.id.ll_ms_fregion).clicked(conditionClickListener);
        aq.id(R.id.ll_ms_origin).clicked(conditionClickListener);

        aq.id(R.id.ll_ms_attraction).clicked(appearanceClickListener);
        aq.id(R.id.ll_ms_body).clicked(appearanceClickListener);
        aq.id(R.id.ll_ms_face).clicked(appearanceClickListener);
        aq.id(R.id.ll_ms_degree).clicked(appearanceClickListener);
        aq.id(R.id.ll_ms_company).clicked(appearanceClickListener);
        aq.id(R.id.ll_ms_universityid).clicked(appearanceClickListener);

        aq.id(R.id.ll_ms_smoke).clicked(lifeClickListener);
        aq.id(R.id.ll_ms_drink).clicked(lifeClickListener);
        aq.id(R.id.ll_ms_dstyle).clicked(lifeClickListener);
        aq.id(R.id.ll_ms_shape).clicked(lifeClickListener);
        aq.id(R.id.ll_ms_characters).clicked(lifeClickListener);
        aq.id(R.id.ll_ms_hobby).clicked(lifeClickListener);

    }

    /**
     * 修改基本资料点击事件
     */
    private View.OnClickListener baseClickListener = new View.OnClickListener() {

        // Picks the editor by row: free text goes to ProfileEditActivity under
        // REQUEST_EDIT_PROFILE, multi-select goes to MulSelectActivity under request code 0, and
        // coded fields open wheel dialogs.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ll_ms_basesign// 签名
                    :
                    Intent intent = new Intent();
                    // The edited text returns through onActivityResult under REQUEST_EDIT_PROFILE,
                    // where the extra key ("sign", "relationship", "wechat", "qq") tells which
                    // field changed.
                    intent.setClass(getActivity(), ProfileEditActivity.class);
                    intent.putExtra("title", getActivity().getString(R.string.lb_fix_sign));
                    intent.putExtra("content", mUserInfo.getSign());
                    startActivityForResult(intent, Constants.REQUEST_EDIT_PROFILE);
                break;
            case R.id.ll_ms_basetags// 标签
                    :
                    mStartActivityForResult(MulSelectActivity.class, "activitytype", "tags");
                break;
            case R.id.ll_ms_basebirthday// 生日
                    :
                    updateBirthDay(mUserInfo.getBirthday(), "birthday");
                break;
            case R.id.ll_ms_baseemotion// 情感
                    :
                    showSingleSelectDialog(R.id.ll_ms_baseemotion, emotion, "emotion");
                break;
            case R.id.ll_ms_basepro:
                showProSelectDialog();
                break;
            case R.id.ll_ms_baseheight// 身高
                    :
                    String[] heights = getHeights();
                    showHeightSelect(R.id.ll_ms_baseheight, heights, "height");
                break;
            case R.id.ll_ms_basehaunt// 常出没
                    :
                    showEditDialog(R.string.lb_ms_data_haunt, R.id.ll_ms_basehaunt, mUserInfo.getHaunt(), "haunt", 30);

                break;
            case R.id.ll_ms_baseincome// 收入
                    :
                    showSingleSelectDialog(R.id.ll_ms_baseincome, income, "income");
                break;

            case R.id.ll_ms_baseopening// 婚恋状态
                    :
                    showSingleSelectDialog(R.id.ll_ms_baseopening, opening, "opening");
                break;
            case R.id.ll_ms_basehouse// 住房状态
                    :
                    showSingleSelectDialog(R.id.ll_ms_basehouse, house, "house");
                break;
            case R.id.ll_ms_baseorientation// 取向状态
                    :
                    showSingleSelectDialog(R.id.ll_ms_baseorientation, orientation, "orientation");
                break;
            case R.id.ll_ms_basecar// 车行状态
                    :
                    showSingleSelectDialog(R.id.ll_ms_basecar, car, "car");
                break;
            case R.id.ll_ms_basepurpose// 目的
                    :
                    showSingleSelectDialog(R.id.ll_ms_basepurpose, purpose, "purpose");
                break;
            case R.id.ll_ms_breast// 胸围
                    :
                    showCupSelectDialog();
                break;
            case R.id.ll_ms_emotion_experience// 情感经历
                    :
                    if (mUserInfo.getUserid() == SysInfo.getUserid()) {
                        Intent intent_ee = new Intent();
                        intent_ee.setClass(getActivity(), ProfileEditActivity.class);
                        intent_ee.putExtra("title", getActivity().getString(R.string.lb_ms_data_emotion_experience));
                        intent_ee.putExtra("content", mUserInfo.getRelationship());
                        startActivityForResult(intent_ee, Constants.REQUEST_EDIT_PROFILE);
                    } else {
                        if (myInfo.getVip() == 0) {
                            showVipTipDialog();
                        } else {
                            Intent intent_ee = new Intent();
                            intent_ee.setClass(getActivity(), EmotionExperienceActivity.class);
                            intent_ee.putExtra("content", mUserInfo.getRelationship());
                            startActivity(intent_ee);
                        }
                    }
                break;
            case R.id.ll_ms_sex_behavior// 性行为
                    :
                    showSingleSelectDialog(R.id.ll_ms_sex_behavior, sexuality, "sexuality");
                break;
            case R.id.ll_ms_weixin// 微信
                    :
                    Intent intent_weixin = new Intent();
                    intent_weixin.setClass(getActivity(), ProfileEditActivity.class);
                    intent_weixin.putExtra("title", getActivity().getString(R.string.lb_ms_data_weixin));
                    intent_weixin.putExtra("content", mUserInfo.getWechat());
                    startActivityForResult(intent_weixin, Constants.REQUEST_EDIT_PROFILE);
                break;
            case R.id.ll_ms_qq// qq
                    :
                    Intent intent_qq = new Intent();
                    intent_qq.setClass(getActivity(), ProfileEditActivity.class);
                    intent_qq.putExtra("title", getActivity().getString(R.string.lb_ms_data_qq));
                    intent_qq.putExtra("content", mUserInfo.getQq());
                    startActivityForResult(intent_qq, Constants.REQUEST_EDIT_PROFILE);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 修改条件事件
     */
    private View.OnClickListener conditionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // These rows describe the partner sought; each handler reads the current values from
            // mUserInfo so the dialog opens on them.
            switch (v.getId()) {
            case R.id.ll_ms_wants:// 约会意向
                // The wants list depends on the profile's own sex: 0 uses the girls' list and 1
                // the boys' list, and any other value opens nothing.
                if (mUserInfo.getSex() == 0) {
                    showSingleSelectDialog(R.id.ll_ms_wants, girlwants, "wants");
                } else if (mUserInfo.getSex() == 1) {
                    showSingleSelectDialog(R.id.ll_ms_wants, boyswants, "wants");
                }
                break;
            case R.id.ll_ms_fage:// 年龄
                int fagemin = mUserInfo.getFagemin();
                int fagemax = mUserInfo.getFagemax();
                showFageDialog("fagemin", "fagemax", fagemin, fagemax);
                break;
            case R.id.ll_ms_fheight:// 身高
                int fheightmin = mUserInfo.getFheightmin();
                int fheightmax = mUserInfo.getFheightmax();
                showFheightDialog("fheightmin", "fheightmax", fheightmin, fheightmax);
                break;
            case R.id.ll_ms_income_other:// 月收入
                showSingleSelectDialog(R.id.ll_ms_income_other, income_f, "fincome");
                break;
            case R.id.ll_ms_fdegree:// 学历
                showSingleSelectDialog(R.id.ll_ms_fdegree, fdegree, "fdegree");
                break;
            case R.id.ll_ms_fregion:// 地区
                // Region and hometown store the chosen label text itself, so they use the list
                // with "不限" at index 0 rather than an index code.
                showSingleSelectDialogValue(R.id.ll_ms_fregion, provNameListf, "fregion");
                break;
            case R.id.ll_ms_origin:// 家乡
                showSingleSelectDialogValue(R.id.ll_ms_origin, provNameListf, "fnative");
                break;
            default:
                break;
            }
        }
    };

    /**
     * 修改外貌信息事件
     */
    private View.OnClickListener appearanceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Appearance rows: multi-value fields go to MulSelectActivity, coded fields to the
            // wheel dialog, and university to UniversityActivity with no extra.
            switch (v.getId()) {
            case R.id.ll_ms_attraction// 吸引点
                    :
                    mStartActivityForResult(MulSelectActivity.class, "activitytype", "attraction");
                break;
            case R.id.ll_ms_body// 体形
                    :
                    showSingleSelectDialog(R.id.ll_ms_body, body, "body");
                break;
            case R.id.ll_ms_face// 脸型
                    :
                    showSingleSelectDialog(R.id.ll_ms_face, face, "face");
                break;
            case R.id.ll_ms_degree// 学历
                    :
                    showSingleSelectDialog(R.id.ll_ms_degree, degree, "degree");
                break;
            case R.id.ll_ms_company// 所在单位
                    :
                    showSingleSelectDialog(R.id.ll_ms_company, company, "company");
                break;
            case R.id.ll_ms_universityid://大学
                    // With a null key no extra is attached; the result still arrives under request
                    // code 0 and triggers a reload from the database.
                    mStartActivityForResult(UniversityActivity.class, null, null);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 修改生活方式事件
     */
    private View.OnClickListener lifeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Life-style rows: smoke and drink are single codes, while style, shape, characters
            // and hobby are multi-valued and edited in MulSelectActivity.
            switch (v.getId()) {
            case R.id.ll_ms_smoke:// 吸烟
                showSingleSelectDialog(R.id.ll_ms_smoke, smoke, "smoke");
                break;
            case R.id.ll_ms_drink:// 喝酒
                showSingleSelectDialog(R.id.ll_ms_drink, drink, "drink");
                break;
            case R.id.ll_ms_dstyle:// 风格
                mStartActivityForResult(MulSelectActivity.class, "activitytype", "dstyle");
                break;
            case R.id.ll_ms_shape:// 特征
                mStartActivityForResult(MulSelectActivity.class, "activitytype", "shape");
                break;
            case R.id.ll_ms_characters:// 性格
                mStartActivityForResult(MulSelectActivity.class, "activitytype", "characters");
                break;
            case R.id.ll_ms_hobby:// 爱好
                mStartActivityForResult(MulSelectActivity.class, "activitytype", "hobby");
                break;
            default:
                break;
            }
        }
    };

    /**
     * 修改界面返回后操作
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 comes from mStartActivityForResult; its result data is not read, and the
        // profile is re-read from the database and redrawn instead.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loadDataFromDb();
            updateView();
        } else if (requestCode == Constants.REQUEST_EDIT_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor returns a single field; the extras are tried in the order sign,
                // relationship, wechat, qq and the first non-empty one is applied to mUserInfo in
                // memory and redrawn.
                if (intent.getStringExtra("sign") != null && !intent.getStringExtra("sign").equals("")) {
                    mUserInfo.setSign(intent.getStringExtra("sign"));

                    updateView();

                } else if (intent.getStringExtra("relationship") != null
                        && !intent.getStringExtra("relationship").equals("")) {
                    mUserInfo.setRelationship(intent.getStringExtra("relationship"));
                    updateView();

                } else if (intent.getStringExtra("wechat") != null && !intent.getStringExtra("wechat").equals("")) {
                    mUserInfo.setWechat(intent.getStringExtra("wechat"));
                    updateView();

                } else if (intent.getStringExtra("qq") != null && !intent.getStringExtra("qq").equals("")) {
                    mUserInfo.setQq(intent.getStringExtra("qq"));
                    updateView();
                }
            }
        }  else if (requestCode == Constants.REQUEST_VIP && resultCode == Activity.RESULT_OK) {
            // A successful VIP purchase marks the local user as VIP and saves that record, so the
            // following updateView unmasks the private fields.
            int vipdate = intent.getIntExtra("vipdate", 0);
            myInfo.setVip(1);
            myInfo.setVipdate(vipdate);
            dbUserInfoAdapter.open();
            dbUserInfoAdapter.saveUsers(myInfo);
            dbUserInfoAdapter.close();
            updateView();
        }
    }

    /**
     * 更新数据并设置显示
     * 
     * @param tuserInfo
     */
    public void updataDataUI(UserInfo tuserInfo) {
        // Lets the host push a freshly fetched profile; the fragment then renders it without
        // touching the database.
        mUserInfo = null;
        mUserInfo = tuserInfo;
        updateView();
    }

    /**
     * 从数据库查询显示数据
     */
    private void loadDataFromDb() {
        // Opens and closes the adapter around both reads; either lookup may return null, and
        // updateView skips all rendering when mUserInfo is null.
        dbUserInfoAdapter.open();
        mUserInfo = dbUserInfoAdapter.getUserInfoById(tuserid);
        myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
        dbUserInfoAdapter.close();
    }

    /**
     * 同步数据到数据库
     */
    private void upDateFromDb() {
        // Writes the in-memory profile, including the just-confirmed edit, back to the local
        // database.
        dbUserInfoAdapter.open();
        dbUserInfoAdapter.update(mUserInfo, true);
        dbUserInfoAdapter.close();
    }

    /**
     * 跳转编辑活动
     * 
     * @param k
     * @param v
     */
    private void mStartActivityForResult(Class<?> cls, String k, String v) {
        // All callers pass request code 0, which onActivityResult treats as "reload everything
        // from the database".
        Intent mIntent = new Intent(getActivity(), cls);
        if (k != null) {
            mIntent.putExtra(k, v);
        }
        startActivityForResult(mIntent, 0);
    }

    /**
     * 适用于城市选择
     * 
     * @param clickId
     * @param array
     * @param key
     */
    private void showSingleSelectDialogValue(int clickId, final String[] array, final String key) {
        // Wheel picker for label-valued fields; on OK the chosen string is copied into fregion or
        // fnative and sent under the given key.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_singlewheel, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
        final WheelView wheelview_singlewheel = (WheelView) view.findViewById(R.id.wheelview_singlewheel);
        wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), array));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // For a clickId other than the two handled, city stays "" and that empty value is
                // still sent under the key.
                String city = "";
                if (clickId == R.id.ll_ms_fregion) {
                    mUserInfo.setFregion(array[wheelview_singlewheel.getCurrentItem()]);
                    city = mUserInfo.getFregion();
                } else if (clickId == R.id.ll_ms_origin) {
                    mUserInfo.setFnative(array[wheelview_singlewheel.getCurrentItem()]);
                    city = mUserInfo.getFnative();
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(key, city);
                updateUserInfo(map);
            }
        });

    }

    /**
     * 身高范围选择
     */
    private void showFheightDialog(String keymin, String keymax, int oldMinValue, int oldMaxValue) {
        // Two-wheel picker for the wanted height range. The first wheel uses fheightminArray, and
        // the second holds the heights above the chosen minimum. Stored pairs: 0/0 is no limit, 0
        // with fheightmin is "below", fheightmax with 0 is "above", and -1/-1 means never set.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_twowheel, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView ok = (TextView) view.findViewById(R.id.tv_twowheel_ok);
        final WheelView firstWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_first);
        final WheelView secondWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_second);
        ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(getActivity(), fheightminArray);
        firstWheelView.setViewAdapter(minAdapter);

        // Sentinel pairs select a fixed first-wheel entry and leave the second wheel empty; the
        // literal pairs 0/140 and 190/0 select the "below" entry and the last entry.
        if (oldMinValue == 0 && oldMaxValue == 0) {
            firstWheelView.setCurrentItem(0);
            fheightmaxArray = null;
            secondWheelView.setViewAdapter(null);
        } else if (oldMinValue == -1 && oldMaxValue == -1) {
            firstWheelView.setCurrentItem(0);
            fheightmaxArray = null;
            secondWheelView.setViewAdapter(null);
        } else if (oldMinValue == 0 && oldMaxValue == 140) {
            firstWheelView.setCurrentItem(1);
            fheightmaxArray = null;
            secondWheelView.setViewAdapter(null);
        } else if (oldMinValue == 190 && oldMaxValue == 0) {
            firstWheelView.setCurrentItem(fheightminArray.length - 1);
            fheightmaxArray = null;
            secondWheelView.setViewAdapter(null);
        } else {// 设置过
            secondWheelView.setVisibility(View.VISIBLE);
            fheightmaxArray = new String[fheightmax - oldMinValue];
            for (int i = 0; i < fheightmaxArray.length; i++) {
                fheightmaxArray[i] = String.valueOf(oldMinValue + 1 + i);
            }
            ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(), fheightmaxArray);
            secondWheelView.setViewAdapter(maxAdapter);
            secondWheelView.setCurrentItem(oldMaxValue - oldMinValue - 1);
            firstWheelView.setCurrentItem(oldMinValue - fheightmin + 2);
        }

        firstWheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Runs once the minimum wheel stops; choosing "不限", "以下" or "以上" clears the max
                // list, since those entries need no upper bound.
                final int minPos = wheel.getCurrentItem();
                if (minPos == 0 || minPos == 1 || minPos == fheightminArray.length - 1) {// "不限","以下","以上"
                    fheightmaxArray = null;
                    secondWheelView.setViewAdapter(null);
                } else {
                    int newMinValue = Integer.parseInt(fheightminArray[minPos]);
                    // When a max list already exists, the current maximum is kept if it is still
                    // above the new minimum and reset to the first entry otherwise. Example: max
                    // 175, new min 170 gives a list 171..fheightmax with index 175 - 170 - 1 = 4.
                    if (fheightmaxArray != null && fheightmaxArray.length > 0) {
                        int curMaxValue = Integer.parseInt(fheightmaxArray[secondWheelView.getCurrentItem()]);
                        if (newMinValue >= curMaxValue) {
                            fheightmaxArray = new String[fheightmax - newMinValue];
                            for (int i = 0; i < fheightmaxArray.length; i++) {
                                fheightmaxArray[i] = String.valueOf(newMinValue + 1 + i);
                            }
                            ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(),
                                    fheightmaxArray);
                            secondWheelView.setViewAdapter(maxAdapter);
                            secondWheelView.setCurrentItem(0);

                        } else {
                            fheightmaxArray = new String[fheightmax - newMinValue];
                            for (int i = 0; i < fheightmaxArray.length; i++) {
                                fheightmaxArray[i] = String.valueOf(newMinValue + 1 + i);
                            }
                            ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(),
                                    fheightmaxArray);
                            secondWheelView.setViewAdapter(maxAdapter);
                            secondWheelView.setCurrentItem(curMaxValue - newMinValue - 1);
                        }
                    } else {
                        fheightmaxArray = new String[fheightmax - newMinValue];
                        for (int i = 0; i < fheightmaxArray.length; i++) {
                            fheightmaxArray[i] = String.valueOf(newMinValue + 1 + i);
                        }
                        ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(),
                                fheightmaxArray);
                        secondWheelView.setViewAdapter(maxAdapter);
                        secondWheelView.setCurrentItem(0);
                    }

                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both positions are read before the dialog is cancelled; maxPos is used only in
                // the numeric-range branch, where a max list exists.
                int minPos = firstWheelView.getCurrentItem();
                int maxPos = secondWheelView.getCurrentItem();
                dialog.cancel();
                Map<String, Object> map = new HashMap<String, Object>();
                // The first-wheel position selects the stored encoding: 0 gives 0/0, 1 gives
                // 0/fheightmin, the last entry gives fheightmax/0, and any other position gives
                // the parsed min and max labels.
                if (minPos == 0) { // "不限"
                    mUserInfo.setFheightmin(0);
                    mUserInfo.setFheightmax(0);
                } else if (minPos == 1) {// "以下"
                    mUserInfo.setFheightmin(0);
                    mUserInfo.setFheightmax(fheightmin);
                } else if (minPos < fheightminArray.length - 1) {
                    mUserInfo.setFheightmin(Integer.parseInt(fheightminArray[minPos]));
                    mUserInfo.setFheightmax(Integer.parseInt(fheightmaxArray[maxPos]));
                } else {// "以上"
                    mUserInfo.setFheightmin(fheightmax);
                    mUserInfo.setFheightmax(0);
                }
                // mUserInfo already holds the new values before the request; the handler's success
                // path writes it to the database, and its listed error codes reload from the
                // database.
                map.put(keymin, mUserInfo.getFheightmin());
                map.put(keymax, mUserInfo.getFheightmax());

                updateUserInfo(map);
            }
        });

    }

    /**
     * 年龄选择
     */
    private void showFageDialog(String keymin, String keymax, int oldMinValue, int oldMaxValue) {
        // Age-range picker on the same two-wheel layout as the height one, with no "below" entry.
        // Stored pairs: 0/0 is no limit, fagemax with 0 is "above", -1/-1 means never set, and
        // anything else is a real range.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_twowheel, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView ok = (TextView) view.findViewById(R.id.tv_twowheel_ok);
        final WheelView firstWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_first);
        final WheelView secondWheelView = (WheelView) view.findViewById(R.id.wheelview_twowheel_second);
        ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(getActivity(), fageminArray);
        firstWheelView.setViewAdapter(minAdapter);

        if (oldMinValue == 0 && oldMaxValue == 0) {
            firstWheelView.setCurrentItem(0);
            fagemaxArray = null;
            secondWheelView.setViewAdapter(null);
        } else if (oldMinValue == -1 && oldMaxValue == -1) {
            firstWheelView.setCurrentItem(0);
            fagemaxArray = null;
            secondWheelView.setViewAdapter(null);
        } else if (oldMinValue == fagemax && oldMaxValue == 0) {
            firstWheelView.setCurrentItem(fageminArray.length - 1);
            fagemaxArray = null;
            secondWheelView.setViewAdapter(null);
        } else {
            // Restores a stored range by rebuilding the max list from min + 1 to fagemax. The
            // first wheel index is min - fagemin + 1, so with fagemin 18 a stored minimum of 25
            // lands on index 8.
            fagemaxArray = new String[fagemax - oldMinValue];
            for (int i = 0; i < fagemaxArray.length; i++) {
                fagemaxArray[i] = String.valueOf(oldMinValue + 1 + i);
            }
            ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(), fagemaxArray);
            secondWheelView.setViewAdapter(maxAdapter);
            secondWheelView.setCurrentItem(oldMaxValue - oldMinValue - 1);
            firstWheelView.setCurrentItem(oldMinValue - fagemin + 1);
        }

        firstWheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                final int minPos = wheel.getCurrentItem();
                // Only "不限" and the "以上" entry clear the second wheel here, since index 1 is
                // already a numeric age.
                if (minPos == 0 || minPos == fageminArray.length - 1) {// "不限","以上"
                    fagemaxArray = null;
                    secondWheelView.setViewAdapter(null);
                } else {
                    int newMinValue = Integer.parseInt(fageminArray[minPos]);
                    // Keeps the previous maximum when it is still greater than the new minimum and
                    // otherwise selects the smallest allowed value, as the height picker does.
                    if (fagemaxArray != null && fagemaxArray.length > 0) {
                        int curMaxValue = Integer.parseInt(fagemaxArray[secondWheelView.getCurrentItem()]);
                        if (newMinValue >= curMaxValue) {
                            fagemaxArray = new String[fagemax - newMinValue];
                            for (int i = 0; i < fagemaxArray.length; i++) {
                                fagemaxArray[i] = String.valueOf(newMinValue + 1 + i);
                            }
                            ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(),
                                    fagemaxArray);
                            secondWheelView.setViewAdapter(maxAdapter);
                            secondWheelView.setCurrentItem(0);

                        } else {
                            fagemaxArray = new String[fagemax - newMinValue];
                            for (int i = 0; i < fagemaxArray.length; i++) {
                                fagemaxArray[i] = String.valueOf(newMinValue + 1 + i);
                            }
                            ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(),
                                    fagemaxArray);
                            secondWheelView.setViewAdapter(maxAdapter);
                            secondWheelView.setCurrentItem(curMaxValue - newMinValue - 1);
                        }
                    } else {
                        fagemaxArray = new String[fagemax - newMinValue];
                        for (int i = 0; i < fagemaxArray.length; i++) {
                            fagemaxArray[i] = String.valueOf(newMinValue + 1 + i);
                        }
                        ArrayWheelAdapter<String> maxAdapter = new ArrayWheelAdapter<String>(getActivity(),
                                fagemaxArray);
                        secondWheelView.setViewAdapter(maxAdapter);
                        secondWheelView.setCurrentItem(0);
                    }

                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int minPos = firstWheelView.getCurrentItem();
                int maxPos = secondWheelView.getCurrentItem();
                dialog.cancel();
                Map<String, Object> map = new HashMap<String, Object>();
                // Position 1 is the first numeric age, so setting fagemin directly gives the same
                // value as parsing fageminArray[1].
                if (minPos == 0) { // "不限"
                    mUserInfo.setFagemin(0);
                    mUserInfo.setFagemax(0);
                } else if (minPos == 1) {
                    mUserInfo.setFagemin(fagemin);
                    mUserInfo.setFagemax(Integer.parseInt(fagemaxArray[maxPos]));
                } else if (minPos < fageminArray.length - 1) {
                    mUserInfo.setFagemin(Integer.parseInt(fageminArray[minPos]));
                    mUserInfo.setFagemax(Integer.parseInt(fagemaxArray[maxPos]));
                } else {// "以上"
                    mUserInfo.setFagemin(fagemax);
                    mUserInfo.setFagemax(0);
                }
                map.put(keymin, mUserInfo.getFagemin());
                map.put(keymax, mUserInfo.getFagemax());

                updateUserInfo(map);
            }
        });
    }

    /**
     * 获取身高选择
     */
    private String[] getHeights() {
        // Builds the single-height list: "<min>以下" first, min..max inclusive, and "<max>以上" last.
        // With 140 and 190 that is 53 entries, 140 at index 1 and 190 at index 51.
        int fheightmin = Integer.parseInt(getResources().getString(R.string.lb_myspace_fheightmin));
        int fheightmax = Integer.parseInt(getResources().getString(R.string.lb_myspace_fheightmax));
        String[] heights = new String[fheightmax - fheightmin + 1 + 2];
        for (int i = 0; i < heights.length; i++) {
            if (i == 0) {
                heights[i] = String.valueOf(fheightmin) + "以下";
            } else if (i == heights.length - 1) {
                heights[i] = String.valueOf(fheightmax) + "以上";
            } else {
                heights[i] = String.valueOf(fheightmin + i - 1);
            }
        }
        return heights;
    }

    /**
     * 省市选择弹出框
     */
    private void showProSelectDialog() {
        // Province/city wheel; the callback gives two indices into the parallel name and code
        // arrays built by initCityData.
        CustomAlert.showAlertWheel(getActivity(), provNameList, cityNameList,
                new CustomAlert.OnAlertWheelSelectedId() {
                    @Override
                    public void onSelected(int countryId, int cityid) {
                        if (countryId >= 0 || cityid >= 0) {
                            if (mUserInfo != null) {
                                // Stores the city code in city and "province-city" text in prov,
                                // and sends both keys in one update.
                                String code = cityCodeList[countryId][cityid];
                                mUserInfo.setCity(code);
                                String bankAdress = provNameList[countryId] + "-"
                                        + cityNameList[countryId][cityid];
                                mUserInfo.setProv(bankAdress);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("city", code);
                                map.put("prov", bankAdress);
                                updateUserInfo(map);
                            }
                        }
                    }
                });
    }

    /**
     * 胸围选择弹出框
     */
    private void showCupSelectDialog() {
        // Cup picker reuses the two-level wheel; the second-level label alone is stored and sent
        // as "cup", and its row text is set at once, before the server replies.
        CustomAlert.showAlertWheel(getActivity(), cupList, cupDesList,
                new CustomAlert.OnAlertWheelSelectedId() {
                    @Override
                    public void onSelected(int countryId, int cityid) {
                        if (countryId >= 0 || cityid >= 0) {
                            if (mUserInfo != null) {
                                String cupdes = cupDesList[countryId][cityid];
                                aq.id(R.id.tv_ms_breast_value).text(cupdes);
                                mUserInfo.setCup(cupdes);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("cup", cupdes);
                                updateUserInfo(map);
                            }
                        }
                    }
                });
    }

    /**
     * 编辑文本
     * 
     * @param titleStringId标题
     * @param clickId
     * @param oldValue
     * @param key
     * @param maxLength
     */
    private void showEditDialog(int titleStringId, final int clickId, String oldValue, final String key,
            int maxLength) {
        // Single-line text editor sized to the full display width; only the haunt row uses it
        // here, with a 30-character limit passed by the caller.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = UIHelper.getDisplayWidth();
        dialog.getWindow().setAttributes(lp);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_edit_title);
        tv_title.setText(titleStringId);
        final EditText et_content = (EditText) view.findViewById(R.id.et_edit_content);
        et_content.setText(oldValue);
        // The boolean passed to CustomTextWatcher is true only for the haunt row.
        if (clickId == R.id.ll_ms_basehaunt) {
            et_content.addTextChangedListener(new CustomTextWatcher(et_content, maxLength, true));
        } else {
            et_content.addTextChangedListener(new CustomTextWatcher(et_content, maxLength, false));
        }
        view.findViewById(R.id.btn_edit_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed; blank input shows a toast and leaves the dialog open so the
                // user can retry or cancel.
                String content = et_content.getText().toString().trim();
                if (StringUtility.isBlank(content)) {
                    UIHelper.showToast(getActivity(), R.string.lb_dynamic_conment_tip);
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Only the haunt row copies the text into mUserInfo and the map; other row ids
                    // reach updateUserInfo with an empty map.
                    if (clickId == R.id.ll_ms_basehaunt) {
                        mUserInfo.setHaunt(content);
                        map.put(key, content);
                    }
                    dialog.cancel();
                    updateUserInfo(map);
                }

            }
        });
        view.findViewById(R.id.btn_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * 身高选择弹出框
     * 
     * @param clickId
     * @param array
     * @param key
     */
    @SuppressWarnings("unchecked")
    private void showHeightSelect(int clickId, final String[] array, final String key) {
        // Single-height picker built from getHeights; the endpoints are stored as codes rather
        // than numbers.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_singlewheel, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
        final WheelView wheelview_singlewheel = (WheelView) view.findViewById(R.id.wheelview_singlewheel);
        wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), array));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (clickId == R.id.ll_ms_baseheight) {
                    // Index 0 ("below") is stored as 1 and the last index ("above") as 2;
                    // updateView reads those two codes back as the "<min>以下" and "<max>以上" labels,
                    // and any other value is a height in cm.
                    if (wheelview_singlewheel.getCurrentItem() == 0) {
                        mUserInfo.setHeight(1);
                    } else if (wheelview_singlewheel.getCurrentItem() == array.length - 1) {
                        mUserInfo.setHeight(2);
                    } else {
                        mUserInfo.setHeight(Integer.parseInt(array[wheelview_singlewheel.getCurrentItem()]));
                    }
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(key, mUserInfo.getHeight());

                updateUserInfo(map);
            }
        });
    }

    /**
     * 初始化城市列表
     */
    private void initCityData() {
        // Parses city.txt as {"list":[{"name", "cities":[...], "codes":[...]}]}. A failure is only
        // printed, which leaves the arrays null or partly filled for the pickers.
        AssetManager assets = getActivity().getAssets();
        try {
            InputStream inputStream = assets.open("city.txt");
            String city = readTextFile(inputStream);
            JSONArray list = new JSONObject(city).getJSONArray("list");
            provNameList = new String[list.length()];
            // The extra slot at index 0 holds "不限", so province i lands at index i + 1.
            provNameListf = new String[list.length()+1];
            provNameListf[0]="不限";
            cityNameList = new String[list.length()][];
            cityCodeList = new String[list.length()][];
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                provNameList[i] = o.getString("name");
                provNameListf[i+1] = o.getString("name");
                JSONArray cities = o.getJSONArray("cities");
                JSONArray codes = o.getJSONArray("codes");
                cityNameList[i] = new String[cities.length()];
                cityCodeList[i] = new String[codes.length()];
                for (int j = 0; j < cities.length(); j++) {
                    cityNameList[i][j] = cities.getString(j);
                }
                for (int k = 0; k < codes.length(); k++) {
                    cityCodeList[i][k] = codes.getString(k);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化胸围列表
     */
    private void initCupData() {
        // Parses cup.txt as {"list":[{"name", "cup":[...]}]} into cupList and cupDesList, logging
        // each entry; a failure is only printed.
        AssetManager assets = getActivity().getAssets();
        try {
            InputStream inputStream = assets.open("cup.txt");
            String city = readTextFile(inputStream);
            JSONArray list = new JSONObject(city).getJSONArray("list");
            LogUtil.info(Tag, list.length() + "");
            cupList = new String[list.length()];
            cupDesList = new String[list.length()][];
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                cupList[i] = o.getString("name");
                LogUtil.info(Tag, cupList[i]);
                JSONArray cupDes = o.getJSONArray("cup");
                LogUtil.info(Tag, cupDes.length() + "");
                cupDesList[i] = new String[cupDes.length()];
                for (int j = 0; j < cupDes.length(); j++) {
                    cupDesList[i][j] = cupDes.getString(j);
                    LogUtil.info(Tag, cupDesList[i][j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文本文件
     * 
     * @param inputStream
     * @return
     */
    private String readTextFile(InputStream inputStream) {
        // Copies the stream in 1024-byte chunks; an IOException is swallowed, so the text read so
        // far is returned. ByteArrayOutputStream.toString() decodes with the platform default
        // charset.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }

    /**
     * 单个静态数据选择弹出框
     * 
     * @param clickId
     * @param array
     * @param key
     */
    @SuppressWarnings("unchecked")
    private void showSingleSelectDialog(int clickId, final String[] array, final String key) {
        // Generic wheel picker for coded fields: the chosen index plus one is stored, so 0 stays
        // free to mean "not set" and updateView reads the label back as array[value - 1].
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_singlewheel, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
        final WheelView wheelview_singlewheel = (WheelView) view.findViewById(R.id.wheelview_singlewheel);
        wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), array));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickId picks which field receives the code; the key passed in is used only as
                // the JSON key.
                dialog.cancel();
                Map<String, Object> map = new HashMap<String, Object>();
                if (clickId == R.id.ll_ms_baseemotion) {
                    mUserInfo.setEmotion(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getEmotion());
                } else if (clickId == R.id.ll_ms_baseincome) {
                    mUserInfo.setIncome(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getIncome());
                } else if (clickId == R.id.ll_ms_basehouse) {
                    mUserInfo.setHouse(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getHouse());
                } else if (clickId == R.id.ll_ms_basecar) {
                    mUserInfo.setCar(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getCar());
                } else if (clickId == R.id.ll_ms_baseopening) {
                    mUserInfo.setOpening(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getOpening());
                } else if (clickId == R.id.ll_ms_baseorientation) {
                    mUserInfo.setOrientation(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getOrientation());
                } else if (clickId == R.id.ll_ms_basepurpose) {
                    mUserInfo.setPurpose(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getPurpose());
                } else if (clickId == R.id.ll_ms_face) {
                    mUserInfo.setFace(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getFace());
                } else if (clickId == R.id.ll_ms_body) {
                    mUserInfo.setBody(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getBody());
                } else if (clickId == R.id.ll_ms_fdegree) {
                    mUserInfo.setFdegree(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getFdegree());
                } else if (clickId == R.id.ll_ms_income_other) {
                    mUserInfo.setFincome(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getFincome());
                } else if (clickId == R.id.ll_ms_company) {
                    mUserInfo.setCompany(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getCompany());
                } else if (clickId == R.id.ll_ms_degree) {
                    mUserInfo.setDegree(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getDegree());
                } else if (clickId == R.id.ll_ms_smoke) {
                    mUserInfo.setSmoke(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getSmoke());
                } else if (clickId == R.id.ll_ms_drink) {
                    mUserInfo.setDrink(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getDrink());
                } else if (clickId == R.id.ll_ms_sex_behavior) {
                    mUserInfo.setSexuality(wheelview_singlewheel.getCurrentItem() + 1);
                    map.put(key, mUserInfo.getSexuality());
                } else if (clickId == R.id.ll_ms_wants) {
                    // Wants codes carry the gender list: girls' entries become index + 1001 and
                    // boys' entries index + 2001, and updateView subtracts the same base. Choosing
                    // index 2 for sex 0 stores 1003.
                    if (mUserInfo.getSex() == 0) {
                        mUserInfo.setWants(wheelview_singlewheel.getCurrentItem() + 1001);
                    } else if (mUserInfo.getSex() == 1) {
                        mUserInfo.setWants(wheelview_singlewheel.getCurrentItem() + 2001);
                    }
                    map.put(key, mUserInfo.getWants());
                }

                // An unmatched clickId still sends an empty map.
                updateUserInfo(map);
            }
        });
    }

    /**
     * 修改生日
     * 
     * @param key
     */
    private void updateBirthDay(String oldBirthday, final String key) {
        Calendar calendar = Calendar.getInstance();
        // DateUtility.getLongDate's result is treated as seconds and multiplied by 1000 for Date;
        // the year, month and day then seed the picker, and Calendar.MONTH and the picker both
        // count months from 0.
        long time = DateUtility.getLongDate(oldBirthday);
        Date myDate = new Date(time * 1000);
        calendar.setTime(myDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dig = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // The picked date is formatted as yyyy-MM-dd and checked with UserHelper.getAge;
                // only ages 17 to 80 inclusive are saved, otherwise a toast is shown and nothing
                // changes.
                cal.set(year, monthOfYear, dayOfMonth);
                String birthday = DateUtils.formatDate(cal.getTime(), "yyyy-MM-dd");
                int age = UserHelper.getAge(birthday);
                if (age >= 17 && age <= 80) {
                    mUserInfo.setBirthday(birthday);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(key, birthday);
                    updateUserInfo(map);
                } else {
                    Toast.makeText(getActivity(), R.string.lb_age_change, Toast.LENGTH_SHORT).show();
                }
            }
        }, year, month, day);
        dig.show();
    }

    /**
     * 修改用户信息
     */
    private void updateUserInfo(Map<String, Object> params) {
        // Shows a progress dialog that stays up until mHandler or the network-failure branch
        // dismisses it.
        showProgressDialog(getResources().getString(R.string.lb_myspace_updatetip_3_0));
        JSONObject body = new JSONObject();

        // Copies every changed key into a JSON body, so several related fields (city and prov, or
        // min and max) go in one request.
        for (Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Object> entry = iterator.next();
            JSONHelper.putObject(body, entry.getKey(), entry.getValue());
        }
        System.out.println("更新用户信息：" + body.toString());
        try {
            // The reply comes back asynchronously to mHandler tagged with
            // Command.ID_updateUserInfo; the synchronous NetworkException path only closes the
            // progress dialog and toasts.
            wsRequest.excute(new HttpCMParameter("/service/excute", Command.ID_updateUserInfo,
                    mHandler, HttpMethod.POST, body));
        } catch (NetworkException e) {
            cancleProgressDialog();
            UIHelper.showToast(getActivity(), R.string.network_disabled);
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog(String tipname) {
        // Indeterminate and cancelable; the reference is kept so cancleProgressDialog can close
        // it.
        prgDialog = ProgressDialog.show(getActivity(), null, tipname, true, true);
    }

    /**
     * 取消进度条
     */
    private void cancleProgressDialog() {
        // Guards against a missing or already closed dialog, since both the handler and the
        // exception path call this.
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
            prgDialog = null;
        }
    }

    /**
     * 异步消息处理
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // arg1 carries the server's result code, compared with DONECODE_SUCCESS and three
            // specific codes.
            int doneCode = Integer.valueOf(msg.arg1);
            if (msg.what == Command.ID_updateUserInfo) {
                cancleProgressDialog();
                // On success the already-mutated mUserInfo is saved and redrawn. Each of the three
                // listed error codes reloads the profile from the database and shows its own
                // message, and any other code only dismisses the progress dialog.
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    UIHelper.showToast(getActivity(), getResources().getString(R.string.update_successed));
                    upDateFromDb();
                    updateView();
                } else if (doneCode == 101021) {
                    loadDataFromDb();
                    UIHelper.showToast(getActivity(), R.string.lb_myspace_error101021_3_0);
                } else if (doneCode == 101022) {
                    loadDataFromDb();
                    UIHelper.showToast(getActivity(), R.string.lb_myspace_error101022_3_0);
                } else if (doneCode == 101023) {
                    loadDataFromDb();
                    UIHelper.showToast(getActivity(), R.string.lb_myspace_error101023_3_0);
                }
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                cancleProgressDialog();
                UIHelper.showToast(getActivity(), R.string.network_disabled);
            }
        }
    };

    /** 更新视图内容 */
    private void updateView() {
        // Re-renders every row from mUserInfo; does nothing while it is null, and can be called
        // repeatedly because chip containers are cleared first.
        if (mUserInfo != null) {
            aq.id(R.id.tv_ms_datatitle_little).text("ID " + mUserInfo.getUserid());
            // With no signature, a default sentence is shown instead of "no info", built from age,
            // constellation, height and income.
            if (StringUtility.isNotBlank(mUserInfo.getSign())) {
                aq.id(R.id.tv_ms_basesign_value).text(mUserInfo.getSign());
            } else {
                String height;
                if (mUserInfo.getHeight() == 1) {
                    height = "140cm以下";
                } else if (mUserInfo.getHeight() == 2) {
                    height = "190cm以上";
                } else {
                    height = mUserInfo.getHeight() + "cm";
                }
                String incomeStr;
                // Income is indexed as income[n - 1]; with no income set, the literal "5k" fills
                // the sentence.
                if (mUserInfo.getIncome() > 0) {
                    incomeStr = income[mUserInfo.getIncome() - 1];
                } else {
                    incomeStr = "5k";
                }
                String sign = new StringBuilder("我今年").append(UserHelper.getAge(mUserInfo.getBirthday()))
                        .append("岁,").append(UserHelper.getConstellation(mUserInfo.getBirthday())).append("座,")
                        .append("身高").append(height).append(",").append("月薪").append(incomeStr).append("元，")
                        .append("希望在求偶找到属于自己的另一半。").toString();
                aq.id(R.id.tv_ms_basesign_value).text(sign);
            }
            List<UserTags> tags = mUserInfo.getTaglist();
            FlowLayout_3_0 fl_ms_basetags_value = (FlowLayout_3_0) aq.id(R.id.fl_ms_basetags_value).getView();
            // Clearing the chip layout first keeps repeated refreshes from duplicating tag chips;
            // an empty tag list shows the "no info" text and hides the chip layout.
            fl_ms_basetags_value.removeAllViews();
            if (tags.size() <= 0) {
                aq.id(R.id.tv_ms_basetags_value).visible();
                aq.id(R.id.fl_ms_basetags_value).gone();
                aq.id(R.id.tv_ms_basetags_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_basetags_value).gone();
                aq.id(R.id.fl_ms_basetags_value).visible();
                for (int i = 0; i < tags.size(); i++) {
                    fl_ms_basetags_value.addView(UIHelper.getTagView(getActivity(), tags.get(i)));
                }
            }

            if (StringUtility.isBlank(mUserInfo.getBirthday())) {
                aq.id(R.id.tv_ms_basebirthday_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_basebirthday_value).text(mUserInfo.getBirthday());
            }
            if (mUserInfo.getEmotion() > 0) {
                aq.id(R.id.tv_ms_baseemotion_value).text(emotion[mUserInfo.getEmotion() - 1]);
            } else {
                aq.id(R.id.tv_ms_baseemotion_value).text(R.string.lb_ms_data_noinfo);
            }
            aq.id(R.id.tv_ms_basexz_value).text(UserHelper.getConstellation(mUserInfo.getBirthday()));
            // A blank province falls back to the last reported location's "city-district", which
            // is also written into mUserInfo in memory; without both parts a default address
            // string is shown.
            if (StringUtility.isBlank(mUserInfo.getProv())) {// 服务端为空默认使用上报位置
                String address;
                AMapLocation location = SysInfo.getLastLocation();
                if (StringUtility.isNotBlank(location.getCity()) && StringUtility.isNotBlank(location.getDistrict())) {
                    address = location.getCity() + "-" + location.getDistrict();
                    mUserInfo.setProv(location.getCity() + "-" + location.getDistrict());
                } else {
                    address = getActivity().getResources().getString(R.string.lb_address_default);
                }
                aq.id(R.id.tv_ms_pro_value).text(address);
            } else {
                aq.id(R.id.tv_ms_pro_value).text(mUserInfo.getProv());
                // A stored value equal to the literal "null-null" is shown as the default address
                // label instead.
                if ("null-null".equals(mUserInfo.getProv())) {//问题数据修复
                    aq.id(R.id.tv_ms_pro_value).text(R.string.lb_address_default);
                }
            }

            // Height codes 1 and 2 are the picker's below/above entries; a value outside
            // fheightmin..fheightmax that is neither code shows "no info".
            if (mUserInfo.getHeight() == 1) {
                aq.id(R.id.tv_ms_baseheight_value).text(String.valueOf(fheightmin) + "以下");
            } else if (mUserInfo.getHeight() == 2) {
                aq.id(R.id.tv_ms_baseheight_value).text(String.valueOf(fheightmax) + "以上");
            } else if (mUserInfo.getHeight() >= fheightmin && mUserInfo.getHeight() <= fheightmax) {
                aq.id(R.id.tv_ms_baseheight_value).text(String.valueOf(mUserInfo.getHeight()) + "cm");
            } else {
                aq.id(R.id.tv_ms_baseheight_value).text(R.string.lb_ms_data_noinfo);
            }
            if (StringUtility.isBlank(mUserInfo.getHaunt())) {
                aq.id(R.id.tv_ms_basehaunt_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_basehaunt_value).text(mUserInfo.getHaunt());
            }
            if (mUserInfo.getIncome() > 0) {
                aq.id(R.id.tv_ms_baseincome_value).text(income[mUserInfo.getIncome() - 1]);
            } else {
                aq.id(R.id.tv_ms_baseincome_value).text(R.string.lb_ms_data_noinfo);
            }
            if (mUserInfo.getOpening() > 0) {
                aq.id(R.id.tv_ms_baseopening_value).text(opening[mUserInfo.getOpening() - 1]);
            } else {
                aq.id(R.id.tv_ms_baseopening_value).text(R.string.lb_ms_data_noinfo);
            }
            if (mUserInfo.getHouse() > 0) {
                aq.id(R.id.tv_ms_basehouse_value).text(house[mUserInfo.getHouse() - 1]);
            } else {
                aq.id(R.id.tv_ms_basehouse_value).text(R.string.lb_ms_data_noinfo);
            }
            if (mUserInfo.getOrientation() > 0) {
                aq.id(R.id.tv_ms_baseorientation_value).text(orientation[mUserInfo.getOrientation() - 1]);
            } else {
                aq.id(R.id.tv_ms_baseorientation_value).text(R.string.lb_ms_data_noinfo);
            }
            if (mUserInfo.getCar() > 0) {
                aq.id(R.id.tv_ms_basecar_value).text(car[mUserInfo.getCar() - 1]);
            } else {
                aq.id(R.id.tv_ms_basecar_value).text(R.string.lb_ms_data_noinfo);
            }
            if (mUserInfo.getPurpose() > 0) {
                aq.id(R.id.tv_ms_basepurpose_value).text(purpose[mUserInfo.getPurpose() - 1]);
            } else {
                aq.id(R.id.tv_ms_basepurpose_value).text(R.string.lb_ms_data_noinfo);
            }
            // For the owner the experience row shows "点击查看" (tap to view) only when text exists;
            // for other users it always shows it, and the click handler applies the VIP check.
            if (mUserInfo.getUserid() == SysInfo.getUserid()) {
                if (StringUtility.isNotBlank(mUserInfo.getRelationship())) {
                    aq.id(R.id.tv_ms_emotion_experience_value).text("点击查看");
                } else {
                    aq.id(R.id.tv_ms_emotion_experience_value).text(R.string.lb_ms_data_noinfo);
                }
            } else {
                aq.id(R.id.tv_ms_emotion_experience_value).text("点击查看");
            }
            // The breast row is hidden for sex 1; it is only set gone, never set visible here.
            if (mUserInfo.getSex() == 1) {
                aq.id(R.id.ll_ms_breast).gone();
            }
            // Cup, sexuality, WeChat and QQ are masked with "******" when another user is viewed
            // by a non-VIP; VIP viewers and the owner see the same rendering.
            if (mUserInfo.getUserid() != SysInfo.getUserid()) {
                if (myInfo.getVip() == 0) {
                    aq.id(R.id.tv_ms_breast_value).text("******");
                    aq.id(R.id.tv_ms_sex_behavior_value).text("******");
                    aq.id(R.id.tv_ms_weixin_value).text("******");
                    aq.id(R.id.tv_ms_qq_value).text("******");
                } else {
                    if (StringUtility.isNotBlank(mUserInfo.getCup())) {
                        aq.id(R.id.tv_ms_breast_value).text(mUserInfo.getCup());
                    } else {
                        aq.id(R.id.tv_ms_breast_value).text(R.string.lb_ms_data_noinfo);
                    }
                    if (mUserInfo.getSexuality() > 0) {
                        aq.id(R.id.tv_ms_sex_behavior_value).text(sexuality[mUserInfo.getSexuality() - 1]);
                    } else {
                        aq.id(R.id.tv_ms_sex_behavior_value).text(R.string.lb_ms_data_noinfo);
                    }
                    if (StringUtility.isNotBlank(mUserInfo.getWechat())) {
                        // Stored contact ids are passed through UserHelper.unicode2UTF before
                        // display.
                        aq.id(R.id.tv_ms_weixin_value).text(UserHelper.unicode2UTF(mUserInfo.getWechat()));
                    } else {
                        aq.id(R.id.tv_ms_weixin_value).text(R.string.lb_ms_data_noinfo);
                    }
                    if (StringUtility.isNotBlank(mUserInfo.getQq())) {
                        aq.id(R.id.tv_ms_qq_value).text(UserHelper.unicode2UTF(mUserInfo.getQq()));
                    } else {
                        aq.id(R.id.tv_ms_qq_value).text(R.string.lb_ms_data_noinfo);
                    }
                }
            } else {
                if (StringUtility.isNotBlank(mUserInfo.getCup())) {
                    aq.id(R.id.tv_ms_breast_value).text(mUserInfo.getCup());
                } else {
                    aq.id(R.id.tv_ms_breast_value).text(R.string.lb_ms_data_noinfo);
                }
                if (mUserInfo.getSexuality() > 0) {
                    aq.id(R.id.tv_ms_sex_behavior_value).text(sexuality[mUserInfo.getSexuality() - 1]);
                } else {
                    aq.id(R.id.tv_ms_sex_behavior_value).text(R.string.lb_ms_data_noinfo);
                }
                if (StringUtility.isNotBlank(mUserInfo.getWechat())) {
                    aq.id(R.id.tv_ms_weixin_value).text(UserHelper.unicode2UTF(mUserInfo.getWechat()));
                } else {
                    aq.id(R.id.tv_ms_weixin_value).text(R.string.lb_ms_data_noinfo);
                }
                if (StringUtility.isNotBlank(mUserInfo.getQq())) {
                    aq.id(R.id.tv_ms_qq_value).text(UserHelper.unicode2UTF(mUserInfo.getQq()));
                } else {
                    aq.id(R.id.tv_ms_qq_value).text(R.string.lb_ms_data_noinfo);
                }
            }

            /**约会意向*/
            if (mUserInfo.getWants() != 0) {
                // Wants codes are read back by subtracting the gender base used when saving: 1001
                // for sex 0 and 2001 for sex 1.
                if (mUserInfo.getSex() == 0) {
                    aq.id(R.id.tv_ms_wants_value).text(girlwants[mUserInfo.getWants() - 1001]);
                } else if (mUserInfo.getSex() == 1) {
                    aq.id(R.id.tv_ms_wants_value).text(boyswants[mUserInfo.getWants() - 2001]);
                }
            } else {
                aq.id(R.id.tv_ms_wants_value).text(R.string.lb_ms_data_noinfo);
            }

            /**年龄*/
            int min = mUserInfo.getFagemin();
            // The age pair is decoded with the same sentinels the picker writes: -1/-1 no info,
            // 0/0 no limit, fagemax/0 "above", and any other pair as a formatted range.
            int max = mUserInfo.getFagemax();
            if (min == -1 && max == -1) {
                aq.id(R.id.tv_ms_fage_value).text(R.string.lb_ms_data_noinfo);
            } else if (min == 0 && max == 0) {
                aq.id(R.id.tv_ms_fage_value).text(R.string.lb_ms_data_nolimit);
            } else if (min == fagemax && max == 0) {
                aq.id(R.id.tv_ms_fage_value).text(String.valueOf(fagemax) + "以上");
            } else {
                aq.id(R.id.tv_ms_fage_value).text(
                        String.format(getString(R.string.lb_ms_data_fage_value), min, max));
            }

            /**身高*/
            min = mUserInfo.getFheightmin();
            // Height pair decoding adds the "below" form 0/fheightmin that the age pair lacks.
            max = mUserInfo.getFheightmax();
            if (min == -1 && max == -1) {
                aq.id(R.id.tv_ms_fheight_value).text(R.string.lb_ms_data_noinfo);
            } else if (min == 0 && max == 0) {
                aq.id(R.id.tv_ms_fheight_value).text(R.string.lb_ms_data_nolimit);
            } else if (min == 0 && max == fheightmin) {
                aq.id(R.id.tv_ms_fheight_value).text(String.valueOf(fheightmin) + "以下");
            } else if (min == fheightmax && max == 0) {
                aq.id(R.id.tv_ms_fheight_value).text(String.valueOf(fheightmax) + "以上");
            } else {
                aq.id(R.id.tv_ms_fheight_value).text(
                        String.format(getString(R.string.lb_ms_data_fheight_value), min, max));
            }

            /**月收入*/
            if (mUserInfo.getFincome() >= 1) {
                aq.id(R.id.tv_ms_income_other_value).text(income_f[mUserInfo.getFincome() - 1]);
            } else {
                aq.id(R.id.tv_ms_income_other_value).text(R.string.lb_ms_data_noinfo);
            }
            /**学历*/
            if (mUserInfo.getFdegree() >= 1) {
                aq.id(R.id.tv_ms_fdegree_value).text(fdegree[mUserInfo.getFdegree() - 1]);
            } else {
                aq.id(R.id.tv_ms_fdegree_value).text(R.string.lb_ms_data_noinfo);
            }
            /**地区*/
            if (StringUtility.isNotBlank(mUserInfo.getFregion())) {
                aq.id(R.id.tv_ms_fregion_value).text(mUserInfo.getFregion());
            } else {
                aq.id(R.id.tv_ms_fregion_value).text(R.string.lb_ms_data_noinfo);
            }
            /**家乡*/
            if (StringUtility.isNotBlank(mUserInfo.getFnative())) {
                aq.id(R.id.tv_ms_origin_value).text(mUserInfo.getFnative());
            } else {
                aq.id(R.id.tv_ms_origin_value).text(R.string.lb_ms_data_noinfo);
            }

            // Only the first attraction tag is shown as plain text.
            List<UserTags> attractions = mUserInfo.getAttractionlist(getActivity());
            if (attractions.size() <= 0) {
                aq.id(R.id.tv_ms_attraction_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_attraction_value).text(attractions.get(0).getTag());
            }

            if (mUserInfo.getBody() > 0) {
                aq.id(R.id.tv_ms_body_value).text(body[mUserInfo.getBody() - 1]);
            } else {
                aq.id(R.id.tv_ms_body_value).text(R.string.lb_ms_data_noinfo);
            }

            if (mUserInfo.getFace() > 0) {
                aq.id(R.id.tv_ms_face_value).text(face[mUserInfo.getFace() - 1]);
            } else {
                aq.id(R.id.tv_ms_face_value).text(R.string.lb_ms_data_noinfo);
            }
            if (mUserInfo.getDegree() >= 1) {
                aq.id(R.id.tv_ms_degree_value).text(degree[mUserInfo.getDegree() - 1]);
            } else {
                aq.id(R.id.tv_ms_degree_value).text(R.string.lb_ms_data_noinfo);
            }
            if (mUserInfo.getCompany() > 0) {
                // Company codes above 8 are clamped to index 7, so code 10 displays company[7]
                // rather than company[9].
                int companyNum = mUserInfo.getCompany() - 1;
                if (companyNum >= 8) {
                    companyNum = 7;
                }
                aq.id(R.id.tv_ms_company_value).text(company[companyNum]);
            } else {
                aq.id(R.id.tv_ms_company_value).text(R.string.lb_ms_data_noinfo);
            }
            
            if(StringUtility.isNotBlank(mUserInfo.getUniversityname())){
                aq.id(R.id.tv_ms_universityid_value).text(mUserInfo.getUniversityname());
            }else{
                aq.id(R.id.tv_ms_universityid_value).text(R.string.lb_ms_data_noinfo);
            }
            

            // Multi-value fields use the same pattern: clear the chip layout, then either show the
            // "no info" text or add one colored chip per tag.
            List<UserTags> dstyle = mUserInfo.getDstylelist(getActivity());
            FlowLayout_3_0 fl_ms_dstyle_value = (FlowLayout_3_0) aq.id(R.id.fl_ms_dstyle_value).getView();
            fl_ms_dstyle_value.removeAllViews();
            if (dstyle.size() <= 0) {
                aq.id(R.id.tv_ms_dstyle_value).visible();
                aq.id(R.id.fl_ms_dstyle_value).gone();
                aq.id(R.id.tv_ms_dstyle_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_dstyle_value).gone();
                aq.id(R.id.fl_ms_dstyle_value).visible();
                for (int i = 0; i < dstyle.size(); i++) {
                    fl_ms_dstyle_value.addView(UIHelper.getTagView(getActivity(),
                            dstyle.get(i).getTag(), R.color.color_BA9F70));
                }
            }

            FlowLayout_3_0 fl_ms_smoke_value = (FlowLayout_3_0) aq.id(R.id.fl_ms_smoke_value).getView();
            fl_ms_smoke_value.removeAllViews();
            // Smoke and drink are single codes shown as one chip, picked with the usual value - 1
            // index.
            if (mUserInfo.getSmoke() <= 0) {
                aq.id(R.id.tv_ms_smoke_value).visible();
                aq.id(R.id.fl_ms_smoke_value).gone();
                aq.id(R.id.tv_ms_smoke_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_smoke_value).gone();
                aq.id(R.id.fl_ms_smoke_value).visible();
                fl_ms_smoke_value.addView(UIHelper.getTagView(getActivity(),
                        smoke[mUserInfo.getSmoke() - 1], R.color.color_BA9F70));
            }

            FlowLayout_3_0 fl_ms_drink_value = (FlowLayout_3_0) aq.id(R.id.fl_ms_drink_value).getView();
            fl_ms_drink_value.removeAllViews();
            if (mUserInfo.getDrink() <= 0) {
                aq.id(R.id.tv_ms_drink_value).visible();
                aq.id(R.id.fl_ms_drink_value).gone();
                aq.id(R.id.tv_ms_drink_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_drink_value).gone();
                aq.id(R.id.fl_ms_drink_value).visible();
                fl_ms_drink_value.addView(UIHelper.getTagView(getActivity(),
                        drink[mUserInfo.getDrink() - 1], R.color.color_BA9F70));
            }
            List<UserTags> shape = mUserInfo.getShapelist(getActivity());
            FlowLayout_3_0 fl_ms_shape_value = (FlowLayout_3_0) aq.id(R.id.fl_ms_shape_value).getView();
            fl_ms_shape_value.removeAllViews();
            if (shape.size() <= 0) {
                aq.id(R.id.tv_ms_shape_value).visible();
                aq.id(R.id.fl_ms_shape_value).gone();
                aq.id(R.id.tv_ms_shape_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_shape_value).gone();
                aq.id(R.id.fl_ms_shape_value).visible();
                for (int i = 0; i < shape.size(); i++) {
                    fl_ms_shape_value.addView(UIHelper.getTagView(getActivity(),
                            shape.get(i).getTag(), R.color.color_BA9F70));
                }
            }

            List<UserTags> characters = mUserInfo.getCharacterslist(getActivity());
            FlowLayout_3_0 fl_ms_characters_value = (FlowLayout_3_0) aq.id(R.id.fl_ms_characters_value).getView();
            fl_ms_characters_value.removeAllViews();
            if (characters.size() <= 0) {
                aq.id(R.id.tv_ms_characters_value).visible();
                aq.id(R.id.fl_ms_characters_value).gone();
                aq.id(R.id.tv_ms_characters_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_characters_value).gone();
                aq.id(R.id.fl_ms_characters_value).visible();
                for (int i = 0; i < characters.size(); i++) {
                    fl_ms_characters_value.addView(UIHelper.getTagView(getActivity(),
                            characters.get(i).getTag(), R.color.color_BA9F70));
                }
            }

            List<UserTags> hobby = mUserInfo.getHobbylist(getActivity());
            FlowLayout_3_0 fl_ms_hobby_value = (FlowLayout_3_0) aq.id(R.id.fl_ms_hobby_value).getView();
            fl_ms_hobby_value.removeAllViews();
            if (hobby.size() <= 0) {
                aq.id(R.id.tv_ms_hobby_value).visible();
                aq.id(R.id.fl_ms_hobby_value).gone();
                aq.id(R.id.tv_ms_hobby_value).text(R.string.lb_ms_data_noinfo);
            } else {
                aq.id(R.id.tv_ms_hobby_value).gone();
                aq.id(R.id.fl_ms_hobby_value).visible();
                for (int i = 0; i < hobby.size(); i++) {
                    fl_ms_hobby_value.addView(UIHelper.getTagView(getActivity(), hobby.get(i).getTag(),
                            R.color.color_BA9F70));
                }
            }

        }
    }

    /**
     * 显示vip提示窗口
     */
    private void showVipTipDialog() {
        // A new tip is built only when none is showing; the positive button clears the reference
        // and opens VipShowActivity under REQUEST_VIP, whose result upgrades myInfo in
        // onActivityResult.
        if (dialogVip == null || !dialogVip.isShowing()) {
            dialogVip = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.lb_chat5_vip_tip)
                    .setMessage(R.string.lb_ms_vip_msg)
                    .setPositiveButton(R.string.lb_chat5_vip_vip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dialogVip = null;
                            Intent intent = new Intent(getActivity(), VipShowActivity.class);
                            startActivityForResult(intent, Constants.REQUEST_VIP);
                        }
                    }).create();
            dialogVip.show();
        }
    }
    
    
}
