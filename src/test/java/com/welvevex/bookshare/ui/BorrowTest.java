/*
 * Runs borrowing and second-hand trading between the app's logged-in user and ImPeer users, each
 * of whom talks to the StandIn server through its own connection. A test drives the app's screens
 * for one side and sends raw JSON commands for the other. Results are checked in the server's
 * borrow and trade records, its per-user queue of system messages, and the chat lines the app
 * stores. Each test gets fresh phone numbers and its own books, because the server is shared by
 * the whole class.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.ImPeer;
import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.data.MarketTrade;
import com.jalravo.im.cache.MessageDatabase;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.borrow.BorrowAddrActivity;
import com.welvevex.bookshare.ui.borrow.BorrowAddrChooseActivity;
import com.welvevex.bookshare.ui.markettrade.TradeCreateReq;
import com.welvevex.bookshare.ui.markettrade.TradeCreateRequst;
import com.welvevex.bookshare.ui.message.BorrowBookActivity;
import com.welvevex.bookshare.ui.message.FragsMessageActivity;
import com.welvevex.bookshare.ui.message.MarketActivity;
import com.welvevex.bookshare.ui.message.MessageActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.view.MultiTagLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.BorrowService;
import standin.StandInServer;

/** Borrowing a book and trading a second-hand one between the app's user and a second user, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BorrowTest {
	/**
	 * Shared by every test; books 901–905 are added once, and each test uses different books so
	 * borrows from earlier tests don't block later ones.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
		server.addBook(901, "The Hobbit", "Tolkien", "9780000000901");
		server.addBook(902, "Matilda", "Dahl", "9780000000902");
		server.addBook(903, "Heidi", "Spyri", "9780000000903");
		server.addBook(904, "Momo", "Ende", "9780000000904");
		server.addBook(905, "Pippi", "Lindgren", "9780000000905");
	}

	/** Logs the app in (after any ImPeer: its IM login sets the process's IM user) and waits until its chat subscription is up, so system messages reach it. */
	static int online(String phone) throws Exception {
		final int uid = login(phone);
		// Waits until the server holds a connection for the user whose subscriptions mention its
		// id, so system messages sent next are not missed.
		assertTrue(Await.until(10000, () -> server.connOf(uid) != null
				&& server.connOf(uid).subscriptions().toString().contains("" + uid)));
		return uid;
	}

	static JsonObject ask(ImPeer who, String json) {
		// Sends the JSON through the peer's own connection as command 1006/1303 and parses the
		// reply text; the same request makes a new borrow in borrowBy.
		return JsonParser.parseString(who.json(1006, 1303, JsonParser.parseString(json))).getAsJsonObject();
	}

	/** The peer asks to borrow the book from whoever holds it; the new borrow's id. */
	static long borrowBy(ImPeer borrower, int book) {
		// Before asking, the borrower gets book 902 held in its name, as the app's user holds 902
		// before asking in the first test.
		server.person.hold(borrower.userId, 902);
		JsonObject r = ask(borrower, "{\"params\":{\"bookid\":" + book + ",\"userid\":" + borrower.userId + "}}");
		return r.getAsJsonObject("results").get("borrowid").getAsLong();
	}

	/** The user's exchange address of this type, set through its own connection (1721), with these labels. */
	static void place(ImPeer who, int type, String address, String labels) {
		// The address and labels are spliced into the JSON text unescaped, so they must already be
		// valid JSON content; an empty labels string gives an empty array.
		JsonObject p = JsonParser.parseString("{\"params\":{\"UserID\":" + who.userId + ",\"AddrType\":" + type
				+ ",\"Address\":\"" + address + "\",\"editType\":0,\"userLabels\":[" + labels + "]}}").getAsJsonObject();
		// Setting the place must succeed, with errCode 0, or the borrow tests that rely on it stop
		// here.
		assertEquals(0, JsonParser.parseString(who.json(1006, 1721, p)).getAsJsonObject().get("errCode").getAsInt());
	}

	static int errCode(ImPeer who, int cmdId, String json) {
		// Returns only the reply's errCode, for steps whose refusal is being checked.
		return JsonParser.parseString(who.json(1006, cmdId, JsonParser.parseString(json))).getAsJsonObject().get("errCode").getAsInt();
	}

	/** The app's stored chat message of this type and borrow or trade with that text, waiting for it. */
	static boolean chatLine(long chatId, int type, long id, String text) throws Exception {
		return Await.until(10000, () -> {
			// Rereads the stored messages of this chat on every poll. A line matches on type and
			// on the id kept in its book id field, which holds the borrow or trade id, and on text
			// only when text is non-null.
			for (SingleMessage m : MessageDatabase.Instance().getSingleMessageTable().query(chatId))
				if (m.getType() == type && m.getBookId() == id && (text == null || text.equals(m.getText()))) return true;
			return false;
		});
	}

	static Button shown(Activity a, int id, int text) throws Exception {
		final Button b = (Button) a.findViewById(id);
		final String want = a.getString(text);
		// Waits until the button is both visible and shows the expected label, which is how each
		// borrow step reveals its next action.
		assertTrue(Await.until(10000, () -> b.getVisibility() == View.VISIBLE && want.equals(b.getText().toString())));
		return b;
	}

	static Intent borrowScreen(long borrowId) {
		// BorrowBookActivity takes the borrow id under the "bookId" extra.
		return intent(BorrowBookActivity.class).putExtra("bookId", borrowId);
	}

	@Test
	public void askingFromTheDetailOpensTheChatWithTheHolderAndTheBorrowerMayCancel() throws Exception {
		ImPeer holder = new ImPeer(server, "13900000001");
		ImPeer late = new ImPeer(server, "13900000003");
		server.person.hold(holder.userId, 901);
		int uid = online("13900000002");
		// Unlike the next test, the app's user holds a book here (902), and the ask goes on to
		// make a borrow instead of offering the publish screen.
		server.person.hold(uid, 902);
		DetailActivity detail = start(DetailActivity.class, intent(DetailActivity.class)
				.putExtra("bookid", "901").putExtra("userid", "" + uid).putExtra("herid", "" + holder.userId));
		link(web(detail, R.id.bookDetailWebView), "zhiliao://borrow.do?holdid=901");
		// peek leaves the intent queued, so next() below still reads it.
		assertTrue(Await.until(10000, () -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent chat = next(detail);
		assertEquals(MessageActivity.class.getName(), name(chat));
		assertEquals(holder.userId, chat.getLongExtra("chatId", 0));
		// The chat intent carries the new borrow's id in its "bookId" extra.
		long id = chat.getLongExtra("bookId", 0);
		BorrowService.Borrow b = server.borrows.borrow(id);
		assertEquals(holder.userId, b.holder);
		assertEquals(uid, b.borrower);
		assertEquals(1, b.status);
		assertTrue(chatLine(holder.userId, MessageManager.MSG_TYPE_BORROW, id, "Hey，我想借"));
		// The SMS tip's text isn't compared, so null matches it by type and id alone.
		assertTrue(chatLine(holder.userId, MessageManager.MSG_TYPE_TIP_SMS, id, null));
		// the chat shows the borrow card and the SMS tip, whose link opens the SMS app to the holder's phone
		MessageActivity screen = MessageTest.openChat(chat.getLongExtra("chatId", 0), id);
		assertTrue(Await.until(10000, () -> MessageTest.shows(screen, "Hey，我想借")));
		View tip = MessageTest.row(screen, screen.getString(R.string.tip_sms_text));
		TextView tipText = (TextView) tip.findViewById(R.id.tv_content);
		((Spanned) tipText.getText()).getSpans(0, tipText.length(), ClickableSpan.class)[0].onClick(tipText);
		assertTrue(Await.until(10000, () -> shadowOf(screen).peekNextStartedActivity() != null));
		Intent sms = next(screen);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000001", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").contains("The Hobbit"));
		// the holder got the system message and sees the borrow through its own connection
		assertEquals(1, server.queued(holder.userId));
		JsonObject seen = JsonParser.parseString(holder.json(1006, 1309,
				JsonParser.parseString("{\"params\":{\"borrowid\":\"" + id + "\"}}"))).getAsJsonObject();
		assertEquals(uid, seen.getAsJsonObject("results").getAsJsonObject("borrowProcess").get("diaguserid").getAsInt());
		// a second ask finds the only copy lent
		server.person.hold(late.userId, 902);
		// The late asker also holds 902, but 901 is already lent, so the server answers 404.
		assertEquals(404, ask(late, "{\"params\":{\"bookid\":901,\"userid\":" + late.userId + "}}").get("errCode").getAsInt());

		// the borrower cancels from the progress screen; the holder can no longer confirm it
		BorrowBookActivity progress = start(BorrowBookActivity.class, borrowScreen(id));
		shown(progress, R.id.btn_action1, R.string.br_btn_cancel_borrow).performClick();
		// Hiding ll_p3 is the screen's sign that the cancel went through, so the assertions below
		// can run.
		assertTrue(Await.until(10000, () -> progress.findViewById(R.id.ll_p3).getVisibility() == View.GONE));
		assertEquals(7, b.status);
		assertEquals(progress.getString(R.string.br_state_cr), text(progress, R.id.tv_cnt_process4));
		assertTrue(chatLine(holder.userId, MessageManager.MSG_TYPE_BORROW, id, "我不借了"));
		assertEquals(2, server.queued(holder.userId));
		// Once cancelled, the holder's 1306 request is refused with errCode 1.
		assertEquals(1, errCode(holder, 1306, "{\"params\":{\"borrowid\":\"" + id + "\",\"checktype\":\"0\",\"time\":1,"
				+ "\"address\":\"Gate\",\"userid\":" + holder.userId + "}}"));
	}

	@Test
	public void askingWithoutASharedBookOffersThePublishScreen() throws Exception {
		ImPeer holder = new ImPeer(server, "13900000011");
		server.person.hold(holder.userId, 903);
		int uid = online("13900000012");
		DetailActivity detail = start(DetailActivity.class, intent(DetailActivity.class)
				.putExtra("bookid", "903").putExtra("userid", "" + uid));
		link(web(detail, R.id.bookDetailWebView), "zhiliao://borrow.do?holdid=903");
		assertTrue(Await.until(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no book held by the app's user, the ask stops at a dialog instead of creating a
		// borrow.
		assertEquals(detail.getString(R.string.im_borrow_lackmoney), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent publish = next(detail);
		assertEquals(PublishActivity.class.getName(), name(publish));
		// The dialog's positive button opens PublishActivity with "from" 12.
		assertEquals(12, publish.getIntExtra("from", 0));
		// Nothing reached the holder, since no borrow was made.
		assertEquals(0, server.queued(holder.userId));
	}

	@Test
	public void theHolderSetsTimeAndPlaceLendsRemindsAndTakesTheBookBack() throws Exception {
		ImPeer borrower = new ImPeer(server, "13900000022");
		// Here the app's user is the holder of 904 and the peer is the borrower.
		int uid = online("13900000021");
		server.person.hold(uid, 904);
		place(borrower, 0, "Library steps", "");
		long id = borrowBy(borrower, 904);
		BorrowService.Borrow b = server.borrows.borrow(id);
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, id, "Hey，我想借"));
		// The borrower can't set the time and place itself; its own 1306 request gets errCode 1.
		assertEquals(1, errCode(borrower, 1306, "{\"params\":{\"borrowid\":\"" + id + "\",\"checktype\":\"0\",\"time\":1,"
				+ "\"address\":\"Gate\",\"userid\":" + borrower.userId + "}}"));

		BorrowBookActivity progress = start(BorrowBookActivity.class, borrowScreen(id));
		shown(progress, R.id.btn_action2, R.string.br_btn_time_confirm).performClick();
		Intent confirm = next(progress);
		assertEquals(BorrowAddrActivity.class.getName(), name(confirm));
		assertEquals(id, confirm.getLongExtra("borrowId", 0));
		BorrowAddrActivity addr = start(BorrowAddrActivity.class, confirm);
		// The address screen fills in the borrower's type-0 place once it loads.
		assertTrue(Await.until(10000, () -> "Library steps".equals(text(addr, R.id.tv_switchaddr))));
		addr.findViewById(R.id.bt_confirm).performClick();
		assertTrue(Await.until(10000, () -> addr.isFinishing()));
		assertEquals(2, b.status);
		assertEquals("Library steps", b.exchAddress);
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, id, "我已定好交换时间，回见"));
		// The queue count rises by one at each holder step: 1 after the time is set, 2 after the
		// book is sent, 3 after the reminder, 4 after the return time, and 5 after the book is
		// taken back.
		assertEquals(1, server.queued(borrower.userId));

		shown(progress, R.id.btn_action3, R.string.br_btn_book_send).performClick();
		// After the book is sent, the same button turns into the reminder to give it back.
		shown(progress, R.id.btn_action3, R.string.br_btn_tip_back_req);
		assertEquals(3, b.status);
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, id, "成功借到"));
		progress.findViewById(R.id.btn_action3).performClick();
		// Pressing the reminder shows tip_sended and queues the third message.
		assertTrue(toasted(R.string.tip_sended));
		assertEquals(3, server.queued(borrower.userId));

		// the borrower asks to give it back through its own connection; the app hears it
		assertEquals(0, errCode(borrower, 1305, "{\"params\":{\"borrowid\":\"" + id + "\",\"checktype\":\"3\",\"userid\":"
				+ borrower.userId + "}}"));
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, id, "Hey，我想还"));
		// A new progress screen is built so the return step is loaded from the borrow's current
		// state.
		BorrowBookActivity again = start(BorrowBookActivity.class, borrowScreen(id));
		shown(again, R.id.btn_action5, R.string.br_btn_time_confirm).performClick();
		BorrowAddrActivity back = start(BorrowAddrActivity.class, next(again));
		assertTrue(Await.until(10000, () -> "Library steps".equals(text(back, R.id.tv_switchaddr))));
		back.findViewById(R.id.bt_confirm).performClick();
		assertTrue(Await.until(10000, () -> back.isFinishing()));
		assertEquals(5, b.status);
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, id, "我已定好还书时间，回见"));

		shown(again, R.id.btn_action6, R.string.br_btn_backed_book).performClick();
		assertTrue(Await.until(10000, () -> again.findViewById(R.id.tv_cnt_process12).getVisibility() == View.VISIBLE
				&& again.getString(R.string.br_tip_over).equals(text(again, R.id.tv_cnt_process12))));
		assertEquals(6, b.status);
		assertEquals(View.GONE, again.findViewById(R.id.btn_action6).getVisibility());
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, id, "成功收回"));
		assertEquals(5, server.queued(borrower.userId));

		again.findViewById(R.id.rl_bookinfo).performClick();
		// The book row opens the book's detail screen with its id as the string "904".
		assertEquals("904", next(again).getStringExtra("bookid"));
		again.findViewById(R.id.btn_contact).performClick();
		Intent contact = next(again);
		assertEquals(MessageActivity.class.getName(), name(contact));
		assertEquals(borrower.userId, contact.getLongExtra("chatId", 0));
	}

	@Test
	public void aLabelChosenForThePlaceJoinsTheSuggestedAddress() throws Exception {
		ImPeer borrower = new ImPeer(server, "13900000032");
		int uid = online("13900000031");
		server.person.hold(uid, 905);
		// A type-1 place with two labels; the chooser below must show them in this order, so index
		// 1 is "Bike shed".
		place(borrower, 1, "Oak School", "{\"LabelName\":\"Front gate\"},{\"LabelName\":\"Bike shed\"}");
		long id = borrowBy(borrower, 905);

		BorrowAddrActivity addr = start(BorrowAddrActivity.class,
				intent(BorrowAddrActivity.class).putExtra("borrowId", id));
		// Also waits for at least one 1307 request, the screen's own load, before the address is
		// tapped.
		assertTrue(Await.until(10000, () -> "Oak School".equals(text(addr, R.id.tv_switchaddr))
				&& server.requests(1006, 1307) > 0));
		assertTrue(Await.until(10000, () -> {
			// Taps again on each poll until the screen starts an activity for result.
			addr.findViewById(R.id.tv_switchaddr).performClick();
			return shadowOf(addr).peekNextStartedActivityForResult() != null;
		}));
		Intent pick = shadowOf(addr).getNextStartedActivityForResult().intent;
		assertEquals(BorrowAddrChooseActivity.class.getName(), name(pick));
		BorrowAddrChooseActivity choose = start(BorrowAddrChooseActivity.class, pick);
		MultiTagLayout tags = (MultiTagLayout) choose.findViewById(R.id.my_tag);
		assertEquals(2, tags.getChildCount());
		tags.getChildAt(1).performClick();
		// The banner's right button confirms the choice and returns RESULT_OK with the label as
		// "chooseName".
		choose.findViewById(R.id.banner_right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals("Bike shed", shadowOf(choose).getResultIntent().getStringExtra("chooseName"));
		// Robolectric doesn't pass results between activities built on their own, so the chooser's
		// result is fed back to the address screen by hand.
		shadowOf(addr).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		// The chosen label is appended to the address after a space.
		assertEquals("Oak School Bike shed", text(addr, R.id.tv_switchaddr));
		addr.findViewById(R.id.bt_confirm).performClick();
		assertTrue(Await.until(10000, () -> server.borrows.borrow(id).status == 2));
		// Confirming stores the combined text as the exchange address, and the status becomes 2.
		assertEquals("Oak School Bike shed", server.borrows.borrow(id).exchAddress);
	}

	@Test
	public void theSellerRefusesThenAgreesAndABuyerCancels() throws Exception {
		ImPeer buyer = new ImPeer(server, "13900000042");
		int uid = online("13900000041");
		// The app's user sells "Old atlas", and the peer sells "Chess set" for the reversed case
		// at the end.
		long atlas = server.secondHand.addProduct(uid, "Old atlas", 12);
		long chess = server.secondHand.addProduct(buyer.userId, "Chess set", 20);
		String buy = "{\"appType\":1,\"params\":{\"productid\":" + atlas + ",\"saleuserid\":" + uid + ",\"buyuserid\":" + buyer.userId
				+ ",\"buyimuserid\":" + buyer.userId + ",\"tradeaddress\":\"Station\"}}";
		// The buyer's 1524 request creates the trade; its id comes back in results.tradeid.
		JsonObject first = JsonParser.parseString(buyer.json(1006, 1524, JsonParser.parseString(buy))).getAsJsonObject();
		long refused = first.getAsJsonObject("results").get("tradeid").getAsLong();
		assertTrue(chatLine(buyer.userId, MessageManager.MSG_TYPE_MARKET, refused, "我想买"));

		MarketActivity trade = start(MarketActivity.class,
				intent(MarketActivity.class).putExtra("bookId", refused));
		// The seller's screen shows agree and refuse together; refusing sets the trade's status to
		// 6 and posts the refusal as a chat line.
		shown(trade, R.id.btn_action2_new, R.string.agree);
		assertEquals("Old atlas", text(trade, R.id.tv_bkname));
		assertEquals("Station", text(trade, R.id.tv_gct3name));
		shown(trade, R.id.btn_action2, R.string.dontagree).performClick();
		assertTrue(Await.until(10000, () -> "我不卖".equals(text(trade, R.id.tv_cnt_process5))));
		assertEquals(6, server.secondHand.trade(refused).get("status").getAsInt());
		assertTrue(chatLine(buyer.userId, MessageManager.MSG_TYPE_MARKET, refused, "我不卖"));

		// The same request again makes a new trade with its own id, so the refused one doesn't
		// block it.
		JsonObject second = JsonParser.parseString(buyer.json(1006, 1524, JsonParser.parseString(buy))).getAsJsonObject();
		long agreed = second.getAsJsonObject("results").get("tradeid").getAsLong();
		MarketActivity trade2 = start(MarketActivity.class,
				intent(MarketActivity.class).putExtra("bookId", agreed));
		shown(trade2, R.id.btn_action2_new, R.string.agree).performClick();
		assertTrue(Await.until(10000, () -> "同意！到时候见".equals(text(trade2, R.id.tv_cnt_process5))));
		assertEquals(3, server.secondHand.trade(agreed).get("status").getAsInt());
		assertTrue(chatLine(buyer.userId, MessageManager.MSG_TYPE_MARKET, agreed, "同意！到时候见"));
		// One queued message per seller reply: the refusal and the agreement.
		assertEquals(2, server.queued(buyer.userId));

		// the app's user buys the peer's product and withdraws; the seller can't agree any more
		TradeCreateReq req = new TradeCreateReq();
		req.setProductid(chess);
		req.setSaleuserid(buyer.userId);
		req.setBuyuserid(uid);
		// The buyer side is the app's user, identified by its current IM user id.
		req.setBuyimuserid(UserManager.Instance().getImUserId());
		req.setTradeaddress("Park");
		AtomicReference<MarketTrade> made = new AtomicReference<MarketTrade>();
		new TradeCreateRequst().request(req, made::set);
		assertTrue(Await.until(10000, () -> made.get() != null));
		long mine = made.get().getTradeid();
		MarketActivity trade3 = start(MarketActivity.class,
				intent(MarketActivity.class).putExtra("bookId", mine));
		shown(trade3, R.id.btn_action1, R.string.br_btn_cancel_borrow).performClick();
		assertTrue(Await.until(10000, () -> trade3.getString(R.string.br_state_cr).equals(text(trade3, R.id.tv_cnt_process4))
				&& trade3.findViewById(R.id.tv_cnt_process4).getVisibility() == View.VISIBLE));
		// The buyer's cancel leaves this trade with status 2.
		assertEquals(2, server.secondHand.trade(mine).get("status").getAsInt());
		assertTrue(chatLine(buyer.userId, MessageManager.MSG_TYPE_MARKET, mine, "我不想买"));
		// The seller's later agreement through 1527 is refused with errCode 3.
		assertEquals(3, errCode(buyer, 1527, "{\"params\":{\"tradeid\":" + mine + ",\"saleuserid\":" + buyer.userId + ",\"status\":3}}"));
	}

	@Test
	public void theChatByBorrowHasATabForEachBorrowWithThePeerAndOneMoreForANewBorrow() throws Exception {
		ImPeer borrower = new ImPeer(server, "13900000061");
		int uid = online("13900000062");
		// Books 906–908 are added only in this test, each held by the app's user.
		for (int book = 906; book <= 908; book++) {
			server.addBook(book, "Book " + book, "Someone", "9780000000" + book);
			server.person.hold(uid, book);
		}
		long first = borrowBy(borrower, 906), second = borrowBy(borrower, 907);
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, first, null));
		assertTrue(chatLine(borrower.userId, MessageManager.MSG_TYPE_BORROW, second, null));

		MessageTest.main();
		FragsMessageActivity frags = start(FragsMessageActivity.class, intent(FragsMessageActivity.class)
				.putExtra("chatId", (long) borrower.userId).putExtra("bookId", first));
		final ViewGroup tabs = (ViewGroup) frags.findViewById(R.id.ll_menu);
		// Two borrows with the same peer give two tabs plus one more for a new borrow, three in
		// all.
		assertTrue(Await.until(5000, () -> tabs.getChildCount() == 3));
		borrowBy(borrower, 908);
		// A third borrow made while the screen is open adds its tab, making four.
		assertTrue(Await.until(10000, () -> tabs.getChildCount() == 4));
	}
}
