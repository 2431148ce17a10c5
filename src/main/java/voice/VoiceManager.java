/*
 * Coordinates one Speex recording and one Speex playback at a time through a single shared
 * instance. The recorder and player report by posting messages to a main-looper handler. That
 * handler forwards them to the current listeners and clears the finished recorder or player. A
 * recording request made while a recorder exists is queued, and queued requests start one by one
 * as each recording finishes. Recording is refused during active playback, and playback is refused
 * during recording.
 */
package voice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import voice.record.SpeexPlayer;
import voice.record.SpeexRecorder;

public class VoiceManager {

	/**
	 * A pending recording request: the target file and the listener that gets that recording's
	 * events once it starts.
	 */
	public static class RecoderItem{
	    String fileName;
	    VoiceRecoderListener listener;
	}
	private static final VoiceManager instance = new VoiceManager(); // 唯一实例
	
	public static VoiceManager Instance(){
		return instance;
	}
	
	public interface VoicePlayListener{
	    void onPlayProcess(int percent);
	    void onPlayFinish();
	    void onFilePerpared(boolean success, long timeLen);
	}
	public interface VoiceRecoderListener{
	    void onVoiceRecodeVolume(int volume);
	    void onVoiceRecodeError(String fileName);
		void onVoiceRecodeFinish(String fileName); // Runs on the UiThread so no need to call runUiThread
	}
	
	public static final int MESSAGE_RECODE_VOLUME = 1;
    public static final int MESSAGE_RECODE_FINISH = 2;
    public static final int MESSAGE_RECODE_ERROR = 3;
    public static final int MESSAGE_PLAY_PROCESS = 4;
    public static final int MESSAGE_PLAY_FINISH = 5;
	
    private VoiceRecoderListener recodeListener;
    private VoicePlayListener playListener;
    private SpeexRecorder recoder;
    private SpeexPlayer player;
    private String recoderPath;
    /**
     * FIFO of recording requests made while a recorder existed; the head is started after each
     * finish message or dropped by stopRecoder.
     */
    public ArrayList<RecoderItem> recoderItems = new ArrayList<RecoderItem>();

    // Delivers recorder and player events on the main thread
    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_RECODE_VOLUME:
            	if (recodeListener != null){
					// The recorder posts the volume as a Double; the cast truncates, so 42.7
					// reaches the listener as 42.
					double volume = (Double)msg.obj;
                    recodeListener.onVoiceRecodeVolume((int)volume);
            	}
            	break;
            case MESSAGE_RECODE_FINISH:
				// Clearing the recorder first is required, because startRecoder queues whenever a
				// recorder exists; otherwise the item dequeued below would be queued again instead
				// of started.
				recoder = null;
            	if (recodeListener != null){
	                Log.d("SkyMessage", "MESSAGE_RECODE_FINISH path:" + recoderPath);
	                recodeListener.onVoiceRecodeFinish(recoderPath);
            	}
                recoderPath = null;

				if (recoderItems.size()>0){
					RecoderItem item = recoderItems.remove(0);
					startRecoder(item.fileName, item.listener);
				}

				Log.d("SkyMessage", "MESSAGE_RECODE_FINISH path:"+recoderPath);
                break;
            case MESSAGE_RECODE_ERROR:
				// An error does not start the next queued request; the queue waits until another
				// recording finishes or stopRecoder takes from it.
				recoder = null;
                if (recodeListener != null){
                    recodeListener.onVoiceRecodeError(recoderPath);
                    Log.d("SkyMessage", "MESSAGE_RECODE_ERROR path:" + recoderPath);
                }
                recoderPath = null;
                Log.d("SkyMessage", "MESSAGE_RECODE_ERROR path:"+recoderPath);
                break;
            case MESSAGE_PLAY_PROCESS:
	            if (playListener != null){
	            	playListener.onPlayProcess((Integer)msg.obj);
	            }
            	break;
            case MESSAGE_PLAY_FINISH:
            	player = null;
            	if (playListener != null){
                    playListener.onPlayFinish();
            	}
                break;
            }

        }
    };

	/**
	 * Ignored during active playback, though a paused player counts as not playing. Otherwise it
	 * queues the request or starts a recorder on a new thread that reports through the handler.
	 */
	public void startRecoder(String fileName, VoiceRecoderListener listener){
		if (inPlaying())
			return;

		if (recoder != null){
			RecoderItem item = new RecoderItem();
			item.fileName = fileName;
			item.listener = listener;
			recoderItems.add(item);
			return;
		}

		recodeListener = listener;
        recoderPath = fileName;
		if (recoder == null)
			recoder = new SpeexRecorder(fileName,handler);

		Thread thread = new Thread(recoder);
		thread.start();

		recoder.setRecording(true);
	}

	/**
	 * Ends the active recording, whose finish message then starts the next queued one. If a
	 * recorder exists but is not recording, the oldest queued request is dropped instead, and its
	 * listener gets a finish with a null path on the caller's thread.
	 */
	public void stopRecoder(){
        Log.d("SkyMessage", "stopRecoder "+recoder);
		if (recoder != null && recoder.isRecording()){
			recoder.setRecording(false);
		}
		else if (recoder != null && recoderItems.size() > 0){
            RecoderItem item = recoderItems.remove(0);
            item.listener.onVoiceRecodeFinish(null);
        }
	}

    /**
     * Refused while recording; any current player is stopped before it is replaced, so one file
     * plays at a time.
     */
    public void playRecoder(String fileName, VoicePlayListener listener){
		if (inRecoding())
			return;

		playListener = listener;

		if (player != null){
			player.stopPlay();
		}

		player = new SpeexPlayer(fileName);
		player.startPlay(handler);
    }

    public void pausePlayer(){
		if (player != null)
			player.setPaused(true);
    }

	public void resumePlayer(){
		if (player != null)
			player.setPaused(false);
	}

	public void stopPlayer(){
		if (player != null){
			player.stopPlay();
			player = null;
		}
    }

	public boolean inRecoding(){
		if (recoder!=null)
			return recoder.isRecording();
		return false;
	}

	public boolean inPlaying(){
		if (player!=null)
			return player.isPlaying();
		return false;
	}
}
