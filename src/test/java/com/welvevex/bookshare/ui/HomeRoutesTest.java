package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.AllBookListActivity;
import com.welvevex.bookshare.ui.home.BookFilterActivity;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.home.HomeSearchActivity1;
import com.welvevex.bookshare.ui.home.JAPHomeSearchActivity;
import com.welvevex.bookshare.ui.home.SignInActivity;
import com.welvevex.bookshare.ui.home.bd.ContestDetailActivity;
import com.welvevex.bookshare.ui.home.bd.ContestIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ContestListActivity;
import com.welvevex.bookshare.ui.home.bd.ShopDetailActivity;
import com.welvevex.bookshare.ui.home.bd.ShopListActivity;
import com.welvevex.bookshare.ui.home.bd.ShopRecordListActivity;
import com.welvevex.bookshare.ui.home.bd.ShopTradeActivity;
import com.welvevex.bookshare.ui.home.bd.UserScoreListActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.util.SDCardUtils;
import com.welvevex.bookshare.view.FilterPopWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The screens behind the home page's links, started as the app starts them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutesTest {
	/**
	 * Shared by every test in the class; tests seed it with books, contests, goods and scores and
	 * read score and stock back after orders.
	 */
	static StandInServer server;

	/**
	 * Runs once before any test, so the server is up before the first screen asks it for data.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	/**
	 * Returns the text of the dialog_message view of the most recently shown dialog, or null when
	 * no dialog has been shown; expects that dialog's layout to hold a TextView with that id.
	 */
	static String latestDialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
	}

	static HomeFragment home() {
		// setup() drives the activity through create, start and resume, so its fragments are
		// committed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work posted to the main looper so the home fragment is attached before the tag
		// lookup below.
		shadowOf(Looper.getMainLooper()).idle();
		// Null if no fragment carries the home tag.
		return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.FRAGMENT_TAG);
	}

	/**
	 * Finds the WebView inside the fragment's pull-to-refresh view and resolves the link with the
	 * fragment's host activity as the caller.
	 */
	static Intent homeLink(HomeFragment home, String link) {
		WebView web = ((com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView) home.getView()
				.findViewById(R.id.pull_webview)).getRefreshableView();
		return link(home.getActivity(), web, link);
	}

	/**
	 * more.do without flag and searchbook.do without bookname must still route to the book list.
	 */
	@Test
	public void linksWithFewerParametersStillOpenTheirScreens() throws Exception {
		Intent more = homeLink(home(), "zhiliao://more.do?type=2&userid=77");
		assertEquals(AllBookListActivity.class.getName(), name(more));
		assertEquals("77", more.getStringExtra("userid"));
		// A book detail screen (bookid 7) supplies a second web view whose links resolve the same
		// way as the home page's.
		DetailActivity detail = start(DetailActivity.class, intent(DetailActivity.class).putExtra("bookid", "7"));
		Intent search = link(detail, web(detail, R.id.bookDetailWebView), "zhiliao://searchbook.do?userid=1&flag=2");
		assertEquals(AllBookListActivity.class.getName(), name(search));
	}

	@Test
	public void allBooksLoadsTheListAndItsFilterReloadsWithTheChosenParams() throws Exception {
		// Same link as above plus flag=3, so the list URL can be checked for both userid and flag.
		Intent more = homeLink(home(), "zhiliao://more.do?type=2&userid=77&flag=3");
		assertEquals(AllBookListActivity.class.getName(), name(more));
		ActivityController<AllBookListActivity> c = Robolectric.buildActivity(AllBookListActivity.class, more).setup();
		AllBookListActivity list = c.get();
		// Before any filter the list URL carries userid and flag from the link and an empty
		// bookname.
		assertEquals("http://203.0.113.11/list/allbook/hotbooks.do?userid=77&flag=3&bookname=",
				loaded(web(list, R.id.bookListWebView)));

		// a tab of the category bar
		list.findViewById(R.id.categrory_03).performClick();
		// The third category tab adds its type=31 to the same URL.
		assertEquals("http://203.0.113.11/list/allbook/hotbooks.do?userid=77&flag=3&bookname=&type=31",
				loaded(web(list, R.id.bookListWebView)));

		// the filter panel: picture books, the first age
		list.findViewById(R.id.filter).performClick();
		// Clicking filter shows the panel inline; the panel is a view in this activity.
		assertEquals(View.VISIBLE, list.findViewById(R.id.activity_name).getVisibility());
		android.widget.GridView categories = (android.widget.GridView) list.findViewById(R.id.categrory_gridview);
		// Picks the first category with no row view (null), position 0 and id 0.
		categories.performItemClick(null, 0, 0);
		// The age row appears only after the posted click work runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.age_layout).getVisibility());
		android.widget.GridView ages = (android.widget.GridView) list.findViewById(R.id.age_gridview);
		((ToggleButton) ages.getChildAt(0).findViewById(R.id.text)).setChecked(true);
		list.findViewById(R.id.confirm).performClick();
		// Confirm starts the list screen again instead of changing the current page; next returns
		// that started intent.
		Intent chosen = next(list);
		assertEquals(AllBookListActivity.class.getName(), name(chosen));
		// The first age becomes "&y1=1" and the first category bookType 20.
		assertEquals("&y1=1", chosen.getStringExtra("params"));
		assertEquals(20, chosen.getIntExtra("bookType", 0));
		// Delivering the intent to the existing list reloads it: the params come after bookname
		// and type=20 replaces the tab's type=31.
		c.newIntent(chosen);
		assertEquals("http://203.0.113.11/list/allbook/hotbooks.do?userid=77&flag=3&bookname=&y1=1&type=20",
				loaded(web(list, R.id.bookListWebView)));

		// the old filter screen hands its choice back the same way
		Intent old = intent(BookFilterActivity.class)
				.putExtra("params", "&t2=1").putExtra("bookType", 31);
		// Opened with params "&t2=1" and bookType 31, as the list would pass its current choice.
		BookFilterActivity filter = Robolectric.buildActivity(BookFilterActivity.class, old).setup().get();
		android.widget.GridView types = (android.widget.GridView) filter.findViewById(R.id.type_gridview);
		// The second type toggle starts checked, taken from the incoming "&t2=1".
		assertTrue(((ToggleButton) types.getChildAt(1).findViewById(R.id.text)).isChecked());
		((ToggleButton) types.getChildAt(0).findViewById(R.id.text)).setChecked(true);
		filter.findViewById(R.id.confirm).performClick();
		Intent back = next(filter);
		// t1 comes before t2 although it was checked last, so the string follows grid order, not
		// click order; bookType 31 passes through unchanged.
		assertEquals("&t1=1&t2=1", back.getStringExtra("params"));
		assertEquals(31, back.getIntExtra("bookType", 0));
		// The old filter closes itself after handing its choice on.
		assertTrue(filter.isFinishing());
		// The returned choice reloads the list the same way as the inline panel's.
		c.newIntent(back);
		assertEquals("http://203.0.113.11/list/allbook/hotbooks.do?userid=77&flag=3&bookname=&t1=1&t2=1&type=31",
				loaded(web(list, R.id.bookListWebView)));

		// the popup filter: its OK hands the caller the same query form
		final AtomicReference<FilterPopWindow> pop = new AtomicReference<FilterPopWindow>();
		final AtomicReference<String> picked = new AtomicReference<String>();
		// getSearchStr is read at click time, after the toggles below are set.
		pop.set(new FilterPopWindow(list, v -> picked.set(pop.get().getSearchStr())));
		((ToggleButton) pop.get().getContentView().findViewById(R.id.old2)).setChecked(true);
		((ToggleButton) pop.get().getContentView().findViewById(R.id.type3)).setChecked(true);
		pop.get().getContentView().findViewById(R.id.filter_ok).performClick();
		// The second age and third type give "&y2=1&t3=1", the same form the two other filters
		// produce.
		assertEquals("&y2=1&t3=1", picked.get());
	}

	@Test
	public void allBooksPagesThroughItsBridgeAndOpensBooksAndTasks() throws Exception {
		// type "1" selects likebooks.do, where the link above (type=2) loaded hotbooks.do.
		Intent banner = intent(AllBookListActivity.class)
				.putExtra("type", "1").putExtra("flag", "3").putExtra("userid", "5").putExtra("from", 0);
		AllBookListActivity list = Robolectric.buildActivity(AllBookListActivity.class, banner).setup().get();
		((EditText) list.findViewById(R.id.input)).setText("Moon");
		// Setting the input text alone is enough for the loaded URL to carry the name.
		assertEquals("http://203.0.113.11/list/allbook/likebooks.do?userid=5&flag=3&bookname=Moon",
				loaded(web(list, R.id.bookListWebView)));

		// The page's JavaScript interface is registered under "control" and is called here through
		// reflection, as the page script would call it.
		Object control = shadowOf(web(list, R.id.bookListWebView)).getJavascriptInterface("control");
		// An empty message still shows the no-more-books toast; the idle lets the posted toast
		// appear.
		control.getClass().getMethod("toastMessage", String.class).invoke(control, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更多图书了", ShadowToast.getTextOfLatestToast());
		// Reports a total of 3 results, which the bridge links below run against.
		control.getClass().getMethod("onSumResult", int.class).invoke(control, 3);

		// bridge?1 starts no screen, so the resolved intent is null.
		assertEquals(null, link(list, web(list, R.id.bookListWebView), "zhiliao://bridge?1"));
		// bridge?0 shows the same no-more-books toast as the empty message above.
		link(list, web(list, R.id.bookListWebView), "zhiliao://bridge?0");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更多图书了", ShadowToast.getTextOfLatestToast());

		// All four query parameters of detail.do become string extras of the detail screen.
		Intent detail = link(list, web(list, R.id.bookListWebView), "zhiliao://detail.do?bookid=12&userid=5&flag=2&holdid=40");
		assertEquals(DetailActivity.class.getName(), name(detail));
		assertEquals("12", detail.getStringExtra("bookid"));
		assertEquals("5", detail.getStringExtra("userid"));
		assertEquals("2", detail.getStringExtra("flag"));
		assertEquals("40", detail.getStringExtra("holdid"));
		// hotav.do needs no parameters and opens the task screen.
		assertEquals(TaskActivity.class.getName(), name(link(list, web(list, R.id.bookListWebView), "zhiliao://hotav.do")));
	}

	@Test
	public void searchPutsTheTypedNameInThePageAndTheNativeSearchListsTheServersBooks() throws Exception {
		Intent search = homeLink(home(), "zhiliao://search.do");
		HomeSearchActivity1 page = Robolectric.buildActivity(HomeSearchActivity1.class, search).setup().get();
		EditText input = (EditText) page.findViewById(R.id.input);
		input.setText("Moon");
		// The Done action on the keyboard starts the search; without it only the text changes.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The search URL carries the logged-in user's ID from the session and a fixed flag=3.
		assertEquals("http://203.0.113.11/searchbook/likebooks.do?userid=" + Connection.INSTANCE.session.userID
				+ "&flag=3&bookname=Moon",
				loaded(web(page, R.id.searchWebview)));
		Intent detail = link(page, web(page, R.id.searchWebview), "zhiliao://detail.do?bookid=8&userid=0&flag=1");
		assertEquals(DetailActivity.class.getName(), name(detail));
		assertEquals("8", detail.getStringExtra("bookid"));

		// Twelve books match "Moonlight", so the results need two pages; Sunrise must not appear.
		for (int i = 1; i <= 12; i++) {
			server.addBook(900 + i, "Moonlight " + i, "Author " + i, "97800000000" + i);
		}
		server.addBook(950, "Sunrise", "Someone", "9780000000950");
		JAPHomeSearchActivity nativeSearch = Robolectric.buildActivity(JAPHomeSearchActivity.class).setup().get();
		EditText name = (EditText) nativeSearch.findViewById(R.id.input);
		name.setText("Moonlight");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		final ListView list = (ListView) nativeSearch.findViewById(R.id.search_list);
		// The first page lists 10 of the 12 matches; Await polls for up to 15000 ms while the
		// request completes.
		assertTrue(Await.until(15000, () -> list.getAdapter().getCount() == 10));
		View first = list.getAdapter().getView(0, null, list);
		// The first row shows the first added book's name and author.
		assertEquals("Moonlight 1", ((TextView) first.findViewById(R.id.book_name)).getText().toString());
		assertEquals("Author 1", ((TextView) first.findViewById(R.id.book_author)).getText().toString());

		// scrolled to the end, it asks for the next page
		nativeSearch.query("Moonlight", 2);
		assertTrue(Await.until(15000, () -> list.getAdapter().getCount() == 12));
	}

	@Test
	public void checkInOpensTheCardOnceADayAndSharesIt() throws Exception {
		// A fresh number gives a user with no check-in yet today.
		login("13500000901");
		HomeFragment home = home();
		homeLink(home, "zhiliao://checkin.do");
		// The check-in screen is read from the home activity's started activities, not from
		// homeLink's return value.
		Intent opened = opened(home.getActivity());
		assertEquals(SignInActivity.class.getName(), name(opened));
		// A new user has 0 days checked in.
		assertEquals(0, opened.getIntExtra("days", -1));

		SignInActivity card = Robolectric.buildActivity(SignInActivity.class, opened).setup().get();
		// A second card is built from the same intent now, so it can submit later on the same day.
		SignInActivity second = Robolectric.buildActivity(SignInActivity.class, opened).setup().get();
		// Without minutes the card refuses and asks for them first.
		card.findViewById(R.id.confirm_btn).performClick();
		assertEquals(card.getString(R.string.need_reading_minutes), ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.reading_minutes)).setText("30");
		card.findViewById(R.id.confirm_btn).performClick();
		// With minutes but no photo it asks for the photo.
		assertEquals(card.getString(R.string.need_reading_photo), ShadowToast.getTextOfLatestToast());

		// Both cards get a photo, so the second one's later submit gets past local checks and
		// reaches the server.
		pickPhoto(card);
		pickPhoto(second);
		// the splash makes the app's images folder
		new File(SDCardUtils.getSDCardPath() + card.getPackageName() + "/images").mkdirs();
		File saved = new File(SDCardUtils.getSDCardPath() + card.getPackageName() + "/images/sign_in_photo.jpg");
		// Deleted first so the length check below proves this submit wrote the photo.
		saved.delete();
		card.findViewById(R.id.confirm_btn).performClick();
		// The card closes at once, before the server's answer.
		assertTrue(card.isFinishing());
		assertTrue(saved.length() > 0);
		// Waits for the success toast; the share toast must have shown as well.
		assertTrue(Await.until(15000, () -> ShadowToast.showedToast("签到成功！")));
		assertTrue(ShadowToast.showedToast(card.getString(R.string.share_success)));

		// the same day again: the second card gets the server's 607, the home page the dialog
		((EditText) second.findViewById(R.id.reading_minutes)).setText("10");
		// Only minutes are set; the photo was picked earlier.
		second.findViewById(R.id.confirm_btn).performClick();
		assertTrue(Await.until(15000, () -> ShadowToast.showedToast(second.getString(R.string.sign_in_prompt))));
		// The home page, asked again the same day, shows a dialog instead of opening a card.
		homeLink(home, "zhiliao://checkin.do");
		assertTrue(Await.until(15000, () -> home.getString(R.string.sign_in_prompt).equals(latestDialogMessage())));
	}

	/** Picks a photo from the album and crops it, as the user does through the photo popup. */
	static void pickPhoto(SignInActivity card) {
		// Tapping the photo view opens the photo choice popup.
		card.findViewById(R.id.reading_photo).performClick();
		android.widget.PopupWindow pop = popup();
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// Choosing the album starts a pick request for a result.
		Intent album = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Returns a picked image URI, which the card answers with a crop request.
		shadowOf(card).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(card).getNextStartedActivityForResult().intent;
		// The crop asks for a 470 pixel wide output.
		assertEquals(470, crop.getIntExtra("outputX", 0));
		// The crop result returns a 470 by 470 bitmap under "data".
		shadowOf(card).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(470, 470, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void contestsLeadToAWorkWhoseShareCarriesTheContest() throws Exception {
		login("13500000902");
		// Match 5 is the contest the links below refer to.
		server.addMatch(5, "Reading Cup", "http://203.0.113.16/match/5.png", "Vote for the best poster");
		Intent intro = homeLink(home(), "zhiliao://match.do");
		assertEquals(ContestIntroActivity.class.getName(), name(intro));
		ContestIntroActivity introPage = Robolectric.buildActivity(ContestIntroActivity.class, intro).setup().get();
		// The intro page loads a fixed URL without user or match.
		assertEquals("http://203.0.113.10/ctx/match.do", loaded(web(introPage, R.id.webView)));
		Intent list = link(introPage, web(introPage, R.id.webView), "zhiliao://matchvote.do?matchId=5");
		assertEquals(ContestListActivity.class.getName(), name(list));

		ContestListActivity listPage = Robolectric.buildActivity(ContestListActivity.class, list).setup().get();
		long user = Connection.INSTANCE.session.userID;
		// The list URL adds the user and voteType=0 to the matchId from the link.
		assertEquals("http://203.0.113.10/ctx/worklist.do?matchId=5&userId=" + user + "&voteType=0",
				loaded(web(listPage, R.id.webView)));
		Intent work = link(listPage, web(listPage, R.id.webView), "zhiliao://workvote.do?workId=9");
		assertEquals(ContestDetailActivity.class.getName(), name(work));
		// workId arrives as a long, 9.
		assertEquals(9L, work.getLongExtra("workId", 0));

		ContestDetailActivity detail = Robolectric.buildActivity(ContestDetailActivity.class, work).setup().get();
		// The detail URL keeps matchId 5 from the list along with workId and the user.
		assertEquals("http://203.0.113.10/ctx/workdetail.do?matchId=5&workId=9&userId=" + user + "&voteType=0",
				loaded(web(detail, R.id.webView)));
		// The right banner button shares the work.
		detail.findViewById(R.id.banner_right_img_btn).performClick();
		assertTrue(Await.until(15000, () -> ShadowToast.showedToast(detail.getString(R.string.share_success))));

		// a contest the server does not know
		Intent unknown = new Intent(work).putExtra("matchId", 6);
		// Copies the work intent and overrides matchId with 6, a contest the server was not given.
		ContestDetailActivity other = Robolectric.buildActivity(ContestDetailActivity.class, unknown).setup().get();
		other.findViewById(R.id.banner_right_img_btn).performClick();
		// Sharing a work of an unknown contest reports failure.
		assertTrue(toasted(R.string.share_failed));
	}

	@Test
	public void shopOrderLowersTheScoreAndTheStock() throws Exception {
		login("13500000903");
		int user = (int) Connection.INSTANCE.session.userID;
		// Score 200 and goods 3 costing 60 with stock 5 on shelf; the asserts below give 200 - 60
		// = 140 and 5 - 1 = 4.
		server.setScore(user, 200);
		server.putGoods(3, "Story Book", 60, 5, true);
		Intent shop = homeLink(home(), "zhiliao://shopstore.do");
		assertEquals(ShopListActivity.class.getName(), name(shop));
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, shop).setup().get();
		// The shop list URL carries only the user ID.
		assertEquals("http://203.0.113.10/control/shop/shoplist.do?userId=" + user, loaded(web(list, R.id.webView)));
		// Record and score list links open their screens directly.
		assertEquals(ShopRecordListActivity.class.getName(), name(link(list, web(list, R.id.webView), "zhiliao://shop/shoprecord.do")));
		assertEquals(UserScoreListActivity.class.getName(), name(link(list, web(list, R.id.webView), "zhiliao://shop/userscorelist.do")));
		Intent goods = link(list, web(list, R.id.webView), "zhiliao://shop/shopdetail.do?goodsId=3");
		assertEquals(ShopDetailActivity.class.getName(), name(goods));

		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, goods).setup().get();
		// The detail URL adds the user to the goodsId from the link.
		assertEquals("http://203.0.113.10/control/shop/shopdetail.do?goodsId=3&userId=" + user, loaded(web(detail, R.id.webView)));
		Intent trade = link(detail, web(detail, R.id.webView), "zhiliao://shop/shoptrade.do");
		assertEquals(ShopTradeActivity.class.getName(), name(trade));

		ShopTradeActivity page = Robolectric.buildActivity(ShopTradeActivity.class, trade).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.goods_name);
		// Waits for the goods detail to arrive from the server before checking the page.
		assertTrue(Await.until(15000, () -> "Story Book".equals(name.getText().toString())));
		// The current score shown ends with the server's 200.
		assertTrue(text(page, R.id.cur_value).endsWith(" 200"));

		// Each empty field is refused in turn: phone, then receiver, then detail address.
		page.findViewById(R.id.sure_goods_address).performClick();
		assertEquals(page.getString(R.string.need_phone_number), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.phone_number)).setText("13500000000");
		page.findViewById(R.id.sure_goods_address).performClick();
		assertEquals(page.getString(R.string.need_receiver), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.receiver)).setText("Han Meimei");
		page.findViewById(R.id.sure_goods_address).performClick();
		assertEquals(page.getString(R.string.need_detail_address), ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.region).performClick();
		// The region picker is a popup of wheels; its right button takes the wheels' current
		// entries.
		android.widget.PopupWindow wheels = popup();
		wheels.getContentView().findViewById(R.id.pop_right_btn).performClick();
		// Untouched wheels give the first region in the list.
		assertEquals("北京市北京市东城区", text(page, R.id.region));
		((EditText) page.findViewById(R.id.detail_address)).setText("1 Book Street");
		page.findViewById(R.id.sure_goods_address).performClick();
		// The success dialog appears once the server accepts the order.
		assertTrue(Await.until(15000, () -> page.getString(R.string.trade_success).equals(latestDialogMessage())));
		assertEquals(140, server.score(user));
		assertEquals(4, server.stock(3));

		// the same order again
		assertEquals(page.getString(R.string.duplicate_commit), order(trade, "1 Book Street"));
	}

	@Test
	public void shopRefusesSoldOutOffShelfAndTooDearGoods() throws Exception {
		// Score 100: Pencil has stock 0, Globe is off shelf, and Atlas costs 70, so only one Atlas
		// order can pass.
		login("13500000904");
		int user = (int) Connection.INSTANCE.session.userID;
		server.setScore(user, 100);
		server.putGoods(31, "Pencil", 10, 0, true);
		server.putGoods(32, "Globe", 10, 3, false);
		server.putGoods(33, "Atlas", 70, 3, true);
		Intent app = intent(ShopTradeActivity.class);
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getString(R.string.goods_sold_out), order(new Intent(app).putExtra("goodsId", 31), "Road 1"));
		assertEquals(ctx.getString(R.string.off_shelf), order(new Intent(app).putExtra("goodsId", 32), "Road 2"));

		// two screens open on the same good; the second one's order finds the score spent
		ShopTradeActivity later = filledTrade(new Intent(app).putExtra("goodsId", 33), "Road 3");
		// A second screen orders Atlas first: 100 - 70 = 30 left.
		assertEquals(ctx.getString(R.string.trade_success), order(new Intent(app).putExtra("goodsId", 33), "Road 4"));
		// The earlier screen, filled before that order, now submits against the spent score.
		later.findViewById(R.id.sure_goods_address).performClick();
		assertTrue(Await.until(15000, () -> ctx.getString(R.string.score_not_enough).equals(latestDialogMessage())));
		// The refused order leaves the score at 30.
		assertEquals(30, server.score(user));

		// the page itself tells a score too low and keeps the order button off
		ShopTradeActivity dear = Robolectric.buildActivity(ShopTradeActivity.class,
				new Intent(app).putExtra("goodsId", 33)).setup().get();
		// A screen opened with 30 points for a 70 point good marks the score as too low.
		final View notEnough = dear.findViewById(R.id.not_enough);
		assertTrue(Await.until(15000, () -> notEnough.getVisibility() == View.VISIBLE));
		// The order button stays disabled, so this screen cannot send the order.
		assertFalse(dear.findViewById(R.id.sure_goods_address).isEnabled());
	}

	@Test
	public void shopPagesWithoutALoginOpenTheLogin() throws Exception {
		// Clears the session so the shop pages have no logged-in user.
		Connection.INSTANCE.unregistered(RuntimeEnvironment.getApplication());
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
		Intent login = link(list, web(list, R.id.webView), "zhiliao://shop/shoprecord.do");
		assertEquals(LoginActivity.class.getName(), name(login));
		// Links from the shop open the login with from set to 10.
		assertEquals(10, login.getIntExtra("from", -1));
		assertEquals(LoginActivity.class.getName(), name(link(list, web(list, R.id.webView), "zhiliao://login.do")));
		// The home page's login.do link opens the login too.
		Intent home = homeLink(home(), "zhiliao://login.do");
		assertEquals(LoginActivity.class.getName(), name(home));
	}

	/** A trade screen for the good whose goods detail has come, with every field filled. */
	static ShopTradeActivity filledTrade(Intent trade, String address) throws Exception {
		// Waits for the goods name to come back before filling the fields, so the form holds a
		// loaded good.
		ShopTradeActivity page = Robolectric.buildActivity(ShopTradeActivity.class, trade).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.goods_name);
		assertTrue(Await.until(15000, () -> name.getText().length() > 0));
		((EditText) page.findViewById(R.id.phone_number)).setText("13500000000");
		((EditText) page.findViewById(R.id.receiver)).setText("Han Meimei");
		((EditText) page.findViewById(R.id.detail_address)).setText(address);
		return page;
	}

	/** Orders through a new trade screen, returns the prompt the screen shows. */
	static String order(Intent trade, String address) throws Exception {
		ShopTradeActivity page = filledTrade(trade, address);
		// Remembered so the wait below only ends on a new dialog, not on one left by an earlier
		// order.
		final Dialog before = ShadowDialog.getLatestDialog();
		page.findViewById(R.id.sure_goods_address).performClick();
		// Waits up to 15000 ms for the server's answer dialog.
		assertTrue(Await.until(15000, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null));
		// The answer is read from the dialog's message, as a success, refusal or duplicate prompt.
		return latestDialogMessage();
	}
}
