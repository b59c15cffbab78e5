/*
 * Lets the user pick up to maxChoice device images from a grid. It lists image paths from the
 * media store, newest first, or else scans the DCIM and Pictures folders. Taps toggle paths in the
 * selected list within the limit. done() posts the selection with the caller's activity tag on the
 * event bus and finishes, and a single-choice picker does this on its first tap.
 */
package cn.tornenia.view.ChoiseMorePictures;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import com.example.commonlibrary.ImageLoaderUtility;

import org.simple.eventbus.EventBus;

/**
 * 从设备图片中选图："maxChoice"为最多张数，"activity"为调用方标识；
 * 选好后以EventDataOpenGallery(图片路径, activity)发到事件总线
 */
public class ImgFileListActivity extends BaseActivity {

	/**
	 * Defaults to 1 when the intent gives no value. With 0, every tap on an unselected image shows
	 * the limit toast.
	 */
	private int maxChoice;
	private int activity;
	private final List<String> images = new ArrayList<String>();
	/**
	 * Holds paths in the order they were tapped; the adapter reads it to set each checkbox.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_img_file_list);
		maxChoice = getIntent().getIntExtra("maxChoice", 1);
		activity = getIntent().getIntExtra("activity", 0);

		images.addAll(queryImages());
		// An empty list only reveals the empty view; the grid is still set up.
		if (images.isEmpty()) {
			aq.id(R.id.views_imgfile_empty).visible();
		}
		GridView grid = (GridView) aq.id(R.id.views_imgfile_grid).getView();
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// Example with maxChoice 3: tapping a selected path removes it. A fourth new path
				// while three are selected shows the toast and returns, leaving the selection
				// unchanged.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxChoice) {
					UIHelper.showToast(ImgFileListActivity.this, getString(R.string.views_imgfile_max, maxChoice));
					return;
				} else {
					selected.add(path);
				}
				// 只选一张时点中即返回
				if (maxChoice == 1 && selected.size() == 1) {
					// With maxChoice 1 the first tap finishes the screen at once, so the done
					// button is never needed.
					done();
					return;
				}
				updateDoneText();
				// Refreshes every cell so the checkboxes match selected.
				adapter.notifyDataSetChanged();
			}
		});
		aq.id(R.id.views_imgfile_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.views_imgfile_done).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The done button does nothing while no image is selected.
				if (!selected.isEmpty()) {
					done();
				}
			}
		});
		updateDoneText();
	}

	private void updateDoneText() {
		// Builds the label from the selected count and maxChoice, and runs after each change.
		aq.id(R.id.views_imgfile_done).text(getString(R.string.views_imgfile_done, selected.size(), maxChoice));
	}

	private void done() {
		EventBus.getDefault().post(new EventDataOpenGallery("EventDataOpenGallery", selected, activity));
		finish();
	}

	/** 媒体库中的图片（最新的在前）；媒体库不可用时扫描相册、图片目录 */
	private List<String> queryImages() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Sorted by modification date, newest first. Only the file path column is read.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
		} catch (RuntimeException e) {
			// A query that throws, for example for lack of permission, falls back to the directory
			// scan below.
			cursor = null;
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped.
				if (path != null && new File(path).exists()) {
					list.add(path);
				}
			}
			cursor.close();
			return list;
		}
		// Fallback order is every image under DCIM, then under Pictures, in directory-listing
		// order rather than by date.
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), list);
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), list);
		return list;
	}

	private void scanDir(File dir, List<String> list) {
		// A missing or unreadable directory yields null from listFiles and is skipped.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Recurses into every subdirectory.
				scanDir(f, list);
			} else {
				String name = f.getName().toLowerCase();
				// The name is lowercased first, so ".JPG" and ".Png" also match.
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
					list.add(f.getAbsolutePath());
				}
			}
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the list holds only paths.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.views_img_file_item, parent, false);
			}
			String path = images.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.views_imgfile_image);
			ImageLoaderUtility.loadImage(image, "file://" + path);
			((CheckBox) convertView.findViewById(R.id.views_imgfile_check)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
