/*
 * Searches books by name for PublishActivity, one page at a time, and lists the results in an
 * XListView. Pressing search on the keyboard clears the list, resets page to 0 and calls listbook;
 * loading more calls listbook again with the current page. listbook calls startLoad on the host
 * and returns a CommunicationData that wraps a book-name request. onListbook calls loadSuccess,
 * appends the returned books to mBooks, refreshes the list and advances page. Tapping a row opens
 * JAPBookDetailActivity with that book and the host's actID and from, and the casts in these paths
 * require the host to be a PublishActivity.
 */
package com.welvevex.bookshare.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.KeyBoardUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.XListView;
import com.selmetix.book.ListOfBookRequest;
import com.selmetix.book.ListOfBooks;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchBookFragment extends BaseFragment implements View.OnClickListener {

	public SearchBookFragment(){}
	public static String FRAGMENT_TAG = SearchBookFragment.class.getSimpleName();
	/**
	 * Taken in onCreate, so it is null until then.
	 */
	private FragmentActivity con;
	private String ACTIVITY_TAG;
	private EditText search_edt;
	private XListView searchResult_lv;
	/**
	 * onListbook appends results here and each new search clears it; item clicks index into this
	 * list.
	 */
	private List<ListOfBooks.Result.ResponseBookInfo_Book> mBooks = new ArrayList<ListOfBooks.Result.ResponseBookInfo_Book>();
	private SearchAdapter mAdapter;
	/**
	 * The next page number to request. It is 0 for a new search and goes up by one after each
	 * successful result, so after two pages it is 2.
	 */
	private int page = 0;
	private TextView cancel_tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_book, null);

		search_edt = (EditText) v.findViewById(R.id.search);
		search_edt.requestFocus();
		search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
					LogUtils.e("-------actionId == EditorInfo.IME_ACTION_SEARCH");
					if(NetUtils.isConnected(con)){
						// An empty or all-space query only shows a toast, and the list and page
						// are kept.
						if(search_edt.getText().toString().trim().equalsIgnoreCase("")){
							ToastUtils.showShort(con, "搜索内容为空");
						}else{
							try {
								// A new search starts from an empty list and page 0, so pages from
								// the previous query are not mixed in.
								mBooks.clear();
								page = 0;
								listbook(search_edt.getText().toString().trim(), page);
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
					}else{
						ToastUtils.showShort(con, getString(R.string.please_check_network));
					}
					
					// The keyboard closes after every search action, whether or not a request was
					// made. Returning false leaves the action to default handling.
					KeyBoardUtils.closeKeybord(search_edt, con);
				}  
				return false;  
			}  
		});  
		
		searchResult_lv = (XListView) v.findViewById(R.id.search_listview);
		
		// Only load-more at the bottom is enabled, and onRefresh is empty.
		searchResult_lv.setPullRefreshEnable(false);
		searchResult_lv.setPullLoadEnable(true);
		searchResult_lv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMore() {
				try {
					// Uses the current text in the box, so editing it without pressing search
					// changes the query for the next page. stopLoadMore runs as soon as listbook
					// returns, not when results arrive.
					listbook(search_edt.getText().toString().trim(), page);
					searchResult_lv.stopLoadMore();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
		
		mAdapter = new SearchAdapter(getActivity(),mBooks);
		
		mAdapter.setData(mBooks);

		searchResult_lv.setAdapter(mAdapter);

		searchResult_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				LogUtils.e("-------onItemClick position:"+i);
				if (NetUtils.isConnected(con)) {
					Intent intent = new Intent(con, JAPBookDetailActivity.class);
					Bundle mBundle = new Bundle();
					SearchBookInfo sbi = new SearchBookInfo();
					// Row positions here are one ahead of mBooks indexes, so position 1 reads
					// mBooks.get(0). The book id is narrowed to int.
					sbi.setId((int)mBooks.get(i-1).bookid);
					sbi.setBitmap(mBooks.get(i-1).coverid);
					sbi.setTitle(mBooks.get(i-1).name);
					mBundle.putParcelable("book", sbi);
					intent.putExtras(mBundle);
					// The host is cast to PublishActivity to forward actID and from to the detail
					// screen.
					intent.putExtra("actID", ((PublishActivity)getActivity()).getActID());
					intent.putExtra("from",  ((PublishActivity)getActivity()).getFrom());
					startActivity(intent);
				} else {
					ToastUtils.showShort(con,
							getString(R.string.please_check_network));
				}
			}
		});
		cancel_tv = (TextView) v.findViewById(R.id.cancelsearch);
		cancel_tv.setOnClickListener(this); 
		
		
		return v;
	}

	/**
	 * 页面恢复操作
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Shows the keyboard 200 ms after resume, on the timer's own thread. The timer cancels
		// itself after that single run.
		final Timer timer = new Timer();      
        timer.schedule(new TimerTask() {                
            public void run() {                      
                InputMethodManager inputManager = (InputMethodManager) search_edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
                inputManager.showSoftInput(search_edt, 0);    
                timer.cancel();
            }    
        }, 200);         

		AnalysisUtils.onPageStart(ACTIVITY_TAG);
	}

	public void getRequestData(String busType) {
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalysisUtils.onPageEnd(ACTIVITY_TAG);
	}

	/**
	 * Any view with this listener, which here is only the cancel text, finishes the whole host
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		// 取消按钮
		getActivity().finish();
	}
	
	public CommunicationData listbook(String bookname, int page) {
		((PublishActivity)getActivity()).startLoad();
		
		ListOfBookRequest lbr = new ListOfBookRequest();
		lbr.appType = 3;
		lbr.params.searchType = ListOfBookRequest.Param.BookInfoType.BOOKNAME;
		lbr.params.bookname = bookname;
		lbr.params.pagenumber = page;
		// Only builds the request, and the returned CommunicationData is not kept here. The
		// loading state started above is cleared in onListbook.
		return new CommunicationData(lbr);
	}
	
	
	public void onListbook(CommunicationData cd) {
		((PublishActivity)getActivity()).loadSuccess();
		ListOfBooks lb = null;
		try {
			// A nonzero error code ends the call with a toast: 500 and 501 have their own
			// messages, and any other value gets a generic no-data one. mBooks and page stay
			// unchanged.
			if (cd.error != 0) {
				if (cd.error == 500) {
					ToastUtils.showShort(getActivity(), R.string.tip_network_overtime);
				} else if (cd.error == 501) {
					ToastUtils.showShort(getActivity(), R.string.tip_server_error);
				} else {
					ToastUtils.showShort(getActivity(), R.string.no_data);
				}
				return;
			}
			// If get throws, lb stays null and the search-failed toast below is shown.
			lb = (ListOfBooks) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (lb == null) {
			ToastUtils.showShort(getActivity(), R.string.search_failed);
		} else {
			Launcher.INSTANCE.LOG(lb);
			// errCode 0 appends the page, 202 shows a not-found toast, and any other code does
			// nothing visible.
			if(lb.errCode == 0){
				ListOfBooks.Result.ResponseBookInfo_Book[] books = lb.results.bookList;
				
				// An empty page still refreshes the list and still advances page.
				if (books.length >= 1) {
					for(int i = 0; i < books.length; i++){
						mBooks.add(books[i]);
					}
				}
				updateToView();
				page++;
			}else if(lb.errCode == 202){
				ToastUtils.showToast(getActivity(),"没有这本书，换一本试试");
			}
		}
	}

	public void updateToView() {
		mAdapter.notifyDataSetChanged();
	}
}
