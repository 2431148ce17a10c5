package com.welvevex.bookshare.ui;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		UserManager.Instance().setUserId(0);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return CampaignTest.start(cls, intent);
	}

	static void link(Activity a, String url) {
		WebView w = (WebView) a.findViewById(R.id.webView);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	/** Taps the grid's cell at this position. */
	static void tapCell(GridView grid, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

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
		AppTest.login("13700000001");
		long uid = Connection.INSTANCE.session.userID;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView home = ((PullToRefreshWebView) main.findViewById(R.id.pull_webview)).getRefreshableView();
		shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "zhiliao://secondhand.do");
		Intent listIntent = CampaignTest.opened(main);
		assertEquals(secondHandListActivity.class.getName(), listIntent.getComponent().getClassName());
		secondHandListActivity list = start(secondHandListActivity.class, listIntent);
		assertTrue(shadowOf((WebView) list.findViewById(R.id.webView)).getLastLoadedUrl()
				.endsWith("/product/secondhand_list.do?userId=" + uid + "&type=1"));
		list.findViewById(R.id.banner_right_btn).performClick();
		Intent sell = shadowOf(list).getNextStartedActivity();
		assertEquals(JAPPutOnShelvesActvity.class.getName(), sell.getComponent().getClassName());

		final JAPPutOnShelvesActvity screen = start(JAPPutOnShelvesActvity.class, sell);
		final TextView type = (TextView) screen.findViewById(R.id.SecHandClassTitle);
		assertTrue(Await.until(15000, () -> "Books".equals(type.getText().toString())));
		confirm(screen);
		assertEquals("请输入图片", CampaignTest.toast());

		// The plus cell opens the picker; the album's picture comes back cropped into the grid.
		GridView grid = (GridView) screen.findViewById(R.id.SecHandGridView);
		tapCell(grid, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/book.jpg")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		assertEquals(2, grid.getAdapter().getCount());

		screen.findViewById(R.id.SecHandSelect).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.SecHandClassList);
		shadowOf(Looper.getMainLooper()).idle();
		types.performItemClick(types.getChildAt(1), 1, 1);
		assertEquals("Toys", type.getText().toString());

		confirm(screen);
		assertEquals("请输入标题", CampaignTest.toast());
		CampaignTest.type(screen, R.id.SecHandName, "Picture books");
		confirm(screen);
		assertEquals("请输入描述", CampaignTest.toast());
		CampaignTest.type(screen, R.id.SecHandDesc, "Ten picture books, like new");
		confirm(screen);
		assertEquals("请输入转让价", CampaignTest.toast());
		CampaignTest.type(screen, R.id.OriginPrice, "100");
		CampaignTest.type(screen, R.id.SellPrice, "35.5");
		assertEquals(0, server.secondHand.productsOf(uid).size());
		confirm(screen);
		Intent back = CampaignTest.opened(screen);
		assertEquals(secondHandListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("type", 0));
		assertTrue(screen.isFinishing());
		assertEquals("发布成功", CampaignTest.toast());

		List<SecondHandService.Product> mine = server.secondHand.productsOf(uid);
		assertEquals(1, mine.size());
		assertEquals("Picture books", mine.get(0).name);
		assertEquals("Ten picture books, like new", mine.get(0).desc);
		assertEquals(100, mine.get(0).primePrice, 0.001);
		assertEquals(35.5, mine.get(0).transPrice, 0.001);
		assertEquals(2, mine.get(0).typeId);
		assertEquals(1, mine.get(0).photos.size());
	}

	@Test
	public void editingDeletesTheOldPhotosAndUploadsWhatTheGridKeeps() throws Exception {
		AppTest.login("13700000002");
		long uid = Connection.INSTANCE.session.userID;
		long product = server.secondHand.addProduct(uid, "Old bike", 80, jpeg(), jpeg());
		secondHandListActivity list = start(secondHandListActivity.class, new Intent().putExtra("type", 1));
		link(list, "zhiliao://secondhanddetail.do?productId=" + product);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(secondHandDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		secondHandDetailActivity detail = start(secondHandDetailActivity.class, detailIntent);
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl()
				.endsWith("/product/secondhand_detail.do?productId=" + product + "&userId=" + uid + "&type=1"));
		link(detail, "zhiliao://edit.do");
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(JAPPutOnShelvesActvity.class.getName(), edit.getComponent().getClassName());

		final JAPPutOnShelvesActvity screen = start(JAPPutOnShelvesActvity.class, edit);
		final GridView grid = (GridView) screen.findViewById(R.id.SecHandGridView);
		assertTrue(Await.until(15000, () -> grid.getAdapter().getCount() == 3));
		assertEquals("Old bike", ((EditText) screen.findViewById(R.id.SecHandName)).getText().toString());
		assertEquals("80", ((EditText) screen.findViewById(R.id.SellPrice)).getText().toString());
		tapCell(grid, 0);
		assertEquals(2, grid.getAdapter().getCount());
		CampaignTest.type(screen, R.id.SellPrice, "60");
		int deletes = server.requests(1006, 1774);
		confirm(screen);
		assertEquals(secondHandListActivity.class.getName(), CampaignTest.opened(screen).getComponent().getClassName());
		assertEquals(deletes + 2, server.requests(1006, 1774));
		SecondHandService.Product p = server.secondHand.product(product);
		assertEquals(60, p.transPrice, 0.001);
		assertEquals(1, p.photos.size());
		assertEquals(1, server.secondHand.productsOf(uid).size());
	}

	@Test
	public void buyingAnotherUsersProductOpensTheTrade() throws Exception {
		AppTest.login("13700000003");
		long seller = Connection.INSTANCE.session.userID;
		long product = server.secondHand.addProduct(seller, "Story books", 20, jpeg());
		AppTest.login("13700000004");
		long buyer = Connection.INSTANCE.session.userID;
		secondHandDetailActivity detail = start(secondHandDetailActivity.class,
				new Intent().putExtra("productId", product).putExtra("type", 1));
		link(detail, "zhiliao://buy.do?saleUserId=" + seller + "&address=Gate%202");
		Intent market = CampaignTest.opened(detail);
		assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
		long tradeId = market.getLongExtra("bookId", 0);
		assertEquals(product, server.secondHand.trade(tradeId).get("productid").getAsLong());
		assertEquals(buyer, server.secondHand.trade(tradeId).get("buyuserid").getAsLong());
		assertEquals(seller, server.secondHand.trade(tradeId).get("saleuserid").getAsLong());
	}

	@Test
	public void buyingOnesOwnProductIsRefusedAndAGuestIsAskedToLogIn() throws Exception {
		secondHandDetailActivity guest = start(secondHandDetailActivity.class, new Intent().putExtra("productId", 1L));
		link(guest, "zhiliao://buy.do?saleUserId=1&address=Home");
		Intent login = shadowOf(guest).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(10, login.getIntExtra("from", 0));

		AppTest.login("13700000005");
		long seller = Connection.INSTANCE.session.userID;
		long product = server.secondHand.addProduct(seller, "Puzzle", 5);
		int trades = server.requests(1006, 1524);
		secondHandDetailActivity own = start(secondHandDetailActivity.class, new Intent().putExtra("productId", product));
		link(own, "zhiliao://buy.do?saleUserId=" + seller + "&address=Home");
		assertTrue(Await.until(15000, () -> own.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(trades + 1, server.requests(1006, 1524));
		assertNull(shadowOf(own).getNextStartedActivity());
	}
}
