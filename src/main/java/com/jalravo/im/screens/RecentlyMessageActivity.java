/*
 * Lists recent conversations from MessageManager and opens MessageActivity for the one tapped. The
 * list is loaded once in init and then replaced whenever the registered change listener fires.
 * onDestroy cancels that listener. The chatId passed on is the id of whichever side of the message
 * is not the logged-in user.
 */
package com.jalravo.im.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.im.MessageManager;
import com.jalravo.im.MessageManager.OnRecentlyMessageChangeListener;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.cache.RecentlyMessageTable.RecentlyMessage;

import java.util.List;

public class RecentlyMessageActivity extends Activity implements
		OnRecentlyMessageChangeListener {

	private ListView listView;
	private ListAdapter adapter;

	private List<RecentlyMessage> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recentlymsg);

		findViews();
		init();
		setListener();
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.lv_recently);
	}

	private void init() {
		messages = MessageManager.Instance().getRecentlyMessages();
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	private void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RecentlyMessage msg = messages.get(position);
				int msgType = msg.getMsgType();
				long chatId = 0;
				// If the user sent the message, the peer is the recipient, otherwise the sender.
				// For example, a message from 5 to 8 viewed by user 5 gives chatId 8.
				if (msg.getFromId() == UserManager.Instance().getImUserId()) {
					chatId = msg.getToId();
				} else {
					chatId = msg.getFromId();
				}

				Intent intent = new Intent();
				intent.setClass(RecentlyMessageActivity.this,
						MessageActivity.class);
				// These keys match what MessageActivity.init reads: "msgType" as an int and
				// "chatId" as a long.
				intent.putExtra("msgType", msgType);
				intent.putExtra("chatId", chatId);;
				startActivity(intent);
			}
		});
		MessageManager.Instance().registerRecentlyMessageChange(this);
	}

	@Override
	public void onRecentlyMessageChange(List<RecentlyMessage> messages) {
		// Keeps the supplied list itself; getCount and getView read this field on every call.
		this.messages = messages;
		adapter.notifyDataSetChanged();
	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			// Requires messages to be non-null, as set in init before the adapter is attached.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_recentlymsg,
						parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RecentlyMessage item = messages.get(position);

			// text-like types show their content, voice and everything else a placeholder
			switch (item.getType()) {
			case 0:
			case 4:
				holder.textView.setText(item.getContent());
				break;
			case 9:
				holder.textView.setText("[语音]");
				break;
			default:
				holder.textView.setText("[图片]");
				break;
			}
			return convertView;
		}

	}

	private static class ViewHolder {
		TextView textView;
	}

	@Override
	protected void onDestroy() {
		MessageManager.Instance().cancelRecentlyMessageChange(this);
		super.onDestroy();
	}

}
