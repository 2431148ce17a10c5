/*
 * Drives the registration screen, the auth-code screen, the agreement page and the action sheet
 * under Robolectric, each built straight from an Intent. A shared server starts once per class.
 * Its request counter and the codes it issues show what the screens sent. The static helpers in
 * Screens (next, name, text, web) read back the Intent each screen started and what its views
 * hold. Each test builds its own activities, so the tests share only the server.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.ActionSheetActivity;
import com.welvevex.bookshare.ui.entrance.AuthCodeActivity;
import com.welvevex.bookshare.ui.entrance.JAPRegisterActivity;
import com.welvevex.bookshare.ui.entrance.QMHProtocolActivity;
import com.welvevex.bookshare.view.CustomEditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The old register screens and the action sheet, each from its own Intent (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Shared by every test in the class and assigned once, before any test runs.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/**
	 * Appends one character at a time, so each text change reaches the field's watchers. For
	 * example, typing "1380013800" and then "0" moves the field from ten characters to eleven, and
	 * the screen reacts only at the eleventh.
	 */
	static void type(CustomEditText field, String text) {
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	@Test
	public void registerAsksACodeAndElevenDigitsOpenTheCodeScreen() throws Exception {
		// Snapshot taken before the screen starts, so the wait below checks for exactly one new
		// request of this kind rather than an absolute count.
		int asked = server.requests(1005, 602);
		JAPRegisterActivity register = Robolectric.buildActivity(JAPRegisterActivity.class).setup().get();
		assertTrue(Await.until(15000, () -> server.requests(1005, 602) == asked + 1));
		// Waits until the server holds a code for this number before any digits are typed.
		assertTrue(Await.until(15000, () -> server.codeFor("15500000000") != null));

		CustomEditText phone = (CustomEditText) register.findViewById(R.id.mobile);
		// Ten digits are not enough, so the screen must not have started anything yet and next()
		// stays null.
		type(phone, "1380013800");
		assertNull(next(register));
		// The eleventh digit completes the number. The screen starts the code screen with the
		// number as the "phone" extra and finishes itself.
		type(phone, "0");
		Intent next = next(register);
		assertEquals(AuthCodeActivity.class.getName(), name(next));
		assertEquals("13800138000", next.getStringExtra("phone"));
		assertTrue(register.isFinishing());
	}

	/**
	 * Parses the countdown label, which must end in the localized unit string; a label showing 58
	 * followed by the unit yields 58. A label without the unit fails the assertion before the
	 * parse is reached.
	 */
	static int seconds(TextView time) {
		String text = time.getText().toString();
		String unit = time.getContext().getString(R.string.second);
		assertTrue(text.endsWith(unit));
		return Integer.parseInt(text.substring(0, text.length() - unit.length()));
	}

	@Test
	public void theCodeScreenCountsDownAndRefusesAWrongCode() throws Exception {
		Intent start = new Intent().putExtra("phone", "13800138000");
		AuthCodeActivity auth = Robolectric.buildActivity(AuthCodeActivity.class, start).setup().get();
		// Runs the posted main-looper work so the phone label and the first countdown tick are in
		// place.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800138000", text(auth, R.id.input_phone));
		TextView time = (TextView) auth.findViewById(R.id.time);
		int left = seconds(time);
		// The count starts near 60; the range 58 to 60 allows for ticks already run during setup
		// and the idle.
		assertTrue(left >= 58 && left <= 60);
		assertTrue(!auth.findViewById(R.id.obtain_code).isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Twenty idle seconds should lower the count by twenty, give or take one tick; a label at
		// 59 must now read 38 to 40.
		assertTrue(Math.abs(left - 20 - seconds(time)) <= 1);
		// 41 more seconds takes the total past 60, so the countdown has ended: the label is hidden
		// and the resend button is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals(View.INVISIBLE, time.getVisibility());
		assertTrue(auth.findViewById(R.id.obtain_code).isClickable());

		CustomEditText code = (CustomEditText) auth.findViewById(R.id.mobile);
		// The wrong-code toast must show as soon as the fourth character lands, without any
		// confirm tap.
		type(code, "1234");
		assertEquals(auth.getString(R.string.pleast_input_right_code), ShadowToast.getTextOfLatestToast());
		// Clears the recorded toast so the check below sees only what the second attempt produces.
		ShadowToast.reset();
		code.setText("");
		type(code, "8888");
		// "8888" raises no toast, yet, as the next line shows, it starts no other screen.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(next(auth));
	}

	@Test
	public void theAgreementOpensTheProtocolPage() throws Exception {
		JAPRegisterActivity register = Robolectric.buildActivity(JAPRegisterActivity.class).setup().get();
		// The agreement link starts the protocol screen, and that same Intent then builds the
		// protocol activity.
		register.findViewById(R.id.acceptance).performClick();
		Intent next = next(register);
		assertEquals(QMHProtocolActivity.class.getName(), name(next));
		QMHProtocolActivity protocol = Robolectric.buildActivity(QMHProtocolActivity.class, next).setup().get();
		WebView page = web(protocol, R.id.webview);
		// The page URL is already loaded after setup, with no looper idle.
		assertEquals("http://203.0.113.10/agreement.html", shadowOf(page).getLastLoadedUrl());
		protocol.findViewById(R.id.back_btn).performClick();
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void theActionSheetTakesTheScreenWidthLessFortyAndClosesOnATouchOrBack() throws Exception {
		// The sheet's window width is the display width less 40 pixels, and its height wraps its
		// content.
		ActionSheetActivity sheet = Robolectric.buildActivity(ActionSheetActivity.class).setup().get();
		WindowManager.LayoutParams lp = sheet.getWindow().getAttributes();
		assertEquals(sheet.getResources().getDisplayMetrics().widthPixels - 40, lp.width);
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, lp.height);
		// A touch outside the window (ACTION_OUTSIDE) finishes the sheet.
		sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(sheet.isFinishing());

		// A fresh sheet is needed because the first one is already finishing. Back is sent as both
		// a down and an up event before the finish is checked.
		ActionSheetActivity back = Robolectric.buildActivity(ActionSheetActivity.class).setup().get();
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
	}
}
