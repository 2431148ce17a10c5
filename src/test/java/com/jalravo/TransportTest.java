/*
 * Exercises the client transport against a server started in this JVM on loopback: connect()
 * starts it and connects the shared SkyAgentWrapper once, the helpers send JSON and Sky requests
 * synchronously, and the tests cover login, callbacks on the main looper, timeouts, timer tasks,
 * uploads, subscription pushes and frame handling. Asynchronous replies are delivered through
 * Robolectric's paused main looper, so each such test waits with Await.until.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.client.TimerController;
import com.jalravo.loginmode.LoginRequest;
import com.jalravo.loginmode.LoginResponse;
import com.jalravo.loginmode.PhoneAuthenticodeRequest;
import com.jalravo.loginmode.PhoneAuthenticodeResponse;
import com.jalravo.loginmode.Response;
import com.jalravo.message.PacketStream;
import com.jalravo.message.SkyLoginRequest;
import com.jalravo.message.SkyLoginResponse;
import com.jalravo.message.SkyMessage;
import com.jalravo.subscribe.IPublishDelegate;
import com.jalravo.subscribe.ISubscriber;
import com.jalravo.subscribe.Publish;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Deflater;

import standin.StandInServer;

/** The Sky transport against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
	static StandInServer server;
	/**
	 * Shared by every test in the class and connected once in connect().
	 */
	static SkyAgentWrapper wrapper = SkyAgentWrapper.getInstance();

	@BeforeClass
	public static void connect() throws Exception {
		// The server is started before the client is set up so the client's address points to it;
		// start() returns the same server on later calls.
		server = StandIn.start();
		wrapper.initSkyClient(RuntimeEnvironment.getApplication());
		wrapper.attachContext(RuntimeEnvironment.getApplication());
		wrapper.setIpAndPort("127.0.0.1", server.port());
		// The whole class fails in setup unless mainConnet returns 0.
		assertEquals(0, wrapper.mainConnet("127.0.0.1", server.port()));
	}

	static PhoneAuthenticodeResponse askCode(String phone) {
		PhoneAuthenticodeRequest req = new PhoneAuthenticodeRequest();
		req.params.phoneNumber = phone;
		return new BaseJsonRequest(1005, 602, req).sendRequest(PhoneAuthenticodeResponse.class, 6000);
	}

	static LoginResponse login(String phone, String code) {
		LoginRequest req = new LoginRequest();
		req.params.phoneNumber = phone;
		req.params.verifyCodeMD5 = code;
		return new BaseJsonRequest(1005, 604, req).sendRequest(LoginResponse.class, 6000);
	}

	static SkyLoginResponse skyLogin(String sessionId) {
		SkyMessage reply = wrapper.sendMessage(new SkyLoginRequest(sessionId), 6000);
		SkyLoginResponse res = new SkyLoginResponse();
		// Decodes the raw reply bytes; the assertion fails the test if they cannot be read as a
		// SkyLoginResponse.
		assertTrue(res.deserialize(reply.getSerializedData(), reply.getLength()));
		return res;
	}

	@Test
	public void codeThenLoginThenSkyLoginGivesTheUserId() {
		PhoneAuthenticodeResponse code = askCode("13900000001");
		assertEquals(0, code.errCode);
		// The code handed out must match what the server recorded for that phone.
		assertEquals(server.codeFor("13900000001"), code.results.verifyCode);

		LoginResponse login = login("13900000001", code.results.verifyCode);
		assertEquals(0, login.errCode);
		assertNotNull(login.results.sessionID);

		SkyLoginResponse sky = skyLogin(login.results.sessionID);
		assertEquals(0, sky.getReturnCode());
		// The user id from the JSON login must equal the one the Sky login returns and the one the
		// server assigned.
		assertEquals(login.results.userInfo.userID, sky.getUserId());
		assertEquals((int) server.userIdFor("13900000001"), sky.getUserId());
	}

	@Test
	public void wrongCodeAndUnknownSessionAreRefused() {
		String code = askCode("13900000002").results.verifyCode;
		// Sends a code that differs from the real one whichever value the server chose.
		LoginResponse wrong = login("13900000002", code.equals("0000") ? "1111" : "0000");
		assertNotEquals(0, wrong.errCode);
		assertNull(wrong.results);

		assertNotEquals(0, skyLogin("no-such-session").getReturnCode());
	}

	@Test
	public void postRequestHandsTheParsedReplyToTheMainThread() throws Exception {
		PhoneAuthenticodeRequest req = new PhoneAuthenticodeRequest();
		req.params.phoneNumber = "13900000003";
		final AtomicReference<PhoneAuthenticodeResponse> got = new AtomicReference<PhoneAuthenticodeResponse>();
		final AtomicReference<Looper> on = new AtomicReference<Looper>();
		new BaseJsonRequest(1005, 602, req).postRequest(PhoneAuthenticodeResponse.class,
				new BaseJsonRequest.OnResponseListener<PhoneAuthenticodeResponse>() {
					public void onResponse(PhoneAuthenticodeResponse ret) {
						got.set(ret);
						on.set(Looper.myLooper());
					}
				});
		// postRequest returns before the reply arrives; the looper must be run for the callback to
		// fire, and it must fire on the main looper, as asserted below.
		assertTrue(Await.until(5000, () -> got.get() != null));
		assertEquals(server.codeFor("13900000003"), got.get().results.verifyCode);
		assertSame(Looper.getMainLooper(), on.get());

		final AtomicReference<String> text = new AtomicReference<String>();
		new BaseJsonRequest(1005, 602, req).postTextRequest(text::set);
		assertTrue(Await.until(5000, () -> text.get() != null));
		assertTrue(text.get(), text.get().contains(server.codeFor("13900000003")));
	}

	@Test
	public void unansweredRequestsTimeOut() throws Exception {
		server.silence(1005, 990);
		// Starts non-null so that the null delivered on timeout can be told apart from no callback
		// yet.
		final AtomicReference<Object> parsed = new AtomicReference<Object>("pending");
		final AtomicReference<String> text = new AtomicReference<String>();
		new BaseJsonRequest(1005, 990, new Object()).postRequest(Response.class, parsed::set);
		new BaseJsonRequest(1005, 990, new Object()).postTextRequest(text::set);
		// The wait is longer than the others because both requests must run until they time out; a
		// timed-out postRequest hands null to its listener and postTextRequest hands the text
		// #500.
		assertTrue(Await.until(15000, () -> parsed.get() == null && text.get() != null));
		assertEquals("#500", text.get());
	}

	@Test
	public void clearedTimerTasksAreDroppedAndOnesAddedAfterStillFire() throws Exception {
		final List<Object> fired = Collections.synchronizedList(new ArrayList<Object>());
		TimerController.getInstance().addTimeTask((obj, id) -> fired.add(obj), "before", 0, 0);
		TimerController.getInstance().clearListeners();
		TimerController.getInstance().addTimeTask((obj, id) -> fired.add(obj), "after", 0, 0);
		assertTrue(Await.until(5000, () -> fired.contains("after")));
		// A list holding only "after" shows "before" never fired, even after the wait.
		assertEquals(Collections.singletonList("after"), fired);
	}

	public static class Upload extends Response {
		public Results results;

		public static class Results {
			public int size;
			public String md5;
		}
	}

	@Test
	public void fileAndStreamUploadsDeliverTheirBytes() throws Exception {
		byte[] data = new byte[3000];
		// Fills 3000 bytes with a repeating pattern so that a truncated or reordered upload
		// changes the MD5 checked below.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		String md5 = standin.Frames.md5Hex(data);
		File file = File.createTempFile("upload", ".bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();

		final AtomicReference<Upload> fromFile = new AtomicReference<Upload>();
		final AtomicReference<Upload> fromStream = new AtomicReference<Upload>();
		// The file upload and the byte-array upload use the same command, so the server answers
		// both with the size and MD5 it received.
		new BaseFileRequest(1006, 1207, new Object(), file.getPath()).postRequest(Upload.class, fromFile::set);
		new BaseStreamRequest(1006, 1207, new Object(), data).postRequest(Upload.class, fromStream::set);
		assertTrue(Await.until(5000, () -> fromFile.get() != null && fromStream.get() != null));
		assertEquals(3000, fromFile.get().results.size);
		assertEquals(md5, fromFile.get().results.md5);
		assertEquals(md5, fromStream.get().results.md5);
	}

	@Test
	public void subscribedTopicReceivesThePush() throws Exception {
		LoginResponse login = login("13900000004", askCode("13900000004").results.verifyCode);
		assertEquals(0, skyLogin(login.results.sessionID).getReturnCode());
		wrapper.setLoginStatus(true);
		wrapper.ResumeAllThreads();

		final AtomicReference<Publish> pushed = new AtomicReference<Publish>();
		// newSubscriber returns a handle and getSubscriber looks the subscriber up by it;
		// newTopicAndContent returns the index used for its topic and content lists.
		ISubscriber subscriber = wrapper.getSkyAgent().getSubscriber(wrapper.getSkyAgent().newSubscriber((byte) 3));
		int index = subscriber.newTopicAndContent();
		subscriber.getSubscribeTopic(index).add((short) 3021, "" + login.results.userInfo.userID);
		// The delegate deserializes each pushed packet into a Publish and keeps the latest.
		subscriber.getSubscribeTopic(index).setPublishDelegate(new IPublishDelegate() {
			public void onPublish(PacketStream info) {
				Publish publish = new Publish();
				publish.setBuffer(info);
				publish.deserialize();
				pushed.set(publish);
			}
		});
		subscriber.getSubscribeContent(index).add((short) 3001);
		subscriber.subscribe(index);

		// Both waits block for at most 5000 ms; the subscription seen on the server must carry the
		// user id under 3021 and the content id 3001.
		StandInServer.Conn conn = server.awaitLogin(5000);
		StandInServer.Subscription sub = conn.awaitSubscription(5000);
		assertEquals(Arrays.asList("" + login.results.userInfo.userID), sub.indicators.get((short) 3021));
		assertEquals(Arrays.asList((short) 3001), sub.contentIds);

		Map<Short, List<String>> values = Collections.singletonMap((short) 3001, Arrays.asList("hello"));
		// Pushes the value hello for 3001 under the subscription's id; the client must deliver it
		// as the first indicator item.
		conn.push(sub.id, values);
		assertTrue(Await.until(5000, () -> pushed.get() != null));
		assertEquals(3001, pushed.get().getPublishIndicatorItem(0).getIndicatorId());
		assertEquals("hello", pushed.get().getPublishIndicatorItem(0).getIndicatorValueList().get(0));
	}

	/** The handler answers by hand: a frame with a broken header checksum, then a zlib-compressed one. */
	@Test
	public void badChecksumIsDroppedAndCompressedBodyIsInflated() throws Exception {
		// Packs 1005 above the low 20 bits and adds 991, the same pair the request below is sent
		// with.
		final int command = (1005 << 20) + 991;
		server.onJson(1005, 991, (c, req, extra) -> {
			// Uses the connection's current serial, so both frames match the pending request.
			byte[] bad = StandInServer.frame(command, c.serial(), 0, body("{\"n\":1}"), 0);
			bad[26]++;
			// The broken frame goes first; the text asserted at the end being n=2 shows it was
			// dropped rather than delivered.
			c.send(bad);
			// Same serial, with 1 in place of 0 and a deflated body; the client must inflate it
			// back to the plain JSON.
			c.send(StandInServer.frame(command, c.serial(), 1, deflate(body("{\"n\":2}")), 0));
			return null;
		});
		final AtomicReference<String> text = new AtomicReference<String>();
		new BaseJsonRequest(1005, 991, new Object()).postTextRequest(text::set);
		assertTrue(Await.until(5000, () -> text.get() != null));
		assertEquals("{\"n\":2}", text.get());
	}

	static byte[] body(String json) throws Exception {
		byte[] utf8 = json.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A two-byte big-endian length, then the UTF-8 bytes: for {"n":1}, seven bytes, the prefix
		// is 0x00 0x07.
		out.write(utf8.length >> 8);
		out.write(utf8.length);
		out.write(utf8);
		return out.toByteArray();
	}

	static byte[] deflate(byte[] plain) {
		Deflater deflater = new Deflater();
		deflater.setInput(plain);
		deflater.finish();
		// A single deflate call writes into a buffer sized as the input plus 64; the copy keeps
		// only the n bytes written.
		byte[] buf = new byte[plain.length + 64];
		int n = deflater.deflate(buf);
		return Arrays.copyOf(buf, n);
	}

}
