/*
 * Collects free-text feedback and submits it together with the user's id, nickname and mobile
 * number. onCreate reads those three values once, after the views are set up. Tapping submit with
 * non-empty text calls test(), which starts the loading state and returns a CommunicationData
 * wrapping a SuggestRequest. onTest reads the reply, ends the loading state and shows the result.
 */
package com.welvevex.bookshare.ui.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.addr.Suggest;
import com.selmetix.addr.SuggestRequest;
import com.selmetix.customizedata.Launcher;
import com.selmetix.ui.CommunicationData;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private String ACTIVITY_TAG = "001001003011";
    private EditText feedback;
    private Button submit;
    private String content;
    private String nickName;
    private String userPhone;
    private long userID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        baseInitViews();
        initViews();
        bindEvent();
        // These values are read only once here, so profile changes made while the screen is open
        // are not sent.
        userID = UserManager.Instance().getUserId();
        userPhone = (String) SPUtils.get(this, "mobile", "");
        nickName = ((String) SPUtils.get(this, "nickName", "")).trim();
    }


    private void initViews() {
        setActivityTag(ACTIVITY_TAG);
        setBannerTitle(R.string.feedback);
        back_btn.setImageResource(R.drawable.ic_common_arrow_back);
        feedback = (EditText) findViewById(R.id.feedback);
        submit = (Button) findViewById(R.id.submit);
    }

    private void bindEvent() {
        back_btn.setOnClickListener(this);
        submit.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.submit:
                // The text is trimmed first, so input made only of spaces counts as empty and gets
                // the "not filled" toast.
                content = feedback.getText().toString().trim();
                if (!content.equals("")) {
                    test();
                } else {
                    ToastUtils.showShort(this, "意见反馈没填");
                }
                break;
            default:
                break;
        }
    }

    public CommunicationData test() {
        // The loading state started here is ended by loadSuccess at the top of onTest.
        startLoad();
        // 主动获取数据
		SuggestRequest request = new SuggestRequest();
		request.appType = 3;
		request.params.Content = content;
		request.params.NickName = nickName;
		request.params.UserMobile = userPhone;
		request.params.UserId = userID;
		return new CommunicationData(request);
    }

    /**
     * If cd.get() throws, the exception is caught and treated like a null reply: the save_failed
     * toast appears and the screen stays open so the user can retry. Any non-null reply closes the
     * screen, with errCode 0 shown as success and any other code shown as failure.
     */
    public void onTest(CommunicationData cd) {
        loadSuccess();
        Suggest suggest = null;
        try {
            suggest = (Suggest) cd.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (suggest == null) {
            ToastUtils.showShort(this, R.string.save_failed);
        } else {
            Launcher.INSTANCE.LOG(suggest);
            if (suggest.errCode == 0) {
                ToastUtils.showShort(this, "提交成功");
            } else {
                ToastUtils.showShort(this, "提交失败");
            }
            finish();
        }

    }



}
