/*
 * Runs the version check end to end. Each test publishes a release on the shared server, builds
 * the main screen and binds ControlService through Robolectric's bind-service shadow. It then
 * constructs a Control, which starts the check. A newer release shows a MessageBox dialog on the
 * main screen. Confirming it downloads the file into the app's external files directory, posts a
 * notification and starts an install Intent. The tests snapshot the server's check and download
 * counters first, and an @After hook interrupts any thread still running UpgradeCommand code.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.service.Control;
import com.welvevex.bookshare.service.ControlService;
import com.welvevex.bookshare.service.MessageBox;
import com.welvevex.bookshare.service.UpgradeCommand;
import com.welvevex.bookshare.ui.base.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** The version check as a caller starts it (new Control): ControlService runs the upgrade command against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	static StandInServer server;
	/**
	 * Set by startUpgrade; the box, the install Intent and the notification are all read through
	 * it.
	 */
	MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/** The main screen (MessageBox shows on it), then a Control bound to the manifest's ControlService. */
	void startUpgrade() {
		// External storage must read as mounted, because the download lands in
		// getExternalFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent bind = new Intent(main, ControlService.class);
		ControlService service = Robolectric.buildService(ControlService.class, bind).create().get();
		// Maps the service's binder to its component so that Control's bindService connects to it;
		// this must happen before new Control runs.
		shadowOf(RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
		new Control(main);
	}

	MessageBox awaitBox() throws Exception {
		// The box appears after work off the test thread, so the test waits up to 20 seconds. The
		// latest dialog must be a MessageBox that is showing, not just any dialog.
		assertTrue(Await.until(20000, () -> ShadowDialog.getLatestDialog() instanceof MessageBox
				&& ShadowDialog.getLatestDialog().isShowing()));
		return (MessageBox) ShadowDialog.getLatestDialog();
	}

	/** Confirms the box and checks the file came down whole, with the notification and the install screen. */
	void confirmAndCheckInstall(MessageBox box, byte[] apk) throws Exception {
		int downloads = server.upgrade().downloads();
		// Confirm closes the box at once while the download goes on. peek polls for the install
		// Intent without taking it, leaving it for next().
		box.findViewById(R.id.confirm_btn).performClick();
		assertFalse(box.isShowing());
		assertTrue(Await.until(20000, () -> shadowOf(main).peekNextStartedActivity() != null));
		Intent install = next(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The file sits directly in the external files directory and must match the published
		// bytes exactly, after exactly one more download.
		assertEquals(main.getExternalFilesDir(null), file.getParentFile());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(downloads + 1, server.upgrade().downloads());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 carries the upgraded text once the download is done.
		assertEquals(main.getString(R.string.upgraded), shadowOf(shadowOf(nm).getNotification(0)).getContentText());
	}

	/**
	 * After an install the command waits a minute and ends the app if the old version still runs;
	 * here nothing installs, so that wait ends with the test (as the installed app's restart would end it).
	 */
	@After
	public void endInstallWait() {
		// Interrupts each thread with an UpgradeCommand frame on its stack; the prefix match also
		// covers its nested classes. This way a waiting command does not outlive the test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(UpgradeCommand.class.getName())) {
					t.interrupt();
				}
			}
		}
	}

	@Test
	public void aNewerVersionShowsItsNewsAndConfirmingDownloadsAndOffersTheInstall() throws Exception {
		byte[] apk = "release 1.1".getBytes("UTF-8");
		// Release 1.1 with oldest allowed 0.9. The installed 1.0, the version the last test treats
		// as current, lies between the two, so the box shows the release's news text.
		server.upgrade().release("1.1", "0.9", "Faster book search", "bookshare-1.1.apk", apk);
		startUpgrade();
		MessageBox box = awaitBox();
		assertEquals("Faster book search", ((TextView) box.findViewById(R.id.dialog_message)).getText().toString());
		confirmAndCheckInstall(box, apk);
	}

	@Test
	public void belowTheOldestAllowedVersionTheBoxSaysAnUpgradeIsNeeded() throws Exception {
		byte[] apk = "release 2.0".getBytes("UTF-8");
		// The oldest allowed 1.5 is above the installed 1.0, so the box shows the must-upgrade
		// text instead of the news.
		server.upgrade().release("2.0", "1.5", "Everything new", "bookshare-2.0.apk", apk);
		startUpgrade();
		MessageBox box = awaitBox();
		assertEquals(main.getString(R.string.must_upgrade),
				((TextView) box.findViewById(R.id.dialog_message)).getText().toString());
		// Back does not dismiss a required upgrade; the box stays up and can still be confirmed.
		box.onBackPressed();
		assertTrue(box.isShowing());
		confirmAndCheckInstall(box, apk);
	}

	@Test
	public void theInstalledVersionShowsNothingAndDownloadsNothing() throws Exception {
		// A release equal to the installed version: the check runs once, but no box, download or
		// install follows.
		server.upgrade().release("1.0", "1.0", "Same as yours", "bookshare-1.0.apk", new byte[] { 1 });
		int checks = server.upgrade().checks();
		int downloads = server.upgrade().downloads();
		startUpgrade();
		assertTrue(Await.until(20000, () -> server.upgrade().checks() == checks + 1));
		// The condition is always false, so this simply waits one second for any late dialog
		// before the checks.
		Await.until(1000, () -> false);
		Dialog shown = ShadowDialog.getLatestDialog();
		// Another kind of dialog may be the latest one; only a MessageBox would mean an upgrade
		// was offered.
		assertTrue(shown == null || !(shown instanceof MessageBox));
		assertEquals(downloads, server.upgrade().downloads());
		assertNull(next(main));
	}
}
