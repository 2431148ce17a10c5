package com.welvevex.bookshare.ui.message;

import com.jalravo.im.MessageManager;
import com.jalravo.im.cache.RecentlyMessageTable.RecentlyMessage;

import java.util.List;

/**
 * The unread count on the message tab (MainActivity's red mark) and the conversation a chat screen
 * shows. The count starts from the unread numbers of MessageManager's recent conversations, goes
 * up by one for each message that arrives outside the open conversation, and is counted again
 * whenever a chat screen opens, since opening a chat marks its messages read.
 */
public class RedpointManager {

	private static int tabUnRead;
	/** The conversation on screen: its borrow (0 = the whole chat) and chat partner. */
	private static boolean inMsgActivity;
	private static long inBorrowId;
	private static long inChatId;

	private RedpointManager() {
	}

	public static synchronized void init() {
		inMsgActivity = false;
		tabUnRead = countUnRead();
	}

	public static synchronized int getTabUnReadMessage() {
		return tabUnRead;
	}

	public static synchronized void addTabMessage() {
		tabUnRead++;
	}

	public static synchronized void removeOneNumOnTabMessage() {
		if (tabUnRead > 0) {
			tabUnRead--;
		}
	}

	/**
	 * Whether a chat screen shows this conversation: the same partner, and the same borrow unless
	 * the screen shows the whole chat.
	 */
	public static synchronized boolean isInMsgActivity(long bookId, long chatId) {
		return inMsgActivity && inChatId == chatId && (inBorrowId == 0 || inBorrowId == bookId);
	}

	/** A chat screen came to the front with this conversation, its messages already marked read. */
	public static synchronized void setInMsgRedInfo(long borrowId, long chatId) {
		inMsgActivity = true;
		inBorrowId = borrowId > 0 ? borrowId : 0;
		inChatId = chatId;
		tabUnRead = countUnRead();
	}

	public static synchronized void destoryMsgActivity() {
		inMsgActivity = false;
	}

	/** The system conversation is being removed: its unread messages leave the count. */
	public static synchronized void readSysMessage() {
		List<RecentlyMessage> recents = MessageManager.Instance().getRecentlyMessages();
		if (recents != null) {
			for (RecentlyMessage recent : recents) {
				if (recent.getFromId() == MessageManager.SYSTEM_IMID) {
					tabUnRead = Math.max(0, tabUnRead - recent.getUnReadNum());
				}
			}
		}
	}

	private static int countUnRead() {
		int sum = 0;
		List<RecentlyMessage> recents = MessageManager.Instance().getRecentlyMessages();
		if (recents != null) {
			for (RecentlyMessage recent : recents) {
				sum += recent.getUnReadNum();
			}
		}
		return sum;
	}
}
