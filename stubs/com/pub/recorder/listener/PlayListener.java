// Stand-in for the recorder library (com.pub.recorder.listener.PlayListener): told when the user starts a video.
package com.pub.recorder.listener;

public interface PlayListener {

	void onPlay();
}
