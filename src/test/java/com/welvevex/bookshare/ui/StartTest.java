package com.welvevex.bookshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalravo.StandIn;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.GuideActivity;
import com.welvevex.bookshare.ui.entrance.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	@Test
	public void firstStartShowsTheGuide() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main != null);
	}
}
