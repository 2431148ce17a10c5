/*
 * Records in run() on a thread of the caller's choosing: it blocks on mutex until setRecording is
 * called, then reads PCM frames from AudioRecord, Speex-encodes each and appends it to the file
 * while recording stays true, and finally releases the recorder, the file and the codec before
 * reporting. recording is volatile because the loop reads it without the lock while another thread
 * changes it.
 */
package voice.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import voice.VoiceManager;
import voice.speex.encode.Speex;

/**
 * Records 8 kHz mono 16-bit audio from the microphone and writes it Speex-encoded to the file.
 * File format, read back by SpeexDecoder: per frame a big-endian 16-bit length, then that many
 * encoded bytes. The handler gets VoiceManager's MESSAGE_RECODE_VOLUME (Double, dB) about ten
 * times a second, then MESSAGE_RECODE_FINISH, or MESSAGE_RECODE_ERROR (the partial file is
 * deleted). run() waits until setRecording(true) and records until setRecording(false).
 */
public class SpeexRecorder implements Runnable {
	public static final int SAMPLE_RATE = 8000;
	private static final int VOLUME_EVERY_FRAMES = 5;

	private final String fileName;
	private final Handler handler;
	private final Object mutex = new Object();
	private volatile boolean recording;
	/**
	 * Set once recording is turned off, so a run() still waiting also leaves its wait when the
	 * stop comes before any start.
	 */
	private boolean stopped;

	public SpeexRecorder(String fileName, Handler handler) {
		this.fileName = fileName;
		this.handler = handler;
	}

	public void setRecording(boolean recording) {
		synchronized (mutex) {
			this.recording = recording;
			if (!recording) {
				stopped = true;
			}
			mutex.notifyAll();
		}
	}

	public boolean isRecording() {
		return recording;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			while (!recording && !stopped) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					// An interrupted wait returns without touching the file or sending any
					// message.
					return;
				}
			}
		}
		Speex speex = new Speex();
		boolean opened = false;
		AudioRecord audioRecord = null;
		DataOutputStream out = null;
		boolean success = false;
		try {
			speex.init();
			opened = true;
			int frameSize = speex.getFrameSize();
			// The buffer holds at least ten frames of 16-bit samples (two bytes each), more if the
			// platform minimum is larger.
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 10);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioRecord not initialized");
			}
			out = new DataOutputStream(new FileOutputStream(fileName));
			short[] frame = new short[frameSize];
			byte[] encoded = new byte[frameSize * 2];
			int frames = 0;
			audioRecord.startRecording();
			// If setRecording(false) arrived before this point, the loop never runs and the result
			// is an empty file reported as finished.
			while (recording) {
				int read = audioRecord.read(frame, 0, frameSize);
				if (read < 0) {
					throw new IllegalStateException("AudioRecord read " + read);
				}
				if (read == 0) {
					continue;
				}
				int len = speex.encode(frame, 0, encoded, read);
				// The length goes first so the reader knows how many encoded bytes to take for
				// each frame.
				out.writeShort(len);
				out.write(encoded, 0, len);
				if (++frames % VOLUME_EVERY_FRAMES == 0) {
					handler.obtainMessage(VoiceManager.MESSAGE_RECODE_VOLUME, volume(frame, read))
							.sendToTarget();
				}
			}
			success = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Cleared here too, so isRecording() reads false after an error has ended the loop.
			recording = false;
			if (audioRecord != null) {
				try {
					audioRecord.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				audioRecord.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// A failed close counts as a failed recording, so the file is deleted and the
					// error message is sent.
					success = false;
				}
			}
			if (opened) {
				speex.close();
			}
		}
		if (!success) {
			new File(fileName).delete();
		}
		handler.sendEmptyMessage(success ? VoiceManager.MESSAGE_RECODE_FINISH
				: VoiceManager.MESSAGE_RECODE_ERROR);
	}

	/**
	 * Mean power of the samples in dB (0 for silence).
	 */
	private static Double volume(short[] samples, int count) {
		double sum = 0;
		for (int i = 0; i < count; i++) {
			// Summed in double, since many squared samples would overflow an int; for samples all
			// of magnitude 100 the mean is 10000 and the result 10 * log10(10000) = 40 dB.
			sum += (double) samples[i] * samples[i];
		}
		double mean = sum / count;
		// A mean of 1 or less gives 0 instead of a negative value.
		return mean > 1 ? 10 * Math.log10(mean) : 0.0;
	}
}
