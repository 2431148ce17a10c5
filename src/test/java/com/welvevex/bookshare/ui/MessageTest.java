/*
 * Robolectric tests that drive the app's chat screens against a StandInServer, with an ImPeer
 * acting as the other user. Each test first calls online() with its own phone number, so the app
 * is logged in and subscribed before any peer message is sent. The server, MessageManager,
 * MessageDatabase and RedpointManager are static or singletons and keep their state across tests
 * in this JVM. For that reason main() drops stale listeners, and unread counts are checked
 * relative to a baseline. Work that finishes asynchronously is polled with Await.until. The
 * helpers read what a list shows by inflating each adapter row afresh rather than looking at
 * laid-out children.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.FragmentPagerAdapter;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.ImPeer;
import com.jalravo.util.AppBackgroundUtil;
import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.cache.CacheDataBase;
import com.jalravo.im.book.cache.CacheObj;
import com.jalravo.im.cache.MessageDatabase;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.ui.base.FragmentFactory;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager;
import com.welvevex.bookshare.ui.message.BorrowBookActivity;
import com.welvevex.bookshare.ui.message.MarketActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.message.FragsMessageActivity;
import com.welvevex.bookshare.ui.message.FriendActivity;
import com.welvevex.bookshare.ui.message.MessageFragment;
import com.welvevex.bookshare.ui.message.MessageActivity;
import com.welvevex.bookshare.ui.message.MessageOverViewFragment;
import com.welvevex.bookshare.ui.message.MessageRecentActivity;
import com.welvevex.bookshare.ui.message.RedpointManager;
import com.welvevex.bookshare.ui.message.SysMessageActivity;
import com.welvevex.bookshare.ui.message.UserInfoActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.ui.markettrade.JAPCourseDetailActivity;
import com.welvevex.bookshare.ui.person.JAPCtxDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** The chat screens on top of the messaging layer: the app's user against a second user (ImPeer). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Shared by every test in the class. Each test uses its own phone numbers, so per-peer queries
	 * such as query(peer.userId).size() == 10 count only that test's messages.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before the first test; nothing in this class stops the server again.
		server = StandIn.start();
	}

	/** Logs the app in as this phone and waits until its IM user holds its chat subscription. */
	static int online(String phone) throws Exception {
		login(phone);
		// The server's id for the phone. online() returns it and tests pass it to peer.send as the
		// recipient.
		final int me = server.userIdFor(phone);
		// Login completes asynchronously. Until the app's connection exists and its subscriptions
		// mention this id, a peer message could arrive before the app can receive it.
		assertTrue(Await.until(10000, () -> UserManager.Instance().getImUserId() == me && server.connOf(me) != null
				&& server.connOf(me).subscriptions().toString().contains("" + me)));
		return me;
	}

	/**
	 * The main screen, the only one listening for recent changes as on a device: the main screens
	 * of earlier tests in this JVM are never destroyed, so their listeners are dropped first. Also
	 * lets the receive callbacks of messages already stored (posted 100 ms late) run first.
	 */
	static MainActivity main() throws Exception {
		// The 200 ms of virtual time covers the 100 ms delay with margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Reads the private field by name, so renaming recentlyListeners in MessageManager makes
		// every caller of main() throw NoSuchFieldException.
		java.lang.reflect.Field listeners = MessageManager.class.getDeclaredField("recentlyListeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(MessageManager.Instance())).removeIf(l -> l instanceof MainActivity);
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist when it is returned.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The chat screen as the app opens it: the main screen exists, then the chat with its extras. */
	static MessageActivity openChat(long chatId, long bookId) throws Exception {
		main();
		// Both extras are put as long values. The first test passes bookId 0; the second passes
		// 77, and the message it sends is then stored with getBookId() == 77.
		Intent intent = intent(MessageActivity.class)
				.putExtra("chatId", chatId).putExtra("bookId", bookId);
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/** The texts the chat list shows now (time headers included), laid out by the list's adapter. */
	static List<CharSequence> shown(Activity chat) {
		return shown(chat.getWindow().getDecorView());
	}

	static List<CharSequence> shown(View chat) {
		// Runs pending main-looper work first, so adapter changes posted by message callbacks are
		// included.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.lv_message);
		List<CharSequence> texts = new ArrayList<CharSequence>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so every item is read,
			// including rows that would be off screen.
			View row = list.getAdapter().getView(i, null, list);
			TextView content = (TextView) row.findViewById(R.id.tv_content);
			TextView title = (TextView) row.findViewById(R.id.tv_title);
			if (content != null || title != null) {
				// A row holding both views reports its tv_content text; rows with neither view are
				// skipped.
				texts.add(content != null ? content.getText() : title.getText());
			}
		}
		return texts;
	}

	static boolean shows(Activity chat, String text) {
		return shows(chat.getWindow().getDecorView(), text);
	}

	static boolean shows(View chat, String text) {
		for (CharSequence t : shown(chat)) {
			// Exact match after trimming, so "old 1" does not match "old 10" and surrounding
			// spaces in a row are ignored.
			if (t.toString().trim().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** The list row (its adapter view) whose text is this. */
	static View row(Activity chat, String text) {
		return row(chat.getWindow().getDecorView(), text);
	}

	static View row(View chat, String text) {
		// Matches only tv_content, trimmed. Rows found by their tv_title need cardRow. Returns
		// null when nothing matches, so chaining findViewById on the result fails while the row is
		// absent.
		ListView list = (ListView) chat.findViewById(R.id.lv_message);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView content = (TextView) row.findViewById(R.id.tv_content);
			if (content != null && content.getText().toString().trim().equals(text)) {
				return row;
			}
		}
		return null;
	}

	static boolean hasPicture(CharSequence text) {
		// Needs exactly one ImageSpan over the whole text; a text holding two emotion pictures
		// returns false.
		return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length == 1;
	}

	@Test
	public void chatShowsHistoryByPagesSendsTextAndEmotionsAndShowsReplies() throws Exception {
		ImPeer peer = new ImPeer(server, "13800000101");
		// The profile name is what the chat header (R.id.activity_name) is expected to show.
		server.setProfile(peer.userId, "Peer", null);
		final int me = online("13800000102");
		for (int i = 1; i <= 10; i++) {
			// send returns 0 when the message goes out; the asserts rely on that code.
			assertEquals(0, peer.send(me, 1, "old " + i));
		}
		assertTrue(Await.until(10000,
				() -> MessageDatabase.Instance().getSingleMessageTable().query(peer.userId).size() == 10));
		final MessageActivity chat = openChat(peer.userId, 0);
		assertTrue(Await.until(10000, () -> shows(chat, "old 10")));
		assertTrue(shows(chat, "old 3"));
		// With ten stored, the first page shows old 3 to old 10 (eight rows) and not old 2; the
		// refresh below loads the other two.
		assertFalse(shows(chat, "old 2"));
		assertTrue(Await.until(5000, () -> "Peer".equals(text(chat, R.id.activity_name))));

		// Called directly, as a pull to refresh would call it.
		chat.onRefresh();
		assertTrue(Await.until(5000, () -> shows(chat, "old 1") && shows(chat, "old 2")));

		EditText input = (EditText) chat.findViewById(R.id.ed_input);
		View send = chat.findViewById(R.id.tv_send);
		input.setText("hello Peer");
		// The send button appears once the input holds non-blank text; compare the three-space
		// case further down.
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		assertTrue(Await.until(5000, () -> peer.inbox().contains("hello Peer")));
		// The row's progress bar (pb) turns GONE once the send is acknowledged.
		assertTrue(Await.until(5000, () -> row(chat, "hello Peer").findViewById(R.id.pb).getVisibility() == View.GONE));
		assertEquals("", input.getText().toString());

		assertEquals(0, peer.send(me, 1, "hello back"));
		assertTrue(Await.until(5000, () -> shows(chat, "hello back")));
		input.setText("by the keyboard");
		// The keyboard's send action sends the text the same way as the button and also clears the
		// input.
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		assertTrue(Await.until(5000, () -> peer.inbox().contains("by the keyboard")));
		assertEquals("", input.getText().toString());

		// an emotion from the panel goes as its [code] and shows as the picture on both sides
		chat.findViewById(R.id.btn_emotion).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.em_container).getVisibility());
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.viewPager);
		// ViewPager creates its page views while measuring. Without this call getChildAt(0) would
		// have no GridView to click; the 480 by 200 size only needs to be exact.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		GridView page = (GridView) pager.getChildAt(0);
		// Position 0 is the first emotion, which matches the face_0 code expected below.
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		assertTrue(hasPicture(input.getText()));
		send.performClick();
		// The wire form of an emotion is its face string inside square brackets; the peer's inbox
		// receives exactly that text.
		final String code = "[" + chat.getString(R.string.face_0) + "]";
		assertTrue(Await.until(5000, () -> peer.inbox().contains(code)));
		// On the sender's side the stored code renders as one picture in the row.
		assertTrue(hasPicture(row(chat, code).<TextView>findViewById(R.id.tv_content).getText()));
		// The peer sends face_1 back, so the receiving path is checked to render a picture as
		// well.
		assertEquals(0, peer.send(me, 1, "[" + chat.getString(R.string.face_1) + "]"));
		assertTrue(Await.until(5000, () -> row(chat, "[" + chat.getString(R.string.face_1) + "]") != null));
		assertTrue(hasPicture(row(chat, "[" + chat.getString(R.string.face_1) + "]")
				.<TextView>findViewById(R.id.tv_content).getText()));

		// blank text is not sent
		int before = peer.inbox().size();
		input.setText("   ");
		// Three spaces count as blank, so the button is hidden.
		assertEquals(View.GONE, send.getVisibility());
		send.performClick();
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		// The absence of a message cannot be awaited, so the test waits half a second of real time
		// before comparing sizes.
		Thread.sleep(500);
		assertEquals(before, peer.inbox().size());
	}

	@Test
	public void failedSendResendsOnTapAndCardsOpenTheirScreensWithTheBorrowOfTheChat() throws Exception {
		ImPeer peer = new ImPeer(server, "13800000111");
		final int me = online("13800000112");
		// These three messages are added locally through MessageManager: a borrow card for 77, a
		// market card for 88 and an SMS tip for 77. None passes through the server.
		MessageManager.Instance().addNewBorrowMessage(me, peer.userId, 77, BorrowProcessManager.PROCESS_WAIT_ASK_CONFIRM);
		MessageManager.Instance().addNewMarketMessage(me, peer.userId, 88, 1);
		MessageManager.Instance().addNewSmsMessage(me, peer.userId, 77);
		// borrow 77 as the app fetched it before (CacheManager type 3)
		CacheObj cached = new CacheObj();
		cached.setDataId(77);
		cached.setDataType(3);
		cached.setUpdateTime(System.currentTimeMillis());
		// The SMS asserted below takes its number from ownUserPhone and its body from name in this
		// JSON.
		cached.setJosnText("{\"bowid\":77,\"name\":\"Tom Sawyer\",\"ownUserPhone\":\"13800000111\"}");
		CacheDataBase.Instance().updateOrInsert(cached);
		final MessageActivity chat = openChat(peer.userId, 77);
		final String tip = chat.getString(R.string.tip_sms_text);
		// The two card titles and the tip text resource must all be shown before any row is
		// clicked.
		assertTrue(Await.until(10000, () -> shows(chat, "Hey，我想借") && shows(chat, "我想买") && shows(chat, tip)));

		Spanned link = (Spanned) row(chat, tip).<TextView>findViewById(R.id.tv_content).getText();
		// The tip's first ClickableSpan is invoked directly with a null view, because no laid-out
		// widget receives a click here.
		link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(null);
		final Intent[] sms = new Intent[1];
		// Polled because the SMS screen may be started later. The one-element array carries the
		// intent out of the lambda.
		assertTrue(Await.until(5000, () -> (sms[0] = next(chat)) != null));
		assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
		// The SMS address is the owner phone from the cached borrow, not the chat peer's id.
		assertEquals("smsto:13800000111", sms[0].getDataString());
		assertEquals(chat.getString(R.string.sms_borrow_text, "Tom Sawyer"), sms[0].getStringExtra("sms_body"));

		// The click handler sits on the row's ll container, not on the title view.
		cardRow(chat, "Hey，我想借").findViewById(R.id.ll).performClick();
		Intent borrow = next(chat);
		assertEquals(BorrowBookActivity.class.getName(), name(borrow));
		assertEquals(peer.userId, borrow.getLongExtra("chatId", 0));
		// The borrow screen gets the chat's peer as chatId and book 77.
		assertEquals(77, borrow.getLongExtra("bookId", 0));
		cardRow(chat, "我想买").findViewById(R.id.ll).performClick();
		Intent market = next(chat);
		assertEquals(MarketActivity.class.getName(), name(market));
		// The market screen gets 88 from its own card, not the chat's book 77.
		assertEquals(88, market.getLongExtra("bookId", 0));

		// the server does not answer: the row shows failed; a tap sends it again
		server.silence(1111, 1800);
		EditText input = (EditText) chat.findViewById(R.id.ed_input);
		input.setText("are you there");
		chat.findViewById(R.id.tv_send).performClick();
		try {
			// Allows up to 20 s for the send to fail. An img_action that becomes VISIBLE marks the
			// row as failed.
			assertTrue(Await.until(20000,
					() -> row(chat, "are you there").findViewById(R.id.img_action).getVisibility() == View.VISIBLE));
		} finally {
			// Undone in finally, so a failed wait does not leave the server silenced for the rest
			// of the run.
			server.unsilence(1111, 1800);
		}
		assertFalse(peer.inbox().contains("are you there"));
		// Tapping the failed row's ll sends the same text again.
		row(chat, "are you there").findViewById(R.id.ll).performClick();
		assertTrue(Await.until(10000, () -> peer.inbox().contains("are you there")));
		assertTrue(Await.until(5000,
				() -> row(chat, "are you there").findViewById(R.id.img_action).getVisibility() == View.GONE));
		List<SingleMessage> stored = MessageDatabase.Instance().getSingleMessageTable().query(peer.userId);
		// The resent message is the last one stored for the peer, and it keeps the chat's book id
		// 77.
		SingleMessage sent = stored.get(stored.size() - 1);
		assertEquals("are you there", sent.getText().trim());
		assertEquals(77, sent.getBookId());
	}

	/** The card row whose title is this. */
	static View cardRow(Activity chat, String title) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.lv_message);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) row.findViewById(R.id.tv_title);
			// Exact title match without trimming, unlike row().
			if (t != null && t.getText().toString().equals(title)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void voiceToAGroupGoesOutAsAGroupMessageInlineOrUploaded() throws Exception {
		online("13800000121");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// -99 means the callback has not run yet. Each callback stores the code it receives, and
		// the wait ends once both have reported.
		final AtomicInteger inline = new AtomicInteger(-99);
		final AtomicInteger uploaded = new AtomicInteger(-99);
		// Group id 880121 with a zero-filled 3 KB file lasting 2 units, then a 12 KB file lasting
		// 6. MessageManager decides the sending path inside; the test checks only that both codes
		// are 0.
		MessageManager.Instance().sendGroupVoiceMessage(880121, 0, write(dir, "g3.spx", 3 * 1024), "g3.spx", 2,
				(type, id, code) -> inline.set(code));
		MessageManager.Instance().sendGroupVoiceMessage(880121, 0, write(dir, "g12.spx", 12 * 1024), "g12.spx", 6,
				(type, id, code) -> uploaded.set(code));
		assertTrue(Await.until(15000, () -> inline.get() != -99 && uploaded.get() != -99));
		assertEquals(0, inline.get());
		assertEquals(0, uploaded.get());
	}

	static String write(File dir, String name, int size) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// Writes size zero bytes and returns the path that the voice send reads.
		out.write(new byte[size]);
		out.close();
		return file.getPath();
	}

	/** A row of the recent list, laid out by its adapter, or null. */
	static View recentRow(ListView list, String title) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Exact tv_title match. Returns null once the conversation has been deleted, which is
			// what the deletion wait relies on.
			if (((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The index of the first row with this title, or -1. performItemClick and onItemLongClick need
	 * it as the position argument.
	 */
	static int position(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString()
					.equals(title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void recentListShowsTheLastTextAndUnreadOpensAndDeletesAndTheMarkCountsWhatArrives() throws Exception {
		ImPeer peer = new ImPeer(server, "13800000131");
		server.setProfile(peer.userId, "Rita", null);
		final int me = online("13800000132");
		final MainActivity main = main();
		// The recent-list fragment is obtained through the factory by its tag, and the test
		// asserts its type.
		BaseFragment recent = FragmentFactory.getFragmentByTag(MessageRecentActivity.FRAGMENT_TAG);
		assertTrue(recent instanceof MessageOverViewFragment);
		// Added to the main screen's container so the fragment has a view; the idle below runs the
		// commit.
		main.getSupportFragmentManager().beginTransaction().add(R.id.lay_content_container, recent, MessageRecentActivity.FRAGMENT_TAG).commit();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) recent.getView().findViewById(R.id.lv_recently);
		final TextView mark = (TextView) main.findViewById(R.id.red_mark);
		// The red-point count is static and carries over from earlier tests, so every later check
		// is relative. If marked is 3, two new messages make it 5.
		int marked = RedpointManager.getTabUnReadMessage();

		assertEquals(0, peer.send(me, 1, "first"));
		assertEquals(0, peer.send(me, 1, "second"));
		assertTrue(Await.until(10000, () -> recentRow(list, "Rita") != null
				&& "2".equals(((TextView) recentRow(list, "Rita").findViewById(R.id.img_red)).getText().toString())));
		View row = recentRow(list, "Rita");
		// The row shows the latest text, "second".
		assertEquals("second", ((TextView) row.findViewById(R.id.tv_content)).getText().toString().trim());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_red).getVisibility());
		assertEquals(marked + 2, RedpointManager.getTabUnReadMessage());
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("" + (marked + 2), mark.getText().toString());

		// the row opens the chat, which clears its unread count and lowers the mark
		list.performItemClick(row, position(list, "Rita"), 0);
		Intent open = next(main);
		assertEquals(MessageActivity.class.getName(), name(open));
		assertEquals(peer.userId, open.getLongExtra("chatId", 0));
		// Built from the very intent the row started. Creating the chat clears its unread count,
		// so the mark falls back to the baseline.
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals(marked, RedpointManager.getTabUnReadMessage());
		assertEquals(0, peer.send(me, 1, "while you read"));
		assertTrue(Await.until(5000, () -> shows(chat, "while you read")));
		// A message that arrives while its chat is open is not counted as unread.
		assertEquals(marked, RedpointManager.getTabUnReadMessage());
		chat.finish();
		// Called by hand so the list re-reads counts after the chat closes. The badge ends
		// INVISIBLE rather than GONE.
		recent.onResume();
		assertEquals(View.INVISIBLE, recentRow(list, "Rita").findViewById(R.id.img_red).getVisibility());

		// "+" opens the more menu; a long press deletes the conversation
		recent.getView().findViewById(R.id.banner_right_img_btn).performClick();
		assertNotNull(popup());
		// The long-click listener is called directly. Item 0 of the dialog it opens deletes the
		// conversation, which removes both the row and the stored messages.
		list.getOnItemLongClickListener().onItemLongClick(list, recentRow(list, "Rita"), position(list, "Rita"), 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		assertTrue(Await.until(5000, () -> recentRow(list, "Rita") == null));
		assertEquals(0, MessageDatabase.Instance().getSingleMessageTable().query(peer.userId).size());
	}

	/** The screen a notification with this text opens, as its tap would start it. */
	static Intent notified(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(String.valueOf(shadowOf(n).getContentText()).trim())) {
				// Returns the intent saved in the notification's PendingIntent, which is what a
				// tap would start; returns null when no notification's trimmed content text
				// matches.
				return shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		return null;
	}

	/** Clicks the system message row with this tip and returns what it started. */
	static Intent clickSys(SysMessageActivity sys, String tip) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) sys.findViewById(R.id.lv_message);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Exact match without trimming, unlike notified().
			if (((TextView) row.findViewById(R.id.tv_content)).getText().toString().equals(tip)) {
				list.performItemClick(row, i, 0);
				return next(sys);
			}
		}
		return null;
	}

	@Test
	public void systemMessagesAreStoredShownAndOpenTheirTargetsAndNotificationsOpenTheirScreens() throws Exception {
		ImPeer peer = new ImPeer(server, "13800000141");
		final int me = online("13800000142");
		main();
		RedpointManager.init();
		// Marking the app as in the background makes these arrivals raise notifications. The
		// finally block restores the foreground state so it does not leak into later tests.
		AppBackgroundUtil.Instance().setOnBackground();
		try {
			server.sendSystemMessage(me, "{\"msgType\":9,\"data\":{\"tip\":\"borrow 55 moved on\",\"borrowId\":55,\"processStatus\":2}}");
			server.sendSystemMessage(me, "{\"msgType\":4,\"data\":{\"tip\":\"an article\",\"url\":\"zhiliao://ctxdetail.do?txtID=12&type=1\"}}");
			assertEquals(0, peer.send(me, 1, "ping"));
			// All three notifications must exist: two system messages and the peer's text.
			assertTrue(Await.until(10000, () -> notified("borrow 55 moved on") != null && notified("an article") != null
					&& notified("ping") != null));
		} finally {
			AppBackgroundUtil.Instance().setOnForeground();
		}
		Intent toChat = notified("ping");
		assertEquals(MessageActivity.class.getName(), name(toChat));
		assertEquals(peer.userId, toChat.getLongExtra("chatId", 0));
		Intent toArticle = notified("an article");
		assertEquals(JAPCtxDetailActivity.class.getName(), name(toArticle));
		// The article screen gets txtID and type as strings, as they appear in the link's query.
		assertEquals("12", toArticle.getStringExtra("txtID"));
		assertEquals("1", toArticle.getStringExtra("type"));
		Intent toSys = notified("borrow 55 moved on");
		assertEquals(SysMessageActivity.class.getName(), name(toSys));
		// borrowId 55 from the msgType 9 payload becomes the long bookId extra.
		assertEquals(55, toSys.getLongExtra("bookId", 0));
		// The system row counts both system messages (2). The peer's "ping" is counted in its own
		// row.
		assertEquals(2, MessageManager.Instance().getRecentlyMessages().stream()
				.filter(r -> r.getFromId() == MessageManager.SYSTEM_IMID).findFirst().get().getUnReadNum());

		// the system row of the recent list opens the system messages too
		MainActivity host = main();
		// A new fragment instance is used here; the system row's title comes from the im_sys_title
		// resource.
		MessageOverViewFragment recent = new MessageOverViewFragment();
		host.getSupportFragmentManager().beginTransaction().add(R.id.lay_content_container, recent).commit();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) recent.getView().findViewById(R.id.lv_recently);
		String title = host.getString(R.string.im_sys_title);
		list.performItemClick(recentRow(list, title), position(list, title), 0);
		assertEquals(SysMessageActivity.class.getName(), nextName(host));

		int marked = RedpointManager.getTabUnReadMessage();
		final SysMessageActivity sys = Robolectric.buildActivity(SysMessageActivity.class, toSys).setup().get();
		assertTrue(Await.until(5000, () -> ((ListView) sys.findViewById(R.id.lv_message)).getAdapter() != null
				&& ((ListView) sys.findViewById(R.id.lv_message)).getAdapter().getCount() == 2));
		assertEquals(0, MessageManager.Instance().getRecentlyMessages().stream()
				.filter(r -> r.getFromId() == MessageManager.SYSTEM_IMID).findFirst().get().getUnReadNum());
		// Clearing the system row's two unread messages lowers the tab mark by exactly 2.
		assertEquals(marked - 2, RedpointManager.getTabUnReadMessage());
		server.sendSystemMessage(me, "{\"msgType\":8,\"data\":{\"tip\":\"a club\",\"title\":\"Club\",\"url\":\"zhiliao://bookclass.do?clubId=5\"}}");
		server.sendSystemMessage(me, "{\"msgType\":4,\"data\":{\"tip\":\"a page\",\"url\":\"http://pages.example/a\"}}");
		// Both new messages join the open screen's list, so it grows from 2 to 4.
		assertTrue(Await.until(10000, () -> ((ListView) sys.findViewById(R.id.lv_message)).getAdapter().getCount() == 4));

		Intent borrow = clickSys(sys, "borrow 55 moved on");
		assertEquals(BorrowBookActivity.class.getName(), name(borrow));
		assertEquals(55, borrow.getLongExtra("bookId", 0));
		Intent article = clickSys(sys, "a club");
		assertEquals(JAPCourseDetailActivity.class.getName(), name(article));
		// The club link's clubId reaches the course screen as the string "5".
		assertEquals("5", article.getStringExtra("clubId"));
		Intent ctx = clickSys(sys, "an article");
		assertEquals(JAPCtxDetailActivity.class.getName(), name(ctx));
		Intent page = clickSys(sys, "a page");
		// An http link in a msgType 4 message is not routed to an app screen; it becomes an
		// ACTION_VIEW intent with the link as its data.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://pages.example/a", page.getDataString());
	}

	@Test
	public void friendsPageRoutesItsLinksAndUserInfoShowsTheUserItWasGiven() throws Exception {
		int me = online("13800000151");
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		WebView web = web(friends, R.id.friend_webview);
		// The friends page URL carries the logged-in user's id.
		assertEquals("http://203.0.113.11/book/myfriend.do?userid=" + me, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// true means the WebView does not load the link itself. The borrow link becomes a chat
		// whose long chatId is the link's userid, 10077.
		assertTrue(client.shouldOverrideUrlLoading(web, "zhiliao://borrow.do?userid=10077&name=x"));
		Intent chat = next(friends);
		assertEquals(MessageActivity.class.getName(), name(chat));
		assertEquals(10077, chat.getLongExtra("chatId", 0));
		assertTrue(client.shouldOverrideUrlLoading(web, "zhiliao://userinfo.do?userid=10078"));
		Intent info = next(friends);
		assertEquals(UserInfoActivity.class.getName(), name(info));
		// UserInfoActivity reads userID as an int extra, unlike the long chatId above.
		assertEquals(10078, info.getIntExtra("userID", 0));
		assertTrue(client.shouldOverrideUrlLoading(web, "zhiliao://send.do"));
		assertEquals(LoginActivity.class.getName(), nextName(friends));
		// Following the send link starts LoginActivity and finishes the friends screen.
		assertTrue(friends.isFinishing());

		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, info).setup().get();
		WebView page = web(user, R.id.webView);
		String url = "http://203.0.113.11/share/bookLend/userinfo.do?userid=10078&type=1";
		// Built from the intent for 10078, so the URL carries type=1. Opening the logged-in user's
		// own id gives type=0, as the last assert shows.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		page.loadUrl("about:blank");
		link(page, CustomWebView.RELOAD_URL);
		// The reload link reloads the user page itself, not the about:blank loaded just before.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"zhiliao://detail.do?bookid=31&userid=10078&flag=2&holdid=41"));
		Intent detail = next(user);
		assertEquals(DetailActivity.class.getName(), name(detail));
		// All four query values arrive as string extras.
		assertEquals("31", detail.getStringExtra("bookid"));
		assertEquals("10078", detail.getStringExtra("userid"));
		assertEquals("2", detail.getStringExtra("flag"));
		assertEquals("41", detail.getStringExtra("holdid"));

		Intent mine = intent(UserInfoActivity.class).putExtra("userID", me);
		UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, mine).setup().get();
		assertEquals("http://203.0.113.11/share/bookLend/userinfo.do?userid=" + me + "&type=0",
				shadowOf(web(own, R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void chatByBorrowHasATabPerBorrowWithItsPagesSendAndResend() throws Exception {
		ImPeer peer = new ImPeer(server, "13800000161");
		final int me = online("13800000162");
		// the peer's messages go with borrow 7
		for (int i = 1; i <= 10; i++) {
			assertEquals(0, peer.send(me, 1, "book " + i));
		}
		assertTrue(Await.until(10000,
				() -> MessageDatabase.Instance().getSingleMessageTable().query(peer.userId).size() == 10));
		main();
		Intent intent = intent(FragsMessageActivity.class)
				.putExtra("chatId", (long) peer.userId).putExtra("bookId", 7L);
		FragsMessageActivity frags = Robolectric.buildActivity(FragsMessageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup menu = (ViewGroup) frags.findViewById(R.id.ll_menu);
		// Two tabs in the menu, and the pager opens on item 1, the tab of borrow 7.
		assertEquals(2, menu.getChildCount());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) frags.findViewById(R.id.vp_content);
		assertEquals(1, pager.getCurrentItem());
		// The non-null view checks below show that getItem(1) yields the fragment already
		// attached.
		final MessageFragment borrowTab = (MessageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		final View tab = borrowTab.getView();
		assertNotNull(tab.findViewById(R.id.tv_bkname));
		// The first page shows 8 of the 10 texts; the refresh brings the other 2.
		assertTrue(Await.until(10000, () -> books(tab) == 8));
		borrowTab.onRefresh();
		assertTrue(Await.until(5000, () -> books(tab) == 10));

		((EditText) tab.findViewById(R.id.ed_input)).setText("about book 7");
		tab.findViewById(R.id.tv_send).performClick();
		assertTrue(Await.until(5000, () -> peer.inbox().contains("about book 7")));
		List<SingleMessage> stored = MessageDatabase.Instance().getSingleMessageTable().query(peer.userId);
		// A message sent from this tab is stored with the tab's book id, 7.
		assertEquals(7, stored.get(stored.size() - 1).getBookId());

		// The same failure and resend path as the single chat, now inside a tab.
		server.silence(1111, 1800);
		((EditText) tab.findViewById(R.id.ed_input)).setText("still there?");
		tab.findViewById(R.id.tv_send).performClick();
		try {
			assertTrue(Await.until(20000,
					() -> row(tab, "still there?").findViewById(R.id.img_action).getVisibility() == View.VISIBLE));
		} finally {
			server.unsilence(1111, 1800);
		}
		row(tab, "still there?").findViewById(R.id.ll).performClick();
		assertTrue(Await.until(10000, () -> peer.inbox().contains("still there?")));
	}

	/** How many different "book N" texts the chat shows (they come within one second, so by page, not in order). */
	static int books(View chat) {
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (CharSequence t : shown(chat)) {
			if (t.toString().startsWith("book ")) {
				// Collected in a set, so a text shown twice counts once: ten sends with a first
				// page of eight give 8.
				seen.add(t.toString().trim());
			}
		}
		return seen.size();
	}
}
