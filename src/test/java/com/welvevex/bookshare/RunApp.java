/*
 * Walks the app as a user would, without touching it. Each screen, starting from the launcher
 * activity, is built under Robolectric and its visible text is dumped to standard output. Whatever
 * activity that screen starts next becomes the next screen. Nothing is asserted, and a run ends
 * when a screen starts nothing within the wait.
 */
package com.welvevex.bookshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravo.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app the way a user does (README: `mvn -B -q test -Dtest=RunApp`): the stand-in server,
 * then the manifest's launcher activity with its Application under Robolectric, printing each
 * screen that comes up (its class and visible texts) until none follows for a few seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@BeforeClass
	public static void startServer() throws Exception {
		// StandIn.start() returns the running server; only its port is printed, so the dump shows
		// where the app connects.
		System.out.println("stand-in server on 127.0.0.1:" + StandIn.start().port());
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Takes the first launcher match in the app's own package; get(0) throws if the manifest
		// declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		// setClassName changes launch itself, so next and launch are the same Intent, now naming
		// the launcher class.
		Intent next = launch.setClassName(app, launcher.activityInfo.name);
		while (next != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// Runs work the screen posted during setup before its views are read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
			next = null;
			// Allows up to 8000 ms of wall time per screen. Each round moves the main looper clock
			// 100 ms and also sleeps 100 ms, so background threads can deliver replies.
			// getNextStartedActivity consumes the intent it returns.
			for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
				next = shadowOf(screen).getNextStartedActivity();
			}
		}
	}

	static void print(View view) {
		// An INVISIBLE or GONE view ends the walk at that point, so text inside a hidden parent is
		// never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
