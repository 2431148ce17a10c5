/*
 * Shows one book's details, lets the user publish it, then sends the user onward based on how the
 * screen was opened. A book arrives as an Intent extra. Under "book" only its id is trusted for
 * lookup, so listbook requests the full record and onListbook fills in the price and intro. Under
 * "ISBN" the book is shown at once. The submit button calls publish, and onPublish reads the
 * reply. When an activity id came in the extras, the reply leads into getNextStep, which asks a
 * network helper for the next task step with this activity registered as callback; networkCallback
 * then either opens that step's screen via goNextStep or returns home. Otherwise the "from" extra
 * picks the next screen.
 */
package com.welvevex.bookshare.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.entity.SearchBookInfo;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.ActInfoActivity;
import com.welvevex.bookshare.ui.home.bd.ActAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActBooksActivity;
import com.welvevex.bookshare.ui.home.bd.ActCodeActivity;
import com.welvevex.bookshare.ui.home.bd.ActIntroActivity;
import com.welvevex.bookshare.ui.home.bd.ActOnlineAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActSummaryActivity;
import com.welvevex.bookshare.ui.person.TaskActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.act.GameAddrData;
import com.selmetix.act.NextAct;
import com.selmetix.book.ListOfBookRequest;
import com.selmetix.book.ListOfBooks;
import com.selmetix.book.PublishBook;
import com.selmetix.book.PublishBookRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener,NetworkUtils.NetworkCallbackInterface{

    private ImageView mIvIcon;
    private TextView mTvContent;
    private TextView mTvPrice;
    private TextView mTvTitle;
    private Button mBtSubmit;
    /**
     * Id of a book passed under "book"; set in onCreate and sent by listbook.
     */
    private int bookId;
    private SearchBookInfo mBook;
    /**
     * Full record from the lookup; set only when the reply's errCode is 0, and read by
     * updateToViewFromSearch for price and intro.
     */
    private ListOfBooks.Result.ResponseBookInfo_Book onebook;

    /**
     * Origin of the screen, from the "from" extra; onPublish routes on 0, 2 and 9, and any other
     * value leaves the user on this screen.
     */
    private int from=0;
    /**
     * Task activity id from the "actID" extra; a value above 0 makes a publish reply lead into
     * getNextStep with step 4 instead of the from-based routing.
     */
    private long actID = 0;
    /**
     * Prefix for analytics events; the click handler appends "001" for back and "002" for submit.
     */
    private String ACTIVITY_TAG = "001001002004";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookview);
        baseInitViews();
        findViews();
        initBtn();
        // "book" is checked first, so if both extras are present the "ISBN" one is ignored.
        if (getIntent().hasExtra("book")) { //图书
            LogUtils.e("BookViewActivity hasExtra bookname search");
            mBook = getIntent().getParcelableExtra("book");
            bookId = mBook.getId();
            listbook();
        } else if (getIntent().hasExtra("ISBN")) { //ISBN
            LogUtils.e("BookViewActivity hasExtraISBN");
            mBook = getIntent().getParcelableExtra("ISBN");
            updateToView();
        }
        // from and actID are read after the lookup has started, but only a publish reply uses
        // them; with no extras both stay 0.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.from = bundle.getInt("from", 0);
            this.actID = bundle.getLong("actID",0);
        }
    }


    private void findViews() {
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.book_publish);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        mIvIcon = (ImageView) findViewById(R.id.iv_book_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_book_title);
        mTvPrice = (TextView) findViewById(R.id.tv_book_price);
        mTvContent = (TextView) findViewById(R.id.tv_book_intro_content);
        mBtSubmit = (Button) findViewById(R.id.tv_book_submit);
    }

    private void initBtn() {
        back_btn.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);
    }

    /**
     * Builds a lookup by book id for bookId and shows the loading state; onListbook is the
     * matching reader of its reply.
     */
    public CommunicationData listbook(){
        startLoad();
        ListOfBookRequest lbr = new ListOfBookRequest();
        lbr.appType = 3;
        lbr.params.searchType = ListOfBookRequest.Param.BookInfoType.BOOKID;
        lbr.params.bookid = bookId;
        return new CommunicationData(lbr);
    }

    public void onListbook(CommunicationData cd) {
        loadSuccess();
        ListOfBooks lb = null;
        try {
            // A transport error shows a toast and returns without touching the views: 500 means a
            // timeout, 501 a server error, and any other nonzero code gets the no-data message.
            if(cd.error != 0){
                if(cd.error == 500){
                    ToastUtils.showShort(this, R.string.tip_network_overtime);
                }else if(cd.error == 501){
                    ToastUtils.showShort(this, R.string.tip_server_error);
                }else{
                    ToastUtils.showShort(this, R.string.no_data);
                }
                return;
            }
            lb = (ListOfBooks) cd.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed cast or a nonzero errCode leaves onebook unset and the views unchanged.
        if (lb != null) {
            Launcher.INSTANCE.LOG(lb);
            if(lb.errCode == 0){
                onebook = lb.results.book;
                updateToViewFromSearch();
            }
        }

    }

    //ISBN 或 图书列表的发布图书
    public CommunicationData publish() {
        startLoad();
        // Always sends the ISBN add type with mBook's id and the current user's id, whichever
        // extra the book came from.
        PublishBookRequest pbr = new PublishBookRequest();
        pbr.appType = 3;
        pbr.params.type = PublishBookRequest.Param.AddBookType.ISBN;
        pbr.params.bookId = mBook.getId();
        pbr.params.userID =UserManager.Instance().getUserId();
        return new CommunicationData(pbr);
    }

    public void onPublish(CommunicationData cd) {
        loadSuccess();
        PublishBook ec = null;
        try {
            if (cd.error != 0) {
                if(cd.error == 500){
                    ToastUtils.showShort(this, R.string.tip_network_overtime);
                }else if(cd.error == 501){
                    ToastUtils.showShort(this, R.string.tip_server_error);
                }else{
                    ToastUtils.showShort(this, R.string.no_data);
                }
                return;
            }
            ec = (PublishBook) cd.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result, or an errCode other than 0 and 301, shows a failure toast and stops here.
        // Results with errCode 0 or 301 go on to navigation.
        if (ec == null) {
            ToastUtils.showShort(this, R.string.publish_failed);
        } else {
            if (ec.errCode == 0) {
                LogUtils.e("BookViewActivity publish success---------");
                ToastUtils.showLong(this, R.string.publish_success);
            } else if (ec.errCode == 301) {
                LogUtils.e("BookViewActivity publish have this book---------");
                ToastUtils.showLong(this, R.string.publish_again);
            } else {
                ToastUtils.showShort(this, R.string.publish_failed);
                // Even on this failure path, a task run still moves on to its next step.
                if (actID > 0) getNextStep(actID, 4);
                return;
            }
            Launcher.INSTANCE.LOG(ec);
            // actID takes precedence over from: in a task run the next step is requested instead
            // of routing by origin.
            if(actID>0){
                //新手任务
                getNextStep(actID,4);
            }else if (from == 2) {
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and drops the screens above it;
                // type and from are passed for MainActivity to read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", 2);
                intent.putExtra("from",7);
                startActivity(intent);
                finish();
            } else if(from == 0){
                Intent intent = new Intent(this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", 0);
                startActivity(intent);
                finish();
            } else if(from == 9){
                Intent intent2 = new Intent(this,TaskActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }


    public void getRequestData(String isbn) {

    }

    // 图书列表数据显示
    private void updateToViewFromSearch(){

        // The title and cover still come from the parcel in mBook; only price and intro come from
        // onebook, so this must run after onListbook has set it.
        mTvTitle.setText(mBook.getTitle());
        // Unlike updateToView, the price has no currency sign: a price of 12.5 shows as "12.5".
        mTvPrice.setText(Float.valueOf(onebook.price).toString());
        mTvContent.setText(onebook.conintro);
        ImageLoader.getInstance().displayImage("http://203.0.113.16/"+mBook.getBitmap(),mIvIcon);

    }


    // ISBN搜索数据显示
    private void updateToView() {
        mTvTitle.setText(mBook.getTitle());
        // A price of 12.5 shows as "¥ 12.5".
        mTvPrice.setText("¥ "+Float.valueOf(mBook.getPrice()).toString());
        mTvContent.setText(mBook.getSummary());
        ImageLoader.getInstance().displayImage("http://203.0.113.16/"+mBook.getBitmap(), mIvIcon);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back_btn:
                AnalysisUtils.onEvent(this,ACTIVITY_TAG+"001");
                finish();
                break;
            case R.id.tv_book_submit:
                AnalysisUtils.onEvent(this,ACTIVITY_TAG+"002");
                if (mTvTitle.getText().toString() != null) {
                    LogUtils.e("BookViewActivity onClick publish() has data");
                    // Publishing starts only when a connection is present; otherwise a toast asks
                    // the user to check the network.
                    if (NetUtils.isConnected(this)) {
                        publish();
                    } else {
                        ToastUtils.showShort(this,getString(R.string.please_check_network));
                    }
                }
                break;
        }
    }

    /**
     * Returns to the main screen with type 0, clearing screens above it; used whenever the task
     * flow cannot continue.
     */
    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", 0);
        startActivity(intent);
        finish();
    }


    /**
     * With no signed-in user (id 0), opens LoginActivity with from 8 plus actID and actStep and
     * closes this screen. Otherwise it shows loading and sends userID, actID and actStep to
     * nextStep.
     */
    private void getNextStep(long actID,int actStep){
        int userID = UserManager.Instance().getUserId();
        if(userID == 0){
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("from",8);
            intent.putExtra("actID",actID);
            intent.putExtra("actStep",actStep);
            startActivity(intent);
            finish();
        }else {
            startLoad();
            NetworkUtils networkUtils = new JAPNetworkUtils();
            networkUtils.setNetworkCallback(this);
            networkUtils.nextStep(userID,actID,actStep,null,0L,null);
        }
    }

    @Override
    public void networkCallback(CommunicationData cd) {
        // Every path except a positive nextstep ends in goHome after a toast: transport errors, a
        // missing or failed result, a step of 0 or less, or an exception.
        loadSuccess();
        NextAct lb = null;
        try {
            if(cd.error != 0){
                if(cd.error == 500){
                    ToastUtils.showShort(this, R.string.tip_network_overtime);
                    goHome();
                }else if(cd.error == 501){
                    ToastUtils.showShort(this, R.string.tip_server_error);
                    goHome();
                }else{
                    ToastUtils.showShort(this, R.string.no_data);
                    goHome();
                }
                return;
            }
            lb = (NextAct) cd.get();
            if(lb!=null && lb.errCode == 0 && lb.results!=null){
                int nextStep =lb.results.nextstep;
                // A positive step opens that step's screen. 0 and negatives are end states mapped
                // to messages: -3 for a finished activity, -2 for one not yet started, -1 for a
                // full one, 0 for a repeat join.
                if(nextStep>0){
                    GameAddrData addrData =lb.results.addrdata;
                    goNextStep(actID,nextStep,addrData);
                }else {
                    switch (nextStep){
                        case -3:
                            //活动结束
                            ToastUtils.showShort(this, R.string.act_finished);
                            break;
                        case -2:
                            //活动未开始
                            ToastUtils.showShort(this,R.string.act_not_start);
                            break;
                        case -1:
                            //活动超员
                            ToastUtils.showShort(this,R.string.act_reach_max);
                            break;
                        case 0:
                            //重复参加本次活动
                            ToastUtils.showShort(this,R.string.act_re_join);
                            break;
                        default:
                            //未知错误
                            ToastUtils.showShort(this, R.string.act_unkonw_error);
                            break;
                    }
                    goHome();

                }
            }else {
                ToastUtils.showShort(this, R.string.act_unkonw_error);
                goHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(this, R.string.act_unkonw_error);
            goHome();
        }
        // Skipped on transport errors, which return above, but reached after every other branch,
        // including the exception path.
        Launcher.INSTANCE.LOG(lb);
    }

    /**
     * Maps a step number to its screen, passes actID, the step and the address data along, and
     * closes this screen after starting the new one.
     */
    private void goNextStep(long actID, int nextStep, GameAddrData addrData){
        Class<?> cls = null;
        switch (nextStep) {
            case 1:
                //发布图书
                cls = ActBooksActivity.class;
                break;
            case 2:
                //验证邀请码
                cls = ActCodeActivity.class;
                break;
            case 3:
                //提交收货地址
                int addrType = 0;
                if(addrData!=null) {
                    addrType = addrData.addrtype;
                }
                if(addrType==0) {
                    cls = ActOnlineAddressActivity.class;
                }else {
                    cls = ActAddressActivity.class;
                }
                break;
            case 4:
                //填写头像+昵称
                cls = ActInfoActivity.class;
                break;
            case 99:
                //新手任务总结
                cls = ActSummaryActivity.class;
                break;
            case 88:
                //新手任务开始介绍
                cls = ActIntroActivity.class;
                break;
            default:
                break;
        }
        Intent intentNew = new Intent(this, cls);
        intentNew.putExtra("actID",actID);
        intentNew.putExtra("actStep",nextStep);
        Bundle bundle = new Bundle();
        // addrData is put under "actData" even when null, for the opened screen to read.
        bundle.putParcelable("actData", addrData);
        intentNew.putExtras(bundle);

        startActivity(intentNew);
        finish();
    }
}
