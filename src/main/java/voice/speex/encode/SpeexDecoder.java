/*
 * decode() plays on the caller's thread until the file ends, an error occurs or stopPlay() is
 * called: it reads each length-prefixed frame, decodes it to PCM and writes it to a streaming
 * AudioTrack, while setPaused flips a flag that the loop polls. Cleanup releases the track, the
 * stream and the codec on every exit.
 */
package voice.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import voice.VoiceManager;

/**
 * Plays a file written by voice.record.SpeexRecorder (per frame a big-endian 16-bit length, then
 * the encoded bytes) through an 8 kHz mono AudioTrack. decode() posts VoiceManager's
 * MESSAGE_PLAY_PROCESS (Integer percent of the file) when the percent changes, then
 * MESSAGE_PLAY_FINISH at the end of the file or on an error, but not after stopPlay(), since
 * VoiceManager has then already dropped or replaced this player.
 */
public class SpeexDecoder {
	private static final int SAMPLE_RATE = 8000;

	private final File file;
	/**
	 * Both flags are volatile because other threads set them while decode() polls them.
	 */
	private volatile boolean paused;
	private volatile boolean stopped;

	public SpeexDecoder(File file) throws Exception {
		// Rejects a missing path or a directory at construction, before any playback is set up.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		this.file = file;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public void stopPlay() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void decode(Handler handler) {
		Speex speex = new Speex();
		boolean opened = false;
		AudioTrack track = null;
		DataInputStream in = null;
		try {
			speex.init();
			opened = true;
			int frameSize = speex.getFrameSize();
			int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 10);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			short[] pcm = new short[frameSize];
			long total = file.length();
			long done = 0;
			int lastPercent = -1;
			track.play();
			while (!stopped) {
				if (paused) {
					track.pause();
					// Polls every 100 ms; stopPlay() during a pause also ends this wait and then
					// the outer loop.
					while (paused && !stopped) {
						Thread.sleep(100);
					}
					track.play();
					continue;
				}
				int len;
				try {
					// A clean end of file between frames ends playback; an end inside a frame
					// throws from readFully and is caught below, which still sends FINISH.
					len = in.readUnsignedShort();
				} catch (EOFException e) {
					break;
				}
				byte[] encoded = new byte[len];
				in.readFully(encoded);
				int samples = speex.decode(encoded, pcm, len);
				if (samples > 0) {
					track.write(pcm, 0, samples);
				}
				// Counts the two-byte prefix too, so done reaches the file length: a 1000-byte
				// file whose first frame is 38 bytes gives 40 bytes, 4 percent. An empty file
				// never reaches this division, because its first read hits end of file.
				done += 2 + len;
				int percent = (int) (done * 100 / total);
				if (percent != lastPercent) {
					lastPercent = percent;
					handler.obtainMessage(VoiceManager.MESSAGE_PLAY_PROCESS, percent).sendToTarget();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Read before stopped is set, to tell a stop by the caller from the loop ending on its
			// own.
			boolean stoppedByCaller = stopped;
			stopped = true;
			if (track != null) {
				try {
					track.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				track.release();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (opened) {
				speex.close();
			}
			if (!stoppedByCaller) {
				handler.sendEmptyMessage(VoiceManager.MESSAGE_PLAY_FINISH);
			}
		}
	}
}
