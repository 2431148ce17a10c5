/*
 * Chat screen for one conversation: single chat when msgType is 1, group chat for any other value.
 * onCreate builds the views, then init reads chatId and msgType from the intent and loads history
 * on an IO pool thread. That history is posted to the main handler to replace the list.
 * setListener registers this activity with MessageManager for incoming messages, and onDestroy
 * cancels that registration. Sent text and recorded voice are added to the list at once with
 * status 0. Items of content type 9 are voice and hold a file path as their text.
 */
package com.jalravo.im.screens;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jalravo.R;
import com.jalravo.im.MessageManager;
import com.jalravo.im.MessageManager.OnGroupMessageRecvListener;
import com.jalravo.im.MessageManager.OnSendMessageResponse;
import com.jalravo.im.MessageManager.OnSingleMessageRecvListener;
import com.jalravo.im.MessageManager.RecodeAndSendListener;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.jalravo.util.IOThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageActivity extends Activity implements OnSendMessageResponse,OnSingleMessageRecvListener,OnGroupMessageRecvListener {

	private EditText editText;
	private Button send, voice;
	private ListView listView;
	private ListAdapter adapter;
	
	/**
	 * bookId is fixed at 100111 and goes with every send and recording. chatId stays 0 when the
	 * intent has no extras, and then no history is loaded.
	 */
	private long chatId,bookId = 100111;
	/**
	 * 1 means single chat; any other value, including 0 when absent, takes the group paths.
	 */
	private int msgType;
	
	private List<ImMessageItem> messages = new ArrayList<ImMessageItem>();
	/**
	 * View types returned by getItemViewType: the user's own messages use the right layout.
	 */
	private static final int MESSAGE_LAYOUT_LEFT = 0;
	private static final int MESSAGE_LAYOUT_RIGHT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		// findViews must run first because it creates the adapter that the history callbacks
		// notify. init must come before setListener, which reads msgType to pick the registration.
		findViews();
		init();
		setListener();
	}
	

	private void findViews() {
		listView = (ListView) findViewById(R.id.lv_message);
		editText = (EditText) findViewById(R.id.ed_input);
		send = (Button) findViewById(R.id.bt_send);
		voice = (Button) findViewById(R.id.bt_voice);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			chatId = bundle.getLong("chatId");
			msgType = bundle.getInt("msgType");
		}

		if(chatId != 0) {
			// History is read off the main thread; the fetched callbacks hop back to the main
			// handler before touching the list.
			IOThreadPool.Instance().post(new Runnable() {

				@Override
				public void run() {
					if(msgType == 1) {
						// Single-chat history comes back newest-first. It is copied so reversing
						// leaves the returned list alone, then reversed so the newest is last,
						// where setSelection scrolls.
						List<SingleMessage> mlist = new ArrayList<SingleMessage>(MessageManager.Instance().fetchAllSingleMessagesDesc(chatId));
						Collections.reverse(mlist);
						onSingleMessageFetched(mlist);
					}else {
						// Group history is shown in the order returned, with no reordering.
						onGroupMessageFetched(MessageManager.Instance().fetchAllGroupMessages(chatId));
					}
				}
			});
			

		}
	}


	private void setListener() {
		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the send action triggers a send. False is returned in every case, so the
				// keyboard still handles the action itself.
				if(actionId == EditorInfo.IME_ACTION_SEND) {
					String text = editText.getText().toString();
					if(text == null) {
						return false;
					}
					// Whitespace-only input is ignored, but the untrimmed text is what gets sent.
					if(text.trim().length() > 0) {
						if(msgType == 1) {
							sendSingleTextMessage(text);
						}else {
							sendGroupTextMessage(text);
						}
					}
				}
				return false;
			}
		});
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				if(text == null) return;
				if(text.trim().length() > 0) {
					if(msgType == 1) {
						sendSingleTextMessage(text);
					}else {
						sendGroupTextMessage(text);
					}	
					// The field is cleared only after a non-blank send.
					editText.setText("");
				}
			}
		});
		// Registration is keyed by chatId and type; onDestroy cancels with the same pair.
		if(msgType == 1) {
			MessageManager.Instance().registerSingleMessageRecvListener(chatId, this);
		}else {
			MessageManager.Instance().registerGroupMessageRecvListener(chatId, this);
		}
		voice.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press starts recording and release or cancel stops it. stopRecoderWithSend is
				// called with false.
				int action = event.getActionMasked();
				if(action == MotionEvent.ACTION_DOWN)
				{
					// The first argument is true for single chat.
					MessageManager.Instance().startRecoder(msgType == 1?true:false, chatId,bookId,new RecodeAndSendListener() {
						
						@Override
						public void onVoiceRecodeVolume(int db) {
						}
						
						@Override
						public void onVoiceRecodeFinish(long msgId,String path,int time) {
							// On finish the voice item is added as content type 9, with the
							// recorded file path as its text. The click handler later passes that
							// path to startPlayOrLoadFile.
							ImMessageItem temp = new ImMessageItem();
							temp.setFromId(UserManager.Instance().getImUserId());
							temp.setToId(chatId);
							temp.setMsgContentType(9); 
							temp.setMsgId(msgId);
							temp.setTime(System.currentTimeMillis());
							temp.setMsgType(1);
							temp.setText(path);//voicepath
							temp.setStatus(0);
							messages.add(temp);
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void onVoiceRecodeError(String path) {
						}
						
						@Override
						public void onMessageSendResponse(int msgType,long msgId, int resultcode) {
						}
					});
				}
				else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
				{
					MessageManager.Instance().stopRecoderWithSend(false);
				}
				// Returning true consumes the gesture, so the up and cancel events reach this
				// listener.
				return true;
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes messages directly, as the list has no headers.
				ImMessageItem msg = messages.get(position);
				// voice message: load it or start playing it
				if (msg.getMsgContentType() == 9) {
					MessageManager.Instance().startPlayOrLoadFile(msg.getText(), msg.getFromId(), msg.getToId(), msg.getMsgId(),null);
				}
			}
		});
	}

	/**
	 * Replaces the whole list with the fetched history and notifies the adapter made in findViews.
	 */
	private void onSingleMessageFetched(final List<SingleMessage> msgs) {
		// Called from the IO thread, so the swap runs on the main handler. With an empty history,
		// setSelection receives -1.
		MessageManager.Instance().getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				messages.clear();
				for(SingleMessage message : msgs) {
					messages.add(ImMessageItem.toImMessage(message));
				}
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
			}
		});
	}
	
	private void onGroupMessageFetched(final List<GroupMessage> msgs) {
		MessageManager.Instance().getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				messages.clear();
				for(GroupMessage message : msgs) {
					messages.add(ImMessageItem.toImMessage(message));
				}
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
			}
		});
	}
	
	/**
	 * MessageManager sends first so its returned id can be stored on the local item. For example,
	 * sending "hi" adds an item with content type 0, msgType 1, status 0 and text "hi".
	 */
	private void sendSingleTextMessage(String text) {
		long msgId = MessageManager.Instance().sendSingleTextMessage(chatId,bookId, text, this);
		/*text display*/
		ImMessageItem temp = new ImMessageItem();
		temp.setFromId(UserManager.Instance().getImUserId());
		temp.setToId(chatId);
		temp.setMsgContentType(0);
		temp.setMsgId(msgId);
		temp.setTime(System.currentTimeMillis());
		temp.setMsgType(1);
		temp.setText(text);;
		temp.setStatus(0);
		messages.add(temp);
		adapter.notifyDataSetChanged();
	}
	
	private void sendGroupTextMessage(String text) {
		// Same as the single send, except the local item carries msgType 2.
		long msgId = MessageManager.Instance().sendGroupTextMessage(chatId,bookId, text, this);
		ImMessageItem temp = new ImMessageItem();
		temp.setFromId(UserManager.Instance().getImUserId());
		temp.setToId(chatId);
		temp.setMsgContentType(0);
		temp.setMsgId(msgId);
		temp.setTime(System.currentTimeMillis());
		temp.setMsgType(2);
		temp.setText(text);;
		temp.setStatus(0);
		messages.add(temp);
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public void onMessageResponse(int msgType,long msgId, int resultcode) {
		if(resultcode == 0)
		Log.d("SkyMessage", "onMessageResponse msgId:"+msgId);
	}


	@Override
	public void onMessageRecv(long groupId, GroupMessage message) {
		// Incoming messages go to the end, matching the oldest-first order of the loaded history.
		messages.add(ImMessageItem.toImMessage(message));
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onMessageRecv(long chatId, SingleMessage message) {
		Log.d("SkyMessage", "onMessageRecv bookId" + message.getBookId());
		messages.add(ImMessageItem.toImMessage(message));
		adapter.notifyDataSetChanged();
	}


	/**
	 * Reads messages directly. getItem returns null and getItemId returns 0, so the click handler
	 * works from the position.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater = getLayoutInflater();
		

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
        public int getItemViewType(int position) {
			ImMessageItem im = messages.get(position);
	    	 // A message whose sender id equals the logged-in user id is drawn on the right; all
	    	 // others on the left.
	    	 if(im.getFromId() == UserManager.Instance().getImUserId()) {
	    		 return MESSAGE_LAYOUT_RIGHT;
	    	 }
            return MESSAGE_LAYOUT_LEFT;  
        }  
  
         
        @Override  
        public int getViewTypeCount() {  
            // Two types let the list recycle a view only for items on the same side.
            return 2;  
        } 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A layout is inflated only when there is no recycled view. Recycled views already
			// carry their ViewHolder as the tag.
			if (convertView == null) {
				int type=getItemViewType(position);
			    if(type==MESSAGE_LAYOUT_LEFT)
			    {
			    	 convertView = inflater.inflate(R.layout.left_message, parent, false);
			    }
			    else if(type==MESSAGE_LAYOUT_RIGHT)
			    {
			    	 convertView = inflater.inflate(R.layout.right_message, parent, false);
			    }
				
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImMessageItem item = messages.get(position);
			// Voice items show their stored file path here as text.
			holder.textView.setText(item.getText());
			return convertView;
		}

	}

	private static class ViewHolder {
		TextView textView;
	}

	@Override
	protected void onDestroy() {
		// Cancels on the same branch used to register, so the listener is removed from the
		// matching single or group set.
		if(msgType == 1)
			MessageManager.Instance().cancelSingleMessageRecvListener(chatId, this);
		else 
			MessageManager.Instance().cancelGroupMessageRecvListener(chatId, this);
		super.onDestroy();
	}
	
	

}
