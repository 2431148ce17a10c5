package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.JAPPutOnShelvesActvity;
import com.welvevex.bookshare.ui.message.MarketActivity;
import com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView;
import com.welvevex.bookshare.ui.secondhand.secondHandDetailActivity;
import com.welvevex.bookshare.ui.secondhand.secondHandListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import standin.SecondHandService;
import standin.StandInServer;

/** The second-hand market: the list, putting a product on the shelves and editing it, buying. */
@RunWith(RobolectricTestRunner.class)
public class SecondHandTest {
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	@Before
	public void loggedOut() {
		// Every test starts with the IM user id at 0, whatever an earlier test set.
		UserManager.Instance().setUserId(0);
	}

	/** Taps the grid's cell at this position. */
	static void tapCell(GridView grid, int position) {
		// Runs pending layout first, so getChildAt can find the drawn cell; the position also
		// serves as the row id.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * A small 20x20 JPEG used as photo bytes for the products that the tests put straight into the
	 * store.
	 */
	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Confirms with the focus in the price field, where the user typed last (Robolectric's
	 *  activity reports the focus set on its shadow). */
	static void confirm(Activity a) {
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.SellPrice));
		a.findViewById(R.id.SecConfirm).performClick();
	}

	@Test
	public void sellingPutsTheProductWithItsTypeAndPhotoOnTheShelves() throws Exception {
		// Keeps the session's user id, since the list URL and the store lookups are keyed on it.
		login("13700000001");
		long uid = Connection.INSTANCE.session.userID;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView home = ((PullToRefreshWebView) main.findViewById(R.id.pull_webview)).getRefreshableView();
		// The home WebView sends the market link; opened() polls for up to 15 seconds for the
		// Intent the main screen starts.
		link(home, "zhiliao://secondhand.do");
		Intent listIntent = opened(main);
		assertEquals(secondHandListActivity.class.getName(), name(listIntent));
		secondHandListActivity list = start(secondHandListActivity.class, listIntent);
		// The list page URL carries this user's id and type 1.
		assertTrue(shadowOf(web(list, R.id.webView)).getLastLoadedUrl()
				.endsWith("/product/secondhand_list.do?userId=" + uid + "&type=1"));
		// The banner's right button starts the put-on-shelves screen.
		list.findViewById(R.id.banner_right_btn).performClick();
		Intent sell = next(list);
		assertEquals(JAPPutOnShelvesActvity.class.getName(), name(sell));

		final JAPPutOnShelvesActvity screen = start(JAPPutOnShelvesActvity.class, sell);
		final TextView type = (TextView) screen.findViewById(R.id.SecHandClassTitle);
		// The type label fills in asynchronously, so the test waits for "Books" before it confirms
		// anything.
		assertTrue(Await.until(15000, () -> "Books".equals(type.getText().toString())));
		confirm(screen);
		// With no photo yet, confirm shows the first missing-field toast; toast() idles the looper
		// first so the toast is recorded.
		assertEquals("请输入图片", toast());

		// The plus cell opens the picker; the album's picture comes back cropped into the grid.
		GridView grid = (GridView) screen.findViewById(R.id.SecHandGridView);
		tapCell(grid, 0);
		popup().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = next(screen);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Feeding the album result back makes the screen start a crop Intent. The crop's "data"
		// bitmap then lands in the grid, which grows to 2 cells: the photo and the add cell.
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/book.jpg")));
		Intent crop = next(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		assertEquals(2, grid.getAdapter().getCount());

		screen.findViewById(R.id.SecHandSelect).performClick();
		ListView types = (ListView) popup()
				.getContentView().findViewById(R.id.SecHandClassList);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 of the type list shows "Toys", and the saved product later carries typeId 2 for
		// it.
		types.performItemClick(types.getChildAt(1), 1, 1);
		assertEquals("Toys", type.getText().toString());

		// Each confirm now names the next empty field in turn: title, then description, then
		// transfer price.
		confirm(screen);
		assertEquals("请输入标题", toast());
		type(screen, R.id.SecHandName, "Picture books");
		confirm(screen);
		assertEquals("请输入描述", toast());
		type(screen, R.id.SecHandDesc, "Ten picture books, like new");
		confirm(screen);
		assertEquals("请输入转让价", toast());
		// A lone "." does not count as a price, so the same price toast shows again.
		type(screen, R.id.SellPrice, ".");
		confirm(screen);
		assertEquals("请输入转让价", toast());
		type(screen, R.id.OriginPrice, "100");
		type(screen, R.id.SellPrice, "35.5");
		// The store holds nothing for this user before the final confirm, so the single product
		// found afterwards comes from this confirm alone.
		assertEquals(0, server.secondHand.productsOf(uid).size());
		confirm(screen);
		// On success the screen starts the list with type 1 as an extra, finishes itself and shows
		// a success toast; opened() waits for that Intent.
		Intent back = opened(screen);
		assertEquals(secondHandListActivity.class.getName(), name(back));
		assertEquals(1, back.getIntExtra("type", 0));
		assertTrue(screen.isFinishing());
		assertEquals("发布成功", toast());

		List<SecondHandService.Product> mine = server.secondHand.productsOf(uid);
		assertEquals(1, mine.size());
		assertEquals("Picture books", mine.get(0).name);
		assertEquals("Ten picture books, like new", mine.get(0).desc);
		// Prices are stored as doubles and compared with a small tolerance: 100 for the original
		// price and 35.5 for the transfer price.
		assertEquals(100, mine.get(0).primePrice, 0.001);
		assertEquals(35.5, mine.get(0).transPrice, 0.001);
		assertEquals(2, mine.get(0).typeId);
		// Exactly one photo is stored, matching the single cropped picture.
		assertEquals(1, mine.get(0).photos.size());
	}

	@Test
	public void editingDeletesTheOldPhotosAndUploadsWhatTheGridKeeps() throws Exception {
		login("13700000002");
		long uid = Connection.INSTANCE.session.userID;
		// Seeds a product with two photos, so the edit screen should show those two plus the add
		// cell, 3 cells in all.
		long product = server.secondHand.addProduct(uid, "Old bike", 80, jpeg(), jpeg());
		// The list starts directly with type 1; its page link then opens this product's detail
		// screen.
		secondHandListActivity list = start(secondHandListActivity.class, new Intent().putExtra("type", 1));
		link(web(list, R.id.webView), "zhiliao://secondhanddetail.do?productId=" + product);
		Intent detailIntent = next(list);
		assertEquals(secondHandDetailActivity.class.getName(), name(detailIntent));
		secondHandDetailActivity detail = start(secondHandDetailActivity.class, detailIntent);
		assertTrue(shadowOf(web(detail, R.id.webView)).getLastLoadedUrl()
				.endsWith("/product/secondhand_detail.do?productId=" + product + "&userId=" + uid + "&type=1"));
		// The detail page's edit link opens the put-on-shelves screen for this product, with its
		// name and price filled in.
		link(web(detail, R.id.webView), "zhiliao://edit.do");
		Intent edit = next(detail);
		assertEquals(JAPPutOnShelvesActvity.class.getName(), name(edit));

		final JAPPutOnShelvesActvity screen = start(JAPPutOnShelvesActvity.class, edit);
		final GridView grid = (GridView) screen.findViewById(R.id.SecHandGridView);
		// The old photos arrive asynchronously, so the test waits until the grid shows both of
		// them plus the add cell.
		assertTrue(Await.until(15000, () -> grid.getAdapter().getCount() == 3));
		assertEquals("Old bike", ((EditText) screen.findViewById(R.id.SecHandName)).getText().toString());
		assertEquals("80", ((EditText) screen.findViewById(R.id.SellPrice)).getText().toString());
		// On this screen, tapping a photo cell removes it: 3 cells drop to 2.
		tapCell(grid, 0);
		assertEquals(2, grid.getAdapter().getCount());
		type(screen, R.id.SellPrice, "60");
		// Snapshot of the delete counter, taken just before confirm.
		int deletes = server.requests(1006, 1774);
		confirm(screen);
		assertEquals(secondHandListActivity.class.getName(), name(opened(screen)));
		// Two deletes, one for each old photo, even though the grid kept one of them. The kept
		// photo goes up again, which leaves exactly one photo.
		assertEquals(deletes + 2, server.requests(1006, 1774));
		SecondHandService.Product p = server.secondHand.product(product);
		assertEquals(60, p.transPrice, 0.001);
		assertEquals(1, p.photos.size());
		// The edit updated the product in place rather than adding another, so the user still has
		// one product.
		assertEquals(1, server.secondHand.productsOf(uid).size());
	}

	@Test
	public void buyingAnotherUsersProductOpensTheTrade() throws Exception {
		// Two logins in turn: the seller's id owns the seeded product, then the session switches
		// to the buyer, who follows the buy link.
		login("13700000003");
		long seller = Connection.INSTANCE.session.userID;
		long product = server.secondHand.addProduct(seller, "Story books", 20, jpeg());
		login("13700000004");
		long buyer = Connection.INSTANCE.session.userID;
		secondHandDetailActivity detail = start(secondHandDetailActivity.class,
				new Intent().putExtra("productId", product).putExtra("type", 1));
		// The link carries the seller's id and a URL-encoded address. The screen opens the market
		// screen with the new trade's id under "bookId".
		link(web(detail, R.id.webView), "zhiliao://buy.do?saleUserId=" + seller + "&address=Gate%202");
		Intent market = opened(detail);
		assertEquals(MarketActivity.class.getName(), name(market));
		long tradeId = market.getLongExtra("bookId", 0);
		// The trade the server stored ties this product to this buyer and this seller.
		assertEquals(product, server.secondHand.trade(tradeId).get("productid").getAsLong());
		assertEquals(buyer, server.secondHand.trade(tradeId).get("buyuserid").getAsLong());
		assertEquals(seller, server.secondHand.trade(tradeId).get("saleuserid").getAsLong());
	}

	@Test
	public void buyingOnesOwnProductIsRefusedAndAGuestIsAskedToLogIn() throws Exception {
		// No one is logged in yet, so the buy link sends the guest to the login screen with "from"
		// set to 10.
		secondHandDetailActivity guest = start(secondHandDetailActivity.class, new Intent().putExtra("productId", 1L));
		link(web(guest, R.id.webView), "zhiliao://buy.do?saleUserId=1&address=Home");
		Intent login = next(guest);
		assertEquals(LoginActivity.class.getName(), name(login));
		assertEquals(10, login.getIntExtra("from", 0));

		login("13700000005");
		long seller = Connection.INSTANCE.session.userID;
		long product = server.secondHand.addProduct(seller, "Puzzle", 5);
		// Snapshot of the trade counter. Buying one's own product still sends one request, then
		// shows the request-failed toast and opens no market screen.
		int trades = server.requests(1006, 1524);
		secondHandDetailActivity own = start(secondHandDetailActivity.class, new Intent().putExtra("productId", product));
		link(web(own, R.id.webView), "zhiliao://buy.do?saleUserId=" + seller + "&address=Home");
		assertTrue(toasted(R.string.request_failed));
		assertEquals(trades + 1, server.requests(1006, 1524));
		assertNull(next(own));
	}
}
