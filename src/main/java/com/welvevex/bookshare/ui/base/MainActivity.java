package com.welvevex.bookshare.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.im.MessageManager;
import com.jalravo.im.base.UserManager;
import com.jalravo.im.cache.RecentlyMessageTable;
import com.jalravo.util.AppBackgroundUtil;
import com.king.photo.util.Res;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.home.HomeFragment;
import com.welvevex.bookshare.ui.markettrade.CourseShowFrament;
import com.welvevex.bookshare.ui.message.RedpointManager;
import com.welvevex.bookshare.ui.person.JAPPersonFragment;
import com.welvevex.bookshare.ui.person.PersonFragment;
import com.welvevex.bookshare.util.AppUtils;
import com.welvevex.bookshare.util.JAPLogger;
import com.welvevex.bookshare.util.SPUtils;

import java.util.List;

/**
 * Host for three tabs. Each tab's fragment is created once, added to lay_content_container on
 * first use, and after that only hidden or shown, so fragment state survives tab switches.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, MessageManager.OnRecentlyMessageChangeListener {
    private static String TAG = MainActivity.class.getSimpleName();
   
    private View tab_home;     
    private View tab_person;
    private View tab_message;
    private TextView mRedMark;
    private View publish_help;
    private View mybook_help;
    
    private View publish_region;
    private View mybook_region;
    
    private ImageView redShow;
    
    private static MainActivity instance;
    /**
     * Static, so it outlives this activity instance. It always points at the fragment last passed
     * to switchContent, which hides it before showing the next one. onActivityResult forwards
     * results only to it.
     */
    private static BaseFragment mCurrentFragment;
    private BaseFragment toFragment;
    
    private HomeFragment            homeFragment;      // 主页
    private JAPPersonFragment     personFragment;  // 个人信息
    private CourseShowFrament     showFragment;
   
    /**
     * Static, and overwritten from the "refresh" extra each time an intent is processed. It is 0
     * when the extra is absent.
     */
    public static int refreshByLogin = 0;
    private int from;
    private int type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentFragment = null;
        Log.d(TAG, "onCreate"+toString());
        setContentView(R.layout.activity_main);
       
        Res.init(this);
        initViews();
        processExtraData();
        // Set only after the first tab is shown. During that first switchContent, Instance() still
        // returns null or the previous activity.
        instance = this;
        MessageManager.Instance().registerRecentlyMessageChange(this);
        
        // From here on, an uncaught exception on any thread is logged, then the process exits
        // after a 2 s pause.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());// 设置默认的未捕获故障的异常处理器
        Request.requestChannelAndDevice(MainActivity.this);
    }
    
    public static MainActivity Instance(){
    	return instance;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // processExtraData reads getIntent(), so the new intent must be stored first. Otherwise
        // the extras from the first launch would be read again.
        setIntent(intent);
        processExtraData();
    }

    /**
     * A missing extra reads as 0. Type 1 opens the course tab, type 2 the person tab, and anything
     * else opens home.
     */
    private void processExtraData() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", 0);
            refreshByLogin = intent.getIntExtra("refresh", 0);
            type = intent.getIntExtra("type", 0);
        }
        // The highlight is set before the content switch. For type 2 it uses the "from" value just
        // read to decide on the mybook hint.
        switchTabChoosed(type);
        switch (type) {
            case 1:
                switchContent(CourseShowFrament.FRAGMENT_TAG);               
                break;
            case 2:
            	switchContent(PersonFragment.FRAGMENT_TAG); 
            	break;
            default:
            	switchContent(HomeFragment.FRAGMENT_TAG);
                break;
        }
    }

    private void initViews() {

        tab_home = findViewById(R.id.tab_home);           
        tab_person = findViewById(R.id.tab_person);  
        tab_message = findViewById(R.id.tab_message);
        mRedMark = (TextView) findViewById(R.id.red_mark);
        publish_help = findViewById(R.id.publish_help);
        mybook_help = findViewById(R.id.mybook_help);
        publish_region = (View) findViewById(R.id.publish_region);
        mybook_region = (View) findViewById(R.id.mybook_region);
  
        tab_home.setOnClickListener(this);
        tab_person.setOnClickListener(this); 
        tab_message.setOnClickListener(this);  
        publish_help.setOnClickListener(this);
        mybook_help.setOnClickListener(this);
        publish_region.setOnClickListener(this);
        mybook_region.setOnClickListener(this);
        redShow = (ImageView) findViewById(R.id.img_mark);
       
    }

    @Override
    public void onClick(View v) {

        // Tapping a hint region hides it and stores false under its key, so switchTabChoosed(2)
        // will not show it again.
        switch (v.getId()) {
            case R.id.tab_home:           	
                switchTabChoosed(0);               
                switchContent(HomeFragment.FRAGMENT_TAG);               
                break;
            case R.id.tab_message:
            	switchTabChoosed(1);
                switchContent(CourseShowFrament.FRAGMENT_TAG);
                break;
            case R.id.tab_person:
                choosePerson();              
                break;
            case R.id.publish_region:
            	publish_help.setVisibility(View.GONE);
            	SPUtils.put(this, "publish_help", false);
            	break;
            case R.id.mybook_region:
            	mybook_help.setVisibility(View.GONE);
            	SPUtils.put(this, "mybook_help", false);
            	break;
            case R.id.banner_right_img_btn: 
            	break;
            default:
            	Log.e(TAG, "tabs 5 or -1");
            break;
        }
       
    }
    
    public void choosePerson(){
    	switchTabChoosed(2);
        switchContent(PersonFragment.FRAGMENT_TAG);
    }
    
    /**
     * Same index mapping as processExtraData: 0 is home, 1 the course list, 2 person. Other values
     * do nothing.
     */
    public void chooseTab(int index){
    	switch (index) {
    	case 0:
    		switchTabChoosed(0);
            switchContent(HomeFragment.FRAGMENT_TAG);
            
        break;
    	case 1:
    		switchTabChoosed(1);
            switchContent(CourseShowFrament.FRAGMENT_TAG);
    		
            break;
        case 2:
        	switchTabChoosed(2);
            switchContent(PersonFragment.FRAGMENT_TAG);
            
            break;
        default:
            break;
    	}
    }

    /**
     * Only changes tab highlights and hint overlays; callers pair it with switchContent. Any index
     * outside 0..2 leaves the highlights as they were.
     */
    public void switchTabChoosed(int index) {
    	boolean show_publish_help, show_mybook_help;
    	super.loadSuccess();
    	
        switch (index) {
            case 0:
            	tab_home.setSelected(true);           	    
                tab_person.setSelected(false); 
                tab_message.setSelected(false);
                break;
            case 1:
            	tab_home.setSelected(false);            	
                tab_person.setSelected(false); 
                tab_message.setSelected(true);
                break;
            case 2:
            	// Both hint flags default to true, so a hint shows until the user taps its region.
            	// The publish hint needs the mybook hint already dismissed, so one call never
            	// makes both visible.
            	show_publish_help = (Boolean) SPUtils.get(this, "publish_help", true);
            	show_mybook_help = (Boolean) SPUtils.get(this, "mybook_help", true);
            	if (show_publish_help && !show_mybook_help)
                	publish_help.setVisibility(View.VISIBLE);
                // The mybook hint appears only when the intent carried from == 7.
                if (from == 7 && show_mybook_help)
                	mybook_help.setVisibility(View.VISIBLE);
            	tab_home.setSelected(false);           	   
                tab_person.setSelected(true); 
                tab_message.setSelected(false);
                break;
            default:
                break;
        }
        
    }
    /**
     * Always false, so onRecentlyMessageChange never treats the message tab as in front.
     */
    public boolean isMessageTabSel(){
    	return false;
    }
    
   
    
    public boolean isPersonTabSel(){
    	return tab_person.isSelected();
    }
    
    /**
     * Creates each fragment lazily and reuses it afterwards. Any other tag returns null.
     */
    public BaseFragment getFragmentByTag(String tag) {
        if (tag.equals(HomeFragment.FRAGMENT_TAG)) {
            if ( homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            return homeFragment;
        } else if (tag.equals(JAPPersonFragment.FRAGMENT_TAG)) {
            if (personFragment == null) {
                personFragment=new JAPPersonFragment();
            }
            return personFragment;
        } else if (tag.equals(CourseShowFrament.FRAGMENT_TAG)) {
            if (showFragment == null) {
            	showFragment = new CourseShowFrament();
            }
            return showFragment;
        }
        return null;
    }
    
    /**
     * The first visit to a tag adds the fragment and hides the current one. Later visits hide the
     * current one and show the target. commitAllowingStateLoss lets a switch after
     * onSaveInstanceState go through instead of throwing, but the change may be lost on state
     * restore.
     */
    public void switchContent(String tag) {
        Log.d(TAG, "switchContent tag " + tag);
        toFragment = getFragmentByTag(tag);
        Log.v("TAG", "current fragment is null:" + (toFragment == null));
        if (!toFragment.isAdded()) {
            Log.d(TAG, "toFragment == null " + tag);
            toFragment = getFragmentByTag(tag);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.lay_content_container, toFragment, tag);
            
            if (mCurrentFragment != null) {
               transaction.hide(mCurrentFragment);
            } 
            transaction.commitAllowingStateLoss();
        } else {
           FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
              
           if (mCurrentFragment != null) {
          
                transaction.hide(mCurrentFragment);
                // Fragment onPause and onResume are called by hand because hiding or showing a
                // fragment does not run those callbacks.
                mCurrentFragment.onPause();
           }
          
           transaction.show(toFragment);
           toFragment.onResume();
           
           transaction.commitAllowingStateLoss();
           
        }
        mCurrentFragment = toFragment;
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the home tab, back sends the task to the background instead of finishing, so the
        // activity and its fragments stay alive. On any other tab, back returns to home.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (tab_home.isSelected()) {
                    // 在首页按返回键时将应用切到后台
                    moveTaskToBack(true);
                    AppBackgroundUtil.Instance().setOnBackground();
                } else {
                	chooseTab(0);
                
            }
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return false;

    }
    
    @Override
    protected void onDestroy() {
    	Log.v(TAG, "onDestroy");
        MessageManager.Instance().cancelRecentlyMessageChange(this);
        super.onDestroy();
    }
    
    @Override
    public void finish() {
    	Log.v(TAG, "finish");
    	super.finish();
    }

    @Override
    protected void onStart() {
    	Log.v(TAG, "onStart");
    	super.onStart();
    }
    
    @Override
    protected void onRestart() {
    	Log.v(TAG, "onRestart");
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.v(TAG, "onResume");
        updateMessageRedpoint();
        MessageManager.Instance().clearNotify();
    }

    /*
     * 更新“消息”的小红点
     */
    public void updateMessageRedpoint() {
        // A count above 99 shows as "99+". Zero or less hides the badge; INVISIBLE keeps its
        // layout space.
        int num = RedpointManager.getTabUnReadMessage();
        if (num > 0) {
        	Log.d("redp", "updateRedpoint");
            mRedMark.setVisibility(View.VISIBLE);
            if (num > 99)
            	mRedMark.setText("99+");
            else
            	mRedMark.setText(""+RedpointManager.getTabUnReadMessage());
        } else {
        	Log.d("redp", "updateRedpoint invisible");
            mRedMark.setVisibility(View.INVISIBLE);
        }

    }
    
    @Override
    public void onRecentlyMessageChange(List<RecentlyMessageTable.RecentlyMessage> recents) {
        // Only the first entry is examined. A null or empty list changes nothing.
        if (recents != null && recents.size() > 0){
        	RecentlyMessageTable.RecentlyMessage recent = recents.get(0);
            long bookId = recent.getBookId();
            long chatterId = recent.getFromId();
            // When the latest message came from the current user, the chat partner is the receiver
            // instead.
            if (chatterId == UserManager.Instance().getImUserId()){
            	chatterId = recent.getToId();
            }
            // The tab counter goes up only when the user isn't already inside that book and
            // chatter conversation.
            if (!isMessageTabSel() && !RedpointManager.isInMsgActivity(bookId, chatterId)) {
            	Log.d("redp", "MainActivity add TabMessage");
            	RedpointManager.addTabMessage();
            	updateMessageRedpoint();
            }else{
            	Log.d("redp", "!MainActivity "+" isMsgTab:"+isMessageTabSel()+",isInMsgActivity:"+RedpointManager.isInMsgActivity(bookId, chatterId));
            }
        }
    }
    
    public void toggleShowPoint(boolean show) {
        if (show) {
        	redShow.setVisibility(View.VISIBLE);
        } else  {
        	redShow.setVisibility(View.INVISIBLE);
        }
    }

   //这里添加fragment的onActivityResult转向
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
		if(mCurrentFragment != null){
			mCurrentFragment.onActivityResult(requestCode, resultCode, intent);
		}
    }
   
    public BaseFragment getCurrentFragment(){
    	return mCurrentFragment;
    }
    /******************************************** 捕捉未处理异常 *************************************************************/
    public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
        private JAPLogger log = new JAPLogger();

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            logFatal(ex);
            try {
                // The pause gives the logger time to write before the process ends. An interrupt
                // only shortens it.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            handleException();
        }

        private void logFatal(Throwable e) {
            StringBuffer str = new StringBuffer();
            // Report layout: "V" plus the version name, then one stack frame per line, each ended
            // by CRLF.
            str.append("V" +AppUtils.getVersionName(mContext));
            str.append("\r\n");
            
            StackTraceElement[] elements = e.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                str.append(elements[i].toString());
                str.append("\r\n");
            }
            log.logFatal(e.getClass().getSimpleName(), elements[0].getMethodName(), elements[0].getLineNumber() + "", str.toString());
        }

        private void handleException() {
            MainActivity.this.finish();
            // Ends the process here, so the platform's default crash handling never runs.
            System.exit(0);
        }
    }
}
