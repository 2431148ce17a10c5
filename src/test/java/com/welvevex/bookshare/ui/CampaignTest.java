/*
 * Drives the campaign and sign-up screens under Robolectric. Each test builds one screen, acts on
 * its views or feeds its web view an app-scheme link, then checks the Intent that screen starts
 * and passes it to the next screen. One server is started for the whole class. Its request
 * counters are read just before and after an action to show that exactly one request was sent.
 * Every test starts with user id 0, so a test that needs a user calls login itself before building
 * any screen.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.ChildInfoActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.entrance.ShareActivity;
import com.welvevex.bookshare.ui.entrance.TaskDialogActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.home.JAPGoodsAddressActivity;
import com.welvevex.bookshare.ui.home.JAPSchoolAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActBookDetailActivity;
import com.welvevex.bookshare.ui.home.bd.ActBooksActivity;
import com.welvevex.bookshare.ui.home.bd.ActCodeActivity;
import com.welvevex.bookshare.ui.home.bd.ActIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ActListActivity;
import com.welvevex.bookshare.ui.home.bd.ActOnlineAddressActivity;
import com.welvevex.bookshare.ui.library.JAPLibraryActivity;
import com.welvevex.bookshare.ui.library.JAPNewLibraryActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.util.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.CampaignService;
import standin.StandInServer;

/** Campaign steps, school sign-up, free-book address and share, child info, library, task prompt. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
	/**
	 * Shared by every test in the class. Its counters keep growing across tests, so assertions
	 * compare against a count taken just before the action, never against zero.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/**
	 * Setting the user id to 0 before each test stops one test's login from carrying into the
	 * next. aStepWithoutLoginOpensLoginAndContinuesAfterIt relies on this, because it never logs
	 * in.
	 */
	@Before
	public void loggedOut() {
		UserManager.Instance().setUserId(0);
	}

	/** Opens the wheel popup behind this view and confirms its first choices. */
	static void pick(Activity a, int itemId) {
		// Clicking the item raises the wheel popup, and popup() then returns that window.
		a.findViewById(itemId).performClick();
		// The right button confirms whatever the wheel shows, which is the first choice because
		// nothing has been scrolled.
		popup().getContentView().findViewById(R.id.pop_right_btn).performClick();
		// Running the main looper's queued tasks lets the confirmed choice reach the screen before
		// the caller types or clicks again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks campaign 5 from the list page through intro, books, book detail, code, school address
	 * and info to publishing. Each screen is started from the Intent its predecessor opened.
	 */
	@Test
	public void campaignWalksItsStepsAndMovesOnOnlyOnWhatEachStepNeeds() throws Exception {
		login("13600000001");
		long act = 5;
		ActListActivity list = Robolectric.buildActivity(ActListActivity.class).setup().get();
		link(web(list, R.id.webView), "zhiliao://act.do?actid=" + act + "&step=0");
		Intent intro = opened(list);
		assertEquals(ActIntroActivity.class.getName(), name(intro));
		// The link says step=0, yet the intro Intent carries actStep 88. The later tests build
		// their intro Intents with this same value.
		assertEquals(88, intro.getIntExtra("actStep", 0));

		ActIntroActivity introScreen = start(ActIntroActivity.class, intro);
		link(web(introScreen, R.id.webView), "zhiliao://act.do");
		Intent books = opened(introScreen);
		assertEquals(ActBooksActivity.class.getName(), name(books));

		ActBooksActivity booksScreen = start(ActBooksActivity.class, books);
		// The books page URL must end with this campaign id and the logged-in session's user id,
		// so both the Intent and the login feed it.
		assertTrue(shadowOf(web(booksScreen, R.id.webView)).getLastLoadedUrl().endsWith("actbooks.do?Actid=" + act
				+ "&userid=" + Connection.INSTANCE.session.userID));
		link(web(booksScreen, R.id.webView), "zhiliao://detail.do?bookid=77");
		Intent detail = next(booksScreen);
		assertEquals(ActBookDetailActivity.class.getName(), name(detail));
		ActBookDetailActivity detailScreen = start(ActBookDetailActivity.class, detail);
		link(web(detailScreen, R.id.bookDetailWebView), "zhiliao://act.do");
		Intent code = opened(detailScreen);
		assertEquals(ActCodeActivity.class.getName(), name(code));

		ActCodeActivity codeScreen = start(ActCodeActivity.class, code);
		// A wrong code toasts an error and starts nothing. Only the code that CampaignService
		// gives for this campaign moves on to the address step.
		type(codeScreen, R.id.act_code, "000000");
		assertTrue(toasted(R.string.act_error_code));
		assertEquals(null, next(codeScreen));
		type(codeScreen, R.id.act_code, CampaignService.codeOf(act));
		Intent address = opened(codeScreen);
		assertEquals(ActAddressActivity.class.getName(), name(address));

		ActAddressActivity addressScreen = start(ActAddressActivity.class, address);
		// Pressing next with every field empty reports the school class, so that field is checked
		// first.
		addressScreen.findViewById(R.id.next).performClick();
		assertEquals(addressScreen.getString(R.string.need_school_class), toast());
		// The four required fields are then filled: the two wheel items are confirmed with their
		// first choices and the two text fields are typed.
		pick(addressScreen, R.id.schoolClassItem);
		type(addressScreen, R.id.studentName, "Xiao Ming");
		pick(addressScreen, R.id.schoolRegionItem);
		type(addressScreen, R.id.schoolAddress, "1 School Road");
		addressScreen.findViewById(R.id.next).performClick();
		Intent info = opened(addressScreen);
		assertEquals(ActInfoActivity.class.getName(), name(info));

		ActInfoActivity infoScreen = start(ActInfoActivity.class, info);
		// Sharing from the info screen opens publishing and passes on the campaign id together
		// with step 4.
		infoScreen.findViewById(R.id.share_btn).performClick();
		Intent publish = next(infoScreen);
		assertEquals(PublishActivity.class.getName(), name(publish));
		assertEquals(act, publish.getLongExtra("actID", 0));
		assertEquals(4, publish.getIntExtra("actStep", 0));
	}

	/**
	 * Without a login, the intro's act link opens login with from 8 instead of the books step.
	 * After login, the flow resumes at the books step.
	 */
	@Test
	public void aStepWithoutLoginOpensLoginAndContinuesAfterIt() throws Exception {
		long act = 8;
		// Here the campaign starts from a home page link rather than the list screen.
		HomeFragment home = HomeRoutesTest.home();
		HomeRoutesTest.homeLink(home, "zhiliao://act.do?actid=" + act + "&step=0");
		Intent intent = opened(home.getActivity());
		assertEquals(ActIntroActivity.class.getName(), name(intent));
		assertEquals(88, intent.getIntExtra("actStep", 0));
		ActIntroActivity intro = start(ActIntroActivity.class, intent);
		link(web(intro, R.id.webView), "zhiliao://act.do");
		Intent login = next(intro);
		assertEquals(LoginActivity.class.getName(), name(login));
		assertEquals(8, login.getIntExtra("from", 0));

		LoginActivity loginScreen = start(LoginActivity.class, login);
		type(loginScreen, R.id.input_mobile_edt, "13600000002");
		loginScreen.findViewById(R.id.obtain_code).performClick();
		final EditText code = (EditText) loginScreen.findViewById(R.id.input_obtain_code);
		// Waits up to 10 seconds for four characters to appear in the code field, because the
		// field is filled after the obtain_code request rather than at once.
		assertTrue(Await.until(10000, () -> code.getText().length() == 4));
		loginScreen.findViewById(R.id.next_btn).performClick();
		Intent step = opened(loginScreen);
		assertEquals(ActBooksActivity.class.getName(), name(step));
	}

	/**
	 * The code step of this campaign leads to the online address screen, not the school address
	 * screen. That screen refuses an empty receiver and accepts once receiver, region and detail
	 * address are set.
	 */
	@Test
	public void onlineAddressStepChecksItsFieldsThenMovesOn() throws Exception {
		login("13600000003");
		long act = 4; // a delivery-address campaign
		Intent intent = new Intent().putExtra("actID", act).putExtra("actStep", 88);
		ActIntroActivity intro = start(ActIntroActivity.class, intent);
		WebView w = web(intro, R.id.webView);
		link(w, "zhiliao://act.do");
		Intent books = opened(intro);
		assertEquals(ActBooksActivity.class.getName(), name(books));
		// The book detail is started directly with actStep 1 instead of from the books page.
		ActBookDetailActivity detail = start(ActBookDetailActivity.class, new Intent().putExtra("bookid", "3")
				.putExtra("actID", act).putExtra("actStep", 1));
		w = web(detail, R.id.bookDetailWebView);
		link(w, "zhiliao://act.do");
		Intent codeStep = opened(detail);
		assertEquals(ActCodeActivity.class.getName(), name(codeStep));
		ActCodeActivity code = start(ActCodeActivity.class, codeStep);
		type(code, R.id.act_code, CampaignService.codeOf(act));
		Intent online = opened(code);
		assertEquals(ActOnlineAddressActivity.class.getName(), name(online));

		ActOnlineAddressActivity screen = start(ActOnlineAddressActivity.class, online);
		// An empty receiver is the first missing field that the confirm button reports.
		type(screen, R.id.receiver, "");
		screen.findViewById(R.id.sure_goods_address).performClick();
		assertEquals(screen.getString(R.string.need_receiver), toast());
		type(screen, R.id.receiver, "Mother");
		// The region comes from the wheel popup, confirmed with its first choice.
		pick(screen, R.id.region);
		type(screen, R.id.detail_address, "2 Home Street");
		screen.findViewById(R.id.sure_goods_address).performClick();
		assertEquals(ActInfoActivity.class.getName(), name(opened(screen)));
	}

	@Test
	public void introSharesTheCampaignDetail() throws Exception {
		login("13600000004");
		// The counter taken before the click shows that the share button sends exactly one request
		// besides toasting success.
		int before = server.requests(1006, 1712);
		ActIntroActivity intro = start(ActIntroActivity.class, new Intent().putExtra("actID", 6L).putExtra("actStep", 88));
		intro.findViewById(R.id.banner_right_img_btn).performClick();
		assertTrue(toasted(R.string.share_success));
		assertEquals(before + 1, server.requests(1006, 1712));
	}

	/**
	 * Sharing book 9 records have_shared locally and opens the goods address screen with the book
	 * id. That screen refuses to confirm until a region is chosen. It then sends one request and
	 * opens MainActivity with refresh 1.
	 */
	@Test
	public void shareThenDeliveryAddressReachesTheServerAndReturnsHome() throws Exception {
		login("13600000005");
		ShareActivity share = start(ShareActivity.class, new Intent().putExtra("bookID", 9L));
		share.findViewById(R.id.share_btn).performClick();
		Intent address = opened(share);
		assertEquals(JAPGoodsAddressActivity.class.getName(), name(address));
		assertEquals(9L, address.getLongExtra("bookID", 0));
		assertEquals(true, SPUtils.get(share, "have_shared", false));

		JAPGoodsAddressActivity screen = start(JAPGoodsAddressActivity.class, address);
		type(screen, R.id.receiver, "Father");
		type(screen, R.id.detail_address, "3 Free Book Lane");
		screen.findViewById(R.id.sure_goods_address).performClick();
		assertEquals(screen.getString(R.string.need_region), toast());
		// No item is clicked before this, so the popup confirmed here is the one already showing
		// after the refused confirm.
		popup().getContentView().findViewById(R.id.pop_right_btn).performClick();
		// The count is taken after the refused attempt, so only the accepted confirm is counted.
		int before = server.requests(1006, 1724);
		screen.findViewById(R.id.sure_goods_address).performClick();
		Intent home = opened(screen);
		assertEquals(MainActivity.class.getName(), name(home));
		assertEquals(1, home.getIntExtra("refresh", 0));
		assertEquals(before + 1, server.requests(1006, 1724));
	}

	/**
	 * The first sign-up shows the success dialog, and a second on the same screen shows the
	 * sign-up-again dialog. Before any of that, the form refuses to send without a school name.
	 */
	@Test
	public void schoolSignUpSavesOnceAndASecondSaveIsRefused() throws Exception {
		login("13600000006");
		JAPSchoolAddressActivity screen = start(JAPSchoolAddressActivity.class, new Intent().putExtra("actID", 12L));
		// The form is used only after the loading view has left VISIBLE, that is, once the
		// screen's first request is answered.
		assertTrue(Await.until(15000, () -> loaded(screen)));
		screen.findViewById(R.id.sign_up).performClick();
		assertEquals(screen.getString(R.string.need_school_name), toast());
		pick(screen, R.id.schoolNameItem);
		// An unscrolled, confirmed wheel leaves the first school of campaign 12 in the name field.
		assertEquals(CampaignService.schoolsOf(12)[0], text(screen, R.id.schoolName));
		pick(screen, R.id.schoolClassItem);
		type(screen, R.id.studentName, "Xiao Hong");
		screen.findViewById(R.id.sign_up).performClick();
		// Sign-up answers come back as a dialog, not a toast, so the test polls dialogText for up
		// to 15 seconds.
		assertTrue(Await.until(15000, () -> dialogText(screen.getString(R.string.sign_up_success))));
		screen.findViewById(R.id.sign_up).performClick();
		assertTrue(Await.until(15000, () -> dialogText(screen.getString(R.string.sign_up_again))));
	}

	/** The screen's loading view is gone: its request has been answered. */
	static boolean loaded(Activity a) {
		// GONE and INVISIBLE both count as loaded.
		return a.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE;
	}

	/**
	 * Returns true only while the latest dialog is showing and its dialog_message view holds
	 * exactly this text. A missing or dismissed dialog, or one without that view, gives false, so
	 * Await.until keeps polling.
	 */
	static boolean dialogText(String text) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return false;
		}
		TextView t = (TextView) d.findViewById(R.id.dialog_message);
		return t != null && text.equals(t.getText().toString());
	}

	/**
	 * Saving without a gender is refused for a guest. After login, choosing boy saves gender 1
	 * along with a grade, and the reloaded screen and the home page both use that grade.
	 */
	@Test
	public void childInfoSavesToTheServerAndHomeUsesTheGrade() throws Exception {
		ChildInfoActivity guest = start(ChildInfoActivity.class, new Intent().putExtra("from", 2));
		guest.findViewById(R.id.banner_right_btn).performClick();
		assertEquals(guest.getString(R.string.need_gender), toast());

		login("13600000007");
		ChildInfoActivity child = start(ChildInfoActivity.class, new Intent().putExtra("from", 2));
		assertTrue(Await.until(15000, () -> loaded(child)));
		child.findViewById(R.id.boy).performClick();
		child.findViewById(R.id.banner_right_btn).performClick();
		// The screen finishing is the sign that the save was answered.
		assertTrue(Await.until(15000, child::isFinishing));
		assertEquals(1, (int) (Integer) SPUtils.get(child, "childGender", -1));
		int grade = (Integer) SPUtils.get(child, "childGrade", 0);

		// Clearing the gender and planting grade 5001 locally, then saving again without touching
		// the form, shows the reloaded screen restores gender 1 and the grade first saved.
		SPUtils.put(child, "childGender", -1);
		SPUtils.put(child, "childGrade", 5001);
		ChildInfoActivity again = start(ChildInfoActivity.class, new Intent().putExtra("from", 2));
		assertTrue(Await.until(15000, () -> loaded(again)));
		again.findViewById(R.id.banner_right_btn).performClick();
		assertTrue(Await.until(15000, again::isFinishing));
		assertEquals(1, (int) (Integer) SPUtils.get(again, "childGender", -1));
		assertEquals(grade, (int) (Integer) SPUtils.get(again, "childGrade", 0));
		// A fresh MainActivity's home page URL must end with that grade, so home reads the saved
		// grade.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView home = ((com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView) main.findViewById(R.id.pull_webview)).getRefreshableView();
		assertTrue(shadowOf(home).getLastLoadedUrl().endsWith("&grades=" + grade));
	}

	/**
	 * Opening the library sends one request and shows 30 in countleaved. A new library then takes
	 * the saved school address, and reopening it reads the name, type and address back.
	 */
	@Test
	public void libraryReportsTheCampaignAndTheNewLibraryIsSetAndReadBack() throws Exception {
		login("13600000008");
		int before = server.requests(1006, 1752);
		JAPLibraryActivity library = Robolectric.buildActivity(JAPLibraryActivity.class).setup().get();
		assertTrue(Await.until(15000, () -> "30".equals(text(library, R.id.countleaved))));
		assertEquals(before + 1, server.requests(1006, 1752));

		// The school address is saved before the new library screen opens so that it fills the
		// address field.
		SPUtils.put(library, "school_address", "5 Campus Road");
		JAPNewLibraryActivity newLibrary = Robolectric.buildActivity(JAPNewLibraryActivity.class).setup().get();
		type(newLibrary, R.id.libraryName, "Our Home Library");
		assertEquals("5 Campus Road", text(newLibrary, R.id.libraryAddr));
		newLibrary.findViewById(R.id.enablelibrary).performClick();
		// The screen finishing means the new library was accepted.
		assertTrue(Await.until(15000, newLibrary::isFinishing));
		// read back on a device without the saved school address: the library's own address shows
		SPUtils.put(library, "school_address", "");
		JAPNewLibraryActivity reopened = Robolectric.buildActivity(JAPNewLibraryActivity.class).setup().get();
		assertTrue(Await.until(15000, () -> "Our Home Library".equals(text(reopened, R.id.libraryName))));
		// The type is read back as the fixed school-library label.
		assertEquals("学校图书馆", text(reopened, R.id.libraryType));
		assertEquals("5 Campus Road", text(reopened, R.id.libraryAddr));
	}

	@Test
	public void taskPromptOpensTheTaskScreen() throws Exception {
		// A book detail's hot link: the prompt on its own background; its confirm and back only close it.
		DetailActivity detail = start(DetailActivity.class, intent(DetailActivity.class).putExtra("bookid", "7"));
		Intent hot = link(detail, web(detail, R.id.bookDetailWebView), "zhiliao://hotav.do");
		assertEquals(TaskDialogActivity.class.getName(), name(hot));
		TaskDialogActivity prompt = start(TaskDialogActivity.class, hot);
		// The background is checked by the resource id it was created from.
		assertEquals(R.drawable.prompt, shadowOf(prompt.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
		TextView confirm = (TextView) prompt.findViewById(R.id.confirm_btn_tv);
		assertNotNull(confirm.getTypeface());
		assertEquals(prompt.getString(R.string.confirm), confirm.getText().toString());
		prompt.findViewById(R.id.confirm_btn).performClick();
		assertTrue(prompt.isFinishing());
		assertEquals(null, next(prompt));
		prompt.onBackPressed();
		assertEquals(null, next(prompt));

		// Built with no Intent, the prompt's confirm button starts TaskActivity instead of only
		// closing.
		TaskDialogActivity dialog = Robolectric.buildActivity(TaskDialogActivity.class).setup().get();
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals(TaskActivity.class.getName(), nextName(dialog));
	}
}
