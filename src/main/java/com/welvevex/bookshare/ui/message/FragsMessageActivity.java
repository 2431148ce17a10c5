package com.welvevex.bookshare.ui.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalravo.im.MessageManager;
import com.jalravo.im.MessageManager.OnRecvNewBorrowListener;
import com.jalravo.im.MessageManager.OnSingleMessageRecvListener;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.CacheManager.OnQueryListener;
import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.User;
import com.jalravo.im.cache.RecentlyMessageTable.RecentlyMessage;
import com.jalravo.im.cache.SingleMessageTable.SingleMessage;
import com.jalravo.util.AppBackgroundUtil;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.util.ImageCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class FragsMessageActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener, OnRecvNewBorrowListener, OnSingleMessageRecvListener {

    protected ImageView back_btn;
    private LinearLayout menus;

    private TextView activity_name;

    private ViewPager pager;
    private FragsPageAdapter adapter;
    private HorizontalScrollView sv;
    private ArrayList<Holder> menuHolders = new ArrayList<Holder>();

    private long chatId, curBorrowId;
    private List<Long> allBorrowIds;
    private ArrayList<MessageFragment> frags = new ArrayList<MessageFragment>();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_message);
        findViews();
        initArgs();
        requestBorrowIds();
        MessageManager.Instance().setOnNewBorrowListener(this);
        if (chatId > 0) {
            MessageManager.Instance().registerSingleMessageRecvListener(chatId, this);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        AppBackgroundUtil.Instance().setOnBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppBackgroundUtil.Instance().setOnForeground();
    }

    protected void findViews() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        activity_name = (TextView) findViewById(R.id.activity_name);
        pager = (ViewPager) findViewById(R.id.vp_content);
        pager.setOnPageChangeListener(this);
        menus = (LinearLayout) findViewById(R.id.ll_menu);
        sv = (HorizontalScrollView) findViewById(R.id.sv_title);

        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initArgs() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            chatId = bundle.getLong("chatId");
            curBorrowId = bundle.getLong("bookId");
        }

        if (chatId > 0) {
            CacheManager.Instance().forceUpdate(chatId, 2, User.class, null);
        }
    }

    private void reqBorrowInInit() {
        if (curBorrowId > 0) {
            CacheManager.Instance().query(curBorrowId, 3, Borrow.class, new OnQueryListener<Borrow>() {

                @Override
                public void onQuery(Borrow t) {
                    if (t != null) {
                        if (t.getImuserid() == UserManager.Instance().getImUserId()) {
                            chatId = t.getDiagimuserid();
                        } else {
                            chatId = t.getImuserid();
                        }
                        if (chatId > 0) {
                            MessageManager.Instance().registerSingleMessageRecvListener(chatId, FragsMessageActivity.this);
                        }
                        requestBorrowIds();
                    }
                }
            });
        }
    }

    private void requestBorrowIds() {
        if (chatId != 0) {
            addBorrow();
            addRecentlyMsgIfDel();

            RecentlyMessage rm = MessageManager.Instance().getRecentlyMessage(chatId);

            List<Long> borrowIds = MessageManager.Instance().fetchBorrowIds(chatId);

            allBorrowIds = new ArrayList<Long>(borrowIds.size() + 1);
            allBorrowIds.add(0L);
            allBorrowIds.addAll(borrowIds);

            Log.d("ViewPager", "allBorrowIds :" + allBorrowIds.toString());

            int index = 0;
            for (int i = 0; i < allBorrowIds.size(); i++) {
                long id = allBorrowIds.get(i);
                if (curBorrowId == id) {
                    index = i;
                }
                View view = null;
                if (id == 0) {
                    view = LayoutInflater.from(this).inflate(R.layout.im_header_item, menus, false);
                } else if (id > 0) {
                    view = LayoutInflater.from(this).inflate(R.layout.im_borrow_item, menus, false);
                }
                Holder holder = new Holder();
                holder.image = (ImageView) view.findViewById(R.id.img_mark);
                holder.red = (ImageView) view.findViewById(R.id.img_red);
                holder.flag = (ImageView) view.findViewById(R.id.img_sel);
                holder.line = view.findViewById(R.id.img_line);
                menuHolders.add(holder);
                menus.addView(view);
                view.setTag(i);
                view.setOnClickListener(this);

                if (id == 0) {
                    if (rm != null) {
                        if (rm.getChatUnReadNum() > 0) {
                            holder.red.setVisibility(View.VISIBLE);
                        } else {
                            holder.red.setVisibility(View.INVISIBLE);
                        }
                    }
                    requestUserImage(chatId, holder.image);
                } else {
                    requestBookImage(id, holder.image);
                    if (rm != null) {
                        if (rm.getBorrowUnRead(id) > 0) {
                            holder.red.setVisibility(View.VISIBLE);
                        } else {
                            holder.red.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                frags.add(new MessageFragment(chatId, id, this));
            }
            adapter = new FragsPageAdapter(getSupportFragmentManager());
            pager.setAdapter(adapter);
            pager.setCurrentItem(index, false);
            postSetSel(index);

            if (allBorrowIds.size() <= 1) {
                sv.setVisibility(View.GONE);
            }
        } else {
            if (curBorrowId != 0) {
                reqBorrowInInit();
            }else{
                finish();
            }
        }
    }

    private void requestBookImage(long bId, final ImageView view) {
        CacheManager.Instance().query(bId, 3, Borrow.class, new OnQueryListener<Borrow>() {

            @Override
            public void onQuery(Borrow t) {
                if (t != null) {
                    ImageCacheUtils.Instance().displayBookImage(t.getBookpicurl(), view);
                }
            }
        });
    }

    private void requestUserImage(long cId, final ImageView view) {
        OnQueryListener<User> onQueryListener = new OnQueryListener<User>() {

            @Override
            public void onQuery(User u) {
                if (u != null) {
                    activity_name.setText(u.getNickName());
                    ImageCacheUtils.Instance().displayImageUser(u.getFaceURL(), view);
                }
            }
        };
        CacheManager.Instance().query(cId, 2, User.class, onQueryListener);
    }

    public void setSel(int position) {
        Holder holder = null;
        Log.d("ViewPager", "setSel :" + position);
        for (int i = 0; i < menuHolders.size(); i++) {
            Holder h = menuHolders.get(i);
            if (i == position) {
                holder = h;
                h.flag.setVisibility(View.VISIBLE);
                h.line.setVisibility(View.VISIBLE);
                frags.get(i).setSel(true);
            } else {
                h.flag.setVisibility(View.INVISIBLE);
                h.line.setVisibility(View.INVISIBLE);
                frags.get(i).setSel(false);
            }
        }

        long bId = allBorrowIds.get(position);
        if(bId>0){
            MessageManager.Instance().updateUnReadNumByBorrowId(chatId, bId);
            holder.red.setVisibility(View.INVISIBLE);
        }else if(chatId != 0){
            MessageManager.Instance().updateReadMessageByChatId(chatId);
            holder.red.setVisibility(View.INVISIBLE);
        }

        ViewGroup vp = (ViewGroup) holder.image.getParent();
        if (vp != null) {
            int ww = sv.getWidth();
            int iw = vp.getWidth();
            int left = vp.getLeft();
            int scrollX = sv.getScrollX();
            if (left < scrollX) {
                sv.scrollTo(left, 0);
            } else if (left + iw > ww + scrollX) {
                sv.scrollTo(left + iw - ww, 0);
            }
        }
    }

    public void postSetSel(final int position) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Holder holder = menuHolders.get(position);
                ViewGroup vp = (ViewGroup) holder.image.getParent();
                int w = vp.getMeasuredWidth();
                if (w > 0) {
                    setSel(position);
                } else {
                    postSetSel(position);
                }
            }
        }, 50);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        setSel(position);
    }

    @Override
    public void onClick(View v) {
        Integer index = (Integer) v.getTag();
        pager.setCurrentItem(index, false);
        setSel(index);
        if (frags != null) {
            for (MessageFragment f : frags) {
                f.hideKeyboard();
            }
        }
    }

    @Override
    public void onRecvNewBorrow(long fromId, long toId, final long borrowId) {
        Log.d("ViewPager", "onRecvNewBorrow");
        if (fromId == chatId || toId == chatId) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onNewBorrowIds(borrowId);
                }
            });
        }
    }

    private void onNewBorrowIds(final long borrowId) {

        Log.d("ViewPager", "onNewBorrowIds");

        int oldIndex = pager.getCurrentItem();
        RecentlyMessage rm = MessageManager.Instance().getRecentlyMessage(chatId);

        allBorrowIds.add(1, borrowId);
        View view = LayoutInflater.from(this).inflate(R.layout.im_borrow_item, menus, false);
        Holder holder = new Holder();
        holder.image = (ImageView) view.findViewById(R.id.img_mark);
        holder.red = (ImageView) view.findViewById(R.id.img_red);
        holder.flag = (ImageView) view.findViewById(R.id.img_sel);
        holder.line = view.findViewById(R.id.img_line);
        menuHolders.add(1, holder);
        menus.addView(view, 1);
        view.setTag(1);
        view.setOnClickListener(this);

        Log.d("ViewPager", "onNewBorrowIds allBorrowIds :" + allBorrowIds.toString());

        if (rm.getBorrowUnRead(borrowId) > 0) {
            holder.red.setVisibility(View.VISIBLE);
        } else {
            holder.red.setVisibility(View.INVISIBLE);
        }

        for (int i=1; i<menuHolders.size(); i++) {
            holder = menuHolders.get(i);
            View v = (View) holder.image.getParent();
            v.setTag(i);
        }
        frags.add(1, new MessageFragment(chatId, borrowId, this));

        //防止ViewPager内存中存储Fragment
        adapter.removeAll();
        adapter = new FragsPageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        if (allBorrowIds.size() > 1) {
            sv.setVisibility(View.VISIBLE);
        }

        if (oldIndex < 1) {
            postSetSel(oldIndex);
            pager.setCurrentItem(oldIndex, false);
        } else {
            postSetSel(oldIndex + 1);
            pager.setCurrentItem(oldIndex + 1, false);
        }

        updateAllImage();
    }

    public void updateAllImage() {
        for (int i = 0; i < allBorrowIds.size(); i++) {
            final Holder holder = menuHolders.get(i);
            if (i == 0) {
                requestUserImage(chatId, holder.image);
            } else {
                requestBookImage(allBorrowIds.get(i), holder.image);
            }
        }
    }

    private void addBorrow() {
        if (curBorrowId > 0) {
            MessageManager.Instance().addBorrow(curBorrowId, chatId, UserManager.Instance().getImUserId());
        }
    }

    private void addRecentlyMsgIfDel() {

        boolean isExist = false;
        List<RecentlyMessage> rms = MessageManager.Instance().getRecentlyMessages();
        for (RecentlyMessage rm : rms) {
            if (rm.getFromId() == chatId || rm.getToId() == chatId) {
                isExist = true;
            }
        }
        //最近聊天列表不存在
        if (!isExist) {
            SingleMessage sm = new SingleMessage();
            sm.setFromId(UserManager.Instance().getImUserId());
            sm.setToId(chatId);
            sm.setTime(System.currentTimeMillis());
            sm.setType(0);
            MessageManager.Instance().addRecentlyMsg(sm);
        }
    }

    @Override
    public void onMessageRecv(long chatId, final SingleMessage message) {
        Log.d("ViewPager", "onMessageRecv");
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onUpdateBorrowIds(message.getBookId());
            }
        }, 100);

    }

    private void onUpdateBorrowIds(long brwId) {
        Log.d("ViewPager", "onUpdateBorrowIds");
        RecentlyMessage rm = MessageManager.Instance().getRecentlyMessage(chatId);
        if (brwId <= 0) {
            Holder holder = menuHolders.get(0);
            if (rm != null) {
                if (rm.getChatUnReadNum() > 0) {
                    holder.red.setVisibility(View.VISIBLE);
                } else {
                    holder.red.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            for (int i = 1; i < allBorrowIds.size(); i++) {
                long id = allBorrowIds.get(i);
                if (brwId == id && rm != null) {
                    Holder holder = menuHolders.get(i);
                    if (rm.getBorrowUnRead(id) > 0) {
                        holder.red.setVisibility(View.VISIBLE);
                    } else {
                        holder.red.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        MessageManager.Instance().cancelSingleMessageRecvListener(chatId, this);
        MessageManager.Instance().setOnNewBorrowListener(null);
        super.onDestroy();
    }

    public void setRedInVisible(long brwId, long chId) {
        Log.d("ViewPager", "setRedInVisible");
        if (brwId < 0) {
            brwId = 0;
        }
        int index = 0;
        for (int i = 0; i < allBorrowIds.size(); i++) {
            if (brwId == allBorrowIds.get(i)) {
                index = i;
                break;
            }
        }
        Holder holder = menuHolders.get(index);
        if (brwId > 0) {
            MessageManager.Instance().updateUnReadNumByBorrowId(chId, brwId);
            holder.red.setVisibility(View.INVISIBLE);
        } else if (chId != 0) {
            MessageManager.Instance().updateReadMessageByChatId(chId);
            holder.red.setVisibility(View.INVISIBLE);
        }
    }

    public class FragsPageAdapter extends FragmentPagerAdapter {

        FragmentManager fm;

        public FragsPageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public void removeAll(){
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : frags) {
                ft.remove(fragment);
            }
            ft.commit();
            fm.executePendingTransactions();
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return FragmentPagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            return frags.get(i);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            MessageFragment f = (MessageFragment) super.instantiateItem(container, position);
            f.setChatId(chatId);
            f.setBorrowId(allBorrowIds.get(position));
            f.setFragsMessageActivity(FragsMessageActivity.this);
            if (frags.size() > position) {
                frags.set(position, f);
            }
            return f;
        }

    }

    public static class Holder {
        ImageView flag;
        ImageView image;
        ImageView red;
        View line;
    }
}
