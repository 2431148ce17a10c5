package com.welvevex.bookshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files on the external storage: its root path, presence checks and saved images. */
public class SDCardUtils {

	/** The external storage root, ending with a separator. */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/** Whether a file exists at this path under the storage root. */
	public static boolean isExistsFile(String relativePath) {
		return new File(getSDCardPath() + relativePath).exists();
	}

	/** Saves the bitmap as PNG in a folder under the storage root (made when missing). */
	public static void saveImage(Bitmap bitmap, String relativeDir, String name) throws IOException {
		File dir = new File(getSDCardPath() + relativeDir);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The file of this name in the app's images folder on the storage (the folder is made). */
	public static File getImagesDir(Context context, String name) {
		File dir = new File(getSDCardPath() + context.getPackageName() + "/images");
		dir.mkdirs();
		return new File(dir, name);
	}
}
