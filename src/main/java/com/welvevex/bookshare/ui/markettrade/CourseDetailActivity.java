package com.welvevex.bookshare.ui.markettrade;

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

import com.jalravo.im.base.UserManager;
import com.king.photo.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.share.ShareModule;
import com.welvevex.bookshare.share.ShareUtils;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.util.UriParse;
import com.welvevex.bookshare.view.CustomWebView;
import com.welvevex.bookshare.view.PhotoOriginPickWindow;
import com.selmetix.act.Topic;
import com.selmetix.act.TopicRequest;
import com.selmetix.comment.CommentRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ErrorCode1;
import com.selmetix.ui.CommunicationData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 文本详情
 * 
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
	private CustomWebView bookDetailWebView;
	private String ACTIVITY_TAG = "001001009002";
	private EditText input;
	private ImageButton comment;
	private ImageButton favour;
	String txtID;
	private String url;
	
	boolean redirect = false;

	/**
	 * Fills a comment request carrying the text. The four CommentRequest builders here differ only
	 * in edittype and in whether comment text is set; all use appType 3 and commenttype 1.
	 */
	public CommunicationData comment(long userid, long textid, String txt){
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 1;
		cr.params.userid = userid;
		cr.params.textid = textid;
		cr.params.comment = txt;
		cr.params.commenttype = 1;
		
		return new CommunicationData(cr);
	}
	
	/**
	 * errCode 0 counts as success. Any other code, a null result, or an exception from get() or
	 * the cast shows the failure toast. Launcher logging runs in every case, even with ec still
	 * null.
	 */
	public void onComment(CommunicationData cd) {
		ErrorCode1 ec = null;
		try{
			ec = (ErrorCode1) cd.get();
			if(ec!=null&&ec.errCode==0){
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				//刷新webview
				bookDetailWebView.loadUrl("javascript: showComment("+txtID+")");
				redirect = true;
				input.setText("");
			}else{
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
		}
		Launcher.INSTANCE.LOG(ec);
	}
	
	public CommunicationData favour(long userID, long textid){
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 0;
		cr.params.userid = userID;
		cr.params.textid = textid;
		cr.params.commenttype = 1;
		
		return new CommunicationData(cr);
	}
	
	/**
	 * On errCode 0 the icon becomes heart_selected_click, which the click handler reads as already
	 * favoured. An exception here only prints its stack trace, with no toast.
	 */
	public void onFavour(CommunicationData cd) {
		ErrorCode1 ec = null;
		try{
			ec = (ErrorCode1) cd.get();
			if(ec!=null&&ec.errCode==0){
				favour.setImageResource(R.drawable.heart_selected_click);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(ec);
	}
	
	public CommunicationData favourQry(long userID, long textid){
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 3;
		cr.params.userid = userID;
		cr.params.textid = textid;
		cr.params.commenttype = 1;
		
		return new CommunicationData(cr);
	}
	
	/**
	 * Sets the starting icon: errCode 0 gives heart_selected_click and 202 gives heart_selected.
	 * Any other code, a null result or an exception leaves the icon unchanged, and a later favour
	 * click then matches neither drawable and sends nothing.
	 */
	public void onFavourQry(CommunicationData cd) {
		ErrorCode1 ec = null;
		try{
			ec = (ErrorCode1) cd.get();
			if(ec!=null&&ec.errCode==0){
				favour.setImageResource(R.drawable.heart_selected_click);
			}else if(ec!=null&&ec.errCode==202){
				favour.setImageResource(R.drawable.heart_selected);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(ec);
	}
	
	public CommunicationData favourCancel(long userID, long textid){
		CommentRequest cr = new CommentRequest();
		cr.appType = 3;
		cr.params.edittype = 2;
		cr.params.userid = userID;
		cr.params.textid = textid;
		cr.params.commenttype = 1;
		
		return new CommunicationData(cr);
	}
	
	/**
	 * Success switches the icon back to heart_selected, so the next click adds the favourite
	 * again.
	 */
	public void onFavourCancel(CommunicationData cd) {
		ErrorCode1 ec = null;
		try{
			ec = (ErrorCode1) cd.get();
			if(ec!=null&&ec.errCode==0){
				favour.setImageResource(R.drawable.heart_selected);
				Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(ec);
	}
	
	/**
	 * Builds a topic request with txtID as contentid; onShare uses the returned title, share text
	 * and picture.
	 */
	public CommunicationData share(long txtID) {
		TopicRequest tr = new TopicRequest();
		tr.appType = 3;
		tr.params.contentid = txtID;
		return new CommunicationData(tr);
	}
	
	public void onShare(CommunicationData cd) {
		Topic tp = null;
		try {
			tp = (Topic) cd.get();
			if (tp != null && tp.errCode == 0) {
				final Topic topic = tp;
				//加载分享图片
				ImageLoader.getInstance().loadImage(tp.results.contentpicture, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						//设置微信网页链接地址
						String weixin_url = WEIXIN_URL+"?txtId="+txtID;
						
						ShareModule weChat = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, null, weixin_url);
						ShareModule weChatTimeLine = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, null, weixin_url);
						ShareModule weibo = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, null, weixin_url);
						ShareModule qq = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, null, weixin_url);
						ShareUtils.showShare(getApplicationContext(), weChat, weChatTimeLine, weibo, qq,null);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						//设置微信网页链接地址
						String weixin_url = WEIXIN_URL+"?txtId="+txtID;
						
						ShareModule weChat = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, loadedImage, weixin_url);
						ShareModule weChatTimeLine = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, loadedImage, weixin_url);
						ShareModule weibo = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, loadedImage, weixin_url);
						ShareModule qq = new ShareModule(topic.results.contenttitle, null, null, topic.results.sharecontent, loadedImage, weixin_url);
						ShareUtils.showShare(getApplicationContext(), weChat, weChatTimeLine, weibo, qq,null);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				
			} else {
				// A null Topic or a nonzero errCode shows the share-failed toast; an exception is
				// only printed.
				ToastUtils.showShort(this, R.string.share_failed);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Launcher.INSTANCE.LOG(tp);
	}

	private View container;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_coursedetail);
		baseInitViews();
		
		// The id arrives under the clubId extra and falls back to "1". Later code passes it to
		// Long.parseLong, so it must be a decimal number.
		txtID = getIntent().getStringExtra("clubId");
		if(txtID==null){
			txtID = "1";
		}
		// The session userID is read once here; 0 is what the handlers below treat as not logged
		// in. getUrl in the web client rebuilds this address with the current session id instead.
		url = "http://203.0.113.1/list/allbook/bookclass.do?clubId=" + txtID + "&userId=" + Connection.INSTANCE.session.userID;
		
		setActivityTag(ACTIVITY_TAG);
		
		bookDetailWebView = (CustomWebView) findViewById(R.id.bookDetailWebView);
		
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		container = findViewById(R.id.rl_container);
		// bindEvent runs before loadUrl so the custom client handles the first page and its links.
		bindEvent();
		LogUtils.e("TAG", url);
		bookDetailWebView.loadUrl(url);
		
		input = (EditText) findViewById(R.id.input);
		
		input.setImeOptions(EditorInfo.IME_ACTION_DONE); 
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					// Blank or whitespace-only text is rejected with a toast, and the Done action
					// is still consumed.
					if (input.getText().toString().trim().equals("")) {
						ToastUtils.showShort(CourseDetailActivity.this, R.string.need_comment);
						return true;
					}
					
					//隐藏虚拟键盘
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);  
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
	
					//评论
					comment(Connection.INSTANCE.session.userID, Long.parseLong(txtID), input.getText().toString());
					
					return true;
				}
				return false;
			}
		});
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the input while the session userID is 0 opens login with from=10, the
				// same extra used by the other login redirects in this class.
				if (Connection.INSTANCE.session.userID == 0 && hasFocus) {
					Intent intent;
					intent = new Intent(CourseDetailActivity.this, LoginActivity.class);
					intent.putExtra("from", 10);
					startActivity(intent);
				}
			}
		});
		
		comment = (ImageButton) findViewById(R.id.comment);
		// The button held in the field named comment starts sharing, not commenting.
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // 分享
				share(Long.parseLong(txtID));
			}
		});
		
		favour = (ImageButton) findViewById(R.id.favour);
		//favour图标设置
		favourQry(Connection.INSTANCE.session.userID, Long.parseLong(txtID));
		favour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Connection.INSTANCE.session.userID == 0) {
					Intent intent;
					intent = new Intent(CourseDetailActivity.this, LoginActivity.class);
					intent.putExtra("from", 10);
					startActivity(intent);
				} else {
					// Favour state is read back from the displayed drawable by comparing constant
					// states. heart_selected_click means favoured, so a click cancels;
					// heart_selected means not favoured, so a click adds.
					if(favour.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.heart_selected_click).getConstantState())){
						favourCancel(Connection.INSTANCE.session.userID, Long.parseLong(txtID));
					}else if(favour.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.heart_selected).getConstantState())){
						favour(Connection.INSTANCE.session.userID, Long.parseLong(txtID));
					}
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEvent() {
		// This is the only reset of redirect; onComment sets it true after a successful comment.
		redirect = false;
		back_btn.setOnClickListener(this);
		WebSettings webSettings = bookDetailWebView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//启用javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		bookDetailWebView.setWebViewClientEx(new CustomWebView.WebViewClientEx() {
			@Override
			public void onPageFinished(WebView webView, String url){
				if(redirect){
					// A very large y offset scrolls to the bottom of the page.
					webView.scrollTo(0,100000000);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if (url.startsWith("zhiliao://detail.do")) {
					String bookid = null;
					String flag = null;
					// A detail link without "?" opens nothing but is still reported as handled,
					// because control reaches the final return true.
					if (url.contains("?")) {
						// 获取链接中的数据部分
						String str = url.split("\\?")[1];
						if (str.contains("&")) {
							String[] array = str.split("&");
							// 获取bookid
							if (array[0].contains("=")) {
								bookid = array[0].split("=")[1];
							}
							// 获取flag
							if (array.length > 1 && array[1].contains("=")) {
								flag = array[1].split("=")[1];
							}
						} else if (str.contains("=")) {
							// With a single pair, the limit -1 keeps a trailing empty value, so
							// "bookid=" gives an empty bookid.
							bookid = str.split("=", -1)[1];
						}
						// 跳转到图书详情
						Intent i = new Intent(CourseDetailActivity.this, DetailActivity.class);
						i.putExtra("bookid", bookid);
						i.putExtra("flag", flag);
						i.putExtra("userid", Connection.INSTANCE.session.userID+"");
						startActivity(i);
					}
				}
				// 点击上传习作
				else if(url.startsWith("zhiliao://uploadworks.do"))
				{
					AnalysisUtils.onEvent(CourseDetailActivity.this, ACTIVITY_TAG + "001");
					// This login check reads UserManager, while the rest of the class reads the
					// Connection session.
					if (UserManager.Instance().getUserId() == 0) {
						Intent intent = new Intent(CourseDetailActivity.this, LoginActivity.class);
						intent.putExtra("from", 10);
						startActivity(intent);
					}else{	
						// The same file name is passed to PhotoOriginPickWindow.onActivityResult
						// in onActivityResult.
						PhotoOriginPickWindow.showPhotoPopup(CourseDetailActivity.this, "one_course.jpg", container);
					}
				}
				//点击活动
				else if(url.startsWith("zhiliao://bookclub.do"))
				{
					HashMap<String, String> map = UriParse.parse(url);
					// 文本编号
					String textId = map.get("txtId");
					
					Intent intent = new Intent(CourseDetailActivity.this, CourseShowFilterActivity.class);
					// The textId extra is added only when the link carries a non-empty txtId.
					if (textId != null && textId.length() > 0) {
						intent.putExtra("textId", textId);
					}
					startActivity(intent);
				}
				//点击在线辅导
				else if(url.startsWith("zhiliao://onlineguide.do"))
				{
					Intent intent = new Intent(CourseDetailActivity.this, OnlineLoadingActivity.class);
					// Uses this activity's own txtID rather than a value taken from the link.
					if (txtID != null && txtID.length() > 0) {
						intent.putExtra("textId", txtID);
					}
					startActivity(intent);
				}
				//点击查看学习心得
				else if(url.startsWith("zhiliao://showdetail.do"))
				{
					HashMap<String, String> map = UriParse.parse(url);
					// 参加活动编号
					String showId = map.get("showId");
					Intent intent = new Intent(CourseDetailActivity.this, JAPCourseShowDetailActivity.class);
					intent.putExtra("showId", showId);
					startActivity(intent);
					
					// This branch and the theme-label branch close this detail screen after
					// opening the next one.
					finish();
				} else if (url.startsWith("zhiliao://themelabel.do")) {
					HashMap<String, String> map = UriParse.parse(url);
					// 年级
					String grades = map.get("grades");
					// 主题标签
					String name = map.get("name");
					String type = map.get("type");
					String utf8 = null;
					try {
						// If decoding throws, utf8 stays null and the name extra is passed as
						// null.
						utf8 = URLDecoder.decode(name, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(CourseDetailActivity.this, CourseListActivity.class);
					intent.putExtra("grades", grades);
					intent.putExtra("name", utf8);
					intent.putExtra("type", type);
					startActivity(intent);
					
					finish();
				} else {
					// Links not matched above go to the base client, whose return value decides
					// whether the WebView loads them.
					return super.shouldOverrideUrlLoading(webView, url);
				}
				
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String msg = "errorCode=" + errorCode + "description=" + description + "failingUrl=" + failingUrl;
				AnalysisUtils.onReceivedError(msg);
				view.loadUrl("file:///android_asset/html/404.html");
			}

			@Override
			public String getUrl() {
				// Rebuilt on each call, so it reflects a login that happened after onCreate,
				// unlike the url field.
				return "http://203.0.113.1/list/allbook/bookclass.do?clubId=" + txtID + "&userId=" + Connection.INSTANCE.session.userID;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 返回
			onBackPressed();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The address built at creation, with the user id read then, is reloaded before the
		// activity closes.
		bookDetailWebView.loadUrl(url);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 101 is the request code used below when starting the publish screen. Returning from it
		// calls the page's showWorks with the current user and text ids, whatever the result code.
		if (requestCode == 101) {
			bookDetailWebView.loadUrl("javascript: showWorks("+UserManager.Instance().getUserId()+","+txtID+")");
		} else {
			// Any other result goes to the photo picker. A publish screen opens if the picker
			// returned a path or Bimp already holds selected bitmaps, so filePath may be null.
			String path = PhotoOriginPickWindow.onActivityResult(this, "one_course.jpg", requestCode, resultCode, data);
			if (path != null || Bimp.tempSelectBitmap.size() > 0) {
				Intent intent = new Intent(this, JAPCoursePublishActivity.class);
				intent.putExtra("filePath", path);
				intent.putExtra("textId", Long.parseLong(txtID));
				startActivityForResult(intent, 101);
			}
		}
	}
	
	/**
	 * 分享调用微信、朋友圈url
	 */
	public static final String WEIXIN_URL = "http://share.example/weixin/ShowCtxText.do";
}
