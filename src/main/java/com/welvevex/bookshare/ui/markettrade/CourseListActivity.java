/*
 * Shows a course list rendered by a web page inside a WebView and lets the user filter it by grade
 * buttons, a theme grid or a class tab, each of which rebuilds the page URL and reloads it. The
 * grade code is read from shared preferences; a valid code (5001–5004) selects the matching
 * button, and any other value opens a grade dialog whose result comes back through onFinish. The
 * grade is uploaded once, and a preference flag set in networkCallback stops later uploads. Taps
 * on custom-scheme links in the page are caught and open detail activities. Scrolling down closes
 * any open filter panel.
 */
package com.welvevex.bookshare.ui.markettrade;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.jalravo.util.UriParse;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.GradeAgeDialog;
import com.welvevex.bookshare.view.MyGridView;
import com.selmetix.act.ChildInfo;
import com.selmetix.ui.CommunicationData;

public class CourseListActivity extends BaseActivity implements View.OnClickListener, NetworkUtils.NetworkCallbackInterface , GradeAgeDialog.OnFinishAction{

	private String ACTIVITY_TAG = "001001009001";

	private Button btn1, btn2, btn3, btn4, btn5;
	private TextView tv6;
	/**
	 * The highlighted grade button; buildUrl reads its id when called with id 0, so it must never
	 * be null once listeners can fire.
	 */
	private Button selButton;

	private RelativeLayout age_filter;// 年龄选择view

	private final int TITLE_TYPE_AGE = 0;
	private final int TITLE_TYPE_THEME = 1;
	private final int TITLE_TYPE_CLASS = 2;
	/**
	 * Index of the last tapped title tab; the web client's getUrl rebuilds the page from it.
	 */
	private int titleType;

	private CustomWebView webView;
	private TextView label_name;// 标签名称

	private MyGridView title_gridview;
	private MyGridView theme_gridview;

	private TitleAdapter titleAdapter;
	private ThemeAdapter themeAdapter;

	private String url;

	private int grade;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselist);
		baseInitViews();
		findViews();
		setListeners();

		setActivityTag(ACTIVITY_TAG);

		// Looked up after setListeners, which is fine because the listener bodies touch webView
		// only when the user acts.
		webView = (CustomWebView) findViewById(R.id.webView);
		bindEvent();
		url = "http://203.0.113.10/list/allbook/bookclub.do?userId=" + UserManager.Instance().getUserId();
		// The field's default 0 is the fallback, which falls outside 5001–5004 and so leads to the
		// dialog branch below.
		grade = (Integer) SPUtils.get(this, "childGrade", grade);
		// Example: a stored 5002 goes through onFinish to button btn_3 and loads
		// "&grades=5002&type=1". Otherwise the dialog opens with 0 while the unfiltered list loads
		// behind it.
		if (grade >= 5001 && grade <= 5004) {
			this.onFinish(grade, true);
		} else {
			GradeAgeDialog gad = new GradeAgeDialog();
			gad.showLoading(this, 0, this);
			webView.loadUrl(url);
		}

		// 上传孩子年级，成功则不再上传
		int uploaded = (Integer) SPUtils.get(this, "child_grade_upload_success", 0);
		// Uploads only when the success flag isn't yet 1, a user id is known and the grade is in
		// the valid range. networkCallback sets the flag once the server answers errCode 0.
		if (uploaded != 1 && UserManager.Instance().getUserId()!=0 && grade >= 5001 && grade <= 5004) {
			NetworkUtils networkUtils=new JAPNetworkUtils();
			networkUtils.setNetworkCallback(this);
			networkUtils.childInfo(0,UserManager.Instance().getUserId(),0,grade);
		}

	}

	/*
	 * type0:年级 1:主题 2:课程列表
	 */
	private String buildUrl(int type, int id) {
		// Type 0 filters by grade, type 1 by theme, and type 2 swaps in the class list URL, which
		// drops the userId parameter entirely.
		String url = "http://203.0.113.10/list/allbook/bookclub.do?userId=" + UserManager.Instance().getUserId();
		switch (type) {
		case 0:
			// An id of 0 means the currently highlighted button; otherwise the id is a button view
			// id, such as one from getSelId. btn_1 gives an empty grades value, meaning no grade
			// filter.
			int selButtonId = id == 0 ? selButton.getId() : id;
			String grades = "";
			switch (selButtonId) {
			case R.id.btn_1:
				grades = "";
				break;
			case R.id.btn_2:
				grades = "5001";
				break;
			case R.id.btn_3:
				grades = "5002";
				break;
			case R.id.btn_4:
				grades = "5003";
				break;
			case R.id.btn_5:
				grades = "5004";
				break;
			}
			url += "&grades=" + grades + "&type=" + 1;
			break;
		case 1:
			// Turns a theme grid position into a code: 0 gives "", 3 gives "1003", 12 gives
			// "1012".
			String theme = id == 0 ? "" : id < 10 ? "100" + id : "10" + id;
			url += "&grades=" + theme + "&type=" + 2;
			break;
		case 2:
			url = "http://203.0.113.10/list/class/lists.do";
			break;
		}
		LogUtils.e(url);
		return url;
	}

	private void findViews() {
		btn1 = (Button) findViewById(R.id.btn_1);
		btn2 = (Button) findViewById(R.id.btn_2);
		btn3 = (Button) findViewById(R.id.btn_3);
		btn4 = (Button) findViewById(R.id.btn_4);
		btn5 = (Button) findViewById(R.id.btn_5);
		tv6 = (TextView) findViewById(R.id.tv_6);

		age_filter = (RelativeLayout) findViewById(R.id.age_filter);

		// btn1 starts highlighted so that selButton is non-null before any click and buildUrl(0,
		// 0) has an id to read.
		selButton = btn1;
		selButton.setSelected(true);

		label_name = (TextView) findViewById(R.id.label_name);

		title_gridview = (MyGridView) findViewById(R.id.title_gridview);
		theme_gridview = (MyGridView) findViewById(R.id.theme_gridview);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that processExtraData reads the new extras and not the
		// ones the activity was first started with.
		setIntent(intent);
		processExtraData();
	}

	/**
	 * Hides the title tabs, shows the passed name as a label and loads the list with grades and
	 * type copied straight from the extras. A missing extra is concatenated as the text "null".
	 */
	private void processExtraData() {
		Intent intent = getIntent();
		if (intent != null) {
			String gradesString = intent.getStringExtra("grades");
			String nameString = intent.getStringExtra("name");
			String typeString = intent.getStringExtra("type");

			title_gridview.setVisibility(View.GONE);
			label_name.setVisibility(View.VISIBLE);
			label_name.setText(nameString);
			String url = "http://203.0.113.10/list/allbook/bookclub.do?userId=" + UserManager.Instance().getUserId();
			url += "&grades=" + gradesString + "&type=" + typeString;
			LogUtils.e("TAG", url);
			webView.loadUrl(url);
		}
	}

	private void setListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only when a different button is tapped; tapping the current one just
				// closes the panel below.
				if (selButton != v) {
					if (selButton != null) {
						selButton.setSelected(false);
					}
					selButton = (Button) v;
					selButton.setSelected(true);
					webView.loadUrl(buildUrl(0, 0));
				}
				titleAdapter.setSeclected(0, false);
				playAnimHide(age_filter);
			}
		};
		btn1.setOnClickListener(clickListener);
		btn2.setOnClickListener(clickListener);
		btn3.setOnClickListener(clickListener);
		btn4.setOnClickListener(clickListener);
		btn5.setOnClickListener(clickListener);
		// Reopens the grade dialog preset to the current grade; the choice returns through
		// onFinish.
		tv6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GradeAgeDialog gad = new GradeAgeDialog();
				gad.showLoading(CourseListActivity.this, grade, CourseListActivity.this);

				titleAdapter.setSeclected(0, false);
				playAnimHide(age_filter);
			}
		});

		// A transparent selector hides the default press highlight, since the adapters show
		// selection through setSelected instead.
		title_gridview.setSelector(new ColorDrawable(0));
		theme_gridview.setSelector(new ColorDrawable(0));
		Resources res = getResources();
		String[] title_array = res.getStringArray(R.array.title_array);
		String[] theme_array = res.getStringArray(R.array.theme_array);

		titleAdapter = new TitleAdapter(title_array);
		title_gridview.setAdapter(titleAdapter);
		titleAdapter.setSeclection(0);
		title_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping a tab toggles its panel-open flag, and opening one panel closes the
				// other. getSelection still holds the previously active tab until setSeclection
				// runs after the switch.
				titleType = position;
				titleAdapter.setSeclected(position, !titleAdapter.getSeclected(position));
				switch (position) {
				case TITLE_TYPE_AGE:
					if (titleAdapter.getSeclected(TITLE_TYPE_THEME)) {
						titleAdapter.setSeclected(TITLE_TYPE_THEME, false);
						playAnimHide(theme_gridview);
					}
					if (titleAdapter.getSeclected(position)) {
						playAnimShow(age_filter);
					} else {
						playAnimHide(age_filter);
					}
					// Reloads only when switching from another tab. Example: active on theme (1),
					// tap age (0): 1 ≠ 0, so the list reloads using the highlighted grade button.
					if (titleAdapter.getSelection() != position) {
						webView.loadUrl(buildUrl(titleType, 0));
					}
					break;
				case TITLE_TYPE_THEME:
					if (titleAdapter.getSeclected(TITLE_TYPE_AGE)) {
						titleAdapter.setSeclected(TITLE_TYPE_AGE, false);
						playAnimHide(age_filter);
					}
					if (titleAdapter.getSeclected(position)) {
						playAnimShow(theme_gridview);
					} else {
						playAnimHide(theme_gridview);
					}
					if (titleAdapter.getSelection() != position) {
						// Passes the theme adapter's saved position, so returning to the theme tab
						// keeps the chosen theme.
						webView.loadUrl(buildUrl(titleType, themeAdapter.getSelection()));
					}
					break;
				// The class tab has no panel of its own, so it only closes whichever panel is
				// open.
				case TITLE_TYPE_CLASS:

					if (titleAdapter.getSeclected(TITLE_TYPE_AGE)) {
						titleAdapter.setSeclected(TITLE_TYPE_AGE, false);
						playAnimHide(age_filter);
					}
					if (titleAdapter.getSeclected(TITLE_TYPE_THEME)) {
						titleAdapter.setSeclected(TITLE_TYPE_THEME, false);
						playAnimHide(theme_gridview);
					}
					if (titleAdapter.getSelection() != position) {
						webView.loadUrl(buildUrl(titleType, 0));
					}
					break;
				}
				// Recorded only after the switch so the comparisons above see the tab that was
				// active before this tap.
				titleAdapter.setSeclection(position);
				titleAdapter.notifyDataSetChanged();
			}
		});

		themeAdapter = new ThemeAdapter(theme_array);
		theme_gridview.setAdapter(themeAdapter);
		themeAdapter.setSeclection(0);
		theme_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reloads only for a different theme, but always closes the theme panel and clears
				// its open flag.
				if (themeAdapter.getSelection() != position) {
					webView.loadUrl(buildUrl(TITLE_TYPE_THEME, position));
				}
				titleAdapter.setSeclected(TITLE_TYPE_THEME, false);
				playAnimHide(theme_gridview);
				themeAdapter.setSeclection(position);
				themeAdapter.notifyDataSetChanged();
			}
		});
	}

	@SuppressLint("NewApi")
	private void playAnimShow(View view) {
		view.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 14) {
			ObjectAnimator objAnim = ObjectAnimator.ofFloat(webView, View.TRANSLATION_Y, 0, view.getHeight());
			objAnim.setDuration(300);
			ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getHeight(), 0);
			objAnim.setDuration(300);
			AnimatorSet as = new AnimatorSet();
			as.playTogether(objAnim, objAnim2);
			as.start();
		} else {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
			mlp.topMargin = view.getHeight();
			webView.setLayoutParams(mlp);
			webView.requestLayout();
		}
	}

	@SuppressLint("NewApi")
	private void playAnimHide(View view) {
		if (Build.VERSION.SDK_INT >= 14) {
			ObjectAnimator objAnim = ObjectAnimator.ofFloat(webView, View.TRANSLATION_Y, view.getHeight(), 0);
			objAnim.setDuration(300);
			ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -view.getHeight());
			objAnim2.setDuration(300);
			AnimatorSet as = new AnimatorSet();
			as.playTogether(objAnim, objAnim2);
			as.start();
		} else {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
			mlp.topMargin = 0;
			webView.setLayoutParams(mlp);
			webView.requestLayout();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Caching is off, so each filter change fetches fresh content from the server.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b = true;
				if (url.startsWith("zhiliao://bookclass.do")) {
					if (titleAdapter.getSeclected(TITLE_TYPE_AGE)) {
						titleAdapter.setSeclected(TITLE_TYPE_AGE, false);
						playAnimHide(age_filter);
					}
					if (titleAdapter.getSeclected(TITLE_TYPE_THEME)) {
						titleAdapter.setSeclected(TITLE_TYPE_THEME, false);
						playAnimHide(theme_gridview);
					}
					// The clubId comes from the link's query; a missing or blank value shows a
					// parse-error toast instead of opening the detail screen.
					String clubId = (String) UriParse.parse(url).get("clubId");
					if (clubId != null && clubId.trim().length() != 0) {
						Intent detail = new Intent(CourseListActivity.this, JAPCourseDetailActivity.class);
						detail.putExtra("clubId", clubId);
						startActivity(detail);
					} else {
						ToastUtils.showShort(CourseListActivity.this, R.string.uri_parse_err);
					}
				} else if (url.startsWith("zhiliao://class/lists.do")) {
					String classId = (String) UriParse.parse(url).get("classId");
					if (classId != null && classId.trim().length() != 0) {
						Intent detail = new Intent(CourseListActivity.this, ClassListActivity.class);
						detail.putExtra("classId", classId);
						startActivity(detail);
					} else {
						ToastUtils.showShort(CourseListActivity.this, R.string.uri_parse_err);
					}
				} else {
					b = false;
				}
				return b;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String code = "errorCode=" + errorCode + "description=" + description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(code);
				// Reports the error details first, then replaces the page with the bundled 404
				// page.
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				return buildUrl(titleType, 0);
			}
		});

		webView.setOnCustomScroolChangeListener(new CustomWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Fires only when the top offset grows from a positive value, meaning the user is
				// scrolling down.
				if (oldt > 0 && t - oldt > 0) {
					if (titleAdapter.getSeclected(TITLE_TYPE_AGE)) {
						titleAdapter.setSeclected(TITLE_TYPE_AGE, false);
						playAnimHide(age_filter);
					}
					if (titleAdapter.getSeclected(TITLE_TYPE_THEME)) {
						titleAdapter.setSeclected(TITLE_TYPE_THEME, false);
						playAnimHide(theme_gridview);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * Keeps two kinds of state: selection is the active tab whose text is highlighted and
	 * underlined, and selected_array holds one panel-open flag per tab.
	 */
	private class TitleAdapter extends BaseAdapter {
		String[] array;
		int selection = -1;
		boolean[] selected_array;

		public TitleAdapter(String[] array) {
			super();
			this.array = array;
			// Sized from the title_array resource, which must hold at least three entries because
			// the TITLE_TYPE constants index positions 0–2.
			this.selected_array = new boolean[array.length];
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

		public int getSelection() {
			return selection;
		}

		public void setSeclection(int position) {
			this.selection = position;
		}

		public boolean getSeclected(int position) {
			return selected_array[position];
		}

		public void setSeclected(int position, boolean selected) {
			this.selected_array[position] = selected;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// The holder is stored as the row's tag so recycled rows skip the findViewById
				// lookups.
				convertView = LayoutInflater.from(CourseListActivity.this).inflate(R.layout.title_item_view, null);
				viewHolder = new ViewHolder();
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				viewHolder.line = convertView.findViewById(R.id.line);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text.setText(array[position]);

			if (selection == position) {
				viewHolder.text.setSelected(true);
				viewHolder.line.setVisibility(View.VISIBLE);
			} else {
				viewHolder.text.setSelected(false);
				viewHolder.line.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
			View line;
		}
	}

	/**
	 * Tracks only one selected theme position, used both for highlighting and by the title
	 * listener when it rebuilds a theme URL.
	 */
	private class ThemeAdapter extends BaseAdapter {
		String[] array;
		int selection = -1;

		public ThemeAdapter(String[] array) {
			super();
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

		public int getSelection() {
			return selection;
		}

		public void setSeclection(int position) {
			this.selection = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CourseListActivity.this).inflate(R.layout.theme_item_view, null);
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

	
	@Override
	public void networkCallback(CommunicationData cd) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		try {
			if (cd.error == 0) {
				ChildInfo ci = (ChildInfo) cd.get();
				if (ci == null) {
					ToastUtils.showShort(CourseListActivity.this, R.string.error_get_grade);
				} else {
					if (ci!= null && ci.errCode == 0) {
						ChildInfo.Result results = ci.results;
						// 上传成功
						SPUtils.put(this, "child_grade_upload_success", 1);
					} else {
						int errCode = ci.errCode;
						// TODO 服务端错误
					}
				}
			} else if (cd.error == 500) {
				ToastUtils.showShort(this, R.string.tip_network_overtime);
			} else if (cd.error == 501) {
				ToastUtils.showShort(this, R.string.tip_server_error);
			} else {
				ToastUtils.showShort(this, R.string.no_data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onFinish(int code, boolean success) {
		if (success) {
			this.grade = code;
			// buildUrl gets an explicit button id here, so the list loads correctly even though
			// setBtnSel updates selButton only afterwards. Example: 5003 gives btn_4 and then
			// "&grades=5003".
			webView.loadUrl(buildUrl(0, getSelId(grade)));
			setBtnSel(grade);
		}

	}

	/**
	 * Maps a grade code to its button id; any code outside 5001–5004 maps to btn_1, which means no
	 * grade filter.
	 */
	private int getSelId(int code) {
		int id = R.id.btn_1;
		switch (code) {
		case 5001:
			id = R.id.btn_2;
			break;
		case 5002:
			id = R.id.btn_3;
			break;
		case 5003:
			id = R.id.btn_4;
			break;
		case 5004:
			id = R.id.btn_5;
			break;

		default:
			id = R.id.btn_1;
			break;
		}
		return id;
	}

	/**
	 * Uses the same code-to-button mapping as getSelId, so the two must be changed together, and
	 * it clears the old highlight before setting the new one.
	 */
	private void setBtnSel(int code) {
		if (selButton != null) {
			selButton.setSelected(false);
		}
		switch (code) {
		case 5001:
			selButton = btn2;
			break;
		case 5002:
			selButton = btn3;
			break;
		case 5003:
			selButton = btn4;
			break;
		case 5004:
			selButton = btn5;
			break;

		default:
			selButton = btn1;
			break;
		}
		selButton.setSelected(true);
	}
}
