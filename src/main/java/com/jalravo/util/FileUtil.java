/*
 * Reads a whole file into memory as a byte array, 1024 bytes at a time.
 */
package com.jalravo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {
	
	
	
	 /**
     * 读取文件 byte[]
     *@param filePath 文件名
     */
	public static byte[] getBytes(String filePath){
		byte[] buffer = null;
		File file = new File(filePath);
		// A directory or a missing path gives null, so callers must check for it.
		if(file.isDirectory() || !file.exists()){
			return null;
		}
		
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileInputStream fis = new FileInputStream(filePath);
			byte[] b = new byte[1024];
			while (true) {
				int length = fis.read(b);
				if (length == -1) {
					fis.close();
					break;
				}
				bos.write(b, 0, length);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException the bytes read so far are returned. An empty file gives an empty
		// array, not null.
		buffer = bos.toByteArray();
		return buffer;
	}
	
	
}
