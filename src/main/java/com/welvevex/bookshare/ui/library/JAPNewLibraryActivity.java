/*
 * Adds sending to the library editing screen. changeLibrary and queryLibrary each build their
 * request through the parent, post a CommunicationData made from it to their own
 * CommunicationProxy and return the parent's result. Each proxy tags the response bundle with its
 * event code and queues it on one shared Handler, which routes it to onChangeLibrary or
 * onQueryLibrary. Because the parent's onCreate and enable call these methods, the overrides are
 * what hand the query and the save to the proxies.
 */
package com.welvevex.bookshare.ui.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvevex.bookshare.R;
import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPNewLibraryActivity extends NewLibraryActivity
{
	private class changeLibraryCommunicationProxy extends CommunicationProxy
	{
		@Override
		public void onReceive(CommunicationData cd)
		{
			Message msg = new Message();
			msg.what = EVT_CHANGELIBRARY;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	private class queryLibraryCommunicationProxy extends CommunicationProxy
	{
		@Override
		public void onReceive(CommunicationData cd)
		{
			Message msg = new Message();
			msg.what = EVT_QUERYLIBRARY;
			msg.setData(cd.getResponseData());
			evtHandler.sendMessage(msg);
		}
	}

	/**
	 * The two codes must differ, since uiHandler picks the callback by msg.what alone, and an
	 * unknown code is dropped by the default case.
	 */
	private final int EVT_CHANGELIBRARY = 4096;
	private final int EVT_QUERYLIBRARY = 4097;

	private final Handler evtHandler = new uiHandler();
	private final NewLibraryActivity delegator = this;

	private final changeLibraryCommunicationProxy pxyChangeLibrary = new changeLibraryCommunicationProxy();
	private final queryLibraryCommunicationProxy pxyQueryLibrary = new queryLibraryCommunicationProxy();


	@Override
	public final CommunicationData changeLibrary()
	{
		// Being final keeps further subclasses from skipping the post. The proxy gets a new
		// CommunicationData built from result, while the caller gets result itself.
		CommunicationData result = super.changeLibrary();
		pxyChangeLibrary.post(new CommunicationData(result));
		return result;
	}

	@Override
	public final CommunicationData queryLibrary()
	{
		CommunicationData result = super.queryLibrary();
		pxyQueryLibrary.post(new CommunicationData(result));
		return result;
	}



	private class uiHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// This runs on the handler's looper, so both callbacks may update views directly.
			switch (msg.what)
			{
				case EVT_CHANGELIBRARY:
					delegator.onChangeLibrary(new CommunicationData(msg.getData()));
					break;
				case EVT_QUERYLIBRARY:
					delegator.onQueryLibrary(new CommunicationData(msg.getData()));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The parent inflates the layout and builds the type popup here, so the listeners below
		// can only be attached after it returns.
		super.onCreate(savedInstanceState);
		View enable = findViewById(R.id.enablelibrary);
		enable.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				enable();
			}
		});
		View back = findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				back();
			}
		});
		// Tapping the type row opens the popup list of library kinds.
		View library_type = findViewById(R.id.libraryType);
		library_type.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				libraryType();
			}
		});
	}
}
