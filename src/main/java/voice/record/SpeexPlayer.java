/*
 * Plays one Speex file by decoding it on a background thread that reports to the given handler;
 * pause, resume, stop and the state query all act on that same decoder.
 */
package voice.record;

import android.os.Handler;

import java.io.File;

import voice.speex.encode.SpeexDecoder;

public class SpeexPlayer {
    private String fileName = null;

    private SpeexDecoder speexdec = null;
    private RecordPlayThread rpt ;

    public SpeexPlayer(String fileName) {
        this.fileName = fileName;
        System.out.println(this.fileName);

        // If the decoder cannot be created, speexdec stays null, every later call does nothing,
        // and isPlaying returns false.
        try{
            speexdec = new SpeexDecoder(new File(this.fileName));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void startPlay(Handler playHandler) {
            // RecordPlayThread is itself a Thread but runs here as the Runnable of a new thread,
            // so decode blocks only that thread.
            rpt = new RecordPlayThread(playHandler);
            Thread th = new Thread(rpt);
            th.start();
    }

    public void setPaused(boolean paused){
   		if (speexdec != null)
   			speexdec.setPaused(paused);
    }

    public void stopPlay() {

    	if (speexdec!=null)
    		speexdec.stopPlay();
    }

    public boolean isPlaying(){

    	if (speexdec != null && !speexdec.isPaused() && !speexdec.isStopped())
    		return true;

    	return false;
    }

    boolean isPlay = true;
    class RecordPlayThread extends Thread {
        private Handler handler = null;

        public RecordPlayThread(Handler playHandler) {
            handler = playHandler;
        }

        public void run() {
            try {

                if (speexdec != null)
                	speexdec.decode(handler);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
