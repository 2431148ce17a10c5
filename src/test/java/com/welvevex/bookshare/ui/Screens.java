package com.welvevex.bookshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalravo.Await;
import com.welvevex.bookshare.tool.Connection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** What the screen tests do to the app's screens and read back from them, as a user would. */
public final class Screens {
	private Screens() {
	}

	/** Logs the app in as this phone the way the login screen does; returns its user id. */
	public static int login(String phone) throws Exception {
		final AtomicReference<Integer> err = new AtomicReference<Integer>();
		Connection.INSTANCE.authorize(RuntimeEnvironment.getApplication(), phone, e -> {
			if (e == 0) {
				Connection.INSTANCE.loginFirst(RuntimeEnvironment.getApplication(), phone,
						Connection.INSTANCE.session.autoCode, (code, type, p) -> err.set(code), 3);
			} else {
				err.set(e);
			}
		}, 3);
		assertTrue(Await.until(15000, () -> err.get() != null));
		assertEquals(0, (int) err.get());
		return (int) Connection.INSTANCE.session.userID;
	}

	public static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** Starts this screen with the Intent, aimed at the screen's class. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The Intent of the next screen this one has started, or null. */
	public static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	public static String name(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	public static String nextName(Activity from) {
		return name(next(from));
	}

	/** Waits for the next screen this one opens. */
	public static Intent opened(Activity from) throws Exception {
		final AtomicReference<Intent> next = new AtomicReference<Intent>();
		assertTrue(Await.until(15000, () -> {
			next.compareAndSet(null, next(from));
			return next.get() != null;
		}));
		return next.get();
	}

	public static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	/** The URL the page has loaded last, once the main looper has run. */
	public static String loaded(WebView web) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page sends its screen this zhiliao:// link; whether the screen took it. */
	public static boolean link(WebView web, String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** The page sends the screen a link; the Intent of the screen it opened. */
	public static Intent link(Activity a, WebView web, String url) {
		link(web, url);
		return next(a);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The latest toast's text, once the main looper has run. */
	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	public static boolean toasted(String text) throws Exception {
		return Await.until(15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static boolean toasted(int text) throws Exception {
		return toasted(RuntimeEnvironment.getApplication().getString(text));
	}
}
