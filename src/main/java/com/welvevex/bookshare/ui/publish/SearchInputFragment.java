/*
 * Searches books by name for PublishActivity and shows a single, unpaged result list in a plain
 * ListView. The keyboard search action calls listbook when a network is available. listbook calls
 * startLoad on the host and returns a CommunicationData that wraps a book-name request with no
 * page number. onListbook calls loadSuccess, clears mBooks, refills it from the result and
 * refreshes the list. Tapping a row opens JAPBookViewActivity with that book's id, price, cover,
 * title and summary.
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
import android.widget.ListView;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.ui.base.BaseFragment;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.book.ListOfBookRequest;
import com.selmetix.book.ListOfBooks;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchInputFragment extends BaseFragment implements
		View.OnClickListener {
	public SearchInputFragment(){}
	public static String FRAGMENT_TAG = SearchInputFragment.class
			.getSimpleName();
	private FragmentActivity con;
	private String ACTIVITY_TAG;
	private EditText search_edt;
	private ListView searchResult_lv;
	/**
	 * Fully replaced on each result, and item clicks index into it directly.
	 */
	private List<ListOfBooks.Result.ResponseBookInfo_Book> mBooks = new ArrayList<ListOfBooks.Result.ResponseBookInfo_Book>();
	private SearchAdapter mAdapter;
	private TextView cancel_tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_input, null);

		search_edt = (EditText) v.findViewById(R.id.search);
		search_edt.requestFocus();
		search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
					LogUtils.e("-------actionId == EditorInfo.IME_ACTION_SEARCH");
					// A blank query is sent as an empty book name, since there is no emptiness
					// check, and the keyboard is not closed here.
					if(NetUtils.isConnected(con)){
						listbook(search_edt.getText().toString().trim());
					}else{
						ToastUtils.showShort(con, getString(R.string.please_check_network));
					}
				}  
				return false;  
			}  
		});  
		
		searchResult_lv = (ListView) v.findViewById(R.id.search_listview);
		mAdapter = new SearchAdapter(con, mBooks);
		searchResult_lv.setAdapter(mAdapter);
		searchResult_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// The position is used as the mBooks index with no offset, so position 0 is the
				// first book. No network check is made before opening the screen.
				Intent intent = new Intent(con, JAPBookViewActivity.class);
				Bundle mBundle = new Bundle();
				SearchBookInfo sbi = new SearchBookInfo();
				sbi.setId((int)mBooks.get(i).bookid);
				sbi.setPrice(mBooks.get(i).price);
				sbi.setBitmap(mBooks.get(i).coverid);
				sbi.setTitle(mBooks.get(i).name);
				sbi.setSummary(mBooks.get(i).conintro);
				mBundle.putParcelable("book", sbi);
				intent.putExtras(mBundle);

				startActivity(intent);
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

		// Shows the keyboard 200 ms after resume, on the timer's own thread, and the timer cancels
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
	
	
	public CommunicationData listbook(String bookname) {
		((PublishActivity)getActivity()).startLoad();
		
		ListOfBookRequest lbr = new ListOfBookRequest();
		lbr.appType = 3;
		lbr.params.searchType = ListOfBookRequest.Param.BookInfoType.BOOKNAME;
		lbr.params.bookname = bookname;
		// No page number is set, and the request is only built and returned, not kept.
		return new CommunicationData(lbr);
	}
	
	
	public void onListbook(CommunicationData cd) {
		((PublishActivity)getActivity()).loadSuccess();
		// The old results are cleared and the list is redrawn before the response is read, so a
		// failed or empty response leaves an empty list.
		mBooks.clear();
		updateToView();
		ListOfBooks lb = null;
		try {
			// cd.error is not checked before get. If get throws, lb stays null and the
			// search-failed toast is shown.
			lb = (ListOfBooks) cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (lb == null) {
			ToastUtils.showShort(getActivity(), R.string.search_failed);
		} else {
			Launcher.INSTANCE.LOG(lb);
			// Only errCode 0 fills the list; any other code leaves it empty without a message.
			if(lb.errCode == 0){
				ListOfBooks.Result.ResponseBookInfo_Book[] books = lb.results.bookList;
				
				LogUtils.e("books.length"+books.length);
				if (books.length >= 1) {
					for(int i = 0; i < books.length; i++){
						mBooks.add(books[i]);
					}
				}
				updateToView();
			}
		}
	}

	public void updateToView() {
		mAdapter.notifyDataSetChanged();
	}
}
