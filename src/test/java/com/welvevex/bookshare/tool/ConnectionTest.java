/*
 * Drives the Connection singleton's sign-in calls and the app's JAP and HTTP request paths against
 * a StandIn server that is started once for the class. Results are checked against both the
 * callbacks' error codes and what the server recorded. Before each test, Launcher is re-pointed at
 * the server and Connection is re-initialised with the fresh Application, because the singleton
 * and its session outlive a single test. The helpers turn asynchronous callbacks into return
 * values by polling an atomic until it leaves its sentinel.
 */
package com.welvevex.bookshare.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.WindnetManager;
import com.selmetix.act.NextAct;
import com.selmetix.customizedata.Launcher;
import com.selmetix.http.BaseHttpRequest;
import com.selmetix.http.BookHttpResponse;
import com.selmetix.ui.CommunicationData;
import com.selmetix.ui.CommunicationProxy;
import com.welvevex.bookshare.util.JAPLogger;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The app's account (Connection, Session) and its JAP requests against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * Shared by every test in the class, so per-user state such as codes, users and logs builds up
	 * across tests; each test therefore uses its own phone number.
	 */
	static StandInServer server;
	Application app;
	/**
	 * Connection.INSTANCE is process-wide, so its session (autoCode, userID, sessionID) keeps
	 * whatever the previous test left in it.
	 */
	Connection connection = Connection.INSTANCE;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each test has an Application of its own, as each start of the app does.
		WindnetManager.Instance().init(app);
		// Aims the app's socket traffic at the local server; this must run before connection.init
		// so requests go there.
		Launcher.INSTANCE.init("127.0.0.1", server.port());
		connection.init(app, null);
	}

	int authorize(String phone) throws Exception {
		// -1 means no answer yet; the callback overwrites it with the server's error code, where 0
		// is success.
		final AtomicInteger err = new AtomicInteger(-1);
		connection.authorize(app, phone, err::set, 3);
		// If no callback arrives within the 10000 ms given to Await.until, the test fails here
		// rather than returning -1.
		assertTrue(Await.until(10000, () -> err.get() != -1));
		return err.get();
	}

	int loginFirst(String phone, String code) throws Exception {
		final AtomicInteger err = new AtomicInteger(-1);
		connection.loginFirst(app, phone, code, (errCode, type, userPhone) -> err.set(errCode), 3);
		assertTrue(Await.until(10000, () -> err.get() != -1));
		return err.get();
	}

	@Test
	public void smsCodeLogsInAndRegistersThePhone() throws Exception {
		assertEquals(0, authorize("13600000001"));
		// authorize stores the code the server issued in session.autoCode, which lets the login
		// below use it without reading an SMS.
		assertEquals(server.codeFor("13600000001"), connection.session.autoCode);
		// Asking again for the same phone straight after is refused with ERR_TOO_FREQUENT.
		assertEquals(StandInServer.ERR_TOO_FREQUENT, authorize("13600000001"));

		assertEquals(0, loginFirst("13600000001", connection.session.autoCode));
		assertEquals((long) server.userIdFor("13600000001"), connection.session.userID);
		assertEquals(server.connOf(server.userIdFor("13600000001")).sessionId(), connection.session.sessionID);
		assertTrue(connection.isRegistered());
		// A successful first login keeps the phone in preferences under "mobile", the key that
		// later logins read.
		assertEquals("13600000001", SPUtils.get(app, "mobile", ""));
	}

	@Test
	public void wrongCodeAndUnknownPhoneAreRefused() throws Exception {
		assertEquals(0, authorize("13600000002"));
		// Picks a code guaranteed to differ from the real one: if the real code is "0000" it sends
		// "1111", otherwise "0000".
		String wrong = connection.session.autoCode.equals("0000") ? "1111" : "0000";
		assertEquals(StandInServer.ERR_VERIFY_CODE, loginFirst("13600000002", wrong));
		// This phone was never authorized, so the server reports ERR_NO_USER whatever code is
		// sent.
		assertEquals(StandInServer.ERR_NO_USER, loginFirst("13600000099", "1234"));
	}

	@Test
	public void storedPhoneLogsInAgainAndUnregisteredClearsIt() throws Exception {
		assertEquals(0, authorize("13600000003"));
		assertEquals(0, loginFirst("13600000003", connection.session.autoCode));
		// Clears the id so that the assertion below can only pass if login() fetched it again.
		connection.session.userID = 0;

		final AtomicInteger handled = new AtomicInteger();
		connection.login(app, "13600000003", handled::incrementAndGet, 3);
		// The handler must run exactly once; waiting for 1 also proves the login completed.
		assertTrue(Await.until(10000, () -> handled.get() == 1));
		assertEquals((long) server.userIdFor("13600000003"), connection.session.userID);

		connection.unregistered(app);
		assertFalse(connection.isRegistered());
	}

	@Test
	public void thirdPartyIdLogsInAndRunsBothCallbacks() throws Exception {
		final AtomicInteger handled = new AtomicInteger();
		// The same counter is passed as both callbacks, so reaching 2 shows that each of them ran.
		connection.thirdLogin(app, "wx-platform-user-7", handled::incrementAndGet, 9, handled::incrementAndGet);
		assertTrue(Await.until(10000, () -> handled.get() == 2));
		assertEquals((long) server.userIdFor("wx-platform-user-7"), connection.session.userID);
	}

	@Test
	public void japRequestReachesItsHandlerOrTimesOut() throws Exception {
		final AtomicReference<CommunicationData> got = new AtomicReference<CommunicationData>();
		JAPNetworkUtils net = new JAPNetworkUtils();
		net.setNetworkCallback(got::set);
		net.nextStep(10001, 5, 1, "", 3, null);
		assertTrue(Await.until(10000, () -> got.get() != null));
		assertEquals(0, got.get().error);
		// The handler receives the parsed NextAct; the server answers step 1 with nextstep 2.
		assertEquals(2, ((NextAct) got.get().get()).results.nextstep);

		got.set(null);
		// Silences 1006/1711 on the shared server, so the next request gets no reply and its
		// callback is expected to carry ERROR_TIMEOUT within the 15000 ms wait.
		server.silence(1006, 1711);
		net.nextStep(10001, 5, 2, "", 0, null);
		assertTrue(Await.until(15000, () -> got.get() != null));
		assertEquals(CommunicationData.ERROR_TIMEOUT, got.get().error);
	}

	@Test
	public void crashAndEventLogsReachTheServer() throws Exception {
		// The log list is shared with earlier tests, so only entries after this count are
		// examined.
		int before = server.logs().size();
		JAPLogger log = new JAPLogger();
		log.logFatal("NullPointerException", "onCreate", "42", "java.lang.NullPointerException at Main");
		log.trace("PageStart", "001001");
		assertTrue(Await.until(10000, () -> server.logs().size() == before + 2));
		// Joins the two new entries into one string; the substring checks below then match fields
		// whatever their order.
		String logs = server.logs().subList(before, before + 2).toString();
		// The first argument is the failure message, so a mismatch prints the logs that actually
		// arrived.
		assertTrue(logs, logs.contains("\"commandid\":1601") && logs.contains("\"crashInfo\":\"java.lang.NullPointerException at Main\""));
		assertTrue(logs, logs.contains("\"commandid\":1602") && logs.contains("\"behaviorCode\":\"001001\""));
	}

	@Test
	public void httpRequestFetchesAndParsesItsUrl() throws Exception {
		server.addBook(42, "The Little Prince", "Saint-Exupery", "9780156012195");
		// Two books are added, but only "The Little Prince" contains "Prince", so the search must
		// return exactly one entry, id 42.
		server.addBook(43, "Charlotte's Web", "White", "9780064400558");
		BaseHttpRequest request = new BaseHttpRequest();
		request.command = "http://127.0.0.1:" + server.httpPort() + "/searchbook/book.do?bookname=Prince&page=1";
		final AtomicReference<CommunicationData> got = new AtomicReference<CommunicationData>();
		// The anonymous proxy's onReceive is where the parsed response arrives after post sends
		// the request.
		new CommunicationProxy() {
			@Override
			public void onReceive(CommunicationData cd) {
				got.set(cd);
			}
		}.post(new CommunicationData(request));
		assertTrue(Await.until(10000, () -> got.get() != null));
		BookHttpResponse books = (BookHttpResponse) got.get().get();
		assertEquals(1, books.array.length);
		assertEquals(42, books.array[0].bookID);
	}
}
