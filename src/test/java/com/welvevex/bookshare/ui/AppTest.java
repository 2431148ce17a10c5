/*
 * Runs the app's own screens under Robolectric against a StandIn server started once per class.
 * The covered paths are the splash's choice of first screen, the guide, automatic login and its
 * timeout, the main tabs and back key, the SMS-code login, being logged out by a login elsewhere,
 * and the home web page with its links. Helpers from Screens read the activities each screen
 * starts. Tests that change the server's behaviour restore it in a finally block, and each test
 * uses its own phone number, because the server and Connection.INSTANCE persist across tests.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.ImPeer;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.base.MyApplication;
import com.welvevex.bookshare.ui.base.ShowDialogActivity;
import com.welvevex.bookshare.ui.entrance.GuideActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.entrance.StartActivity;
import com.welvevex.bookshare.ui.home.AllBookListActivity;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.home.HomeSearchActivity1;
import com.welvevex.bookshare.ui.markettrade.CourseShowFrament;
import com.welvevex.bookshare.ui.person.PersonFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.jalravo.util.AppBackgroundUtil;
import com.welvevex.bookshare.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The app from its launcher, through its own Application and screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Shared by all tests in the class; it is started once in startServer.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/** Starts the splash and returns the screen it opens. */
	static String splash(long waitMs) throws Exception {
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Advances the main looper clock by 1100 ms without real waiting, so the splash's posted
		// work runs before polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		final AtomicReference<String> opened = new AtomicReference<String>();
		assertTrue(Await.until(waitMs, () -> {
			// compareAndSet keeps the first non-null result, so a later poll can't replace the
			// screen already seen.
			opened.compareAndSet(null, nextName(start));
			return opened.get() != null;
		}));
		return opened.get();
	}

	@Test
	public void firstStartGoesThroughTheGuideThenLaterStartsOpenMain() throws Exception {
		// A fresh Application has no first_start flag, so the splash opens the guide first.
		assertEquals(GuideActivity.class.getName(), splash(2000));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.pager);
		// Jumps to the last guide page, where the join button is meant to be shown.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// ViewPager keeps neighbouring pages attached as children too, so each child is checked
		// and only the visible join_us is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View join = pager.getChildAt(i).findViewById(R.id.join_us);
			if (join.getVisibility() == android.view.View.VISIBLE) {
				join.performClick();
			}
		}
		assertEquals(MainActivity.class.getName(), nextName(guide));
		// Leaving the guide stores first_start as false, which is what the second splash below
		// reads.
		assertEquals(false, SPUtils.get(guide, "first_start", true));

		// In the same test the flag is already false, so the splash now goes straight to main.
		assertEquals(MainActivity.class.getName(), splash(2000));
	}

	@Test
	public void registeredStartLogsInByItselfAndOpensMain() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		SPUtils.put(app, "first_start", false);
		SPUtils.put(app, "registered", true);
		SPUtils.put(app, "mobile", "13500000001");
		// Preferences are written first and onCreate is called again, so the Application reruns
		// its start-up with a registered phone already stored.
		app.onCreate();
		// 4000 ms allows the automatic login to finish before the splash moves on.
		assertEquals(MainActivity.class.getName(), splash(4000));
		assertEquals((long) server.userIdFor("13500000001"), Connection.INSTANCE.session.userID);
	}

	@Test
	public void registeredStartOpensMainAfterFiveSecondsWithoutALogin() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		SPUtils.put(app, "first_start", false);
		SPUtils.put(app, "registered", true);
		SPUtils.put(app, "mobile", "13500000002");
		// 1005/604 goes unanswered here, so the automatic login can't complete and the splash has
		// to fall back on its time limit; splash(8000) leaves room for it.
		server.silence(1005, 604);
		try {
			app.onCreate();
			assertEquals(MainActivity.class.getName(), splash(8000));
			// userID stays 0, showing main opened without a session.
			assertEquals(0, Connection.INSTANCE.session.userID);
		} finally {
			// Restores the shared server so later tests in the class get replies to 1005/604
			// again.
			server.unsilence(1005, 604);
		}
	}

	@Test
	public void tabsSwitchTheContentAndBackOnHomeGoesToTheBackground() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(visible(main, HomeFragment.FRAGMENT_TAG));
		main.findViewById(R.id.tab_message).performClick();
		assertTrue(visible(main, CourseShowFrament.FRAGMENT_TAG));
		assertFalse(visible(main, HomeFragment.FRAGMENT_TAG));
		main.findViewById(R.id.tab_person).performClick();
		assertTrue(visible(main, PersonFragment.FRAGMENT_TAG));

		// The first back press from the person tab returns to home instead of leaving.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(visible(main, HomeFragment.FRAGMENT_TAG));
		// Marks the app foreground first, so isOnBackground below reflects only the second back
		// press.
		AppBackgroundUtil.Instance().setOnForeground();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppBackgroundUtil.Instance().isOnBackground());
		// Back on home sends the app to the background without finishing MainActivity.
		assertFalse(main.isFinishing());

		// A "type" extra of 1 opens MainActivity directly on the message tab, with that tab
		// selected.
		Intent works = intent(MainActivity.class).putExtra("type", 1);
		MainActivity second = Robolectric.buildActivity(MainActivity.class, works).setup().get();
		assertTrue(visible(second, CourseShowFrament.FRAGMENT_TAG));
		assertTrue(second.findViewById(R.id.tab_message).isSelected());
	}

	static boolean visible(MainActivity main, String tag) {
		// Lets pending fragment transactions run; a fragment counts as shown only when it exists,
		// is added and is not hidden.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isAdded() && !f.isHidden();
	}

	@Test
	public void codeFromTheServerLogsInAndTheFromExtraPicksTheNextScreen() throws Exception {
		Intent intent = intent(LoginActivity.class).putExtra("from", 2);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.input_mobile_edt);
		TextView obtain = (TextView) login.findViewById(R.id.obtain_code);

		phone.setText("");
		// Validation runs when the field loses focus, so the listener is called directly with
		// hasFocus false.
		phone.getOnFocusChangeListener().onFocusChange(phone, false);
		assertEquals(login.getString(R.string.please_input_mobile), ShadowToast.getTextOfLatestToast());
		phone.setText("2345");
		phone.getOnFocusChangeListener().onFocusChange(phone, false);
		assertEquals(login.getString(R.string.please_input_right_mobile), ShadowToast.getTextOfLatestToast());
		phone.setText("138");
		// With only the 3-digit prefix "138" the obtain button stays disabled; the 11-digit number
		// below enables it.
		assertFalse(obtain.isEnabled());

		phone.setText("13500000003");
		assertTrue(obtain.isEnabled());
		obtain.performClick();
		final EditText code = (EditText) login.findViewById(R.id.input_obtain_code);
		// The field is filled with the server's 4-character code, so the code doesn't have to be
		// typed.
		assertTrue(Await.until(10000, () -> code.getText().length() == 4));
		assertEquals(server.codeFor("13500000003"), code.getText().toString());
		login.findViewById(R.id.next_btn).performClick();
		Intent opened = opened(login);
		assertEquals(MainActivity.class.getName(), name(opened));
		// The "from" value 2 given to LoginActivity is passed on to MainActivity as its "type"
		// extra.
		assertEquals(2, opened.getIntExtra("type", -1));
		assertEquals((long) server.userIdFor("13500000003"), Connection.INSTANCE.session.userID);
	}

	@Test
	public void loginElsewhereEndsTheSessionAndTheDialogReturnsToMainLoggedOut() throws Exception {
		login("13500000004");
		assertTrue(Connection.INSTANCE.isRegistered());
		// An ImPeer logging in with the same phone is the login elsewhere that is expected to end
		// this session.
		new ImPeer(server, "13500000004");
		final AtomicReference<Intent> dialog = new AtomicReference<Intent>();
		assertTrue(Await.until(10000, () -> {
			// Started intents are read from the Application, and those of other screens are
			// consumed and skipped until the dialog appears.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && name(next).equals(ShowDialogActivity.class.getName())) {
				dialog.set(next);
			}
			return dialog.get() != null;
		}));
		// Being logged out clears the registered state as well as opening the dialog.
		assertFalse(Connection.INSTANCE.isRegistered());

		ShowDialogActivity shown = Robolectric.buildActivity(ShowDialogActivity.class, dialog.get()).setup().get();
		shown.findViewById(R.id.confirm_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextName(shown));
	}

	@Test
	public void homeLoadsItsPageWithTheSessionAndRoutesItsLinks() throws Exception {
		login("13500000005");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.FRAGMENT_TAG);
		WebView web = ((com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView) home.getView()
				.findViewById(R.id.pull_webview)).getRefreshableView();
		String page = shadowOf(web).getLastLoadedUrl();
		// The home page URL carries the current session's userid and sessionid as query
		// parameters.
		assertTrue(page, page.startsWith("http://203.0.113.10/book/homepage.do?userid="
				+ Connection.INSTANCE.session.userID + "&sessionid=" + Connection.INSTANCE.session.sessionID));

		// Loads a different URL first, so the assertion after the pull proves the refresh reloaded
		// the page rather than leaving the old URL in place.
		web.loadUrl("about:blank");
		pullDown(home.getView().findViewById(R.id.pull_webview));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		link(web, "zhiliao://search.do");
		assertEquals(HomeSearchActivity1.class.getName(), nextName(main));
		link(web, "zhiliao://more.do?type=2&userid=1&flag=3");
		assertEquals(AllBookListActivity.class.getName(), nextName(main));
	}

	/** A finger drags the pull-to-refresh view down from its top and lets go. */
	static void pullDown(android.view.View view) {
		// MotionEvent.obtain takes the down time and then each event's time, so every event shares
		// t as its down time.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves in 20 px steps from y=20 to y=600, each step 20 ms after the previous one, giving
		// a 590 px drag from the first touch at y=10.
		for (int y = 20; y <= 600; y += 20) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
		// Gives the refresh 500 ms of looper time to run its reload before the caller checks the
		// URL.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
