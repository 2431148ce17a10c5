/*
 * Runs the app's book-publishing screens under Robolectric against a StandInServer started once
 * for the class, then checks the toasts, the intents each screen opens and what the server
 * recorded. The flows covered are typing an ISBN on the scan tab, publishing into the family
 * library, name search with paging into the book detail, a campaign detail, manual entry with an
 * album cover and field checks, and the book view. The server's bookByIsbn returns a row whose
 * index 0 is the id compared against the publishedBy and libraryOf lists. Because the server is
 * shared, the tests that log in each use their own phone number, which keeps the per-user lists
 * apart.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.util.SharedPreferencesData;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.Constants;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.bd.ActSummaryActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.ui.publish.JAPBookDetailActivity;
import com.welvevex.bookshare.ui.publish.JAPBookViewActivity;
import com.welvevex.bookshare.ui.publish.JAPManualActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.ui.publish.ScanInputFragment;
import com.welvevex.bookshare.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/** Publishing a book by ISBN, by name search, by manual entry, and from the book view. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * One server is shared by every test, so state from one test stays visible to the later tests.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/**
	 * Builds the publish screen with the entry point and campaign id that later screens carry
	 * forward.
	 */
	static PublishActivity publishScreen(int from, long actID) {
		PublishActivity publish = start(PublishActivity.class, new Intent().putExtra("from", from).putExtra("actID", actID));
		// Runs the queued main-looper work so the default tab and its fragment are in place before
		// the caller inspects views.
		shadowOf(Looper.getMainLooper()).idle();
		return publish;
	}

	/**
	 * Enters the ISBN and submits it the way the user does: typing into the input field, then
	 * pressing confirm.
	 */
	static void typeIsbn(PublishActivity publish, String isbn) {
		type(publish, R.id.input, isbn);
		publish.findViewById(R.id.confirm).performClick();
	}

	/**
	 * Maps a login phone to the server's user id so the server's per-user lists can be queried.
	 */
	static int userId(String phone) {
		return server.userIdFor(phone);
	}

	@Test
	public void isbnTypedOnTheScanTabPublishesTheBookOnceAndBackGoesHome() throws Exception {
		login("13912120001");
		PublishActivity publish = publishScreen(0, 0);
		assertTrue(publish.findViewById(R.id.tab_scan_input).isSelected());

		typeIsbn(publish, "9787020042494");
		assertTrue(toasted(R.string.publish_success));
		String[] book = server.bookByIsbn("9787020042494");
		// The book row's index 0 is its id, so a list holding only that id prints as "[id]".
		assertEquals("[" + book[0] + "]", server.publishedBy(userId("13912120001")).toString());
		// The default of false makes the assertion fail if the first publish did not store the
		// flag.
		assertEquals(true, SPUtils.get(publish, Constants.HAVE_PUBLISHED, false));

		// Clearing earlier toasts keeps the publish_success toast from the first submit from
		// satisfying the next check.
		ShadowToast.reset();
		typeIsbn(publish, "9787020042494");
		assertTrue(toasted(R.string.publish_again));
		// A repeat submit of the same ISBN shows publish_again and leaves the published list at
		// one entry.
		assertEquals(1, server.publishedBy(userId("13912120001")).size());

		publish.findViewById(R.id.back_btn).performClick();
		Intent home = opened(publish);
		assertEquals(MainActivity.class.getName(), name(home));
		// A default of -1 makes a missing "type" extra fail instead of passing as 0.
		assertEquals(0, home.getIntExtra("type", -1));
		assertTrue(publish.isFinishing());
	}

	@Test
	public void fromTheFamilyLibraryTheIsbnGoesIntoTheLibrary() throws Exception {
		login("13912120002");
		// The static flag is set before the screen is built so the scan fragment reads it when it
		// submits.
		ScanInputFragment.IS_LIBRARY_PUBLISH = true;
		PublishActivity publish = publishScreen(12, 0);
		typeIsbn(publish, "9787532739974");
		assertTrue(toasted(R.string.publish_success));
		String[] book = server.bookByIsbn("9787532739974");
		assertEquals("[" + book[0] + "]", server.libraryOf(userId("13912120002")).toString());
		// A library publish fills libraryOf and leaves the user's published list empty.
		assertTrue(server.publishedBy(userId("13912120002")).isEmpty());

		publish.findViewById(R.id.back_btn).performClick();
		// Back resets the static flag, so later tests start with a normal publish.
		assertFalse(ScanInputFragment.IS_LIBRARY_PUBLISH);
		assertTrue(publish.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling the looper, nothing was launched: back only finishes the screen here,
		// unlike the home jump in the first test.
		assertEquals(null, next(publish));
	}

	@Test
	public void aNameSearchPagesOpensTheBookAndPublishesIt() throws Exception {
		login("13912120003");
		PublishActivity publish = publishScreen(2, 0);
		publish.findViewById(R.id.tab_search_input).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(publish.findViewById(R.id.tab_search_input).isSelected());
		// The banner is hidden once the search tab is selected.
		assertEquals(View.GONE, publish.findViewById(R.id.banner).getVisibility());

		EditText search = (EditText) publish.findViewById(R.id.search);
		search.setText("神奇校车");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) publish.findViewById(R.id.search_listview);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Search results arrive asynchronously, so the test polls for up to 15000 ms until the
		// first page of 10 rows is in.
		assertTrue(Await.until(15000, () -> rows.getWrappedAdapter().getCount() == 10));
		View first = rows.getWrappedAdapter().getView(0, null, list);
		assertEquals("神奇校车1", ((TextView) first.findViewById(R.id.tv_search_item_title)).getText().toString());

		// The last adapter position is the footer, and clicking its content loads the next page,
		// taking the wrapped count from 10 to 12.
		rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Await.until(15000, () -> rows.getWrappedAdapter().getCount() == 12));

		// With one header row ahead of the data, list position 12 is wrapped row 11, the twelfth
		// result, which is why the detail shows the title ending in 12.
		list.performItemClick(null, 12, 0);
		Intent detail = opened(publish);
		assertEquals(JAPBookDetailActivity.class.getName(), name(detail));
		// The "from" value of 2 given to publishScreen is passed on to the detail intent.
		assertEquals(2, detail.getIntExtra("from", -1));
		JAPBookDetailActivity book = Robolectric.buildActivity(JAPBookDetailActivity.class, detail).setup().get();
		final TextView intro = (TextView) book.findViewById(R.id.tv_book_intro_content);
		// The detail fetches its introduction over the network, so the test waits until that text
		// is non-empty.
		assertTrue(Await.until(15000, () -> intro.getText().length() > 0));
		assertEquals("神奇校车12", text(book, R.id.tv_book_title));
		assertEquals("15.0", text(book, R.id.tv_book_price));
		assertTrue(intro.getText().toString().contains("第12册"));

		book.findViewById(R.id.tv_book_submit).performClick();
		Intent home = opened(book);
		assertEquals(MainActivity.class.getName(), name(home));
		assertEquals(2, home.getIntExtra("type", -1));
		// Submitting from the detail sends home with type 2 and from 7.
		assertEquals(7, home.getIntExtra("from", -1));
		// The format pads 12 to five digits, giving 9787536500012, the ISBN of the twelfth search
		// result.
		String[] published = server.bookByIsbn(String.format("97875365%05d", 12));
		assertEquals("[" + published[0] + "]", server.publishedBy(userId("13912120003")).toString());
	}

	@Test
	public void aNameNothingHoldsShowsThePrompt() throws Exception {
		login("13912120004");
		PublishActivity publish = publishScreen(0, 0);
		publish.findViewById(R.id.tab_search_input).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText search = (EditText) publish.findViewById(R.id.search);
		search.setText("没有这样的书名");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An unmatched name shows a toast instead of rows.
		assertTrue(toasted("没有这本书，换一本试试"));
	}

	/** Opens the book detail of a search row as the search tab does, inside a campaign. */
	static JAPBookDetailActivity campaignBook(String isbn) {
		// Row fields 0 and 1 are the id and title, the only fields set on the search row.
		String[] b = server.bookByIsbn(isbn);
		SearchBookInfo sbi = new SearchBookInfo();
		sbi.setId(Integer.parseInt(b[0]));
		sbi.setTitle(b[1]);
		Intent intent = intent(JAPBookDetailActivity.class)
				.putExtra("book", sbi).putExtra("actID", 7L).putExtra("from", 0);
		return Robolectric.buildActivity(JAPBookDetailActivity.class, intent).setup().get();
	}

	/**
	 * The same campaign book is published while logged in, then again after logout.
	 */
	@Test
	public void inACampaignThePublishedBookLeadsToTheNextStepOrToLogin() throws Exception {
		login("13912120005");
		JAPBookDetailActivity book = campaignBook("9787533259563");
		book.findViewById(R.id.tv_book_submit).performClick();
		Intent next = opened(book);
		assertEquals(ActSummaryActivity.class.getName(), name(next));
		// actID 7 from campaignBook reaches the campaign summary screen.
		assertEquals(7L, next.getLongExtra("actID", 0));
		assertEquals(1, server.publishedBy(userId("13912120005")).size());

		// Both the stored user id and the UserManager id are cleared, so the second submit counts
		// as logged out.
		SharedPreferencesData.setInt(SharedPreferencesData.USRID, 0);
		UserManager.Instance().setUserId(0);
		book = campaignBook("9787533259563");
		book.findViewById(R.id.tv_book_submit).performClick();
		Intent login = opened(book);
		assertEquals(LoginActivity.class.getName(), name(login));
		// The login intent carries from 8, actID 7 and actStep 4, which identify the campaign step
		// to return to.
		assertEquals(8, login.getIntExtra("from", -1));
		assertEquals(7L, login.getLongExtra("actID", 0));
		assertEquals(4, login.getIntExtra("actStep", -1));
	}

	/** Starts the manual entry as the scan tab does for an ISBN the server does not know. */
	static JAPManualActivity manualFromScanTab(String isbn, int from) throws Exception {
		// Submitting an ISBN the server lacks opens manual entry instead of publishing.
		PublishActivity publish = publishScreen(from, 0);
		typeIsbn(publish, isbn);
		Intent manual = opened(publish);
		assertEquals(JAPManualActivity.class.getName(), name(manual));
		// The ISBN and the entry point are handed over so manual entry can show the ISBN and route
		// afterwards.
		assertEquals(isbn, manual.getStringExtra("ISBN"));
		assertEquals(from, manual.getIntExtra("from", -1));
		return Robolectric.buildActivity(JAPManualActivity.class, manual).setup().get();
	}

	@Test
	public void anUnknownIsbnIsEnteredByHandWithACoverFromTheAlbum() throws Exception {
		login("13912120006");
		// The server holds no book for this ISBN before the test, so the scan tab routes to manual
		// entry with from 9.
		JAPManualActivity manual = manualFromScanTab("9780000000017", 9);
		assertEquals("9780000000017", text(manual, R.id.tv_book_isbn));
		type(manual, R.id.tv_book_title, "我家的书");
		type(manual, R.id.tv_book_price, "12.5");
		type(manual, R.id.tv_book_intro_content, "一本家里写的书。");

		manual.findViewById(R.id.iv_book_icon).performClick();
		// Tapping the cover opens a popup, and its Photo item starts the album picker.
		View album = popup().getContentView()
				.findViewById(R.id.item_popupwindows_Photo);
		album.performClick();
		Intent pick = next(manual);
		assertEquals("android.intent.action.PICK", pick.getAction());
		File photo = File.createTempFile("cover", ".png");
		photo.deleteOnExit();
		// The 60-pixel height lets the wait below tell the loaded cover apart from whatever the
		// image view showed before.
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the picked file URI back as an OK result, standing in for the album picker's
		// reply.
		shadowOf(manual).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		final ImageView cover = (ImageView) manual.findViewById(R.id.iv_book_icon);
		assertTrue(Await.until(15000, () -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 60));

		manual.findViewById(R.id.btn_book_bubmit).performClick();
		Intent tasks = opened(manual);
		assertEquals(TaskActivity.class.getName(), name(tasks));
		// The toast is read directly here because submitting also opens the task screen.
		assertEquals(manual.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		String[] book = server.bookByIsbn("9780000000017");
		assertEquals("我家的书", book[1]);
		// The price is stored as the text "12.5" and the introduction at index 5.
		assertEquals("12.5", book[4]);
		assertEquals("一本家里写的书。", book[5]);
		assertEquals("[" + book[0] + "]", server.publishedBy(userId("13912120006")).toString());
		// The uploaded cover is served at /cover/<id>.png on the server's HTTP port.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort()
				+ "/cover/" + book[0] + ".png").openConnection();
		assertEquals(200, http.getResponseCode());
		try (InputStream in = http.getInputStream()) {
			// Reading at least one byte shows the cover is not empty.
			assertTrue(in.read(new byte[16]) > 0);
		}
	}

	@Test
	public void theManualEntryChecksEachEmptyField() throws Exception {
		// No login and an empty ISBN: each check below fails locally, so nothing reaches the
		// network.
		Intent intent = intent(JAPManualActivity.class).putExtra("ISBN", "");
		JAPManualActivity manual = Robolectric.buildActivity(JAPManualActivity.class, intent).setup().get();
		View submit = manual.findViewById(R.id.btn_book_bubmit);
		submit.performClick();
		assertEquals("书名没填", ShadowToast.getTextOfLatestToast());
		type(manual, R.id.tv_book_title, "书");
		submit.performClick();
		assertEquals("价格没填", ShadowToast.getTextOfLatestToast());
		// A lone "." gets past the empty check but fails the price format check, a separate toast.
		type(manual, R.id.tv_book_price, ".");
		submit.performClick();
		assertEquals("价格格式不对", ShadowToast.getTextOfLatestToast());
		type(manual, R.id.tv_book_price, "3");
		submit.performClick();
		assertEquals("内容简介没填", ShadowToast.getTextOfLatestToast());
		type(manual, R.id.tv_book_intro_content, "简介");
		submit.performClick();
		assertEquals("图片没有", ShadowToast.getTextOfLatestToast());
		// After the missing-image toast, idling the looper confirms that no screen was opened.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, next(manual));
	}

	@Test
	public void theBookViewShowsTheBookHandedToItAndPublishesIt() throws Exception {
		login("13912120007");
		// The concatenation gives 9787536500005, a book from the same series as the search
		// results.
		String[] b = server.bookByIsbn("97875365" + "00005");
		SearchBookInfo sbi = new SearchBookInfo();
		sbi.setId(Integer.parseInt(b[0]));
		sbi.setTitle(b[1]);
		sbi.setPrice(Float.parseFloat(b[4]));
		sbi.setSummary(b[5]);
		Intent intent = intent(JAPBookViewActivity.class).putExtra("ISBN", sbi);
		JAPBookViewActivity view = Robolectric.buildActivity(JAPBookViewActivity.class, intent).setup().get();
		assertEquals(b[1], text(view, R.id.tv_book_title));
		// The book view shows the price with a yen sign and a space, while the detail screen shows
		// plain "15.0".
		assertEquals("¥ 15.0", text(view, R.id.tv_book_price));
		assertEquals(b[5], text(view, R.id.tv_book_intro_content));

		view.findViewById(R.id.tv_book_submit).performClick();
		Intent home = opened(view);
		assertEquals(MainActivity.class.getName(), name(home));
		assertEquals(0, home.getIntExtra("type", -1));
		// Checking for a toast first makes a missing toast fail on its own, apart from a wrong
		// text.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(view.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		assertEquals("[" + b[0] + "]", server.publishedBy(userId("13912120007")).toString());
	}
}
