/*
 * Shows one chat conversation, optionally tied to a book borrow, with text and voice messages and
 * a borrow progress panel. On view creation it looks up both users and the borrow through
 * CacheManager, loads messages in pages of eight on IOThreadPool, and merges them on
 * MessageManager's handler into messages. insertTimer then rebuilds msgItems with time rows for
 * the ListAdapter. Sending, receiving, send results and voice playback all update items in
 * messages and then refresh the adapter; a numeric status on each item chooses which icon,
 * progress bar or animation its row shows. When the borrow loads or changes, updateStatus redraws
 * the six-step panel and updateBorrow wires its one active button, while voice recording is driven
 * by touches on voicePlane with a 60-second timeout posted on mainHandler.
 */
package com.welvevex.bookshare.ui.message;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.jalravo.BaseJsonRequest.OnResponseListener;
import com.jalravo.im.MessageManager;
import com.jalravo.im.MessageManager.OnGroupMessageRecvListener;
import com.jalravo.im.MessageManager.OnSendMessageResponse;
import com.jalravo.im.MessageManager.OnSingleMessageRecvListener;
import com.jalravo.im.MessageManager.RecodeAndSendListener;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.CacheManager.OnQueryListener;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.User;
import com.jalravo.im.cache.GroupMessageTable.GroupMessage;
import com.jalravo.im.cache.RecentlyMessageTable.RecentlyMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.jalravo.im.screens.ImMessageItem;
import com.jalravo.util.IOThreadPool;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.borrow.BorrowAutoAddressRequest.Address;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager.OnBorrowChangeListener;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager.OnBorrowLoadListener;
import com.welvevex.bookshare.ui.person.DetailActivity;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.view.LoadingDialog;
import com.welvevex.bookshare.view.XListView;
import com.welvevex.bookshare.view.XListView.IXListViewListener;
import com.welvevex.bookshare.view.emotion.EmotionHtml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import voice.VoiceManager;
import voice.VoiceManager.VoicePlayListener;

/**
 * Acts at once as send-result listener, single and group receiver, borrow change and load
 * listener, voice player listener and row click handler. Every callback below therefore works on
 * the same shared state: messages, msgItems, borrow, chatId and playMsgId.
 */
public class MessageFragment extends Fragment implements OnSendMessageResponse,
        OnSingleMessageRecvListener, OnGroupMessageRecvListener, OnBorrowChangeListener, OnBorrowLoadListener, VoicePlayListener, OnClickListener, IXListViewListener {
    /**
     * Minimum gap in milliseconds, one minute, between two consecutive messages before insertTimer
     * puts a time row between them.
     */
    private static final int TIME_SPACE = 60000;
    /**
     * Row view types returned by getItemViewType. They must stay in the range 0 to 4, because
     * getViewTypeCount reports five types.
     */
    private static final int MESSAGE_LAYOUT_TEXT_LEFT = 0;
    private static final int MESSAGE_LAYOUT_TEXT_RIGHT = 1;
    private static final int MESSAGE_LAYOUT_VOICE_LEFT = 2;
    private static final int MESSAGE_LAYOUT_VOICE_RIGINT = 3;
    private static final int MESSAGE_LAYOUT_TIMER = 4;
    /**
     * Partner IM user id. A value of 0 or -1 means unknown, and checkChatId then fills it in from
     * the borrow once the borrow loads.
     */
    private long chatId;
    /**
     * Borrow this chat belongs to. Both 0 and -1 mean a plain chat with no borrow, which is how
     * isValidateBorrowId and isSameBorrowId treat them.
     */
    private long borrowId;

    private XListView listView;
    private Button action;

    /**
     * These progress panel views exist only when findViews inflated the rl_book stub, which
     * happens only for a valid borrowId. Otherwise they stay null, so no panel method may run.
     */
    private TextView tvCntProcess1;
    private TextView tvCntProcess2;
    private TextView tvCntProcess3;
    private TextView tvCntProcess4;
    private TextView tvCntProcess5;
    private TextView tvCntProcess7;
    private TextView tvCntProcess8;
    private TextView tvCntProcess9;
    private TextView tvCntProcess10;
    private TextView tvCntProcess11;
    private TextView tvCntProcess12;
    private View llProcessCnt1;
    private View llProcessCnt2;
    private View llProcessCnt3;
    private View llProcessCnt4;
    private View llProcessCnt5;
    private View llProcessCnt6;
    private View llProcess1;
    private View llProcess2;
    private View llProcess3;
    private View llProcess4;
    private View llProcess5;
    private View llProcess6;
    private ImageView imgCircle1;
    private ImageView imgCircle2;
    private ImageView imgCircle3;
    private ImageView imgCircle4;
    private ImageView imgCircle5;
    private ImageView imgCircle6;
    private ImageView imgLine1;
    private ImageView imgLine2;
    private ImageView imgLine3;
    private ImageView imgLine4;
    private ImageView imgLine5;
    private ImageView imgLine6;
    private ImageView imgLine7;
    private ImageView imgLine8;
    private ImageView imgLine9;
    private ImageView imgLine10;
    private ImageView imgHelp;

    private TextView state1;
    private TextView state2;
    private TextView state3;
    private TextView state4;
    private TextView state5;
    private TextView state6;

    private Button butAction1;
    private Button butAction2;
    private Button butAction3;
    private Button butAction4;
    private Button butAction5;
    private Button butAction6;
    private ImageView imgNotify1;
    private ImageView imgNotify2;
    private ImageView imgNotify3;
    private ImageView imgNotify4;
    private ImageView imgNotify5;
    private ImageView imgNotify6;
    /**
     * Swapped by showDrop and hideDrop: dropView is shown while the keyboard is up and bookView
     * otherwise.
     */
    private View dropView;
    private View bookView;
    private ImageView bookImg;
    private TextView bookName;

    private EditText editText;
    private TextView send;
    private ImageView voiceImg;
    private ImageView keyboardImg;
    private ImageView voiceImg1;
    private ImageView voiceImg2;
    private ImageView voiceImg3;
    private ImageView voiceImg4;
    private ImageView voiceImg5;
    private TextView voicePlane;
    private RelativeLayout rlVoicePlane;
    private RelativeLayout cancelVoicePlane;

    private RelativeLayout container;
    /**
     * Created in findViews. The text send and single receive paths also create one if it is still
     * null.
     */
    private ListAdapter adapter;
    /**
     * Every message in display order, without time rows. Sends, receives and status callbacks
     * change this list; the adapter shows the derived msgItems.
     */
    private List<ImMessageItem> messages = new ArrayList<ImMessageItem>();
    /**
     * Value 1 selects the one-to-one path in fetching, sending and recording; any other value
     * selects the group path.
     */
    private int msgType = 1;
    /**
     * True until the first page of messages arrives, so only that first load scrolls the list to
     * the bottom.
     */
    private boolean isFirst;
    private User selfUser;
    private User chatUser;
    private Borrow borrow;
    /**
     * Used by updateStatus to print the borrow's exchange and return times, which are given in
     * milliseconds.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    private AnimationDrawable leftAd;
    private AnimationDrawable rightAd;
    /**
     * Paging cursor for fetchSingleMessages. Each request reads size rows starting here and then
     * advances it by size. For example, the first request starts at 0 and the next pull-to-refresh
     * starts at 8.
     */
    private int offset = 0;
    private int size = 8;
    /**
     * Message id of the voice item being played or loaded, or 0 when none is. onClick,
     * onPlayFinish and getItem use it to find and reset that row.
     */
    private long playMsgId = 0L;

    private boolean isKeyBoardShow = false;
    SimpleDateFormat hourSf = new SimpleDateFormat("HH:mm");
    /**
     * Set by the pager through setSel. Only while it is true do resume and incoming messages mark
     * messages as read.
     */
    private boolean isSel = false;
    /**
     * Whether the current recording should be kept. It is set on release and while sliding, and is
     * true while the finger is on or below the top of voicePlane.
     */
    private boolean isVoiceNeedSend;
    /**
     * Set when the 60-second timer stopped a recording, so onVoiceRecodeFinish still adds the
     * voice item even though no release decided to send it.
     */
    private boolean isTimeOutVoice = false;
    /**
     * The what-code of the recording timeout message. MSG_DURATION below is its delay of 60
     * seconds.
     */
    private static final int MSG_VOICE_SPEEK_TIME_OUT = 60;
    private static final int MSG_DURATION = 60000;
    /**
     * Bound to the main looper, so the timeout handler can touch views directly. The short delayed
     * posts for the keyboard and drop panel also go through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_VOICE_SPEEK_TIME_OUT) {
                // The timeout may fire after the recording already ended by other means, so only a
                // recording still in progress is stopped.
                if (VoiceManager.Instance().inRecoding()) {
                    mainHandler.removeMessages(MSG_VOICE_SPEEK_TIME_OUT);
                    rlVoicePlane.setVisibility(View.INVISIBLE);
                    cancelVoicePlane.setVisibility(View.INVISIBLE);
                    voicePlane.setText(R.string.voice_plane_normal);
                    voicePlane.setBackgroundResource(R.drawable.bg_common_search);
                    // Stops with false, the same value a normal release passes. It also sets
                    // isTimeOutVoice so the finish callback keeps the clip.
                    MessageManager.Instance().stopRecoderWithSend(false);
                    isTimeOutVoice = true;
                    Log.d("VoiceTimer", "mainHandler::handleMessage");
                }
            }
        }
    };
    /**
     * msgItems is what the adapter shows: messages plus time rows. tempItems holds the previous
     * build, so insertTimer can swap the two buffers and compare old statuses.
     */
    private ArrayList<ImMessageItem> msgItems = new ArrayList<ImMessageItem>();
    private ArrayList<ImMessageItem> tempItems = new ArrayList<ImMessageItem>();
    FragsMessageActivity fragsMessageActivity;

    /**
     * The no-argument constructor leaves chatId, borrowId and fragsMessageActivity unset. The
     * setters below must supply them before the view is created, because hideKeyboard and onResume
     * use the activity.
     */
    public MessageFragment() {

    }

    public MessageFragment(long chatId, long borrowId, FragsMessageActivity activiy) {
        this.chatId = chatId;
        this.borrowId = borrowId;
        this.fragsMessageActivity = activiy;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setBorrowId(long borrowId) {
        this.borrowId = borrowId;
    }

    public void setFragsMessageActivity(FragsMessageActivity fragsMessageActivity) {
        this.fragsMessageActivity = fragsMessageActivity;
    }

    /**
     * Only inflates frag_message. All view lookups wait for findViews, once getView() returns this
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_message, null);
        return v;
    }

    /**
     * findViews must run first, because setListener and every query callback use the views and
     * adapter it creates. The three requests are asynchronous, and each callback refreshes the
     * adapter or panel whenever it returns, in any order.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isFirst = true;
        findViews();
        setListener();
        requestData();
        requestChatUserAndImData();
        requestBorrowData();
        BorrowProcessManager.Instance().setOnBorrowLoadListener(this);
    }

    /**
     * Loads the next page of history for pull-to-refresh. The positive-chatId guard stops any
     * fetch before checkChatId has resolved the partner.
     */
    private void requestImData() {
        if (chatId != 0 && chatId >= 0) {
            IOThreadPool.Instance().post(new Runnable() {
                @Override
                public void run() {
                    if (msgType == 1) {
                        List<SingleMessage> msgs = MessageManager.Instance()
                                .fetchSingleMessages(chatId, borrowId, offset, size);
                        // offset is advanced by size on the pool thread, before the results are
                        // merged.
                        offset += size;
                        // onSingleMessageFetched posts the merge to MessageManager's handler, so
                        // the views are not touched from this pool thread.
                        onSingleMessageFetched(msgs);
                    } else {
                        // Group chats fetch every message at once, so paging does not apply to
                        // them.
                        List<GroupMessage> msgs = MessageManager.Instance()
                                .fetchAllGroupMessages(chatId);
                        onGroupMessageFetched(msgs);
                    }
                }
            });
        }
    }

    /**
     * Loads the first page of messages and the partner's User. When chatId is still 0 or -1
     * nothing happens here; checkChatId calls this again once the borrow supplies the partner id,
     * so only one of the two calls does the first fetch.
     */
    private void requestChatUserAndImData() {
        if (chatId != 0 && chatId >= 0) {
            IOThreadPool.Instance().post(new Runnable() {
                @Override
                public void run() {
                    if (msgType == 1) {
                        List<SingleMessage> msgs = MessageManager.Instance()
                                .fetchSingleMessages(chatId, borrowId, offset, size);
                        offset += size;
                        onSingleMessageFetched(msgs);
                    } else {
                        List<GroupMessage> msgs = MessageManager.Instance()
                                .fetchAllGroupMessages(chatId);
                        onGroupMessageFetched(msgs);
                    }
                }
            });
            // Once the partner arrives, the adapter redraws so the partner's rows replace the
            // default head image with the partner's face URL.
            OnQueryListener<User> queryListener = new OnQueryListener<User>() {
                @Override
                public void onQuery(User user) {
                    if (user != null) {
                        chatUser = user;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e("IMMessage", "Query User error");
                    }
                }
            };
            // Looks up the partner as a User by chatId. The result comes back through
            // queryListener.
            CacheManager.Instance().query(chatId, 2,
                    User.class, queryListener);
        }
    }

    /**
     * Looks up the signed-in IM user so that rows sent by this user can show that user's face.
     * Until the query returns, those rows use the default head.
     */
    private void requestData() {
        Log.e("SkyMessage", "requestData");
        CacheManager.Instance().query(UserManager.Instance().getImUserId(),
                2, User.class, new OnQueryListener<User>() {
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
     * Binds the input bar, list and recording views, then inflates the borrow panel only for a
     * valid borrowId. Pull-to-refresh loads history, and pull-to-load is disabled.
     */
    private void findViews() {
        listView = (XListView) getView().findViewById(R.id.lv_message);
        listView.setDivider(null);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        send = (TextView) getView().findViewById(R.id.tv_send);
        editText = (EditText) getView().findViewById(R.id.ed_input);
        // The adapter reads the msgItems field on every call, so notifyDataSetChanged picks up the
        // lists that insertTimer swaps in later.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        container = (RelativeLayout) getView().findViewById(R.id.rl_container);
        rlVoicePlane = (RelativeLayout) getView().findViewById(R.id.rl_voicetip);
        cancelVoicePlane = (RelativeLayout) getView().findViewById(R.id.rl_voicecancel);
        voiceImg1 = (ImageView) getView().findViewById(R.id.img_micro1);
        voiceImg2 = (ImageView) getView().findViewById(R.id.img_micro2);
        voiceImg3 = (ImageView) getView().findViewById(R.id.img_micro3);
        voiceImg4 = (ImageView) getView().findViewById(R.id.img_micro4);
        voiceImg5 = (ImageView) getView().findViewById(R.id.img_micro5);
        voicePlane = (TextView) getView().findViewById(R.id.tv_bg_voice);
        voiceImg = (ImageView) getView().findViewById(R.id.bt_voice);
        keyboardImg = (ImageView) getView().findViewById(R.id.bt_text);

        if (isValidateBorrowId(borrowId)) {
            ViewStub sub = (ViewStub) getView().findViewById(R.id.rl_book);
            // Inflating the stub adds the book and progress views to the hierarchy. Without it,
            // every lookup that follows would return null.
            sub.inflate();
            bookName = (TextView) getView().findViewById(R.id.tv_bkname);
            bookImg = (ImageView) getView().findViewById(R.id.img_book);
            dropView = getView().findViewById(R.id.ll_container2);
            bookView = getView().findViewById(R.id.rl_bookinfo);
            // The book image doubles as the help target: updateBorrow sets its click to open the
            // book's detail screen.
            imgHelp = bookImg;

            imgCircle1 = (ImageView) getView().findViewById(R.id.img_circle1);
            imgCircle2 = (ImageView) getView().findViewById(R.id.img_circle2);
            imgCircle3 = (ImageView) getView().findViewById(R.id.img_circle3);
            imgCircle4 = (ImageView) getView().findViewById(R.id.img_circle4);
            imgCircle5 = (ImageView) getView().findViewById(R.id.img_circle5);
            imgCircle6 = (ImageView) getView().findViewById(R.id.img_circle6);

            imgLine1 = (ImageView) getView().findViewById(R.id.img_line1);
            imgLine2 = (ImageView) getView().findViewById(R.id.img_line2);
            imgLine3 = (ImageView) getView().findViewById(R.id.img_line3);
            imgLine4 = (ImageView) getView().findViewById(R.id.img_line4);
            imgLine5 = (ImageView) getView().findViewById(R.id.img_line5);
            imgLine6 = (ImageView) getView().findViewById(R.id.img_line6);
            imgLine7 = (ImageView) getView().findViewById(R.id.img_line7);
            imgLine8 = (ImageView) getView().findViewById(R.id.img_line8);
            imgLine9 = (ImageView) getView().findViewById(R.id.img_line9);
            imgLine10 = (ImageView) getView().findViewById(R.id.img_line10);

            state1 = (TextView) getView().findViewById(R.id.tv_process1);
            state2 = (TextView) getView().findViewById(R.id.tv_process2);
            state3 = (TextView) getView().findViewById(R.id.tv_process3);
            state4 = (TextView) getView().findViewById(R.id.tv_process4);
            state5 = (TextView) getView().findViewById(R.id.tv_process5);
            state6 = (TextView) getView().findViewById(R.id.tv_process6);

            llProcess1 = getView().findViewById(R.id.ll_p1);
            llProcess2 = getView().findViewById(R.id.ll_p2);
            llProcess3 = getView().findViewById(R.id.ll_p3);
            llProcess4 = getView().findViewById(R.id.ll_p4);
            llProcess5 = getView().findViewById(R.id.ll_p5);
            llProcess6 = getView().findViewById(R.id.ll_p6);
            llProcessCnt1 = getView().findViewById(R.id.ll_p1_cnt);
            llProcessCnt2 = getView().findViewById(R.id.ll_p2_cnt);
            llProcessCnt3 = getView().findViewById(R.id.ll_p3_cnt);
            llProcessCnt4 = getView().findViewById(R.id.ll_p4_cnt);
            llProcessCnt5 = getView().findViewById(R.id.ll_p5_cnt);
            llProcessCnt6 = getView().findViewById(R.id.ll_p6_cnt);

            butAction1 = (Button) getView().findViewById(R.id.btn_action1);
            butAction2 = (Button) getView().findViewById(R.id.btn_action2);
            butAction3 = (Button) getView().findViewById(R.id.btn_action3);
            butAction4 = (Button) getView().findViewById(R.id.btn_action4);
            butAction5 = (Button) getView().findViewById(R.id.btn_action5);
            butAction6 = (Button) getView().findViewById(R.id.btn_action6);

            tvCntProcess1 = (TextView) getView().findViewById(R.id.tv_cnt_process1);
            tvCntProcess2 = (TextView) getView().findViewById(R.id.tv_cnt_process2);
            tvCntProcess3 = (TextView) getView().findViewById(R.id.tv_cnt_process3);
            tvCntProcess4 = (TextView) getView().findViewById(R.id.tv_cnt_process4);
            tvCntProcess5 = (TextView) getView().findViewById(R.id.tv_cnt_process5);
            tvCntProcess7 = (TextView) getView().findViewById(R.id.tv_cnt_process7);
            tvCntProcess8 = (TextView) getView().findViewById(R.id.tv_cnt_process8);
            tvCntProcess9 = (TextView) getView().findViewById(R.id.tv_cnt_process9);
            tvCntProcess10 = (TextView) getView().findViewById(R.id.tv_cnt_process10);
            tvCntProcess11 = (TextView) getView().findViewById(R.id.tv_cnt_process11);
            tvCntProcess12 = (TextView) getView().findViewById(R.id.tv_cnt_process12);

            imgNotify1 = (ImageView) getView().findViewById(R.id.img_notify1);
            imgNotify2 = (ImageView) getView().findViewById(R.id.img_notify2);
            imgNotify3 = (ImageView) getView().findViewById(R.id.img_notify3);
            imgNotify4 = (ImageView) getView().findViewById(R.id.img_notify4);
            imgNotify5 = (ImageView) getView().findViewById(R.id.img_notify5);
            imgNotify6 = (ImageView) getView().findViewById(R.id.img_notify6);
        }
    }

    /**
     * Clears any playing id, since onPause paused the player. When this page is the selected one,
     * it clears the unread count for this borrow, or for the whole chat when there is no borrow,
     * and hides the matching red dot. Registering for single messages here pairs with the cancel
     * in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        playMsgId = 0L;
        if (isSel) {
            if (isValidateBorrowId(borrowId)) {
                MessageManager.Instance().updateUnReadNumByBorrowId(chatId, borrowId);
                fragsMessageActivity.setRedInVisible(borrowId, chatId);
            } else if (chatId != 0) {
                MessageManager.Instance().updateReadMessageByChatId(chatId);
                fragsMessageActivity.setRedInVisible(borrowId, chatId);
            }
        }

        RedpointManager.setInMsgRedInfo(borrowId, chatId);
        MessageManager.Instance().registerSingleMessageRecvListener(chatId, this);

    }

    /**
     * 判断最近消息中，自己是否删除一条
     */
    private void addRecentlyMsgIfDel() {
        // Checks every recent entry for one whose book id equals this borrow. If none is found, it
        // adds a type-0 single message from self to the partner, dated at the borrow time or at
        // the current time, so the conversation has a recent entry again.
        if (isValidateBorrowId(borrowId)) {
            List<RecentlyMessage> list = MessageManager.Instance().getRecentlyMessages();
            Iterator<RecentlyMessage> iterator = list.iterator();
            boolean isExist = false;

            while (iterator.hasNext()) {
                RecentlyMessage msg = iterator.next();

                if (msg.getBookId() == borrowId) {
                    isExist = true;
                }
            }

            if (!isExist) {   //如果不存在，新增一条SINGLE MSG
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
            }
        }
    }

    /**
     * Fetches the borrow by id and shows its exchange address, or the first auto-suggested address
     * when it has none. It then redraws the panel and resolves the partner if needed. It runs only
     * for a valid borrowId, because the panel views exist only then.
     */
    private void requestBorrowData() {
        if (isValidateBorrowId(borrowId)) {
            CacheManager.Instance().query(borrowId, 3, Borrow.class,
                    new OnQueryListener<Borrow>() {
                        @Override
                        public void onQuery(Borrow t) {
                            if (t != null) {
                                borrow = t;
                                // A null or blank address starts the auto-address request. Its
                                // reply fills the first content line later, after updateBorrow has
                                // already run.
                                if (t.getExchaddress() == null || t.getExchaddress().trim().length() <= 0) {
                                    BorrowProcessManager.Instance().requestAutoAddress(borrow, new OnResponseListener<Address[]>() {
                                        @Override
                                        public void onResponse(Address[] t) {
                                            // A null or empty reply leaves the address line
                                            // unchanged.
                                            if (t != null && t.length > 0) {
                                                tvCntProcess1.setText(t[0].addrName);
                                            }
                                        }
                                    });
                                } else {
                                    tvCntProcess1.setText(t.getExchaddress());
                                }
                                // Both updateBorrow and checkChatId read the borrow field that was
                                // set just above.
                                updateBorrow();
                                checkChatId();
                            }
                        }
                    });
        }
    }

    /**
     * Fills a missing partner id from the borrow. If the borrow's imuserid is the signed-in IM
     * user, the partner is diagimuserid; otherwise it is imuserid. Example: self 10, imuserid 10
     * and diagimuserid 42 give chatId 42.
     */
    private void checkChatId() {
        if (borrow != null && (chatId == 0 || chatId == -1)) {
            if (borrow.getImuserid() == UserManager.Instance().getImUserId()) {
                chatId = borrow.getDiagimuserid();
            } else {
                chatId = borrow.getImuserid();
            }

            // Runs after chatId is set, because the placeholder recent message is addressed to the
            // partner.
            addRecentlyMsgIfDel();

            if (chatId != 0 || chatId != -1) {
                // The earlier call from onViewCreated did nothing because chatId was 0 or -1. This
                // call performs the first message fetch and the partner lookup.
                requestChatUserAndImData();
            }
        }
    }

    /**
     * Redraws the progress panel, then points the active step button at the borrow action.
     * updateStatus must run first, because it picks which button the action field refers to, or
     * null when the current step has none.
     */
    private void updateBorrow() {
        updateStatus();
        bookName.setText(borrow.getName());
        String text = BorrowProcessManager.Instance().getButtonActionText(borrow, getActivity());
        // A null text leaves the chosen button's earlier text and listener as they were.
        if (text != null) {
            OnClickListener l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BorrowProcessManager.Instance().borrowAction(borrow, getActivity());
                }
            };

            if (action != null) {
                action.setText(text);
                action.setOnClickListener(l);
            }
        }

        // Each call installs a fresh listener that reads the borrow field at click time, so the
        // detail screen gets the latest borrow from onBorrowChange.
        imgHelp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent message = new Intent(fragsMessageActivity, DetailActivity.class);
                message.putExtra("bookid", borrow.getBookid() + "");
                message.putExtra("flag", "10");
                message.putExtra("userid", Connection.INSTANCE.session.userID + "");
                message.putExtra("herid", borrow.getUserid() + "");
                startActivity(message);
            }
        });
        ImageCacheUtils.Instance().displayBookImage(borrow.getBookpicurl(), bookImg);
    }

    /**
     * Shows all six steps and their content rows. setProcessInCancel, by contrast, keeps only the
     * first two.
     */
    private void setProcessInNormal() {
        llProcess1.setVisibility(View.VISIBLE);
        llProcess2.setVisibility(View.VISIBLE);
        llProcess3.setVisibility(View.VISIBLE);
        llProcess4.setVisibility(View.VISIBLE);
        llProcess5.setVisibility(View.VISIBLE);
        llProcess6.setVisibility(View.VISIBLE);
        llProcessCnt1.setVisibility(View.VISIBLE);
        llProcessCnt2.setVisibility(View.VISIBLE);
        llProcessCnt3.setVisibility(View.VISIBLE);
        llProcessCnt4.setVisibility(View.VISIBLE);
        llProcessCnt5.setVisibility(View.VISIBLE);
        llProcessCnt6.setVisibility(View.VISIBLE);
    }

    /**
     * A cancelled borrow shows only steps one and two, with step two relabelled using
     * tip_process9.
     */
    private void setProcessInCancel() {
        llProcess1.setVisibility(View.VISIBLE);
        llProcess2.setVisibility(View.VISIBLE);
        llProcess3.setVisibility(View.GONE);
        llProcess4.setVisibility(View.GONE);
        llProcess5.setVisibility(View.GONE);
        llProcess6.setVisibility(View.GONE);
        state2.setText(R.string.tip_process9);
        llProcessCnt1.setVisibility(View.VISIBLE);
        llProcessCnt2.setVisibility(View.VISIBLE);
        llProcessCnt3.setVisibility(View.GONE);
        llProcessCnt4.setVisibility(View.GONE);
        llProcessCnt5.setVisibility(View.GONE);
        llProcessCnt6.setVisibility(View.GONE);
    }

    /**
     * Each reset helper below returns one group of panel views to its base state before
     * updateStatus applies the current status.
     */
    private void setBtnActionInvisible() {
        butAction1.setVisibility(View.GONE);
        butAction2.setVisibility(View.GONE);
        butAction3.setVisibility(View.GONE);
        butAction4.setVisibility(View.GONE);
        butAction5.setVisibility(View.GONE);
        butAction6.setVisibility(View.GONE);
    }

    private void setLineVisible() {
        imgLine1.setVisibility(View.VISIBLE);
        imgLine2.setVisibility(View.VISIBLE);
        imgLine3.setVisibility(View.VISIBLE);
        imgLine4.setVisibility(View.VISIBLE);
        imgLine5.setVisibility(View.VISIBLE);
        imgLine6.setVisibility(View.VISIBLE);
        imgLine7.setVisibility(View.VISIBLE);
        imgLine8.setVisibility(View.VISIBLE);
        imgLine9.setVisibility(View.VISIBLE);
        imgLine10.setVisibility(View.VISIBLE);
    }

    private void setImageNotifyInVisible() {
        imgNotify1.setVisibility(View.GONE);
        imgNotify2.setVisibility(View.GONE);
        imgNotify3.setVisibility(View.GONE);
        imgNotify4.setVisibility(View.GONE);
        imgNotify5.setVisibility(View.GONE);
        imgNotify6.setVisibility(View.GONE);
    }

    private void setImageCricleGrey() {
        imgCircle1.setImageResource(R.drawable.grey_circle);
        imgCircle2.setImageResource(R.drawable.grey_circle);
        imgCircle3.setImageResource(R.drawable.grey_circle);
        imgCircle4.setImageResource(R.drawable.grey_circle);
        imgCircle5.setImageResource(R.drawable.grey_circle);
        imgCircle6.setImageResource(R.drawable.grey_circle);
    }

    private void setLineGrey() {
        imgLine1.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine2.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine3.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine4.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine5.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine6.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine7.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine8.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine9.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine10.setBackgroundColor(getResources().getColor(R.color.gray2));
    }

    /**
     * Sets all six labels to the black colour resource, the base that the switch later turns red
     * for the current step.
     */
    private void setStateTextGrey() {
        state1.setTextColor(getResources().getColor(R.color.black));
        state2.setTextColor(getResources().getColor(R.color.black));
        state3.setTextColor(getResources().getColor(R.color.black));
        state4.setTextColor(getResources().getColor(R.color.black));
        state5.setTextColor(getResources().getColor(R.color.black));
        state6.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * There is no tvCntProcess6 field, so the content lines run 1 to 5 and 7 to 12.
     */
    private void setCntProcessTextInVisible() {
        tvCntProcess1.setVisibility(View.GONE);
        tvCntProcess2.setVisibility(View.GONE);
        tvCntProcess3.setVisibility(View.GONE);
        tvCntProcess4.setVisibility(View.GONE);
        tvCntProcess5.setVisibility(View.GONE);
        tvCntProcess7.setVisibility(View.GONE);
        tvCntProcess8.setVisibility(View.GONE);
        tvCntProcess9.setVisibility(View.GONE);
        tvCntProcess10.setVisibility(View.GONE);
        tvCntProcess11.setVisibility(View.GONE);
        tvCntProcess12.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the six-step panel on every call. It first resets every button, notice, circle,
     * line, label and content line, then the switch on processstatus turns the reached steps red
     * and shows the current step's notice and, for some statuses and sides, its button. The reset
     * matters because onBorrowChange calls this again with a new status, and the earlier red marks
     * would otherwise remain.
     */
    private void updateStatus() {
        setBtnActionInvisible();
        setImageNotifyInVisible();
        setImageCricleGrey();
        setLineGrey();
        setStateTextGrey();
        setCntProcessTextInVisible();
        setLineVisible();
        if (borrow.getProcessstatus() == 7) {   //如果是租借取消
            setProcessInCancel();
        } else {
            setProcessInNormal();
            // When the signed-in user id equals borrow.getUserid(), steps two and five use the
            // _own strings. The same comparison picks the side in every case of the switch below.
            if (UserManager.Instance().getUserId() == borrow.getUserid()) {
                state2.setText(R.string.tip_process2_own);
                state5.setText(R.string.tip_process6_own);
            } else {
                state2.setText(R.string.tip_process2);
                state5.setText(R.string.tip_process6);
            }
        }

        // The first content line holds the address set in requestBorrowData and is visible at
        // every status.
        tvCntProcess1.setVisibility(View.VISIBLE);
        switch (borrow.getProcessstatus()) {
            case 1:
                // On the side whose id differs from borrow.getUserid(), status 1 puts the button
                // on step one with the ask-confirm tip. The other side sees step two highlighted,
                // with the same tip and its own button.
                if (UserManager.Instance().getUserId() != borrow.getUserid()) {
                    tvCntProcess2.setVisibility(View.VISIBLE);
                    imgNotify1.setVisibility(View.VISIBLE);
                    butAction1.setVisibility(View.VISIBLE);
                    action = butAction1;
                    state1.setTextColor(getResources().getColor(R.color.red));
                    tvCntProcess2.setText(BorrowProcessManager.Instance().getTipTextInAskConfirm(borrow, getActivity()));
                } else {
                    imgCircle2.setImageResource(R.drawable.red_circle);
                    state2.setTextColor(getResources().getColor(R.color.red));
                    imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                    imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
                    tvCntProcess4.setVisibility(View.VISIBLE);
                    tvCntProcess4.setText(BorrowProcessManager.Instance().getTipTextInAskConfirm(borrow, getActivity()));

                    imgNotify2.setVisibility(View.VISIBLE);
                    butAction2.setVisibility(View.VISIBLE);
                    action = butAction2;

                }

                imgCircle1.setImageResource(R.drawable.red_circle);
                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));

                break;
            case 2:
                // From status 2 on, the exchange time is shown on the third content line in
                // yyyy-MM-dd HH:mm form.
                tvCntProcess3.setVisibility(View.VISIBLE);
                Date date = new Date(borrow.getExchtime());
                tvCntProcess3.setText(getString(R.string.switch_time_tip, format.format(date)));
                if (UserManager.Instance().getUserId() != borrow.getUserid()) {
                    imgNotify2.setVisibility(View.VISIBLE);
                    tvCntProcess4.setVisibility(View.VISIBLE);
                    tvCntProcess4.setText(R.string.tip_fetch_book);
                    state2.setTextColor(getResources().getColor(R.color.red));
                    // This side has no button at this step, so updateBorrow attaches no listener.
                    action = null;
                } else {
                    state3.setTextColor(getResources().getColor(R.color.red));
                    butAction3.setVisibility(View.VISIBLE);
                    action = butAction3;
                    imgNotify3.setVisibility(View.VISIBLE);
                    tvCntProcess5.setVisibility(View.VISIBLE);
                    tvCntProcess5.setText(R.string.tip_take_book);
                    imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
                }

                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);

                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine3.setBackgroundColor(getResources().getColor(R.color.red));

                break;
            case 3:
                tvCntProcess3.setVisibility(View.VISIBLE);
                Date date1 = new Date(borrow.getExchtime());
                tvCntProcess3.setText(getString(R.string.switch_time_tip, format.format(date1)));

                // Both sides get butAction3 at status 3, but only the side that differs from
                // borrow.getUserid() also gets the red step-three label.
                if (UserManager.Instance().getUserId() != borrow.getUserid()) {
                    tvCntProcess5.setVisibility(View.VISIBLE);
                    imgNotify3.setVisibility(View.VISIBLE);
                    tvCntProcess5.setText(R.string.br_tip_back_book);
                    butAction3.setVisibility(View.VISIBLE);
                    state3.setTextColor(getResources().getColor(R.color.red));
                    action = butAction3;
                } else {
                    tvCntProcess5.setVisibility(View.VISIBLE);
                    imgNotify3.setVisibility(View.VISIBLE);
                    tvCntProcess5.setText(R.string.br_tip_back_book_own);
                    butAction3.setVisibility(View.VISIBLE);
                    action = butAction3;
                }

                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);
                imgCircle3.setImageResource(R.drawable.red_circle);

                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 4:
                tvCntProcess3.setVisibility(View.VISIBLE);
                Date date2 = new Date(borrow.getExchtime());
                tvCntProcess3.setText(getString(R.string.switch_time_tip, format.format(date2)));
                if (UserManager.Instance().getUserId() != borrow.getUserid()) {
                    tvCntProcess8.setVisibility(View.VISIBLE);
                    imgNotify4.setVisibility(View.VISIBLE);
                    tvCntProcess8.setText(R.string.tip_back_book_confirm_wait);
                    state4.setTextColor(getResources().getColor(R.color.red));
                    action = null;
                } else {
                    tvCntProcess10.setVisibility(View.VISIBLE);
                    imgNotify5.setVisibility(View.VISIBLE);
                    tvCntProcess10.setText(R.string.tip_back_book_time_confirm);
                    butAction5.setVisibility(View.VISIBLE);
                    imgCircle5.setImageResource(R.drawable.red_circle);
                    imgLine8.setBackgroundColor(getResources().getColor(R.color.red));
                    imgLine9.setBackgroundColor(getResources().getColor(R.color.red));
                    action = butAction5;
                }

                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);
                imgCircle3.setImageResource(R.drawable.red_circle);
                imgCircle4.setImageResource(R.drawable.red_circle);

                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine6.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine7.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 5:
                tvCntProcess3.setVisibility(View.VISIBLE);
                Date date3 = new Date(borrow.getExchtime());
                tvCntProcess3.setText(getString(R.string.switch_time_tip, format.format(date3)));

                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);
                imgCircle3.setImageResource(R.drawable.red_circle);
                imgCircle4.setImageResource(R.drawable.red_circle);
                imgCircle5.setImageResource(R.drawable.red_circle);

                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine6.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine7.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine8.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine9.setBackgroundColor(getResources().getColor(R.color.red));

                // From status 5 on, the return time (backtime) is shown as well, on the ninth
                // content line.
                Date date0 = new Date(borrow.getBacktime());
                tvCntProcess9.setText(getString(R.string.back_time_tip, format.format(date0)));
                tvCntProcess9.setVisibility(View.VISIBLE);
                if (UserManager.Instance().getUserId() != borrow.getUserid()) {
                    state5.setTextColor(getResources().getColor(R.color.red));
                    tvCntProcess10.setVisibility(View.VISIBLE);
                    tvCntProcess10.setText(R.string.tip_borrow_back);
                    imgNotify5.setVisibility(View.VISIBLE);
                    action = null;
                } else {
                    tvCntProcess12.setVisibility(View.VISIBLE);
                    tvCntProcess12.setText(R.string.tip_fetch_book);
                    imgNotify6.setVisibility(View.VISIBLE);
                    butAction6.setVisibility(View.VISIBLE);
                    state6.setTextColor(getResources().getColor(R.color.red));

                    imgLine10.setBackgroundColor(getResources().getColor(R.color.red));
                    action = butAction6;
                }
                break;
            // Status 6 lights all six circles and all ten lines, shows no button, and sets the
            // closing tip according to the side.
            case 6:
                Date date4 = new Date(borrow.getBacktime());
                tvCntProcess9.setText(getString(R.string.back_time_tip, format.format(date4)));
                tvCntProcess9.setVisibility(View.VISIBLE);
                tvCntProcess3.setVisibility(View.VISIBLE);
                Date date5 = new Date(borrow.getExchtime());
                tvCntProcess3.setText(getString(R.string.switch_time_tip, format.format(date5)));
                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);
                imgCircle3.setImageResource(R.drawable.red_circle);
                imgCircle4.setImageResource(R.drawable.red_circle);
                imgCircle5.setImageResource(R.drawable.red_circle);
                imgCircle6.setImageResource(R.drawable.red_circle);
                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine4.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine5.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine6.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine7.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine8.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine9.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine10.setBackgroundColor(getResources().getColor(R.color.red));

                action = null;
                tvCntProcess12.setVisibility(View.VISIBLE);
                state6.setTextColor(getResources().getColor(R.color.red));
                if (UserManager.Instance().getUserId() != borrow.getUserid()) {
                    tvCntProcess12.setText(R.string.br_tip_over_br);
                } else {
                    tvCntProcess12.setText(R.string.br_tip_over);
                }
                imgNotify6.setVisibility(View.VISIBLE);
                break;
            case 7:
                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);
                state2.setTextColor(getResources().getColor(R.color.red));
                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine3.setVisibility(View.INVISIBLE);
                imgLine4.setVisibility(View.INVISIBLE);
                tvCntProcess4.setVisibility(View.VISIBLE);
                tvCntProcess4.setText(R.string.br_state_cr);
                imgNotify2.setVisibility(View.VISIBLE);
                action = null;
                break;
            default:
                break;
        }
    }

    /**
     * Attaches all input listeners. addOnLayoutChangeListener needs API 11, so on older versions
     * keyboard detection and the drop panel switch are skipped.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setListener() {
        if (Build.VERSION.SDK_INT >= 11) {
            container.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a change in the container's bottom edge is treated as the keyboard
                    // opening or closing.
                    if (bottom != oldBottom) {
                        int screenHeight = container.getRootView().getHeight();
                        int heightDifference = screenHeight - container.getHeight();

                        Log.d("SkyMessage", "getViewTreeObserver :: onGlobalLayout  in" + heightDifference);
                        // The threshold is 130 dp plus 100 px. Example: at density 2.0 it is 260 +
                        // 100 = 360 px, so a root-to-container height difference of 700 px counts
                        // as the keyboard shown and 200 px as hidden.
                        float hei = 130 * getResources().getDisplayMetrics().density;
                        if (heightDifference > hei + 100) {
                            isKeyBoardShow = true;
                            Log.d("SkyMessage", "getViewTreeObserver :: onGlobalLayout true");
                            // Scrolls to the last row so the newest message stays above the
                            // keyboard.
                            listView.setSelection(msgItems.size() - 1);
                            if (isValidateBorrowId(borrowId)) {
                                showDrop();
                            }
                        } else {
                            isKeyBoardShow = false;
                            Log.d("SkyMessage", "getViewTreeObserver :: onGlobalLayout false");
                            if (isValidateBorrowId(borrowId)) {
                                hideDrop();
                            }
                        }
                    }
                }
            });
        }

        editText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Send IME action sends. Blank or whitespace-only text is ignored and
                // left in the field.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = editText.getText().toString();
                    if (text != null && text.trim().length() > 0) {
                        if (msgType == 1) {
                            sendSingleTextMessage(text);
                        } else {
                            sendGroupTextMessage(text);
                        }
                        editText.setText("");
                    }
                }
                // Returning false leaves the action unconsumed, so the editor still applies its
                // default handling.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The send label turns red when the field has non-blank text and grey otherwise.
                // Only its colour changes; clicks work either way.
                String text = s.toString();
                if (text != null && text.trim().length() > 0) {
                    send.setTextColor(Color.rgb(255, 80, 96));
                } else {
                    send.setTextColor(Color.rgb(142, 142, 147));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same send path as the IME action, used by the send text view. Blank input is ignored.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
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
        // Registered here and removed in onDestroyView, so send results and borrow changes reach
        // this fragment only while its view exists.
        MessageManager.Instance().addGlobalResponse(this);
        BorrowProcessManager.Instance().addChangeListener(this);

        // Switching to voice hides the text field and the keyboard and shows the hold-to-talk
        // plane; keyboardImg reverses all of it.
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

        voicePlane.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index, so multi-touch variants compare equal
                // to the plain action constants.
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Recording starts only when nothing is playing and both the own IM id and
                    // chatId are positive. Otherwise, returning false declines the gesture, so its
                    // move and up events do not arrive here.
                    if (!VoiceManager.Instance().inPlaying() &&
                            UserManager.Instance().getImUserId() > 0 && chatId > 0) {
                        rlVoicePlane.setVisibility(View.VISIBLE);
                        cancelVoicePlane.setVisibility(View.INVISIBLE);
                        voicePlane.setBackgroundResource(R.drawable.btn_common_action_disable);
                        voicePlane.setText(R.string.voice_plane_highlight);
                        // Both flags are reset for each gesture. The release or the timeout later
                        // sets one of them to decide whether the finished clip is kept.
                        isVoiceNeedSend = false;
                        isTimeOutVoice = false;
                        // Arms the 60-second cap. It is removed on release and in onPause.
                        mainHandler.sendEmptyMessageDelayed(MSG_VOICE_SPEEK_TIME_OUT, MSG_DURATION);
                        // The first argument picks one-to-one or group recording from msgType.
                        MessageManager.Instance().startRecoder(msgType == 1, chatId, borrowId,
                                new RecodeAndSendListener() {
                                    @Override
                                    public void onMessageSendResponse(int msgType, long msgId, int resultcode) {
                                        // Send results for the voice message update its row
                                        // through the same path as text messages.
                                        MessageFragment.this.onMessageResponse(msgType, msgId, resultcode);
                                    }

                                    @Override
                                    public void onVoiceRecodeFinish(long msgId, String path, int voiceDuration) {
                                        // A zero-length clip adds nothing. A decibel sum of zero
                                        // from MessageManager is treated as no microphone
                                        // permission and only shows a toast.
                                        if (voiceDuration != 0) {
                                            if (MessageManager.Instance().getSumDb() == 0) {
                                                Toast.makeText(getActivity(), R.string.voice_no_permission,
                                                        Toast.LENGTH_SHORT).show();
                                            } else if (isTimeOutVoice || isVoiceNeedSend) {
                                                isTimeOutVoice = false;
                                                if (UserManager.Instance().getImUserId() > 0) {
                                                    ImMessageItem item = new ImMessageItem();
                                                    item.setFromId(UserManager.Instance().getImUserId());
                                                    item.setToId(chatId);
                                                    // Content type 9 marks a voice item. Its text holds
                                                    // the local file path and data1 the duration, which
                                                    // the row shows with an S suffix.
                                                    item.setMsgContentType(9);
                                                    item.setMsgId(msgId);
                                                    item.setTime(System.currentTimeMillis());
                                                    item.setMsgType(1);
                                                    item.setText(path);
                                                    item.setStatus(0);
                                                    item.setData1(voiceDuration + "");
                                                    // The voice item goes into messages, and insertTimer
                                                    // then rebuilds the displayed list from it.
                                                    messages.add(item);
                                                    insertTimer();
                                                    adapter.notifyDataSetChanged();
                                                    // The scroll target uses msgItems, whose size
                                                    // includes the time rows.
                                                    listView.setSelection(msgItems.size() - 1);

                                                    BorrowProcessManager.Instance().updateBorrow(borrow);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onVoiceRecodeVolume(int db) {
                                        // Maps the level to one of five microphone images: up to
                                        // 40 shows the first, 41 to 45 the second, 46 to 50 the
                                        // third, 51 to 55 the fourth, and above 55 the fifth.
                                        // Example: 48 shows voiceImg3.
                                        if (db <= 40) {
                                            voiceImg1.setVisibility(View.VISIBLE);
                                            voiceImg2.setVisibility(View.INVISIBLE);
                                            voiceImg3.setVisibility(View.INVISIBLE);
                                            voiceImg4.setVisibility(View.INVISIBLE);
                                            voiceImg5.setVisibility(View.INVISIBLE);
                                        } else if (db > 40 && db <= 45) {
                                            voiceImg1.setVisibility(View.INVISIBLE);
                                            voiceImg2.setVisibility(View.VISIBLE);
                                            voiceImg3.setVisibility(View.INVISIBLE);
                                            voiceImg4.setVisibility(View.INVISIBLE);
                                            voiceImg5.setVisibility(View.INVISIBLE);
                                        } else if (db > 45 && db <= 50) {
                                            voiceImg1.setVisibility(View.INVISIBLE);
                                            voiceImg2.setVisibility(View.INVISIBLE);
                                            voiceImg3.setVisibility(View.VISIBLE);
                                            voiceImg4.setVisibility(View.INVISIBLE);
                                            voiceImg5.setVisibility(View.INVISIBLE);
                                        } else if (db > 50 && db <= 55) {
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
                                    public void onVoiceRecodeError(String path) {
                                        // An error clears the timeout flag, so it cannot cause a
                                        // later clip to be kept.
                                        isTimeOutVoice = false;
                                    }

                                });
                    } else {
                        return false;
                    }
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    // Release or cancel removes the pending timeout and restores the plane before
                    // deciding. A y below 0 means the finger ended above the top of voicePlane,
                    // which cancels the clip.
                    mainHandler.removeMessages(MSG_VOICE_SPEEK_TIME_OUT);
                    rlVoicePlane.setVisibility(View.INVISIBLE);
                    cancelVoicePlane.setVisibility(View.INVISIBLE);
                    voicePlane.setText(R.string.voice_plane_normal);
                    voicePlane.setBackgroundResource(R.drawable.bg_common_search);

                    if (event.getY() < 0) {
                        isVoiceNeedSend = false;
                    } else {
                        isVoiceNeedSend = true;
                    }

                    // Passes true for a cancelled gesture and false for one that should be kept.
                    MessageManager.Instance().stopRecoderWithSend(!isVoiceNeedSend);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Both panels hidden means the timeout or onPause has already ended this
                    // recording, so moves are consumed without reopening a panel.
                    if (cancelVoicePlane.getVisibility() == View.INVISIBLE && rlVoicePlane.getVisibility() == View.INVISIBLE) {
                        return true;
                    }
                    // Sliding above the plane shows the cancel hint, and sliding back shows the
                    // recording hint. The flag follows the latest position.
                    if (event.getY() < 0) {
                        isVoiceNeedSend = false;
                        cancelVoicePlane.setVisibility(View.VISIBLE);
                        rlVoicePlane.setVisibility(View.INVISIBLE);
                    } else {
                        isVoiceNeedSend = true;
                        cancelVoicePlane.setVisibility(View.INVISIBLE);
                        rlVoicePlane.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        // Any touch on the list closes the keyboard and the drop panel. Returning false lets the
        // list still scroll and handle clicks.
        listView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ||
                        action == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    if (isValidateBorrowId(borrowId)) {
                        hideDrop();
                    }
                }

                return false;
            }
        });
    }

    //隐藏键盘
    public void hideKeyboard() {
        // Requires fragsMessageActivity to be set. The editText check only skips the hide call.
        InputMethodManager imm = (InputMethodManager) fragsMessageActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //显示键盘
    private void showKeyboard() {
        // Delayed 50 ms so it runs after the click that made editText visible has finished.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 50);
    }

    /**
     * Builds a time row label relative to today. The same calendar day gives HH:mm, one day back
     * gives the yesterday string, two to seven days back gives the weekday with the time, and
     * anything else uses the time_format pattern.
     */
    private String getTimerText(long time) {
        SimpleDateFormat dateSf = new SimpleDateFormat(getString(R.string.time_format));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        String text = "";
        Calendar calendar2 = Calendar.getInstance();
        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);
        int day2 = calendar2.get(Calendar.DATE);

        if (year2 == year && month2 == month && day2 == day) {
            text = hourSf.format(calendar.getTime());
        } else {
            Calendar calendar3 = Calendar.getInstance();
            // set with six fields does not clear MILLISECOND, so it is cleared separately on both
            // calendars. Rounding below absorbs a daylight-saving hour between the two midnights.
            calendar3.set(year2, month2, day2, 0, 0, 0);
            calendar3.set(Calendar.MILLISECOND, 0);

            Calendar calendar4 = Calendar.getInstance();
            calendar4.set(year, month, day, 0, 0, 0);
            calendar4.set(Calendar.MILLISECOND, 0);

            // Whole days between the two local midnights. Example: today is Wednesday and the
            // message is from Monday at 09:15, which gives 2, so the Monday string with 09:15 is
            // used.
            int days = (int) Math.round((calendar3.getTimeInMillis() - calendar4.getTimeInMillis()) / (double) (24 * 60 * 60 * 1000));

            // A message dated after today gives a negative count and falls through to the full
            // date format.
            if (days <= 1 && days >= 0) {
                text = getString(R.string.im_yestoday_time, hourSf.format(calendar.getTime()));
            } else if (days >= 2 && days <= 7) {
                int num = calendar.get(Calendar.DAY_OF_WEEK);
                switch (num) {
                    // date_1 to date_7 run from Monday to Sunday, so SUNDAY maps to date_7.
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
     * Converts the fetched page and places it before the messages already held, then rebuilds
     * msgItems. Only the first load scrolls to the bottom; later pages keep the scroll position.
     */
    private void onSingleMessageFetched(final List<SingleMessage> msgs) {
        MessageManager.Instance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                ArrayList<ImMessageItem> imMsgs = new ArrayList<ImMessageItem>();
                for (SingleMessage message : msgs) {
                    imMsgs.add(ImMessageItem.toImMessage(message));
                }

                for (ImMessageItem message : messages) {
                    imMsgs.add(message);
                }

                messages.clear();
                messages = imMsgs;

                insertTimer();
                adapter.notifyDataSetChanged();
                if (isFirst) {
                    isFirst = false;
                    listView.setSelection(msgItems.size() - 1);
                }
                // Closes the pull-to-refresh header whether or not the page had any rows.
                listView.stopRefresh();
            }
        });
    }

    /**
     * Group history replaces messages entirely instead of being merged with what is held.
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
     * Sends only when the own IM id and chatId are both positive; otherwise nothing is sent. On a
     * send, a local item with status 0 is appended at once, so its row shows a progress bar until
     * onMessageResponse marks it 1 or 2.
     */
    private void sendSingleTextMessage(String text) {
        if (UserManager.Instance().getImUserId() > 0 &&
                chatId > 0) {
            // The returned id links this local row to the later send result and to a resend from
            // onClick.
            long msgId = MessageManager.Instance().sendSingleTextMessage(
                    chatId, borrowId, text, this);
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

            BorrowProcessManager.Instance().updateBorrow(borrow);
        }
    }

    /**
     * Group send does no id checks and tags the item with message type 2.
     */
    private void sendGroupTextMessage(String text) {
        long msgId = MessageManager.Instance().sendGroupTextMessage(
                chatId, borrowId, text, this);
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
     * Finds the first item in messages with this id and records the result: code 0 sets status 1
     * (sent), any other code sets status 2, which shows the retry icon.
     */
    @Override
    public void onMessageResponse(int msgType, long msgId, int resultcode) {
        for (ImMessageItem item : messages) {
            if (item.getMsgId() == msgId) {
                if (resultcode == 0) {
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
     * Group messages are shown only when their book id matches this fragment's borrow, with 0 and
     * -1 counted as the same no-borrow value.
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
     * Adds a matching message to the list. Then, if this page is selected, it marks the message
     * read: per borrow when the book id matches, or per chat when neither the message nor this
     * fragment has a borrow.
     */
    @Override
    public void onMessageRecv(long chatId, SingleMessage message) {
        Log.d("SkyMessage", "onMessageRecv bookId" + message.getBookId());
        if (isSameBorrowId(message.getBookId(), borrowId)) {
            messages.add(ImMessageItem.toImMessage(message));
            insertTimer();
            if (adapter == null) {
                adapter = new ListAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            listView.setSelection(msgItems.size() - 1);
        }

        if (isSel) {
            if (isValidateBorrowId(borrowId) && message.getBookId() == borrowId) {
                MessageManager.Instance().updateUnReadNumByBorrowId(chatId, borrowId);
                fragsMessageActivity.setRedInVisible(borrowId, chatId);
            } else if (chatId != 0 && message.getBookId() <= 0 && borrowId <= 0) {
                MessageManager.Instance().updateReadMessageByChatId(chatId);
                fragsMessageActivity.setRedInVisible(borrowId, chatId);
            }
        }

        BorrowProcessManager.Instance().updateBorrow(borrow);
    }

    public void setSel(boolean sel) {
        Log.d("ViewPager", "message fragment setSel :" + sel + ",borrow Id:" + borrowId);
        isSel = sel;
    }

    /**
     * True when both ids are in the no-borrow set {0, -1} or when they are equal. Examples: (0,
     * -1) gives true, (7, 7) gives true, (7, 0) gives false.
     */
    private boolean isSameBorrowId(long id1, long id2) {
        if (((id1 == 0 || id1 == -1) && (id2 == 0 || id2 == -1)) ||
                (id1 == id2)) {
            return true;
        }

        return false;
    }

    /**
     * Any id other than 0 and -1 counts as a borrow, including other negative values.
     */
    private boolean isValidateBorrowId(long borrowId) {
        if (borrowId != 0 && borrowId != -1) {
            return true;
        }

        return false;
    }

    /**
     * Removes the listeners added in setListener, whose callbacks would otherwise run against
     * views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        MessageManager.Instance().removeGlobalResponse(this);
        BorrowProcessManager.Instance().removeChangneListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBorrowChange(Borrow b) {
        // Accepts only the borrow this fragment shows, matched by its bowid.
        if (b != null && b.getBowid() == borrowId) {
            this.borrow = b;
            updateBorrow();
        }
    }

    /**
     * After 50 ms it hides the book info and shows dropView. It scrolls to the last row another 50
     * ms later, so the scroll uses the new layout.
     */
    private void showDrop() {
        Log.d("UI", "showDrop");
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dropView.setVisibility(View.VISIBLE);
                bookView.setVisibility(View.GONE);
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.setSelection(msgItems.size() - 1);
                    }
                }, 50);
            }
        }, 50);
    }

    /**
     * Reverses showDrop after the same 50 ms delay: dropView is hidden and the book info shows
     * again.
     */
    private void hideDrop() {
        Log.d("UI", "hideDrop");
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dropView.setVisibility(View.GONE);
                bookView.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    /**
     * A single loading dialog shared by onBorrowLoading and onBorrowLoadFinish. A second loading
     * call while it is showing does not open another.
     */
    private Dialog dialog;

    @Override
    public void onBorrowLoading() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = LoadingDialog.showLoading(getActivity());
        }
    }

    @Override
    public void onBorrowLoadFinish() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * A pending timeout message means a recording started here is still running. It is stopped
     * with true, the value a slide-up cancel passes, and the plane is reset. Unregistering the
     * single-message listener pairs with the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        playMsgId = 0L;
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
        MessageManager.Instance().cancelSingleMessageRecvListener(chatId, this);
    }

    /**
     * Resets the finished row to status 1, which stops its animation on the next redraw. When
     * playMsgId is 0, getItem finds nothing and nothing changes.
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
    public void onPlayProcess(int arg0) {
    }

    /**
     * Handles taps on message bubbles; the tag is the row position set in getView. Status 1 or 5
     * on a voice row toggles playback, status 2 resends a failed own message with its original id,
     * and status 4 retries loading the voice file.
     */
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        ImMessageItem item = msgItems.get(position);
        int type = adapter.getItemViewType(position);
        switch (item.getStatus()) {
            case 1:
            case 5:
                if (item.getMsgContentType() == 9) {
                    // Tapping a different voice row resets the previous one to 1 and puts the new
                    // one at 3, which shows progress until onFilePerpared reports 5 or 4.
                    if (playMsgId == 0 || playMsgId != item.getMsgId()) {
                        ImMessageItem playItem = getItem(playMsgId);
                        if (playItem != null) {
                            playItem.setStatus(1);
                        }
                        playMsgId = item.getMsgId();
                        item.setStatus(3);
                        adapter.notifyDataSetChanged();
                        MessageManager.Instance().startPlayOrLoadFile(item.getText(),
                                item.getFromId(), item.getToId(), item.getMsgId(), this);
                    } else if (playMsgId == item.getMsgId()) {
                        ImMessageItem playItem = getItem(playMsgId);
                        if (playItem != null) {
                            playItem.setStatus(1);
                        }
                        playMsgId = 0;
                        VoiceManager.Instance().stopPlayer();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                // The view type tells a text resend from a voice resend. For voice, data1 holds
                // the duration string, which is parsed back to an int.
                if (type == MESSAGE_LAYOUT_TEXT_RIGHT) {
                    MessageManager.Instance().sendSingleTextMessage(item.getMsgId(), item.getToId(),
                            borrowId, item.getText(), this);
                    item.setStatus(0);
                } else if (type == MESSAGE_LAYOUT_VOICE_RIGINT) {
                    MessageManager.Instance().sendSingleVoiceMessage(item.getMsgId(),
                            item.getToId(),
                            borrowId, item.getText(), Integer.valueOf(item.getData1()), this);
                    item.setStatus(0);
                }
                adapter.notifyDataSetChanged();
                break;
            case 4:
                if (item.getMsgContentType() == 9) {
                    playMsgId = item.getMsgId();
                    MessageManager.Instance().startPlayOrLoadFile(item.getText(), item.getFromId(),
                            item.getToId(), item.getMsgId(), this);
                    item.setStatus(3);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the voice row 5 when its file is ready, which starts the animation, or 4 when loading
     * failed, which shows the retry icon.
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
     * Shows msgItems by position. getItem and getItemId return placeholders, because rows are read
     * straight from that list.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter() {
            inflater = getActivity().getLayoutInflater();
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
         * Timer rows (content type 20) use the timer layout. Other rows go right when sent by the
         * signed-in IM user and left otherwise, with content types 0 and 4 laid out as text and
         * every other type as voice.
         */
        @Override
        public int getItemViewType(int position) {
            ImMessageItem item = msgItems.get(position);
            if (item.getMsgContentType() != 20) {
                if (item.getFromId() == UserManager.Instance().getImUserId()) {
                    if (item.getMsgContentType() == 0 ||
                            item.getMsgContentType() == 4) {
                        return MESSAGE_LAYOUT_TEXT_RIGHT;
                    } else {
                        return MESSAGE_LAYOUT_VOICE_RIGINT;
                    }
                } else {
                    if (item.getMsgContentType() == 0 ||
                            item.getMsgContentType() == 4) {
                        return MESSAGE_LAYOUT_TEXT_LEFT;
                    } else {
                        return MESSAGE_LAYOUT_VOICE_LEFT;
                    }
                }
            } else {
                return MESSAGE_LAYOUT_TIMER;
            }

        }

        @Override
        public int getViewTypeCount() {
            // Must cover the five type constants 0 to 4, because the list recycles row views
            // separately for each type.
            return 5;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // A new row is searched for every holder id, and any id its layout lacks leaves that
            // field null.
            ViewHolder holder;
            if (convertView == null) {
                switch (type) {
                    case MESSAGE_LAYOUT_TEXT_LEFT:
                        convertView = inflater.inflate(
                                R.layout.left_text_message, parent, false);
                        break;
                    case MESSAGE_LAYOUT_TEXT_RIGHT:
                        convertView = inflater.inflate(
                                R.layout.right_text_message, parent, false);
                        break;
                    case MESSAGE_LAYOUT_VOICE_LEFT:
                        convertView = inflater.inflate(
                                R.layout.left_voice_message, parent, false);
                        break;
                    case MESSAGE_LAYOUT_VOICE_RIGINT:
                        convertView = inflater.inflate(
                                R.layout.right_voice_message, parent, false);
                        break;
                    case MESSAGE_LAYOUT_TIMER:
                        convertView = inflater.inflate(
                                R.layout.timer_message, parent, false);
                        break;
                }

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.imgView = (ImageView) convertView.findViewById(R.id.img_head);
                holder.timer = (TextView) convertView.findViewById(R.id.tv_timer);
                holder.ll = convertView.findViewById(R.id.ll);
                holder.imgAction = (ImageView) convertView.findViewById(R.id.img_action);
                holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
                holder.imgVoice = (ImageView) convertView.findViewById(R.id.img_voice);
                holder.imgVoiceAnim = (ImageView) convertView.findViewById(R.id.img_voice_anim);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImMessageItem item = msgItems.get(position);
            // Timer rows only set their label, taken from getTimerText.
            if (item.getMsgContentType() == 20) {
                holder.textView.setText(getTimerText(item.getTime()));
            } else {
                if (item.getMsgContentType() == 0 || item.getMsgContentType() == 4) {
                    EmotionHtml.Instance().setText(item.getText().trim(), holder.textView);
                }
                if (item.getMsgContentType() == 9) {
                    holder.timer.setText(item.getData1() + "S");
                }

                if (holder.ll != null) {
                    // onClick reads this position tag to find the item.
                    holder.ll.setTag(position);
                    holder.ll.setOnClickListener(MessageFragment.this);
                }

                // Status drives the row widgets: 0 and 3 show the progress bar, 1 shows neither
                // the icon nor the bar, 2 and 4 show the retry icon, and 5 starts the voice
                // animation.
                switch (item.getStatus()) {
                    case 0:
                    case 3:
                        holder.imgAction.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.imgAction.setVisibility(View.GONE);
                        holder.pb.setVisibility(View.GONE);
                        break;
                    case 5:
                        holder.pb.setVisibility(View.GONE);
                        if (type == MESSAGE_LAYOUT_VOICE_LEFT ||
                                type == MESSAGE_LAYOUT_VOICE_RIGINT) {
                            holder.imgVoice.setVisibility(View.INVISIBLE);
                            holder.imgVoiceAnim.setVisibility(View.VISIBLE);
                            AnimationDrawable anim = (AnimationDrawable) holder.imgVoiceAnim.getDrawable();
                            anim.setVisible(true, true);
                            anim.start();
                        }
                        break;
                    case 2:
                    case 4:
                        holder.imgAction.setVisibility(View.VISIBLE);
                        holder.pb.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // A recycled voice row may carry a running animation from a previous item, so any
                // status other than 5 stops it and shows the still icon.
                if ((type == MESSAGE_LAYOUT_VOICE_LEFT ||
                        type == MESSAGE_LAYOUT_VOICE_RIGINT) && item.getStatus() != 5) {
                    holder.imgVoice.setVisibility(View.VISIBLE);
                    holder.imgVoiceAnim.setVisibility(View.INVISIBLE);
                    AnimationDrawable anim = (AnimationDrawable) holder.imgVoiceAnim.getDrawable();
                    anim.stop();
                }

                // Own rows use selfUser's face and the partner's rows use chatUser's. Either falls
                // back to the default head until its query returns.
                if (item.getFromId() == UserManager.Instance().getImUserId()) {
                    if (selfUser != null) {
                        ImageCacheUtils.Instance().displayImageUser(selfUser
                                .getFaceURL(), holder.imgView);
                    } else {
                        holder.imgView.setImageResource(R.drawable.ic_me_userhead_default);
                    }
                } else {
                    if (chatUser != null) {
                        ImageCacheUtils.Instance().displayImageUser(chatUser
                                .getFaceURL(), holder.imgView);
                    } else {
                        holder.imgView.setImageResource(R.drawable.ic_me_userhead_default);
                    }
                }

            }

            return convertView;
        }
    }

    /**
     * On first call it builds and caches a looping three-frame animation at 100 ms per frame.
     * getRightAnimDraw does the same with the right-side frames.
     */
    private AnimationDrawable getLeftAnimDraw() {
        if (leftAd == null) {
            leftAd = new AnimationDrawable();
            leftAd.addFrame(getResources()
                    .getDrawable(R.drawable.ic_im_sound_ldefault1), 100);
            leftAd.addFrame(getResources()
                    .getDrawable(R.drawable.ic_im_sound_ldefault2), 100);
            leftAd.addFrame(getResources()
                    .getDrawable(R.drawable.ic_im_sound_ldefault3), 100);
            leftAd.setOneShot(false);
        }

        return leftAd;
    }

    private AnimationDrawable getRightAnimDraw() {
        if (rightAd == null) {
            rightAd = new AnimationDrawable();
            rightAd.addFrame(getResources()
                    .getDrawable(R.drawable.ic_im_sound_rdefault1), 100);
            rightAd.addFrame(getResources()
                    .getDrawable(R.drawable.ic_im_sound_rdefault2), 100);
            rightAd.addFrame(getResources()
                    .getDrawable(R.drawable.ic_im_sound_rdefault3), 100);
            rightAd.setOneShot(false);
        }

        return rightAd;
    }

    /**
     * Rebuilds msgItems from messages and inserts a content-type-20 time row before any message at
     * least TIME_SPACE after the previous one. Example: messages at 10:00:00, 10:00:30 and
     * 10:01:45 get a row before the first (lastTime starts at 0), none before the second (30 s
     * gap) and one before the third (75 s gap).
     */
    public void insertTimer() {
        // Swap lists so the previous items can be used to keep their higher statuses
        ArrayList<ImMessageItem> temp = tempItems;
        tempItems = msgItems;
        msgItems = temp;
        msgItems.clear();
        long lastTime = 0L;
        for (ImMessageItem item : messages) {
            if (item.getTime() - lastTime >= TIME_SPACE) {
                ImMessageItem imItem = new ImMessageItem();
                imItem.setTime(item.getTime());
                imItem.setMsgContentType(20);

                msgItems.add(imItem);
            }
            lastTime = item.getTime();
            // A row rebuilt from fetched data keeps a higher status it had before, matched by
            // msgId. For example, a sent row (1) is not shown as sending (0) again after a merge.
            ImMessageItem oldItem = getItem(item.getMsgId(), tempItems);
            if (oldItem != null) {
                if (oldItem.getStatus() > item.getStatus()) {
                    item.setStatus(oldItem.getStatus());
                }
            }
            msgItems.add(item);
        }
    }

    private static class ViewHolder {
        TextView textView;
        ImageView imgView;
        TextView timer;
        View ll;
        ImageView imgAction;
        ProgressBar pb;
        ImageView imgVoice;
        ImageView imgVoiceAnim;
    }

    /**
     * Linear search by msgId. An id of 0 returns null without searching, so a playMsgId of 0
     * (nothing playing) never matches a row.
     */
    private ImMessageItem getItem(long msgId, List<ImMessageItem> list) {
        ImMessageItem rst = null;
        if (msgId != 0) {
            Iterator<ImMessageItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                ImMessageItem item = iterator.next();
                if (item.getMsgId() == msgId) {
                    rst = item;
                    break;
                }
            }
        }

        return rst;
    }

    /**
     * Same search, over the current msgItems.
     */
    private ImMessageItem getItem(long msgId) {
        ImMessageItem rst = null;
        if (msgId != 0) {
            Iterator<ImMessageItem> iterator = msgItems.iterator();
            while (iterator.hasNext()) {
                ImMessageItem item = iterator.next();
                if (item.getMsgId() == msgId) {
                    rst = item;
                    break;
                }
            }
        }

        return rst;
    }

    /**
     * Pull-to-refresh loads the next page of history through requestImData.
     */
    @Override
    public void onRefresh() {
        requestImData();
    }

    /**
     * Left empty, because pull-to-load is disabled in findViews.
     */
    @Override
    public void onLoadMore() {

    }
}
