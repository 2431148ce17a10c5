/*
 * Shows a book list rendered as a web page in a WebView, filtered by a search box, a category code
 * and optional filter parameters. The URL is built from the intent's list type and these values.
 * Category-strip taps, horizontal flings on the page and the search box all go through init, which
 * resets paging and calls loadData. Confirming the slide-down filter panel restarts this activity
 * with "params" and "bookType" extras, which arrive in onNewIntent. The page reports back through
 * custom-scheme navigations caught in shouldOverrideUrlLoading and through a JavaScript interface
 * named "control". Reaching the bottom of the page asks the page script for the next page, so
 * page, params and bookType are fields shared by all these paths.
 */
package com.welvevex.bookshare.ui.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.view.CommonLoadView;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

public class AllBookListActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Prefix for analytics event ids: onClick and the search handlers append "001" for the back
	 * button, "002" for a submitted search and "003" for the filter button.
	 */
	public static String ACTIVITY_TAG = "001001002001";

	private ImageView back_btn;
	private EditText input;
	private View filter, filter_arrow;

	private CustomWebView webView;
	private CommonLoadView loading;
	/**
	 * Base endpoints for list types 0, 2 and 1. loadData and getUrl append userid, flag, the
	 * encoded search text and any params as a query string.
	 */
	private String free_url = "http://203.0.113.11/list/allbook/books.do";
	private String hot_url = "http://203.0.113.11/list/allbook/hotbooks.do";
	private String like_url = "http://203.0.113.11/list/allbook/likebooks.do";
	/**
	 * Page number sent to showFromHtml2 at the bottom of the page. init resets it to 2, and a
	 * bridge result of "1" advances it by one.
	 */
	private int page = 2;

	/**
	 * params holds an extra query fragment that starts with "&", such as "&y1=1&t3=1".
	 * getCheckedList parses it to restore filter toggles. bookName mirrors the trimmed search
	 * text.
	 */
	private String userid, flag, params, bookName;
	/**
	 * Category code: 0 means all categories and adds no type parameter. Any other value is one of
	 * the codes handled in transPosition2Type.
	 */
	private int bookType;
	/**
	 * Parsed as an int in loadData: 0, 1 and 2 pick an endpoint, and any other number uses the hot
	 * endpoint without params. While it is null, loadData builds and loads nothing.
	 */
	private String listType;

	private HorizontalScrollView scrollView;
	/**
	 * Must match the 14 ids wired in initCategroyViews and the onClick cases. Strip position 0
	 * maps to category code 0.
	 */
	private int CATEGRORY_NUM = 14;
	private View[] categrory = new View[CATEGRORY_NUM];
	private TextView[] categrory_text = new TextView[CATEGRORY_NUM];
	private View[] categrory_line = new View[CATEGRORY_NUM];

	private View webLayout, filterLayout;

	private View filterTitle, confirm, cancel;
	private MyGridView categrory_gridview, age_gridview, type_gridview;
	private FilterAdapter ageAdapter, typeAdapter;
	private CategoryAdapter categoryAdapter;
	private View age_layout, type_layout;

	private GestureDetector mGestureDetector;
	/**
	 * A fling must move more than 50 pixels horizontally. A minimum velocity of 0 lets any nonzero
	 * horizontal speed pass.
	 */
	private static final int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 0;

	private static final int ANIM_DURATION = 600;// 动画时长

	/**
	 * Caller marker from the intent. With 0, init loads only when the search text is non-empty;
	 * with 9, going back opens TaskActivity.
	 */
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.activity_allbooklist);
		userid = intent.getStringExtra("userid");
		listType = intent.getStringExtra("type");
		flag = intent.getStringExtra("flag");
		from = intent.getIntExtra("from", 0);
		bookName = intent.getStringExtra("bookname");
		LogUtils.e("TAG", flag);

		// initViews must run before bindEvent, because bindEvent attaches listeners to the views
		// it looks up.
		initViews();

		bindEvent();
		// bindEvent has already attached the TextWatcher, so setText here triggers
		// afterTextChanged and init. That is why only the no-name branch calls init directly.
		if (bookName != null) {
			bookName = bookName.replace("%20", " ");
			input.setText(bookName);
		} else {
			init();
		}

		// Touches on the WebView pass through onTouch into this detector. Every listener callback
		// here returns false, so the touch is reported as unhandled and the WebView still scrolls.
		mGestureDetector = new GestureDetector(this);
		webView.setOnTouchListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see the extras that onConfirmPressed put
		// in it.
		setIntent(intent);
		if (intent != null) {
			params = intent.getStringExtra("params");
			bookType = intent.getIntExtra("bookType", 0);
			clearAllCategroryState();
			// transType2Position returns 0 for an unknown code, so such a bookType highlights the
			// first strip item.
			int index = transType2Position(bookType);
			categrory[index].setSelected(true);
			categrory_line[index].setVisibility(View.VISIBLE);
			categroryScrollTo(index);
		}
		// Passes the field on. init adds "&type=" only to its own copy, so the field keeps just
		// the age and type toggles that getCheckedList reads.
		init(params);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		input = (EditText) findViewById(R.id.input);
		filter = findViewById(R.id.filter);
		filter_arrow = findViewById(R.id.filter_arrow);

		webView = (CustomWebView) findViewById(R.id.bookListWebView);
		loading = (CommonLoadView) findViewById(R.id.loading);
		scrollView = (HorizontalScrollView) findViewById(R.id.categrory_scrollview);
		filterLayout = findViewById(R.id.filter_layout);
		webLayout = findViewById(R.id.web_layout);

		initFilterViews();
		initCategroyViews();

		// With no cache, every list request reaches the server. JavaScript is needed for
		// showFromHtml2 and for the "control" interface registered in bindEvent.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.e("TAG", url);
				String bookid = null, userid = null, flag = null, holdid = null;
				// Detail links carry positional query pairs: book id, user id, then optional flag
				// and hold id, each value taken after the first "=". For "...?bookid=7&userid=3",
				// bookid is "7" and userid is "3", while flag and holdid stay null. A query with
				// no "&" leaves all four null.
				if (url.startsWith("zhiliao://detail.do")) {
					if (url.contains("?")) {
						String str = url.split("\\?")[1];
						if (str.contains("&")) {
							String[] array = str.split("&");
							if (array[0].contains("=")) {
								bookid = array[0].split("=")[1];
							}
							if (array[1].contains("=")) {
								userid = array[1].split("=")[1];
							}
							if (array.length > 2 && array[2].contains("=")) {
								flag = array[2].split("=")[1];
							}
							if (array.length > 3) {
								holdid = array[3].split("=")[1];
							}
						}

					}
					Intent intent = new Intent(AllBookListActivity.this,
							DetailActivity.class);
					intent.putExtra("bookid", bookid);
					intent.putExtra("userid", userid);
					intent.putExtra("holdid", holdid);
					intent.putExtra("flag", flag);
					startActivity(intent);
				} else if (url.startsWith("zhiliao://bridge")) {
					loading.setVisibility(View.GONE);
					String result = null;
					if (url.contains("?")) {
						result = url.split("\\?")[1];
					}
					if (result != null) {
						if (result.equals("0")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"没有更多图书了", Toast.LENGTH_LONG)
											.show();
								}
							});
						} else if (result.equals("1")) {
							page++;
						}
					}
				} else if (url.startsWith("zhiliao://hotav.do")) {
					startTaskActivity();
				} else {
					// Every other URL is left to the base client. Returning true for the custom
					// schemes keeps the WebView from navigating to them.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Joins the error code, description and failing URL into one string for analytics,
				// then shows a bundled error page in place of the failed one.
				StringBuilder builder = new StringBuilder();
				builder.append("errorCode=");
				builder.append(errorCode);
				builder.append("description=");
				builder.append(description);
				builder.append("failingUrl=");
				builder.append(failingUrl);
				AnalysisUtils.onReceivedError(builder.toString());
				// 此处加载自定义的404页面
				view.loadUrl("file:///android_asset/html/404.html");
			};

			@Override
			public String getUrl() {
				String url = "";
				String name = Uri.encode(input.getText().toString());
				userid = "" + UserManager.Instance().getUserId();
				if (listType != null) {
					int status = Integer.valueOf(listType);
					switch (status) {
					case 0:
						setBannerTitle(R.string.free_list);
						if (params != null) {
							url = free_url + "?userid=" + userid + "&flag="
									+ flag + "&bookname=" + name
									+ params;
						} else {
							url = free_url + "?userid=" + userid + "&flag="
									+ flag + "&bookname=" + name;
						}
						break;
					case 1:
						setBannerTitle(R.string.like_list);
						if (params != null) {
							url = like_url + "?userid=" + userid + "&flag="
									+ flag + "&bookname=" + name
									+ params;
						} else {
							url = like_url + "?userid=" + userid + "&flag="
									+ flag + "&bookname=" + name;
						}
						break;
					case 2:
						setBannerTitle(R.string.hot_list);
						if (params != null) {
							url = hot_url + "?userid=" + userid + "&flag="
									+ flag + "&bookname=" + name
									+ params;
						} else {
							url = hot_url + "?userid=" + userid + "&flag="
									+ flag + "&bookname=" + name;
						}
						break;
					default:
						setBannerTitle(R.string.hot_list);
						url = hot_url + "?userid=" + userid + "&flag="
								+ flag + "&bookname=" + name;
						break;
					}
				}
				return url;
			}
		});
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
	}

	/**
	 * Only looks up the panel views; bindFilterEvent fills the grids. The visibility of
	 * filterTitle doubles as the panel-open flag in onClick.
	 */
	private void initFilterViews() {
		categrory_gridview = (MyGridView) findViewById(R.id.categrory_gridview);
		age_gridview = (MyGridView) findViewById(R.id.age_gridview);
		type_gridview = (MyGridView) findViewById(R.id.type_gridview);
		age_layout = findViewById(R.id.age_layout);
		type_layout = findViewById(R.id.type_layout);
		confirm = findViewById(R.id.confirm);
		cancel = findViewById(R.id.cancel);

		filterTitle = findViewById(R.id.activity_name);
	}

	/**
	 * Registers the "control" JavaScript interface before any page is loaded, since init is only
	 * called after this method.
	 */
	private void bindEvent() {
		webViewScroolChangeListener();
		back_btn.setOnClickListener(this);
		webView.addJavascriptInterface(new JsInteration(), "control");

		back_btn.setOnClickListener(this);
		filter.setOnClickListener(this);
		bindFilterEvent();
		bindCategroyEvent();

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every text change, including clearing the box, calls init(). That clears the
				// filter params and reloads from page 2.
				if (s.toString().trim().length() > 0) {
					init();
				} else {
					init();
				}
			}
		};
		input.addTextChangedListener(textWatcher);

		input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				// Reacts only to the key-down half of Enter, so one press triggers one search.
				// Returning true consumes the event.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					init();
					AnalysisUtils.onEvent(
							AllBookListActivity.this,
							new StringBuilder()
									.append(ACTIVITY_TAG)
									.append("002")
									.toString());
					b = true;
				}
				return b;
			}
		});

		// "完成"
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean b = false;
				// Hides the soft keyboard before reloading so the list is not covered.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					init();
					AnalysisUtils.onEvent(
							AllBookListActivity.this,
							new StringBuilder()
									.append(ACTIVITY_TAG)
									.append("002")
									.toString());
					b = true;
				}
				return b;
			}
		});
	}

	private void bindFilterEvent() {
		back_btn.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		filter.setOnClickListener(this);
		categrory_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		age_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		type_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		Resources res = getResources();
		// The grid has no "all" entry: grid position p stands for strip position p+1, as
		// transFilterPosition2Type assumes.
		String[] categrory_array = res.getStringArray(R.array.categrory_array);
		String[] age_array = res.getStringArray(R.array.age_array);

		categoryAdapter = new CategoryAdapter(categrory_array);
		categrory_gridview.setAdapter(categoryAdapter);
		// On first creation bookType is still 0, so transFilterType2Position returns -1 and no
		// grid cell starts selected.
		categoryAdapter.setSeclection(transFilterType2Position(bookType));
		// The age adapter is tagged with code 20, so its toggles are prefilled only while bookType
		// is 20.
		ageAdapter = new FilterAdapter(age_array, getCheckedList(0), 20);
		age_gridview.setAdapter(ageAdapter);
		// With bookType 0, this hides both the age and the type sections.
		initFilterGridView(bookType);

		categrory_gridview.setOnItemClickListener(categroryListener);
	}

	private void initCategroyViews() {
		categrory[0] = findViewById(R.id.categrory_01);
		categrory[1] = findViewById(R.id.categrory_02);
		categrory[2] = findViewById(R.id.categrory_03);
		categrory[3] = findViewById(R.id.categrory_04);
		categrory[4] = findViewById(R.id.categrory_05);
		categrory[5] = findViewById(R.id.categrory_06);
		categrory[6] = findViewById(R.id.categrory_07);
		categrory[7] = findViewById(R.id.categrory_08);
		categrory[8] = findViewById(R.id.categrory_09);
		categrory[9] = findViewById(R.id.categrory_10);
		categrory[10] = findViewById(R.id.categrory_11);
		categrory[11] = findViewById(R.id.categrory_12);
		categrory[12] = findViewById(R.id.categrory_13);
		categrory[13] = findViewById(R.id.categrory_14);
		categrory_text[0] = (TextView) findViewById(R.id.text_01);
		categrory_text[1] = (TextView) findViewById(R.id.text_02);
		categrory_text[2] = (TextView) findViewById(R.id.text_03);
		categrory_text[3] = (TextView) findViewById(R.id.text_04);
		categrory_text[4] = (TextView) findViewById(R.id.text_05);
		categrory_text[5] = (TextView) findViewById(R.id.text_06);
		categrory_text[6] = (TextView) findViewById(R.id.text_07);
		categrory_text[7] = (TextView) findViewById(R.id.text_08);
		categrory_text[8] = (TextView) findViewById(R.id.text_09);
		categrory_text[9] = (TextView) findViewById(R.id.text_10);
		categrory_text[10] = (TextView) findViewById(R.id.text_11);
		categrory_text[11] = (TextView) findViewById(R.id.text_12);
		categrory_text[12] = (TextView) findViewById(R.id.text_13);
		categrory_text[13] = (TextView) findViewById(R.id.text_14);
		categrory_line[0] = findViewById(R.id.line_01);
		categrory_line[1] = findViewById(R.id.line_02);
		categrory_line[2] = findViewById(R.id.line_03);
		categrory_line[3] = findViewById(R.id.line_04);
		categrory_line[4] = findViewById(R.id.line_05);
		categrory_line[5] = findViewById(R.id.line_06);
		categrory_line[6] = findViewById(R.id.line_07);
		categrory_line[7] = findViewById(R.id.line_08);
		categrory_line[8] = findViewById(R.id.line_09);
		categrory_line[9] = findViewById(R.id.line_10);
		categrory_line[10] = findViewById(R.id.line_11);
		categrory_line[11] = findViewById(R.id.line_12);
		categrory_line[12] = findViewById(R.id.line_13);
		categrory_line[13] = findViewById(R.id.line_14);
	}

	private void bindCategroyEvent() {
		for (int i = 0; i < CATEGRORY_NUM; i++) {
			categrory[i].setOnClickListener(this);
		}
		// The strip starts at position 0, which matches the initial bookType of 0.
		categrory[0].setSelected(true);
	}

	/**
	 * Drops filter params so a new search or category tap starts with no age or type toggles.
	 */
	private void init() {
		params = null;
		init(params);
	}

	/**
	 * Example: bookType 31 and params "&t2=1" give "&t2=1&type=31". When from is 0 and the search
	 * box is empty, loading an empty URL blanks the list in place of requesting one.
	 */
	private void init(String params) {
		page = 2;
		if (bookType != 0) {
			if (params != null) {
				params = params + "&type=" + bookType;
			} else {
				params = "&type=" + bookType;
			}
		}
		if (from == 0) {
			String bookname = input.getText().toString().trim();
			bookName = bookname;
			if (bookname.length() > 0) {
				loadData(params);
			} else {
				webView.loadUrl("");
			}
		} else {
			loadData(params);
		}
	}

	/**
	 * Tags the screen for analytics, then picks the endpoint and banner title by listType.
	 * Example: listType "0", userid "5", flag "1", search "a b" and params "&type=20" give the
	 * free endpoint plus "?userid=5&flag=1&bookname=a%20b&type=20". The default branch drops
	 * params.
	 */
	private void loadData(String params) {
		setActivityTag(ACTIVITY_TAG);
		String url = "";
		String name = Uri.encode(input.getText().toString());
		if (listType != null) {
			int status = Integer.valueOf(listType);
			switch (status) {
			case 0:
				setBannerTitle(R.string.free_list);
				if (params != null) {
					url = free_url + "?userid=" + userid + "&flag=" + flag
							+ "&bookname=" + name + params;
				} else {
					url = free_url + "?userid=" + userid + "&flag=" + flag
							+ "&bookname=" + name;
				}
				webView.loadUrl(url);
				break;
			case 1:
				setBannerTitle(R.string.like_list);
				if (params != null) {
					url = like_url + "?userid=" + userid + "&flag=" + flag
							+ "&bookname=" + name + params;
				} else {
					url = like_url + "?userid=" + userid + "&flag=" + flag
							+ "&bookname=" + name;
				}
				Log.e("TAG", url);
				webView.loadUrl(url);
				break;
			case 2:
				setBannerTitle(R.string.hot_list);
				if (params != null) {
					url = hot_url + "?userid=" + userid + "&flag=" + flag
							+ "&bookname=" + name + params;
				} else {
					url = hot_url + "?userid=" + userid + "&flag=" + flag
							+ "&bookname=" + name;
				}
				webView.loadUrl(url);
				break;
			default:
				setBannerTitle(R.string.hot_list);
				url = hot_url + "?userid=" + userid + "&flag=" + flag
						+ "&bookname=" + name;
				webView.loadUrl(url);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			onConfirmPressed();
			break;
		case R.id.cancel:
			playAnimHide();
			break;
		case R.id.back_btn:
			AnalysisUtils.onEvent(this,
					new StringBuilder().append(ACTIVITY_TAG).append("001")
							.toString());
			onBackPressed();
			break;
		case R.id.filter:
			AnalysisUtils.onEvent(this,
					new StringBuilder().append(ACTIVITY_TAG).append("003")
							.toString());
			// Before showing the panel, resyncs the grid selection and the filter sections to the
			// current bookType, so unconfirmed grid taps from a previous opening are discarded.
			if (filterTitle.getVisibility() == View.VISIBLE) {
				playAnimHide();
			} else {
				categoryAdapter
						.setSeclection(transFilterType2Position(bookType));
				initFilterGridView(bookType);
				categoryAdapter.notifyDataSetChanged();
				playAnimShow();
			}
			break;
		case R.id.categrory_01:
		case R.id.categrory_02:
		case R.id.categrory_03:
		case R.id.categrory_04:
		case R.id.categrory_05:
		case R.id.categrory_06:
		case R.id.categrory_07:
		case R.id.categrory_08:
		case R.id.categrory_09:
		case R.id.categrory_10:
		case R.id.categrory_11:
		case R.id.categrory_12:
		case R.id.categrory_13:
		case R.id.categrory_14:
			// position of the tapped item in the category strip
			int position = Arrays.asList(categrory).indexOf(v);
			onCategroryClicked(position);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the back button and search box behind the panel title. On API 14 and above, the arrow
	 * turns 180 degrees and stays turned because of setFillAfter. At the same time the web layout
	 * slides down by the panel height while the panel slides in from above. Older APIs shift the
	 * web layout with a top margin and no animation. filterLayout must already be measured for
	 * getHeight to be non-zero.
	 */
	@SuppressLint("NewApi")
	private void playAnimShow() {
		back_btn.setVisibility(View.INVISIBLE);
		input.setVisibility(View.INVISIBLE);
		filterTitle.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 14) {
			Animation rotateAnimation = new RotateAnimation(0, 180,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(ANIM_DURATION);
			rotateAnimation.setFillAfter(true);
			filter_arrow.startAnimation(rotateAnimation);

			ObjectAnimator objAnim = ObjectAnimator.ofFloat(webLayout,
					View.TRANSLATION_Y, 0, filterLayout.getHeight());
			objAnim.setDuration(ANIM_DURATION);
			ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(filterLayout,
					View.TRANSLATION_Y, -filterLayout.getHeight(), 0);
			objAnim2.setDuration(ANIM_DURATION);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(objAnim, objAnim2);
			set.start();
		} else {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webLayout
					.getLayoutParams();
			mlp.topMargin = filterLayout.getHeight();
			webLayout.setLayoutParams(mlp);
			webLayout.requestLayout();
		}
	}

	/**
	 * Mirrors playAnimShow: restores the header, turns the arrow back and slides both layouts back
	 * to their resting positions.
	 */
	@SuppressLint("NewApi")
	private void playAnimHide() {
		back_btn.setVisibility(View.VISIBLE);
		input.setVisibility(View.VISIBLE);
		filterTitle.setVisibility(View.INVISIBLE);
		if (Build.VERSION.SDK_INT >= 14) {
			Animation rotateAnimation = new RotateAnimation(180, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(ANIM_DURATION);
			rotateAnimation.setFillAfter(true);
			filter_arrow.startAnimation(rotateAnimation);

			ObjectAnimator objAnim = ObjectAnimator.ofFloat(webLayout,
					View.TRANSLATION_Y, filterLayout.getHeight(), 0);
			objAnim.setDuration(ANIM_DURATION);
			ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(filterLayout,
					View.TRANSLATION_Y, 0, -filterLayout.getHeight());
			objAnim2.setDuration(ANIM_DURATION);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(objAnim, objAnim2);
			set.start();
		} else {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webLayout
					.getLayoutParams();
			mlp.topMargin = 0;
			webLayout.setLayoutParams(mlp);
			webLayout.requestLayout();
		}
	}

	/**
	 * Wraps out-of-range positions so flings cycle through the strip: -1 becomes 13 and 14 becomes
	 * 0. It then highlights the item, sets bookType and reloads with params cleared.
	 */
	private void onCategroryClicked(int position) {
		clearAllCategroryState();
		if (position < 0) {
			position = CATEGRORY_NUM - 1;
		} else if (position >= CATEGRORY_NUM) {
			position = 0;
		}
		if (position >= 0 && position < CATEGRORY_NUM) {
			categrory[position].setSelected(true);
			categrory_line[position].setVisibility(View.VISIBLE);
			categroryScrollTo(position);
			bookType = transPosition2Type(position);
		}
		init();
	}

	/**
	 * Scrolls the least needed to show the whole item. Example: with a strip 300 wide, scrollX 0
	 * and an item at left 280 that is 60 wide, 340 > 300 gives scrollTo(40). An item left of the
	 * view is aligned to the left edge.
	 */
	private void categroryScrollTo(int position) {
		int contentWidth = scrollView.getWidth();
		int itemWidth = categrory[position].getWidth();

		int x = categrory[position].getLeft();
		int scrollX = scrollView.getScrollX();
		if (x < scrollX) {
			scrollView.scrollTo(x, 0);
		} else if (x + itemWidth > contentWidth + scrollX) {
			scrollView.scrollTo(x + itemWidth - contentWidth, 0);
		}
	}

	private void clearAllCategroryState() {
		for (int i = 0; i < CATEGRORY_NUM; i++) {
			categrory[i].setSelected(false);
			categrory_line[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a strip position to a category code. Position 1 gives 20 and position 13 gives 38.
	 * Position 0, or anything outside 1 to 13, gives 0.
	 */
	private int transPosition2Type(int position) {
		int bookType = 0;
		switch (position - 1) {
		case 0:
			bookType = 20;
			break;
		case 1:
			bookType = 31;
			break;
		case 2:
			bookType = 11;
			break;
		case 3:
			bookType = 32;
			break;
		case 4:
			bookType = 12;
			break;
		case 5:
			bookType = 13;
			break;
		case 6:
			bookType = 30;
			break;
		case 7:
			bookType = 33;
			break;
		case 8:
			bookType = 34;
			break;
		case 9:
			bookType = 35;
			break;
		case 10:
			bookType = 36;
			break;
		case 11:
			bookType = 37;
			break;
		case 12:
			bookType = 38;
			break;
		default:
			break;
		}
		return bookType;
	}

	/**
	 * Inverse of transPosition2Type. An unknown code gives position 0.
	 */
	private int transType2Position(int bookType) {
		int position = 0;
		switch (bookType) {
		case 20:
			position = 1;
			break;
		case 31:
			position = 2;
			break;
		case 11:
			position = 3;
			break;
		case 32:
			position = 4;
			break;
		case 12:
			position = 5;
			break;
		case 13:
			position = 6;
			break;
		case 30:
			position = 7;
			break;
		case 33:
			position = 8;
			break;
		case 34:
			position = 9;
			break;
		case 35:
			position = 10;
			break;
		case 36:
			position = 11;
			break;
		case 37:
			position = 12;
			break;
		case 38:
			position = 13;
			break;
		default:
			break;
		}
		return position;
	}

	/**
	 * Grid positions are strip positions shifted by one, so grid 0 gives code 20.
	 */
	private int transFilterPosition2Type(int position) {
		return transPosition2Type(position + 1);
	}

	/**
	 * Code 0 gives -1, which leaves the category grid with no selection.
	 */
	private int transFilterType2Position(int bookType) {
		return transType2Position(bookType) - 1;
	}

	private void webViewScroolChangeListener() {
		webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Content height is in CSS pixels, so multiplying by the scale compares it with
				// the viewport bottom in screen pixels. A gap under 1 pixel counts as reaching the
				// bottom.
				float webViewContentHeight = webView.getContentHeight()
						* webView.getScale();
				float webViewCurrentHeight = webView.getHeight()
						+ webView.getScrollY();

				System.out.println("webViewContentHeight="
						+ webViewContentHeight);
				System.out.println("webViewCurrentHeight="
						+ webViewCurrentHeight);
				if (Math.abs(webViewContentHeight - webViewCurrentHeight) < 1) {
					System.out.println("WebView滑动到了底端");
					// Asks the page script for the next page. Text arguments are escaped so they
					// cannot break out of the JavaScript string literal. The loading view stays
					// until the bridge callback hides it.
					String newParams = params + "&" + bookType;
					webView.loadUrl("javascript: showFromHtml2("
							+ toJsNumberOrString(userid) + ","
							+ toJsNumberOrString(flag) + "," + page + ","
							+ toJsNumberOrString(listType) + ","
							+ toJsString(String.valueOf(bookName)) + ","
							+ toJsString(newParams) + ")");
					loading.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * Passes null as the JavaScript literal null and whole numbers unquoted; anything else is
	 * quoted. Example: "12" gives 12 and "abc" gives 'abc'.
	 */
	private static String toJsNumberOrString(String value) {
		if (value == null) {
			return "null";
		}
		try {
			Long.parseLong(value);
			return value;
		} catch (NumberFormatException e) {
			return toJsString(value);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When from is 9, going back returns to TaskActivity, then the screen leaves with a
		// slide-to-right transition.
		if (from == 9) {
			Intent intent = new Intent(this, TaskActivity.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}

	/**
	 * Bound as "control" in bindEvent. Its methods are called off the UI thread, so toasts are
	 * posted with runOnUiThread.
	 */
	public class JsInteration {
		@JavascriptInterface
		public void toastMessage(final String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows the current page number first, then the page's message, or the
					// no-more-books text when the result is blank.
					Toast.makeText(getApplicationContext(), page + "",
							Toast.LENGTH_LONG).show();
					if (result == null || result.trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "没有更多图书了",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), result,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		@JavascriptInterface
		public void onSumResult(int result) {
		}
	}

	private void startTaskActivity() {
		Intent it = new Intent(this, TaskActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Counts only flings that move more than 50 pixels and are more horizontal than vertical.
		// A leftward fling moves to the next strip position and a rightward one to the previous.
		// Example: bookType 20 is position 1, so a left fling selects position 2, which is code
		// 31. Returning false leaves the touch to the WebView.
		if (Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			// 向左滑动
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				int index = transType2Position(bookType);
				index++;
				onCategroryClicked(index);

			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE// 向右滑动
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				int index = transType2Position(bookType);
				index--;
				onCategroryClicked(index);

			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards every WebView touch to the detector, whose result decides whether the WebView
		// still handles it.
		return mGestureDetector.onTouchEvent(event);
	}

	// 以下为筛选框

	private AdapterView.OnItemClickListener categroryListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A grid tap only changes the panel's selection and filter sections. The local
			// bookType leaves the field alone, and nothing reloads until confirm.
			categoryAdapter.setSeclection(position);
			int bookType = transFilterPosition2Type(position);
			initFilterGridView(bookType);
			categoryAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Adds "&yN=1" for each checked age toggle and "&tN=1" for each checked type toggle, with N
	 * being the child index plus one. Example: ages 1 and 3 plus type 2 give "&y1=1&y3=1&t2=1". It
	 * then restarts this activity with those params and the grid's category code, and closes the
	 * panel.
	 */
	private void onConfirmPressed() {
		String params = "";
		if (age_layout.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < age_gridview.getChildCount(); i++) {
				View item = age_gridview.getChildAt(i);
				ToggleButton toggleButton = (ToggleButton) item
						.findViewById(R.id.text);
				if (toggleButton.isChecked()) {
					params += "&y" + String.valueOf(i + 1) + "=1";
				}
			}
		}

		if (type_layout.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < type_gridview.getChildCount(); i++) {
				View item = type_gridview.getChildAt(i);
				ToggleButton toggleButton = (ToggleButton) item
						.findViewById(R.id.text);
				if (toggleButton.isChecked()) {
					params += "&t" + String.valueOf(i + 1) + "=1";
				}
			}
		}

		int bookType = transFilterPosition2Type(categoryAdapter.getSeclection());
		Intent intent = new Intent(this, AllBookListActivity.class);
		intent.putExtra("params", params);
		intent.putExtra("bookType", bookType);
		startActivity(intent);
		playAnimHide();
	}

	/**
	 * Toggle grid adapter. list holds the 1-based positions to pre-check, and type is the category
	 * code those presets belong to.
	 */
	private class FilterAdapter extends BaseAdapter {
		String[] array;
		ArrayList<Integer> list;
		int type;

		public FilterAdapter(String[] array, ArrayList<Integer> list, int type) {
			this.array = array;
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AllBookListActivity.this)
						.inflate(R.layout.filter_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (ToggleButton) convertView
						.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(array[position]);
			viewHolder.text.setTextOn(array[position]);
			viewHolder.text.setTextOff(array[position]);
			// Applies the presets only when the adapter's code equals the current bookType field,
			// so the toggles of another category start unchecked.
			if (type == bookType) {
				for (int i : list) {
					if (i == position + 1) {
						viewHolder.text.setChecked(true);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			ToggleButton text;
		}
	}

	/**
	 * Single-selection category grid adapter. A selection of -1 means no cell is selected, and
	 * onConfirmPressed reads it through getSeclection.
	 */
	private class CategoryAdapter extends BaseAdapter {
		String[] array;
		int selection = -1;

		public CategoryAdapter(String[] array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getSeclection() {
			return selection;
		}

		public void setSeclection(int position) {
			this.selection = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AllBookListActivity.this)
						.inflate(R.layout.categrory_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(array[position]);
			if (selection == position) {
				viewHolder.text.setSelected(true);
			} else {
				viewHolder.text.setSelected(false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	/**
	 * Hides both filter sections, then shows the type section for any positive code. Only code 20
	 * also shows the age section, with a fresh age adapter. Each known code loads its own resource
	 * array of type labels.
	 */
	private void initFilterGridView(int type) {
		Resources res = getResources();
		age_layout.setVisibility(View.GONE);
		type_layout.setVisibility(View.GONE);
		if (type > 0) {
			String[] type_array = null;
			type_layout.setVisibility(View.VISIBLE);
			switch (type) {
			case 20:
				age_layout.setVisibility(View.VISIBLE);
				String[] age_array = res.getStringArray(R.array.age_array);
				ageAdapter = new FilterAdapter(age_array, getCheckedList(0), 20);
				age_gridview.setAdapter(ageAdapter);

				type_array = res.getStringArray(R.array.type_array_20);
				break;
			case 31:
				type_array = res.getStringArray(R.array.type_array_31);
				break;
			case 11:
				type_array = res.getStringArray(R.array.type_array_11);
				break;
			case 32:
				type_array = res.getStringArray(R.array.type_array_32);
				break;
			case 12:
				type_array = res.getStringArray(R.array.type_array_12);
				break;
			case 13:
				type_array = res.getStringArray(R.array.type_array_13);
				break;
			case 30:
				type_array = res.getStringArray(R.array.type_array_30);
				break;
			case 33:
				type_array = res.getStringArray(R.array.type_array_33);
				break;
			case 34:
				type_array = res.getStringArray(R.array.type_array_34);
				break;
			case 35:
				type_array = res.getStringArray(R.array.type_array_35);
				break;
			case 36:
				type_array = res.getStringArray(R.array.type_array_36);
				break;
			case 37:
				type_array = res.getStringArray(R.array.type_array_37);
				break;
			case 38:
				type_array = res.getStringArray(R.array.type_array_38);
				break;
			default:
				break;
			}

			if (type_array != null) {
				typeAdapter = new FilterAdapter(type_array, getCheckedList(1),
						type);
				type_gridview.setAdapter(typeAdapter);
			}
		}
	}

	/**
	 * Reads the params field; kind 0 collects "y" entries and kind 1 collects "t" entries.
	 * Example: "&y1=1&t3=1" splits into "", "y1=1" and "t3=1", so kind 0 gives [1] and kind 1
	 * gives [3]. Null params give an empty list.
	 */
	private ArrayList<Integer> getCheckedList(int kind) {
		ArrayList<Integer> list = new ArrayList<Integer>();

		if (params != null) {
			String[] strArray = params.split("&");
			for (String str : strArray) {
				if (kind == 0 && str.startsWith("y")) {
					String checked = str.split("=")[0].substring(1);
					list.add(Integer.parseInt(checked));
				} else if (kind == 1 && str.startsWith("t")) {
					String checked = str.split("=")[0].substring(1);
					list.add(Integer.parseInt(checked));
				}
			}
		} else {
			return list;
		}
		return list;
	}

}
