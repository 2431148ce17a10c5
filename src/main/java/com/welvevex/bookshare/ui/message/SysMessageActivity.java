/*
 * Shows the system messages held by the messaging layer as a list and opens a matching screen when
 * a row is tapped. onCreate fetches the stored messages on an IO thread, and
 * onSingleMessageFetched posts back to the main handler to refill the shared messages list and
 * attach or refresh the adapter. New messages for chat id 10000001L arrive through onMessageRecv
 * and go to the top of the list; setListener registers that listener and onDestroy cancels it.
 * Each SingleMessage is parsed into a SystemMessageItem, and the class of its data picks both the
 * row title and where a tap leads.
 */
package com.welvevex.bookshare.ui.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.im.MessageManager;
import com.jalravo.im.MessageManager.OnSingleMessageRecvListener;
import com.jalravo.im.book.message.SystemMessage;
import com.jalravo.im.book.message.SystemMessage.Data;
import com.jalravo.im.book.message.SystemMessage.UrlComData;
import com.jalravo.im.cache.SingleMessageTable;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.jalravo.util.IOThreadPool;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.markettrade.JAPCourseDetailActivity;
import com.welvevex.bookshare.ui.person.JAPCtxDetailActivity;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.util.UriParse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 系统消息
 */
public class SysMessageActivity extends BaseActivity implements OnSingleMessageRecvListener {
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Backing list for the adapter and the click listener, which both index it by list position,
	 * so row order on screen is exactly the order held here.
	 */
	private List<SystemMessageItem> messages = new ArrayList<SysMessageActivity.SystemMessageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_message);
		baseInitViews();
		findViews();
		setListener();
		setBannerTitle(R.string.im_sys_title);
		// The fetch runs off the main thread, and its result is handed to onSingleMessageFetched,
		// which switches back to the main thread before it touches the list or views.
		IOThreadPool.Instance().post(new Runnable() {
			@Override
			public void run() {
				List<SingleMessage> msgs = MessageManager.Instance().fetchSystemMessageDesc();
				onSingleMessageFetched(msgs);
			}
		});
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.lv_message);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setListener() {
		// Registered with the same chat id and listener that onDestroy passes to
		// cancelSingleMessageRecvListener, so the two calls must stay in step.
		MessageManager.Instance().registerSingleMessageRecvListener(10000001L, this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SystemMessageItem item = messages.get(position);
				// Borrow messages open BorrowBookActivity, passing borrowId under the extra key
				// "bookId".
				if (item.data instanceof SystemMessage.BorrowData) {
					Intent intent = new Intent();
					intent.setClass(SysMessageActivity.this, BorrowBookActivity.class);
					intent.putExtra("bookId", ((SystemMessage.BorrowData) item.data).borrowId);
					startActivity(intent);
				} else if (item.data instanceof SystemMessage.UrlData) {
					SystemMessage.UrlData urlData = (SystemMessage.UrlData) item.data;
					// A null or blank url leaves the tap with no effect.
					if (urlData.url != null && urlData.url.trim().length() != 0) {
						HashMap<String, String> map = UriParse.parse(urlData.url);
						// If the url's query holds both txtID and type, the content opens in-app;
						// any other url goes to the system VIEW intent.
						if (map.get("txtID") != null && map.get("type") != null) {
							Intent intent = new Intent();
							intent.putExtra("txtID", map.get("txtID"));
							intent.putExtra("type", map.get("type"));
							intent.setClass(SysMessageActivity.this, JAPCtxDetailActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(urlData.url);
							intent.setData(uri);
							// startActivity throws when no installed app handles the uri, so the
							// failure is caught and only printed and the list stays open.
							try {
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else if (item.data instanceof SystemMessage.UrlComData) {
					SystemMessage.UrlComData comData = (SystemMessage.UrlComData) item.data;
					if (comData.url != null && comData.url.trim().length() != 0) {
						HashMap<String, String> map = UriParse.parse(comData.url);
						// Routing is by url prefix: bookclass.do needs a non-blank clubId or shows
						// an error toast, ctxdetail.do passes txtID and type even if either is
						// null, and every other url goes to the system VIEW intent.
						if (comData.url.startsWith("zhiliao://bookclass.do")) {
							String clubId = map.get("clubId");
							if (clubId != null && clubId.trim().length() != 0) {
								Intent detail = new Intent(SysMessageActivity.this, JAPCourseDetailActivity.class);
								detail.putExtra("clubId", clubId);
								startActivity(detail);
							} else {
								ToastUtils.showShort(SysMessageActivity.this, R.string.uri_parse_err);
							}
						} else if (comData.url.startsWith("zhiliao://ctxdetail.do")) {
							Intent intent = new Intent();
							intent.putExtra("txtID", map.get("txtID"));
							intent.putExtra("type", map.get("type"));
							intent.setClass(SysMessageActivity.this, JAPCtxDetailActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri uri = Uri.parse(comData.url);
							intent.setData(uri);
							try {
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	SimpleDateFormat hourSf = new SimpleDateFormat("HH:mm");

	/**
	 * Builds the row's time label: HH:mm for today, the yesterday string for one day back, a
	 * weekday string for 2 to 7 days back, and the year_format date otherwise.
	 */
	private String getTimerText(long time) {
		SimpleDateFormat dateSf = new SimpleDateFormat(this.getString(R.string.year_format));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		Calendar nowCalendar = Calendar.getInstance();
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		String text = "";
		// Same calendar day is decided by comparing year, month and day fields, not by elapsed
		// time, so a message at 23:59 yesterday is not shown as today.
		if (nowYear == year && nowMonth == month && nowDay == day) {
			text = hourSf.format(calendar.getTime());
		} else {
			Calendar curDay = Calendar.getInstance();
			curDay.set(nowYear, nowMonth, nowDay, 0, 0, 0);
			curDay.set(Calendar.MILLISECOND, 0);
			Calendar timeDay = Calendar.getInstance();
			timeDay.set(year, month, day, 0, 0, 0);
			timeDay.set(Calendar.MILLISECOND, 0);
			// Both calendars are set to midnight before subtracting, and the result is rounded, so
			// a 23- or 25-hour day across a clock change still counts as one day; for example, 23h
			// / 24h = 0.958 rounds to 1.
			int dayNum = (int) Math.round((curDay.getTimeInMillis() - timeDay.getTimeInMillis()) / 86400000.0);
			if (dayNum <= 1 && dayNum >= 0) {
				text = this.getString(R.string.im_yestoday, hourSf.format(calendar.getTime()));
			} else if (dayNum >= 2 && dayNum <= 7) {
				// Calendar numbers Sunday 1 through Saturday 7, so the switch shifts by one:
				// Monday (2) uses date_1_only and Sunday (1) uses date_7_only, each filled with
				// HH:mm.
				int num = calendar.get(Calendar.DAY_OF_WEEK);
				switch (num) {
				case 1:
					text = this.getString(R.string.date_7_only, hourSf.format(calendar.getTime()));
					break;
				case 2:
					text = this.getString(R.string.date_1_only, hourSf.format(calendar.getTime()));
					break;
				case 3:
					text = this.getString(R.string.date_2_only, hourSf.format(calendar.getTime()));
					break;
				case 4:
					text = this.getString(R.string.date_3_only, hourSf.format(calendar.getTime()));
					break;
				case 5:
					text = this.getString(R.string.date_4_only, hourSf.format(calendar.getTime()));
					break;
				case 6:
					text = this.getString(R.string.date_5_only, hourSf.format(calendar.getTime()));
					break;
				case 7:
					text = this.getString(R.string.date_6_only, hourSf.format(calendar.getTime()));
					break;
				}
			} else {
				// Reached for gaps of 8 days or more and for negative gaps, which come from
				// timestamps later than today.
				text = dateSf.format(calendar.getTime());
			}

		}
		return text;
	}

	/**
	 * Replaces the whole list rather than appending, so a repeated fetch leaves no duplicates. The
	 * adapter is created on the first call; before that, onMessageRecv only adds to the list.
	 */
	private void onSingleMessageFetched(final List<SingleMessageTable.SingleMessage> msgs) {
		MessageManager.Instance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				messages.clear();
				for (SingleMessage message : msgs) {
					messages.add(toSystemItem(message));
				}
				if (adapter == null) {
					adapter = new ListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so messages that arrive while the screen is in the background are
		// marked read once it returns to the front.
		RedpointManager.readSysMessage();
		MessageManager.Instance().updateReadMessageByChatId(10000001L);
	}

	@Override
	public void onMessageRecv(long chatId, SingleMessage message) {
		Log.d("SkyMessage", "onMessageRecv bookId" + message.getBookId());
		// Index 0 puts the new message on the top row.
		messages.add(0, toSystemItem(message));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		MessageManager.Instance().cancelSingleMessageRecvListener(10000001L, this);
		super.onDestroy();
	}

	/**
	 * Copies the type and tip out of the parsed text and the time from the stored message; tip is
	 * read from data, so each parsed message must carry data.
	 */
	private SystemMessageItem toSystemItem(SingleMessage msg) {
		SystemMessageItem item = new SystemMessageItem();
		SystemMessage sys = SystemMessage.toObj(msg.getText());
		item.data = sys.data;
		item.msgType = sys.msgType;
		item.time = msg.getTime();
		item.tip = sys.data.tip;
		return item;
	}

	private static class SystemMessageItem {
		public Data data;
		public int msgType;
		public long time;
		public String tip;
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The last row has its own layout, list_sysmsg_last. Declaring two view types keeps
			// recycled views from crossing layouts, and a new message added at the front changes
			// which row is last.
			return position == messages.size() - 1 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only when nothing is recycled; after that the
			// ViewHolder kept in the tag is reused.
			if (convertView == null) {
				if (getItemViewType(position) == 0) {
					convertView = inflater.inflate(R.layout.list_sysmsg_last, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.list_sysmsg, parent, false);
				}
				holder = new ViewHolder();
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_detial = (TextView) convertView.findViewById(R.id.tv_detail);
				holder.img = (ImageView) convertView.findViewById(R.id.img_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SystemMessageItem item = messages.get(position);
			// The three link types show the arrow and detail text; any other type hides them with
			// INVISIBLE, which keeps their space so row heights stay even.
			if (item.data instanceof SystemMessage.BorrowData) {
				holder.img.setVisibility(View.VISIBLE);
				holder.tv_detial.setVisibility(View.VISIBLE);
				holder.tv_title.setText(getString(R.string.sys_title_borrow));
			} else if (item.data instanceof SystemMessage.UrlData) {
				holder.img.setVisibility(View.VISIBLE);
				holder.tv_detial.setVisibility(View.VISIBLE);
				holder.tv_title.setText(R.string.sys_title_read);
			} else if (item.data instanceof SystemMessage.UrlComData) {
				holder.img.setVisibility(View.VISIBLE);
				holder.tv_detial.setVisibility(View.VISIBLE);
				UrlComData d = (UrlComData) item.data;
				holder.tv_title.setText(d.title);
			} else {
				holder.img.setVisibility(View.INVISIBLE);
				holder.tv_detial.setVisibility(View.INVISIBLE);
				holder.tv_title.setText(getString(R.string.sys_title_wel));
			}
			holder.tv_content.setText(item.tip);
			holder.tv_time.setText(getTimerText(item.time));

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_content;
		TextView tv_title;
		TextView tv_time;
		TextView tv_detial;
		ImageView img;
	}
}
