/*
 * Extends the library screen so that building its status request also sends it. isLibraryAct hands
 * a CommunicationData made from the parent's request to a CommunicationProxy. That proxy's
 * onReceive wraps the response bundle in a Message for uiHandler, and the handler then calls
 * onLibraryAct on the looper thread the activity was built on. onCreate wires the two buttons
 * after the parent has inflated the layout.
 */
package com.welvevex.bookshare.ui.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvevex.bookshare.R;
import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;

public class JAPLibraryActivity extends LibraryActivity
{
	private class isLibraryActCommunicationProxy extends CommunicationProxy
	{
		@Override
		public void onReceive(CommunicationData cd)
		{
			Message msg = new Message();
			msg.what = EVT_LIBRARY;
			msg.setData(cd.getResponseData());
			// Queuing through the Handler moves the view update onto the handler's thread,
			// whichever thread onReceive runs on.
			evtHandler.sendMessage(msg);
		}
	}

	/**
	 * This message code only has to differ from the other cases in uiHandler.
	 */
	private final int EVT_LIBRARY = 4096;

	private final Handler evtHandler = new uiHandler();
	private final LibraryActivity delegator = this;

	private final isLibraryActCommunicationProxy pxyIsLibraryAct = new isLibraryActCommunicationProxy();

	@Override
	public final CommunicationData isLibraryAct()
	{
		CommunicationData result = super.isLibraryAct();
		pxyIsLibraryAct.post(new CommunicationData(result));
		return result;
	}


	private class uiHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case EVT_LIBRARY:
					delegator.onLibraryAct(new CommunicationData(msg.getData()));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This must run first, because the parent sets the content view and findViewById would
		// return null before it.
		super.onCreate(savedInstanceState);
		View enablelibrary = findViewById(R.id.enablelibrary);
		enablelibrary.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				enablelibrary();
			}
		});
		View back_btn = findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				back();
			}
		});
	}
}
