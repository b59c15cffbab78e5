/*
 * Sets up a new group: tags from SysInfo are split by sex into two flow layouts of checkboxes,
 * four text fields are edited through EditActivity, and a logo is chosen from a gallery list or
 * the camera. Text edits go out with request code 0 and come back in onActivityResult, where
 * "which" names the field. Gallery picks arrive as an EventDataOpenGallery message that is fed
 * into onActivityResult as a REQUEST_IMAGE_ACTIVITY result. Camera and gallery images then go
 * through a crop request, and the cropped file is scaled into the logo bitmap and two saved
 * copies.
 */
package cn.tornenia.view.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserTags;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.FlowLayout_3_0;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 创建部落
 */
public class CreateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set in initData; initView needs it already set, because getTagView passes it to
     * UIHelper.getTagCheckBox.
     */
    private Context mContext;

    private CircleImageView civ_create_logo;
    private FlowLayout_3_0 fl_create_male;
    private FlowLayout_3_0 fl_create_female;

    /**
     * Checked tag checkboxes keyed by tag id, one map per sex; the checked-change listener keeps
     * each map at no more than three entries.
     */
    private Map<String, View> maleMap;
    private Map<String, View> femaleMap;

    /**
     * These start empty rather than null, so updateView's length checks and the "content" extras
     * sent to EditActivity work before any edit comes back.
     */
    private String name = "";
    private String intro = "";
    private String admittance = "";
    private String notice = "";

    /**
     * Set just before the camera starts and read when its result arrives; onSaveInstanceState
     * keeps it, because the activity can be recreated while the camera is in front.
     */
    private String camaraImagFilePath = null;
    /**
     * Filled only after a crop succeeds: the small display bitmap and the values
     * generateScaleImageToSD returns for the small and big sizes.
     */
    private Bitmap headBitMap = null;
    String smallhead_uuid = "";
    String bighead_uuid  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path saved by onSaveInstanceState, so a camera result can still
        // find its file after recreation.
        if (savedInstanceState != null) {
            camaraImagFilePath = savedInstanceState.getString("camaraImagFilePath");
        }
        setContentView(R.layout.activity_groupcreate);

        // The order matters: initData creates the context and the maps that the tag views and
        // their listener use.
        initData();
        initView();
        setListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camaraImagFilePath", camaraImagFilePath);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mContext = this;

        maleMap = new HashMap<String, View>();
        femaleMap = new HashMap<String, View>();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        aq.id(R.id.tv_header_title).text(R.string.lb_group_create_title);

        civ_create_logo = (CircleImageView) aq.id(R.id.civ_create_logo).getView();
        fl_create_male = (FlowLayout_3_0) aq.id(R.id.fl_create_male).getView();
        fl_create_female = (FlowLayout_3_0) aq.id(R.id.fl_create_female).getView();

        // Sex 0 gives a red tag in the female layout and sex 1 a teal tag in the male layout; any
        // other value gets no view. The color is set on the shared list entry before getTagView
        // builds the checkbox from it.
        List<UserTags> tagList = SysInfo.getUsertagsList();
        for (int i = 0; i < tagList.size(); i++) {
            if(tagList.get(i).getSex() == 0){ // female
                tagList.get(i).setColor("#E84746");
                fl_create_female.addView(getTagView(tagList.get(i)));
            }else if(tagList.get(i).getSex() == 1){ // male
                tagList.get(i).setColor("#2CB5A9");
                fl_create_male.addView(getTagView(tagList.get(i)));
            }
        }
    }

    /**
     * 设置监听中心
     */
    private void setListeners() {
        aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
        aq.id(R.id.civ_create_logo).getView().setOnClickListener(this);
        aq.id(R.id.rl_create_name).getView().setOnClickListener(this);
        aq.id(R.id.rl_create_intro).getView().setOnClickListener(this);
        aq.id(R.id.rl_create_admittance).getView().setOnClickListener(this);
        aq.id(R.id.rl_create_notice).getView().setOnClickListener(this);
        aq.id(R.id.btn_create_submit).getView().setOnClickListener(this);
    }

    /**
     * Every tag checkbox shares one listener, which finds its tag through the view's tag object.
     */
    private CheckBox getTagView(UserTags userTags) {
        CheckBox mCheckBox = UIHelper.getTagCheckBox(mContext, userTags);
        mCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        return mCheckBox;
    }

    /**
     * 标签选择监听器
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The cast relies on UIHelper.getTagCheckBox storing the UserTags as the view's tag.
            UserTags info = (UserTags) buttonView.getTag();
            if (info.getSex() == 0) {
                if (isChecked) {
                    // Checking a fourth tag when three are held shows the limit toast and unchecks
                    // the box. The uncheck calls this listener again with isChecked false, and
                    // that remove finds no entry for the tag id, so the map stays at three.
                    if (femaleMap.size() >= 3) {
                        UIHelper.showToast(mContext, String.format(getString(R.string.errmsg_usertags_most), 3));
                        buttonView.setChecked(false);
                    } else {
                        femaleMap.put(info.getTagid(), buttonView);
                    }
                } else {
                    femaleMap.remove(info.getTagid());
                }
            } else {
                // Any sex other than 0 lands here, which in practice means the male boxes, since
                // only sex 0 and 1 get views.
                if (isChecked) {
                    if (maleMap.size() >= 3) {
                        UIHelper.showToast(mContext, String.format(getString(R.string.errmsg_usertags_most), 3));
                        buttonView.setChecked(false);
                    } else {
                        maleMap.put(info.getTagid(), buttonView);
                    }
                } else {
                    maleMap.remove(info.getTagid());
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back://返回
                finish();
                break;
            case R.id.civ_create_logo://部落logo
            {
                // Dialog item 0 means gallery and item 1 means camera, matching the order of this
                // array.
                CharSequence[] items = {getString(R.string.lb_image_from_gallery), getString(R.string.lb_image_from_camera)};
                UIHelper.showImageDialog(mContext, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0://gallery
                            {
                                // The picker starts with startActivity, not for a result; the
                                // chosen path comes back later through onReceiveMessage. maxChoice
                                // 1 limits the pick to one image.
                                Intent intent = new Intent();
                                intent.setClass(mContext, ImgFileListActivity.class);
                                intent.putExtra("maxChoice", 1);
                                intent.putExtra("activity", 11);
                                startActivity(intent);
                            }
                                break;
                            case 1://camera
                            {
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File imagePath = FileUtility.getLocalUserImagePath();
                                try {
                                    // The temp file's name starts with the current millis and it
                                    // lives in the user image directory. Its path is stored before
                                    // launch, and EXTRA_OUTPUT tells the camera to write the full
                                    // image into that file.
                                    File camaraImagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", imagePath);
                                    camaraImagFilePath = camaraImagFile.getAbsolutePath();
                                    Uri tmpuri = Uri.fromFile(camaraImagFile);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
                                    startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
                                } catch (IOException e) {
                                    // If the file cannot be created, the camera is not started, a
                                    // log line is written and the user is told.
                                    Log.e("cn.nightse", "error when get camera photo", e);
                                    UIHelper.showToast(mContext, "无法获取图片");
                                }
                            }
                                break;
                        }
                    }
                });
                break;
            }
            case R.id.rl_create_name://部落名字
            {
                // Each text row opens EditActivity with "data" 1–4 to choose the field and the
                // current value as "content". All four share request code 0, so the returned
                // "which" tells them apart.
                Intent intent_name = new Intent(mContext, EditActivity.class);
                intent_name.putExtra("data", 1);
                intent_name.putExtra("content", name);
                startActivityForResult(intent_name, 0);
            }
                break;
            case R.id.rl_create_intro://部落介绍
            {
                Intent intent_intro = new Intent(mContext, EditActivity.class);
                intent_intro.putExtra("data", 2);
                intent_intro.putExtra("content", intro);
                startActivityForResult(intent_intro, 0);
            }
                break;
            case R.id.rl_create_admittance://加入条件
            {
                Intent intent_admittance = new Intent(mContext, EditActivity.class);
                intent_admittance.putExtra("data", 3);
                intent_admittance.putExtra("content", admittance);
                startActivityForResult(intent_admittance, 0);
            }
                break;
            case R.id.rl_create_notice://公告
            {
                Intent intent_notice = new Intent(mContext, EditActivity.class);
                intent_notice.putExtra("data", 4);
                intent_notice.putExtra("content", notice);
                startActivityForResult(intent_notice, 0);
            }
                break;

            default:
                break;
        }
    }

    /**
     * For each field, a non-empty value shows the value view with the text and hides its companion
     * "2" view; an empty value does the reverse.
     */
    private void updateView(){
        if(name.length() > 0){
            aq.id(R.id.tv_create_name2).gone();
            aq.id(R.id.tv_create_name).visible();
            aq.id(R.id.tv_create_name).text(name);
        }else{
            aq.id(R.id.tv_create_name2).visible();
            aq.id(R.id.tv_create_name).gone();
        }
        if(intro.length() > 0){
            aq.id(R.id.tv_create_intro2).gone();
            aq.id(R.id.tv_create_intro).visible();
            aq.id(R.id.tv_create_intro).text(intro);
        }else{
            aq.id(R.id.tv_create_intro2).visible();
            aq.id(R.id.tv_create_intro).gone();
        }
        if(admittance.length() > 0){
            aq.id(R.id.tv_create_admittance2).gone();
            aq.id(R.id.tv_create_admittance).visible();
            aq.id(R.id.tv_create_admittance).text(admittance);
        }else{
            aq.id(R.id.tv_create_admittance2).visible();
            aq.id(R.id.tv_create_admittance).gone();
        }
        if(notice.length() > 0){
            aq.id(R.id.tv_create_notice2).gone();
            aq.id(R.id.tv_create_notice).visible();
            aq.id(R.id.tv_create_notice).text(notice);
        }else{
            aq.id(R.id.tv_create_notice2).visible();
            aq.id(R.id.tv_create_notice).gone();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Null data, as when EditActivity closes without setting a result, leaves every field
            // unchanged. A missing "which" gives -1, which changes no field but still refreshes
            // the views.
            if (data != null) {
                String contentString = data.getExtras().getString("data");
                int which = data.getIntExtra("which", -1);
                if (which == 1) {
                    name = contentString;
                } else if (which == 2) {
                    intro = contentString;
                } else if (which == 3) {
                    admittance = contentString;
                } else if (which == 4) {
                    notice = contentString;
                }
                updateView();
            }
        } else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY || requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
                    uri = data.getData();
                } else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
                    // The camera file is rotated in place before cropping. Both image sources then
                    // share one crop request sized by PIC_CROP_SIZE.
                    ImageUtils.rotateImage(camaraImagFilePath, this);
                    uri = Uri.fromFile(new File(camaraImagFilePath));
                }

                // The uri stays null only for a gallery result whose intent has no data, and then
                // no crop starts.
                if (uri != null) {
                    Intent intent = UIHelper.buildPhotoCropIntent(uri, Constants.PIC_CROP_SIZE);
                    startActivityForResult(intent, Constants.CUT_PHOTO_REQUEST_CODE);
                }
            }
        } else if (requestCode == Constants.CUT_PHOTO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The crop output is read from the temp file "tempCropedImage.jpg", not from
                    // the result intent, which is only checked for null. The same file is scaled
                    // three times: the display bitmap, then the small and big saved copies.
                    headBitMap = ImageUtils.generateScalaInBitmap(FileUtility.getTempCropedFile("tempCropedImage.jpg").getAbsolutePath(),
                            Constants.PIC_HEAD_SMALL_SIZE);

                    smallhead_uuid = ImageUtils.generateScaleImageToSD(FileUtility.getTempCropedFile("tempCropedImage.jpg").getAbsolutePath(),
                            Constants.PIC_SMALL_SIZE);
                    bighead_uuid = ImageUtils.generateScaleImageToSD(FileUtility.getTempCropedFile("tempCropedImage.jpg").getAbsolutePath(),
                            Constants.PIC_BIG_SIZE);
                    // The logo shows a round version of the small bitmap.
                    civ_create_logo.setImageBitmap(ImageUtils.convertToRoundWithCircle(headBitMap));
                }
            }
        }
    }

    @Override
    protected void onReceiveMessage(EventDataBase data) {
        if (data.getName().equals(EventDataOpenGallery.class.getSimpleName())) {
            EventDataOpenGallery eventData = (EventDataOpenGallery) data;
            ArrayList<String> photosList = eventData.getFiles();

            // only suport 1 parts
            if (photosList != null && !photosList.isEmpty()) {
                String path = photosList.get(0);
                Uri uri = Uri.parse("file://" + path);
                Intent result = new Intent();
                result.setData(uri);
                onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, RESULT_OK, result);
            }
        }
    }


}
