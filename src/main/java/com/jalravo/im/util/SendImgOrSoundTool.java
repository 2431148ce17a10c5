package com.jalravo.im.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes received image or sound bytes to a local file.
 */
public class SendImgOrSoundTool {
	private static final SendImgOrSoundTool instance = new SendImgOrSoundTool();

	public static SendImgOrSoundTool getInstance() {
		return instance;
	}

	/**
	 * Replaces the file at path with data; returns false when it cannot be written.
	 */
	public boolean saveBitmapToLocal(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
