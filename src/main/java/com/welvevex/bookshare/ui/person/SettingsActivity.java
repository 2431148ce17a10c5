/*
 * Shows the settings screen for the current user: the avatar and nickname passed in through the
 * launching intent, and rows that open the nickname, address, feedback, child-info and about
 * pages. A zero user id, read once in onCreate, marks a guest. For a guest the head, nickname,
 * address and feedback rows open the login page instead, and the exit button is relabelled as
 * login and does the same. A picture chosen for the head image reaches updateImage, which turns
 * the bitmap into JPEG bytes and builds an avatar-change request. onAvator reads a reply, then
 * shows and stores the returned picture URL and forces the cached user record to refresh. Leaving
 * the page returns to MainActivity with the task above it cleared.
 */
package com.welvevex.bookshare.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.User;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.tool.Connection;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.base.PhotoBaseActivity;
import com.welvevex.bookshare.ui.entrance.ChildInfoActivity;
import com.welvevex.bookshare.ui.entrance.LoginActivity;
import com.welvevex.bookshare.ui.home.JAPGoodsAddressActivity;
import com.welvevex.bookshare.ui.home.bd.ActCodeActivity;
import com.welvevex.bookshare.util.ImageCacheUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.welvevex.bookshare.view.RoundImageView;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ChangeAvatar;
import com.selmetix.login.ChangeAvatarRequest;
import com.selmetix.ui.CommunicationData;

import java.io.ByteArrayOutputStream;

/**
 * @description 设置页面
 */
public class SettingsActivity extends PhotoBaseActivity implements View.OnClickListener, PhotoBaseActivity.OnUpdateImageCallBack {
    /**
     * Screen id handed to setActivityTag when the views are set up.
     */
    private String ACTIVITY_TAG = "001001003001";
    /**
     * File name given to photoBaseInit for the head image this page captures or picks.
     */
    private final static String MY_HEAD_IMAGE = "my_head_image.jpg";
    private View headItem;
    private View nickItem;
    private View childItem;
    private View addressItem;
    private View feedbackItem;
    private View aboutItem;
    private View exit;

    private RoundImageView head;
    private TextView nickname;
    private TextView exitView;

    /**
     * Set only in onCreate from UserManager, and 0 is treated throughout this class as not logged
     * in, so a login started from this page does not change this instance's value.
     */
    private long userID;
    /**
     * Both start empty so initViews can trim and display them when the intent has no extras;
     * faceURL is replaced after a successful avatar change.
     */
    private String faceURL = "";
    private String nickName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        userID = UserManager.Instance().getUserId();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            //获取用户头像
            faceURL = extras.getString("faceURL").trim();
            //获取用户昵称
            nickName = extras.getString("nickName").trim();
        }
        // bindEvent attaches listeners to the views that initViews looks up, so initViews must run
        // first or the listener targets would be null; the photo helper is set up last with this
        // activity and the head image file name.
        baseInitViews();
        initViews();
        bindEvent();
        photoBaseInit(this, MY_HEAD_IMAGE);
    }

    /**
     * @description 初始化页面
     */
    private void initViews() {
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.settings);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);

        headItem = this.findViewById(R.id.headItem);
        nickItem = this.findViewById(R.id.nickItem);
        childItem = this.findViewById(R.id.childItem);
        addressItem = this.findViewById(R.id.addressItem);
        feedbackItem = this.findViewById(R.id.feedbackItem);
        aboutItem = this.findViewById(R.id.aboutItem);
        exit = this.findViewById(R.id.exit);

        head = (RoundImageView) this.findViewById(R.id.head);
        nickname = (TextView) this.findViewById(R.id.nickname);
        exitView = (TextView) this.findViewById(R.id.exitView);

        // Guest mode: the exit button gets the blue style and the login label, and onClick sends
        // it to the login page in this state.
        if (userID == 0) {
            exit.setBackgroundResource(R.drawable.btn_blue_selector);
            exitView.setText(R.string.login);
        }

        ImageCacheUtils.Instance().displayImage(faceURL.trim(), head);

        // Shows the nickname handed in by the caller; startNickNameActivity later reads this view,
        // not the intent, as the starting text.
        nickname.setText(nickName.trim());
    }

    /**
     * @description 绑定事件
     */
    private void bindEvent() {
        back_btn.setOnClickListener(this);
        headItem.setOnClickListener(this);
        nickItem.setOnClickListener(this);
        childItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The head, nickname, address, feedback and exit rows need a user id and open login for a
        // guest; child info, about and back work for everyone.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.headItem:
                if (userID == 0) {
                    startLoginActivity();
                } else {
                    // The update callback is set on each tap, and the chosen picture later arrives
                    // at updateImage.
                    showSetHeaderDialog(v);
                    setOnUpdateImageCallBack(this);
                }
                break;
            case R.id.nickItem:
                if (userID == 0) {
                    startLoginActivity();
                } else {
                    startNickNameActivity();
                }
                break;
            case R.id.childItem:
                startChildInfoActivity();
                break;
            case R.id.addressItem:
                if (userID == 0) {
                    startLoginActivity();
                } else {
                    startExchageAddressActivity();
                }
                break;
            case R.id.feedbackItem:
                if (userID == 0) {
                    startLoginActivity();
                } else {
                    startFeedbackActivity();
                }
                break;
            case R.id.aboutItem:
                startAboutActivity();
                break;
            case R.id.exit:
                if (userID == 0) {
                    startLoginActivity();
                } else {
                    // Logging out: unregisters this context from the shared connection, then opens
                    // MainActivity with CLEAR_TOP so activities above an existing MainActivity are
                    // closed, and finishes this page.
                    Connection.INSTANCE.unregistered(this);
                    Intent it = new Intent(this, MainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @description 跳转至收货地址页面
     */
    public void startGoodsAddressActivity() {
        Intent intent = new Intent(this, JAPGoodsAddressActivity.class);
        startActivity(intent);
    }

    /**
     * @description 跳转至登陆页面
     */
    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Value 2 is the same from extra this screen passes to the child info and exchange address
        // pages.
        intent.putExtra("from", 2);
        startActivity(intent);
    }

    /**
     * @description 跳转至激活码页面
     */
    public void startActCodeActivity() {
        Intent intent = new Intent(this, ActCodeActivity.class);
        startActivity(intent);
    }

    /**
     * @description 跳转至孩子信息页面
     */
    public void startChildInfoActivity() {
        Intent intent = new Intent(this, ChildInfoActivity.class);
        intent.putExtra("from", 2);
        startActivity(intent);
    }

    /**
     * @description 跳转至昵称页面
     */
    public void startNickNameActivity() {
        Intent intent = new Intent(this, JAPNickNameActivity.class);
        // Sends the name currently shown rather than the intent value, so an edit returned earlier
        // is the starting text; request code 1 is matched in onActivityResult.
        intent.putExtra("nickName", nickname.getText().toString().trim());
        startActivityForResult(intent, 1);
    }

    /**
     * @description 跳转至当前交换地址页面
     */
    public void startExchageAddressActivity() {
        Intent intent = new Intent(this, JAPExchangeAddressActivity.class);
        intent.putExtra("from", 2);
        startActivity(intent);
    }

    /**
     * @description 跳转至意见反馈页面
     */
    public void startFeedbackActivity() {
        Intent intent = new Intent(this, JAPFeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * @description 跳转至关于我们页面
     */
    public void startAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the nickname page: on RESULT_OK with extras the returned name replaces the
        // shown one, and a cancelled result keeps it; every other request code goes to the
        // superclass.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                nickname.setText(data.getExtras().getString("nickName").trim());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this page: it opens MainActivity with type 2 and CLEAR_TOP, then
        // finishes.
        Intent main = new Intent(this, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.putExtra("type", 2);
        startActivity(main);
        finish();
    }

    @Override
    public void updateImage(Bitmap bitmap) {
        // A null bitmap resets the avatar view to the default head drawable; without a network
        // connection a toast is shown and no request is built.
        if (bitmap != null) {
            if (NetUtils.isConnected(this)) {
                byte[] img = Bitmap2Bytes(bitmap);
                avator(img);
            } else {
                ToastUtils.showShort(this, R.string.please_check_network);
            }
        } else {
            head.setImageResource(R.drawable.head_i);
        }
    }

    /**
     * @description 将bitmap转换为byte[]
     * @param bm    bitmap
     * @return byte[]
     */
    public byte[] Bitmap2Bytes(Bitmap bm){
        // JPEG at quality 100; the whole encoded image goes into one byte array, whose length
        // becomes imgLen in avator.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * @param img
     * @description 构建头像修改请求
     */
    public CommunicationData avator(byte[] img) {
        // Enters the loading state, which loadSuccess in onAvator ends. The request carries the
        // user id, the byte count and the bytes; a 20480-byte JPEG sets imgLen to 20480.
        startLoad();
        ChangeAvatarRequest car = new ChangeAvatarRequest();
        car.userId = userID;
        car.imgLen = img.length;
        car.imgcontent = img;
        return new CommunicationData(car);
    }

    /**
     * Handles an avatar-change reply. A transport error of 500 shows a timeout toast, 501 a server
     * error toast, and any other nonzero code a no-data toast, after which the method returns. An
     * exception from the cast is only printed, leaving ca null so nothing changes.
     */
    public void onAvator(CommunicationData cd) {
        loadSuccess();
        ChangeAvatar ca = null;
        try {
            if (cd.error == 0) {
                ca = (ChangeAvatar) cd.get();
            } else {
                if (cd.error == 500) {
                    ToastUtils.showShort(SettingsActivity.this, R.string.tip_network_overtime);
                } else if (cd.error == 501) {
                    ToastUtils.showShort(SettingsActivity.this, R.string.tip_server_error);
                } else {
                    ToastUtils.showShort(SettingsActivity.this, R.string.no_data);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ca != null) {
            Launcher.INSTANCE.LOG(ca);
            // Only errCode 0 with results changes state: the trimmed picture URL is displayed,
            // saved under the faceURL preference key, and the cached User for the IM user id is
            // forced to refresh.
            if (ca.errCode == 0 && ca.results != null) {
                faceURL = ca.results.picURL.trim();
                ImageCacheUtils.Instance().displayImage(faceURL, head);
                SPUtils.put(SettingsActivity.this, "faceURL", faceURL);
                CacheManager.Instance().forceUpdate(UserManager.Instance().getImUserId(), 2, User.class, null);
            }
        }
    }

}
