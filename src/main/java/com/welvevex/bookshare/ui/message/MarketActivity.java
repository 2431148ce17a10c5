/*
 * Shows the progress of one second-hand market trade as a three-stage timeline, with action
 * buttons that depend on the current user's role. onCreate reads the trade id from the intent, and
 * requestBorrowData asks CacheManager first for the cached MarketTrade and then for a forced
 * server refresh, both feeding one listener. Each trade that arrives is stored in marketTrade and
 * drawn by updateBorrow, which calls updateStatus to reset every timeline view and then colour it
 * by the trade's status. The activity registers with BorrowProcessManager as its loading listener
 * and as a market-change listener in onCreate, and unregisters in onDestroy. Pushed trade changes
 * therefore redraw the screen, and the buttons send the user's choice back to that manager.
 */
package com.welvevex.bookshare.ui.message;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.MarketTrade;
import com.jalravo.im.book.data.User;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.borrow.BorrowProcessManager;
import com.welvevex.bookshare.ui.secondhand.secondHandDetailActivity;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.view.LoadingDialog;

import java.text.SimpleDateFormat;

public class MarketActivity extends BaseActivity implements BorrowProcessManager.OnMarketChangeListener,
        BorrowProcessManager.OnBorrowLoadListener {
    /**
     * Read from the "bookId" extra in findViews and passed unchanged to both CacheManager calls;
     * stays 0 when the intent carries no extras.
     */
    private long tradeId;
    // 借还书流程文字说明
    private TextView tvCntProcess1, tvCntProcess2, tvCntProcess3, tvCntProcess4,
            tvCntProcess5;
    /**
     * Filled by updateBorrow: gcname1 with the seller name, gcname2 with the buyer name, gcname3
     * with the trade address.
     */
    private TextView gcname1, gcname2, gcname3;
    private TextView bookName;
    private ImageView imgCircle1, imgCircle2, imgCircle3;
    private ImageView imgLine1, imgLine2, imgLine3, imgLine4;
    /**
     * Labels of the three timeline stages; updateStatus resets all of them to black before turning
     * the current one red.
     */
    private TextView state1, state2, state3;
    /**
     * Loading dialog created by onBorrowLoading; the reference is kept after dismissal so the next
     * loading call can check whether it is still showing.
     */
    private Dialog dialog;
    private View llProcess1, llProcess2, llProcess3;
    private View llProcessCnt1, llProcessCnt2, llProcessCnt3;
    private Button contactBtn;
    private Button action;
    /**
     * butAction2 and butAction2_new form a pair that the seller sees in status 1: one rejects the
     * trade, the other accepts it.
     */
    private Button butAction1, butAction2, butAction3, butAction2_new;
    private ImageView imgNotify1, imgNotify2, imgNotify3;
    private ImageView bookImg;
    private MarketTrade marketTrade;
    private String ACTIVITY_TAG = "001001008004";
    /**
     * Pattern has two spaces between the date and the time.
     */
    private SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd  HH:mm");
    private User selfUser, chatUser;
    private boolean isKeyBoardShow = false;
    private View imgHelp;

    /**
     * Order matters: the layout must be set before baseInitViews and findViews look up views, and
     * findViews must set tradeId and the view fields before setListener and requestBorrowData use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_trade);
        baseInitViews();
        findViews();
        setListener();
        requestBorrowData();
        BorrowProcessManager.Instance().setOnBorrowLoadListener(this);
        BorrowProcessManager.Instance().addMarketChangeListener(this);

    }

    /**
     * Besides binding views, reads tradeId and sets up back_btn, which is only usable after
     * baseInitViews has run.
     */
    private void findViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tradeId = bundle.getLong("bookId");
            Log.d("SkyMessage", "message borrowId:" + tradeId);
        }
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.market_process);
        contactBtn = findViewById(R.id.btn_contact);
        gcname1 = findViewById(R.id.tv_gct1name);
        gcname2 = findViewById(R.id.tv_gct2name);
        gcname3 = findViewById(R.id.tv_gct3name);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bookName = findViewById(R.id.tv_bkname);
        bookImg = findViewById(R.id.img_book);
        imgCircle1 = findViewById(R.id.img_circle1);
        imgCircle2 = findViewById(R.id.img_circle2);
        imgCircle3 = findViewById(R.id.img_circle3);
        imgLine1 = findViewById(R.id.img_line1);
        imgLine2 = findViewById(R.id.img_line2);
        imgLine3 = findViewById(R.id.img_line3);
        imgLine4 = findViewById(R.id.img_line4);
        state1 = findViewById(R.id.tv_process1);
        state2 = findViewById(R.id.tv_process2);
        state3 = findViewById(R.id.tv_process3);
        llProcess1 = findViewById(R.id.ll_p1);
        llProcess2 = findViewById(R.id.ll_p2);
        llProcess3 = findViewById(R.id.ll_p3);
        llProcessCnt1 = findViewById(R.id.ll_p1_cnt);
        llProcessCnt2 = findViewById(R.id.ll_p2_cnt);
        llProcessCnt3 = findViewById(R.id.ll_p3_cnt);
        butAction1 = findViewById(R.id.btn_action1);
        butAction2 = findViewById(R.id.btn_action2);
        butAction3 = findViewById(R.id.btn_action3);
        butAction2_new = findViewById(R.id.btn_action2_new);
        tvCntProcess1 = findViewById(R.id.tv_cnt_process1);
        tvCntProcess2 = findViewById(R.id.tv_cnt_process2);
        tvCntProcess3 = findViewById(R.id.tv_cnt_process3);
        tvCntProcess4 = findViewById(R.id.tv_cnt_process4);
        tvCntProcess5 = findViewById(R.id.tv_cnt_process5);
        imgNotify1 = findViewById(R.id.img_notify1);
        imgNotify2 = findViewById(R.id.img_notify2);
        imgNotify3 = findViewById(R.id.img_notify3);
        // The book info area; its click listener is attached only in updateBorrow, once a trade
        // has been loaded.
        imgHelp = findViewById(R.id.rl_bookinfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading dialog, then issues two requests with the same listener, so onQuery can
     * run twice: once with cached data and once with server data. Each call dismisses the dialog.
     * A non-null trade replaces marketTrade and redraws the screen, and any call that receives
     * null finishes the activity.
     */
    private void requestBorrowData() {
        onBorrowLoading();
        CacheManager.OnQueryListener<MarketTrade> queryListener = new CacheManager.OnQueryListener<MarketTrade>() {
            @Override
            public void onQuery(MarketTrade trade) {
                onBorrowLoadFinish();
                if (trade != null) {
                    marketTrade = trade;
                    updateBorrow();
                } else {
                    finish();
                }
            }
        };
        //先从缓存中查询
        CacheManager.Instance().query(tradeId, 4, MarketTrade.class, queryListener);
        //然后从服务器更新
        CacheManager.Instance().forceUpdate(tradeId, 4, MarketTrade.class, queryListener);
    }

    /**
     * Called from the query listener and from onMarketChange, so it runs on every new trade
     * object. It redraws the status first, then the names, title and image, and it replaces the
     * book-area click listener each time.
     */
    private void updateBorrow() {
        updateStatus();

        gcname3.setText(marketTrade.getTradeaddress());
        gcname1.setText(marketTrade.getSaleusername());
        gcname2.setText(marketTrade.getBuyusername());

        bookName.setText(marketTrade.getProductname());
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads marketTrade when the click happens, so it opens the product
                // of the latest trade, passing type 1 along with the product id.
                Intent intent = new Intent(MarketActivity.this, secondHandDetailActivity.class);
                intent.putExtra("productId", marketTrade.getProductid());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        ImageCacheUtils.Instance().displayBookImage(marketTrade.getPictureurl(), bookImg);
    }

    private void setProcessInNormal() {
        llProcess1.setVisibility(View.VISIBLE);
        llProcess2.setVisibility(View.VISIBLE);
        llProcess3.setVisibility(View.VISIBLE);
        llProcessCnt1.setVisibility(View.VISIBLE);
        llProcessCnt2.setVisibility(View.VISIBLE);
        llProcessCnt3.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelled layout: only the first two stages and their content rows remain, and stage two is
     * relabelled with the tip_process9 string.
     */
    private void setProcessInCancel() {
        llProcess1.setVisibility(View.VISIBLE);
        llProcess2.setVisibility(View.VISIBLE);
        llProcess3.setVisibility(View.GONE);
        state2.setText(R.string.tip_process9);
        llProcessCnt1.setVisibility(View.VISIBLE);
        llProcessCnt2.setVisibility(View.VISIBLE);
        llProcessCnt3.setVisibility(View.GONE);
    }

    private void setBtnActionInvisible() {
        butAction1.setVisibility(View.GONE);
        butAction2.setVisibility(View.GONE);
        butAction3.setVisibility(View.GONE);
        butAction2_new.setVisibility(View.GONE);
    }

    private void setLineVisible() {
        imgLine1.setVisibility(View.VISIBLE);
        imgLine2.setVisibility(View.VISIBLE);
        imgLine3.setVisibility(View.VISIBLE);
        imgLine4.setVisibility(View.VISIBLE);
    }

    private void setImageNotifyInVisible() {
        imgNotify1.setVisibility(View.GONE);
        imgNotify2.setVisibility(View.GONE);
        imgNotify3.setVisibility(View.GONE);
    }

    private void setImageCricleGrey() {
        imgCircle1.setImageResource(R.drawable.grey_circle);
        imgCircle2.setImageResource(R.drawable.grey_circle);
        imgCircle3.setImageResource(R.drawable.grey_circle);
    }

    private void setLineGrey() {
        imgLine1.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine2.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine3.setBackgroundColor(getResources().getColor(R.color.gray2));
        imgLine4.setBackgroundColor(getResources().getColor(R.color.gray2));
    }

    private void setStateTextGrey() {
        state1.setTextColor(getResources().getColor(R.color.black));
        state2.setTextColor(getResources().getColor(R.color.black));
        state3.setTextColor(getResources().getColor(R.color.black));
    }

    private void setCntProcessTextInVisible() {
        tvCntProcess1.setVisibility(View.GONE);
        tvCntProcess2.setVisibility(View.GONE);
        tvCntProcess3.setVisibility(View.GONE);
        tvCntProcess4.setVisibility(View.GONE);
        tvCntProcess5.setVisibility(View.GONE);
    }

    /** 交易流程状态更新 */
    private void updateStatus() {
        // Every view any status branch may touch is first reset: buttons hidden, notify icons
        // hidden, circles and lines grey, labels black, tip texts hidden. Lines, circle 3 and
        // label 3 are made visible again, because status 2 hides them. Without this reset, a
        // redraw after a status change would keep highlights or buttons left over from the
        // previous status.
        setBtnActionInvisible();
        setImageNotifyInVisible();
        setImageCricleGrey();
        setLineGrey();
        setStateTextGrey();
        setCntProcessTextInVisible();
        setLineVisible();
        imgCircle3.setVisibility(View.VISIBLE);
        state3.setVisibility(View.VISIBLE);
        // Status 1 and 2 get their own layouts; every other value falls to default, which marks
        // all three stages as reached.
        switch (marketTrade.getStatus()) {
            case 1: {
                if(UserManager.Instance().getUserId()!=marketTrade.getSaleuserid())
                {
                    tvCntProcess2.setVisibility(View.VISIBLE);
                    imgNotify1.setVisibility(View.VISIBLE);
                    butAction1.setVisibility(View.VISIBLE);
                    // Records which button acts for this status; the status 2 branch clears it to
                    // null.
                    action = butAction1;

                    butAction1.setVisibility(View.VISIBLE);
                    butAction1.setText(R.string.br_btn_cancel_borrow);
                    butAction1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            BorrowProcessManager.Instance().cancelTrade(marketTrade);
                        }
                    });

                    state1.setTextColor(getResources().getColor(R.color.red));

                    // The tip text comes from BorrowProcessManager for this trade and is shown
                    // under stage one, in tvCntProcess2.
                    tvCntProcess2.setText(BorrowProcessManager.Instance().getMarketTipText(marketTrade, this));
                }
                else
                {
                     // 更新红色圆圈
                     imgCircle2.setImageResource(R.drawable.red_circle);
                     // 更新状态文字
                     state2.setTextColor(getResources().getColor(R.color.red));

                     // 更新流程线
                     imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                     imgLine3.setBackgroundColor(getResources().getColor(R.color.red));

                     // 显示流程状态说明文字
                     tvCntProcess4.setVisibility(View.VISIBLE);
                     tvCntProcess4.setText(BorrowProcessManager.Instance().getMarketTipText(marketTrade, this));

                     // 显示消息数目标志
                     imgNotify2.setVisibility(View.VISIBLE);

                     // 显示按钮
                     butAction2.setVisibility(View.VISIBLE);
                     butAction2.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View paramView) {
                             BorrowProcessManager.Instance().dontAgreeTrade(marketTrade);
                         }
                     });
                     // Rejecting and accepting both go to BorrowProcessManager with the current
                     // trade. The resulting update comes back through onMarketChange rather than
                     // being applied here.
                     butAction2.setText(R.string.dontagree);

                    butAction2_new.setVisibility(View.VISIBLE);
                    butAction2_new.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            BorrowProcessManager.Instance().agreeTrade(marketTrade);
                        }
                    });
                    butAction2_new.setText(R.string.agree);
                }
                // 更新红色圆圈
                imgCircle1.setImageResource(R.drawable.red_circle);
                // 更新流程线
                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            }
            // Stages one and two are reached and the timeline ends at stage two. A fixed string,
            // br_state_cr, is shown instead of the manager's tip text, and no button is shown.
            case 2: {
                // 更新红色圆圈
                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);
                // 更新状态文字
                state2.setTextColor(getResources().getColor(R.color.red));

                // 更新流程线
                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                // INVISIBLE rather than GONE keeps the space these lines take, so the layout does
                // not shift. setLineVisible at the top of updateStatus makes them visible again on
                // the next redraw.
                imgLine3.setVisibility(View.INVISIBLE);
                imgLine4.setVisibility(View.INVISIBLE);

                // 显示流程状态说明文字
                tvCntProcess4.setVisibility(View.VISIBLE);
                tvCntProcess4.setText(R.string.br_state_cr);

                // 显示消息数目标志
                imgNotify2.setVisibility(View.VISIBLE);

                action = null;

                //更新第三阶段
                imgCircle3.setVisibility(View.INVISIBLE);
                // Stage three is hidden only in this status; the reset at the top of updateStatus
                // shows it again for any other status.
                state3.setVisibility(View.INVISIBLE);
                break;


            }

            // Covers every status except 1 and 2, for example 0 or 3. All circles and lines turn
            // red, and the manager's tip text appears under stage three in tvCntProcess5.
            default: {
                imgCircle1.setImageResource(R.drawable.red_circle);
                imgCircle2.setImageResource(R.drawable.red_circle);
                imgCircle3.setImageResource(R.drawable.red_circle);

                // 更新流程线
                imgLine1.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine2.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine3.setBackgroundColor(getResources().getColor(R.color.red));
                imgLine4.setBackgroundColor(getResources().getColor(R.color.red));

                // 显示消息数目标志
                imgNotify3.setVisibility(View.VISIBLE);
                String text = BorrowProcessManager.Instance().getMarketTipText(marketTrade, this);
                tvCntProcess5.setText(text);
                tvCntProcess5.setVisibility(View.VISIBLE);

                break;
            }

        }
    }

    /**
     * Opens the chat with the other party of the trade. If the current IM user id equals the
     * seller's IM id, the chat is with the buyer; otherwise it is with the seller. Example:
     * current IM id 5 and saleimuserid 5 select buyimuserid. The listener reads marketTrade at
     * click time.
     */
    @TargetApi(11)
    private void setListener() {
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MarketActivity.this, MessageActivity.class);
                if (marketTrade.getSaleimuserid() == UserManager.Instance().getImUserId()) {
                    intent.putExtra("chatId", marketTrade.getBuyimuserid());
                } else {
                    intent.putExtra("chatId", marketTrade.getSaleimuserid());
                }
                intent.putExtra("msgType", 1);
                // CLEAR_TOP removes any activities above an existing MessageActivity in the task.
                // finish() then closes this screen, so the user does not return to it after the
                // chat.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the manager stops calling back into a destroyed
        // activity. The loading listener is a single slot and is cleared with null; the market
        // listener is removed from what is added per instance.
        BorrowProcessManager.Instance().removeMarketChangneListener(this);
        BorrowProcessManager.Instance().setOnBorrowLoadListener(null);
        super.onDestroy();
    }

    @Override
    public void onBorrowLoading() {
        // Creates a new dialog only when none exists or the previous one is no longer showing, so
        // repeated loading calls never stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = LoadingDialog.showLoading(this);
        }
    }

    @Override
    public void onBorrowLoadFinish() {
        // Only dismisses; the reference is kept, and onBorrowLoading later sees it as not showing
        // and creates a fresh one.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onMarketChange(MarketTrade notification) {
        // Any non-null trade the manager sends replaces marketTrade and triggers a full redraw,
        // including the status reset. A null notification leaves the screen unchanged.
        if(notification!=null)
        {
            marketTrade=notification;
            updateBorrow();
        }
    }
}
