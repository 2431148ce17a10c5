/*
 * Matches synchronous requests with their replies by serial number, using one slot per number
 * below 24096. A sender calls registSyncMsg before sending. The receiving side stores a copy of
 * the reply with copyMessageAndSendSignal, which wakes the sender blocked in waitForResponse, and
 * that call returns its own copy and frees the slot. Registration is guarded by the array's lock,
 * while the reply handover uses each slot item's own monitor.
 */
package com.jalravo.message;

import android.util.Log;

import com.jalravo.util.AssistFunc;
import com.jalravo.util.Threading;

public class SyncMessageArray
{
	public final static int MAX_SYNCREQUEST_SERIALNUM = 24096;
	private SyncMessageItem[] syncMsgItems;

	public SyncMessageArray()
	{
		syncMsgItems = new SyncMessageItem[MAX_SYNCREQUEST_SERIALNUM];
	}

	public void clear()
	{
	}

	/**
	 * regist SyncMessageItem and set item to using
	 * 
	 * @param serialNum
	 * @return
	 */
	public synchronized boolean registSyncMsg(int serialNum, Message requestMsg)
	{
		boolean result = false;

		if (serialNum < MAX_SYNCREQUEST_SERIALNUM)
		{
			// Registration fails while the slot is still in use. A free slot gets a fresh item, so
			// any reply left over from earlier use is dropped.
			if (syncMsgItems[serialNum] == null
			        || !syncMsgItems[serialNum].isUsed())
			{
				syncMsgItems[serialNum] = new SyncMessageItem();
				syncMsgItems[serialNum].setUsed(true);
				result = true;
			}
		}

		return result;
	}

	/**
	 * set SyncMessageItem is not used
	 * 
	 * @param serialNum
	 */
	public synchronized void unRegistSyncMsg(int serialNum)
	{
		if (serialNum < MAX_SYNCREQUEST_SERIALNUM)
		{
			// Unregistering a number that was never registered throws instead of being ignored.
			if (syncMsgItems[serialNum] == null)
			{
				throw new NullPointerException("the serialnum :" + serialNum + " is not registered");
			}

			syncMsgItems[serialNum].setUsed(false);
		}
	}

	/**
	 * set response Message in SynchroItem
	 * 
	 * @param serialNum
	 * @param responseMsg
	 * @return
	 */
	public boolean copyMessageAndSendSignal(int serialNum, Message responseMsg)
	{
		boolean result = false;

		if (serialNum < MAX_SYNCREQUEST_SERIALNUM)
		{
			// A reply for a number nobody registered counts as handled, while a reply for a slot
			// already released returns false.
			if (syncMsgItems[serialNum] == null)
			{
				// serialnum not registered, return true directly
				result = true;
			}
			else if (syncMsgItems[serialNum].isUsed())
			{
				synchronized (syncMsgItems[serialNum])
				{
					// Stores a copy, so the caller can keep using responseMsg.
					syncMsgItems[serialNum].setMsg(responseMsg.clone());
					AssistFunc.notify(syncMsgItems[serialNum]);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * wait signal
	 * 
	 * @param serialNum
	 * @param timeOut
	 * @return
	 */
	public Message waitForResponse(short serialNum, long timeOut)
	{
		// The slot must be registered first, because otherwise the item is null and synchronizing
		// on it throws.
		synchronized (syncMsgItems[serialNum])
		{
			try
			{
				// The reply may have arrived before this call, and in that case no wait happens.
				if (syncMsgItems[serialNum].getMsg() == null)
					AssistFunc.wait(syncMsgItems[serialNum], timeOut);

				if (syncMsgItems[serialNum].getMsg() == null)
				{
					Log.e("SyncMessageArray", "syncMsgItems[serialNum].getMsg() is null");
					// On timeout the slot stays marked used, so registSyncMsg for this number
					// fails until the slot is unregistered or a reply is collected.
					return null;
				}
				else
				{
					Message responseMsg = syncMsgItems[serialNum].getMsg()
					        .clone();

					syncMsgItems[serialNum].setMsg(null);

					syncMsgItems[serialNum].setUsed(false);

					return responseMsg;
				}
			}
			catch (InterruptedException e)
			{
				// On interrupt the slot is released and null is returned.
				unRegistSyncMsg(serialNum);
				Log.e("SyncMessageArray", "occur InterruptedException");
			}

			return null;
		}
	}

	class SyncMessageItem extends Threading
	{
		private Message msg;
		private boolean used;

		public Message getMsg()
		{
			return msg;
		}

		public void setMsg(Message msg)
		{
			this.msg = msg;
		}

		public boolean isUsed()
		{
			return used;
		}

		public void setUsed(boolean used)
		{
			this.used = used;
		}
	}

}
