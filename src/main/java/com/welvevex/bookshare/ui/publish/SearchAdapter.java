/*
 * Feeds a list view with found books, one row per element of the list it holds. setData swaps the
 * list and tells the view to redraw. Rows are reused through a ViewHolder kept in each row's tag.
 */
package com.welvevex.bookshare.ui.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetix.book.ListOfBooks;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.util.ImageCacheUtils;

import java.util.List;

/**
 * Rows of a book search (item_search): cover, name and author of each book found.
 */
public class SearchAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * The list is held by reference, so changes made to it elsewhere show only after setData or
	 * notifyDataSetChanged.
	 */
	private List<ListOfBooks.Result.ResponseBookInfo_Book> books;

	public SearchAdapter(Context context, List<ListOfBooks.Result.ResponseBookInfo_Book> books) {
		this.inflater = LayoutInflater.from(context);
		this.books = books;
	}

	public void setData(List<ListOfBooks.Result.ResponseBookInfo_Book> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives no rows, so getItem and getView are not asked for any.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when there is no recycled one; a recycled row carries its
		// holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_search_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_search_item_title);
			holder.author = (TextView) convertView.findViewById(R.id.tv_search_item_author);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListOfBooks.Result.ResponseBookInfo_Book book = books.get(position);
		// Every field is set again on each bind, so a recycled row never keeps the cover, name or
		// author of its earlier book.
		ImageCacheUtils.Instance().displayBookImage(book.coverid, holder.icon);
		holder.title.setText(book.name);
		holder.author.setText(book.author);
		return convertView;
	}

	/**
	 * The holder keeps the three child views, so findViewById runs once per row rather than on
	 * every bind.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView author;
	}
}
