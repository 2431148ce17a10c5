/*
 * Shows one book, taken from the intent or from an ISBN lookup, and lets the signed-in user
 * publish it, then routes the user onward from the server's answer. listbook and publish only
 * build request objects and start the loading indicator; the JAPBookViewActivity subclass posts
 * them and delivers each response to onListbook or onPublish on the handler's thread. After a
 * publish that succeeds or returns 301, the from and actID extras decide where to go next. When
 * actID is positive, getNextStep asks the server for the next activity step, and networkCallback
 * either opens that step's screen through goNextStep or shows a reason and returns home.
 */
package com.welvevex.bookshare.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.ui.home.bd.ActAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActBooksActivity;
import com.welvevex.bookshare.ui.home.bd.ActCodeActivity;
import com.welvevex.bookshare.ui.home.bd.ActIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ActOnlineAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActSummaryActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.book.ListOfBookRequest;
import com.selmetix.book.ListOfBooks;
import com.selmetix.book.PublishBook;
import com.selmetix.book.PublishBookRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class BookViewActivity extends BaseActivity implements
		View.OnClickListener, NetworkUtils.NetworkCallbackInterface {
	/**
	 * Passed to setActivityTag and used as the prefix of analytics event ids: the back button
	 * appends "001" and submit appends "002".
	 */
	private String ACTIVITY_TAG = "001001002004";
	/**
	 * Filled from the "book" or "ISBN" extra. publish reads its id, so it must be set before the
	 * user can submit.
	 */
	private SearchBookInfo mBook;
	private ImageView mIvIcon;
	private TextView mTvTitle;
	private TextView mTvPrice;
	private TextView mTvContent;
	private Button mBtSubmit;
	/**
	 * Caller code read from the extras, defaulting to 0. It is used only when actID is not
	 * positive: 2 or 0 open MainActivity, 9 opens TaskActivity, and any other value leaves the
	 * user on this screen.
	 */
	private int from;
	/**
	 * Defaults to 0 when the extra is missing. A positive value means this publish is a step of an
	 * activity, so success or failure continues with getNextStep(actID, 4).
	 */
	private long actID;
	/**
	 * Set only by a successful onListbook, from the ISBN lookup's single book and its book list.
	 */
	private ListOfBooks.Result.ResponseBookInfo_Book onebook;
	private ListOfBooks.Result.ResponseBookInfo_Book[] books;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookview);
		// findViews and initBtn use back_btn and banner helpers from BaseActivity, so they run
		// after the layout and the base views are set up.
		baseInitViews();////在baseactivity中
		findViews();
		initBtn();
		// 获取传递过来的数据 包装成bean类
		
		if (getIntent().hasExtra("book")) {
			LogUtils.e("BookViewActivity hasExtra bookname search");
			mBook = getIntent().getParcelableExtra("book");
			updateToView();
		} else if (getIntent().hasExtra("ISBN")) {
			LogUtils.e("BookViewActivity hasExtraISBN");
			mBook = getIntent().getParcelableExtra("ISBN");
			updateToView();
		}
		
		// The extras are read again here so that from and actID are set no matter which book extra
		// was present. Missing keys yield 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			from = bundle.getInt("from",0);
			actID = bundle.getLong("actID",0);
		}
	}
	


	private void findViews() {
		///baseActivity
		setActivityTag(ACTIVITY_TAG);
		setBannerTitle(R.string.book_publish);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);

		mIvIcon = (ImageView) findViewById(R.id.iv_book_icon);
		mTvTitle = (TextView) findViewById(R.id.tv_book_title);
		mTvPrice = (TextView) findViewById(R.id.tv_book_price);
		mTvContent = (TextView) findViewById(R.id.tv_book_intro_content);
		mBtSubmit = (Button) findViewById(R.id.tv_book_submit);
	}

	private void initBtn() {
		back_btn.setOnClickListener(this);
		mBtSubmit.setOnClickListener(this);
	}


	
	
	
	/**
	 * Builds an ISBN search request with appType 3. Nothing is sent here; the overriding listbook
	 * in JAPBookViewActivity posts the returned request.
	 */
	public CommunicationData listbook(String isbn) {
		startLoad();
		
		ListOfBookRequest lbr = new ListOfBookRequest();
		lbr.appType = 3;		
		lbr.params.searchType = ListOfBookRequest.Param.BookInfoType.ISBN;
		lbr.params.isbn = isbn;
		
		return new CommunicationData(lbr);
	}
	
	/**
	 * A failed cast is only printed and leaves lb null, which shows the failure toast. With
	 * errCode 0 the lookup result replaces the views' text; any other errCode only hides the
	 * loading indicator.
	 */
	public void onListbook(CommunicationData cd) {
		
		loadSuccess();
		
		ListOfBooks lb = null;
		try {
			lb = (ListOfBooks) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (lb == null) {
			ToastUtils.showShort(BookViewActivity.this, R.string.publish_failed);
		} else {
			Launcher.INSTANCE.LOG(lb);
			if (lb.errCode == 0) {
				onebook = lb.results.book;
				books = lb.results.bookList;
				LogUtils.e("books.length"+books.length);
				LogUtils.e("onebook:"+onebook.toString());
				LogUtils.e("bookList:" + books.toString());
				updateToViewFromISBN();
			} 
		}
	}
	

	/**
	 * Publishes by ISBN using mBook's id and the current user's id; as with listbook, the subclass
	 * override sends the request.
	 */
	public CommunicationData publish() {
		startLoad();
		
		PublishBookRequest pbr = new PublishBookRequest();
		pbr.appType = 3;		
		pbr.params.type = PublishBookRequest.Param.AddBookType.ISBN;
		pbr.params.bookId = mBook.getId();
		pbr.params.userID = UserManager.Instance().getUserId();
		
		return new CommunicationData(pbr);
	}
	
	public void onPublish(CommunicationData cd) {
		
		loadSuccess();
		
		PublishBook ec = null;		
		try {
			
			// Transport errors are checked before parsing: 500 shows the timeout toast, 501 the
			// server-error toast, and any other nonzero value the no-data toast, and each returns
			// with no navigation.
			if (cd.error != 0) {
				if (cd.error == 500) {
					ToastUtils.showShort(BookViewActivity.this,
							R.string.tip_network_overtime);
					return;
				} else if (cd.error == 501) {
					ToastUtils.showShort(BookViewActivity.this,
							R.string.tip_server_error);
					return;
				} else {
					ToastUtils.showShort(BookViewActivity.this,
							R.string.no_data);
					return;
				}
			} 
			
			// If the cast throws, ec stays null and the failure toast below is shown.
			ec = (PublishBook) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (ec == null) {
			ToastUtils.showShort(BookViewActivity.this, R.string.publish_failed);
		} else {
		// 301 means this book was already published. Any other nonzero errCode shows the failure
		// toast and navigates no further than an activity's next step.
		if(ec.errCode ==0){
			LogUtils.e("BookViewActivity publish success---------");
			ToastUtils.showLong(BookViewActivity.this, R.string.publish_success);
		}else if(ec.errCode == 301){//已经上传过该书了
			LogUtils.e("BookViewActivity publish have this book---------");
			ToastUtils.showLong(BookViewActivity.this, R.string.publish_again);
		}else{
			ToastUtils.showShort(BookViewActivity.this, R.string.publish_failed);
			if (actID > 0) getNextStep(actID, 4);
			return;
		}
			// Reached only after success or 301, so both outcomes navigate the same way.
			Launcher.INSTANCE.LOG(ec);
			
			// Example: with actID 12, getNextStep(12, 4) runs. With actID 0 and from 2,
			// MainActivity opens with CLEAR_TOP, type 2 and from 7, and this screen finishes.
			if (actID > 0) {
				getNextStep(actID, 4);
			} else {
				if(from == 2){
					Intent intent = new Intent(this,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type",2);
					intent.putExtra("from",7);
					startActivity(intent);
					finish();
				}else if(from == 0){
					Intent intent = new Intent(this,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type",0);
					startActivity(intent);
					finish();
				}else if(from == 9){
					Intent intent = new Intent(this,TaskActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	public void getRequestData(String data) {
	}

	/**
	 * Shows the server's name, price and intro, with the price printed without the currency sign
	 * that updateToView adds. The cover path is still taken from mBook and appended to the fixed
	 * image host prefix.
	 */
	private void updateToViewFromISBN() {
		mTvTitle.setText(onebook.name);
		mTvPrice.setText(Float.valueOf(onebook.bookmoney).toString());
		mTvContent.setText(onebook.conintro);
		ImageLoader.getInstance().displayImage("http://203.0.113.16/" + mBook.getBitmap(), mIvIcon);
	}
	private void updateToView() {
		mTvTitle.setText(mBook.getTitle());
		// Float.toString keeps the decimal form, so a price of 25.5 shows as "¥ 25.5".
		mTvPrice.setText("¥ "+Float.valueOf(mBook.getPrice()).toString());
		mTvContent.setText(mBook.getSummary());
		ImageLoader.getInstance().displayImage("http://203.0.113.16/" + mBook.getBitmap(), mIvIcon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			AnalysisUtils.onEvent(BookViewActivity.this, ACTIVITY_TAG+"001");
			finish();
			break;
		case R.id.tv_book_submit:
			AnalysisUtils.onEvent(BookViewActivity.this, ACTIVITY_TAG+"002");
			if (mTvTitle.getText().toString() != null) {
				LogUtils.e("BookViewActivity onClick publish() has data");
				// When offline the user gets a toast and no request is built.
				if (NetUtils.isConnected(this)) {
					publish();
				} else {
					ToastUtils.showShort(this, getString(R.string.please_check_network));
					return;
				}
			}
			break;
		}
	}
	
	/**
	 * Returns to MainActivity with type 0 and CLEAR_TOP and closes this screen; every failure path
	 * in networkCallback ends here.
	 */
	private void goHome(){
		Intent intent = new Intent(this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type",0);
		startActivity(intent);
		finish();
	}
	
	private void getNextStep(long actID, int actStep) {
		int userID = UserManager.Instance().getUserId();
		// A user id of 0 is treated as not signed in. LoginActivity receives from 8 plus actID and
		// actStep, so the step can resume after login.
		if (userID == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", 8);
			intent.putExtra("actID", actID);
			intent.putExtra("actStep", actStep);
			startActivity(intent);
			finish();
		} else {
			startLoad();
			// The answer arrives in networkCallback, since this activity registers itself as the
			// callback.
			NetworkUtils networkUtils = new JAPNetworkUtils();
			networkUtils.setNetworkCallback(this);
			networkUtils.nextStep(userID, actID, actStep, null, 0, null);
		}
	}

	@Override
	public void networkCallback(CommunicationData cd) {
		// Transport errors show a toast and go home. A positive nextstep opens that step. Zero or
		// a negative value shows the matching reason toast and returns to MainActivity. A null
		// result, a nonzero errCode or any exception shows the unknown-error toast and goes home.
		loadSuccess();

		NextAct lb = null;
		try {

			if (cd.error != 0) {
				if (cd.error == 500) {
					ToastUtils.showShort(BookViewActivity.this,
							R.string.tip_network_overtime);
					goHome();
					return;
				} else if (cd.error == 501) {
					ToastUtils.showShort(BookViewActivity.this,
							R.string.tip_server_error);
					goHome();
					return;
				} else {
					ToastUtils.showShort(BookViewActivity.this,
							R.string.no_data);
					goHome();
					return;
				}
			}

			lb = (NextAct) cd.get();

			if (lb != null) {
				if (lb.errCode == 0) {
					if (lb.results != null) {
						int nextstep = lb.results.nextstep;
						if (nextstep > 0) {
							GameAddrData addrData = lb.results.addrdata;
							goNextStep(actID, nextstep, addrData);
						} else {
							// 不能进入下一个页面
							switch (nextstep) {
							case 0:
								// 参与过活动
								ToastUtils.showShort(BookViewActivity.this,
										R.string.act_re_join);
								break;
							case -1:
								// 活动人数已达上限
								ToastUtils.showShort(BookViewActivity.this,
										R.string.act_reach_max);
								break;
							case -2:
								// 活动还未开始
								ToastUtils.showShort(BookViewActivity.this,
										R.string.act_not_start);
								break;
							case -3:
								// 活动已结束
								ToastUtils.showShort(BookViewActivity.this,
										R.string.act_finished);
								break;
							default:
								// 默认，未知错误
								ToastUtils.showShort(BookViewActivity.this,
										R.string.act_unkonw_error);
								break;

							}
							Intent intent = new Intent(this,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("type",0);
							startActivity(intent);
							finish();
						}
					} else {
						// 数据为空
						ToastUtils.showShort(BookViewActivity.this,
								R.string.act_unkonw_error);
						goHome();
					}
				} else {
					// 有数据，但错误码 不为0
					ToastUtils.showShort(BookViewActivity.this,
							R.string.act_unkonw_error);
					goHome();
				}
			} else {
				// 没有从网络上获取到数据
				ToastUtils.showShort(BookViewActivity.this,
						R.string.act_unkonw_error);
				goHome();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(BookViewActivity.this,
					R.string.act_unkonw_error);
			goHome();
		}
		// Skipped by the early returns on transport errors; in the other paths lb may still be
		// null here.
		Launcher.INSTANCE.LOG(lb);
	}

	/**
	 * Maps the server's step number to a screen. For example, nextstep 3 with addrtype 1 opens
	 * ActAddressActivity, while a null addrData counts as addrtype 0 and opens
	 * ActOnlineAddressActivity. The chosen screen gets actID, the step and addrData under
	 * "actData".
	 */
	private void goNextStep(long actID, int nextstep, GameAddrData addrData) {
		Class<?> cls = null;
		switch (nextstep) {
		case 1://bookstep
			cls = ActBooksActivity.class;
			break;
		case 2://codestep
			cls = ActCodeActivity.class;
			break;
		case 3:
			// 3、地址页面，按地址类型选择线上或线下
			int addrtype = 0;
			if (addrData != null)
				addrtype = addrData.addrtype;// 0为线上
			if (addrtype == 0) {// online
				cls = ActOnlineAddressActivity.class;
			} else// offline
				cls = ActAddressActivity.class;
			break;
		case 4://finishstep reward
			cls = ActInfoActivity.class;
			break;
		case 99://end
			cls = ActSummaryActivity.class;
			break;
		case 88://gameintro
			cls = ActIntroActivity.class;
			break;
		}

		Intent intent = new Intent(this, cls);
		intent.putExtra("actID", actID);
		intent.putExtra("actStep", nextstep);
		Bundle bundle = new Bundle();
		bundle.putParcelable("actData", addrData);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

}
