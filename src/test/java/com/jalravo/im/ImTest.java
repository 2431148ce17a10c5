/*
 * Drives the messaging layer end to end: WindnetManager connects and logs the app in,
 * MessageManager sends and receives single, group and voice messages, and results are checked in
 * the server's counters, the message database and listener callbacks. One app connection and
 * MessageManager are set up in the first test's start, and all later tests reuse them, so each
 * test uses its own phone numbers. ImPeer users send from separate connections; login returns the
 * id the login listener gets, and online also waits for the server to hold the user's
 * subscription.
 */
package com.jalravo.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.WindnetManager;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.base.MessageFileManager;
import com.jalravo.im.base.MessageSubscribeManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.cache.CacheDataBase;
import com.jalravo.im.book.data.User;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.cache.MessageDatabase;
import com.jalravo.im.cache.RecentlyMessageTable.RecentlyMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.jalravo.loginmode.PhoneAuthenticodeRequest;
import com.jalravo.loginmode.PhoneAuthenticodeResponse;
import com.jalravo.util.AppBackgroundUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The messaging layer through WindnetManager and MessageManager against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	static StandInServer server;
	/**
	 * Non-null marks that the one-time setup in start has run.
	 */
	static MessageManager im;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/** Once for the class, inside the first test's Android environment (the main looper exists). */
	@Before
	public void start() throws Exception {
		if (im != null) {
			return;
		}
		Application app = RuntimeEnvironment.getApplication();
		WindnetManager.Instance().init(app);
		im = MessageManager.Instance();
		WindnetManager.Instance().setIpAndPort("127.0.0.1", server.port());
		// Set before connecting so voice uploads and downloads go to the server's file port.
		im.setFileServer("127.0.0.1", server.fileServerPort());
		final CountDownLatch connected = new CountDownLatch(1);
		WindnetManager.Instance().launchConnection(app, ok -> connected.countDown());
		assertTrue(connected.await(10, TimeUnit.SECONDS));
	}

	/** Logs the app in as this phone (code, login, IM start); the listener's user id or null. */
	static Integer login(String phone, boolean rightCode) throws Exception {
		PhoneAuthenticodeRequest req = new PhoneAuthenticodeRequest();
		req.params.phoneNumber = phone;
		PhoneAuthenticodeResponse code = WindnetManager.Instance().sendRequest(1005, 602, req,
				PhoneAuthenticodeResponse.class);
		// Starts at -1 so a listener that ran and passed null can be told apart from one that
		// never set a value.
		final AtomicReference<Integer> id = new AtomicReference<Integer>(-1);
		final CountDownLatch done = new CountDownLatch(1);
		// "x" makes the login fail, for the wrong-code case.
		WindnetManager.Instance().startLogin(phone, rightCode ? code.results.verifyCode : "x",
				userId -> { id.set(userId); done.countDown(); });
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return id.get();
	}

	/** Logs in and waits until the stand-in holds the user's single-chat subscription. */
	static int online(String phone) throws Exception {
		final int userId = login(phone, true);
		// Same substring check as in ImRequestsTest: an id contained in a longer subscription id
		// also passes.
		assertTrue(Await.until(10000, () -> server.connOf(userId) != null
				&& server.connOf(userId).subscriptions().toString().contains("" + userId)));
		return userId;
	}

	@Test
	public void loginGivesTheUserIdAndStartsIm() throws Exception {
		int userId = login("13700000001", true);
		assertEquals((int) server.userIdFor("13700000001"), userId);
		assertEquals(userId, UserManager.Instance().getImUserId());
		// Waits up to five seconds for the server to record this user's IM login.
		assertNotNull(server.awaitImLogin(userId, 5000));

		// A wrong code must make the login listener report null.
		assertNull(login("13700000001", false));
	}

	@Test
	public void postRequestConnectsFirst() throws Exception {
		// Closes the shared app connection; postRequest below must reconnect before it sends.
		SkyAgentWrapper.getInstance().closeConn();
		// The reader thread notices the closed socket within a second and closes the agent.
		Thread.sleep(1500);
		assertTrue(!WindnetManager.Instance().isConnected());
		PhoneAuthenticodeRequest req = new PhoneAuthenticodeRequest();
		req.params.phoneNumber = "13700000002";
		final AtomicReference<PhoneAuthenticodeResponse> got = new AtomicReference<PhoneAuthenticodeResponse>();
		WindnetManager.Instance().postRequest(1005, 602, req, PhoneAuthenticodeResponse.class, got::set);
		assertTrue(Await.until(10000, () -> got.get() != null));
		// The posted request got a real reply: the code the server issued for that phone.
		assertEquals(server.codeFor("13700000002"), got.get().results.verifyCode);
	}

	@Test
	public void textIsRelayedStoredAcknowledgedAndAnswered() throws Exception {
		ImPeer a = new ImPeer(server, "13700000011");
		int b = online("13700000012");
		final AtomicReference<SingleMessage> heard = new AtomicReference<SingleMessage>();
		// The listener is keyed by the sender's id, which is a's.
		im.registerSingleMessageRecvListener(a.userId, (chatId, message) -> heard.set(message));
		// Snapshot so the wait below sees the app acknowledge the new text.
		int acks = server.acks();

		assertEquals(0, a.send(b, 1, "hello B"));
		assertTrue(Await.until(5000, () -> heard.get() != null));
		assertEquals("hello B", heard.get().getText().trim());
		assertEquals(a.userId, heard.get().getFromId());
		List<SingleMessage> stored = MessageDatabase.Instance().getSingleMessageTable().query(a.userId);
		assertEquals("hello B", stored.get(stored.size() - 1).getText().trim());
		RecentlyMessage recent = MessageDatabase.Instance().getRecentlyMessageTable().getRecentyMessage(a.userId);
		assertEquals(a.userId, recent.getFromId());
		// The app must acknowledge, and the server must then hold nothing queued for b.
		assertTrue(Await.until(5000, () -> server.acks() > acks && server.queued(b) == 0));

		final AtomicInteger code = new AtomicInteger(-99);
		// Returns the message id, used below to find the stored row; the callback's code 0 means
		// the server accepted it.
		long msgId = im.sendSingleTextMessage(a.userId, 7, "hello A", (type, id, c) -> code.set(c));
		assertTrue(Await.until(5000, () -> code.get() == 0));
		SingleMessage mine = null;
		// Scans every stored message with a for the one carrying the returned id.
		for (SingleMessage m : MessageDatabase.Instance().getSingleMessageTable().query(a.userId)) {
			if (m.getMsgId() == msgId) {
				mine = m;
			}
		}
		assertEquals(MessageManager.MSG_STATUS_FINISH, mine.getStatus());
		assertTrue(mine.getMsgTag().length() > 0);
		// a reads only through ImPeer.inbox, so the reply stays queued for it, once.
		assertEquals(1, server.queued(a.userId));
	}

	@Test
	public void groupTextGoesThroughTheGroupTopic() throws Exception {
		ImPeer a = new ImPeer(server, "13700000021");
		online("13700000022");
		// This group is never created; the test depends only on the app's subscription to its id.
		final int group = 880001;
		MessageSubscribeManager.Instance().subcribeGroupChat(group);
		assertTrue(Await.until(5000, () -> server.connOf(UserManager.Instance().getImUserId())
				.subscriptions().toString().contains("" + group)));
		final AtomicReference<GroupMessage> heard = new AtomicReference<GroupMessage>();
		im.registerGroupMessageRecvListener(group, (groupId, message) -> heard.set(message));

		assertEquals(0, a.send(group, 2, "hello group"));
		assertTrue(Await.until(5000, () -> heard.get() != null));
		assertEquals("hello group", heard.get().getText().trim());

		final AtomicInteger code = new AtomicInteger(-99);
		im.sendGroupTextMessage(group, 7, "hello all", (type, id, c) -> code.set(c));
		assertTrue(Await.until(5000, () -> code.get() == 0));
	}

	@Test
	public void offlineMessagesArriveAtTheNextImStartOnce() throws Exception {
		ImPeer a = new ImPeer(server, "13700000031");
		// c logs in and then another phone logs in on the same app connection, so c's text below
		// is queued instead of pushed.
		final int c = login("13700000032", true);
		login("13700000033", true);
		assertEquals(0, a.send(c, 1, "while you were away"));
		assertEquals(1, server.queued(c));

		online("13700000032");
		// Logging in as c again must drain the queue and store the text.
		assertTrue(Await.until(5000, () -> server.queued(c) == 0
				&& MessageDatabase.Instance().getSingleMessageTable().query(a.userId).size() > 0));
		List<SingleMessage> stored = MessageDatabase.Instance().getSingleMessageTable().query(a.userId);
		assertEquals(1, stored.size());
		assertEquals("while you were away", stored.get(0).getText().trim());

		// A third login as c must still read offline messages, but with the queue empty nothing
		// new is stored.
		int offlineRequests = server.requests(1111, 1801);
		online("13700000032");
		assertTrue(Await.until(5000, () -> server.requests(1111, 1801) > offlineRequests));
		assertEquals(1, MessageDatabase.Instance().getSingleMessageTable().query(a.userId).size());
	}

	@Test
	public void voiceIsSentInlineOrUploadedAndDownloaded() throws Exception {
		ImPeer a = new ImPeer(server, "13700000041");
		online("13700000042");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The test expects the 3000-byte file to go inline and the 20000-byte one through the file
		// server.
		byte[] small = new byte[3000];
		byte[] big = new byte[20000];
		for (int i = 0; i < big.length; i++) {
			// A varying pattern, so the byte comparison below would catch reordered or dropped
			// bytes that an all-zero file would hide.
			big[i] = (byte) (i * 31);
		}
		final AtomicInteger inline = new AtomicInteger(-99);
		final AtomicInteger uploaded = new AtomicInteger(-99);
		im.sendSingleVoiceMessage(a.userId, 7, write(dir, "small.spx", small), "small.spx", 1, (t, id, c) -> inline.set(c));
		im.sendSingleVoiceMessage(a.userId, 7, write(dir, "big.spx", big), "big.spx", 4, (t, id, c) -> uploaded.set(c));
		assertTrue(Await.until(10000, () -> inline.get() == 0 && uploaded.get() == 0));
		boolean found = false;
		// Any uploaded file equal to big counts.
		for (String tag : server.fileTags()) {
			found |= java.util.Arrays.equals(big, server.uploaded(tag));
		}
		assertTrue(found);
		// Both voice messages must be queued for a, whichever way each one travelled.
		assertEquals(2, server.queued(a.userId));

		// Puts the file on the server directly; startPlayOrLoadFile must download it by tag.
		String tag = server.putFile(big, "heard.spx");
		final AtomicReference<Boolean> prepared = new AtomicReference<Boolean>();
		im.startPlayOrLoadFile(tag, a.userId, UserManager.Instance().getImUserId(), 5,
				new voice.VoiceManager.VoicePlayListener() {
					public void onPlayProcess(int percent) {
					}

					public void onPlayFinish() {
					}

					public void onFilePerpared(boolean success, long msgId) {
						prepared.set(success);
					}
				});
		assertTrue(Await.until(10000, () -> prepared.get() != null));
		assertTrue(prepared.get());
		// The downloaded file's path is the voice directory with the tag appended.
		File local = new File(MessageFileManager.Instance().getMessageVoiceFilePath() + tag);
		assertArrayEquals(big, Files.readAllBytes(local.toPath()));
	}

	/**
	 * Writes data to a file in dir and returns its path, for the voice senders.
	 */
	static String write(File dir, String name, byte[] data) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file.getPath();
	}

	@Test
	public void userInfoIsCachedAfterTheFirstQuery() throws Exception {
		ImPeer a = new ImPeer(server, "13700000051");
		server.setProfile(a.userId, "Anna", "http://images.test/anna.png");
		final AtomicReference<User> first = new AtomicReference<User>();
		CacheManager.Instance().query(a.userId, CacheManager.DATATYPE_USER, User.class, first::set);
		assertTrue(Await.until(5000, () -> first.get() != null));
		assertEquals("Anna", first.get().getNickName());
		assertEquals("http://images.test/anna.png", first.get().getFaceURL());
		// The first query's cache write happens later, so wait for the row before testing the
		// cached path.
		assertTrue(Await.until(5000,
				() -> CacheDataBase.Instance().queryByDataId(a.userId, CacheManager.DATATYPE_USER) != null));

		// Counts profile requests; the second query must be served from the cache without raising
		// this count.
		int asked = server.requests(1005, 609);
		final AtomicReference<User> again = new AtomicReference<User>();
		CacheManager.Instance().query(a.userId, CacheManager.DATATYPE_USER, User.class, again::set);
		assertTrue(Await.until(2000, () -> again.get() != null));
		assertEquals("Anna", again.get().getNickName());
		assertEquals(asked, server.requests(1005, 609));
	}

	@Test
	public void messageInTheBackgroundRaisesANotification() throws Exception {
		ImPeer a = new ImPeer(server, "13700000061");
		server.setProfile(a.userId, "Bella", null);
		online("13700000062");
		// The notification needs its target classes and an icon set first.
		im.setNotifycationClazz(Activity.class, Activity.class, Activity.class);
		im.setImageId(android.R.drawable.stat_notify_chat);
		// Only in the background does an incoming text raise a notification; the finally block
		// restores the foreground for the tests that follow.
		AppBackgroundUtil.Instance().setOnBackground();
		try {
			assertEquals(0, a.send(UserManager.Instance().getImUserId(), 1, "are you there?"));
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(Await.until(5000, () -> shadowOf(nm).getAllNotifications().size() > 0));
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			// The title comes from the sender's profile name set above.
			assertEquals("Bella", shadowOf(n).getContentTitle().toString());
			assertEquals("are you there?", shadowOf(n).getContentText().toString().trim());
		} finally {
			AppBackgroundUtil.Instance().setOnForeground();
		}
	}
}
