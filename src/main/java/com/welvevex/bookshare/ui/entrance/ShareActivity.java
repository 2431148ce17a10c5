/*
 * Offers a single share button for a book. Tapping it builds one share configuration for chats and
 * one for the timeline from string resources, then hands both to ShareUtils with the book id read
 * from the launching intent.
 */
package com.welvevex.bookshare.ui.entrance;

import android.os.Bundle;
import android.view.View;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.ui.base.BaseActivity;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private View share_btn;
	/**
	 * Stays null when the intent has no extras, and is 0 when the extras lack "bookID".
	 */
	private Long bookID;
	private ShareActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookID = bundle.getLong("bookID", 0);
		}
		mContext = this;
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		share_btn = findViewById(R.id.share_btn);

	}

	private void bindEvent() {
		share_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_btn:
			ShareModule weChatModel =new ShareModule(R.string.free_friend_title, null, null, R.string.free_friend_content, null, R.string.free_url);
			// Passes 0 as the content resource, unlike the chat configuration, which sets one.
			ShareModule weChatTimeLineModel =new ShareModule(R.string.free_timeline_title, null, null, 0, null, R.string.free_url);
			ShareUtils.showShare(mContext, weChatModel,
					weChatTimeLineModel, bookID);
			break;
		// bindEvent here registers only share_btn as a listener.
		case R.id.back_btn:
			finish();
			break;
		default:
			break;

		}
	}

}
