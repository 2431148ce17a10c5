package com.jalravo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the paused main looper until a condition holds or the time is up. Robolectric's clock moves
 * only when told, so it is moved on with the real time that passes: delayed messages (the request
 * timeout tick) then fire as they would on a device.
 */
public final class Await {
	private Await() {
	}

	public static boolean until(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}
}
