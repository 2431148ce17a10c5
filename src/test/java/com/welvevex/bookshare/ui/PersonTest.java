/*
 * Robolectric tests of the person tab and the screens it opens, each run against a StandInServer
 * with its own logged-in phone. Each test starts screens with the Screens helpers and reads the
 * intents they start with next() or nextName(). It also checks what server.person or
 * server.courses() recorded. Robolectric does not deliver a child screen's result to its parent,
 * so tests pass it on with receiveResult and the child's result intent. Steps that wait on server
 * answers are polled with Await.until.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.base.UserManager;
import com.selmetix.library.LibraryAddrRequest;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.entrance.ShareActivity;
import com.welvevex.bookshare.ui.home.JAPGoodsAddressActivity;
import com.welvevex.bookshare.ui.library.JAPNewLibraryActivity;
import com.welvevex.bookshare.ui.message.UserInfoActivity;
import com.welvevex.bookshare.ui.person.AddPoiActivity;
import com.welvevex.bookshare.ui.person.BookListActivity;
import com.welvevex.bookshare.ui.person.BookListMgrActivity;
import com.welvevex.bookshare.ui.person.CtxMoreActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.person.FamilyLibraryActivity;
import com.welvevex.bookshare.ui.person.JAPCtxDetailActivity;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressActivity;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressDetailActivity;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressLocActivity;
import com.welvevex.bookshare.ui.person.JAPExchangeAddressPoiActivity;
import com.welvevex.bookshare.ui.person.JAPFeedbackActivity;
import com.welvevex.bookshare.ui.person.JAPNickNameActivity;
import com.welvevex.bookshare.ui.person.JAPSettingsActivity;
import com.welvevex.bookshare.ui.person.PersonFragment;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.ui.person.WechatActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.view.MultiTagLayout;
import com.welvevex.bookshare.wheel.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PersonService;
import standin.StandInServer;

/** The person tab and the screens it leads to, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
	/**
	 * Shared by every test in the class; each test logs in a phone number of its own.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	@Test
	public void personTabShowsCountsAndTheNewAvatarAndItsRowsOpenTheirScreens() throws Exception {
		// login returns the user id, which the asserts compare with what the server records.
		int uid = login("13600000001");
		server.person.hold(uid, 501);
		// Two holds recorded on the server, so the tab's hold count is expected to read "2".
		server.person.hold(uid, 502);
		// The test then finds PersonFragment by its tag in this activity.
		MainActivity main = start(MainActivity.class, intent(MainActivity.class).putExtra("type", 2));
		shadowOf(Looper.getMainLooper()).idle();
		final PersonFragment person = (PersonFragment) main.getSupportFragmentManager().findFragmentByTag(PersonFragment.FRAGMENT_TAG);
		final TextView hold = (TextView) person.getView().findViewById(R.id.hold_num);
		assertTrue(Await.until(10000, () -> hold.getText().toString().equals("2")));
		assertEquals("0", ((TextView) person.getView().findViewById(R.id.borrow_num)).getText().toString());

		// The album's picture comes back cropped; the avatar goes to the stand-in.
		person.getView().findViewById(R.id.head).performClick();
		popup().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = next(main);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// Hands the picked image's URI back; the activity answers by starting the crop intent read
		// next.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/1")));
		Intent crop = next(main);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// An 8 by 8 bitmap serves as the cropped picture under the "data" extra.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Both the upload and the local save must be done: the server's face URL must equal the
		// faceURL stored in SPUtils.
		assertTrue(Await.until(10000, () -> server.person.face(uid) != null
				&& server.person.face(uid).equals(SPUtils.get(main, "faceURL", ""))));
		assertTrue(server.person.faceBytes(server.person.face(uid)).length > 0);

		// The nickname set in preferences is what the settings intent must carry.
		SPUtils.put(main, "nickName", "Reader");
		person.getView().findViewById(R.id.settings).performClick();
		Intent settings = next(main);
		assertEquals(JAPSettingsActivity.class.getName(), name(settings));
		assertEquals(server.person.face(uid), settings.getStringExtra("faceURL"));
		assertEquals("Reader", settings.getStringExtra("nickName"));
		person.getView().findViewById(R.id.hold_linear).performClick();
		Intent list = next(main);
		assertEquals(BookListActivity.class.getName(), name(list));
		assertEquals("0", list.getStringExtra("type"));
		person.getView().findViewById(R.id.like_linear).performClick();
		// The like row opens the book list with type "2"; the hold row opens it with type "0".
		assertEquals("2", next(main).getStringExtra("type"));
		person.getView().findViewById(R.id.publish).performClick();
		assertEquals(PublishActivity.class.getName(), nextName(main));
		person.getView().findViewById(R.id.wealth).performClick();
		assertEquals(TaskActivity.class.getName(), nextName(main));

		// The library row asks whether the user's library runs: once set up, it does, so it shows its books.
		SPUtils.put(main, "school_address", "5 Campus Road");
		JAPNewLibraryActivity newLibrary = start(JAPNewLibraryActivity.class, intent(JAPNewLibraryActivity.class));
		type(newLibrary, R.id.libraryName, "Reader's Library");
		newLibrary.findViewById(R.id.enablelibrary).performClick();
		// The library screen finishes once the server has accepted the new library.
		assertTrue(Await.until(10000, newLibrary::isFinishing));
		person.getView().findViewById(R.id.my_book).performClick();
		final List<Intent> opened = new ArrayList<Intent>();
		// The my_book row starts its screen only after a server answer, so next(main) is polled
		// and the first intent found is kept.
		assertTrue(Await.until(10000, () -> {
			Intent i = next(main);
			if (i != null) opened.add(i);
			return !opened.isEmpty();
		}));
		assertEquals(BookListActivity.class.getName(), opened.get(0).getComponent().getClassName());
		// The user's library now runs, so the row opens the book list with type "3".
		assertEquals("3", opened.get(0).getStringExtra("type"));

		com.jalravo.im.util.SharedPreferencesData.setInt(com.jalravo.im.util.SharedPreferencesData.USRID, 0);
		// The user id is cleared both in stored preferences and in UserManager before the guest
		// check.
		UserManager.Instance().setUserId(0);
		person.getView().findViewById(R.id.hold_linear).performClick();
		assertEquals(LoginActivity.class.getName(), nextName(main));
	}

	@Test
	public void settingsChangeTheNicknameSendFeedbackAndLogOut() throws Exception {
		int uid = login("13600000002");
		SPUtils.put(RuntimeEnvironment.getApplication(), "nickName", "Old");
		JAPSettingsActivity settings = start(JAPSettingsActivity.class, intent(JAPSettingsActivity.class)
				.putExtra("faceURL", "").putExtra("nickName", "Old"));
		settings.findViewById(R.id.nickItem).performClick();
		Intent nickIntent = next(settings);
		assertEquals(JAPNickNameActivity.class.getName(), name(nickIntent));

		JAPNickNameActivity nick = start(JAPNickNameActivity.class, nickIntent);
		EditText name = (EditText) nick.findViewById(R.id.nick_name);
		name.setText("");
		nick.findViewById(R.id.banner_right_btn).performClick();
		// An empty nickname is refused with the need_nickname toast.
		assertTrue(toasted(R.string.need_nickname));
		name.setText(" Old ");
		nick.findViewById(R.id.banner_right_btn).performClick();
		assertTrue(nick.isFinishing());
		// " Old " trimmed equals the current nickname, so the screen finishes without a server
		// change and the stored nick stays null.
		assertEquals(null, server.person.nick(uid));

		final JAPNickNameActivity nick2 = start(JAPNickNameActivity.class, nickIntent);
		((EditText) nick2.findViewById(R.id.nick_name)).setText("Bookworm");
		nick2.findViewById(R.id.banner_right_btn).performClick();
		assertTrue(Await.until(10000, () -> nick2.isFinishing()));
		assertEquals("Bookworm", server.person.nick(uid));
		// The second nickname screen's result is handed back, which updates the nickname shown in
		// settings.
		shadowOf(settings).receiveResult(nickIntent, Activity.RESULT_OK, shadowOf(nick2).getResultIntent());
		assertEquals("Bookworm", text(settings, R.id.nickname));

		settings.findViewById(R.id.feedbackItem).performClick();
		final JAPFeedbackActivity feedback = start(JAPFeedbackActivity.class, next(settings));
		feedback.findViewById(R.id.submit).performClick();
		// Submitting empty feedback shows a toast with exactly this text.
		assertEquals("意见反馈没填", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback)).setText("More picture books");
		feedback.findViewById(R.id.submit).performClick();
		assertTrue(Await.until(10000, () -> feedback.isFinishing()));
		JsonObject sent = server.person.suggestions.get(server.person.suggestions.size() - 1);
		assertEquals("More picture books", sent.get("Content").getAsString());
		// The suggestion carries the new nickname, the login phone and the user id next to its
		// content.
		assertEquals("Bookworm", sent.get("NickName").getAsString());
		assertEquals("13600000002", sent.get("UserMobile").getAsString());
		assertEquals(uid, sent.get("UserId").getAsInt());

		settings.findViewById(R.id.addressItem).performClick();
		assertEquals(JAPExchangeAddressActivity.class.getName(), nextName(settings));
		settings.findViewById(R.id.exit).performClick();
		assertEquals(MainActivity.class.getName(), nextName(settings));
		assertFalse(Connection.INSTANCE.isRegistered());
		// Logging out unregisters the connection and resets the session's userID to 0.
		assertEquals(0, Connection.INSTANCE.session.userID);

		// The person tab is a guest's, now and at a later start (the ids read back from storage).
		for (int start = 0; start < 2; start++) {
			// On the second pass the id held in memory is cleared as well.
			if (start == 1) UserManager.Instance().setUserId(0);
			MainActivity main = start(MainActivity.class, intent(MainActivity.class).putExtra("type", 2));
			shadowOf(Looper.getMainLooper()).idle();
			View person = main.getSupportFragmentManager().findFragmentByTag(PersonFragment.FRAGMENT_TAG).getView();
			assertEquals(main.getString(R.string.click_to_login), ((TextView) person.findViewById(R.id.nickname)).getText().toString());
			person.findViewById(R.id.hold_linear).performClick();
			assertEquals(LoginActivity.class.getName(), nextName(main));
		}
		// After logging out the IM user id is 0.
		assertEquals(0, UserManager.Instance().getImUserId());
	}

	static boolean shown(Activity a, int id) {
		// true only for VISIBLE; INVISIBLE and GONE both give false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tasksFollowWhatTheUserHasDoneAndOpenTheirScreens() throws Exception {
		int uid = login("13600000003");
		// With one hold, the publish task shows as done; the nickname and school tasks show as not
		// done.
		server.person.hold(uid, 601);
		final TaskActivity tasks = start(TaskActivity.class, intent(TaskActivity.class).putExtra("from", 2));
		assertTrue(Await.until(10000, () -> shown(tasks, R.id.publish_on)));
		assertTrue(shown(tasks, R.id.nick_off));
		assertTrue(shown(tasks, R.id.school_off));

		tasks.findViewById(R.id.schoolItem).performClick();
		Intent address = next(tasks);
		assertEquals(JAPExchangeAddressActivity.class.getName(), name(address));
		// The school task opens the address screen with from 9.
		assertEquals(9, address.getIntExtra("from", 0));
		tasks.findViewById(R.id.wechatItem).performClick();
		assertEquals(WechatActivity.class.getName(), nextName(tasks));

		tasks.findViewById(R.id.nickItem).performClick();
		Intent nickIntent = next(tasks);
		assertEquals(JAPNickNameActivity.class.getName(), name(nickIntent));
		final JAPNickNameActivity nick = start(JAPNickNameActivity.class, nickIntent);
		((EditText) nick.findViewById(R.id.nick_name)).setText("Tasker");
		nick.findViewById(R.id.banner_right_btn).performClick();
		assertTrue(Await.until(10000, () -> nick.isFinishing()));
		shadowOf(tasks).receiveResult(nickIntent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
		assertTrue(Await.until(10000, () -> shown(tasks, R.id.nick_on)));
		// Once the nickname is done, its row is no longer clickable.
		assertFalse(tasks.findViewById(R.id.nickItem).isClickable());
	}

	@Test
	public void exchangeAddressSlotsPlacesAndLabels() throws Exception {
		int uid = login("13600000004");
		server.person.addPlace(1, "Sunny Primary School", 31.2, 121.4);
		// Place 1 gets one recommended label, "Main gate"; the label screen later receives it in
		// nominateList.
		server.person.nominate(1, "Main gate");
		// The controller is kept so the later intent can reach this same instance through
		// newIntent.
		ActivityController<JAPExchangeAddressActivity> ctl = Robolectric.buildActivity(JAPExchangeAddressActivity.class,
				intent(JAPExchangeAddressActivity.class).putExtra("from", 2)).setup();
		JAPExchangeAddressActivity address = ctl.get();
		address.findViewById(R.id.school).performClick();
		Intent poiIntent = next(address);
		assertEquals(JAPExchangeAddressPoiActivity.class.getName(), name(poiIntent));
		// The school slot is addrType 1; the user's own place below uses addrType 0.
		assertEquals(1, poiIntent.getIntExtra("addrType", -1));

		final JAPExchangeAddressPoiActivity poi = start(JAPExchangeAddressPoiActivity.class, poiIntent);
		((EditText) poi.findViewById(R.id.search)).setText("Sunny");
		poi.findViewById(R.id.searchBtn).performClick();
		final ListView list = (ListView) poi.findViewById(R.id.search_list);
		assertTrue(Await.until(10000, () -> list.getAdapter().getCount() == 2));
		// The search answer has two rows; the first is picked, saved on the server and the screen
		// finishes.
		shadowOf(list).performItemClick(0);
		assertTrue(Await.until(10000, () -> poi.isFinishing()));
		PersonService.Addr school = server.person.addr(uid, 1);
		assertEquals("Sunny Primary School", school.address);
		shadowOf(address).receiveResult(poiIntent, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
		// The expected text is the exchange_in_address format filled with the place name.
		String where = address.getString(R.string.exchange_in_address, "Sunny Primary School");
		assertEquals(where, text(address, R.id.exchange_in_school));

		// A place of the user's own: the empty fields are refused, then it is saved and handed
		// back to the address screen, which the manifest keeps as one instance.
		// The region comes from the wheels: province, then city, then district.
		final AddPoiActivity add = start(AddPoiActivity.class, intent(AddPoiActivity.class).putExtra("addrType", 0));
		// The checks run in a fixed order, name, then region, then address, and each missing field
		// shows its own toast.
		add.findViewById(R.id.confirm).performClick();
		assertTrue(toasted(R.string.need_poi_name));
		((EditText) add.findViewById(R.id.name)).setText("Green Court");
		add.findViewById(R.id.confirm).performClick();
		assertTrue(toasted(R.string.need_region));
		add.findViewById(R.id.regionItem).performClick();
		View wheels = popup().getContentView();
		((WheelView) wheels.findViewById(R.id.first_wheel)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.second_wheel)).setCurrentItem(1);
		wheels.findViewById(R.id.pop_right_btn).performClick();
		assertEquals("广东省深圳市南山区", text(add, R.id.region));
		add.findViewById(R.id.confirm).performClick();
		assertTrue(toasted(R.string.need_address));
		((EditText) add.findViewById(R.id.address)).setText("1 Lake Road");
		add.findViewById(R.id.confirm).performClick();
		assertTrue(Await.until(10000, () -> add.isFinishing()));
		Intent back = next(add);
		assertEquals(JAPExchangeAddressActivity.class.getName(), name(back));
		// The saved detail is the region text followed directly by the typed address, with no
		// separator.
		assertEquals("广东省深圳市南山区1 Lake Road", server.person.addr(uid, 0).detail);
		ActivityInfo info = address.getPackageManager().getActivityInfo(back.getComponent(), 0);
		// The manifest gives the address screen singleTask, so the returned intent reaches the
		// existing instance, delivered here through ctl.newIntent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		ctl.newIntent(back);
		where = address.getString(R.string.exchange_in_address, "Green Court");
		assertEquals(where, text(address, R.id.exchange_in_district));

		// The slot's labels: a recommended one and a typed one go to the stand-in and come back.
		final JAPExchangeAddressDetailActivity detail = start(JAPExchangeAddressDetailActivity.class,
				intent(JAPExchangeAddressDetailActivity.class).putExtra("addrType", 1)
						.putExtra("address", school.address).putExtra("addrID", school.id));
		// The recommended labels load asynchronously. Each click starts an intent that next()
		// takes off, and polling stops once one carries a single label.
		assertTrue(Await.until(10000, () -> {
			detail.findViewById(R.id.schoolLocItem).performClick();
			Intent i = next(detail);
			return i != null && i.getParcelableArrayListExtra("nominateList").size() == 1;
		}));
		detail.findViewById(R.id.schoolLocItem).performClick();
		Intent locIntent = next(detail);
		assertEquals(JAPExchangeAddressLocActivity.class.getName(), name(locIntent));
		final JAPExchangeAddressLocActivity loc = start(JAPExchangeAddressLocActivity.class, locIntent);
		MultiTagLayout comm = (MultiTagLayout) loc.findViewById(R.id.comm_tag);
		comm.getChildAt(0).performClick();
		MultiTagLayout selected = (MultiTagLayout) loc.findViewById(R.id.select_tag);
		EditText typed = (EditText) selected.getChildAt(selected.getChildCount() - 1);
		typed.setText("Bike shed");
		typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Two tags (the recommended one and the typed one) plus the trailing EditText give 3
		// children.
		assertEquals(3, selected.getChildCount());
		loc.findViewById(R.id.banner_right_btn).performClick();
		assertTrue(Await.until(10000, () -> loc.isFinishing()));
		List<JsonObject> labels = server.person.addr(uid, 1).labels;
		// The server keeps both labels in the order chosen.
		assertEquals(2, labels.size());
		assertEquals("Main gate", labels.get(0).get("nominateName").getAsString());
		assertEquals("Bike shed", labels.get(1).get("nominateName").getAsString());
		Intent result = shadowOf(loc).getResultIntent();
		// The location text joins the labels with a full-width comma.
		assertEquals("Main gate，Bike shed", result.getStringExtra("location"));
		List<com.selmetix.addr.ListOfPOIAddr.Result.ResponseUserLabel> custom = result.getParcelableArrayListExtra("customList");
		// The first custom label carries the id the server assigned.
		assertEquals(2000, custom.get(0).nominateId);
	}

	@Test
	public void familyLibraryAndBookListsLoadTheUsersPagesAndRouteTheirLinks() throws Exception {
		int uid = login("13600000005");
		FamilyLibraryActivity library = start(FamilyLibraryActivity.class, intent(FamilyLibraryActivity.class));
		WebView web = web(library, R.id.webView);
		// The family library page is loaded for the logged-in user.
		assertEquals("http://203.0.113.10/homestore/collectionlist.do?userId=" + uid, loaded(web));
		library.findViewById(R.id.my_book).performClick();
		assertEquals("0", next(library).getStringExtra("type"));
		library.findViewById(R.id.borrowed_book).performClick();
		// My books open the list with type "0" and borrowed books with type "1".
		assertEquals("1", next(library).getStringExtra("type"));
		library.findViewById(R.id.manager).performClick();
		assertEquals(BookListMgrActivity.class.getName(), nextName(library));
		library.findViewById(R.id.modify_address).performClick();
		assertEquals(JAPExchangeAddressActivity.class.getName(), nextName(library));
		link(web, "zhiliao://detail.do?bookid=5&userid=" + uid + "&flag=1&holdid=9");
		Intent detail = next(library);
		assertEquals(DetailActivity.class.getName(), name(detail));
		assertEquals("5", detail.getStringExtra("bookid"));
		assertEquals("9", detail.getStringExtra("holdid"));
		link(web, "zhiliao://publish.do");
		// The publish link opens its screen with from 12.
		assertEquals(12, next(library).getIntExtra("from", 0));

		ActivityController<BookListActivity> ctl = Robolectric.buildActivity(BookListActivity.class,
				intent(BookListActivity.class).putExtra("type", "3").putExtra("userID", 777)).setup();
		WebView books = (WebView) ctl.get().findViewById(R.id.bookListWebView);
		assertEquals("http://203.0.113.11/list/allbook/mybookstore.do?userId=777", loaded(books));
		ctl.pause().resume();
		// Pausing and resuming keeps the same URL loaded. With type "3" and userID 777 the page is
		// for user 777, not the logged-in user.
		assertEquals("http://203.0.113.11/list/allbook/mybookstore.do?userId=777", loaded(books));
		BookListActivity held = start(BookListActivity.class, intent(BookListActivity.class).putExtra("type", "0"));
		WebView heldWeb = web(held, R.id.bookListWebView);
		// Without a userID extra, type "0" uses the logged-in user.
		assertEquals("http://203.0.113.11/share/bookLend/myhold.do?userid=" + uid, loaded(heldWeb));
		link(heldWeb, "zhiliao://borrow.do?bowid=33&x=1");
		Intent borrow = next(held);
		assertEquals(com.welvevex.bookshare.ui.message.BorrowBookActivity.class.getName(), name(borrow));
		// The link's bowid 33 becomes the long bookId; the other query value is not passed on.
		assertEquals(33, borrow.getLongExtra("bookId", 0));
		link(heldWeb, "zhiliao://managehomestore.do");
		assertEquals(BookListMgrActivity.class.getName(), nextName(held));
	}

	@Test
	public void bookDetailSendsACommentAndRoutesItsLinks() throws Exception {
		com.jalravo.im.ImPeer peer = new com.jalravo.im.ImPeer(server, "13600000007");
		// The peer is a second user whose profile links and library are checked below.
		int other = peer.userId;
		int uid = login("13600000006");
		final DetailActivity detail = start(DetailActivity.class, intent(DetailActivity.class)
				.putExtra("bookid", "7").putExtra("userid", "" + uid).putExtra("flag", "1"));
		final WebView web = web(detail, R.id.bookDetailWebView);
		// Only the start is compared, since more query values may follow.
		assertTrue(loaded(web).startsWith("http://203.0.113.10/share/bookDetail/bookdetail.do?bookid=7&userid=" + uid));
		((EditText) detail.findViewById(R.id.comm_input)).setText("A lovely book");
		detail.findViewById(R.id.comm_send).performClick();
		// After the comment is posted, the page's last load is the showComment call for book 7.
		assertTrue(Await.until(10000, () -> "javascript: showComment(7)".equals(loaded(web))));
		assertEquals("A lovely book", server.person.comments("book/7").get(0).get("comment").getAsString());
		// The input is cleared once the comment has been sent.
		assertEquals("", ((EditText) detail.findViewById(R.id.comm_input)).getText().toString());

		link(web, "zhiliao://userinfo.do?userid=" + other);
		// The target screen depends on a server answer, so the test waits for a started activity.
		assertTrue(Await.until(10000, () -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent info = next(detail);
		assertEquals(UserInfoActivity.class.getName(), name(info));
		// While the other user has no library, the profile link opens UserInfoActivity.
		assertEquals(other, info.getIntExtra("userID", 0));
		// The other user sets up a library, with the request the new-library screen sends.
		LibraryAddrRequest setUp = new LibraryAddrRequest();
		setUp.params.userid = other;
		setUp.params.storename = "Next Door Library";
		setUp.params.storeaddress = "7 Garden Road";
		// Once the library exists, the same link opens the book list with type "3" instead.
		peer.json(1006, 1753, setUp);
		link(web, "zhiliao://userinfo.do?userid=" + other);
		assertTrue(Await.until(10000, () -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent store = next(detail);
		assertEquals(BookListActivity.class.getName(), name(store));
		assertEquals("3", store.getStringExtra("type"));

		SPUtils.put(detail, "have_shared", false);
		link(web, "zhiliao://goods.do");
		// With have_shared false, the goods link opens the share screen.
		assertEquals(ShareActivity.class.getName(), nextName(detail));
		final DetailActivity again = start(DetailActivity.class, intent(DetailActivity.class).putExtra("bookid", "7"));
		SPUtils.put(detail, "have_shared", true);
		link(web(again, R.id.bookDetailWebView), "zhiliao://goods.do");
		Intent goods = next(again);
		assertEquals(JAPGoodsAddressActivity.class.getName(), name(goods));
		// With have_shared true it opens the goods address screen, with the book id as a long
		// extra.
		assertEquals(7, goods.getLongExtra("bookID", 0));
	}

	@Test
	public void articlesCommentFavourShareAndLinkToBooks() throws Exception {
		int uid = login("13600000008");
		// Text 42 is registered on the server, so the detail page and its comments exist.
		server.courses().addText(42, "Reading aloud", 1);
		CtxMoreActivity more = start(CtxMoreActivity.class, intent(CtxMoreActivity.class).putExtra("type", "0"));
		WebView moreWeb = web(more, R.id.webView);
		assertTrue(loaded(moreWeb).startsWith("http://203.0.113.11/ctx/info/more.do?grades="));
		link(moreWeb, "zhiliao://ctxdetail.do?txtID=42&type=0");
		Intent ctxIntent = next(more);
		assertEquals(JAPCtxDetailActivity.class.getName(), name(ctxIntent));

		final JAPCtxDetailActivity ctx = start(JAPCtxDetailActivity.class, ctxIntent);
		final WebView web = web(ctx, R.id.bookDetailWebView);
		assertEquals("http://203.0.113.11/ctx/info/detail.do?txtID=42&userID=" + uid, loaded(web));
		final ImageButton favour = (ImageButton) ctx.findViewById(R.id.favour);
		// The favour icon settles on heart_selected after at least one request of that kind has
		// reached the server.
		assertTrue(Await.until(10000, () -> shadowOf(favour.getDrawable()).getCreatedFromResId() == R.drawable.heart_selected
				&& server.requests(1006, 1742) > 0));
		favour.performClick();
		// A click switches the icon to heart_selected_click.
		assertTrue(Await.until(10000, () -> shadowOf(favour.getDrawable()).getCreatedFromResId() == R.drawable.heart_selected_click));
		final JAPCtxDetailActivity reopened = start(JAPCtxDetailActivity.class, ctxIntent);
		final ImageButton favour2 = (ImageButton) reopened.findViewById(R.id.favour);
		// A reopened screen reads the favoured state back from the server; a click there switches
		// it off again.
		assertTrue(Await.until(10000, () -> shadowOf(favour2.getDrawable()).getCreatedFromResId() == R.drawable.heart_selected_click));
		favour2.performClick();
		assertTrue(Await.until(10000, () -> shadowOf(favour2.getDrawable()).getCreatedFromResId() == R.drawable.heart_selected));

		EditText input = (EditText) ctx.findViewById(R.id.input);
		input.setText("  ");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A blank comment is refused with the need_comment toast.
		assertTrue(toasted(R.string.need_comment));
		input.setText("Agreed");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// An accepted comment makes the page run the showComment call for 42, and the server
		// stores the text.
		assertTrue(Await.until(10000, () -> "javascript: showComment(42)".equals(loaded(web))));
		assertEquals("Agreed", server.courses().comments(0, 42).get(0));

		ctx.findViewById(R.id.comment).performClick();
		// Clicking the view with id comment reports share_success.
		assertTrue(toasted(R.string.share_success));

		link(web, "zhiliao://detail.do?bookid=8&flag=1");
		Intent book = next(ctx);
		assertEquals(DetailActivity.class.getName(), name(book));
		assertEquals("8", book.getStringExtra("bookid"));

		Connection.INSTANCE.unregistered(ctx);
		favour.performClick();
		// Once unregistered, tapping favour sends the user to the login screen.
		assertEquals(LoginActivity.class.getName(), nextName(ctx));
	}
}
