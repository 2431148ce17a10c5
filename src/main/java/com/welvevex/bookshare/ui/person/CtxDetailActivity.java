/*
 * Shows one text item in a web view and lets the user comment on it, mark it as a favourite and
 * share it. onCreate picks the page address and analytics tag from the type extra, wires the web
 * client through bindEvent, then loads the page and sets up the input box and buttons. Each action
 * has a builder that fills a CommentRequest or TopicRequest into a CommunicationData, and an
 * on-method that reads an ErrorCode1 or Topic reply and updates a toast, the icon or the page. The
 * favour button's drawable holds the state that decides whether a click favours or cancels, and
 * the redirect flag links a successful comment to a scroll once the page finishes loading.
 */
package com.welvevex.bookshare.ui.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.CustomWebView;
import com.selmetix.act.Topic;
import com.selmetix.act.TopicRequest;
import com.selmetix.comment.CommentRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ErrorCode1;
import com.selmetix.ui.CommunicationData;

public class CtxDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set after a successful comment so the next finished page load scrolls to the bottom;
	 * bindEvent resets it to false.
	 */
	boolean redirect = false;
	private CustomWebView bookDetailWebView;
	private ImageButton comment, favour;
	private EditText input;
	/**
	 * Both come from the intent extras; txtID is parsed as a long for every request, so it must
	 * hold a decimal number.
	 */
	String txtID, type;
	private String url;
	/**
	 * Base analytics tag chosen by type; the click events append 001, 002 or 003 to it.
	 */
	private String ACTIVITY_TAG;
	/**
	 * Share link base; the share builders append ?txtId= and the text id.
	 */
	public static final String WEIXIN_URL = "http://weixin.bookshare.example/weixin/ShowCtxText.do";

	/**
	 * Builds a comment request with edittype 1 for the given user, text and comment; the four
	 * CommentRequest builders here differ only in edittype (comment 1, favour 0, cancel 2, query
	 * 3) and in whether a comment is set.
	 */
	public CommunicationData comment(long userid,long textid, String txt) {
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 1;
		cr.params.userid = userid;
		cr.params.textid = textid;
		cr.params.comment = txt;
		return new CommunicationData(cr);
	}

	/**
	 * Success means a non-null ErrorCode1 with errCode 0; then the page's showComment script is
	 * called with the text id, redirect is set so the next finished load scrolls down, and the
	 * input is cleared.
	 */
	public void onComment(CommunicationData cd) {
		ErrorCode1 ec = null;
		try {
			ec = (ErrorCode1) cd.get();
			if (ec != null && ec.errCode == 0) {
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				bookDetailWebView.loadUrl("javascript: showComment(" + txtID
						+ ")");
				redirect = true;
				input.setText("");
			} else {
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if the cast or UI update threw, so the logged value may be null.
		Launcher.INSTANCE.LOG(ec);
	}

	public CommunicationData favour(long userID,long textid) {
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 0;
		cr.params.userid = userID;
		cr.params.textid = textid;

		return new CommunicationData(cr);
	}

	public void onFavour(CommunicationData cd) {
		ErrorCode1 ec = null;
		try {
			ec = (ErrorCode1) cd.get();
			if (ec != null && ec.errCode == 0) {
				// Shows the heart_selected_click drawable, which the favour click handler reads as
				// already favoured.
				favour.setImageResource(R.drawable.heart_selected_click);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(ec);
	}

	public CommunicationData favourQry(long userID,long textid) {
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 3;
		cr.params.userid = userID;
		cr.params.textid = textid;

		return new CommunicationData(cr);
	}

	/**
	 * errCode 0 shows heart_selected_click and 202 shows heart_selected; any other code or a null
	 * reply leaves the icon as the layout set it, and then a favour click matches neither branch
	 * and does nothing.
	 */
	public void onFavourQry(CommunicationData cd) {
		ErrorCode1 ec = null;
		try {
			ec = (ErrorCode1) cd.get();
			if (ec != null && ec.errCode == 0) {
				favour.setImageResource(R.drawable.heart_selected_click);
			} else if (ec != null && ec.errCode == 202) {
				favour.setImageResource(R.drawable.heart_selected);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		Launcher.INSTANCE.LOG(ec);
	}

	public CommunicationData favourCancel(long userID,long textid) {
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 2;
		cr.params.userid = userID;
		cr.params.textid = textid;

		return new CommunicationData(cr);
	}

	public void onFavourCancel(CommunicationData cd) {
		ErrorCode1 ec = null;
		try {
			ec = (ErrorCode1) cd.get();
			if (ec != null && ec.errCode == 0) {
				// Switching back to heart_selected makes the next click send a favour request.
				favour.setImageResource(R.drawable.heart_selected);
				Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(ec);
	}

	/**
	 * Asks for the share content of the given text id.
	 */
	public CommunicationData share(long txtID) {
		TopicRequest tr = new TopicRequest();
		tr.appType = 3;
		tr.params.contentid = txtID;

		return new CommunicationData(tr);
	}

	/**
	 * On errCode 0 the content picture is loaded first; whether it loads or fails, four identical
	 * ShareModules are built for the share sheet, carrying the bitmap only on success. A cancelled
	 * load shows nothing.
	 */
	public void onShare(CommunicationData cd) {
		Topic tp = null;
		try {
			tp = (Topic) cd.get();
			if (tp != null && tp.errCode == 0) {
				
				// Final copy so the anonymous listener can read the reply.
				final Topic topic = tp;
				ImageLoader.getInstance().loadImage(tp.results.contentpicture, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						// txtID here is the String field, giving for example WEIXIN_URL?txtId=42.
						String weixin_url = WEIXIN_URL + "?txtId=" + txtID;

						ShareModule weChat = new ShareModule(topic.results.contenttitle, null,
								null, topic.results.sharecontent, null, weixin_url);

						ShareModule weChatTimeLine = new ShareModule(topic.results.contenttitle,
								null, null, topic.results.sharecontent, null, weixin_url);

						ShareModule weibo = new ShareModule(topic.results.contenttitle, null, null,
								topic.results.sharecontent, null, weixin_url);

						ShareModule qq = new ShareModule(topic.results.contenttitle, null, null,
								topic.results.sharecontent, null, weixin_url);

						ShareUtils.showShare(CtxDetailActivity.this.getApplicationContext(),
								weChat, weChatTimeLine, weibo, qq, null);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						String weixin_url = WEIXIN_URL + "?txtId=" + txtID;

						ShareModule weChat = new ShareModule(topic.results.contenttitle, null,
								null, topic.results.sharecontent, arg2, weixin_url);

						ShareModule weChatTimeLine = new ShareModule(topic.results.contenttitle,
								null, null, topic.results.sharecontent, arg2, weixin_url);

						ShareModule weibo = new ShareModule(topic.results.contenttitle, null, null,
								topic.results.sharecontent, arg2, weixin_url);

						ShareModule qq = new ShareModule(topic.results.contenttitle, null, null,
								topic.results.sharecontent, arg2, weixin_url);

						ShareUtils.showShare(CtxDetailActivity.this.getApplicationContext(),
								weChat, weChatTimeLine, weibo, qq, null);			
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
				
			} else {
				ToastUtils.showShort(this, R.string.share_failed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(tp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctx_detail);
		baseInitViews();
		txtID = getIntent().getStringExtra("txtID");
		type = getIntent().getStringExtra("type");
		// Only types 0 and 1 are handled; for any other or a missing type, url, the title and
		// ACTIVITY_TAG stay unset.
		if (type != null) {
			if (type.equals("0")) {// 资讯
				// The page address carries the current session userID, which the code treats as
				// logged out when it is 0.
				url = "http://203.0.113.11/ctx/info/detail.do?txtID=" + txtID + "&userID=" + Connection.INSTANCE.session.userID;
				ACTIVITY_TAG = "001001004002";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.ctx_info);
			} else if (type.equals("1")) {// 图书推荐
				url = "http://203.0.113.11/ctx/recommend/detail.do?txtID=" + txtID + "&userID=" + Connection.INSTANCE.session.userID;
				ACTIVITY_TAG = "001001004004";
				setActivityTag(ACTIVITY_TAG);
				setBannerTitle(R.string.ctx_recommend);
			}
		}

		bookDetailWebView = (CustomWebView) findViewById(R.id.bookDetailWebView);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		// Must run after the web view lookup and before loadUrl, so the client and settings are in
		// place for the first load.
		bindEvent();

		if (url != null) LogUtils.e("TAG", url);
		bookDetailWebView.loadUrl(url);

		// 输入框
		input = (EditText) findViewById(R.id.input);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);// 设置输入法按钮样式
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done with blank text only shows a hint; otherwise the keyboard is hidden and a
				// comment request is built from the untrimmed text.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					AnalysisUtils.onEvent(CtxDetailActivity.this, ACTIVITY_TAG + "001");
					if (input.getText().toString().trim().equals("")) {
						ToastUtils.showShort(CtxDetailActivity.this,R.string.need_comment);
						return true;
					}
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
					}
					comment(Connection.INSTANCE.session.userID,Long.parseLong(txtID), input.getText().toString());
					return true;
				}
				return false;
			}
		});

		// 输入框
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 这里增加判断用户是否已经登陆的处理
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// A logged-out user who focuses the box is sent to LoginActivity with
						// from=0 and this screen closes.
						if (Connection.INSTANCE.session.userID == 0 && hasFocus) {
							Intent intent = new Intent(CtxDetailActivity.this, LoginActivity.class);
							intent.putExtra("from", 0);
							startActivity(intent);
							finish();
						}
					}
				});
		// 分享
		comment = (ImageButton) findViewById(R.id.comment);
		// This button, with id comment, starts sharing.
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalysisUtils.onEvent(CtxDetailActivity.this, ACTIVITY_TAG + "002");
				share(Long.parseLong(txtID));
			}
		});

		// 收藏
		favour = (ImageButton) findViewById(R.id.favour);
		// Queries the favourite state once at start so the icon reflects it before any click.
		favourQry(Connection.INSTANCE.session.userID, Long.parseLong(txtID));
		favour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalysisUtils.onEvent(CtxDetailActivity.this, ACTIVITY_TAG + "003");
				// Compares drawable constant states to tell which heart is shown; the
				// heart_selected_click state sends a cancel, heart_selected a favour.
				if (Connection.INSTANCE.session.userID == 0) {
					Intent intent = new Intent(CtxDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("from", 0);
					startActivity(intent);
					finish();
				} else if (favour.getDrawable().getConstantState()
						.equals(getResources().getDrawable(R.drawable.heart_selected_click)
								.getConstantState())) {// 已收藏
					favourCancel(Connection.INSTANCE.session.userID, Long.parseLong(txtID));
				} else if (favour.getDrawable().getConstantState()
						.equals(getResources().getDrawable(R.drawable.heart_selected)
								.getConstantState())) {// 未收藏
					favour(Connection.INSTANCE.session.userID, Long.parseLong(txtID));
				}
			}
		});
	}
	
	@SuppressLint( "SetJavaScriptEnabled" )
	private void bindEvent() {
		// Cleared on each bind so a freshly bound page does not jump to the bottom.
		redirect = false;
		back_btn.setOnClickListener(this);
		// No cache, so each load, including the reload after a comment, fetches from the server.
		bookDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		bookDetailWebView.getSettings().setJavaScriptEnabled(true);
		bookDetailWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		bookDetailWebView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// After a comment, scrolls far beyond any page height to reach the end.
				if (redirect)
					view.scrollTo(0, 100000000);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True tells the WebView not to load the link itself; zhiliao detail links are
				// always consumed, even without a query.
				boolean ret_val = true;
				if (url.startsWith("zhiliao://detail.do")) {
					String bookid = null, flag = null;
					if (url.contains("?")) {
						String string = url.split("\\?")[1];
						String[] strings = string.split("&");
						if (strings[0].contains("=")) {
							bookid = strings[0].split("=", -1)[1];
						}
						if (strings.length > 1 && strings[1].contains("=")) {
							flag = strings[1].split("=")[1];
						}
						Intent detail = new Intent(CtxDetailActivity.this,DetailActivity.class);
						detail.putExtra("bookid", bookid);
						detail.putExtra("flag", flag);
						// The user id is passed as a string, for example "0" when logged out.
						detail.putExtra("userid", Connection.INSTANCE.session.userID + "");
						startActivity(detail);
					}
				} else {
					ret_val = super.shouldOverrideUrlLoading(view, url);
				}
				return ret_val;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				String msg = "errorCode=" + errorCode + "description="
						+ description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(msg);
				// Replaces the failed page with a bundled 404 page after reporting the error
				// details.
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// 按当前用户重新生成地址
				if (type != null) {
					if (type.equals("0")) {// 资讯
						url = "http://203.0.113.11/ctx/info/detail.do?txtID=" + txtID + "&userID=" + Connection.INSTANCE.session.userID;
					} else if (type.equals("1")) {// 图书推荐
						url = "http://203.0.113.11/ctx/recommend/detail.do?txtID=" + txtID + "&userID=" + Connection.INSTANCE.session.userID;
					}
				}
				// For a type other than 0 or 1 this returns the url field unchanged, possibly
				// null.
				return url;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
