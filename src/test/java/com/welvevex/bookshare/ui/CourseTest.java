/*
 * Tests the course list, course detail, works show, work publishing and online reading screens
 * under Robolectric, against one server seeded with three texts. Before each test a new phone
 * number logs in. Its server user id is kept in uid and checked against UserManager, and the
 * selected-photo list is emptied. Most tests start a screen, compare the URL its web view loaded,
 * send app-scheme links through the local link method and check the Intent it starts. Photo
 * picking goes through pickPhoto, which answers the album request with bytes from png.
 */
package com.welvevex.bookshare.ui;

import static com.welvevex.bookshare.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalravo.Await;
import com.jalravo.StandIn;
import com.jalravo.im.base.UserManager;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;
import com.king.photo.zoom.ViewPagerFixed;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.pagecurl.CurlView;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.markettrade.ClassListActivity;
import com.welvevex.bookshare.ui.markettrade.CourseListActivity;
import com.welvevex.bookshare.ui.markettrade.CourseShowFilterActivity;
import com.welvevex.bookshare.ui.markettrade.CourseShowFrament;
import com.welvevex.bookshare.ui.markettrade.CourseShowMsgActivity;
import com.welvevex.bookshare.ui.markettrade.CourseUploadActivity;
import com.welvevex.bookshare.ui.markettrade.JAPCourseDetailActivity;
import com.welvevex.bookshare.ui.markettrade.JAPCoursePublishActivity;
import com.welvevex.bookshare.ui.markettrade.JAPCourseShowDetailActivity;
import com.welvevex.bookshare.ui.markettrade.OnlineAlbumReadingActivity;
import com.welvevex.bookshare.ui.markettrade.OnlineLoadingActivity;
import com.welvevex.bookshare.ui.markettrade.OnlineReadingActivity;
import com.welvevex.bookshare.ui.markettrade.WebCommonActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.person.OnlineReadingListActivity;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.MultiTagLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.CourseService;
import standin.StandInServer;

/** The reading courses, their works show, publishing a work and online reading, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	static StandInServer server;
	/**
	 * Counts logins across tests so that each test gets a different phone number.
	 */
	static int logins;
	/**
	 * Server user id of the current test's login. It is used to build expected URLs and to query
	 * the server's course records.
	 */
	static long uid;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
		// Three texts are seeded once for the class, and later tests refer to them by these ids.
		server.courses().addText(1501, "Little Prince", 3);
		server.courses().addText(1502, "Charlotte's Web", 2);
		server.courses().addText(1503, "Peter Pan", 4);
	}

	@Before
	public void logIn() throws Exception {
		// With logins starting at 0, the numbers run 13500001510, 13500001511 and on, so each test
		// logs in as a new user.
		String phone = "135000015" + (10 + logins++);
		login(phone);
		uid = server.userIdFor(phone);
		assertEquals(uid, UserManager.Instance().getUserId());
		// Bimp.tempSelectBitmap is a static list that outlives a test, so it is cleared here. The
		// publishing test relies on it holding only the two photos it adds.
		Bimp.tempSelectBitmap.clear();
		// The photo library's resources are set up with the test application before any of its
		// screens open.
		com.king.photo.util.Res.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Unlike Screens.link alone, this fails the test, naming the url, when the web view does not
	 * take it. It then returns what the activity starts next.
	 */
	static Intent link(Activity a, WebView web, String url) {
		assertTrue(url, Screens.link(web, url));
		return next(a);
	}

	/** The photo popup that is up: "from the album", and the album returns a photo to the screen. */
	static void pickPhoto(Activity a) throws Exception {
		android.widget.PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The album is started for a result, so it is taken from the started-for-result queue and
		// must be an ACTION_PICK.
		Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// System.nanoTime makes each uri distinct, so a second pick in the same test does not
		// reuse an earlier registration.
		Uri uri = Uri.parse("content://media/external/images/" + System.nanoTime());
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		// Answering RESULT_OK with the uri lets the screen read the registered PNG bytes as the
		// chosen photo.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
	}

	static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// A 40 by 30 bitmap compressed at quality 100 gives real PNG bytes that image decoding
		// accepts.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * With grade 0 saved, the list opens a grade dialog that refuses confirm until a button is
	 * chosen. Choosing btn_2 adds grade 5002 to the page URL, sends it once and marks the upload
	 * done. A second open then shows no dialog and sends nothing.
	 */
	@Test
	public void courseListAsksTheGradeOnceAndFiltersItsPage() throws Exception {
		SPUtils.put(RuntimeEnvironment.getApplication(), "childGrade", 0);
		SPUtils.put(RuntimeEnvironment.getApplication(), "child_grade_upload_success", 1);
		CourseListActivity list = start(CourseListActivity.class, new Intent());
		WebView web = web(list, R.id.webView);
		assertEquals("http://203.0.113.10/list/allbook/bookclub.do?userId=" + uid, loaded(web));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals(list.getString(R.string.sel_tip), ShadowToast.getTextOfLatestToast());
		// Selecting btn_2 before confirming is what lets the dialog close.
		dialog.findViewById(R.id.btn_2).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(loaded(web).endsWith("&grades=5002&type=1"));
		assertTrue(Await.until(10000, () -> server.courses().childGrade(uid) == 5002));
		assertTrue(Await.until(10000, () -> (Integer) SPUtils.get(list, "child_grade_upload_success", 0) == 1));

		// a known grade opens no dialog and is not sent again
		int sent = server.requests(1006, 1713);
		CourseListActivity again = start(CourseListActivity.class, new Intent());
		assertTrue(loaded(web(again, R.id.webView)).endsWith("&grades=5002&type=1"));
		assertTrue(again.findViewById(R.id.btn_3).isSelected());
		// The condition never holds, so this only lets half a second pass for any late request
		// before the count is compared.
		Await.until(500, () -> false);
		assertEquals(sent, server.requests(1006, 1713));

		GridView titles = (GridView) again.findViewById(R.id.title_gridview);
		// Picking the second title and the fourth theme rewrites the page's query to grades 1003
		// and type 2.
		titles.performItemClick(null, 1, 1);
		GridView themes = (GridView) again.findViewById(R.id.theme_gridview);
		themes.performItemClick(null, 3, 3);
		assertTrue(loaded(web(again, R.id.webView)).endsWith("&grades=1003&type=2"));

		Intent detail = link(again, web(again, R.id.webView), "zhiliao://bookclass.do?clubId=1501");
		assertEquals(JAPCourseDetailActivity.class.getName(), name(detail));
		assertEquals("1501", detail.getStringExtra("clubId"));
		// A class link opens ClassListActivity, whose own page routes course links to the same
		// detail screen.
		Intent classes = link(again, web(again, R.id.webView), "zhiliao://class/lists.do?classId=4");
		assertEquals(ClassListActivity.class.getName(), name(classes));
		ClassListActivity cls = start(ClassListActivity.class, classes);
		assertTrue(loaded(web(cls, R.id.webView)).contains("/list/class/contents.do"));
		assertEquals(JAPCourseDetailActivity.class.getName(),
				name(link(cls, web(cls, R.id.webView), "zhiliao://bookclass.do?clubId=1502")));
	}

	/**
	 * CourseListActivity is singleTask, so the detail's theme link goes to the list already open.
	 * The detail finishes, and the list reloads with the theme's grades and type and shows the
	 * theme name in label_name.
	 */
	@Test
	public void aThemeLinkOfTheDetailReachesTheOpenCourseListThroughOnNewIntent() throws Exception {
		SPUtils.put(RuntimeEnvironment.getApplication(), "childGrade", 5001);
		SPUtils.put(RuntimeEnvironment.getApplication(), "child_grade_upload_success", 1);
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), CourseListActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

		ActivityController<CourseListActivity> list = Robolectric.buildActivity(CourseListActivity.class).setup();
		JAPCourseDetailActivity detail = start(JAPCourseDetailActivity.class, new Intent().putExtra("clubId", "1501"));
		Intent theme = link(detail, web(detail, R.id.bookDetailWebView),
				"zhiliao://themelabel.do?grades=1002&name=%E7%AB%A5%E8%AF%9D&type=2");
		assertTrue(detail.isFinishing());
		// newIntent hands the theme Intent to the existing list, as delivery to an open singleTask
		// activity does.
		list.newIntent(theme);
		assertTrue(loaded(web(list.get(), R.id.webView)).endsWith("&grades=1002&type=2"));
		assertEquals("童话", ((TextView) list.get().findViewById(R.id.label_name)).getText().toString());
	}

	/**
	 * The detail of text 1502 loads its page, and the favour button's icon flips each time the
	 * server's favour record flips. Comments, sharing and every link type are then routed.
	 */
	@Test
	public void courseDetailCommentsFavoursSharesAndRoutesItsLinks() throws Exception {
		JAPCourseDetailActivity detail = start(JAPCourseDetailActivity.class, new Intent().putExtra("clubId", "1502"));
		WebView web = web(detail, R.id.bookDetailWebView);
		assertEquals("http://203.0.113.1/list/allbook/bookclass.do?clubId=1502&userId=" + uid, loaded(web));
		final ImageButton favour = (ImageButton) detail.findViewById(R.id.favour);
		// Waits for the favour-state request, then one more second so its answer can set the icon
		// before it is checked.
		assertTrue(Await.until(10000, () -> server.requests(1006, 1742) > 0));
		Await.until(1000, () -> false);
		assertTrue(isIcon(favour, R.drawable.heart_selected));

		favour.performClick();
		assertTrue(Await.until(10000, () -> isIcon(favour, R.drawable.heart_selected_click)));
		assertTrue(server.courses().favoured(uid, 1502));
		favour.performClick();
		assertTrue(Await.until(10000, () -> isIcon(favour, R.drawable.heart_selected)));
		assertFalse(server.courses().favoured(uid, 1502));

		EditText input = (EditText) detail.findViewById(R.id.input);
		// A blank comment is refused with a toast. A real comment is sent, clears the input and
		// makes the page run showComment for this text.
		input.setText("  ");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(detail.getString(R.string.need_comment), ShadowToast.getTextOfLatestToast());
		input.setText("Lovely fox");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(Await.until(10000, () -> input.getText().length() == 0));
		assertEquals("[Lovely fox]", server.courses().comments(1, 1502).toString());
		assertEquals("javascript: showComment(1502)", loaded(web));

		ShadowToast.reset();
		detail.findViewById(R.id.comment).performClick();
		assertTrue(toasted(R.string.share_success));

		assertEquals(DetailActivity.class.getName(), name(link(detail, web, "zhiliao://detail.do?bookid=9&flag=1")));
		// Both the works filter and online reading receive this detail's club id as textId.
		Intent filter = link(detail, web, "zhiliao://bookclub.do?txtId=1502");
		assertEquals(CourseShowFilterActivity.class.getName(), name(filter));
		assertEquals("1502", filter.getStringExtra("textId"));
		Intent reading = link(detail, web, "zhiliao://onlineguide.do");
		assertEquals(OnlineLoadingActivity.class.getName(), name(reading));
		assertEquals("1502", reading.getStringExtra("textId"));

		// publishing a work: the picked photo opens the publish screen for a result, which refreshes the works
		assertTrue(Screens.link(web, "zhiliao://uploadworks.do"));
		pickPhoto(detail);
		// Peeking leaves the Intent in the queue, so the next line can still take it and read its
		// request code.
		Intent publish = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals(JAPCoursePublishActivity.class.getName(), name(publish));
		assertEquals(101, shadowOf(detail).getNextStartedActivityForResult().requestCode);
		assertEquals(1502L, publish.getLongExtra("textId", 0));
		// Returning request code 101 with no data makes the detail call showWorks for this user
		// and text.
		shadowOf(detail).receiveResult(publish, 101, null);
		assertEquals("javascript: showWorks(" + uid + ",1502)", loaded(web));

		assertEquals(JAPCourseShowDetailActivity.class.getName(),
				name(link(detail, web, "zhiliao://showdetail.do?showId=3")));
	}

	static boolean isIcon(ImageButton b, int drawable) {
		// Compares constant states because the button's drawable and a freshly loaded one are
		// separate objects.
		return b.getDrawable().getConstantState().equals(b.getResources().getDrawable(drawable).getConstantState());
	}

	/**
	 * Publishing with no selected photo only toasts and sends no request. With two photos in
	 * Bimp's list, it sends the text, one tag and both photos, clears the list and finishes with
	 * result 101.
	 */
	@Test
	public void publishingSendsTheTextTagAndEachPhotoAndReturns101() throws Exception {
		JAPCoursePublishActivity none = start(JAPCoursePublishActivity.class, new Intent().putExtra("textId", 1503L));
		int sent = server.requests(1006, 1530);
		none.findViewById(R.id.banner_right_btn).performClick();
		assertEquals(none.getString(R.string.toast_no_img), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.requests(1006, 1530));

		for (int i = 0; i < 2; i++) {
			// The photos are real PNG files in the cache dir because ImageItem is built from a
			// path.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			out.write(png());
			out.close();
			Bimp.tempSelectBitmap.add(new ImageItem(f.getAbsolutePath()));
		}
		JAPCoursePublishActivity publish = start(JAPCoursePublishActivity.class, new Intent().putExtra("textId", 1503L));
		final MultiTagLayout tags = (MultiTagLayout) publish.findViewById(R.id.mtl);
		// Tags arrive after the screen opens, so the second one is clicked only once all three are
		// shown.
		assertTrue(Await.until(10000, () -> tags.getChildCount() == 3));
		tags.getChildAt(1).performClick();
		((EditText) publish.findViewById(R.id.ed_text)).setText("My fox drawing");
		publish.findViewById(R.id.banner_right_btn).performClick();
		assertTrue(Await.until(15000, publish::isFinishing));
		assertEquals(101, shadowOf(publish).getResultCode());
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
		List<CourseService.Work> works = server.courses().works(uid, 1503);
		assertEquals(1, works.size());
		assertEquals("My fox drawing", works.get(0).title);
		assertEquals(2, works.get(0).photos.size());
		// One clicked tag gives exactly one label on the stored work.
		assertEquals(1, works.get(0).labels.size());
	}

	@Test
	public void courseUploadSendsOnePhotoAsAStream() throws Exception {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		CourseUploadActivity upload = start(CourseUploadActivity.class,
				new Intent().putExtra("bitmap", photo).putExtra("textId", 1501L));
		// The task count before commit tells which entry is the new one.
		int before = server.courses().tasks().size();
		upload.findViewById(R.id.btn_commit).performClick();
		assertTrue(Await.until(15000, upload::isFinishing));
		assertEquals(101, shadowOf(upload).getResultCode());
		assertEquals(before + 1, server.courses().tasks().size());
		com.google.gson.JsonObject task = server.courses().tasks().get(before);
		assertEquals(1501, task.getAsJsonObject("params").get("textid").getAsLong());
		assertEquals(uid, task.getAsJsonObject("params").get("userid").getAsLong());
	}

	/**
	 * Publishes a work, then opens the works tab in MainActivity. Checks the tab's page URL, that
	 * a pull-down reloads it, and where its links lead.
	 */
	@Test
	public void worksShowTabListsRefreshesSharesAndRoutesItsLinks() throws Exception {
		long showId = publishedWork(1501);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CourseShowFrament show = (CourseShowFrament) main.getSupportFragmentManager().findFragmentByTag(CourseShowFrament.FRAGMENT_TAG);
		View pull = show.getView().findViewById(R.id.pull_webview);
		CustomWebView web = ((com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView) pull).getRefreshableView();
		String page = "http://203.0.113.11/workshow/showlist.do?userId=" + uid;
		assertEquals(page, loaded(web));
		// Blanking the page first proves that the pull-down, not the earlier load, put the URL
		// back.
		web.loadUrl("about:blank");
		AppTest.pullDown(pull);
		assertEquals(page, loaded(web));

		assertEquals(CourseShowMsgActivity.class.getName(), name(link(main, web, "zhiliao://newmsg.do")));
		Intent detail = link(main, web, "zhiliao://showdetail.do?showId=" + showId);
		assertEquals(JAPCourseShowDetailActivity.class.getName(), name(detail));
		assertEquals(String.valueOf(showId), detail.getStringExtra("showId"));
		ShadowToast.reset();
		link(main, web, "zhiliao://showshare.do?showId=" + showId);
		assertTrue(toasted(R.string.share_success));
		// Sharing an unknown show id gives a server-error toast instead of success.
		link(main, web, "zhiliao://showshare.do?showId=999999");
		assertTrue(toasted(R.string.tip_server_error));
		// a work published from this tab belongs to no text: its share names the work alone
		final String[] shared = { null };
		// The array lets the callback lambda set a value that the test then polls.
		com.welvevex.bookshare.ui.markettrade.CoursePublishRequest.requestShareInfo(publishedWork(0),
				r -> shared[0] = r.results.showcontent);
		assertTrue(Await.until(10000, () -> shared[0] != null));
		assertEquals("Rose", shared[0]);

		// the title button picks a photo for the publish screen
		show.getView().findViewById(R.id.activity_name).performClick();
		pickPhoto(main);
		assertEquals(JAPCoursePublishActivity.class.getName(), nextName(main));
	}

	/**
	 * A work's detail sends a comment, which is recorded under the show id, and shares. A photo
	 * picked through the popup opens publishing.
	 */
	@Test
	public void workDetailCommentsAndPublishesThroughTheSendingScreen() throws Exception {
		long showId = publishedWork(1501);
		JAPCourseShowDetailActivity detail = start(JAPCourseShowDetailActivity.class,
				new Intent().putExtra("showId", String.valueOf(showId)));
		WebView web = web(detail, R.id.bookDetailWebView);
		assertEquals("http://203.0.113.11/workshow/showdetail.do?userId=" + uid + "&showId=" + showId, loaded(web));
		((EditText) detail.findViewById(R.id.input)).setText("Great colours");
		detail.findViewById(R.id.tv_send).performClick();
		assertTrue(Await.until(10000, () -> server.courses().comments(2, showId).size() == 1));
		assertEquals("Great colours", server.courses().comments(2, showId).get(0));
		ShadowToast.reset();
		link(detail, web, "zhiliao://showshare.do");
		assertTrue(toasted(R.string.share_success));

		// The photo popup is raised directly here, then answered by pickPhoto.
		com.welvevex.bookshare.view.PhotoOriginPickWindow.showPhotoPopup(detail, "one_course.jpg", web);
		pickPhoto(detail);
		assertEquals(JAPCoursePublishActivity.class.getName(), nextName(detail));

		// the works of a text, and a page of works from its Intent
		CourseShowFilterActivity filter = start(CourseShowFilterActivity.class, new Intent().putExtra("textId", "1501"));
		WebView list = ((com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView) filter.findViewById(R.id.pull_webview)).getRefreshableView();
		assertEquals("http://203.0.113.11/workshow/showlist.do?userId=" + uid + "&textId=1501", loaded(list));
		assertEquals(JAPCourseShowDetailActivity.class.getName(),
				name(link(filter, list, "zhiliao://showdetail.do?showId=" + showId)));
		// from 2 switches the filter from one text's works to the user's own works list.
		CourseShowFilterActivity mine = start(CourseShowFilterActivity.class, new Intent().putExtra("from", 2));
		assertEquals("http://203.0.113.11/workshow/myshowlist.do?userId=" + uid,
				loaded(((com.welvevex.bookshare.ui.pulltorefresh.PullToRefreshWebView) mine.findViewById(R.id.pull_webview)).getRefreshableView()));
		// WebCommonActivity loads the url it is given and shows activityName as its title.
		WebCommonActivity common = start(WebCommonActivity.class,
				new Intent().putExtra("url", "http://203.0.113.11/workshow/hot.do").putExtra("activityName", "Hot"));
		WebView page = web(common, R.id.bookDetailWebView);
		assertEquals("http://203.0.113.11/workshow/hot.do", loaded(page));
		assertEquals("Hot", text(common, R.id.activity_name));
		assertEquals(CourseShowMsgActivity.class.getName(), name(link(common, page, "zhiliao://newmsg.do")));
	}

	/** A work of this user on this text (0: none), published through the stand-in's commands. */
	static long publishedWork(long txtID) throws Exception {
		com.welvevex.bookshare.ui.markettrade.CoursePublishRequest.CoursePublish p =
				new com.welvevex.bookshare.ui.markettrade.CoursePublishRequest.CoursePublish();
		p.userid = uid;
		p.txtID = txtID;
		p.showtitle = "Rose";
		// The one-element array lets the callback set the new show id. 0 means no answer yet, so
		// the wait ends once a non-zero id arrives.
		final long[] id = { 0 };
		com.welvevex.bookshare.ui.markettrade.CoursePublishRequest.publishCourse(p, r -> id[0] = r.results.showid);
		assertTrue(Await.until(10000, () -> id[0] != 0));
		return id[0];
	}

	/**
	 * Loading text 1503 fetches its page list, finishes and opens the album reader with four image
	 * URIs. The reader keeps its page label, pager and seek bar in step.
	 */
	@Test
	public void onlineReadingFetchesThePagesAndTheReadersMoveBetweenThem() throws Exception {
		OnlineLoadingActivity loading = start(OnlineLoadingActivity.class, new Intent().putExtra("textId", "1503"));
		assertTrue(Await.until(10000, loading::isFinishing));
		Intent album = next(loading);
		assertEquals(OnlineAlbumReadingActivity.class.getName(), name(album));
		String[] uris = album.getStringArrayExtra("mImageUris");
		assertEquals(4, uris.length);
		assertEquals("http://203.0.113.16/ctx/1503/1.png", uris[0]);

		OnlineAlbumReadingActivity reader = start(OnlineAlbumReadingActivity.class, album);
		TextView pageNum = (TextView) reader.findViewById(R.id.pageNum);
		ViewPagerFixed pager = (ViewPagerFixed) reader.findViewById(R.id.viewPagerFixed);
		assertEquals("1/4", pageNum.getText().toString());
		SeekBar seek = (SeekBar) reader.findViewById(R.id.seekBar);
		// Calling the listener as a user change to progress 2 moves the pager to index 2, labelled
		// 3/4, so the label is the index plus one.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/4", pageNum.getText().toString());
		// Moving the pager to its last index, 3, shows 4/4 and sets the seek bar to 4.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4/4", pageNum.getText().toString());
		assertEquals(4, seek.getProgress());

		// an unknown text opens no reader
		OnlineLoadingActivity unknown = start(OnlineLoadingActivity.class, new Intent().putExtra("textId", "77"));
		int sent = server.requests(1006, 1732);
		// The condition never holds, so this waits the full 1.5 seconds before the loader is
		// checked.
		Await.until(1500, () -> false);
		assertFalse(unknown.isFinishing());
		assertNull(next(unknown));
		assertTrue(sent > 0);

		OnlineReadingActivity curl = start(OnlineReadingActivity.class, new Intent().putExtra("textId", "1502"));
		final CurlView view = (CurlView) curl.findViewById(R.id.curl);
		// The swipe from x 300 to 100 is repeated inside the wait until the curl view reaches
		// index 1, since its pages arrive after the screen opens.
		assertTrue(Await.until(10000, () -> {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
			return view.getCurrentIndex() == 1;
		}));

		OnlineReadingListActivity more = start(OnlineReadingListActivity.class, new Intent());
		WebView page = web(more, R.id.webView);
		assertEquals("http://203.0.113.11/homestore/morereadonline.do", loaded(page));
		// The more-reading list routes a guide link to the loader, passing clubId on as textId.
		Intent text = link(more, page, "zhiliao://onlineguide.do?clubId=1501");
		assertEquals(OnlineLoadingActivity.class.getName(), name(text));
		assertEquals("1501", text.getStringExtra("textId"));
	}
}
