/*
 * Shows how many more books the user can borrow out of a fixed 30, and enables or disables the
 * entry to the library settings screen based on the stored hold count. onCreate reads hold_num
 * from preferences, styles the button and calls isLibraryAct. In this class that call only builds
 * the request, while an override can post it and later call onLibraryAct with the response.
 */
package com.welvevex.bookshare.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.SPUtils;
import com.selmetix.library.LibraryActRequest;
import com.selmetix.ui.CommunicationData;

public class LibraryActivity extends BaseActivity
{
	Context ctx;
	LinearLayout enablelibrary;
	int holdNum;
	TextView countleaved;

	public void back()
	{
		this.finish();
	}

	public void enablelibrary()
	{
		Intent enablelibrary = new Intent(ctx, JAPNewLibraryActivity.class);
		startActivity(enablelibrary);
		this.finish();
	}

	/**
	 * Builds the current user's library status request with appType fixed at 3 and the user ID
	 * taken from the shared connection session.
	 */
	public CommunicationData isLibraryAct()
	{
		LibraryActRequest cr = new LibraryActRequest();
		cr.appType = 3;
		cr.params.userid = Connection.INSTANCE.session.userID;

		return new CommunicationData(cr);
	}

	public void onLibraryAct(CommunicationData cd)
	{
		// The response cd is not read. The remaining count is 30 minus holdNum, clamped at zero,
		// so holdNum 12 shows 18 and holdNum 35 shows 0.
		if (30 - holdNum > 0)
		{
			countleaved.setText(String.valueOf(30 - holdNum));
		}
		else
		{
			countleaved.setText(String.valueOf(0));
		}
		// 判断借阅数量是否达上限
		if (holdNum <= 30)
		{
			// A holdNum of 30 or less greys out the button and makes it unclickable, and only
			// above 30 does it get the selector background, e.g. 12 disables it and 31 enables it.
			enablelibrary.setBackgroundResource(R.color.title_line_color);
			enablelibrary.setClickable(false);
		}
		else
		{
			enablelibrary.setBackgroundResource(R.drawable.btn_common_action_selector);
			enablelibrary.setClickable(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx = this;
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_library);


		TextView acn = (TextView) findViewById(R.id.activity_name);
		acn.setText("我的图书馆");
		((ImageView)findViewById(R.id.back_btn)).setImageResource(R.drawable.ic_common_arrow_back);
		// 获取次数
		holdNum = (Integer) SPUtils.get(ctx, "hold_num", 0);

		// 更新剩余借阅次数
		countleaved = (TextView) findViewById(R.id.countleaved);
		// The return value is dropped. In JAPLibraryActivity this call is what sends the request,
		// and the reply only arrives through a queued message after onCreate, by which time
		// enablelibrary has been assigned.
		isLibraryAct();

		// 是否支持个性化图书馆
		enablelibrary = (LinearLayout) findViewById(R.id.enablelibrary);

		// 判断借阅数量是否达上限
		if (holdNum <= 30)
		{
			enablelibrary.setBackgroundResource(R.color.title_line_color);
			enablelibrary.setClickable(false);
		}
		else
		{
			enablelibrary.setBackgroundResource(R.drawable.btn_common_action_selector);
			enablelibrary.setClickable(true);
		}
	}
}
