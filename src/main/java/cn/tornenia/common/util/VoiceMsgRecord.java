/*
 * Records microphone audio to an AMR-NB file and reports progress to a Handler. startRecord builds
 * and starts a MediaRecorder, then starts a daemon thread that polls every LEVEL_INTERVAL ms while
 * the volatile status stays STATUS_RECORDING. stopRecord ends the recording and interrupts that
 * thread. startRecord, stopRecord and getLevel all hold the instance lock, so the polling thread
 * never reads the recorder while it is being created or released. The status and the start and
 * stop times feed getRecordTime.
 */
package cn.tornenia.common.util;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

/**
 * 语音消息录音 (MediaRecorder, AMR)。录音中每 200 毫秒向 handler 发 what 1 (arg1 = 音量等级 1-7，
 * 手指在取消区域内时不发)；到最长时间时发 what 0，由界面结束录音。
 */
public class VoiceMsgRecord {
	private final static String Tag = "VoiceMsgRecord";

	/** 最短录音时间 (秒)，短于它的录音不发送 */
	public static final int MIX_TIME = 1;
	/** 最长录音时间 (秒) */
	public static final int MAX_TIME = 60;

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_PREPARED = 1;
	public static final int STATUS_RECORDING = 2;
	public static final int STATUS_STOPPED = 3;

	private static final int LEVEL_COUNT = 7;
	private static final long LEVEL_INTERVAL = 200;

	/** 手指是否在取消区域内 */
	public boolean isInRect = false;

	private final Handler handler;
	private MediaRecorder recorder = null;
	private volatile int status = STATUS_IDLE;
	private long startTime = 0;
	private long stopTime = 0;
	private Thread levelThread = null;

	public VoiceMsgRecord(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 开始录音，写入 path
	 */
	public synchronized void startRecord(String path) throws IOException {
		// Starting again while recording finishes the previous file first, so only one recorder is
		// held at a time.
		if (status == STATUS_RECORDING) {
			stopRecord();
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		isInRect = false;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			status = STATUS_PREPARED;
			recorder.start();
		} catch (IOException e) {
			release();
			throw e;
		} catch (RuntimeException e) {
			release();
			throw e;
		}
		startTime = System.currentTimeMillis();
		stopTime = startTime;
		status = STATUS_RECORDING;
		startLevelThread();
	}

	/**
	 * 停止录音，记下录音时长
	 */
	public synchronized void stopRecord() {
		// When not recording, this only releases any recorder. An already stopped record keeps
		// STATUS_STOPPED and its duration.
		if (status != STATUS_RECORDING) {
			release();
			return;
		}
		// The stop time is taken before recorder.stop(), so getRecordTime measures up to the stop
		// request.
		stopTime = System.currentTimeMillis();
		status = STATUS_STOPPED;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有数据
			LogUtil.error(Tag, "stopRecord: " + e.getMessage());
		}
		release();
		if (levelThread != null) {
			levelThread.interrupt();
			levelThread = null;
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		// Keeps STATUS_STOPPED so that getRecordTime still uses stopTime after the recorder is
		// gone.
		if (status != STATUS_STOPPED) {
			status = STATUS_IDLE;
		}
	}

	/**
	 * 状态: 0 空闲, 1 准备好, 2 录音中, 3 已停止
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 录音时长 (秒，四舍五入)；录音中时为到现在的时长
	 */
	public int getRecordTime() {
		long end = status == STATUS_RECORDING ? System.currentTimeMillis() : stopTime;
		// Adds 500 ms before the integer division to round: 1499 ms gives 1 second and 1500 ms
		// gives 2.
		return (int) ((end - startTime + 500) / 1000);
	}

	private void startLevelThread() {
		levelThread = new Thread("voice-level") {
			@Override
			public void run() {
				while (status == STATUS_RECORDING && !isInterrupted()) {
					try {
						Thread.sleep(LEVEL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					if (status != STATUS_RECORDING) {
						return;
					}
					// Reaching MAX_TIME only sends what 0 and ends the thread. The recording keeps
					// running until the receiving side calls stopRecord.
					if (System.currentTimeMillis() - startTime >= MAX_TIME * 1000L) {
						handler.sendEmptyMessage(0);
						return;
					}
					if (!isInRect) {
						Message msg = handler.obtainMessage(1);
						msg.arg1 = getLevel();
						handler.sendMessage(msg);
					}
				}
			}
		};
		levelThread.setDaemon(true);
		levelThread.start();
	}

	/**
	 * 音量等级 1-LEVEL_COUNT (振幅 0-32767 按对数分级)
	 */
	private synchronized int getLevel() {
		int amplitude = 0;
		if (recorder != null) {
			try {
				amplitude = recorder.getMaxAmplitude();
			} catch (RuntimeException e) {
				amplitude = 0;
			}
		}
		// Zero covers three cases: no recorder, a failed read and silence.
		if (amplitude <= 1) {
			return 1;
		}
		// Decibels relative to amplitude 1 are spread over 90 dB. Amplitude 100 gives 40 dB, and
		// 40 / 90 * 7 = 3.1 gives level 4. The maximum of 32767 gives about 90.3 dB and level 8,
		// which is clamped to 7.
		double db = 20 * Math.log10(amplitude);
		int level = (int) (db / 90.0 * LEVEL_COUNT) + 1;
		return Math.max(1, Math.min(LEVEL_COUNT, level));
	}
}
