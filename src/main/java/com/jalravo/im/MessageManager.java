/*
 * Singleton hub that moves instant messages between the network request layer, the local message
 * database and UI listeners. Incoming single messages are checked against stored tags, saved,
 * handed to per-chat listeners on the main thread, folded into the recent-conversation table and,
 * while the app is in the background, shown as system notifications. Messages from SYSTEM_IMID are
 * first turned into borrow or trade chat entries, or stored as system notices. Outgoing text and
 * voice sends store a row in the sending state and issue the request; SkyCallbackImpl later marks
 * the row finished or failed and tells the global and per-call responders. Listener maps and the
 * cached recent list are read and changed on the main looper through mainHandler, while the
 * recording, playback and download paths share isCancel, sumDb and curDownload.
 */
package com.jalravo.im;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalravo.MainApplication;
import com.jalravo.client.SkyAgentWrapper;
import com.jalravo.im.base.MessageFileDownload;
import com.jalravo.im.base.MessageFileDownload.DownloadFinishListener;
import com.jalravo.im.base.MessageFileManager;
import com.jalravo.im.base.MessageFileTransport;
import com.jalravo.im.base.MessageSubscribeManager;
import com.jalravo.im.base.OfflineMessageHandler;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.CacheManager.OnQueryListener;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.MarketTrade;
import com.jalravo.im.book.data.User;
import com.jalravo.im.book.message.SystemMessage;
import com.jalravo.im.cache.BorrowTable.BookMessage;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.cache.MessageDatabase;
import com.jalravo.im.cache.RecentlyMessageTable.RecentlyMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.jalravo.im.request.IMRequestManager;
import com.jalravo.im.request.ImLoginRequest;
import com.jalravo.im.response.ImLoginResponse;
import com.jalravo.im.response.ResponseSendMsg;
import com.jalravo.listener.ISkyDataListener;
import com.jalravo.message.RFCCallerInfo;
import com.jalravo.message.SkyCallbackData;
import com.jalravo.message.SkyMessage;
import com.jalravo.util.AppBackgroundUtil;
import com.jalravo.util.FileUtil;
import com.jalravo.util.UriParse;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import voice.VoiceManager;
import voice.VoiceManager.VoicePlayListener;
import voice.VoiceManager.VoiceRecoderListener;

/**
 * Exactly one instance exists, built eagerly in the static field instance; the private constructor
 * loads the recent list and turns stale sending rows into errors before any caller can reach it.
 */
public class MessageManager {
	public static final int MSG_SINGLE_CHAT = 1;// 个人聊天
	public static final int MSG_GROUP_CHAT = 2;// 群组聊天
	public static final int MSG_FILE_INCLOUD = 1;
	public static final int MSG_FILE_INLOCAL = 0;
	/**
	 * Voice files of 8192 bytes or more go through MessageFileTransport, and smaller ones are read
	 * whole into memory and sent inline with reqSendVoiceMsg. For example, a 5000-byte clip is
	 * sent inline, and an 8192-byte clip goes by transport.
	 */
	public static final int MSG_FILE_SIZE = 8 * 1024; // 8k
	/**
	 * 默认消息
	 */
	public static final int MSG_TYPE_TEXT = 0;// 默认消息
	/**
	 * 图片消息
	 */
	public static final int MSG_TYPE_PIC = 1;// 图片消息
	/**
	 * 带检查的词典消息
	 */
	public static final int MSG_TYPE_TEXT_COM = 4;// 带检查的词典消息
	/**
	 * 声音消息
	 */
	public static final int MSG_TYPE_VOICE = 9;// 声音消息
	/**
	 * 系统消息
	 */
	public static final int MSG_TYPE_SYS = 12;// 系统消息-带url广告消息

	/**
	 * 定时提醒消息
	 */
	public static final int MSG_TYPE_TIMER = 20;// 定时提醒消息

	/**
	 * 借阅提示消息
	 */
	public static final int MSG_TYPE_BORROW = 100;// 借阅提示消息

	/**
	 * 交易提示消息
	 */
	public static final int MSG_TYPE_MARKET = 101;// 交易提示消息

	/**
	 * 短信交易提示消息
	 */
	public static final int MSG_TYPE_TIP_SMS = 102;// 短信交易提示消息

	/**
	 * 消息发送中
	 */
	public static final int MSG_STATUS_SENDING = 0;// 消息发送中
	/**
	 * 消息已发送
	 */
	public static final int MSG_STATUS_FINISH = 1;// 消息已发送
	/**
	 * 发送错误
	 */
	public static final int MSG_STATUS_ERROR = 2;// 消息发送错误
	/**
	 * 下载中
	 */
	public static final int MSG_STATUS_DOWNLOADING = 3;// 消息下载中
	/**
	 * 下载错误
	 */
	public static final int MSG_STATUS_DOWNERROR = 4;// 消息下载错误

	/**
	 * 播放中
	 */
	public static final int MSG_STATUS_PLAYING = 5;// 消息播放中
	/**
	 * SkyCallbackImpl uses this to parse the server send time: eight date digits, a space, then
	 * six time digits; any other layout throws ParseException there.
	 */
	public static final SimpleDateFormat Format = new SimpleDateFormat("yyyyMMdd HHmmss");
	/**
	 * onSingleMessageRecv diverts single messages from this sender id to onSystemMessageRecv, and
	 * fetchSystemMessageDesc queries stored rows by it.
	 */
	public static final int SYSTEM_IMID = 10000001; // 系统im ID

	/**
	 * Address of the file server, kept here only so other classes can read it through getFileIp
	 * and getFilePort.
	 */
	private String fileIp;
	private int filePort;

	// 系统消息
	private OnRecvNoshowSystemMessageListener noshowmsgListener;
	// 收到借阅消息
	private OnRecvNewBorrowListener newBorrowListener;
	/**
	 * Each entry is called on the main thread by onRecentlyMessageChange;
	 * registerRecentlyMessageChange does not check for duplicates, so a listener added twice is
	 * called twice.
	 */
	private ArrayList<OnRecentlyMessageChangeListener> recentlyListeners = new ArrayList<OnRecentlyMessageChangeListener>();
	/**
	 * Maps the other party's id, worked out in _onSingleMessageRecv, to its listeners. The
	 * register and cancel methods and the posted delivery runnables touch it only on the main
	 * looper, which is what keeps this unsynchronized HashMap consistent.
	 */
	private HashMap<Long, ArrayList<OnSingleMessageRecvListener>> singleMsgMap;
	private HashMap<Long, ArrayList<OnGroupMessageRecvListener>> groupMsgMap;
	/**
	 * addGlobalResponse skips duplicates; SkyCallbackImpl notifies every entry here before the
	 * per-call response, on the main thread.
	 */
	public ArrayList<OnSendMessageResponse> globalResponseList = new ArrayList<OnSendMessageResponse>();
	/**
	 * Holds the download most recently started by startPlayOrLoadFile. DownloadPlayerListenerImpl
	 * plays a finished file only while its download is still this one, so a newer request stops an
	 * older one from playing.
	 */
	private MessageFileDownload curDownload;
	/**
	 * Counter for notification ids. Each show method pre-increments it, so the first notification
	 * gets id 2, and the PendingIntent request code id + 1 is computed before the increment and
	 * therefore equals that same id.
	 */
	private int id = 1;
	/**
	 * Every notification id posted by the two show methods; clearNotify cancels each of them.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	/**
	 * Set by stopRecoderWithSend and read by RecoderListenerImpl.onVoiceRecodeFinish; startRecoder
	 * does not reset it, so it keeps the value from the last stop.
	 */
	private boolean isCancel = false;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filtered snapshot of the recent-conversation table. It is replaced with a new list on each
	 * refresh, so a list handed out earlier by getRecentlyMessages does not change afterwards.
	 */
	private List<RecentlyMessage> recentlyMsgs;
	/**
	 * Sum of the volume samples for the current recording; startRecoder resets it to 0, and a
	 * recording whose sum is still 0 is treated as silent and not sent.
	 */
	private long sumDb;
	/**
	 * Activity classes used as notification targets: chatClazz for chat messages, sysClazz for
	 * borrow and plain system notices, detailClazz for URL notices; all are null until
	 * setNotifycationClazz runs.
	 */
	private Class<?> chatClazz, sysClazz, detailClazz;
	/**
	 * Small-icon resource for notifications, set through setImageId; it should be set before the
	 * first notification is shown.
	 */
	private int imgId;

	public void setOnNoshowSystemMessageListener(OnRecvNoshowSystemMessageListener listener) {
		this.noshowmsgListener = listener;
	}

	public void setOnNewBorrowListener(OnRecvNewBorrowListener listener) {
		this.newBorrowListener = listener;
	}

	public void setFileServer(String fileIp, int port) {
		this.fileIp = fileIp;
		this.filePort = port;
	}

	public String getFileIp() {
		return fileIp;
	}

	public int getFilePort() {
		return filePort;
	}

	/**
	 * Created when the class is initialized, so the application context and the message database
	 * must be usable the first time any code touches MessageManager.
	 */
	private static final MessageManager instance = new MessageManager();

	public static MessageManager Instance() {
		return instance;
	}

	/**
	 * 聊天关联行为
	 * 
	 * @param action
	 */
	public void setTextAction(TextAction action) {
		// The borrow and trade paths call textAction without a null check, so this must be set
		// before any such message is received or added.
		this.textAction = action;
	}

	private TextAction textAction;

	// 聊天关联行为
	public interface TextAction {
		/**
		 * Returns the chat text shown for a borrow in the given process status; the same status id
		 * is later read by onSystemMessageRecv and addNewBorrowMessage.
		 */
		String getBorrowText(int statusId);

		String getMarketText(int statusId);

	}

	private MessageManager() {
		recentlyMsgs = _getRecentlyMessages();
		singleMsgMap = new HashMap<Long, ArrayList<OnSingleMessageRecvListener>>();
		groupMsgMap = new HashMap<Long, ArrayList<OnGroupMessageRecvListener>>();
		// The file manager must be set up before the voice-path lookups in the send, record and
		// play methods.
		MessageFileManager.Instance().init(MainApplication.getAppContext());
		// Send callbacks live only in memory, so after the process restarts a row left in the
		// sending state can never be finished; it is marked as an error here instead.
		MessageDatabase.Instance().getSingleMessageTable().updateSendingToError();
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void addGlobalResponse(OnSendMessageResponse response) {
		if (!globalResponseList.contains(response)) {
			globalResponseList.add(response);
		}
	}

	public void removeGlobalResponse(OnSendMessageResponse response) {
		globalResponseList.remove(response);
	}

	/**
	 * 收到单聊消息
	 * 
	 * @param message
	 */
	public void onSingleMessageRecv(final SingleMessage message) {
		int userId = UserManager.Instance().getImUserId();
		// The heartbeat carries the tag and is sent before the duplicate check, so a redelivered
		// message is still acknowledged even though it is dropped below.
		IMRequestManager.getInstance().reqHeartBeat(userId, message.getMsgTag(), new RFCCallerInfo("MessageManager"));
		// Only messages with a non-blank tag can be found as duplicates; a message with a null or
		// blank tag, such as those built by the addNew... methods, is always processed.
		if (message.getMsgTag() != null && message.getMsgTag().trim().length() > 0) {
			boolean b = MessageDatabase.Instance().getSingleMessageTable().existMsgTag(message.getMsgTag());
			if (b)
				return;
		}
		// System messages leave here; onSystemMessageRecv may build a borrow or trade message and
		// pass it back into this method.
		if (message.getFromId() == SYSTEM_IMID) {// 系统消息
			onSystemMessageRecv(message);
			return;
		}
		// 空文本消息不保存,只保存提示
		if (message.getType() == MessageManager.MSG_TYPE_TEXT || message.getType() == MessageManager.MSG_TYPE_TEXT_COM) {
			// A blank text is neither stored nor delivered to chat listeners, but it still reaches
			// the recent-table update, the background notification and the change broadcast below.
			if (message.getText() != null && message.getText().trim().length() != 0) {
				long msgId = MessageDatabase.Instance().getSingleMessageTable().addNewMessage(message);
				message.setMsgId(msgId);
				_onSingleMessageRecv(message);
			}
		} else {
			// Voice, borrow, trade and SMS-tip messages are stored whatever their text.
			long msgId = MessageDatabase.Instance().getSingleMessageTable().addNewMessage(message);
			message.setMsgId(msgId);
			_onSingleMessageRecv(message);
		}
		// A borrow new to the borrow table is recorded for this chat, and the listener is told.
		if (message.getType() == MSG_TYPE_BORROW && !MessageDatabase.Instance().getBorrowTable()
				.isBorrowRecoderExist(message.getBookId(), message.getFromId(), message.getToId())
				&& newBorrowListener != null) {
			newBorrowListener.onRecvNewBorrow(message.getFromId(), message.getToId(), message.getBookId());
		}
		if (message.getType() != MSG_TYPE_TIP_SMS) {// 短信提示本地展示,不需要记录最近会话
			MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message, false);
		}
		// Only TEXT, TEXT_COM, VOICE, BORROW and MARKET types produce a notification, and only
		// while the app is in the background. The sender's profile is looked up asynchronously;
		// when the lookup yields null, a fixed title for each type replaces the nickname.
		if (AppBackgroundUtil.Instance().isOnBackground()) {

			CacheManager.Instance().query(message.getFromId(), 2, User.class,
					new OnQueryListener<User>() {
						@Override
						public void onQuery(User user) {
							Log.e("SkyMessage", "requestData finish user == null" + (user == null));
							if (user != null) {
								if (message.getType() == MessageManager.MSG_TYPE_TEXT
										|| message.getType() == MessageManager.MSG_TYPE_TEXT_COM) {
									MessageManager.this.showNotifycation(user.getNickName(), message.getText(),
											message.getTime(), chatClazz, message.getBookId(), message.getFromId());
								} else if (message.getType() == MessageManager.MSG_TYPE_VOICE) {
									MessageManager.this.showNotifycation(user.getNickName(), "[语音]",
											message.getTime(), chatClazz, message.getBookId(), message.getFromId());
								} else if (message.getType() == MessageManager.MSG_TYPE_BORROW) {
									MessageManager.this.showNotifycation(user.getNickName(), message.getTip(),
											message.getTime(), chatClazz, message.getBookId(), message.getFromId());
								} else if (message.getType() == MessageManager.MSG_TYPE_MARKET) {
									MessageManager.this.showNotifycation(user.getNickName(), message.getTip(),
											message.getTime(), chatClazz, message.getBookId(), message.getFromId());
								}
							} else {
								if (message.getType() == MessageManager.MSG_TYPE_TEXT
										|| message.getType() == MessageManager.MSG_TYPE_TEXT_COM) {
									MessageManager.this.showNotifycation("消息", message.getText(), message.getTime(),
											chatClazz, message.getBookId(), message.getFromId());
								} else if (message.getType() == MessageManager.MSG_TYPE_VOICE) {
									MessageManager.this.showNotifycation("消息", "[语音]", message.getTime(), chatClazz,
											message.getBookId(), message.getFromId());
								} else if (message.getType() == MessageManager.MSG_TYPE_BORROW) {
									MessageManager.this.showNotifycation("图书借阅", message.getTip(), message.getTime(),
											chatClazz, message.getBookId(), message.getFromId());
								} else if (message.getType() == MessageManager.MSG_TYPE_MARKET) {
									MessageManager.this.showNotifycation("二手物品", message.getTip(), message.getTime(),
											chatClazz, message.getBookId(), message.getFromId());
								}
							}
						}
					});

		}
		// Runs right away, without waiting for the asynchronous user lookup above.
		onRecentlyMessageChange();
	}

	/**
	 * 短信交易展示最近会话
	 * 
	 * @param message
	 */
	public void addRecentlyMsg(SingleMessage message) {
		// Differs from the receive path only in the flag passed to updateMessage, which is the
		// same true value the send methods use; nothing is stored in the single-message table.
		MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message, true);
		onRecentlyMessageChange();
	}

	/**
	 * 收到系统消息
	 * 
	 * @param message
	 */
	public void onSystemMessageRecv(final SingleMessage message) {
		// The message text is a serialized SystemMessage; msgType picks the branch below, and
		// types 1 and 3 do not store the original system message at all.
		final SystemMessage sysmsg = SystemMessage.toObj(message.getText());
		Log.d("Im", "onSystemMessageRecv:" + message.getText());
		if (sysmsg.msgType == 1) {
			// Type 1 carries BorrowData. The Borrow record is refreshed through CacheManager, and
			// the callback builds a BORROW chat message that keeps the system message's tag and
			// time, so the duplicate check in onSingleMessageRecv also applies to it.
			final SystemMessage.BorrowData data = (SystemMessage.BorrowData) sysmsg.data;
			OnQueryListener<Borrow> listener = new OnQueryListener<Borrow>() {
				@Override
				public void onQuery(Borrow t) {
					SingleMessage msg = new SingleMessage();
					msg.setBookId(data.borrowId);
					// The direction depends on the process status and on whether the current user
					// is the borrow's imuserid. For example, with imuserid 5, diagimuserid 7 and
					// current user 5, status 3 gives a message from 5 to 7, and any other status
					// gives one from 7 to 5.
					if (data.processStatus == 3) {
						if (t.getImuserid() == UserManager.Instance().getImUserId()) {
							msg.setFromId(t.getImuserid());
							msg.setToId(t.getDiagimuserid());
						} else {
							msg.setFromId(t.getDiagimuserid());
							msg.setToId(t.getImuserid());
						}
					} else {
						if (t.getImuserid() == UserManager.Instance().getImUserId()) {
							msg.setFromId(t.getDiagimuserid());
							msg.setToId(t.getImuserid());
						} else {
							msg.setFromId(t.getImuserid());
							msg.setToId(t.getDiagimuserid());
						}
					}
					msg.setStatus(MSG_STATUS_FINISH);
					msg.setTime(message.getTime());
					msg.setType(MSG_TYPE_BORROW);
					msg.setMsgTag(message.getMsgTag());
					msg.setText(textAction.getBorrowText(data.processStatus));
					msg.setTip(data.tip);
					// Reuses the full receive path, so the message is stored, sent to the chat
					// listener for the other party, added to the recent table and, in the
					// background, shown as a notification.
					onSingleMessageRecv(msg);
					// The hidden-system-message listener is told only after the derived chat
					// message has been handled.
					if (noshowmsgListener != null)
						noshowmsgListener.onRecvNoshowSystemMessage(sysmsg);
				}
			};
			CacheManager.Instance().forceUpdate(data.borrowId, 3, Borrow.class, listener);
		} else if (sysmsg.msgType == 3) {
			// Type 3 carries MarketData: the sender comes from imSendUserId, the receiver is
			// always the current user, and the text comes from TextAction by trade status.
			final SystemMessage.MarketData data = (SystemMessage.MarketData) sysmsg.data;
			OnQueryListener<MarketTrade> listener = new OnQueryListener<MarketTrade>() {
				@Override
				public void onQuery(MarketTrade t) {
					SingleMessage msg = new SingleMessage();
					msg.setBookId(data.tradeId);
					msg.setFromId(data.imSendUserId);
					msg.setToId(UserManager.Instance().getImUserId());
					msg.setStatus(MSG_STATUS_FINISH);
					msg.setTime(message.getTime());
					msg.setType(MSG_TYPE_MARKET);
					msg.setText(textAction.getMarketText(data.status));
					msg.setMsgTag(message.getMsgTag());
					msg.setTip(data.tip);
					onSingleMessageRecv(msg);
					if (noshowmsgListener != null)
						noshowmsgListener.onRecvNoshowSystemMessage(sysmsg);
				}
			};
			CacheManager.Instance().forceUpdate(data.tradeId, 4, MarketTrade.class, listener);
		} else {
			// Any other type is stored as it arrived, and its recent-table row is summarized with
			// data.tip, or with an empty tip when data is null.
			if (noshowmsgListener != null)
				noshowmsgListener.onRecvNoshowSystemMessage(sysmsg);
			long msgId = MessageDatabase.Instance().getSingleMessageTable().addNewMessage(message);
			message.setMsgId(msgId);
			_onSingleMessageRecv(message);
			String tip = "";
			if (sysmsg.data != null) {
				tip = sysmsg.data.tip;
			}
			MessageDatabase.Instance().getRecentlyMessageTable().updateSystemMessage(message, tip, sysmsg.msgType);
			if (AppBackgroundUtil.Instance().isOnBackground()) {
				// Types 1 and 9 cast data to BorrowData to put borrowId into the chat intent,
				// types 4 and 8 open detailClazz with extras parsed from a URL, and every other
				// type opens sysClazz with borrow id 0.
				if (sysmsg.msgType == 1 || sysmsg.msgType == 9) {
					SystemMessage.BorrowData data = (SystemMessage.BorrowData) sysmsg.data;
					showNotifycation("系统消息", tip, message.getTime(), sysClazz, data.borrowId, message.getFromId());
				} else if (sysmsg.msgType == 4) {
					SystemMessage.UrlData urlData = (SystemMessage.UrlData) sysmsg.data;
					showUrlNotifycation("系统消息", tip, message.getTime(), detailClazz, urlData.url);
				} else if (sysmsg.msgType == 8) {
					SystemMessage.UrlComData comData = (SystemMessage.UrlComData) sysmsg.data;
					showUrlNotifycation(comData.title, tip, message.getTime(), detailClazz, comData.url);
				} else {
					showNotifycation("系统消息", tip, message.getTime(), sysClazz, 0, message.getFromId());
				}
			}
			onRecentlyMessageChange();
		}

	}

	/**
	 * 收到群组聊天消息
	 * 
	 * @param message
	 */
	public void onGroupMessageRecv(GroupMessage message) {
		// Group messages get no tag check, no heartbeat and no notification; they are stored,
		// summarized, broadcast to recent listeners and then handed to the group's listeners.
		MessageDatabase.Instance().getGroupMessageTable().addNewMessage(message);
		MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message);
		onRecentlyMessageChange();
		_onGroupMessageRecv(message);
	}

	private void onRecentlyMessageChange() {
		// The snapshot is rebuilt and the listeners iterated on the main thread, where
		// registerRecentlyMessageChange callers and the readers of recentlyMsgs are expected to
		// run.
		mainHandler.post(new Runnable() { // 切换到主线程
					@Override
					public void run() {
						recentlyMsgs = _getRecentlyMessages();
						for (OnRecentlyMessageChangeListener listener : recentlyListeners) {
							listener.onRecentlyMessageChange(recentlyMsgs);
						}
					}
				});
	}

	public void refreshRecentlyMessage() {
		// Rebuilds the cache on the calling thread and notifies no listener, unlike
		// onRecentlyMessageChange.
		recentlyMsgs = _getRecentlyMessages();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<RecentlyMessage> _getRecentlyMessages() {
		List<RecentlyMessage> messages = (List<RecentlyMessage>) MessageDatabase.Instance().getRecentlyMessageTable()
				.getRecentlyMessage().clone();
		ArrayList<RecentlyMessage> msgs = new ArrayList<RecentlyMessage>();
		for (RecentlyMessage recent : messages) {
			if (recent != null && (recent.getFromId() == UserManager.Instance().getImUserId() || recent.getToId() == UserManager.Instance().getImUserId())) {
				msgs.add(recent);
			}
		}
		return msgs;
	}

	/**
	 * 初始化通知栏
	 * 
	 * @param chatClazz
	 *            聊天界面
	 * @param sysClass
	 *            系统展示界面
	 */
	public void setNotifycationClazz(Class<?> chatClazz, Class<?> sysClass, Class<?> detailClazz) {
		this.chatClazz = chatClazz;
		this.sysClazz = sysClass;
		this.detailClazz = detailClazz;
	}

	/**
	 * 设置icon
	 * 
	 * @param imgId
	 */
	public void setImageId(int imgId) {
		this.imgId = imgId;
	}

	public ArrayList<Integer> getNotifyIds() {
		return ids;
	}

	@SuppressLint("NewApi")
	public void showNotifycation(String title, String content, long time, Class<?> clazz, long borrowId,
			long chatId) {

		Intent intent = new Intent(MainApplication.getAppContext(), clazz);
		intent.putExtra("chatId", chatId);
		intent.putExtra("bookId", borrowId);
		PendingIntent pIntent = PendingIntent.getActivity(MainApplication.getAppContext(), id + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification;
		// From API 11 the builder is used; older systems fill the legacy fields and call
		// setLatestEventInfo.
		if (Build.VERSION.SDK_INT >= 11) {
			notification = new Notification.Builder(MainApplication.getAppContext()).setWhen(time).setContentTitle(title)
					.setContentText(content).setSmallIcon(imgId).setContentIntent(pIntent)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true).build();
		} else {
			notification = new Notification();
			notification.icon = imgId;
			notification.tickerText = title;
			notification.when = time;
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			notification.setLatestEventInfo(MainApplication.getAppContext(), title, content, pIntent);
		}
		NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// With id at 1, the request code above was 2, this posts notification 2, and 2 is recorded
		// for clearNotify.
		notificationManager.notify(++id, notification);
		ids.add(id);
	}

	@SuppressLint("NewApi")
	public void showUrlNotifycation(String title, String content, long time, Class<?> clazz, String url) {
		Intent intent = new Intent(MainApplication.getAppContext(), clazz);
		HashMap<String, String> utils = UriParse.parse(url);
		intent.putExtra("txtID", utils.get("txtID"));
		intent.putExtra("type", utils.get("type"));
		PendingIntent pIntent = PendingIntent.getActivity(MainApplication.getAppContext(), id + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification;
		if (Build.VERSION.SDK_INT >= 11) {
			notification = new Notification.Builder(MainApplication.getAppContext()).setWhen(time).setContentTitle(title)
					.setContentText(content).setSmallIcon(imgId).setContentIntent(pIntent)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true).build();
		} else {
			notification = new Notification();
			notification.icon = imgId;
			notification.tickerText = title;
			notification.when = time;
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			notification.setLatestEventInfo(MainApplication.getAppContext(), title, content, pIntent);
		}
		NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notificationManager.notify(++id, notification);
		ids.add(id);
	}

	/**
	 * Cancels each recorded id; the ids list itself is left as it is.
	 */
	public void clearNotify() {
		NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		for (Integer id : ids) {
			notificationManager.cancel(id);
		}

	}

	private void _onSingleMessageRecv(final SingleMessage message) {
		// The key is the other party: with current user 5, a message 5→7 and a message 7→5 both go
		// to listeners registered under 7.
		long chatId;
		if (message.getFromId() != UserManager.Instance().getImUserId()) {
			chatId = message.getFromId();
		} else {
			chatId = message.getToId();
		}
		final long tempId = chatId;
		// Delivery runs on the main thread at least 100 ms after the call, so the row has already
		// been inserted and the msgId set.
		mainHandler.postDelayed(new Runnable() { // 切换到主线程
					@Override
					public void run() {
						ArrayList<OnSingleMessageRecvListener> listeners = singleMsgMap.get(tempId);
						if (listeners != null) {
							for (final OnSingleMessageRecvListener ln : listeners) {
								ln.onMessageRecv(tempId, message);
							}
						}
					}
				}, 100);
	}

	private void _onGroupMessageRecv(final GroupMessage message) {
		// Keyed by group id and posted without delay, unlike single-chat delivery.
		final long groupId = message.getGroupId();
		mainHandler.post(new Runnable() { // 切换到主线程
					@Override
					public void run() {
						ArrayList<OnGroupMessageRecvListener> listeners = groupMsgMap.get(groupId);
						if (listeners != null) {
							for (final OnGroupMessageRecvListener ln : listeners) {
								ln.onMessageRecv(groupId, message);
							}
						}
					}
				});
	}

	/**
	 * 获取最近会话信息
	 * 
	 * @return
	 */
	public List<RecentlyMessage> getRecentlyMessages() {
		// Returns the cached list itself; it is refreshed only by refreshRecentlyMessage or the
		// posted rebuild in onRecentlyMessageChange.
		return recentlyMsgs;
	}

	/**
	 * 注册最近会话信息改变通知接口
	 * 
	 * @param listener
	 */
	public void registerRecentlyMessageChange(OnRecentlyMessageChangeListener listener) {
		recentlyListeners.add(listener);
	}

	/**
	 * 取消最近会话信息改变通知接口
	 * 
	 * @param listener
	 */
	public void cancelRecentlyMessageChange(OnRecentlyMessageChangeListener listener) {
		recentlyListeners.remove(listener);
	}

	/**
	 * 注册单聊消息通知
	 * 
	 * @param chatId
	 *            用户id
	 * @param listener
	 */
	public void registerSingleMessageRecvListener(final long chatId, final OnSingleMessageRecvListener listener) {
		// The caller's thread must have a looper, because myLooper() is dereferenced. On the main
		// thread the listener is added at once; from any other thread the add is posted, so
		// messages delivered before it runs are not seen. Adding the same listener twice makes it
		// fire twice.
		if (Looper.myLooper().equals(Looper.getMainLooper())) {
			ArrayList<OnSingleMessageRecvListener> listeners = singleMsgMap.get(chatId);
			if (listeners == null) {
				listeners = new ArrayList<OnSingleMessageRecvListener>();
				singleMsgMap.put(chatId, listeners);
			}
			listeners.add(listener);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<OnSingleMessageRecvListener> listeners = singleMsgMap.get(chatId);
					if (listeners == null) {
						listeners = new ArrayList<OnSingleMessageRecvListener>();
						singleMsgMap.put(chatId, listeners);
					}
					listeners.add(listener);
				}
			});
		}
	}

	/**
	 * 取消注册的单聊消息通知
	 *
	 * @param chatId
	 * @param listener
	 */
	public void cancelSingleMessageRecvListener(final long chatId, final OnSingleMessageRecvListener listener) {
		// Removes one occurrence of the listener; an empty list stays in the map. The looper rule
		// is the same as for registration.
		if (Looper.myLooper().equals(Looper.getMainLooper())) {
			ArrayList<OnSingleMessageRecvListener> listeners = singleMsgMap.get(chatId);
			if (listeners != null) {
				listeners.remove(listener);
			}
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<OnSingleMessageRecvListener> listeners = singleMsgMap.get(chatId);
					if (listeners != null) {
						listeners.remove(listener);
					}
				}
			});
		}
	}

	/**
	 * 注册群组聊天消息通知
	 * 
	 * @param groupId
	 * @param listener
	 */
	public void registerGroupMessageRecvListener(final long groupId, final OnGroupMessageRecvListener listener) {
		// Same threading and duplicate rules as registerSingleMessageRecvListener, keyed by group
		// id.
		if (Looper.myLooper().equals(Looper.getMainLooper())) {
			ArrayList<OnGroupMessageRecvListener> listeners = groupMsgMap.get(groupId);
			if (listeners == null) {
				listeners = new ArrayList<OnGroupMessageRecvListener>();
				groupMsgMap.put(groupId, listeners);
			}
			listeners.add(listener);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<OnGroupMessageRecvListener> listeners = groupMsgMap.get(groupId);
					if (listeners == null) {
						listeners = new ArrayList<OnGroupMessageRecvListener>();
						groupMsgMap.put(groupId, listeners);
					}
					listeners.add(listener);
				}
			});
		}
	}

	/**
	 * 取消注册的群组聊天消息通知
	 * 
	 * @param groupId
	 * @param listener
	 */
	public void cancelGroupMessageRecvListener(final long groupId, final OnGroupMessageRecvListener listener) {
		// Same as cancelSingleMessageRecvListener, keyed by group id.
		if (Looper.myLooper().equals(Looper.getMainLooper())) {
			ArrayList<OnGroupMessageRecvListener> listeners = groupMsgMap.get(groupId);
			if (listeners != null) {
				listeners.remove(listener);
			}
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<OnGroupMessageRecvListener> listeners = groupMsgMap.get(groupId);
					if (listeners != null) {
						listeners.remove(listener);
					}
				}
			});
		}
	}

	/**
	 * 增加新接入借阅信息
	 * 
	 * @param fromId
	 * @param chatId
	 * @param borrowId
	 * @param processStatus
	 */
	public void addNewBorrowMessage(final long fromId, final long chatId, long borrowId, int processStatus) {
		// Builds a finished BORROW message with local time and no tag, so the duplicate check
		// never drops it; it then takes the full receive path, heartbeat and notification
		// included.
		SingleMessage msg = new SingleMessage();
		msg.setBookId(borrowId);
		msg.setFromId(fromId);
		msg.setToId(chatId);
		msg.setStatus(MSG_STATUS_FINISH);
		msg.setTime(System.currentTimeMillis());
		msg.setType(MSG_TYPE_BORROW);
		msg.setText(textAction.getBorrowText(processStatus));
		onSingleMessageRecv(msg);

	}

	/**
	 * 增加新接入短信信息
	 * 
	 * @param fromId
	 * @param chatId
	 * @param borrowId
	 */
	public void addNewSmsMessage(long fromId, long chatId, long borrowId) {
		// An SMS tip has no text. It is stored and delivered, but onSingleMessageRecv leaves it
		// out of the recent table and shows no notification for it; addRecentlyMsg adds it there
		// separately.
		SingleMessage msg = new SingleMessage();
		msg.setFromId(fromId);
		msg.setBookId(borrowId);
		msg.setToId(chatId);
		msg.setStatus(MSG_STATUS_FINISH);
		msg.setTime(System.currentTimeMillis());
		msg.setType(MSG_TYPE_TIP_SMS);
		onSingleMessageRecv(msg);
	}

	/**
	 * 增加新交易信息
	 * 
	 * @param fromId
	 * @param chatId
	 * @param borrowId
	 * @param processStatus
	 */
	public void addNewMarketMessage(final long fromId, final long chatId, long borrowId, int processStatus) {
		// Same as addNewBorrowMessage, but with MARKET type and text from
		// TextAction.getMarketText.
		SingleMessage msg = new SingleMessage();
		msg.setBookId(borrowId);
		msg.setFromId(fromId);
		msg.setToId(chatId);
		msg.setStatus(MSG_STATUS_FINISH);
		msg.setTime(System.currentTimeMillis());
		msg.setType(MSG_TYPE_MARKET);
		msg.setText(textAction.getMarketText(processStatus));
		onSingleMessageRecv(msg);
	}

	/**
	 * 发送单聊信息
	 * 
	 * @param toId
	 * @param bookId
	 * @param content
	 * @param response
	 */
	public long sendSingleTextMessage(long toId, long bookId, String content, final OnSendMessageResponse response) {
		// Status 0 is MSG_STATUS_SENDING. A non-blank text gets a stored row, and its id is
		// returned; blank text stores no row, returns 0 and records only a borrow-table entry. The
		// request is sent in both cases, and toId is narrowed to int for it.
		final SingleMessage message = new SingleMessage();
		message.setFromId(UserManager.Instance().getImUserId());
		message.setToId(toId);
		message.setStatus(0);
		message.setText(content);
		message.setType(MSG_TYPE_TEXT);
		message.setTime(System.currentTimeMillis());
		message.setBookId(bookId);
		long msgId = 0;
		if (content != null && content.trim().length() > 0) {
			msgId = MessageDatabase.Instance().getSingleMessageTable().addNewMessage(message);
			message.setMsgId(msgId);
		} else {
			MessageDatabase.Instance().getBorrowTable().addNewMessage(bookId, UserManager.Instance().getImUserId(), toId);
		}
		Log.d("IMTag", "send text and msgId:" + msgId);
		// The callback later sets the row to finished or error using this msgId and reports the
		// result on the main thread.
		final SkyCallbackImpl callback = new SkyCallbackImpl(msgId, MSG_SINGLE_CHAT, response);
		IMRequestManager.getInstance().reqSendChatMsg(UserManager.Instance().getImUserId(), (int) toId, bookId,
				MSG_SINGLE_CHAT, content, new RFCCallerInfo("MessageManager"), callback);
		// The recent table is updated right away, before the server answers.
		MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message, true);
		onRecentlyMessageChange();
		return msgId;
	}

	/**
	 * 重新发送文本信息
	 * 
	 * @param msgId
	 * @param toId
	 * @param bookId
	 * @param content
	 * @param response
	 */
	public void sendSingleTextMessage(final long msgId, long toId, long bookId, String content,
			final OnSendMessageResponse response) {
		Log.d("IMTag", "resend text and msgId:" + msgId);
		// Stores no new row: the caller's msgId is handed to the callback, so the server's answer
		// updates the original row.
		final SingleMessage message = new SingleMessage();
		message.setFromId(UserManager.Instance().getImUserId());
		message.setToId(toId);
		message.setStatus(0);
		message.setText(content);
		message.setType(MSG_TYPE_TEXT);
		message.setTime(System.currentTimeMillis());
		message.setBookId(bookId);
		final SkyCallbackImpl callback = new SkyCallbackImpl(msgId, MSG_SINGLE_CHAT, response);
		IMRequestManager.getInstance().reqSendChatMsg(UserManager.Instance().getImUserId(), (int) toId, bookId,
				MSG_SINGLE_CHAT, content, new RFCCallerInfo("MessageManager"), callback);
		MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message, true);
		onRecentlyMessageChange();
	}

	/**
	 * 发送群组文本消息
	 * 
	 * @param groupId
	 * @param bookId
	 * @param content
	 * @param response
	 */
	public long sendGroupTextMessage(long groupId, long bookId, String content, OnSendMessageResponse response) {
		// Blank or null content sends nothing and returns -1; otherwise the group row is stored
		// and its id returned, and groupId is narrowed to int for the request.
		long msgId = -1;
		if (content != null && content.trim().length() != 0) {
			final GroupMessage message = new GroupMessage();
			message.setFromId(UserManager.Instance().getImUserId());
			message.setGroupId(groupId);
			message.setStatus(0);
			message.setText(content);
			message.setType(MSG_TYPE_TEXT);
			message.setTime(System.currentTimeMillis());
			message.setBookId(bookId);
			msgId = MessageDatabase.Instance().getGroupMessageTable().addNewMessage(message);
			message.setMsgId(msgId);
			final SkyCallbackImpl callback = new SkyCallbackImpl(msgId, MSG_GROUP_CHAT, response);
			IMRequestManager.getInstance().reqSendChatMsg(UserManager.Instance().getImUserId(), (int) groupId, bookId,
					MSG_GROUP_CHAT, content, new RFCCallerInfo("MessageManager"), callback);
			MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message);
			onRecentlyMessageChange();
		}
		return msgId;
	}

	/**
	 * 发送单聊语音消息
	 * 
	 * @param toId
	 * @param bookId
	 * @param voicePath
	 * @param fileName
	 * @param voiceDuration
	 * @param response
	 */
	public long sendSingleVoiceMessage(long toId, long bookId, String voicePath, String fileName, int voiceDuration,
			OnSendMessageResponse response) {
		// Returns 0 when voicePath is null or blank, -1 when the file does not exist, and
		// otherwise the new row id, whichever sending route is taken.
		long msgId = 0;
		if (voicePath != null && voicePath.trim().length() != 0) {
			File file = new File(voicePath);
			if (!file.exists()) {
				Log.d("VoiceTimer", "sendSingleVoiceMessage file:" + voicePath + ":: file exist" + file.exists());
				msgId = -1;
			} else {
				final SingleMessage message = new SingleMessage();
				message.setFromId(UserManager.Instance().getImUserId());
				message.setToId(toId);
				message.setStatus(0);
				// The row keeps the bare file name as text and the duration in seconds in data1;
				// playback later resolves the name inside the voice folder.
				message.setText(fileName);
				message.setType(MSG_TYPE_VOICE);
				message.setTime(System.currentTimeMillis());
				message.setBookId(bookId);
				int seconds = voiceDuration;
				message.setData1(String.valueOf(seconds));
				msgId = MessageDatabase.Instance().getSingleMessageTable().addNewMessage(message);
				message.setMsgId(msgId);
				// Large files are handed to MessageFileTransport together with the response; small
				// ones are sent inline, and SkyCallbackImpl reports the result.
				if (file.length() >= MSG_FILE_SIZE) {
					Log.d("VoiceTimer", "sendSingleVoiceMessage by file:" + voicePath);
					Log.d("VoiceTimer", "send voice file and msgId:" + msgId);
					MessageFileTransport transport = new MessageFileTransport(toId, MessageManager.MSG_TYPE_VOICE,
							voicePath, msgId, MessageManager.MSG_SINGLE_CHAT, bookId, voiceDuration);
					transport.setVoiceDuration(voiceDuration);
					transport.setResponse(response);
					transport.transport();
				} else {
					Log.d("VoiceTimer", "send voice data and msgId:" + msgId);
					long sendId = UserManager.Instance().getImUserId();
					File newFile = new File(voicePath);
					SkyCallbackImpl callback = new SkyCallbackImpl(msgId, MSG_SINGLE_CHAT, response);
					// The literal 1 equals MSG_SINGLE_CHAT, and the whole file is read into memory
					// with FileUtil.getBytes.
					IMRequestManager.getInstance().reqSendVoiceMsg((int) sendId, (int) toId, bookId, 1,
							UserManager.Instance().getImUserId(), newFile.length(), voiceDuration, null,
							FileUtil.getBytes(voicePath), new RFCCallerInfo("MessageFileTransport"), callback);
				}
				MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message, true);
				onRecentlyMessageChange();
			}
		}
		return msgId;
	}

	/**
	 * 重发发送单聊语音消息
	 * 
	 * @param msgId
	 * @param toId
	 * @param bookId
	 * @param fileName
	 * @param voiceDuration
	 * @param response
	 */
	public void sendSingleVoiceMessage(long msgId, long toId, long bookId, String fileName, int voiceDuration,
			OnSendMessageResponse response) {
		// The path is rebuilt from the voice folder and fileName. A missing file is only logged,
		// and the response is never called; no row is added, and the caller's msgId is reused for
		// the callback or transport.
		String voicePath = MessageFileManager.Instance().getMessageVoiceFilePath() + fileName;
		File file = new File(voicePath);
		if (!file.exists()) {
			Log.d("VoiceTimer", "sendSingleVoiceMessage file:" + voicePath + ":: file exist" + file.exists());
		} else {
			final SingleMessage message = new SingleMessage();
			message.setFromId(UserManager.Instance().getImUserId());
			message.setToId(toId);
			message.setStatus(0);
			message.setText(fileName);
			message.setType(MSG_TYPE_VOICE);
			message.setTime(System.currentTimeMillis());
			message.setBookId(bookId);
			int seconds = voiceDuration;
			message.setData1(String.valueOf(seconds));
			if (file.length() >= MSG_FILE_SIZE) {
				Log.d("VoiceTimer", "sendSingleVoiceMessage by file:" + voicePath);
				Log.d("VoiceTimer", "resend voice file and msgId:" + msgId);
				MessageFileTransport transport = new MessageFileTransport(toId, MessageManager.MSG_TYPE_VOICE,
						voicePath, msgId, MessageManager.MSG_SINGLE_CHAT, bookId, voiceDuration);
				transport.setVoiceDuration(voiceDuration);
				transport.setResponse(response);
				transport.transport();
			} else {
				Log.d("VoiceTimer", "resend voice data and msgId:" + msgId);
				long sendId = UserManager.Instance().getImUserId();
				File newFile = new File(voicePath);
				SkyCallbackImpl callback = new SkyCallbackImpl(msgId, MSG_SINGLE_CHAT, response);
				IMRequestManager.getInstance().reqSendVoiceMsg((int) sendId, (int) toId, bookId, 1,
						UserManager.Instance().getImUserId(), newFile.length(), voiceDuration, null,
						FileUtil.getBytes(voicePath), new RFCCallerInfo("MessageFileTransport"), callback);
			}
			MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message, true);
			onRecentlyMessageChange();
		}
	}

	/**
	 * 发送群组语音消息
	 * 
	 * @param groupId
	 * @param bookId
	 * @param voicePath
	 * @param fileName
	 * @param voiceDuration
	 * @param response
	 */
	public long sendGroupVoiceMessage(long groupId, long bookId, String voicePath, String fileName, int voiceDuration,
			OnSendMessageResponse response) {
		// Returns -1 when the file is missing, else the new group row id. The stored row gets no
		// book id; bookId goes only to the transport or request. The literal 2 equals
		// MSG_GROUP_CHAT.
		long msgId = -1;
		File file = new File(voicePath);
		if (file.exists()) {
			final GroupMessage message = new GroupMessage();
			message.setFromId(UserManager.Instance().getImUserId());
			message.setGroupId(groupId);
			message.setStatus(0);
			message.setText(fileName);
			message.setType(MSG_TYPE_VOICE);
			message.setTime(System.currentTimeMillis());
			msgId = MessageDatabase.Instance().getGroupMessageTable().addNewMessage(message);
			message.setMsgId(msgId);
			if (file.length() >= MSG_FILE_SIZE) {
				MessageFileTransport transport = new MessageFileTransport(groupId, MessageManager.MSG_TYPE_VOICE,
						voicePath, msgId, MessageManager.MSG_GROUP_CHAT, bookId, voiceDuration);
				transport.setVoiceDuration(voiceDuration);
				transport.setResponse(response);
				transport.transport();
			} else {
				long sendId = UserManager.Instance().getImUserId();
				File newFile = new File(voicePath);
				SkyCallbackImpl callback = new SkyCallbackImpl(msgId, MSG_GROUP_CHAT, response);
				IMRequestManager.getInstance().reqSendVoiceMsg((int) sendId, (int) groupId, bookId, 2,
						UserManager.Instance().getImUserId(), newFile.length(), voiceDuration, null,
						FileUtil.getBytes(voicePath), new RFCCallerInfo("MessageFileTransport"), callback);
			}
			MessageDatabase.Instance().getRecentlyMessageTable().updateMessage(message);
			onRecentlyMessageChange();
		}
		return msgId;
	}

	/**
	 * 获取聊天消息(倒序)
	 * 
	 * @param chatId
	 *            用户id
	 * @return
	 */
	public List<SingleMessage> fetchAllSingleMessagesDesc(long chatId) {
		// The read methods below pass straight to the message tables; ordering, grouping and
		// paging are done in the tables.
		return MessageDatabase.Instance().getSingleMessageTable().queryOrdersDesc(chatId);
	}

	/**
	 * 获取系统消息
	 *
	 * @return
	 */
	public List<SingleMessage> fetchSystemMessageDesc() {
		return MessageDatabase.Instance().getSingleMessageTable()
				.queryOrdersDescByFromId(SYSTEM_IMID, UserManager.Instance().getImUserId());
	}

	/**
	 * 获取按借阅id分组的聊天消息
	 * 
	 * @param chatId
	 *            用户id
	 * @param borrowId
	 *            借阅id
	 * @return
	 */
	public List<SingleMessage> fetchAllSingleMessages(long chatId, long borrowId) {
		return MessageDatabase.Instance().getSingleMessageTable().queryGroupByBookId(chatId, borrowId);
	}

	/**
	 * 按借阅id分组的消息
	 * 
	 * @param chatId
	 * @param borrowId
	 * @param offset
	 * @param size
	 * @return
	 */
	public List<SingleMessage> fetchSingleMessages(long chatId, long borrowId, int offset, int size) {
		return MessageDatabase.Instance().getSingleMessageTable().queryGroupByBookId(chatId, borrowId, offset, size);
	}

	/**
	 * 获取分组后的聊天消息大小
	 * 
	 * @param chatId
	 * @return
	 */
	public int fetchAllSingleMessagesSize(long chatId) {
		// Asks the table for a count for chatId with a second argument of 0.
		return MessageDatabase.Instance().getSingleMessageTable()
				.sumUserId(chatId, 0L);
	}

	/**
	 * 获取聊天消息
	 * 
	 * @param chatId
	 *            用户id 或者 群组id
	 * @param offset
	 * @param size
	 * @return
	 */
	public List<SingleMessage> fetchSingleMessages(long chatId, int offset, int size) {
		List<SingleMessage> list = MessageDatabase.Instance().getSingleMessageTable().query(chatId, offset, size);
		return list;
	}

	/**
	 * 获取全部群组聊天信息
	 * 
	 * @param groupId
	 * @return
	 */
	public List<GroupMessage> fetchAllGroupMessages(long groupId) {
		return MessageDatabase.Instance().getGroupMessageTable().query(groupId);
	}

	public int fetchAllGroupMessagesSize(long chatId) {
		return MessageDatabase.Instance().getGroupMessageTable().sumUserId(chatId);
	}

	/**
	 * 获取群组聊天信息
	 * 
	 * @param groupId
	 * @return
	 */
	public List<GroupMessage> fetchGroupMessage(long groupId, int offset, int size) {
		return MessageDatabase.Instance().getGroupMessageTable().query(groupId, offset, size);
	}

	/**
	 * 更新借阅传递下的聊天信息已读
	 * 
	 * @param chatId
	 * @param borrowId
	 */
	public void updateUnReadNumByBorrowId(long chatId, long borrowId) {
		// The unread and read updates change only the recent-conversation table and fire no change
		// broadcast.
		MessageDatabase.Instance().getRecentlyMessageTable().updateReadMessageByBorrowId(chatId, borrowId);
	}

	/**
	 * 更新聊天信息已读
	 * 
	 * @param chatId
	 */
	public void updateReadMessageByChatId(long chatId) {
		MessageDatabase.Instance().getRecentlyMessageTable().updateReadMessageByChatId(chatId);
	}

	/**
	 * 更新联系人未读聊天信息
	 * 
	 * @param borrowId
	 */
	public void updateAddUnReadNum(long borrowId) {
		MessageDatabase.Instance().getRecentlyMessageTable().updateAddUnReadTimeByBorrowId(borrowId);
	}

	/**
	 * 根据单聊移除最近联系人和聊天消息
	 * 
	 * @param borrowId
	 */
	public void removeRecentyMessage(long borrowId, long fromId, long toId) {
		// A positive borrowId removes recent rows by borrow; otherwise by the from/to pair.
		// Messages are deleted by from, to and borrow id either way, and listeners then get a
		// fresh list.
		if (borrowId > 0) {
			MessageDatabase.Instance().getRecentlyMessageTable().removeMessageByBorrowId(borrowId);
		} else {
			MessageDatabase.Instance().getRecentlyMessageTable().removeMessageByChatId(fromId, toId);
		}
		MessageDatabase.Instance().getSingleMessageTable().deleteByBookId(fromId, toId, borrowId);
		onRecentlyMessageChange();
	}

	private boolean loginIm(String userName, String passward) {
		// Sends the login request synchronously, with 6000 passed to sendMessage as the timeout. A
		// null reply, a failed deserialize or a nonzero return code all count as failure.
		ImLoginRequest request = new ImLoginRequest(userName, passward, UserManager.Instance().getUserId());
		SkyMessage message = SkyAgentWrapper.getInstance().sendMessage(request, 6000);
		if (message != null) {
			ImLoginResponse response = new ImLoginResponse();
			boolean result = response.deserialize(message.getSerializedData(), message.getLength());
			if (result && response.getRetCode() == 0) {
				return true;
			}
		}
		return false;
	}

	private Runnable loginAction;

	public void setLoginAction(Runnable action) {
		this.loginAction = action;
	}

	/**
	 * After a successful login it subscribes to the current IM user's single chat, requests friend
	 * info, requests offline messages, then runs loginAction, in that order. A failed login does
	 * nothing further and reports nothing.
	 */
	public void startIm(String userName, String passward) {
		Log.d("SkyMessage", "startIm ");
		boolean result = loginIm(userName, passward);
		if (result) {
			final int userId = UserManager.Instance().getImUserId();
			Log.d("SkyMessage", "MessageSubscribeManager.Instance().subscribeSingleChat :: " + userId);
			MessageSubscribeManager.Instance().subscribeSingleChat(userId);
			UserManager.Instance().requestFriendsInfo();
			OfflineMessageHandler offlineHandler = new OfflineMessageHandler();
			offlineHandler.reqOfflineMessage();
			if (loginAction != null) {
				loginAction.run();
			}
		}
	}

	/**
	 * Bridges VoiceManager's recording callbacks to a RecodeAndSendListener and sends the recorded
	 * file when recording finishes; one instance is made for each startRecoder call.
	 */
	private class RecoderListenerImpl implements VoiceRecoderListener {
		private RecodeAndSendListener listener;
		private boolean isSingle;
		private String fileName;
		private long toId, bookId;
		/**
		 * Set when startRecoder builds the listener, just before recording starts; the duration is
		 * measured from it.
		 */
		private long timeStamp = System.currentTimeMillis();

		public RecoderListenerImpl(RecodeAndSendListener listener, boolean isSingle, String fileName, long toId,
				long bookId) {
			this.listener = listener;
			this.isSingle = isSingle;
			this.fileName = fileName;
			this.toId = toId;
			this.bookId = bookId;
		}

		@Override
		public void onVoiceRecodeVolume(int v) {
			// Adds to the outer sumDb field, which startRecoder resets, so only one recording at a
			// time is measured correctly.
			sumDb += v;
			if (listener != null) {
				listener.onVoiceRecodeVolume(v);
			}
		}

		@Override
		public void onVoiceRecodeError(String path) {
			if (listener != null) {
				// The listener receives the generated file name, not the full path VoiceManager
				// reports.
				listener.onVoiceRecodeError(fileName);
			}
		}

		@Override
		public void onVoiceRecodeFinish(String path) {
			long msgId = 0;
			Log.d("VoiceTimer", "onVoiceRecodeFinish  cancel:" + instance.isCancel);
			// Rounds the elapsed milliseconds to whole seconds: 1499 ms gives 1.999 and truncates
			// to 1, 1500 ms gives 2, and 400 ms gives 0, which the next check discards.
			int voiceDuration = (int) (((System.currentTimeMillis() - timeStamp) / 1000.0) + 0.5);
			// A zero-second or silent recording is not sent, and the listener gets msgId 0.
			if (voiceDuration == 0 || sumDb == 0) {
				if (listener != null) {
					listener.onVoiceRecodeFinish(msgId, fileName, voiceDuration);
				}
			} else {
				// When a stop asked to cancel, nothing is sent and the listener still gets msgId
				// 0. Otherwise it gets the id returned by the send method, which is -1 if the file
				// is missing.
				if (!instance.isCancel) {
					Log.d("VoiceTimer", "onVoiceRecodeFinish path" + path);
					if (isSingle) {
						msgId = MessageManager.Instance().sendSingleVoiceMessage(toId, bookId, path, fileName,
								voiceDuration, new MessageResponseImpl(listener));
					} else {
						msgId = MessageManager.Instance().sendGroupVoiceMessage(toId, bookId, path, fileName,
								voiceDuration, new MessageResponseImpl(listener));
					}
				}
				if (listener != null) {
					listener.onVoiceRecodeFinish(msgId, fileName, voiceDuration);
				}
			}
		}
	}

	/**
	 * Forwards the send result to the recording listener, ignoring a null listener.
	 */
	private static final class MessageResponseImpl implements OnSendMessageResponse {
		private RecodeAndSendListener listener;

		public MessageResponseImpl(RecodeAndSendListener listener) {
			this.listener = listener;
		}

		@Override
		public void onMessageResponse(int msgType, long msgId, int resultCode) {
			if (listener != null) {
				listener.onMessageSendResponse(msgType, msgId, resultCode);
			}
		}
	}

	/**
	 * 开始录音
	 * 
	 * @param isSingle
	 *            是否单聊
	 * @param toId
	 *            接受Id
	 * @param bookId
	 *            借阅Id
	 * @param recoderListener
	 *            录音监听
	 */
	public void startRecoder(boolean isSingle, long toId, long bookId, RecodeAndSendListener recoderListener) {
		Log.d("SkyMessage", "startRecoder ");
		// Each recording gets a random UUID file name in the voice folder; it becomes the message
		// text and is what playback later resolves.
		String fileName = UUID.randomUUID().toString();
		RecoderListenerImpl impl = new RecoderListenerImpl(recoderListener, isSingle, fileName, toId, bookId);
		String filePath = MessageFileManager.Instance().getMessageVoiceFilePath() + fileName;
		Log.d("SkyMessage", "startRecoder  filePath:" + filePath);
		// Cleared before recording starts, so volume callbacks from this recording add up from
		// zero.
		sumDb = 0;
		VoiceManager.Instance().startRecoder(filePath, impl);
	}

	/**
	 * 结束录音
	 * 
	 * @param isCancel
	 *            是否取消发送
	 */
	public void stopRecoderWithSend(boolean isCancel) {
		// The flag is set before stopRecoder so that the finish callback raised by the stop reads
		// the new value.
		this.isCancel = isCancel;
		Log.d("VoiceTimer", "stopRecoderWithSend " + isCancel);
		VoiceManager.Instance().stopRecoder();
	}

	/**
	 * 录音功率
	 * 
	 * @return
	 */
	public long getSumDb() {
		return sumDb;
	}

	/**
	 * context is the stored file name, which is resolved inside the voice folder. A local file is
	 * reported ready and played at once; a missing file is downloaded from the server, with sendId
	 * and recvId narrowed to int, and may be played when the download ends.
	 */
	public void startPlayOrLoadFile(String context, long sendId, long recvId, long msgId,
			VoicePlayListener listener) {
		String voiceDir = MessageFileManager.Instance().getMessageVoiceFilePath();
		String filePath = voiceDir + context;
		// A name that resolves outside the voice folder, such as "../x", is refused, and the
		// listener is told the file was not prepared.
		if (!isInsideFolder(voiceDir, filePath)) {
			Log.d("VoiceTimer", "startPlayOrLoadFile invalid file name:" + context);
			if (listener != null)
				listener.onFilePerpared(false, msgId);
			return;
		}
		File file = new File(filePath);
		if (file.exists()) {
			if (listener != null)
				listener.onFilePerpared(true, msgId);
			VoiceManager.Instance().playRecoder(filePath, listener);

		} else {
			curDownload = new MessageFileDownload(filePath, context, (int) sendId, (int) recvId);
			curDownload.setListener(new DownloadPlayerListenerImpl(listener, curDownload, msgId));
			curDownload.download();

		}
	}

	/**
	 * Compares canonical paths with a trailing separator added to the base, so base /a/voice does
	 * not match /a/voice2/f, and the folder itself does not count as inside. An IOException from
	 * either path counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Always reports the download result for its msgId, but plays only when its download is still
	 * curDownload, the download succeeded and nothing is already playing.
	 */
	private class DownloadPlayerListenerImpl implements DownloadFinishListener {

		private VoicePlayListener listener;
		private MessageFileDownload download;
		private long msgId;

		public DownloadPlayerListenerImpl(VoicePlayListener listener, MessageFileDownload download, long msgId) {
			this.listener = listener;
			this.download = download;
			this.msgId = msgId;
		}

		@Override
		public void onDownloadFinsh(boolean isSuccess, String fileName) {
			if (listener != null) {
				listener.onFilePerpared(isSuccess, msgId);
			}
			if (curDownload == download && isSuccess && !VoiceManager.Instance().inPlaying()) {
				VoiceManager.Instance().playRecoder(fileName, listener);
			}
		}
	}

	public interface OnRecentlyMessageChangeListener {

		/**
		 * 更新最近会话信息
		 * 
		 * @param recentlyMessages
		 */
		void onRecentlyMessageChange(List<RecentlyMessage> recentlyMessages);
	}

	/**
	 * 单聊回调信息
	 */
	public interface OnSingleMessageRecvListener {
		/**
		 * 收到更新会话
		 * 
		 * @param chatId
		 * @param message
		 */
		void onMessageRecv(long chatId, SingleMessage message);
	}

	/**
	 * 群聊回调信息
	 */
	public interface OnGroupMessageRecvListener {
		/**
		 * 收到群聊消息
		 * 
		 * @param groupId
		 * @param message
		 */
		void onMessageRecv(long groupId, GroupMessage message);
	}

	/**
	 * 系统消息
	 */
	public interface OnRecvNoshowSystemMessageListener {
		void onRecvNoshowSystemMessage(SystemMessage message);
	}

	/**
	 * 接收到新借阅信息
	 */
	public interface OnRecvNewBorrowListener {
		/**
		 * 接收新借阅信息
		 * 
		 * @param fromId
		 * @param chatId
		 * @param borrowId
		 */
		void onRecvNewBorrow(long fromId, long chatId, long borrowId);
	}

	/**
	 * msgType here is the chat kind (1 single, 2 group, matching MSG_SINGLE_CHAT and
	 * MSG_GROUP_CHAT), not an MSG_TYPE_ value; it selects which table row msgId refers to.
	 */
	static class SkyCallbackImpl implements ISkyDataListener {

		long msgId;
		int msgType;
		OnSendMessageResponse response;

		public SkyCallbackImpl(long msgId, int msgType, OnSendMessageResponse response) {
			this.msgId = msgId;
			this.msgType = msgType;
			this.response = response;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void OnSkyCallback(SkyCallbackData data) {
			// Only the first element of the callback data is read, as a ResponseSendMsg.
			if (data != null && data.getData() != null && data.getData().size() > 0) {
				final ResponseSendMsg msg = (ResponseSendMsg) data.getData().get(0);
				Log.d("IMTag", "OnSkyCallback::returnStr " + msg.getReturnString() + ",msgId:" + msgId);
				if (msg != null && msg.getReturnCode() == 0) {
					// The send time is parsed with "yyyyMMdd HHmmss". If parsing fails, the
					// local time is recorded as finished, and listeners are still told the code.
					long time = System.currentTimeMillis();
					try {
						time = Format.parse(msg.getSendMsgTime()).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (msgType == 1) {
						MessageDatabase.Instance().getSingleMessageTable()
								.updateTimeAndStatus(time, MSG_STATUS_FINISH, msgId, msg.getMsgTag());
					} else {
						MessageDatabase.Instance().getGroupMessageTable()
								.updateTimeAndStatus(time, MSG_STATUS_FINISH, msgId, msg.getMsgTag());
					}

				} else {
					// On a nonzero return code the row is marked as an error with local time and
					// an empty tag.
					if (msgType == 1) {
						MessageDatabase.Instance().getSingleMessageTable()
								.updateTimeAndStatus(System.currentTimeMillis(), MSG_STATUS_ERROR, msgId, "");
					} else {
						MessageDatabase.Instance().getGroupMessageTable()
								.updateTimeAndStatus(System.currentTimeMillis(), MSG_STATUS_ERROR, msgId, "");
					}
				}
				// Responders run on the main thread: every global one first, then the per-call
				// response, each with the server return code.
				MessageManager.Instance().getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						int code = -1;
						if (msg != null)
							code = msg.getReturnCode();
						for (OnSendMessageResponse global : instance.globalResponseList) {
							global.onMessageResponse(msgType, msgId, code);
						}
						if (response != null)
							response.onMessageResponse(msgType, msgId, code);
					}
				});
			} else {
				// With no data at all, the row is marked as an error and every responder gets -1.
				if (msgType == 1) {
					MessageDatabase.Instance().getSingleMessageTable()
							.updateTimeAndStatus(System.currentTimeMillis(), MSG_STATUS_ERROR, msgId, "");
				} else {
					MessageDatabase.Instance().getGroupMessageTable()
							.updateTimeAndStatus(System.currentTimeMillis(), MSG_STATUS_ERROR, msgId, "");
				}
				MessageManager.Instance().getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						int code = -1;
						for (OnSendMessageResponse global : instance.globalResponseList) {
							global.onMessageResponse(msgType, msgId, code);
						}
						if (response != null)
							response.onMessageResponse(msgType, msgId, code);
					}
				});
			}
		}
	}

	/**
	 * msgType receives the chat kind from SkyCallbackImpl, or whatever MessageFileTransport passes
	 * for file sends.
	 */
	public interface OnSendMessageResponse {
		/**
		 * 发送响应
		 * 
		 * @param msgType
		 *            发送消息的类型
		 * @param msgId
		 *            发送消息的id
		 * @param resultCode
		 *            结果码:0 成功,其他为失败
		 */
		void onMessageResponse(int msgType, long msgId, int resultCode);
	}

	/**
	 * 录音回调并发送
	 */
	public interface RecodeAndSendListener {
		/**
		 * 录音音量大小
		 * 
		 * @param vDb
		 */
		void onVoiceRecodeVolume(int vDb);

		/**
		 * 发送完成
		 * 
		 * @param msgId
		 * @param fileName
		 * @param voiceDuration
		 */
		void onVoiceRecodeFinish(long msgId, String fileName, int voiceDuration);

		/**
		 * 发送响应
		 * 
		 * @param msgId
		 *            发送响应消息id
		 * @param resultCode
		 *            发送结果 0 成功,其他为失败
		 */
		void onMessageSendResponse(int msgType, long msgId, int resultCode);

		/**
		 * 录音出错
		 * 
		 * @param name
		 */
		void onVoiceRecodeError(String name);
	}

	/**
	 * Borrow ids are queried for the pair made of chatId and the current IM user.
	 */
	public List<Long> fetchBorrowIds(long chatId) {
		return MessageDatabase.Instance().getBorrowTable().queryBorrowIds(chatId, UserManager.Instance().getImUserId());
	}

	public void updateBorrow(BookMessage borrow) {
		MessageDatabase.Instance().getBorrowTable().updateOrInsert(borrow);
	}

	public RecentlyMessage getRecentlyMessage(long borrowId) {
		return MessageDatabase.Instance().getRecentlyMessageTable().getRecentyMessage(borrowId);
	}

	public void addBorrow(long bookId, long fromId, long toId) {
		MessageDatabase.Instance().getBorrowTable().isBorrowRecoderExist(bookId, fromId, toId);
	}
}
