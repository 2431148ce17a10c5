/*
 * Eagerly created singleton that loads server images into ImageViews through Universal Image
 * Loader. Each display method takes a relative path, prefixes it with a fixed server base, and
 * chooses a set of caching and placeholder options. Book and user images get a default drawable
 * when the path is blank, when the loader throws, or while loading.
 */
package com.welvevex.bookshare.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvevex.bookshare.R;

public class ImageCacheUtils {
	
	private static final ImageCacheUtils instance = new ImageCacheUtils();

    /**
     * Avatar options: memory and disk caching, with the same default head drawable shown while
     * loading, for an empty URI and on failure.
     */
    private DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .showImageOnLoading(R.drawable.ic_me_userhead_default) //设置图片在加载过程中显示的图片
    .showImageForEmptyUri(R.drawable.ic_me_userhead_default)         //该图片Uri为空的时候显示的图片
    .showImageOnFail(R.drawable.ic_me_userhead_default) //设置图片加载失败时显示的图片
    .build();  

    public DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();   
    
    /**
     * Disk-only caching, meant for images that should not stay in memory.
     */
    public DisplayImageOptions cacheOnDiskOptions=new DisplayImageOptions.Builder()
    .cacheInMemory(false)
    .cacheOnDisk(true)
    .build();



    private DisplayImageOptions  bookOptions =new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .showImageOnLoading(R.drawable.ic_book_default)
    .showImageForEmptyUri(R.drawable.ic_book_default)
    .showImageOnFail(R.drawable.ic_book_default)
    .build();
    
    
	public static final ImageCacheUtils Instance(){
		return instance;
	}

	private ImageCacheUtils() {
	}

	/**
	 * A null or whitespace-only path returns without touching the view, so it keeps its previous
	 * drawable; unlike the two methods below, no placeholder is set.
	 */
	public void displayImage(String uri,ImageView imageView) {
		if (uri == null || uri.trim().length()==0)
		{
			return;
		}
		try{
			// The untrimmed path is appended, so "a/b.jpg" becomes the base plus "a/b.jpg"; the
			// blank check above only trims for the test.
			ImageLoader.getInstance().displayImage("http://203.0.113.16/"+uri, imageView,defaultOptions);
		}
		catch(Exception e){
			e.printStackTrace();
		}			
	}	
	
	/**
	 * 图书图片加载
	 * @param uri
	 * @param imageView
	 */
	public void displayBookImage(String uri, ImageView imageView) {
        if(uri == null || uri.trim().length()==0){
            // A blank path shows the book placeholder at once instead of starting a load.
            imageView.setImageResource(R.drawable.ic_book_default);
            return;
        }
		try {
            // 基于 UIL 的图片加载
			ImageLoader.getInstance().displayImage("http://203.0.113.16/"+uri,
					imageView, bookOptions);
		} catch (Exception e) {
			// Covers exceptions thrown synchronously by the loader; failures during the
			// asynchronous load are handled by showImageOnFail in bookOptions.
			imageView.setImageResource(R.drawable.ic_book_default);
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户头像加载
	 * @param uri
	 * @param imageView
	 */
	public void displayImageUser(String uri,ImageView imageView) {
        if(uri == null || uri.trim().length()==0){
            imageView.setImageResource(R.drawable.ic_me_userhead_default);
            return;
        }
		try{
			ImageLoader.getInstance().displayImage("http://203.0.113.16/"+uri, imageView,userOptions);
		}
		catch(Exception e){
			imageView.setImageResource(R.drawable.ic_me_userhead_default);
			e.printStackTrace();
		}			
	}
}
