/*
 * Drives two step-based flows, book borrowing and market trades, from one process-wide instance.
 * For a Borrow it reads getProcessstatus and compares the signed-in user id with getUserid (once
 * with getDiaguserid). From that it picks the action to run, the button label, the state text, the
 * title and the detailed tip. An action sends a server request: a nonzero reply code goes to the
 * error listener, a zero code posts a chat message through MessageManager, then forceUpdateBorrow
 * re-reads the record through CacheManager and notifies the change listeners. Trade actions follow
 * the same path through forceUpdateTrade.
 */
package com.welvevex.bookshare.ui.borrow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalravo.BaseJsonRequest;
import com.jalravo.MainApplication;
import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.MarketTrade;
import com.jalravo.im.cache.BorrowTable;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.markettrade.TradeActionRequest;
import com.welvevex.bookshare.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Besides the flow logic, supplies getBorrowText and getMarketText as its
 * MessageManager.TextAction methods; every member works off the single shared instance returned by
 * Instance().
 */
public class BorrowProcessManager implements MessageManager.TextAction{

    /**
     * Each listener added here receives every refreshed Borrow in forceUpdateBorrow, in the order
     * it was added; ArrayList allows duplicates, so a listener added twice is called twice and
     * needs two removals.
     */
    private ArrayList<OnBorrowChangeListener> changeListeners = new ArrayList<OnBorrowChangeListener>();
    /**
     * Same contract as changeListeners, but fed from forceUpdateTrade with refreshed MarketTrade
     * records.
     */
    private ArrayList<OnMarketChangeListener> marketChangeListeners = new ArrayList<OnMarketChangeListener>();
    /**
     * Only one error listener is kept; setting a new one replaces the old, and null is allowed
     * because every call site checks for it. It receives the nonzero reply codes from the borrow
     * action requests.
     */
    private OnBorrowActionErrorListener actionErrorListener;
    /**
     * Single busy-state listener shared by borrow and trade actions: onBorrowLoading is raised
     * before most requests and onBorrowLoadFinish after the refresh or reply handler runs. Null is
     * allowed and checked at each use.
     */
    private OnBorrowLoadListener loadListener;

    /**
     * Returns the eagerly created singleton; although the field is declared below, it is assigned
     * during class initialization, before any caller can run this method.
     */
    public static final BorrowProcessManager Instance()
    {
        return instance;
    }

    private static final BorrowProcessManager instance = new BorrowProcessManager();

    /**
     * Borrow process states as stored in Borrow.getProcessstatus. The switch statements below
     * handle 1 through 7; PROCESS_NONE matches no case, so it produces no action and null texts.
     */
    public static final int PROCESS_NONE = 0;
    public static final int PROCESS_WAIT_ASK_CONFIRM = 1;
    public static final int PROCESS_WAIT_SEND = 2;
    public static final int PROCESS_WAIT_BACK_ASK = 3;
    public static final int PROCESS_WAIT_BACK_CONFIRM = 4;
    public static final int PROCESS_WAIT_BACK = 5;
    public static final int PROCESS_FINISH = 6;
    public static final int PROCESS_CANNEL = 7;

    /**
     * Market trade states read from MarketTrade.getStatus. getMarketText tests the same numbers as
     * bare literals, so renumbering these constants would make the two disagree.
     */
    public static final int MARKET_IN_BUY = 1;
    public static final int MARKET_CANCEL = 2;
    public static final int MARKET_DONE = 3;
    public static final int MARKET_DONE_OTHER = 4;
    public static final int MARKET_CANCEL_PUBLISH = 5;
    public static final int MARKET_NO_BUY = 6;
    public static final int MARKET_OUT_TIME = 7;



    /**
     * Registers a borrow change listener without a duplicate check. A listener must not add or
     * remove listeners from inside onBorrowChange, because forceUpdateBorrow walks this ArrayList
     * with a for-each loop and a structural change during that loop throws
     * ConcurrentModificationException.
     */
    public void addChangeListener(OnBorrowChangeListener changeListener)
    {
        changeListeners.add(changeListener);
    }

    /**
     * Removes the first entry equal to the argument; removing a listener that was never added
     * changes nothing.
     */
    public void removeChangneListener(OnBorrowChangeListener changeListener)
    {
        changeListeners.remove(changeListener);
    }

    /**
     * Market counterpart of addChangeListener, with the same iteration rule applied in
     * forceUpdateTrade.
     */
    public void addMarketChangeListener(OnMarketChangeListener changeListener)
    {
        marketChangeListeners.add(changeListener);
    }

    public void removeMarketChangneListener(OnMarketChangeListener changeListener)
    {
        marketChangeListeners.remove(changeListener);
    }


    public void setOnBorrowActionErrorListener(OnBorrowActionErrorListener listener)
    {
        this.actionErrorListener = listener;
    }

    public void setOnBorrowLoadListener(OnBorrowLoadListener loadListener)
    {
        this.loadListener = loadListener;
    }

    /**
     * Starts a borrow request for the given book; the reply goes straight to the caller's
     * listener, and no cache refresh, chat message or busy-state call follows here.
     */
    public void requestBorrowAsk(final long bookId, BaseJsonRequest.OnResponseListener<Borrow> listener)
    {
        BorrowAskRequst request = new BorrowAskRequst();
        request.request(bookId,listener);

    }



    /**
     * Runs the step that the current status allows for the signed-in user. Example: status
     * PROCESS_WAIT_SEND with the user id equal to getUserid raises the busy state and calls
     * requestBorrowBookArr; any other user gets nothing. Cancelled, finished and unknown statuses
     * do nothing. Screens are started from the given activity, so it must still be able to start
     * activities.
     */
    public void borrowAction(final Borrow borrow,final Activity activity)
    {
        int status = borrow.getProcessstatus();
        switch (status)
        {
            case PROCESS_CANNEL:
                break;
            case PROCESS_FINISH:
                break;
            case PROCESS_WAIT_ASK_CONFIRM:
                // The getUserid user answers the request by picking a time and place in
                // BorrowAddrActivity, which receives the borrow id under the key borrowId; anyone
                // else is sent into cancellation.
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    Intent intent = new Intent();
                    intent.setClass(activity, BorrowAddrActivity.class);
                    intent.putExtra("borrowId",borrow.getBowid());
                    activity.startActivity(intent);
                }else{
                    // Raised before the request so that the onBorrowLoadFinish sent by
                    // forceUpdateBorrow after the reply has a matching start.
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoading();
                    }
                    cancelBorrowAction(borrow);
                }
                break;
            case PROCESS_WAIT_BACK_ASK:
                // This case compares against getDiaguserid rather than getUserid: that user sends
                // requestNeetBack, everyone else sends requestTipBack, whose handler ends the busy
                // state itself instead of refreshing the record.
                if(UserManager.Instance().getUserId() == borrow.getDiaguserid())
                {
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoading();
                    }
                    requestNeetBack(borrow);
                }else{
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoading();
                    }
                    requestTipBack(borrow);
                }
                break;
            // Only the getUserid user acts here, again through BorrowAddrActivity; the other side
            // gets no action and no busy state.
            case PROCESS_WAIT_BACK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    Intent intent = new Intent();
                    intent.setClass(activity, BorrowAddrActivity.class);
                    intent.putExtra("borrowId",borrow.getBowid());
                    activity.startActivity(intent);
                }
                break;
            // Only the getUserid user can report the book as returned here; getButtonActionText
            // shows the matching button once the back date is reached.
            case PROCESS_WAIT_BACK:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoading();
                    }
                    requestBackBookArr(borrow);
                }
                break;
            // Mirrors PROCESS_WAIT_BACK for the hand-over step, calling requestBorrowBookArr;
            // getButtonActionText gates its button on the exchange date.
            case PROCESS_WAIT_SEND:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoading();
                    }
                    requestBorrowBookArr(borrow);
                }
                break;
        }
        updateBorrow(borrow);

    }

    /**
     * Cancels the borrow on the server. On reply code 0 a borrow chat message with code 7, the
     * same value as PROCESS_CANNEL, is posted from getDiagimuserid to getImuserid; a nonzero code
     * goes to the error listener. The record is refreshed in both cases, which also ends the busy
     * state.
     */
    public void cancelBorrowAction(final Borrow borrow)
    {
        BorrowBookArrRequest request = new BorrowBookArrRequest();
        // Picks the other participant's IM id: if the current IM user is getImuserid the target is
        // getDiagimuserid, otherwise getImuserid. A user who is neither participant ends up
        // targeting getImuserid.
        long imId = UserManager.Instance().getImUserId();
        if(imId == borrow.getImuserid())
        {
            imId = borrow.getDiagimuserid();

        }else{
            imId = borrow.getImuserid();
        }
        // The reply handler captures the borrow passed in, so the message ids and the refreshed id
        // are the ones read when the action started.
        request.requestByCancelBorrow(borrow.getBowid(), imId,new BaseJsonRequest.OnResponseListener<Integer>() {
            @Override
            public void onResponse(Integer t) {
                // Zero means success; any other value is treated as an error code and passed on
                // unchanged.
                if(t != 0)
                {
                    if(actionErrorListener!=null)
                    {
                        actionErrorListener.onBorrowActionError(t);
                    }
                }else {
                    MessageManager.Instance().addNewBorrowMessage(borrow.getDiagimuserid(),borrow.getImuserid(),borrow.getBowid(),7);

                }
                // Placed after both branches so the record is re-read from the server even after a
                // failed request.
                forceUpdateBorrow(borrow.getBowid());
            }
        });
    }


    /**
     * Asks the server for address suggestions for the two participants of this borrow; the result
     * goes only to the caller's listener.
     */
    public void requestAutoAddress(final Borrow borrow, BaseJsonRequest.OnResponseListener<BorrowAutoAddressRequest.Address[]> listener)
    {
        BorrowAutoAddressRequest request = new BorrowAutoAddressRequest();
        request.request(borrow.getUserid(),borrow.getDiaguserid(), borrow.getBowid(),listener);
    }


    /**
     * Sends the chosen hand-over time and address. The chat target here is always getDiagimuserid,
     * not the other-party choice made in the BookArr requests. The caller's listener sees the
     * reply code first, then the record is refreshed and the change listeners fire.
     */
    public void requestBorrowConfirm(final Borrow borrow, long time, String addr, final BaseJsonRequest.OnResponseListener<Integer> listener)
    {
        BorrowConfirmRequest request = new BorrowConfirmRequest();
        long chatid = borrow.getDiagimuserid();
        request.requestByBorrow(borrow.getBowid(), chatid, time, addr, new BaseJsonRequest.OnResponseListener<Integer>() {
            @Override
            public void onResponse(Integer t) {

                if(listener!=null)
                {
                    listener.onResponse(t);
                }
                // Runs for any reply code; this method never calls the error listener, so a
                // nonzero code is handled only by the caller's listener.
                forceUpdateBorrow(borrow.getBowid());
            }
        });
        updateBorrow(borrow);
    }

    public void updateBorrow(Borrow borrow)
    {
    }

    /**
     * Builds a BookMessage stamped with the current wall-clock time in milliseconds and hands it
     * to MessageManager.updateBorrow; fromId and toId are stored as given, with no check that they
     * belong to the borrow.
     */
    public void updateBorrow(long borrowId,long fromId,long toId)
    {
        BorrowTable.BookMessage message = new BorrowTable.BookMessage();
        message.setBorrowId(borrowId);
        message.setFromId(fromId);
        message.setToId(toId);
        message.setTime(System.currentTimeMillis());
        MessageManager.Instance().updateBorrow(message);
    }

    /**
     * Return-side counterpart of requestBorrowConfirm: same chat target and reply handling, but
     * sent through requestByBack.
     */
    public void requestBackConfirm(final Borrow borrow,long time, String addr,final BaseJsonRequest.OnResponseListener<Integer> listener)
    {
        BorrowConfirmRequest request = new BorrowConfirmRequest();
        request.requestByBack(borrow.getBowid(),borrow.getDiagimuserid(), time,addr, new BaseJsonRequest.OnResponseListener<Integer>() {
            @Override
            public void onResponse(Integer t) {
                if(listener!=null)
                {
                    listener.onResponse(t);
                }
                forceUpdateBorrow(borrow.getBowid());
            }
        });
        updateBorrow(borrow);
    }

    /**
     * Reports the hand-over step done. Success posts message code 3, the value of
     * PROCESS_WAIT_BACK_ASK, from getDiagimuserid to getImuserid; failure goes to the error
     * listener. Either way the record is refreshed.
     */
    public void requestBorrowBookArr(final Borrow borrow)
    {
        BorrowBookArrRequest request = new BorrowBookArrRequest();
        long imId = UserManager.Instance().getImUserId();
        if(imId == borrow.getImuserid())
        {
            imId = borrow.getDiagimuserid();

        }else{
            imId = borrow.getImuserid();
        }
        request.requestByBorrow(borrow.getBowid(), imId, new BaseJsonRequest.OnResponseListener<Integer>() {
            @Override
            public void onResponse(Integer t) {

                if(t != 0)
                {
                    if(actionErrorListener!=null)
                    {
                        actionErrorListener.onBorrowActionError(t);
                    }
                }else {
                    MessageManager.Instance().addNewBorrowMessage(borrow.getDiagimuserid(),borrow.getImuserid(),borrow.getBowid(),3);
                }
                forceUpdateBorrow(borrow.getBowid());
            }
        });
    }

    /**
     * Reports the book as returned. Success posts code 6, the value of PROCESS_FINISH, with the
     * direction reversed compared with the other actions: from getImuserid to getDiagimuserid.
     */
    public void requestBackBookArr(final Borrow borrow)
    {
        BorrowBookArrRequest request = new BorrowBookArrRequest();
        long imId = UserManager.Instance().getImUserId();
        if(imId == borrow.getImuserid())
        {
            imId = borrow.getDiagimuserid();

        }else{
            imId = borrow.getImuserid();
        }
        request.requestByBack(borrow.getBowid(), imId, new BaseJsonRequest.OnResponseListener<Integer>() {
            @Override
            public void onResponse(Integer t) {

                if(t != 0)
                {
                    if(actionErrorListener!=null)
                    {
                        actionErrorListener.onBorrowActionError(t);
                    }
                }else {
                    MessageManager.Instance().addNewBorrowMessage(borrow.getImuserid(),borrow.getDiagimuserid(),borrow.getBowid(),6);
                }
                forceUpdateBorrow(borrow.getBowid());
            }
        });
    }

    /**
     * Sends the return request for this borrow; success posts code 4, the value of
     * PROCESS_WAIT_BACK_CONFIRM, from getDiagimuserid to getImuserid. Error and refresh handling
     * match requestBorrowBookArr.
     */
    public void requestNeetBack(final Borrow borrow)
    {
        BorrowBookArrRequest request = new BorrowBookArrRequest();
        long imId = UserManager.Instance().getImUserId();
        if(imId == borrow.getImuserid())
        {
            imId = borrow.getDiagimuserid();

        }else{
            imId = borrow.getImuserid();
        }
        request.requestNeedBack(borrow.getBowid(), imId, new BaseJsonRequest.OnResponseListener<Integer>() {
            @Override
            public void onResponse(Integer t) {

                if(t != 0)
                {
                    if(actionErrorListener!=null)
                    {
                        actionErrorListener.onBorrowActionError(t);
                    }
                }else {
                    MessageManager.Instance().addNewBorrowMessage(borrow.getDiagimuserid(),borrow.getImuserid(),borrow.getBowid(),4);
                }
                forceUpdateBorrow(borrow.getBowid());
            }
        });
    }

    /**
     * Sends a reminder to the other party. Unlike the other actions it posts no chat message and
     * does not refresh the record: the outcome is shown as a short toast and the busy state is
     * ended directly.
     */
    public void requestTipBack(final Borrow borrow)
    {
        BorrowBookArrRequest request = new BorrowBookArrRequest();
        long imId = UserManager.Instance().getImUserId();
        if(imId == borrow.getImuserid())
        {
            imId = borrow.getDiagimuserid();

        }else{
            imId = borrow.getImuserid();
        }
        request.requestTipBack(borrow.getBowid(), imId, new BaseJsonRequest.OnResponseListener<Integer>() {
            @Override
            public void onResponse(Integer t) {

                if(t != 0)
                {
                    if(actionErrorListener!=null)
                    {
                        actionErrorListener.onBorrowActionError(t);
                    }
                    // The error listener runs first, then the failure toast; both toasts use the
                    // application context, so the callback holds no activity reference.
                    ToastUtils.showShort(MainApplication.getAppContext(),R.string.tip_fialed);
                }else {
                    ToastUtils.showShort(MainApplication.getAppContext(),R.string.tip_sended);
                }
                if(loadListener!=null)
                {
                    loadListener.onBorrowLoadFinish();
                }
            }
        });
    }



    /**
     * Returns the action button label for the current status and user, or null for cancelled,
     * finished and unknown statuses and for the branches below that set nothing.
     */
    public String getButtonActionText(Borrow borrow,Context context)
    {
        int status = borrow.getProcessstatus();
        String buttonText = null;
        switch (status)
        {
            case PROCESS_CANNEL:
                break;
            case PROCESS_FINISH:
                break;
            case PROCESS_WAIT_ASK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    buttonText = context.getString(R.string.br_btn_time_confirm);
                }else{
                    buttonText = context.getString(R.string.br_btn_cancel_borrow);
                }
                break;
            case PROCESS_WAIT_BACK_ASK:
                // This case tests against getUserid, so anyone other than that user gets the
                // back-request label, while borrowAction chooses the step for this status by
                // getDiaguserid.
                if(UserManager.Instance().getUserId() != borrow.getUserid())
                {
                    buttonText = context.getString(R.string.br_btn_back_req);
                }else{
                    buttonText = context.getString(R.string.br_btn_tip_back_req);
                }
                break;
            case PROCESS_WAIT_BACK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    buttonText = context.getString(R.string.br_btn_time_confirm);
                }
                break;
            case PROCESS_WAIT_BACK:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    // Shows the button from the calendar day of the back time onward, in the
                    // device's default time zone. Example: back time 20 March 15:00 and now 20
                    // March 09:00 gives year, month and day all greater or equal, so the label
                    // appears that morning; now 1 April fails the day test (1 < 20) but passes the
                    // millisecond test. On 19 March both tests fail and null is returned.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(borrow.getBacktime());
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so March reads 2 and the +1 gives 3; both
                    // sides add 1, so the comparison is unaffected.
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    Calendar nowCalendar = Calendar.getInstance();
                    int nyear = nowCalendar.get(Calendar.YEAR);
                    int nmonth = nowCalendar.get(Calendar.MONTH)+1;
                    int nday = nowCalendar.get(Calendar.DAY_OF_MONTH);
                    if((nyear>=year&&nmonth>=month&&nday>=day) || nowCalendar.getTimeInMillis() > calendar.getTimeInMillis() )
                    {
                        buttonText = context.getString(R.string.br_btn_backed_book);
                    }
                }
                break;
            // Same date gate as PROCESS_WAIT_BACK, applied to the exchange time for the hand-over
            // button.
            case PROCESS_WAIT_SEND:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(borrow.getExchtime());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    Calendar nowCalendar = Calendar.getInstance();
                    int nyear = nowCalendar.get(Calendar.YEAR);
                    int nmonth = nowCalendar.get(Calendar.MONTH)+1;
                    int nday = nowCalendar.get(Calendar.DAY_OF_MONTH);
                    if((nyear>=year&&nmonth>=month&&nday>=day) || nowCalendar.getTimeInMillis() > calendar.getTimeInMillis() )
                    {
                        buttonText = context.getString(R.string.br_btn_book_send);
                    }
                }
                break;
        }
        return buttonText;
    }


    /**
     * Returns a short state label chosen by status and by whether the user is the getUserid user;
     * null for PROCESS_NONE or unknown values. For PROCESS_CANNEL both branches give the same
     * text.
     */
    public String getActionStateText(Borrow borrow,Context context)
    {
        String tipText = null;
        int status = borrow.getProcessstatus();
        switch (status)
        {
            case PROCESS_CANNEL:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.br_state_cr);
                }else{
                    tipText = context.getString(R.string.br_state_cr);
                }
                break;
            case PROCESS_FINISH:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.br_state_hbk_own);
                }else{
                    tipText = context.getString(R.string.br_state_hbk);
                }
                break;
            case PROCESS_WAIT_ASK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.br_state_br_own);
                }else{
                    tipText = context.getString(R.string.br_state_br);
                }
                break;
            case PROCESS_WAIT_BACK_ASK:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.br_state_bk_own);
                }else{
                    tipText = context.getString(R.string.br_state_bk);
                }
                break;
            case PROCESS_WAIT_BACK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    tipText = context.getString(R.string.br_state_wbka_own);
                }else{
                    tipText = context.getString(R.string.br_state_wbka);
                }
                break;
            case PROCESS_WAIT_BACK:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    tipText = context.getString(R.string.br_state_wrb);
                }else{
                    tipText = context.getString(R.string.br_state_pbk);
                }
                break;
            case PROCESS_WAIT_SEND:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText =  context.getString(R.string.br_state_wbt_own);
                }else{
                    tipText = context.getString(R.string.br_state_wbt);
                }
                break;
        }
        return tipText;
    }

    /**
     * Returns the title for the tip area, chosen the same way as getActionStateText; several
     * statuses give one title to both sides, and the two confirmation statuses differ only by
     * whether the user is the getUserid user.
     */
    public String getTipTitle(Borrow borrow,Context context)
    {
        String tipText = null;
        int status = borrow.getProcessstatus();
        switch (status)
        {
            case PROCESS_CANNEL:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.tiptitle_cancel);
                }else{
                    tipText = context.getString(R.string.tiptitle_cancel);
                }
                break;
            case PROCESS_FINISH:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.tiptitle_borrow);
                }else{
                    tipText = context.getString(R.string.tiptitle_borrow);
                }
                break;
            case PROCESS_WAIT_ASK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.tiptitle_own_wait_confirm);
                }else{
                    tipText = context.getString(R.string.tiptitle_wait_confirm);
                }
                break;
            case PROCESS_WAIT_BACK_ASK:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.tiptitle_borrow);
                }else{
                    tipText = context.getString(R.string.tiptitle_borrow);
                }
                break;
            case PROCESS_WAIT_BACK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    tipText = context.getString(R.string.tiptitle_own_wait_confirm);
                }else{
                    tipText = context.getString(R.string.tiptitle_wait_confirm);
                }
                break;
            case PROCESS_WAIT_BACK:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    tipText = context.getString(R.string.tiptitle_wait_change);
                }else{
                    tipText = context.getString(R.string.tiptitle_wait_change);
                }
                break;
            case PROCESS_WAIT_SEND:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText =  context.getString(R.string.tiptitle_wait_change);
                }else{
                    tipText = context.getString(R.string.tiptitle_wait_change);
                }
                break;
        }
        return tipText;
    }



    /**
     * Returns the countdown tip for a request waiting for confirmation, counted from
     * getBorrowtime. It repeats the PROCESS_WAIT_ASK_CONFIRM case of getTipText and does not check
     * the status itself.
     */
    public String getTipTextInAskConfirm(Borrow borrow,Context context)
    {
        String tipInfo = null;
        long startTime = borrow.getBorrowtime();
        // the request has to be confirmed within 48 hours
        long endTime = startTime + 48*3600*1000;
        long nowTime = System.currentTimeMillis();
        // The deadline constant 48*3600*1000 is 172,800,000 milliseconds, small enough for int
        // arithmetic before it is added to the long start time.
        long remainTime = endTime - nowTime;
        // Integer division truncates toward zero, so 30 minutes overdue gives remainHour 0 and
        // minute -30; the check below catches that through the negative minute and sets both to
        // -1.
        int remainHour = (int)(remainTime/(3600*1000));
        int minute = (int)((remainTime/(1000*60))%60);
        if(remainHour < 0 || minute < 0)
        {
            remainHour = -1;
            minute = -1;
        }
        if(UserManager.Instance().getUserId() == borrow.getUserid())
        {

            // Worked cases: 30 hours left gives the first branch with the num_2 string; 18 hours,
            // or even 30 minutes (remainHour 0, minute 30), give the num_1 string, because the
            // middle test excludes hour 0 with positive minutes; exactly 0 or any overdue time
            // gives the error text.
            if(remainHour >= 24)
            {
                tipInfo = context.getString(R.string.br_tip_time_confirm, context.getString(R.string.num_2));
            }else if(remainHour <= 0&& !(remainHour==0&&minute>0))
            {
                tipInfo = context.getString(R.string.br_tip_time_confirm_error);
            }else{
                tipInfo = context.getString(R.string.br_tip_time_confirm, context.getString(R.string.num_1));
            }

        }else{
            // The other participant gets the same three time bands with the borrow success
            // strings.
            if(remainHour >= 24)
            {
                tipInfo = context.getString(R.string.br_tip_borrow_success, context.getString(R.string.num_2));
            }else if(remainHour <= 0&& !(remainHour==0&&minute>0))
            {
                tipInfo = context.getString(R.string.br_tip_borrow_success_error);
            }else{
                tipInfo = context.getString(R.string.br_tip_borrow_success, context.getString(R.string.num_1));
            }

        }
        return tipInfo;
    }

    /**
     * Returns the detailed tip for the current status and user. Time-based cases format
     * getExchtime or getBacktime in the device's default time zone, and the ask-confirm case
     * repeats the countdown from getTipTextInAskConfirm. Unknown status gives null; cancelled
     * gives an empty string.
     */
    public String getTipText(Borrow borrow,Context context){
        int status = borrow.getProcessstatus();
        String tipText = null;
        switch (status)
        {
            case PROCESS_CANNEL:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = "";
                }else{
                    tipText = "";
                }
                break;
            case PROCESS_FINISH:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    tipText = context.getString(R.string.br_tip_over);
                }else{
                    tipText = context.getString(R.string.br_tip_over_br);
                }
                break;
            // The braces give this case its own scope; without them its minute variable would
            // clash with the minute variables declared inside the later cases.
            case PROCESS_WAIT_ASK_CONFIRM:
            {
                long startTime = borrow.getBorrowtime();
                long endTime = startTime + 48*3600*1000;
                long nowTime = System.currentTimeMillis();
                long remainTime = endTime - nowTime;
                int remainHour = (int)(remainTime/(3600*1000));
                int minute = (int)((remainTime/(1000*60))%60);
                if(remainHour < 0 || minute < 0)
                {
                    remainHour = -1;
                    minute = -1;
                }
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {

                    if(remainHour >= 24)
                    {
                        tipText = context.getString(R.string.br_tip_time_confirm, context.getString(R.string.num_2));
                    }else if(remainHour <= 0&& !(remainHour==0&&minute>0))
                    {
                        tipText = context.getString(R.string.br_tip_time_confirm_error);
                    }else{
                        tipText = context.getString(R.string.br_tip_time_confirm, context.getString(R.string.num_1));
                    }

                }else{
                    if(remainHour >= 24)
                    {
                        tipText = context.getString(R.string.br_tip_borrow_success, context.getString(R.string.num_2));
                    }else if(remainHour <= 0&& !(remainHour==0&&minute>0))
                    {
                        tipText = context.getString(R.string.br_tip_borrow_success_error);
                    }else{
                        tipText = context.getString(R.string.br_tip_borrow_success, context.getString(R.string.num_1));
                    }

                }
                break;
            }
            // Tests with != getUserid, matching getButtonActionText, so the getUserid user gets
            // the _own text.
            case PROCESS_WAIT_BACK_ASK:
                if(UserManager.Instance().getUserId() != borrow.getUserid())
                {
                    tipText = context.getString(R.string.br_tip_back_book);
                }else{
                    tipText = context.getString(R.string.br_tip_back_book_own);
                }
                break;
            // The format argument is the other side's name: getDiagusername for the getUserid
            // user, getUsername for everyone else.
            case PROCESS_WAIT_BACK_CONFIRM:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    tipText = context.getString(R.string.br_tip_back_book_time_confirm, borrow.getDiagusername());
                }else{
                    tipText = context.getString(R.string.br_tip_back_book_confirm_wait, borrow.getUsername());
                }
                break;
            case PROCESS_WAIT_BACK:
                if(UserManager.Instance().getUserId() == borrow.getUserid()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(borrow.getBacktime());
                    // Fills the format string with the 1-based month, day, 24-hour hour, minute
                    // and the back address; for example 5 March 14:07 yields 3, 5, 14, 7. Minute
                    // is passed as a number, so any zero padding depends on the string resource.
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    tipText = context.getString(R.string.br_tip_own_getback, borrow.getDiagusername(), month, day,hour,minute, borrow.getBackaddress());
                }else{
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(borrow.getBacktime());
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    tipText = context.getString(R.string.br_tip_borrow_back, month, day,hour,minute, borrow.getBackaddress());
                }
                break;
            // Same formatting for the hand-over, using getExchtime and getExchaddress.
            case PROCESS_WAIT_SEND:
                if(UserManager.Instance().getUserId() == borrow.getUserid())
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(borrow.getExchtime());
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    tipText = context.getString(R.string.br_tip_book_own_send, borrow.getDiagusername(), month, day,hour,minute, borrow.getExchaddress());
                }else{
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(borrow.getExchtime());
                    int month = calendar.get(Calendar.MONTH)+1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    tipText = context.getString(R.string.br_tip_book_get, borrow.getUsername(), month, day,hour,minute, borrow.getExchaddress());
                }
                break;
        }
        return tipText;
    }


    /**
     * Re-reads one Borrow through CacheManager and, in the query callback, passes it to every
     * change listener in registration order and then ends the busy state. Most borrow actions
     * finish through here, and incoming borrow chat messages arrive here via
     * onNewBorrowMesageCome.
     */
    private void forceUpdateBorrow(long borrowId)
    {
        CacheManager.Instance().forceUpdate(borrowId, 3, Borrow.class, new CacheManager.OnQueryListener<Borrow>() {

            @Override
            public void onQuery(Borrow t) {

                // A listener that throws stops this loop, so later listeners and the busy-state
                // end are skipped.
                for(OnBorrowChangeListener ol:changeListeners)
                {
                    ol.onBorrowChange(t);
                }
                if(loadListener!=null)
                {
                    loadListener.onBorrowLoadFinish();
                }
            }
        });
    }

    /**
     * Entry point for an incoming borrow chat message: refreshes that borrow so registered
     * listeners receive its new status.
     */
    public void onNewBorrowMesageCome(long borrowId)
    {
        forceUpdateBorrow(borrowId);
    }

    /**
     * Same for market messages, refreshing the trade through forceUpdateTrade.
     */
    public void onNewMarketMessageCome(long tradeId)
    {
        forceUpdateTrade(tradeId);
    }

    /**
     * Receives the refreshed Borrow after each forced update.
     */
    public static interface OnBorrowChangeListener
    {
        public void onBorrowChange(Borrow borrow);
    }

    public static interface OnMarketChangeListener
    {
        public void onMarketChange(MarketTrade marketTrade);
    }

    /**
     * Receives the nonzero reply code from a borrow action request.
     */
    public static interface OnBorrowActionErrorListener
    {
        public void onBorrowActionError(int code);
    }

    /**
     * Calls can arrive unpaired: requestBorrowConfirm and incoming-message refreshes end the busy
     * state without starting it, so implementations must accept a finish with no prior loading.
     */
    public static interface OnBorrowLoadListener
    {
        public void onBorrowLoading();
        public void onBorrowLoadFinish();
    }

    /**
     * Maps a borrow status to a fixed chat line; PROCESS_NONE and unknown values give null. The
     * parameter is compared with the PROCESS_ constants even though it is named readstate.
     */
    @Override
    public String getBorrowText(int readstate) {
        if(readstate == PROCESS_WAIT_ASK_CONFIRM)
        {
            return "Hey，我想借";
        }else if(readstate == PROCESS_CANNEL)
        {
            return "我不借了";
        }else if(readstate == PROCESS_WAIT_SEND)
        {
            return "我已定好交换时间，回见";
        }else if(readstate == PROCESS_WAIT_BACK_ASK)
        {
            return "成功借到";
        }else if(readstate == PROCESS_WAIT_BACK_CONFIRM)
        {
            return "Hey，我想还";
        }else if(readstate == PROCESS_WAIT_BACK)
        {
            return "我已定好还书时间，回见";
        }else if(readstate == PROCESS_FINISH)
        {
            return "成功收回";
        }else{
            return null;
        }
    }

    /**
     * Maps market status literals 1 to 7, the same values as the MARKET_ constants, to fixed chat
     * lines; anything else gives null.
     */
    @Override
    public String getMarketText(int status) {
        if(status==1)
            return "我想买";
        else if(status==2)
            return "我不想买";
        else if(status==3)
            return "同意！到时候见";
        else if(status==4)
            return "不好意思，我已经卖给别人了";
        else if(status==5)
            return "我取消发布了";
        else if(status==6)
            return "我不卖";
        else if(status==7)
            return "发布超时";
        else
            return null;
    }

    /**
     * Returns the tip for a market trade. A cancel shows a resource title, the closing statuses
     * reuse getMarketText, and MARKET_IN_BUY counts down 48 hours from getCreatetime with the same
     * bands as getTipTextInAskConfirm. Unknown status gives null.
     */
    public String getMarketTipText(MarketTrade marketTrade,Context context){
        int status = marketTrade.getStatus();
        String tipText = null;
        switch (status)
        {
            case MARKET_CANCEL:
                tipText = context.getString(R.string.tiptitle_cancel);
                break;
            case MARKET_DONE:
            case MARKET_DONE_OTHER:
            case MARKET_CANCEL_PUBLISH:
            case MARKET_NO_BUY:
            case MARKET_OUT_TIME:
                tipText = getMarketText(status);
                break;
            case MARKET_IN_BUY:

                long startTime = marketTrade.getCreatetime();
                long endTime = startTime + 48*3600*1000;
                long nowTime = System.currentTimeMillis();
                long remainTime = endTime - nowTime;
                int remainHour = (int)(remainTime/(3600*1000));
                int minute = (int)((remainTime/(1000*60))%60);
                // Same truncation rule: 10 minutes overdue gives hour 0 and minute -10, so both
                // become -1 and the error text is chosen.
                if(remainHour < 0 || minute < 0)
                {
                    remainHour = -1;
                    minute = -1;
                }
                // The seller, matched by getSaleuserid, gets the confirm strings; every other user
                // gets the success strings.
                if(UserManager.Instance().getUserId() == marketTrade.getSaleuserid())
                {

                    if(remainHour >= 24)
                    {
                        tipText = context.getString(R.string.br_tip_time_confirm, context.getString(R.string.num_2));
                    }else if(remainHour <= 0&& !(remainHour==0&&minute>0))
                    {
                        tipText = context.getString(R.string.br_tip_time_confirm_error);
                    }else{
                        tipText = context.getString(R.string.br_tip_time_confirm, context.getString(R.string.num_1));
                    }

                }else{
                    if(remainHour >= 24)
                    {
                        tipText = context.getString(R.string.br_tip_borrow_success, context.getString(R.string.num_2));
                    }else if(remainHour <= 0&& !(remainHour==0&&minute>0))
                    {
                        tipText = context.getString(R.string.br_tip_borrow_success_error);
                    }else{
                        tipText = context.getString(R.string.br_tip_borrow_success, context.getString(R.string.num_1));
                    }

                }
                break;
        }
        return tipText;
    }

    /**
     * Trade counterpart of forceUpdateBorrow: notifies the market listeners in registration order,
     * then ends the busy state.
     */
    private void forceUpdateTrade(long tradeId)
    {
        CacheManager.Instance().forceUpdate(tradeId, 4, MarketTrade.class, new CacheManager.OnQueryListener<MarketTrade>() {
            @Override
            public void onQuery(MarketTrade t) {
                for(OnMarketChangeListener ol:marketChangeListeners)
                {
                    ol.onMarketChange(t);
                }
                if(loadListener!=null)
                {
                    loadListener.onBorrowLoadFinish();
                }
            }
        });
    }

    /**
     * Accepts a purchase request. The busy state starts first; a non-null reply is taken as the
     * trade id to refresh and also posts message code 3, the value of MARKET_DONE, from the
     * seller's IM id to the buyer's. A null reply shows a failure toast on MainActivity's instance
     * and ends the busy state directly.
     */
    public void agreeTrade(final MarketTrade marketTrade)
    {
        if(loadListener!=null)
        {
            loadListener.onBorrowLoading();;
        }
        // Agree and decline send buyer, seller, seller IM id, product and trade ids; only
        // cancelTrade also sets the buyer IM id.
        TradeActionRequest.TradeActionReq actionReq = new TradeActionRequest.TradeActionReq();
        actionReq.setBuyuserid(marketTrade.getBuyuserid());
        actionReq.setSaleuserid(marketTrade.getSaleuserid());
        actionReq.setSaleimuserid(marketTrade.getSaleimuserid());
        actionReq.setProductid(marketTrade.getProductid());
        actionReq.setTradeid(marketTrade.getTradeid());
        TradeActionRequest request = new TradeActionRequest();
        request.requestArgeeSale(actionReq, new BaseJsonRequest.OnResponseListener<Long>() {
            @Override
            public void onResponse(Long t) {
                // Null is the only failure signal; any non-null value is refreshed as returned,
                // even if it differs from the trade's own id.
                if(t!=null)
                {
                    forceUpdateTrade(t);
                    MessageManager.Instance().addNewMarketMessage(marketTrade.getSaleimuserid(),marketTrade.getBuyimuserid(),marketTrade.getTradeid(),3);
                }else{
                    ToastUtils.showToast(MainActivity.Instance(),MainActivity.Instance().getString(R.string.tip_fialed));
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoadFinish();;
                    }
                }
            }
        });
    }

    /**
     * Declines a purchase request: same flow as agreeTrade through requestDontArgeeSale, posting
     * code 6, the value of MARKET_NO_BUY, from the seller's IM id to the buyer's.
     */
    public void dontAgreeTrade(final MarketTrade marketTrade)
    {
        if(loadListener!=null)
        {
            loadListener.onBorrowLoading();;
        }
        TradeActionRequest.TradeActionReq actionReq = new TradeActionRequest.TradeActionReq();
        actionReq.setBuyuserid(marketTrade.getBuyuserid());
        actionReq.setSaleuserid(marketTrade.getSaleuserid());
        actionReq.setSaleimuserid(marketTrade.getSaleimuserid());
        actionReq.setProductid(marketTrade.getProductid());
        actionReq.setTradeid(marketTrade.getTradeid());
        TradeActionRequest request = new TradeActionRequest();
        request.requestDontArgeeSale(actionReq, new BaseJsonRequest.OnResponseListener<Long>() {
            @Override
            public void onResponse(Long t) {
                if(t!=null)
                {
                    forceUpdateTrade(t);
                    MessageManager.Instance().addNewMarketMessage(marketTrade.getSaleimuserid(),marketTrade.getBuyimuserid(),marketTrade.getTradeid(),6);
                }else{
                    ToastUtils.showToast(MainActivity.Instance(),MainActivity.Instance().getString(R.string.tip_fialed));
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoadFinish();;
                    }
                }
            }
        });
    }

    /**
     * Cancels the trade: same flow as agreeTrade through requestCancelTrade, but the message with
     * code 2, the value of MARKET_CANCEL, goes from the buyer's IM id to the seller's, the reverse
     * direction of the other two trade actions.
     */
    public void cancelTrade(final MarketTrade marketTrade)
    {
        if(loadListener!=null)
        {
            loadListener.onBorrowLoading();;
        }
        TradeActionRequest.TradeActionReq actionReq = new TradeActionRequest.TradeActionReq();
        actionReq.setBuyuserid(marketTrade.getBuyuserid());
        actionReq.setBuyimuserid(marketTrade.getBuyimuserid());
        actionReq.setSaleuserid(marketTrade.getSaleuserid());
        actionReq.setSaleimuserid(marketTrade.getSaleimuserid());
        actionReq.setProductid(marketTrade.getProductid());
        actionReq.setTradeid(marketTrade.getTradeid());
        TradeActionRequest request = new TradeActionRequest();
        request.requestCancelTrade(actionReq, new BaseJsonRequest.OnResponseListener<Long>() {
            @Override
            public void onResponse(Long t) {
                if(t!=null)
                {
                    forceUpdateTrade(t);
                    MessageManager.Instance().addNewMarketMessage(marketTrade.getBuyimuserid(),marketTrade.getSaleimuserid(),marketTrade.getTradeid(),2);
                }else{
                    ToastUtils.showToast(MainActivity.Instance(),MainActivity.Instance().getString(R.string.tip_fialed));
                    if(loadListener!=null)
                    {
                        loadListener.onBorrowLoadFinish();;
                    }
                }
            }
        });
    }


}
