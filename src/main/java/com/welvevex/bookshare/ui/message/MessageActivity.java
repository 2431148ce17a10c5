/*
 * Shows one chat conversation: it loads stored messages on a background pool, merges them with
 * what is already on screen, and draws them in a pull-to-refresh list of text, voice, card, tip
 * and time-header rows. The raw list `messages` is the source of truth. Every change path (fetch,
 * send, receive, send response, voice recording) edits `messages`, calls insertTimer to rebuild
 * the displayed `msgItems`, and then notifies the adapter. Text is sent from the keyboard's send
 * action or the send button, and voice by holding the voice plane. Send results, incoming messages
 * and playback events come back through the listener interfaces the activity implements. The
 * single-chat receive listener is registered after each fetch and cancelled in onDestroy or when
 * onNewIntent switches chats.
 */
package com.welvevex.bookshare.ui.message;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.jalravo.im.MessageManager;
import com.jalravo.im.MessageManager.OnGroupMessageRecvListener;
import com.jalravo.im.MessageManager.OnSendMessageResponse;
import com.jalravo.im.MessageManager.OnSingleMessageRecvListener;
import com.jalravo.im.MessageManager.RecodeAndSendListener;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.CacheManager.OnQueryListener;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.MarketTrade;
import com.jalravo.im.book.data.User;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.cache.RecentlyMessageTable.RecentlyMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.jalravo.im.screens.ImMessageItem;
import com.jalravo.im.util.SharedPreferencesData;
import com.jalravo.util.IOThreadPool;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.view.XListView;
import com.welvevex.bookshare.view.XListView.IXListViewListener;
import com.welvevex.bookshare.view.emotion.EmotionHtml;
import com.welvevex.bookshare.view.emotion.EmotionView;
import com.welvevex.bookshare.view.emotion.EmotionView.EmotionSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import voice.VoiceManager;
import voice.VoiceManager.VoicePlayListener;

/**
 * Acts as its own send-response, receive, voice-play, row-click and pull-to-refresh listener. All
 * of these callbacks mutate the same `messages`/`msgItems` pair and finish by refreshing the
 * adapter.
 */
public class MessageActivity extends BaseActivity implements OnSendMessageResponse,
		OnSingleMessageRecvListener, OnGroupMessageRecvListener, VoicePlayListener, OnClickListener,
		IXListViewListener {

	/**
	 * Row view types returned by getItemViewType. They must stay dense from 0 to 7, because
	 * getViewTypeCount reports 8 and the list recycles rows per type.
	 */
	private static final int MESSAGE_LAYOUT_TEXT_LEFT = 0;
	private static final int MESSAGE_LAYOUT_TEXT_RIGHT = 1;
	private static final int MESSAGE_LAYOUT_VOICE_LEFT = 2;
	private static final int MESSAGE_LAYOUT_VOICE_RIGINT = 3;
	private static final int MESSAGE_LAYOUT_TIMER = 4;
	private static final int MESSAGE_LAYOUT_CARD_LEFT = 5;
	private static final int MESSAGE_LAYOUT_CARD_RIGHT = 6;
	private static final int MESSAGE_LAYOUT_TIP_SMS = 7;
	/**
	 * Longest recording allowed, 60 000 ms. When the delayed timeout message fires after this
	 * delay, mainHandler stops the recorder.
	 */
	private static final int MSG_DURATION = 60 * 1000;

	/**
	 * Passed to setActivityTag in findViews, and used as the prefix of the analytics event id sent
	 * when the SMS tip link is tapped.
	 */
	private String ACTIVITY_TAG = "001001006003";

	private XListView listView;
	private TextView send;
	private EditText editText;
	private ListAdapter adapter;
	private RelativeLayout rlVoicePlane, cancelVoicePlane;
	private ImageView voiceImg1, voiceImg2, voiceImg3, voiceImg4, voiceImg5;
	private RelativeLayout container;
	private TextView voicePlane;
	private EmotionView emotionView;
	private ImageView voiceImg, keyboardImg;
	private Button btnFace;
	private Borrow borrow;
	private Dialog dialog;

	/**
	 * Messages in display order without time headers. insertTimer derives the list the adapter
	 * shows from this one.
	 */
	private List<ImMessageItem> messages = new ArrayList<ImMessageItem>();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	/**
	 * A value of 1 selects the single-chat calls, and any other value selects the group calls.
	 * Both findViews and onNewIntent set it to 1 whenever the intent carries extras; otherwise it
	 * keeps its default of 0.
	 */
	private int msgType;
	private long chatId;
	/**
	 * Height of the soft keyboard in pixels, persisted in shared preferences. The emotion panel is
	 * sized to it, so swapping keyboard and panel does not move the list. A value of 0 means no
	 * height is known yet.
	 */
	private int keyBoardHeight = 0;
	/**
	 * Start index of the next page of single messages. Background runnables read and advance it,
	 * so every access holds the activity's lock.
	 */
	private int offset = 0;
	private int size = 8;
	/**
	 * Id of the voice message currently playing. A value of 0 means none, and getItem treats id 0
	 * as "not found".
	 */
	private long playMsgId = 0;
	/**
	 * A value of 0 or -1 counts as no borrow (see isValidateBorrowId and isSameBorrowId).
	 */
	long borrowId = 0;
	private AnimationDrawable leftAd, rightAd;
	private boolean isKeyBoardShow = false;
	/**
	 * Set when the emotion button is pressed while the keyboard is up. The layout listener then
	 * shows the panel only after the keyboard has actually gone, instead of showing both at once.
	 */
	private boolean emotionViewNeedShow = false;
	/**
	 * Decides whether a finished recording is appended to the list. It is set true when the finger
	 * lifts or moves inside the voice plane, and false when it is above it (negative y).
	 */
	private boolean isVoiceNeedSend;
	private Html.ImageGetter imageGetter;
	private static final int TIME_SPACE = 60 * 1000;
	/**
	 * Scrolls to the bottom after the first fetch only. Later pages loaded by pull-to-refresh keep
	 * the user's scroll position.
	 */
	private boolean isFirst;
	SimpleDateFormat hourSf = new SimpleDateFormat("HH:mm");
	/**
	 * Set when the 60 s timeout stopped the recording, so onVoiceRecodeFinish still appends it
	 * even though the finger never lifted.
	 */
	private boolean isTimeOutVoice = false;
	private static final int MSG_VOICE_SPEEK_TIME_OUT = 60;
	/**
	 * Runs on the main looper because it changes views. On the timeout message it acts only if the
	 * recorder is still running. It then resets the recording UI and stops with false, the same
	 * value a release inside the button passes, and marks the stop as a timeout.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_VOICE_SPEEK_TIME_OUT) {
				if (VoiceManager.Instance().inRecoding()) {
					mainHandler.removeMessages(MSG_VOICE_SPEEK_TIME_OUT);
					rlVoicePlane.setVisibility(View.INVISIBLE);
					cancelVoicePlane.setVisibility(View.INVISIBLE);
					voicePlane.setText(R.string.voice_plane_normal);
					voicePlane.setBackgroundResource(R.drawable.bg_common_search);

					MessageManager.Instance().stopRecoderWithSend(false);
					isTimeOutVoice = true;
					Log.d("VoiceTimer", "mainHandler::handleMessage");
				}
			}
		}

	};

	/**
	 * setContentView and findViews must run before setListener, because setListener attaches
	 * listeners to views that findViews looked up. findViews also reads chatId, which both request
	 * methods need.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		isFirst = true;
		baseInitViews();
		findViews();
		setListener();
		requestData();
		requestChatUserAndImData();
	}

	/**
	 * Reuses this activity for a new chat. The same chatId returns early and leaves the
	 * conversation as it is. Otherwise the receive listener for the old chat is cancelled before
	 * chatId is replaced, because cancelling afterwards would target the new id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			long tempId = bundle.getLong("chatId");
			if (tempId == chatId) {
				return;
			}
			if (msgType == 1) {
				MessageManager.Instance().cancelSingleMessageRecvListener(chatId, this);
			} else {
				MessageManager.Instance().cancelGroupMessageRecvListener(chatId, this);
			}
			chatId = bundle.getLong("chatId");
			borrowId = bundle.getLong("bookId");
			msgType = 1;
			Log.d("SkyMessage", "message chatId:" + chatId);
			Log.d("SkyMessage", "message msgType:" + msgType);
		}
		// Clears both lists and rewinds paging under the lock, so the next fetch starts again at
		// index 0 for the new chat.
		messages.clear();
		msgItems.clear();
		synchronized (this) {
			offset = 0;
		}
		requestData();
		requestChatUserAndImData();
	}

	/**
	 * Pull-to-refresh loader. For single chats it reserves the window [offset, offset + size)
	 * under the lock before leaving it. For example, with offset 8 it fetches indices 8 to 15 and
	 * leaves offset at 16, so two concurrent runs never request the same page. Group chats fetch
	 * every message at once. The check on chatId lets only positive ids through.
	 */
	private void requestImData() {
		if (chatId != 0 && chatId >= 0) {
			IOThreadPool.Instance().post(new Runnable() {

				@Override
				public void run() {
					if (msgType == 1) {
						int start;
						synchronized (MessageActivity.this) {
							start = offset;
							offset += size;
						}
						List<SingleMessage> msgs = MessageManager.Instance().fetchSingleMessages(chatId,
								start, size);
						onSingleMessageFetched(msgs);
					} else {
						List<GroupMessage> groupMessages = MessageManager.Instance().fetchAllGroupMessages(
								chatId);
						onGroupMessageFetched(groupMessages);
					}
				}
			});
		}
	}

	private User chatUser;
	private User selfUser;

	/**
	 * Loads a page of messages the same way as requestImData and also looks up the chat partner's
	 * profile. One listener is handed to both query and forceUpdate, so it can run more than once.
	 * Each non-null result updates the banner title and the partner portrait.
	 */
	private void requestChatUserAndImData() {
		if (chatId != 0 && chatId >= 0) {
			IOThreadPool.Instance().post(new Runnable() {
				@Override
				public void run() {
					if (msgType == 1) {
						int start;
						synchronized (MessageActivity.this) {
							start = offset;
							offset += size;
						}
						List<SingleMessage> msgs = MessageManager.Instance().fetchSingleMessages(chatId,
								start, size);
						onSingleMessageFetched(msgs);
					} else {
						List<GroupMessage> groupMessages = MessageManager.Instance().fetchAllGroupMessages(
								chatId);
						onGroupMessageFetched(groupMessages);
					}
				}
			});
			OnQueryListener<User> queryListener = new OnQueryListener<User>() {
				@Override
				public void onQuery(final User user) {
					if (user != null) {
						setBannerTitle(user.getNickName());
						chatUser = user;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Log.e("IMMessage", "Query User error");
					}
				}
			};
			CacheManager.Instance().query(chatId, 2, User.class, queryListener);
			CacheManager.Instance().forceUpdate(chatId, 2, User.class, queryListener);
		}
	}

	/**
	 * Loads the signed-in user's profile so that outgoing rows can show their own portrait. Until
	 * it arrives, freshView falls back to the default head image.
	 */
	private void requestData() {
		Log.e("SkyMessage", "requestData");
		CacheManager.Instance().query(UserManager.Instance().getImUserId(), 2, User.class,
				new OnQueryListener<User>() {

					@Override
					public void onQuery(User user) {
						Log.e("SkyMessage", "requestData finish user == null" + (user == null));
						if (user != null) {
							selfUser = user;

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Reads chatId and bookId from the launching intent and wires the list with pull-to-refresh on
	 * and load-more off.
	 */
	private void findViews() {
		setActivityTag(ACTIVITY_TAG);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			chatId = bundle.getLong("chatId");
			borrowId = bundle.getLong("bookId");
			msgType = 1;
			Log.d("SkyMessage", "message chatId:" + chatId);
			Log.d("SkyMessage", "message msgType:" + msgType);
		}

		listView = (XListView) findViewById(R.id.lv_message);
		listView.setDivider(null);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		send = (TextView) findViewById(R.id.tv_send);
		editText = (EditText) findViewById(R.id.ed_input);

		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		container = (RelativeLayout) findViewById(R.id.rl_container);
		rlVoicePlane = (RelativeLayout) findViewById(R.id.rl_voicetip);
		cancelVoicePlane = (RelativeLayout) findViewById(R.id.rl_voicecancel);

		voiceImg1 = (ImageView) findViewById(R.id.img_micro1);
		voiceImg2 = (ImageView) findViewById(R.id.img_micro2);
		voiceImg3 = (ImageView) findViewById(R.id.img_micro3);
		voiceImg4 = (ImageView) findViewById(R.id.img_micro4);
		voiceImg5 = (ImageView) findViewById(R.id.img_micro5);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		emotionView = (EmotionView) findViewById(R.id.em_container);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		voicePlane = (TextView) findViewById(R.id.tv_bg_voice);
		voiceImg = (ImageView) findViewById(R.id.bt_voice);
		keyboardImg = (ImageView) findViewById(R.id.bt_text);
		btnFace = (Button) findViewById(R.id.btn_emotion);

		// Restores the keyboard height saved by the layout listener, so the emotion panel opens at
		// the keyboard's size even before the keyboard has been shown in this session.
		keyBoardHeight = SharedPreferencesData.getInt(SharedPreferencesData.KEYBOARD_HEIGHT);
		if (keyBoardHeight != 0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emotionView.getLayoutParams();
			lp.height = keyBoardHeight;
			emotionView.setLayoutParams(lp);
		}
	}

	/**
	 * Resets playMsgId because playback is paused in onPause. It also marks this chat's messages
	 * as read each time the screen comes to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		playMsgId = 0;
		if (chatId != 0) {
			MessageManager.Instance().updateReadMessageByChatId(chatId);
		}
		RedpointManager.setInMsgRedInfo(0, chatId);
	}

	/**
	 * For a valid borrow id, checks whether any recent-conversation entry already has this book
	 * id. If none does, it adds a placeholder single message of type 0, timed at the borrow's time
	 * when a borrow is loaded or at the current time otherwise. 50 ms later it updates the unread
	 * count for this chat and borrow and calls RedpointManager.removeOneNumOnTabMessage.
	 */
	private void addRecentlyMsgIfDel() {
		if (isValidateBorrowId(borrowId)) {
			boolean isExist = false;
			List<RecentlyMessage> list = MessageManager.Instance().getRecentlyMessages();
			for (RecentlyMessage msg : list) {
				if (msg.getBookId() == borrowId) {
					isExist = true;
				}
			}
			if (!isExist) {
				SingleMessage message = new SingleMessage();
				message.setBookId(borrowId);
				message.setFromId(UserManager.Instance().getImUserId());
				message.setToId(chatId);
				if (borrow != null) {
					message.setTime(borrow.getBorrowtime());
				} else {
					message.setTime(System.currentTimeMillis());
				}
				message.setType(0);
				MessageManager.Instance().addRecentlyMsg(message);
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MessageManager.Instance().updateUnReadNumByBorrowId(chatId, borrowId);
						RedpointManager.removeOneNumOnTabMessage();
					}
				}, 50);
			}
		}
	}

	/**
	 * Attaches every input listener. The layout-change listener that tracks the keyboard exists
	 * only on Honeycomb and later, so on older releases isKeyBoardShow stays false.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setListener() {

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			container.addOnLayoutChangeListener(new OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
						int oldTop, int oldRight, int oldBottom) {

					// Only a change of the bottom edge can mean the keyboard opened or closed.
					// Other relayouts are ignored.
					if (bottom != oldBottom) {
						int location[] = new int[2];
						container.getLocationOnScreen(location);
						// The space below the container is the keyboard. For example, root height
						// 1920, container height 1000 and container top 100 give 820 pixels. Any
						// value above 100 counts as the keyboard being shown, so small insets such
						// as a navigation bar are not mistaken for it.
						int heightDiff = container.getRootView().getHeight() - container.getHeight()
								- location[1];
						if (heightDiff > 100) {
							isKeyBoardShow = true;

							if (keyBoardHeight != heightDiff) {
								Log.d("Message", "keyboard height:" + heightDiff);

								keyBoardHeight = heightDiff;
								SharedPreferencesData.setInt(SharedPreferencesData.KEYBOARD_HEIGHT,
										keyBoardHeight);
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emotionView
										.getLayoutParams();
								lp.height = keyBoardHeight;
								emotionView.setLayoutParams(lp);
							}
							// The keyboard and the emotion panel never show together. Once the
							// keyboard is up, the panel is hidden and the list is scrolled to the
							// last row.
							emotionView.setVisibility(View.GONE);
							postListLastSelect();
						} else {
							Log.d("SkyMessage", "getViewTreeObserver :: onGlobalLayout false " + heightDiff);
							isKeyBoardShow = false;
							// This is the second half of the emotion button's
							// hide-keyboard-then-show-panel step. The flag is cleared so later
							// keyboard closes do not reopen the panel.
							if (emotionViewNeedShow) {
								emotionViewNeedShow = false;
								emotionView.setVisibility(View.VISIBLE);
								postListLastSelect();
							}

						}
					}
				}
			});
		}
		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns false in every case, so the editor still runs its own handling of the
				// action after the message is sent.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// Converts the editable text, including inserted emotion image spans, into an
					// HTML string. That string is what gets sent and stored.
					String text = EmotionHtml.Instance().toHtml(editText.getText());
					if (text != null && text.trim().length() > 0) {
						if (msgType == 1) {
							sendSingleTextMessage(text);
						} else {
							sendGroupTextMessage(text);
						}
						editText.setText("");
					}
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				// Shows the send button only while the text has non-whitespace content and hides
				// it otherwise.
				if (text != null && text.trim().length() > 0) {
					send.setTextColor(Color.rgb(255, 80, 96));
					send.setVisibility(View.VISIBLE);
				} else {
					send.setTextColor(Color.rgb(142, 142, 147));
					send.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable ed = editText.getText();
				String text = EmotionHtml.Instance().toHtml(ed);

				if (text != null && text.trim().length() > 0) {
					if (msgType == 1) {
						sendSingleTextMessage(text);
					} else {
						sendGroupTextMessage(text);
					}
					editText.setText("");
				}
			}
		};
		send.setOnClickListener(listener);
		// Registers the activity for send responses. onDestroy removes it again, so the manager
		// does not keep a reference to a destroyed activity.
		MessageManager.Instance().addGlobalResponse(this);

		// Switches the input bar to voice mode and hides the keyboard. keyboardImg reverses this
		// and asks for the keyboard again.
		voiceImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardImg.setVisibility(View.VISIBLE);
				voicePlane.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				voiceImg.setVisibility(View.GONE);
				hideKeyboard();
			}
		});
		keyboardImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboardImg.setVisibility(View.GONE);
				voicePlane.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				voiceImg.setVisibility(View.VISIBLE);
				showKeyboard();
			}
		});

		// Press-and-hold recorder. A DOWN event starts recording and the 60 s timeout. MOVE events
		// toggle cancel mode by finger position. UP or CANCEL stops the recorder, and
		// onVoiceRecodeFinish later decides whether the recording is shown.
		voicePlane.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					// Returns false, ignoring the gesture, while a voice message is playing or
					// when either the own IM id or the chat id is not positive.
					if (VoiceManager.Instance().inPlaying()) {
						return false;
					}
					long imUserId = UserManager.Instance().getImUserId();
					if (imUserId <= 0 || chatId <= 0) {
						return false;
					}
					rlVoicePlane.setVisibility(View.VISIBLE);
					cancelVoicePlane.setVisibility(View.INVISIBLE);
					voicePlane.setBackgroundResource(R.drawable.btn_common_action_disable);
					voicePlane.setText(R.string.voice_plane_highlight);
					isVoiceNeedSend = false;
					isTimeOutVoice = false;
					mainHandler.sendEmptyMessageDelayed(MSG_VOICE_SPEEK_TIME_OUT, MSG_DURATION);

					// The first argument tells the recorder whether this is a single chat. The
					// recorder's callbacks arrive later and drive the volume meter, the finish
					// handling and send results.
					MessageManager.Instance().startRecoder(msgType == 1, chatId, 0,
							new RecodeAndSendListener() {

								@Override
								public void onVoiceRecodeVolume(int volume) {
									// Shows one of five level images. Up to 40 shows the first, 41
									// to 45 the second, 46 to 50 the third, 51 to 55 the fourth,
									// and anything higher the fifth. For example, a volume of 48
									// shows only voiceImg3.
									if (volume <= 40) {
										voiceImg1.setVisibility(View.VISIBLE);
										voiceImg2.setVisibility(View.INVISIBLE);
										voiceImg3.setVisibility(View.INVISIBLE);
										voiceImg4.setVisibility(View.INVISIBLE);
										voiceImg5.setVisibility(View.INVISIBLE);
									} else if (volume > 40 && volume <= 45) {
										voiceImg1.setVisibility(View.INVISIBLE);
										voiceImg2.setVisibility(View.VISIBLE);
										voiceImg3.setVisibility(View.INVISIBLE);
										voiceImg4.setVisibility(View.INVISIBLE);
										voiceImg5.setVisibility(View.INVISIBLE);
									} else if (volume > 45 && volume <= 50) {
										voiceImg1.setVisibility(View.INVISIBLE);
										voiceImg2.setVisibility(View.INVISIBLE);
										voiceImg3.setVisibility(View.VISIBLE);
										voiceImg4.setVisibility(View.INVISIBLE);
										voiceImg5.setVisibility(View.INVISIBLE);
									} else if (volume > 50 && volume <= 55) {
										voiceImg1.setVisibility(View.INVISIBLE);
										voiceImg2.setVisibility(View.INVISIBLE);
										voiceImg3.setVisibility(View.INVISIBLE);
										voiceImg4.setVisibility(View.VISIBLE);
										voiceImg5.setVisibility(View.INVISIBLE);
									} else {
										voiceImg1.setVisibility(View.INVISIBLE);
										voiceImg2.setVisibility(View.INVISIBLE);
										voiceImg3.setVisibility(View.INVISIBLE);
										voiceImg4.setVisibility(View.INVISIBLE);
										voiceImg5.setVisibility(View.VISIBLE);
									}
								}

								@Override
								public void onVoiceRecodeError(String errorMsg) {
									isTimeOutVoice = false;
								}

								@Override
								public void onVoiceRecodeFinish(long msgId, String fileName, int duration) {
									// A recording of zero duration is dropped. A zero decibel sum
									// is read as the microphone being blocked, so only a
									// permission toast is shown and nothing is appended.
									if (duration != 0) {
										long sumDb = MessageManager.Instance().getSumDb();
										if (sumDb == 0) {
											Toast.makeText(getApplicationContext(), R.string.voice_no_permission,
													Toast.LENGTH_SHORT).show();
										} else {
											// Appends the clip as an outgoing item with content
											// type 9, the file name as text, the duration in data1
											// and status 0 (sending). isTimeOutVoice is cleared
											// here so it cannot affect the next recording.
											if (isTimeOutVoice || isVoiceNeedSend) {
												isTimeOutVoice = false;
												if (UserManager.Instance().getImUserId() > 0) {
													ImMessageItem item = new ImMessageItem();
													item.setFromId(UserManager.Instance().getImUserId());
													item.setToId(chatId);
													item.setMsgContentType(9);
													item.setMsgId(msgId);
													item.setTime(System.currentTimeMillis());
													item.setMsgType(1);
													item.setText(fileName);
													item.setStatus(0);
													item.setData1(String.valueOf(duration));
													messages.add(item);
													insertTimer();
													adapter.notifyDataSetChanged();
													listView.setSelection(msgItems.size() - 1);
													if (isValidateBorrowId(borrowId)) {
														MessageManager.Instance().updateUnReadNumByBorrowId(
																chatId, borrowId);
													} else {
														if (chatId != 0) {
															MessageManager.Instance().updateReadMessageByChatId(
																	chatId);
														}
													}
												}
											}
										}
									}
								}

								@Override
								public void onMessageSendResponse(int msgType, long msgId, int resultCode) {
									// Send results for voice clips are routed into the same status
									// update that text messages use.
									MessageActivity.this.onMessageResponse(msgType, msgId, resultCode);
								}
							});
					return true;
				} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					// Removing the timeout first stops a late timer from stopping a recording that
					// has already finished.
					mainHandler.removeMessages(MSG_VOICE_SPEEK_TIME_OUT);
					rlVoicePlane.setVisibility(View.INVISIBLE);
					cancelVoicePlane.setVisibility(View.INVISIBLE);
					voicePlane.setText(R.string.voice_plane_normal);
					voicePlane.setBackgroundResource(R.drawable.bg_common_search);
					// releasing above the button cancels the recording
					if (event.getY() < 0) {
						isVoiceNeedSend = false;
					} else {
						isVoiceNeedSend = true;
					}
					// Passes true when the finger ended above the button and false when it ended
					// inside. onVoiceRecodeFinish then reads isVoiceNeedSend to decide whether the
					// clip is shown.
					MessageManager.Instance().stopRecoderWithSend(!isVoiceNeedSend);
					return true;
				} else if (action == MotionEvent.ACTION_MOVE) {
					// If the timeout has already hidden both panels, later moves are ignored so
					// the panels do not reappear for a recording that has stopped.
					if (cancelVoicePlane.getVisibility() == View.INVISIBLE
							&& rlVoicePlane.getVisibility() == View.INVISIBLE) {
						return true;
					}
					if (event.getY() < 0) {
						isVoiceNeedSend = false;
						cancelVoicePlane.setVisibility(View.VISIBLE);
						rlVoicePlane.setVisibility(View.INVISIBLE);
					} else {
						isVoiceNeedSend = true;
						cancelVoicePlane.setVisibility(View.INVISIBLE);
						rlVoicePlane.setVisibility(View.VISIBLE);
					}
					return true;
				}
				return true;
			}
		});
		// Touching the list closes both the keyboard and the emotion panel. Returning false keeps
		// normal scrolling and row clicks working.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_UP) {
					hideKeyboard();
					emotionView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// onUnSelect acts as backspace. It deletes the selected range if there is one, otherwise
		// the single character before the cursor, and does nothing at position 0.
		emotionView.setOnEmotionSelectListener(new EmotionSelectListener() {
			@Override
			public void onUnSelect() {
				Editable et = editText.getText();
				int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
				if (end > start) {
					et.delete(start, end);
				} else if (start > 0) {
					et.delete(start - 1, start);
				}
			}

			@Override
			public void onSelectEmotion(int i) {
				Editable et = editText.getText();
				int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
				if (end > start) {
					et.delete(start, end);
				}
				// The emotion index is wrapped in an img tag. Html.fromHtml then asks imageGetter
				// for the drawable, so an image span lands at the cursor, replacing any selection.
				String str = "<img src='" + i + "' />";
				et.insert(start, Html.fromHtml(str, imageGetter, null));
			}
		});
		// Assigned after the emotion listener, but that listener reads the field only when an
		// emotion is tapped, by which time it is set. The source string is parsed as a drawable
		// resource id and sized to the drawable's intrinsic bounds.
		imageGetter = new ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int i = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(i);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};

		// When the panel is hidden and the keyboard is up, it closes the keyboard and leaves the
		// panel to the layout listener. When the keyboard is down it shows the panel at once. When
		// the panel is already shown it brings the keyboard back, and the layout listener then
		// hides the panel.
		btnFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (emotionView.getVisibility() == View.GONE) {
					if (isKeyBoardShow) {
						hideKeyboard();
						emotionViewNeedShow = true;
					} else {
						emotionView.setVisibility(View.VISIBLE);
						postListLastSelect();
					}
				}else{
					showKeyboard();
				}
			}
		});
	}

	/**
	 * Delayed by 50 ms so the list has laid out its new rows or height before it jumps to the last
	 * row.
	 */
	private void postListLastSelect() {
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setSelection(msgItems.size() - 1);
			}
		}, 50);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Delayed by 50 ms so the editor has become visible again (see keyboardImg's click) before it
	 * takes focus and asks for the keyboard.
	 */
	private void showKeyboard() {
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				editText.setFocusable(true);
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}, 50);
	}

	/**
	 * Builds a time-header label. A time on today's date shows only HH:mm. Otherwise it counts
	 * whole days between the two midnights: 0 or 1 gives the yesterday string, 2 to 7 gives the
	 * weekday string, and anything else, including negative results for future times, gives the
	 * full date format. For example, a message from 3 days ago that fell on a Monday yields the
	 * date_1 string.
	 */
	private String getTimerText(long time) {
		String text = "";
		SimpleDateFormat dateSf = new SimpleDateFormat(getString(R.string.time_format));

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		Calendar nowCalendar = Calendar.getInstance();
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

		if (nowYear == year && nowMonth == month && nowDay == day) {
			text = hourSf.format(calendar.getTime());
		} else {
			Calendar curDay = Calendar.getInstance();
			curDay.set(nowYear, nowMonth, nowDay, 0, 0, 0);
			curDay.set(Calendar.MILLISECOND, 0);

			Calendar timeDay = Calendar.getInstance();
			timeDay.set(year, month, day, 0, 0, 0);
			timeDay.set(Calendar.MILLISECOND, 0);

			// set() does not clear the milliseconds, so they are cleared on both calendars, and
			// rounding absorbs a daylight-saving hour between the two midnights.
			int dayNum = (int) Math.round((curDay.getTimeInMillis() - timeDay.getTimeInMillis()) / (double) (1000 * 60 * 60 * 24));

			if (dayNum <= 1 && dayNum >= 0) {
				text = getString(R.string.im_yestoday_time, hourSf.format(calendar.getTime()));
			} else if (dayNum >= 2 && dayNum <= 7) {
				int num = calendar.get(Calendar.DAY_OF_WEEK);
				switch (num) {
				// Sunday maps to date_7, and Monday to Saturday map to date_1 to date_6.
				case Calendar.SUNDAY:
					text = getString(R.string.date_7, hourSf.format(calendar.getTime()));
					break;
				case Calendar.MONDAY:
					text = getString(R.string.date_1, hourSf.format(calendar.getTime()));
					break;
				case Calendar.TUESDAY:
					text = getString(R.string.date_2, hourSf.format(calendar.getTime()));
					break;
				case Calendar.WEDNESDAY:
					text = getString(R.string.date_3, hourSf.format(calendar.getTime()));
					break;
				case Calendar.THURSDAY:
					text = getString(R.string.date_4, hourSf.format(calendar.getTime()));
					break;
				case Calendar.FRIDAY:
					text = getString(R.string.date_5, hourSf.format(calendar.getTime()));
					break;
				case Calendar.SATURDAY:
					text = getString(R.string.date_6, hourSf.format(calendar.getTime()));
					break;
				default:
					break;
				}
			} else {
				text = dateSf.format(calendar.getTime());
			}

		}

		return text;
	}

	/**
	 * Runs the merge on the manager's main handler because it touches views and the lists. The
	 * fetched page comes first, then each current item whose msgId is not already in it. For
	 * example, fetched ids [3, 4] and current ids [4, 5] give [3, 4, 5]. The result replaces
	 * messages.
	 */
	private void onSingleMessageFetched(final List<SingleMessage> msgs) {
		MessageManager.Instance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				MessageManager.Instance().registerSingleMessageRecvListener(chatId, MessageActivity.this);
				ArrayList<ImMessageItem> imMsgs = new ArrayList<ImMessageItem>();
				for (SingleMessage message : msgs) {
					imMsgs.add(ImMessageItem.toImMessage(message));
				}
				for (ImMessageItem message : messages) {
					addMessage(message, imMsgs);
				}
				messages.clear();
				messages = imMsgs;
				insertTimer();
				adapter.notifyDataSetChanged();
				if (isFirst) {
					isFirst = false;
					mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.setSelection(msgItems.size() - 1);
						}
					}, 50);
				}
				// Ends the pull-to-refresh indicator started by onRefresh.
				listView.stopRefresh();
			}
		});
	}

	/**
	 * Group chats load everything in one fetch, so the list is replaced rather than merged and
	 * always scrolls to the last row.
	 */
	private void onGroupMessageFetched(final List<GroupMessage> msgs) {
		MessageManager.Instance().getMainHandler().post(new Runnable() {
			@Override
			public void run() {

				messages.clear();
				for (GroupMessage message : msgs) {
					messages.add(ImMessageItem.toImMessage(message));
				}
				insertTimer();
				adapter.notifyDataSetChanged();
				listView.setSelection(msgItems.size() - 1);
			}
		});
	}

	/**
	 * Sends only when both ids are positive. The item is added straight away with status 0 and the
	 * msgId returned by the manager, which is how onMessageResponse later finds it.
	 */
	private void sendSingleTextMessage(String text) {
		if (UserManager.Instance().getImUserId() > 0 && chatId > 0) {
			long msgId = MessageManager.Instance().sendSingleTextMessage(chatId, borrowId, text, this);
			ImMessageItem item = new ImMessageItem();
			item.setFromId(UserManager.Instance().getImUserId());
			item.setToId(chatId);
			item.setMsgContentType(0);
			item.setMsgId(msgId);
			item.setTime(System.currentTimeMillis());
			item.setMsgType(1);
			item.setText(text);
			item.setStatus(0);
			messages.add(item);
			insertTimer();
			if (adapter == null) {
				adapter = new ListAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			listView.setSelection(msgItems.size() - 1);
		}
	}

	/**
	 * Same optimistic append as the single send but with message type 2, and without the id
	 * checks.
	 */
	private void sendGroupTextMessage(String text) {
		long msgId = MessageManager.Instance().sendGroupTextMessage(chatId, borrowId, text, this);
		ImMessageItem item = new ImMessageItem();
		item.setFromId(UserManager.Instance().getImUserId());
		item.setToId(chatId);
		item.setMsgContentType(0);
		item.setMsgId(msgId);
		item.setTime(System.currentTimeMillis());
		item.setMsgType(2);
		item.setText(text);
		item.setStatus(0);
		messages.add(item);
		insertTimer();
		adapter.notifyDataSetChanged();
		listView.setSelection(msgItems.size() - 1);
	}

	/**
	 * Updates only the first item with a matching msgId. Result code 0 becomes status 1 (sent) and
	 * anything else becomes status 2, which shows the retry icon and makes a tap resend the
	 * message.
	 */
	@Override
	public void onMessageResponse(int msgType, long msgId, int resultCode) {
		for (ImMessageItem item : messages) {
			if (item.getMsgId() == msgId) {
				if (resultCode == 0) {
					item.setStatus(1);
				} else {
					item.setStatus(2);
				}
				adapter.notifyDataSetChanged();
				listView.setSelection(msgItems.size() - 1);
				break;
			}
		}
	}

	/**
	 * Keeps only group messages for the current borrow. Through isSameBorrowId, a missing id of 0
	 * or -1 on both sides counts as a match.
	 */
	@Override
	public void onMessageRecv(long groupId, GroupMessage message) {
		if (isSameBorrowId(message.getBookId(), borrowId)) {
			messages.add(ImMessageItem.toImMessage(message));
			insertTimer();
			adapter.notifyDataSetChanged();
			listView.setSelection(msgItems.size() - 1);
		}
	}

	/**
	 * Appends unless an item with the same msgId is already present, and reports whether it
	 * appended. It scans backwards because a duplicate is most likely near the end. The cost is
	 * O(n) per call.
	 */
	public boolean addMessage(ImMessageItem item, List<ImMessageItem> msgItems) {
		for (int i = msgItems.size() - 1; i >= 0; i--) {
			ImMessageItem temp = msgItems.get(i);
			if (temp.getMsgId() == item.getMsgId()) {
				return false;
			}
		}
		msgItems.add(item);
		return true;
	}

	/**
	 * The cheap check against the last item skips the full duplicate scan for the common repeat
	 * case. Only a message that was actually added triggers a redraw and marks the chat as read.
	 */
	@Override
	public void onMessageRecv(long chatId, SingleMessage message) {
		if (messages.size() <= 0 || messages.get(messages.size() - 1).getMsgId() != message.getMsgId()) {
			Log.d("SkyMessage", "onMessageRecv bookId" + message.getBookId());
			if (addMessage(ImMessageItem.toImMessage(message), messages)) {
				insertTimer();
				if (adapter == null) {
					adapter = new ListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				listView.setSelection(msgItems.size() - 1);
				MessageManager.Instance().updateReadMessageByChatId(chatId);
			}
		}
	}

	/**
	 * Treats 0 and -1 as the same "no borrow" value. So (0, -1) gives true, (5, 5) gives true, and
	 * (5, 0) gives false.
	 */
	private boolean isSameBorrowId(long id1, long id2) {
		if ((id1 == 0 || id1 == -1) && (id2 == 0 || id2 == -1)) {
			return true;
		}
		if (id1 == id2) {
			return true;
		}
		return false;
	}

	private boolean isValidateBorrowId(long borrowId) {
		if (borrowId == 0 || borrowId == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Undoes the registrations made in setListener and onSingleMessageFetched, using the chatId
	 * current at destroy time.
	 */
	@Override
	protected void onDestroy() {
		MessageManager.Instance().removeGlobalResponse(this);
		if (msgType == 1) {
			MessageManager.Instance().cancelSingleMessageRecvListener(chatId, this);
		} else {
			MessageManager.Instance().cancelGroupMessageRecvListener(chatId, this);
		}
		super.onDestroy();
	}

	/**
	 * Playback is paused and forgotten. A pending timeout means a recording is still running, so
	 * it is stopped with true, the same value a release above the button passes, and the recording
	 * UI is reset.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		playMsgId = 0;
		VoiceManager.Instance().pausePlayer();
		if (mainHandler.hasMessages(MSG_VOICE_SPEEK_TIME_OUT)) {
			mainHandler.removeMessages(MSG_VOICE_SPEEK_TIME_OUT);
			MessageManager.Instance().stopRecoderWithSend(true);
			rlVoicePlane.setVisibility(View.INVISIBLE);
			cancelVoicePlane.setVisibility(View.INVISIBLE);
			voicePlane.setText(R.string.voice_plane_normal);
			voicePlane.setBackgroundResource(R.drawable.bg_common_search);

		}
		RedpointManager.destoryMsgActivity();
	}

	/**
	 * Puts the played item back to status 1, which stops its animation in VoiceViewHolder, and
	 * clears playMsgId.
	 */
	@Override
	public void onPlayFinish() {
		ImMessageItem item = getItem(playMsgId);
		playMsgId = 0;
		if (item != null) {
			item.setStatus(1);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayProcess(int duration) {

	}

	/**
	 * Row clicks come from BaseViewHolder, which stores the row position as the view tag. What
	 * happens depends on the item's status: 2 resends, 1 or 5 plays, stops or opens a card, and 4
	 * retries loading a voice file.
	 */
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		ImMessageItem item = msgItems.get(position);
		int type = adapter.getItemViewType(position);
		switch (item.getStatus()) {
		case 2:
			// resend a message that failed
			if (type == MESSAGE_LAYOUT_TEXT_RIGHT) {
				// The resend reuses the existing msgId, so the later send response updates this
				// same item. The status goes back to 0, which shows the progress bar.
				MessageManager.Instance().sendSingleTextMessage(item.getMsgId(), item.getToId(), borrowId,
						item.getText(), this);
				item.setStatus(0);
			} else if (type == MESSAGE_LAYOUT_VOICE_RIGINT) {
				MessageManager.Instance().sendSingleVoiceMessage(item.getMsgId(), item.getToId(), borrowId,
						item.getText(), Integer.valueOf(item.getData1()), this);
				item.setStatus(0);
			}
			if (isValidateBorrowId(borrowId)) {
				MessageManager.Instance().updateUnReadNumByBorrowId(chatId, borrowId);
			} else {
				if (chatId != 0) {
					MessageManager.Instance().updateReadMessageByChatId(chatId);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case 1:
		case 5:
			if (item.getMsgContentType() == 9) {
				// tapping the voice message that is playing stops it
				if (playMsgId != 0 && playMsgId == item.getMsgId()) {
					if (playMsgId == item.getMsgId()) {
						ImMessageItem playItem = getItem(playMsgId);
						if (playItem != null) {
							playItem.setStatus(1);
						}
						playMsgId = 0;
						VoiceManager.Instance().stopPlayer();
						adapter.notifyDataSetChanged();
					}
					break;
				}
				// Resets any other playing item to 1 and marks this one 3 (loading), which shows
				// the progress bar. onFilePerpared then moves it to 5, which animates, or to 4,
				// which shows the retry icon.
				ImMessageItem playItem = getItem(playMsgId);
				if (playItem != null) {
					playItem.setStatus(1);
				}
				playMsgId = item.getMsgId();
				item.setStatus(3);
				adapter.notifyDataSetChanged();
				MessageManager.Instance().startPlayOrLoadFile(item.getText(), item.getFromId(), item.getToId(),
						item.getMsgId(), this);
			} else if (item.getMsgContentType() == 100) {
				// Card rows open a detail screen for their book id: content type 100 opens
				// BorrowBookActivity and type 101 opens MarketActivity.
				Intent intent = new Intent();
				intent.setClass(this, BorrowBookActivity.class);
				intent.putExtra("chatId", chatId);
				intent.putExtra("bookId", item.getBookId());
				startActivity(intent);
			} else if (item.getMsgContentType() == 101) {
				Intent intent = new Intent();
				intent.setClass(this, MarketActivity.class);
				intent.putExtra("chatId", chatId);
				intent.putExtra("bookId", item.getBookId());
				startActivity(intent);
			}
			break;
		// Status 4 means the voice file failed to prepare. A tap retries the load and play with
		// the same message.
		case 4:
			if (item.getMsgContentType() == 9) {
				playMsgId = item.getMsgId();
				MessageManager.Instance().startPlayOrLoadFile(item.getText(), item.getFromId(), item.getToId(),
						item.getMsgId(), this);
				item.setStatus(3);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both volume keys always adjust the music stream, which voice playback is assumed to use, and
	 * are consumed so the default handling does not change another stream.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Called when a voice file is ready or has failed. Success gives status 5 (playing animation)
	 * and failure gives 4 (retry icon).
	 */
	@Override
	public void onFilePerpared(boolean isSuccess, long msgId) {
		for (ImMessageItem item : messages) {
			if (item.getMsgId() == msgId) {
				if (isSuccess) {
					item.setStatus(5);
				} else {
					item.setStatus(4);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Built once and then reused. Three frames of 100 ms each loop forever, so one cycle lasts 300
	 * ms.
	 */
	private AnimationDrawable getLeftAnimDraw() {
		if (leftAd == null) {
			leftAd = new AnimationDrawable();
			leftAd.addFrame(getResources().getDrawable(R.drawable.ic_im_sound_ldefault1), 100);
			leftAd.addFrame(getResources().getDrawable(R.drawable.ic_im_sound_ldefault2), 100);
			leftAd.addFrame(getResources().getDrawable(R.drawable.ic_im_sound_ldefault3), 100);
			leftAd.setOneShot(false);
		}
		return leftAd;
	}

	private AnimationDrawable getRightAnimDraw() {
		if (rightAd == null) {
			rightAd = new AnimationDrawable();
			rightAd.addFrame(getResources().getDrawable(R.drawable.ic_im_sound_rdefault1), 100);
			rightAd.addFrame(getResources().getDrawable(R.drawable.ic_im_sound_rdefault2), 100);
			rightAd.addFrame(getResources().getDrawable(R.drawable.ic_im_sound_rdefault3), 100);
			rightAd.setOneShot(false);
		}
		return rightAd;
	}

	private static class ViewHolder {
		TextView timer;
		TextView textView;
		ImageView imgVoice;
		ImageView imgVoiceAnim;
		ImageView imgView;
		View ll;
		ImageView imgAction;
		ProgressBar pb;
	}

	/**
	 * Holds the views every row layout may contain. ll is checked for null before use, while
	 * imgAction and pb are used without a check in the status branch.
	 */
	private class BaseViewHolder {
		View ll;
		ImageView imgAction;
		ProgressBar pb;
		TextView textView;
		ImageView portrait;

		protected void inflate(View convertView) {
			ll = convertView.findViewById(R.id.ll);
			imgAction = (ImageView) convertView.findViewById(R.id.img_action);
			pb = (ProgressBar) convertView.findViewById(R.id.pb);
			textView = (TextView) convertView.findViewById(R.id.tv_content);
			portrait = (ImageView) convertView.findViewById(R.id.img_head);
		}

		/**
		 * Content type 20 is a time header and 102 is the SMS tip. All other types get their text
		 * (types 0 and 4 only), the portrait, the click target and the status indicators.
		 */
		protected void freshView(final ImMessageItem item, int position) {

			if (item.getMsgContentType() == 20) {
				textView.setText(getTimerText(item.getTime()));
			} else if (item.getMsgContentType() == 102) {
				String key = getString(R.string.sms_key);
				String text = getString(R.string.tip_sms_text);
				SpannableString ss = new SpannableString(text);
				// Makes only the sms_key substring of the tip clickable. The span carries the book
				// id that UrlSpanImpl looks up on click.
				int index = text.indexOf(key);

				UrlSpanImpl span = new UrlSpanImpl();
				span.borrowId = item.getBookId();
				ss.setSpan(span, index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				textView.setText(ss);
				textView.setMovementMethod(LinkMovementMethod.getInstance());

			} else {
				if (item.getMsgContentType() == 0
						|| item.getMsgContentType() == 4) {
					EmotionHtml.Instance().setText(item.getText().trim(), textView);
				}
				// Outgoing rows show the own user's face and others show the chat partner's. The
				// default head image is used until requestData or requestChatUserAndImData has
				// delivered the profile.
				if (item.getFromId() == UserManager.Instance().getImUserId()) {
					if (selfUser != null) {
						ImageCacheUtils.Instance().displayImageUser(selfUser.getFaceURL(), portrait);
					} else {
						portrait.setImageResource(R.drawable.ic_me_userhead_default);
					}
				} else {
					if (chatUser != null) {
						ImageCacheUtils.Instance().displayImageUser(chatUser.getFaceURL(), portrait);
					} else {
						portrait.setImageResource(R.drawable.ic_me_userhead_default);
					}
				}

				if (ll != null) {
					ll.setTag(position);
					ll.setOnClickListener(MessageActivity.this);
				}

				// Status 1 and 5 hide both indicators, 2 and 4 show the action (retry) icon, and 0
				// and 3 show the progress bar.
				switch (item.getStatus()) {
				case 1:
					imgAction.setVisibility(View.GONE);
					pb.setVisibility(View.GONE);
					break;
				case 4:
				case 2:
					imgAction.setVisibility(View.VISIBLE);
					pb.setVisibility(View.GONE);
					break;
				case 3:
				case 0:
					imgAction.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					break;
				case 5:
					imgAction.setVisibility(View.GONE);
					pb.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Adds the voice icon, its animated twin and the duration label. The animated view's drawable
	 * is cast to AnimationDrawable, so its layout must supply one.
	 */
	private class VoiceViewHolder extends BaseViewHolder {
		ImageView imgVoice;
		ImageView imgVoiceAnim;
		TextView voiceTimer;

		@Override
		protected void inflate(View convertView) {
			super.inflate(convertView);
			imgVoice = (ImageView) convertView.findViewById(R.id.img_voice);
			imgVoiceAnim = (ImageView) convertView.findViewById(R.id.img_voice_anim);
			voiceTimer = (TextView) convertView.findViewById(R.id.tv_timer);
		}

		@Override
		protected void freshView(ImMessageItem item, int position) {
			super.freshView(item, position);
			// Only status 5 runs the animation. Every other status stops it, so a recycled row
			// does not keep animating.
			if (item.getStatus() == 5) {
				imgVoice.setVisibility(View.INVISIBLE);
				imgVoiceAnim.setVisibility(View.VISIBLE);
				AnimationDrawable anim = (AnimationDrawable) imgVoiceAnim.getDrawable();
				anim.setVisible(true, true);
				anim.start();
			} else {
				imgVoice.setVisibility(View.VISIBLE);
				imgVoiceAnim.setVisibility(View.INVISIBLE);
				AnimationDrawable anim = (AnimationDrawable) imgVoiceAnim.getDrawable();
				anim.stop();
			}
			// data1 holds the clip length in seconds, so a value of 12 shows as "12S".
			voiceTimer.setText(item.getData1() + "S");
		}
	}

	/**
	 * Card rows fill their picture and detail text asynchronously: book id with kind 3 as a Borrow
	 * for type 100, or kind 4 as a MarketTrade for type 101.
	 */
	private class CardViewHolder extends BaseViewHolder {
		TextView title;
		TextView detail;
		ImageView contentImg;

		@Override
		protected void inflate(View convertView) {
			super.inflate(convertView);
			title = (TextView) convertView.findViewById(R.id.tv_title);
			detail = (TextView) convertView.findViewById(R.id.tv_detail);
			contentImg = (ImageView) convertView.findViewById(R.id.img_content);
		}

		@Override
		protected void freshView(ImMessageItem item, int position) {
			super.freshView(item, position);
			title.setText(item.getText());
			if (item.getMsgContentType() == 100) {
				CacheManager.Instance().query(item.getBookId(), 3, Borrow.class,
						new OnQueryListener<Borrow>() {

							@Override
							public void onQuery(Borrow t) {
								if (t != null) {
									ImageCacheUtils.Instance().displayBookImage(t.getBookpicurl(), contentImg);
									detail.setText(t.getName());
								}
							}
						});
			} else if (item.getMsgContentType() == 101) {

				CacheManager.Instance().query(item.getBookId(), 4,
						MarketTrade.class, new CacheManager.OnQueryListener<MarketTrade>() {
							@Override
							public void onQuery(MarketTrade t) {
								if (t != null) {
									ImageCacheUtils.Instance().displayBookImage(t.getPictureurl(), contentImg);
									detail.setText(t.getProductname());
								}
							}
						});
			}
		}
	}

	/**
	 * Two buffers that insertTimer swaps on each rebuild. The adapter always reads msgItems, and
	 * during a rebuild tempItems holds the previous display list.
	 */
	private ArrayList<ImMessageItem> msgItems = new ArrayList<ImMessageItem>();
	private ArrayList<ImMessageItem> tempItems = new ArrayList<ImMessageItem>();

	/**
	 * Rebuilds the displayed list from the messages, adding a time header whenever a
	 * message is at least a minute after the previous one, and keeping the more advanced
	 * status an item already had in the previous list.
	 */
	public void insertTimer() {
		// Swapping keeps the previous display list available for status lookups without allocating
		// a new one. lastTime starts at 0, so the first message always gets a header. For example,
		// messages at 10:00:00, 10:00:30 and 10:02:00 give: header, m1, m2, header (90 s gap), m3.
		ArrayList<ImMessageItem> temp = tempItems;
		tempItems = msgItems;
		msgItems = temp;
		msgItems.clear();
		long lastTime = 0;
		for (ImMessageItem item : messages) {
			if (item.getTime() - lastTime >= TIME_SPACE) {
				ImMessageItem imItem = new ImMessageItem();
				imItem.setTime(item.getTime());
				imItem.setMsgContentType(20);
				msgItems.add(imItem);
			}
			lastTime = item.getTime();
			ImMessageItem oldItem = getItem(item.getMsgId(), tempItems);
			if (oldItem != null) {
				// A newer list may carry an older status, for example a stored message rebuilt
				// from a fetch. Keeping the higher value stops a row from stepping back, say from
				// 1 to 0.
				if (oldItem.getStatus() > item.getStatus()) {
					item.setStatus(oldItem.getStatus());
				}
			}
			msgItems.add(item);
		}
	}

	/**
	 * Id 0 is never looked up, so header rows, which have no msgId, are never matched.
	 */
	private ImMessageItem getItem(long msgId, List<ImMessageItem> list) {
		if (msgId != 0) {
			for (ImMessageItem item : list) {
				if (item.getMsgId() == msgId) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the displayed list, which holds the same item objects as messages, so status
	 * changes made through it also show in messages.
	 */
	private ImMessageItem getItem(long msgId) {
		if (msgId != 0) {
			for (ImMessageItem item : msgItems) {
				if (item.getMsgId() == msgId) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Rows read msgItems by position directly, so getItem and getItemId are not used and return
	 * null and 0.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater = getLayoutInflater();

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			return msgItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Header and SMS-tip types are chosen before the sender check. Otherwise the sender picks
		 * the side (own id means right) and the content type picks the layout: 0 or 4 is text, 100
		 * or 101 is a card, and anything else is voice.
		 */
		@Override
		public int getItemViewType(int position) {
			ImMessageItem item = msgItems.get(position);
			if (item.getMsgContentType() == 20) {
				return MESSAGE_LAYOUT_TIMER;
			} else if (item.getMsgContentType() == 102) {
				return MESSAGE_LAYOUT_TIP_SMS;
			} else {
				if (item.getFromId() == UserManager.Instance().getImUserId()) {
					if (item.getMsgContentType() == 0
							|| item.getMsgContentType() == 4) {
						return MESSAGE_LAYOUT_TEXT_RIGHT;
					} else if (item.getMsgContentType() == 100
							|| item.getMsgContentType() == 101) {
						return MESSAGE_LAYOUT_CARD_RIGHT;
					} else {
						return MESSAGE_LAYOUT_VOICE_RIGINT;
					}
				} else {
					if (item.getMsgContentType() == 0
							|| item.getMsgContentType() == 4) {
						return MESSAGE_LAYOUT_TEXT_LEFT;
					} else if (item.getMsgContentType() == 100
							|| item.getMsgContentType() == 101) {
						return MESSAGE_LAYOUT_CARD_LEFT;
					} else {
						return MESSAGE_LAYOUT_VOICE_LEFT;
					}
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of layout constants, 0 to 7, or the list will try to recycle a
			// row of an unknown type.
			return 8;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseViewHolder viewHolder = null;
			int type = getItemViewType(position);

			// A new row inflates the layout for its type and the matching holder, then stores the
			// holder in the tag. A recycled row is always of the same type, so its stored holder
			// fits.
			if (convertView == null) {
				switch (type) {
				case MESSAGE_LAYOUT_TEXT_LEFT:
					convertView = inflater.inflate(R.layout.left_text_message, parent, false);
					viewHolder = new BaseViewHolder();
					break;
				case MESSAGE_LAYOUT_TEXT_RIGHT:
					convertView = inflater.inflate(R.layout.right_text_message, parent, false);
					viewHolder = new BaseViewHolder();
					break;
				case MESSAGE_LAYOUT_VOICE_LEFT:
					convertView = inflater.inflate(R.layout.left_voice_message, parent, false);
					viewHolder = new VoiceViewHolder();
					break;
				case MESSAGE_LAYOUT_VOICE_RIGINT:
					convertView = inflater.inflate(R.layout.right_voice_message, parent, false);
					viewHolder = new VoiceViewHolder();
					break;
				case MESSAGE_LAYOUT_TIMER:
					convertView = inflater.inflate(R.layout.timer_message, parent, false);
					viewHolder = new BaseViewHolder();
					break;
				case MESSAGE_LAYOUT_CARD_LEFT:
					convertView = inflater.inflate(R.layout.left_borrow_message, parent, false);
					viewHolder = new CardViewHolder();
					break;
				case MESSAGE_LAYOUT_CARD_RIGHT:
					convertView = inflater.inflate(R.layout.right_borrow_message, parent, false);
					viewHolder = new CardViewHolder();
					break;
				case MESSAGE_LAYOUT_TIP_SMS:
					convertView = inflater.inflate(R.layout.tip_sms_message, parent, false);
					viewHolder = new BaseViewHolder();
					break;
				default:
					break;
				}
				viewHolder.inflate(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BaseViewHolder) convertView.getTag();
			}

			ImMessageItem item = msgItems.get(position);
			viewHolder.freshView(item, position);

			return convertView;
		}
	}

	/**
	 * Tip-link span. A click looks up the borrow, and if one is found, logs an analytics event and
	 * opens an SMS composer addressed to the book owner's phone with a prefilled text naming the
	 * book. If the lookup returns null, nothing happens.
	 */
	private class UrlSpanImpl extends ClickableSpan {
		public long borrowId;

		@Override
		public void onClick(View widget) {
			CacheManager.Instance().query(borrowId, 3, Borrow.class,
					new OnQueryListener<Borrow>() {

						@Override
						public void onQuery(Borrow t) {
							if (t == null) {
								return;
							}
							AnalysisUtils.onEvent(MessageActivity.this,
									ACTIVITY_TAG + "001");
							String smsTo = "smsto:" + t.getOwnUserPhone();
							Uri smsToUri = Uri.parse(smsTo);
							Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
							intent.putExtra("sms_body", getString(R.string.sms_borrow_text, t.getName()));
							startActivity(intent);
						}
					});
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the link in red and underlined instead of the theme's link colour.
			ds.setColor(Color.RED);
			ds.setUnderlineText(true);
		}
	}

	/**
	 * Each pull loads the next page, and onSingleMessageFetched merges it in and stops the refresh
	 * indicator.
	 */
	@Override
	public void onRefresh() {
		requestImData();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Back first closes an open emotion panel. Only a second press leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (emotionView.getVisibility() == View.VISIBLE) {
			emotionView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
