/*
 * Manages app-private storage for message media as three directories, VOICE, PIC_SMALL and
 * PIC_BIG, under Context.getFilesDir. init must run first, since every path getter uses the stored
 * Context. The save methods write a byte array to a file in one of these directories, overwriting
 * any file of that name and using a random UUID name when none is given. I/O errors are only
 * printed, so callers get no failure signal.
 */
package com.jalravo.im.base;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class MessageFileManager {

	private static final String VOICE_PATH = "/VOICE/";
	private static final String PIC_SMALL_PATH = "/PIC_SMALL/";
	private static final String PIC_BIG_PATH = "/PIC_BIG/";
	
	private Context context;
	
	private static final MessageFileManager instance = new MessageFileManager();
	
	public static final MessageFileManager Instance(){
		return instance;
	}
	
	private MessageFileManager(){
		
	}
	
	/**
	 * Creates each directory when missing; the result of mkdirs is not checked.
	 */
	public void init(Context context){
		this.context = context;
		String voicePathStr = getMessageVoiceFilePath();
		File voicePath = new File(voicePathStr);
		if (!voicePath.exists()){
			voicePath.mkdirs();
		}
		String smallPicStr = getMessageSmallPicPath();
		File smallPicPath = new File(smallPicStr);
		if (!smallPicPath.exists()){
			smallPicPath.mkdirs();
		}
		String bigPicStr = getMessageBigPicPath();
		File bigPicPath = new File(bigPicStr);
		if (!bigPicPath.exists()){
			bigPicPath.mkdirs();
		}
	}
	
	public String getMessageFilePath(){
		File file = context.getFilesDir();
		if(file!=null){
			return file.getAbsolutePath();
		}
		// With no files directory this returns null, and the getters below then build paths such
		// as "null/VOICE/" by string concatenation.
		return null;
	}
	
	public String getMessageVoiceFilePath(){
		return getMessageFilePath() + VOICE_PATH;
	}
	
	public String getMessageSmallPicPath(){
		return getMessageFilePath() + PIC_SMALL_PATH;
	}
	
	public String getMessageBigPicPath(){
		return getMessageFilePath() + PIC_BIG_PATH;
	}
	
	public void saveVoiceFile(byte[] content){
		UUID uuid = UUID.randomUUID();
		String fileName = uuid.toString();
		saveVoiceFile(content, fileName);
	}
	
	public void saveVoiceFile(byte[] content, String fileName){
		String filePath = getMessageVoiceFilePath() + fileName;
		
		try {
			// false truncates an existing file of the same name instead of appending.
			FileOutputStream fos = new FileOutputStream(filePath, false);
			try {
				fos.write(content);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveSmallPicFile(byte[] content){
		UUID uuid = UUID.randomUUID();
		String fileName = uuid.toString();
		saveSmallPicFile(content, fileName);
	}
	
	public void saveSmallPicFile(byte[] content, String fileName){
		// getName keeps only the last path component, so "a/b.jpg" is saved as "b.jpg"; the voice
		// and big-picture methods use fileName as given.
		String filePath = getMessageSmallPicPath() + new File(fileName).getName();
		
		try {
			FileOutputStream fos = new FileOutputStream(filePath, false);
			try {
				fos.write(content);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveBigPicFile(byte[] content){
		UUID uuid = UUID.randomUUID();
		String fileName = uuid.toString();
		saveBigPicFile(content, fileName);
	}
	
	public void saveBigPicFile(byte[] content, String fileName){
		String filePath = getMessageBigPicPath() + fileName;
		
		try {
			FileOutputStream fos = new FileOutputStream(filePath, false);
			try {
				fos.write(content);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	
}
