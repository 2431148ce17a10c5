package com.welvevex.bookshare.ui.message;

/**
 * The recent-conversations fragment under the tag FragmentFactory knows. MessageOverViewFragment
 * already is that screen (it inflates activity_recentlymsg), so this only gives it its own tag.
 */
public class MessageRecentActivity extends MessageOverViewFragment {

	public static String FRAGMENT_TAG = MessageRecentActivity.class.getSimpleName();

}
