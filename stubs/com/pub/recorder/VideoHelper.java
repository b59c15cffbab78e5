// Stand-in for the recorder library (com.pub.recorder.VideoHelper): facts about a video file.
package com.pub.recorder;

import android.media.MediaMetadataRetriever;
import android.util.Log;

public class VideoHelper {

	/** The video's length in whole seconds, as its metadata gives it; 0 when unknown. */
	public static int getVideoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
		} catch (RuntimeException e) {
			Log.w("VideoHelper", "no duration for " + path, e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing held
			}
		}
	}
}
