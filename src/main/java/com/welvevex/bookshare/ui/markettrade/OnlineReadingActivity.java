/*
 * Shows the pictures of one text as curling pages. onCreate reads the "textId" extra and requests
 * the content list, the callback turns the response into an array of picture URIs, and only then
 * does initData attach a page provider to the CurlView. Pages are filled lazily: when the view
 * asks for a page, PageProvider loads its picture through Universal Image Loader, fits it onto a
 * white bitmap of the page size and sets it as the texture. The page index survives configuration
 * changes through the non-configuration instance, and the URI array survives through the saved
 * instance state.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.pagecurl.CurlPage;
import com.welvevex.bookshare.pagecurl.CurlView;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.book.Pages;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class OnlineReadingActivity extends BaseActivity implements NetworkUtils.NetworkMultiCallbackInterface {

	private CurlView mCurlView;
	/**
	 * Null until the content response arrives; PageProvider indexes into it, so the provider must
	 * not be attached before this is filled.
	 */
	private String[] mImageUris;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_reading);
		baseInitViews();
		
		String textId = getIntent().getStringExtra("textId");
		mCurlView = (CurlView) findViewById(R.id.curl);
		// Throws if the extra is missing or not a number.
		getImageList(Long.parseLong(textId));
	}

	private void getImageList(Long txtId) {
		startLoad();
		NetworkUtils networkUtils = new JAPNetworkUtils();
		networkUtils.setNetworkMultiCallback(OnlineReadingActivity.this, "ctxContent");
		networkUtils.ctxContentRequest(txtId);
	}
	
	@Override
	public void networkMultiCallback(CommunicationData cd, String tag) {
		loadSuccess();
		if (tag.equals("ctxContent")) {
			ctxContentCallback(cd);
		}
	}
	
	/**
	 * Unlike the loading screen, an exception from get() or the cast is only printed; res stays
	 * null and the no_data toast at the end is shown. Every path that does not reach initData ends
	 * in that toast, except a nonzero cd.error, which returns after its own tip.
	 */
	private void ctxContentCallback(CommunicationData cd) {
		Pages res = null;
		try {
			if (cd.error != 0) {
				if (cd.error == 500) {
					ToastUtils.showShort(this, R.string.tip_network_overtime);
				} else if (cd.error == 501) {
					ToastUtils.showShort(this, R.string.tip_server_error);
				} else {
					ToastUtils.showShort(this, R.string.no_data);
				}
				return;
			}
			res = (Pages) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (res != null) {
			Launcher.INSTANCE.LOG(res);
			if (res.errCode == 0 && null != res.results) {
				int numOfImages = res.results.ctxcontents.length;
				mImageUris = new String[numOfImages];
				for (int i = 0; i < numOfImages; i++) {
					mImageUris[i] = res.results.ctxcontents[i].contentpic;
				}
				// The provider is attached only now, because getPageCount reads mImageUris.length.
				initData();
				return;
			}
		}
		ToastUtils.showShort(this, R.string.no_data);
	}	
	
	private void initData() {
		int index = 0;
		// After a rotation the retained value is the index returned by
		// onRetainNonConfigurationInstance, so reading resumes on the same page; on a fresh start
		// it is page 0.
		if (getLastNonConfigurationInstance() != null) {
			index = (Integer) getLastNonConfigurationInstance();
		}
		mCurlView.setPageProvider(new PageProvider());
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setCurrentIndex(index);
		mCurlView.setBackgroundColor(0xFF202830);
	}

	@Override
	public void onPause() {
		super.onPause();
		mCurlView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurlView.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns the boxed current page index, which initData reads back after the configuration
		// change.
		return mCurlView.getCurrentIndex();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key must match the one written in onSaveInstanceState.
		mImageUris = savedInstanceState.getStringArray("mImageUris");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArray("mImageUris", mImageUris);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = getResources().getConfiguration().orientation;
		}
	}

	/**
	 * Gives the CurlView its page count from mImageUris and, for each page request, a picture that
	 * is loaded asynchronously.
	 */
	private class PageProvider implements CurlView.PageProvider {

		@Override
		public int getPageCount() {
			return mImageUris.length;
		}

		private void loadBitmap(final CurlPage page, final int width, final int height, final int index) {
			String uri = mImageUris[index];
			// The page gets its texture only in onLoadingComplete, and requestRender then asks the
			// view to redraw with it; until then the page keeps whatever it showed before.
			ImageLoader.getInstance().loadImage(uri, null, null, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					Bitmap front = loadBitmap(width, height, loadedImage);
					page.setTexture(front, 3);
					page.setColor(Color.argb(127, 255, 255, 255), 2);
					mCurlView.requestRender();
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
			});
		}
		
		/**
		 * Letterboxes the picture onto a white width×height bitmap and keeps its aspect ratio. It
		 * first fits the picture to the full width and, if the scaled height is too tall, fits it
		 * to the height instead. Example: a 1000×2000 picture on a 600×800 page gives height 1200
		 * at width 600, which exceeds 800, so the height becomes 800 and the width 1000*800/2000 =
		 * 400, centred at left = (600-400)/2 = 100.
		 */
		private Bitmap loadBitmap(int width, int height, Bitmap bitmap) {
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFFFFFFFF);
			Canvas c = new Canvas(b);

			int margin = 0;
			int border = 0;
			Rect r = new Rect(margin, margin, width - margin, height - margin);

			int imageWidth = r.width() + 0;
			int imageHeight = bitmap.getHeight() * imageWidth / bitmap.getWidth();
			if (imageHeight > r.height() + 0) {
				imageHeight = r.height() + 0;
				imageWidth = bitmap.getWidth() * imageHeight / bitmap.getHeight();
			}
			r.left += ((r.width() - imageWidth) / 2) - border;
			r.right = r.left + imageWidth + border + border;
			r.top += ((r.height() - imageHeight) / 2) - border;
			r.bottom = r.top + imageHeight + border + border;

			Paint p = new Paint();
			p.setColor(0xFFC0C0C0);
			// The grey rectangle is drawn under the picture; with a border of 0 the picture covers
			// it completely.
			c.drawRect(r, p);
			r.left += border;
			r.right -= border;
			r.top += border;
			r.bottom -= border;

			Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			c.drawBitmap(bitmap, srcRect, r, p);

			return b;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			LogUtils.d("width = " + width + ", height = " + height);
			loadBitmap(page, width, height, index);
		}

		@Override
		public void showProgress(int index) {
			
		}

		@Override
		public void setPageNum(int index) {
			
		}
	}

	/**
	 * Applies view mode 1 and zero margins again on every size change, such as after a rotation.
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			mCurlView.setViewMode(1);
			mCurlView.setMargins(0.0f, 0.0f, 0.0f, 0.0f);
		}
	}
}
