package com.welvevex.bookshare.share;

import android.graphics.Bitmap;

/**
 * Content for one share, given either as literal strings or as string resource ids. ShareUtils
 * treats an id of 0 as unset and then reads the matching string field. The type parameter only
 * labels the kind of image a caller has in mind (e.g. String or Bitmap); nothing reads it.
 */
public class ShareModule<T> {
	public String title;

	public String imgUrl;
	public String imgPath;

	public String content;
	
	public Bitmap imgBm;
	
	public String shareUrl;
	
	public int titleId;
	public int contentId;
	public int shareUrlId;
	
	public ShareModule(String title,String imgUrl,String imgPath,String content,Bitmap imgBm,String shareUrl){
		this.title = title;
		this.imgUrl = imgUrl;
		this.imgPath = imgPath;
		this.content = content;
		this.imgBm = imgBm;
		this.shareUrl =shareUrl;
	}
	
	public ShareModule(int titleId,String imgUrl,String imgPath,int contentId,Bitmap imgBm,int shareUrlId){
		this.titleId = titleId;
		this.imgUrl = imgUrl;
		this.imgPath = imgPath;
		this.contentId = contentId;
		this.imgBm = imgBm;
		this.shareUrlId =shareUrlId;
	}
	
	/**
	 * Mixes resource ids for title and text with a literal URL. shareUrlId stays 0, so the
	 * shareUrl field is the one used.
	 */
	public ShareModule(int titleId,String imgUrl,String imgPath,int contentId,Bitmap imgBm,String shareUrl){
		this.titleId = titleId;
		this.imgUrl = imgUrl;
		this.imgPath = imgPath;
		this.contentId = contentId;
		this.imgBm = imgBm;
		this.shareUrl =shareUrl;
	}
}
