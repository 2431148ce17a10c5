/*
 * Records microphone audio into AMR-NB files under /Wind/Voice/ on external storage, using one
 * MediaRecorder held by a lazily created singleton. start() builds a fresh recorder, names the
 * file after the current time in milliseconds, then prepares and starts it. stop() releases the
 * recorder, drops the singleton and returns the path chosen by start(). If storage is not mounted,
 * recording does not start and the stored path stays unchanged.
 */
package com.jalravo.im.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 音频编码
 */
public class AudioEncoder {

	private static final String TAG = "ArmAudioEncoder";
	/**
	 * 临时保存下存地址(带文件名)
	 */
	private String audioTempDir = "";

	/**
	 * Cleared by releaseAll, so the next getInstance builds a new object with its flag and path
	 * reset; callers that keep the old reference keep a released instance.
	 */
	private static AudioEncoder amrAudioEncoder = null;
	/**
	 * 录音
	 */
	private MediaRecorder audioRecorder;
	/**
	 * 是否录音中
	 */
	private boolean isAudioRecording;

	private AudioEncoder() {

	}

	public static AudioEncoder getInstance() {
		if (amrAudioEncoder == null) {
			synchronized (AudioEncoder.class) {
				if (amrAudioEncoder == null) {
					amrAudioEncoder = new AudioEncoder();
				}
			}
		}
		return amrAudioEncoder;
	}

	public void initArmAudioEncoder() {
		isAudioRecording = false;
	}

	public void start() {

		if (initAudioRecorder()) {
			isAudioRecording = true;
			startAudioRecording();
		}
	}

	public MediaRecorder getMediaRecorder() {
		return audioRecorder;
	}

	/**
	 * 初始化录音资源
	 */
	private boolean initAudioRecorder() {
		boolean result = true;
		// A previous recorder is reset and released first, so only one instance holds the
		// microphone.
		if (audioRecorder != null) {
			audioRecorder.reset();
			audioRecorder.release();
		}
		audioRecorder = new MediaRecorder();
		// 获取声音源       
        audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置输出格式
        audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置Channel mono 单声道|stereo 双声道
        audioRecorder.setAudioChannels(1);
        // 设置采样率
        audioRecorder.setAudioSamplingRate(8000);
        // 设置音频编码
        audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String audioFolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			audioFolder += "/Wind/Voice/";
			File folderTemp = new File(audioFolder);
			if (!folderTemp.exists()) {
				folderTemp.mkdirs();
			}
			// For example, a time of 123456 ms gives audio_123456, with no file extension.
			String audioName = "audio_" + System.currentTimeMillis() + "";
			this.audioTempDir = audioFolder + audioName;

			File file = new File(audioFolder, audioName);
			audioRecorder.setOutputFile(file.getPath());
		} else {
			result = false;
		}
		return result;
	}

	private void startAudioRecording() {
		try {
			audioRecorder.prepare();
			audioRecorder.start();
		} catch (Exception e) {
			// Nothing was recorded: the recorder is released unstopped and stop() returns no path.
			isAudioRecording = false;
			audioTempDir = "";
			releaseMediaRecorder();
		}
	}

	/**
	 * 停止录音并释放资源
	 */
	public String stop() {
		// Released first, so a running recorder is stopped before the flag is cleared.
		releaseAll();
		if (isAudioRecording == true) {
			isAudioRecording = false;
		}
		return this.audioTempDir;
	}

	/**
	 * 释放资源
	 */
	private void releaseAll() {
		releaseMediaRecorder();
		amrAudioEncoder = null;
	}

	/**
	 * 释放录音资源
	 */
	private void releaseMediaRecorder() {
		try {
			if (audioRecorder != null) {
				// stop() is called only after a successful start, because MediaRecorder.stop() on
				// a recorder that was never started throws IllegalStateException; any other
				// failure is logged and swallowed.
				if (isAudioRecording == true) {
					audioRecorder.stop();
					isAudioRecording = false;
				}
				audioRecorder.reset();
				audioRecorder.release();
				audioRecorder = null;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
}
