/*
 * Shows the service agreement page in a WebView under an acceptance banner title. The back button
 * closes the screen.
 */
package com.welvevex.bookshare.ui.entrance;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;

public class QMHProtocolActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		baseInitViews();
		initViews();
		bindEvent();
	}

	WebView myWebView;

	private void initViews() {
		setBannerTitle(R.string.acceptance);
		myWebView = (WebView) findViewById(R.id.webview);
		myWebView.loadUrl("http://203.0.113.10/agreement.html");
	}

	private void bindEvent() {
		// back_btn is inherited rather than declared here; it is the only view whose click is
		// handled.
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	ProgressBar audio_progress;
}
