// Stand-in for the recorder library's camera recorder (com.pub.recorder.VideoRecorder): a device, so no camera is used. The clip is the video file that the system property recorder.clip names (copied), else a placeholder file; the cover frames are drawn images.
package com.pub.recorder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * start() begins a recording and stop() ends it: the clip is written to the video file given to
 * the constructor and FRAME_COUNT cover frames (frame0.jpg ...) into the image folder, whose old
 * content is removed first.
 */
public class VideoRecorder {

	private static final String TAG = "VideoRecorder";
	private static final int FRAME_COUNT = 4;
	private static final int FRAME_SIZE = 240;

	private final File videoFile;
	private final File imageDir;
	private long startTime = 0;
	private boolean recording = false;

	public VideoRecorder(File videoFile, File imageDir) {
		this.videoFile = videoFile;
		this.imageDir = imageDir;
	}

	public void start() {
		startTime = System.currentTimeMillis();
		recording = true;
	}

	public boolean isRecording() {
		return recording;
	}

	/** Seconds since start(), while recording. */
	public int getRecordedSeconds() {
		return recording ? (int) ((System.currentTimeMillis() - startTime) / 1000) : 0;
	}

	/** Ends the recording; true when the clip and its frames were written. */
	public boolean stop() {
		if (!recording) {
			return false;
		}
		recording = false;
		try {
			String clip = System.getProperty("recorder.clip");
			if (clip != null && new File(clip).isFile()) {
				FileUtil.copyFile(new File(clip), videoFile);
			} else {
				write(videoFile, ("recorded clip " + startTime).getBytes("UTF-8"));
			}
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			FileUtil.deleteChildren(imageDir);
			for (int i = 0; i < FRAME_COUNT; i++) {
				Bitmap frame = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888);
				frame.eraseColor(Color.rgb(40 + 50 * i, 80, 160 - 30 * i));
				OutputStream out = new FileOutputStream(new File(imageDir, "frame" + i + ".jpg"));
				try {
					frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "recording not written to " + videoFile, e);
			return false;
		}
	}

	private static void write(File target, byte[] data) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(target);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
