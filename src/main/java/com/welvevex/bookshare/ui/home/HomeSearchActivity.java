/*
 * Shows a paged book search. Text typed into the input box is sent as a query, the results fill a
 * list with cover images, and scrolling to the bottom asks for the next page. newSearch resets the
 * paging state and calls query, which only builds a request for the given name and page; a
 * subclass sends it and passes the reply to onQuery. onQuery turns each returned book into an Item
 * in data, records its row index in urls and starts loading covers, and the adapter draws from
 * data. The scroll listener and onQuery share page, loading and hasMore to avoid overlapping or
 * pointless page requests.
 */
package com.welvevex.bookshare.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.util.LogUtils;
import com.selmetix.customizedata.CustomizedDataManager;
import com.selmetix.customizedata.Launcher;
import com.selmetix.http.BaseHttpRequest;
import com.selmetix.http.BookHttpResponse;
import com.selmetix.ui.CommunicationData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HomeSearchActivity extends Activity{
	
	ListAdapter searchAdapter;
	ListView searchList;
	
	/**
	 * Page number last requested. newSearch sets it back to 1, and each bottom-of-list fetch
	 * increments it before calling query.
	 */
	private int page = 1;
	/**
	 * True from the moment a next-page request is sent until onQuery runs, so the scroll listener
	 * cannot send a second request for the same page.
	 */
	private boolean loading = false;
	/**
	 * Becomes false when a reply fails or brings no books, which stops further page requests until
	 * the next newSearch.
	 */
	private boolean hasMore = true;
	/**
	 * Maps each cover URL to the index of its Item in data, so an image that finishes loading can
	 * be put on the right row.
	 */
	Map<String, Integer> urls = new HashMap<String, Integer>();
	
	List<Item> data = new LinkedList<Item>();
	
	/**
	 * One search result. The publisher field actually holds the ISBN from the response, and cover
	 * stays null until its image loads.
	 */
	private class Item{
		int bookid;
		String name;
		Bitmap cover;
		String url;
		String author;
		String publisher;
		String holdid;
	}
	
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ItemLayout{
		TextView name;
		ImageView url;
		TextView author;
		TextView publisher;
	}
	
	private class ListAdapter extends BaseAdapter{
		LayoutInflater li;
	
		public ListAdapter(Context context) {
			li = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			Log.i("getCount:",""+data.size());
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Item; callers read data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(ListAdapter.class.getSimpleName(), "ListAdapter get: "
					+ position + " value:" + data.get(position).cover
					+ " size:" + data.size() + " bookid:"
					+ data.get(position).bookid);
				ItemLayout il;
			// Inflates the row and looks up its child views only for a new row; a recycled
			// convertView already carries its ItemLayout tag.
			if (convertView == null) {
				convertView = li.inflate(R.layout.layout_home_search_item, null);
				il = new ItemLayout();
				il.name = (TextView) convertView.findViewById(R.id.book_name);
				il.url = (ImageView) convertView.findViewById(R.id.book_cover);
				il.author = (TextView) convertView.findViewById(R.id.book_author);
				il.publisher = (TextView) convertView.findViewById(R.id.book_producer);
				convertView.setTag(il);
			}else{
				il = (ItemLayout) convertView.getTag();
			}
			
			il.name.setText(data.get(position).name);
			il.author.setText(data.get(position).author);
			il.publisher.setText(data.get(position).publisher);
			// Cover may still be null. That clears any image left from a recycled row until
			// onLoadingComplete sets the bitmap and notifies the adapter.
			il.url.setImageBitmap(data.get(position).cover);
			
			return convertView;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search);
		CustomizedDataManager.INSTANCE.startHttp();
		final EditText input = (EditText) findViewById(R.id.input);
		// 监听按键事件
		input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER){
					// Enter from a hardware key starts a fresh search, and returning true consumes
					// the key.
					newSearch(input.getText().toString());
					return true;
				}
				return false;
			}
		});
		
		// Makes the soft keyboard show a Done action, which the listener below treats as submit.
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// 监听输入法回车事件
		input.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before searching so the results list can be seen.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					}
					newSearch(input.getText().toString());
					return true;
				}
				return false;
			}
		});
	
		data.clear();
		searchAdapter = new ListAdapter(this);
		searchList = (ListView)findViewById(R.id.search_list);
		searchList.setAdapter(searchAdapter);
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Rows built by getView always carry an ItemLayout tag, so this check passes for
				// each result row.
				if(v.getTag()!=null){
				Intent intent = new Intent(HomeSearchActivity.this.getApplication(), DetailActivity.class);
				// Extras are passed as strings: the book's id, the signed-in user's id, a fixed
				// flag of "8" and the hold id.
				intent.putExtra("bookid", data.get(position).bookid+"");
				intent.putExtra("userid", UserManager.Instance().getUserId()+"");
				intent.putExtra("flag", "8");
				intent.putExtra("holdid", data.get(position).holdid);
				Log.i("item", "poistion "+position+" bookid "+intent.getExtras().getString("bookid")+" userid "+intent.getExtras().getString("userid")+" flag "+intent.getExtras().getString("flag"));
				startActivity(intent);
				}
			}
			
			
			
		});
		
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Example: firstVisibleItem 5 and visibleItemCount 10 with 15 items gives 15, so
				// the last item is on screen.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (arg0 != null && (lastInScreen == totalItemCount)) {
					View v = (View) arg0
							.getChildAt(arg0.getChildCount() - 1);
					// Gap between the list's bottom edge and the last child's bottom; 0 means the
					// last row is fully in view. With an empty list, getChildAt(-1) returns null,
					// so no fetch happens.
					int scrolly = v == null ? 0 : (arg0.getBottom() - v
							.getBottom());
					// 判断滚动到底部
					if (v != null && scrolly == 0 && !loading && hasMore) {
						LogUtils.e("TAG", page+"");
						// Sets loading before incrementing page, so repeated onScroll calls do
						// nothing while the request is out.
						loading = true;
						page ++;
						query(input.getText().toString(), page);
						Launcher.INSTANCE.LOG("page:"+page);
					}
                }
			}
		});
	}
	
	 String getFlag() {
		 
		int id = UserManager.Instance().getUserId();
		int flag = 0;
		if(id <= 0)
		{
			 flag = 0;
		}
		
		return "" + flag;
	}
	 
	 
	 /**
	  * Clears old results and notifies the adapter first so the list empties at once. urls is
	  * cleared as well, so its indices match the new data.
	  */
	 private void newSearch(String text) {
		page = 1;
		hasMore = true;
		data.clear();
		urls.clear();
		searchAdapter.notifyDataSetChanged();
		query(text, page);
	 }
	 
	 /**
	  * Builds the request only. The book name is URL-encoded as UTF-8, falling back to the raw
	  * text if that charset is missing, and the page number is appended. Sending it and routing
	  * the reply to onQuery is left to an overriding subclass.
	  */
	 public CommunicationData query(String bookname, int page) {
		 
		BaseHttpRequest bhr = new BaseHttpRequest();
		String encoded;
		try {
			encoded = URLEncoder.encode(bookname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded = bookname;
		}
		 
		bhr.command = "http://203.0.113.11/searchbook/book.do?bookname="+encoded+"&page="+page;
		return new CommunicationData(bhr);
	 }

	public void onQuery(CommunicationData cd) {

		BookHttpResponse bhr=null;
		// A failed or wrongly typed reply leaves bhr null, which is handled below as an empty
		// page.
		try {
			bhr = (BookHttpResponse)cd.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clears loading whatever the outcome, so the next scroll to the bottom can request again.
		// A failed or empty page turns hasMore off.
		loading = false;
		hasMore = bhr != null && bhr.array != null && bhr.array.length > 0;
		
		for(int i=0;bhr!=null&&bhr.array!=null&&i<bhr.array.length;i++){
			Item it = new Item();
			it.bookid = bhr.array[i].bookID;
			it.name = bhr.array[i].bookName;
			it.author = bhr.array[i].author;
			it.publisher = bhr.array[i].ISBN;
			// The cover URL is the image host joined with the relative picURL; this string is also
			// the key into urls.
			it.url = "http://203.0.113.16/"+bhr.array[i].picURL;
			it.holdid = bhr.array[i].holdID;
			
			data.add(it);
			
			// position of the item in data, used when its cover arrives
			urls.put(it.url, data.size() - 1);
			
		}
		
		// Starts a cover load for every item in data, including earlier pages, not only the items
		// just added.
		for(int i =0;i<data.size();i++)
		{
			ImageLoader.getInstance().loadImage(data.get(i).url, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.i("loadImage", imageUri+" "+loadedImage+" "+urls.get(imageUri));
					// Finds the row index through urls, stores the bitmap, and redraws so getView
					// shows it.
					data.get(urls.get(imageUri)).cover = loadedImage;
					searchAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view){
					
				}
			});
			
		}
		// Redraws once so the new text rows appear before any cover arrives.
		searchAdapter.notifyDataSetChanged();
			Launcher.INSTANCE.LOG(bhr);
	}
	public void cancel(View v)
	{
		finish();
		overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
	}
}
