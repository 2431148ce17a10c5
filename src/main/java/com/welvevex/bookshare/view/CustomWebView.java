package com.welvevex.bookshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.welvevex.bookshare.constant.AppURLS;

/**
 * WebView with a thin progress bar along its top edge and a scroll listener. A page that fails to
 * load is replaced by the bundled 404 page, whose reload link (zhiliao://reload.do) loads the
 * client's getUrl() again.
 */
@SuppressWarnings("deprecation")
public class CustomWebView extends WebView {

	/** The link of the 404 page's reload button. */
	public static final String RELOAD_URL = "zhiliao://reload.do";

	private final ProgressBar progressBar;
	private ScrollInterface scrollInterface;

	/** Told of every scroll of the page, with the same values as View.onScrollChanged. */
	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * The client a screen gives this view: getUrl() is the page the screen shows. By default a
	 * link loads in this view, the reload link loads getUrl() again and a load error shows the
	 * 404 page.
	 */
	public abstract static class WebViewClientEx extends WebViewClient {

		/** The address of the page this screen shows; the reload link loads it again. */
		public abstract String getUrl();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.startsWith(RELOAD_URL)) {
				view.loadUrl(getUrl());
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.loadUrl(AppURLS.URL404);
		}
	}

	public CustomWebView(Context context) {
		this(context, null);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressBar.setMax(100);
		addView(progressBar);
		// Screens that set a chrome client of their own drive the bar themselves.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				CustomWebView.this.onProgressChanged(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** The bar along the top edge that shows how far the page has loaded. */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/** Shows the load progress (0-100); the bar hides at 100. */
	public void onProgressChanged(int newProgress) {
		progressBar.setProgress(newProgress);
		progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}

	public void setWebViewClientEx(WebViewClientEx client) {
		setWebViewClient(client);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Children of a WebView scroll with the page, so the bar is moved back to the visible top.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		if (scrollInterface != null) {
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}
}
