/*
 * Shows a checklist of nine profile and activity tasks, each row having an off view and an on
 * view. initData turns every row off and, for a logged-in user, requests the task list.
 * taskCallback marks the finished task numbers in taskList, and taskListState then switches those
 * rows on and makes them unclickable. Row taps log an analytics event and open the page where the
 * task is done, or the login page for a guest. Each request goes through a new JAPNetworkUtils
 * tagged "avator" or "task", and networkMultiCallback routes each reply by that tag.
 */
package com.welvevex.bookshare.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.User;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.base.PhotoBaseActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.AllBookListActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.LogUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.act.Tasks;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ChangeAvatar;
import com.selmetix.ui.CommunicationData;

import java.io.ByteArrayOutputStream;

/**
 * @description 任务页面
 */
public class TaskActivity extends PhotoBaseActivity implements View.OnClickListener, PhotoBaseActivity.OnUpdateImageCallBack, NetworkUtils.NetworkMultiCallbackInterface {
    /**
     * Prefix for analytics events: onClick appends a three-digit suffix, so back sends
     * "001001003013" + "009".
     */
    private String ACTIVITY_TAG = "001001003013";
    /**
     * File name given to photoBaseInit for the head image chosen on this page.
     */
    private final static String MY_HEAD_IMAGE = "my_head_image.jpg";

    /**
     * Indexes into taskList. The server numbers tasks from 1, so task number n sets index n - 1,
     * and task 4 marks TASK_PUBLISH.
     */
    private static final int TASK_SCHOOL = 0;
    private static final int TASK_COMPANY = 1;
    private static final int TASK_DISTRICT = 2;
    private static final int TASK_PUBLISH = 3;
    private static final int TASK_HEAD = 4;
    private static final int TASK_NICK = 5;
    private static final int TASK_LENT = 6;
    private static final int TASK_BORROW = 7;
    private static final int TASK_WECHAT = 8;

    /**
     * Tappable row for each task; its off/on pair below shows whether that task is done.
     */
    private View schoolItem;
    private View companyItem;
    private View districtItem;
    private View wechatItem;
    private View headItem;
    private View nickItem;
    private View publishItem;
    private View borrowItem;
    private View lentItem;

    /**
     * Off and on views for each task; only one of each pair is visible at a time.
     */
    private View school_off;
    private View school_on;
    private View company_off;
    private View company_on;
    private View district_off;
    private View district_on;
    private View wechat_off;
    private View wechat_on;
    private View head_off;
    private View head_on;
    private View nick_off;
    private View nick_on;
    private View publish_off;
    private View publish_on;
    private View borrow_off;
    private View borrow_on;
    private View lent_off;
    private View lent_on;

    /**
     * Last avatar URL returned by the server; written only in avatorCallback.
     */
    private String faceURL;
    /**
     * Read once in onCreate; 0 means guest, which turns every click except back into a trip to
     * login.
     */
    private long userID;
    /**
     * One flag per task index, where 1 means done. taskCallback sets entries and initData does not
     * clear them, so a refresh can add finished tasks but never turns one back off.
     */
    private int[] taskList = new int[9];
    /**
     * Caller's origin from the intent, 0 when absent; 2 makes back send type 2 to MainActivity.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        userID = UserManager.Instance().getUserId();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("from", 0);
        }
        // Views must be found before bindEvent and initData use them; initData hides every on view
        // and may start the task request, and the photo helper is registered last.
        baseInitViews();
        initViews();
        bindEvent();
        initData();
        photoBaseInit(this, MY_HEAD_IMAGE);
    }

    private void initViews() {
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.task);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);

        schoolItem = this.findViewById(R.id.schoolItem);
        companyItem = this.findViewById(R.id.companyItem);
        districtItem = this.findViewById(R.id.districtItem);
        wechatItem = this.findViewById(R.id.wechatItem);
        headItem = this.findViewById(R.id.headItem);
        nickItem = this.findViewById(R.id.nickItem);
        publishItem = this.findViewById(R.id.publishItem);
        borrowItem = this.findViewById(R.id.borrowItem);
        lentItem = this.findViewById(R.id.lentItem);

        school_off = this.findViewById(R.id.school_off);
        school_on = this.findViewById(R.id.school_on);
        company_off = this.findViewById(R.id.company_off);
        company_on = this.findViewById(R.id.company_on);
        district_off = this.findViewById(R.id.district_off);
        district_on = this.findViewById(R.id.district_on);
        wechat_off = this.findViewById(R.id.wechat_off);
        wechat_on = this.findViewById(R.id.wechat_on);
        head_off = this.findViewById(R.id.head_off);
        head_on = this.findViewById(R.id.head_on);
        nick_off = this.findViewById(R.id.nick_off);
        nick_on = this.findViewById(R.id.nick_on);
        publish_off = this.findViewById(R.id.publish_off);
        publish_on = this.findViewById(R.id.publish_on);
        borrow_off = this.findViewById(R.id.borrow_off);
        borrow_on = this.findViewById(R.id.borrow_on);
        lent_off = this.findViewById(R.id.lent_off);
        lent_on = this.findViewById(R.id.lent_on);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when this activity is brought back with a new intent: views are reset and the task
        // list is refetched. The stored from and userID are not read again from the new intent.
        initData();
        super.onNewIntent(intent);
    }

    /**
     * @description 初始化页面数据
     */
    private void initData() {
        // Every row is shown as unfinished first, so a guest, whose list is never fetched, sees
        // all tasks off.
        allStateOff();
        if (userID > 0) {
            getTaskList();
        }
    }

    private void taskListState() {
        // Each check pairs a TASK_ index with its views: a positive flag hides off, shows on and
        // stops the row from taking clicks. The length guard keeps an index beyond the array from
        // being read.
        if (taskList.length > TASK_SCHOOL && taskList[TASK_SCHOOL] > 0) {
            school_off.setVisibility(View.GONE);
            school_on.setVisibility(View.VISIBLE);
            schoolItem.setClickable(false);
        }
        if (taskList.length > TASK_COMPANY && taskList[TASK_COMPANY] > 0) {
            company_off.setVisibility(View.GONE);
            company_on.setVisibility(View.VISIBLE);
            companyItem.setClickable(false);
        }
        if (taskList.length > TASK_DISTRICT && taskList[TASK_DISTRICT] > 0) {
            district_off.setVisibility(View.GONE);
            district_on.setVisibility(View.VISIBLE);
            districtItem.setClickable(false);
        }
        if (taskList.length > TASK_WECHAT && taskList[TASK_WECHAT] > 0) {
            wechat_off.setVisibility(View.GONE);
            wechat_on.setVisibility(View.VISIBLE);
            wechatItem.setClickable(false);
        }
        if (taskList.length > TASK_HEAD && taskList[TASK_HEAD] > 0) {
            head_off.setVisibility(View.GONE);
            head_on.setVisibility(View.VISIBLE);
            headItem.setClickable(false);
        }
        if (taskList.length > TASK_NICK && taskList[TASK_NICK] > 0) {
            nick_off.setVisibility(View.GONE);
            nick_on.setVisibility(View.VISIBLE);
            nickItem.setClickable(false);
        }
        if (taskList.length > TASK_PUBLISH && taskList[TASK_PUBLISH] > 0) {
            publish_off.setVisibility(View.GONE);
            publish_on.setVisibility(View.VISIBLE);
            publishItem.setClickable(false);
        }
        if (taskList.length > TASK_BORROW && taskList[TASK_BORROW] > 0) {
            borrow_off.setVisibility(View.GONE);
            borrow_on.setVisibility(View.VISIBLE);
            borrowItem.setClickable(false);
        }
        if (taskList.length > TASK_LENT && taskList[TASK_LENT] > 0) {
            lent_off.setVisibility(View.GONE);
            lent_on.setVisibility(View.VISIBLE);
            lentItem.setClickable(false);
        }
    }

    private void allStateOff() {
        // Resets only the visuals; taskList and the clickable state set by taskListState stay as
        // they are. The lent row is also made unclickable here.
        school_off.setVisibility(View.VISIBLE);
        school_on.setVisibility(View.GONE);
        company_off.setVisibility(View.VISIBLE);
        company_on.setVisibility(View.GONE);
        district_off.setVisibility(View.VISIBLE);
        district_on.setVisibility(View.GONE);
        wechat_off.setVisibility(View.VISIBLE);
        wechat_on.setVisibility(View.GONE);
        head_off.setVisibility(View.VISIBLE);
        head_on.setVisibility(View.GONE);
        nick_off.setVisibility(View.VISIBLE);
        nick_on.setVisibility(View.GONE);
        publish_off.setVisibility(View.VISIBLE);
        publish_on.setVisibility(View.GONE);
        borrow_off.setVisibility(View.VISIBLE);
        borrow_on.setVisibility(View.GONE);
        lent_off.setVisibility(View.VISIBLE);
        lent_on.setVisibility(View.GONE);
        lentItem.setClickable(false);
    }


    private void bindEvent() {
        back_btn.setOnClickListener(this);
        schoolItem.setOnClickListener(this);
        companyItem.setOnClickListener(this);
        districtItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        headItem.setOnClickListener(this);
        nickItem.setOnClickListener(this);
        publishItem.setOnClickListener(this);
        borrowItem.setOnClickListener(this);
        lentItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Guest: any tap except back opens login with from 9 and finishes this page, so this
        // instance, whose userID stays 0, is closed.
        if (userID == 0 && v.getId() != R.id.back_btn) {
            Intent intent = new Intent(TaskActivity.this, LoginActivity.class);
            intent.putExtra("from", 9);
            startActivity(intent);
            finish();
        } else {
            switch (v.getId()) {
                case R.id.back_btn:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "009");
                    onBackPressed();
                    break;
                case R.id.headItem:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "005");
                    showSetHeaderDialog(v);
                    setOnUpdateImageCallBack(this);
                    break;
                case R.id.nickItem:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "006");
                    startNickNameActivity();
                    break;
                // The school, company and district tasks all open the exchange address page and
                // differ only in the analytics suffix.
                case R.id.schoolItem:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "001");
                    startExchageAddressActivity();
                    break;
                case R.id.companyItem:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "002");
                    startExchageAddressActivity();
                    break;
                case R.id.districtItem:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "003");
                    startExchageAddressActivity();
                    break;
                case R.id.wechatItem:
                    // The WeChat row logs no analytics event before opening its page.
                    startWechatActivity();
                    break;
                case R.id.publishItem:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "004");
                    //拍照权限
                    if (hasPermissionCamera()) {
                        startPublishActivity();
                    } else {
                        ToastUtils.showToast(this, "请为知了开启照相机权限");
                    }
                    break;
                case R.id.borrowItem:
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "008");
                    // Opens the full book list with string extras type "1", flag "3" and the user
                    // id as text, plus the int from 9.
                    Intent booklist = new Intent(this, AllBookListActivity.class);
                    booklist.putExtra("type", "1");
                    booklist.putExtra("userid", userID + "");
                    booklist.putExtra("flag", "3");
                    booklist.putExtra("from", 9);
                    this.startActivity(booklist);
                    break;
                case R.id.lentItem:
                    // The lent row only logs its event; no page is opened.
                    AnalysisUtils.onEvent(this, ACTIVITY_TAG + "007");
                    break;
            }
        }
    }


    /**
     * @description 跳转至当前交换地址页面
     */
    public void startExchageAddressActivity() {
        Intent intent = new Intent(this, JAPExchangeAddressActivity.class);
        // Value 9 is the same from extra this screen passes to login and publishing.
        intent.putExtra("from", 9);
        startActivity(intent);
    }

    /**
     * @description 跳转至微信关注页面
     */
    public void startWechatActivity() {
        Intent intent = new Intent(this, WechatActivity.class);
        startActivity(intent);
    }

    /**
     * @description 检测拍照权限
     */
    public boolean hasPermissionCamera() {
        PackageManager pm = getPackageManager();
        // checkPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when the package
        // holds the camera permission; the result is logged before it is returned.
        int permission = pm.checkPermission("android.permission.CAMERA", getPackageName());
        boolean permissionStrings = (permission == 0 ? true : false);
        LogUtils.e("PersonFragment permissionStrings", "permission--->" + permissionStrings);
        return permissionStrings;
    }

    /**
     * @description 跳转至书籍发布页面
     */
    public void startPublishActivity() {
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putExtra("from", 9);
        startActivity(intent);
    }

    /**
     * @description 跳转至昵称页面
     */
    public void startNickNameActivity() {
        Intent intent = new Intent(this, JAPNickNameActivity.class);
        // The starting nickname comes from the nickName preference, defaulting to empty, since
        // this page has no nickname view; request code 1 is matched in onActivityResult.
        String nickName = ((String) SPUtils.get(this, "nickName", "")).trim();
        intent.putExtra("nickName", nickName);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful nickname edit calls initData, which resets the rows and refetches the task
        // list; other request codes go to the superclass.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
               initData();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Intent main = new Intent(this, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Back opens MainActivity with CLEAR_TOP: type 2 when the page was opened with from 2,
        // else 0, and from 7 is added once the publish task is done. From 2 with task 4 reported
        // gives type 2 and from 7.
        if (from == 2) {
            main.putExtra("type", 2);
        } else {
            main.putExtra("type", 0);
        }
        if (taskList[TASK_PUBLISH] > 0) {
            main.putExtra("from", 7);
        }
        startActivity(main);
        finish();
    }

    @Override
    public void updateImage(Bitmap bitmap) {
        // A null bitmap is ignored here; when offline, a toast is shown and nothing is sent.
        if (bitmap != null) {
            if (NetUtils.isConnected(this)) {
                byte[] img = Bitmap2Bytes(bitmap);
                avator(img);
            } else {
                ToastUtils.showShort(this, R.string.please_check_network);
            }
        }
    }

    /**
     * @description 将bitmap转换为byte[]
     *
     * @param bm    bitmap
     * @return byte[]
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        // Full-quality JPEG bytes of the bitmap, used as the avatar upload.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * @description 重置头像
     *
     * @param img
     * @return void
     */
    private void avator(byte[] img) {
        startLoad();
        // A new helper per request, tagged "avator" so its reply reaches avatorCallback; the
        // loading state started above ends with loadSuccess in networkMultiCallback.
        NetworkUtils networkUtils = new JAPNetworkUtils();
        networkUtils.setNetworkMultiCallback(this, "avator");
        networkUtils.avator(img, userID);
    }

    /**
     * @description 获取任务列表
     *
     * @return void
     */
    private void getTaskList() {
        startLoad();
        // Same pattern as avator, tagged "task" so the reply reaches taskCallback.
        NetworkUtils networkUtils = new JAPNetworkUtils();
        networkUtils.setNetworkMultiCallback(this, "task");
        networkUtils.task(userID);
    }

    @Override
    public void networkMultiCallback(CommunicationData cd, String tag) {
        // loadSuccess runs for every reply before dispatch, and a reply with any other tag is
        // ignored.
        loadSuccess();
        if (tag.equals("avator")) {
            avatorCallback(cd);
        } else if (tag.equals("task")) {
            taskCallback(cd);
        }
    }

    /**
     * @description 头像重置结果处理
     *
     * @param cd
     * @return void
     */
    private void avatorCallback(CommunicationData cd) {
        ChangeAvatar ca = null;
        try {
            // Transport errors show a timeout toast for 500, a server error toast for 501 and a
            // no-data toast otherwise, then return; an exception from the cast is printed and
            // leaves ca null, so nothing changes.
            if (cd.error == 0) {
                ca = (ChangeAvatar) cd.get();
            } else {
                if (cd.error == 500) {
                    ToastUtils.showShort(this, R.string.tip_network_overtime);
                } else if (cd.error == 501) {
                    ToastUtils.showShort(this, R.string.tip_server_error);
                } else {
                    ToastUtils.showShort(this, R.string.no_data);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ca != null) {
            Launcher.INSTANCE.LOG(ca);
            // On errCode 0 with results, the new URL is saved under faceURL, initData refetches
            // the tasks, and the cached User for the IM user id is forced to refresh.
            if (ca.errCode == 0 && ca.results != null) {
                faceURL = ca.results.picURL.trim();
                SPUtils.put(this, "faceURL", faceURL);
                initData();
                CacheManager.Instance().forceUpdate(UserManager.Instance().getImUserId(), 2, User.class, null);
            }
        }
    }

    /**
     * @description 任务列表处理结果
     *
     * @param cd
     * @return void
     */
    private void taskCallback(CommunicationData cd) {
        Tasks tasks = null;
        try {
            // Same error handling as avatorCallback: a nonzero transport code shows its toast and
            // returns.
            if (cd.error == 0) {
                tasks = (Tasks) cd.get();
            } else {
                if (cd.error == 500) {
                    ToastUtils.showShort(this, R.string.tip_network_overtime);
                } else if (cd.error == 501) {
                    ToastUtils.showShort(this, R.string.tip_server_error);
                } else {
                    ToastUtils.showShort(this, R.string.no_data);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tasks != null) {
            Launcher.INSTANCE.LOG(tasks);
            // Each reported task number n from 1 to 9 sets taskList[n - 1], and other numbers are
            // skipped; a list of {1, 4, 12} marks school and publish and drops 12.
            if (tasks.errCode == 0 && tasks.results != null) {
                int[] list = tasks.results.taskList;
                for (int i = 0; i < list.length; i++) {
                    // 任务编号从1开始
                    if (list[i] - 1 >= 0 && list[i] - 1 < taskList.length) {
                        taskList[list[i] - 1] = 1;
                    }
                }
                // taskList always has nine slots, so this runs after every successful reply; rows
                // are only switched on here, never off.
                if (taskList.length > 0) {
                    taskListState();
                }
            }
        }
    }
}
