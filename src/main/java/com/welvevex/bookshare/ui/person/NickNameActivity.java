/*
 * Lets the user edit their nickname and save it to the server. onCreate reads the user id and
 * binds views and listeners. Saving checks the trimmed text and, when the device is online, calls
 * nick(), which only builds the request. JAPNickNameActivity posts that request and feeds the
 * reply to onNick. On success, onNick stores the name locally, returns it as the activity result
 * and refreshes the cached user.
 */
package com.welvevex.bookshare.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalravo.im.base.UserManager;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.data.User;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.util.NetUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.customizedata.Launcher;
import com.selmetix.login.ChangeNickRequest;
import com.selmetix.login.ErrorCode1;
import com.selmetix.ui.CommunicationData;

/** 昵称 **/
public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView info_clear;
    private EditText nick_name;
    private String nickName;
    private String newNickName;
    /**
     * Base id for analytics events; the back button logs it with "001" appended.
     */
    private String ACTIVITY_TAG = "001001003003";
    private long userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        // Read once at creation; nick() sends this value as the uid.
        userID = UserManager.Instance().getUserId();
        baseInitViews();
        initViews();
        bindEvent();
    }

    private void initViews() {
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.nickname);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);// 返回
        nick_name = (EditText) findViewById(R.id.nick_name);
        info_clear = (ImageView) findViewById(R.id.info_clear);
        banner_right_btn.setText(R.string.save);
        banner_right_btn.setTextColor(this.getResources().getColor(R.color.banner_right_color));
        nickName = getIntent().getStringExtra("nickName");
        nick_name.setText(nickName);
        // The launching intent must carry a "nickName" extra, because its length places the cursor
        // after the existing text.
        nick_name.setSelection(nickName.length());
    }

    private void bindEvent() {
        back_btn.setOnClickListener(this);
        info_clear.setOnClickListener(this);
        banner_right_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.back_btn:// 返回
            AnalysisUtils.onEvent(this, ACTIVITY_TAG + "001");
            finish();
            break;
        case R.id.banner_right_btn:
            newNickName = nick_name.getText().toString().trim();
            // An unchanged, non-empty name closes the screen with no request and no result. For
            // example, "  Ann " trims to "Ann", which matches an original "Ann".
            if (!newNickName.equals("") && newNickName.equals(nickName)) {
                finish();
            } else if (newNickName.equals("")) {
                ToastUtils.showShort(this, R.string.need_nickname);
            } else if (NetUtils.isConnected(this)) {
                nick();
            } else {
                ToastUtils.showShort(this, R.string.please_check_network);
            }
            break;
        case R.id.info_clear:
            nick_name.setText("");
            break;
        default:
            break;
        }
    }

    public CommunicationData nick() {
        // Starts the loading state, which onNick ends by calling loadSuccess before any other
        // step.
        startLoad();
        final ChangeNickRequest cr = new ChangeNickRequest();
        cr.appType = 3;
        // The numeric id is sent as its decimal string.
        cr.params.uid = userID + "";
        cr.params.nickName = newNickName;
        return new CommunicationData(cr);
    }

    public void onNick(CommunicationData cd) {
        loadSuccess();
        ErrorCode1 ec = null;
        try {
            // Error 0 means a payload arrived. Errors 500 and 501 get their own toasts, any other
            // non-zero error gets a generic one, and then the method returns without setting a
            // result.
            if (cd.error == 0) {
                ec = (ErrorCode1) cd.get();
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

        if (ec == null) {
            ToastUtils.showShort(this, R.string.save_failed);
        } else {
            Launcher.INSTANCE.LOG(ec);
            // A non-zero errCode is only logged; the screen stays open with no toast.
            if (ec.errCode == 0) {
                SPUtils.put(NickNameActivity.this, "nickName", newNickName);
                Intent intent = new Intent();
                intent.putExtra("nickName", newNickName);
                setResult(RESULT_OK, intent);
                // Forces the cached User entry for the current IM user to update after the change.
                CacheManager.Instance().forceUpdate(UserManager.Instance().getImUserId(), 2, User.class, null);
                finish();
            }
        }

    }
}
