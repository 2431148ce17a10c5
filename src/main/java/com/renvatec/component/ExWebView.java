/*
 * Keeps one shared WebView that screens move between containers, and turns taps on in-page links
 * into calls on a Java Transition object. init must run first to build the view; attachView
 * re-parents it, and the load methods post loadUrl to the main thread. A tapped link is split into
 * a host and a query: the host is looked up in the table that addTransition builds, and the query
 * fills a TransArgs by reflection. The page client hides the view while a page loads, then shows
 * it, runs the registered CallBack and restores the saved scroll offset.
 */
package com.renvatec.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welvevex.bookshare.ui.base.BaseFragmentActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One enum constant holds the view, URL, callback and transition table for the whole process.
 */
public enum ExWebView {
	INSTANCE;

	private Web webView;
	private String URL;
	private Context context;
	private CallBack callback;

	private Transition trans;
	/**
	 * Built by addTransition; maps a link host such as detail.do to the Transition method run for
	 * it.
	 */
	private Map<String, Method> transMethods;
	/**
	 * Last positive scroll offset, saved by Web.onScrollChanged and reapplied in onPageFinished,
	 * so a reload returns to the same place; it starts at the top.
	 */
	private int position = 0;
	
	public void attachView(View v) {
		// A View can have only one parent, so the shared view leaves its old container first;
		// removeAllViews also drops that container's other children.
		if(this.webView != null && this.webView.getParent() != null){
			((ViewGroup)this.webView.getParent()).removeAllViews();
		}
		((ViewGroup)v).addView(INSTANCE.webView);
		Log.e("debug", "attachView " + v + " " + this.webView.getParent());
	}

	public void addListener(CallBack callback) {
		this.callback = callback;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	/**
	 * Posting to the main looper lets any thread ask for a load, since WebView calls belong on the
	 * UI thread; the page loads after this returns.
	 */
	public void loadNotify(final String URL) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(URL);
			}
		});
	}

	public void loadNotify() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(ExWebView.this.URL);
			}
		});
	}

	/**
	 * The callback stays for later loads too, until it is replaced, because onPageFinished reads
	 * the field on every load.
	 */
	public void loadNotify(final CallBack callback) {
		this.callback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(URL);
			}
		});
	}

	/**
	 * Clearing the callback means finishing this load runs no CallBack.
	 */
	public void loadAsync() {
		this.callback = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(URL);
			}
		});
	}

	/**
	 * Pairs with no = are skipped and a repeated key keeps its last value, so a=1&b&a=2 gives
	 * {a=2}; both sides are URL-decoded, and a null query gives an empty map.
	 */
	private Map<String, String> splitQuery(String query) {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		if (query == null)
			return query_pairs;
		String[] pairs = query.split("&");
		try {
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				if (idx < 0) continue;
				query_pairs.put(URLDecoder.decode(pair.substring(0, idx),
						"UTF-8"),
						URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return query_pairs;
	}

	/**
	 * Sets each declared field of z from the query value of the same name, or null when the key is
	 * absent, so every field must be a String; with no query it returns null, and the Transition
	 * method then receives null.
	 */
	private <T> T parseArgs(Class<T> z, URL u) {
		if (u.query == null)
			return null;
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;

		Map<String, String> kv = splitQuery(u.query);
		T obj = null;
		try {
			obj = z.newInstance();
			Field[] fs = z.getDeclaredFields();
			for (Field f : fs) {
				String v = kv.get(f.getName());
				f.setAccessible(true);
				f.set(obj, v);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Each call replaces the target and the whole table; the methods are looked up once here
	 * rather than on each tap.
	 */
	public void addTransition(Transition trans) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = TransArgs.class;
		this.trans = trans;
		this.transMethods = new LinkedHashMap<String, Method>();
		try {
			Method m = Transition.class.getDeclaredMethod("more_do", parameterTypes);
			transMethods.put("more.do",
					Transition.class.getDeclaredMethod("more_do", parameterTypes));
			transMethods.put("hotav.do",
					Transition.class.getDeclaredMethod("hot_do", parameterTypes));
			transMethods.put("apphelp.do",
					Transition.class.getDeclaredMethod("help_do", parameterTypes));
			transMethods.put("detail.do",
					Transition.class.getDeclaredMethod("detail_do", parameterTypes));
			transMethods.put("borrowaddress.do",
					Transition.class.getDeclaredMethod("addr_do", parameterTypes));
			transMethods.put("send.do",
					Transition.class.getDeclaredMethod("send_do", parameterTypes));
			transMethods.put("publish.do",
					Transition.class.getDeclaredMethod("publish_do", parameterTypes));
			transMethods.put("search.do",
					Transition.class.getDeclaredMethod("search_do", parameterTypes));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The trailing comments name the link host that selects each method; other_do has no entry in
	 * the table.
	 */
	public interface Transition {
		public void more_do(TransArgs args);		//more.do

		public void hot_do(TransArgs args);			//hotav.do

		public void help_do(TransArgs args);		//apphelp.do

		public void detail_do(TransArgs args);		//detail.do

		public void addr_do(TransArgs args);		//borrowaddress.do

		public void send_do(TransArgs args);		//send.do



		public void publish_do(TransArgs args);		//publish.do

		public void search_do(TransArgs args);		//search.do

		public void other_do(TransArgs args);
	}

	/**
	 * Field names match query keys, so bookid=5&flag=1 sets bookid and flag and leaves the other
	 * fields null.
	 */
	public static class TransArgs {
		String type;
		String userid;
		String bookid;
		String holdid;
		String flag;
	}

	public interface CallBack {
		public void onCallBack();
	}

	private class URL {
		public String host;
		public String query;

		public URL(String URL) {
			// The host is the text after the 10-character scheme prefix, up to the first ? when it
			// lies past index 0; so a link ending detail.do?bookid=5 gives host detail.do and
			// query bookid=5, and a link with no ? leaves query null.
			int pos = URL.indexOf('?');
			if (pos > 0) {
				this.host = URL.substring(URL.indexOf("zhiliao://") + 10, pos);
				this.query = URL.substring(pos + 1);
			} else {
				this.host = URL.substring(URL.indexOf("zhiliao://") + 10);
			}
			Log.e("debug",  host + "     " + query);
		}
	}

	/**
	 * Only the first call builds the view and keeps its context; later calls do nothing, even with
	 * a different context.
	 */
	public void init(Context context) {
		if (webView == null) {
			this.context = context;
			webView = new Web(context);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setInitialScale(0);
			webView.setVisibility(View.VISIBLE);
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.setInitialScale(1);

			// MATCH_PARENT width and WRAP_CONTENT height with weight 0, for a LinearLayout parent.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1,
					-2, 0);
			webView.setLayoutParams(param);

			webView.setWebViewClient(new WebViewClient() {
				// No link is loaded in the WebView itself: the host picks the method and the query
				// supplies its argument. An unknown host gives a null method whose call throws,
				// and the catch only prints the exception.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogUtils.e(context.getClass().getName(), url);
					try {
						URL u = new URL(url);
						Method m = transMethods.get(u.host);
						m.invoke(trans, parseArgs(TransArgs.class, u));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				// Ends the activity's loading state, reports the error text to analytics and shows
				// the bundled 404 page; context must be a BaseFragmentActivity or the cast throws.
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					((BaseFragmentActivity) context).loadSuccess();
					String msg = "errorCode=" + errorCode + "description="
							+ description + "failingUrl=" + failingUrl;
					AnalysisUtils.onReceivedError(msg);
					view.loadUrl("file:///android_asset/html/404.html");
				}
				
				// The view stays invisible from here until onPageFinished shows it again.
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Log.e("debug", "onPageStarted " + url);
					webView.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.e("debug", "onPageFinished " + url + " " + webView.getParent());
					webView.setVisibility(View.VISIBLE);
					if(callback != null) callback.onCallBack();
					view.scrollTo(0, position);
				}
			});
			webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					int w = webView.getWidth();
					int h = webView.getHeight();
					Log.e("debug", "onLayoutChange " + w + "  " + h);
				}
			});
		}
	}
	
	
	/**
	 * Inner rather than static, so it can write the enum's position; it works through the outer
	 * webView field, which holds this same instance.
	 */
	public class Web extends WebView{
		
		public Web(Context context) {
			super(context);
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			webView.setVisibility(View.VISIBLE);
			webView.buildLayer();
			webView.invalidate();
			int h1 = ((View)webView.getParent()).getHeight();
			int h2 = webView.getHeight();
			Log.e("debug", "onAttachedToWindow " + h1 + "  " + h2);
		}
		
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// remember the last non-zero scroll offset so it can be restored after reload
			if(webView.getScrollY() > 0){
				position = webView.getScrollY();
			}
		}
		
	}
}
