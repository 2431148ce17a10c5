/*
 * JNI binding to the native speex library for encoding and decoding audio frames; init loads the
 * library and opens it before the native calls are used.
 */
package voice.speex.encode;

import android.util.Log;

public class Speex {
	private static final String TAG = Speex.class.getSimpleName();
	private static final int DEFAULT_COMPRESSION = 4;
	
	public void init() {
		load();
		open(DEFAULT_COMPRESSION);
		
		Log.i(TAG, "speex opened");
	}
	
	private void load() {
		// A load failure is only printed, so a missing library surfaces as an error from the open
		// call that follows.
		try {
			System.loadLibrary("speex");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public native int open(int compression);

	public native int getFrameSize();

	public native int decode(byte encoded[], short lin[], int size);

	public native int encode(short lin[], int offset, byte encoded[], int size);

	public native void close();
}
