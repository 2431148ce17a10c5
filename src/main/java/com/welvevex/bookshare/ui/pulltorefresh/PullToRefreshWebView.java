package com.welvevex.bookshare.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.welvevex.bookshare.view.CustomWebView;

/**
 * Pull to refresh around a CustomWebView: a pull down starts when the page is scrolled to its top,
 * a pull up when it is scrolled to its end.
 */
@SuppressWarnings("deprecation")
public class PullToRefreshWebView extends PullToRefreshBase<CustomWebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CustomWebView createRefreshableView(Context context, AttributeSet attrs) {
		// Not given attrs: the layout's id belongs to this view, not to the page.
		return new CustomWebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		CustomWebView webView = getRefreshableView();
		float contentHeight = webView.getContentHeight() * webView.getScale();
		return webView.getScrollY() >= Math.floor(contentHeight) - webView.getHeight();
	}
}
