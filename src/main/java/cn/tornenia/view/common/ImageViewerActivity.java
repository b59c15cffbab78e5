/*
 * Shows one image full screen. If the small image file is already on disk, it is shown at once,
 * the progress view is made visible, and a background task fetches the large image. If the small
 * file is missing, nothing is loaded and no download starts. The task looks in the user image
 * directory and downloads only when the file is missing there. Back on the UI thread, it swaps in
 * the large image, or hides the progress view and shows a toast. Tapping the image or the back
 * control closes the screen.
 */
package cn.tornenia.view.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import java.io.File;

public class ImageViewerActivity extends BaseActivity {
    private final String Tag = "ImageViewerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        Bundle bundle = getIntent().getExtras();

        String uuid_small = bundle.getString("uuid_small");
        String uuid_big=bundle.getString("uuid_big");

        File path = FileUtility.getLocalMsgImagePath();
        File smallFile = new File(path, uuid_small);

        // The large download starts only when the small file is found. Otherwise the image view
        // stays empty and the progress view is never shown.
        if(smallFile.exists())
        {
            aq.id(R.id.image_viewer_image).image(smallFile,UIHelper.getDisplayWidth());
            aq.id(R.id.progress).visible();

            GetHeadImageTask task = new GetHeadImageTask();
            task.execute(uuid_big);
        }

        aq.id(R.id.view_head_back).clicked(finishListener);
        aq.id(R.id.image_viewer_image).clicked(finishListener);
    }

    /**
     * Returns the target file, or null when it does not exist after the download attempt.
     */
    class GetHeadImageTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... param) {
            String uuid = param[0];

            // The large image is kept in the user image directory, not the directory the small one
            // comes from. A second view of the same uuid finds it there and skips the download.
            File path = FileUtility.getLocalUserImagePath();
            File imageFile = new File(path, uuid);
            if (!imageFile.exists()) {
                String imgUrl = FileUtility.getFileURL(uuid, 2);
                FileUtility.downloadImage(imgUrl, imageFile.getPath());
            }

            return imageFile.exists() ? imageFile : null;
        }

        @Override
        protected void onPostExecute(File imageFile) {
            // Runs on the UI thread. Both branches hide the progress view, so it never stays
            // visible after the task ends.
            if (imageFile != null) {
                aq.id(R.id.image_viewer_image).image(imageFile,0);
                aq.id(R.id.progress).visibility(View.GONE);
            } else {
                aq.id(R.id.progress).visibility(View.GONE);
                Toast.makeText(ImageViewerActivity.this, "无法获取图片", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shared by the back control and the image itself, so a tap on either one closes the viewer.
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

}
