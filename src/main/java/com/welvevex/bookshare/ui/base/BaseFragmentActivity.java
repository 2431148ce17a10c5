package com.welvevex.bookshare.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.util.AppBackgroundUtil;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.view.CommonLoadView;

/**
 * BaseActivity's banner and loading logic on a support FragmentActivity, for screens that host
 * fragments. The banner views and the loading view are optional.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected Context mContext;
    protected View banner;
    protected ImageView back_btn;
    private TextView activity_name;
    private CommonLoadView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // requestWindowFeature must run before setContentView, so subclasses call super.onCreate
        // before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 初始化View  适用于包含通用Banner的界面
     */
    protected void baseInitViews() {
        banner = findViewById(R.id.banner);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        activity_name = (TextView) findViewById(R.id.activity_name);
    }

    /**
     * 设置Banner领域显示的文本
     */
    protected void setBannerTitle(int title) {
        if (activity_name != null)
            activity_name.setText(title);
    }

    /**
     * Unlike BaseActivity, the loading view is also found without baseInitViews: MainActivity
     * never calls it, yet its fragments start and end the loading on it.
     */
    private CommonLoadView loadingView() {
        if (loading == null) {
            loading = (CommonLoadView) findViewById(R.id.loading);
        }
        return loading;
    }

    /**
     * 用于显示加载进度条信息. Public because fragments and web views call it on their host.
     */
    public void startLoad() {
        if (loadingView() != null) {
            loading.setVisibility(View.VISIBLE);
            loading.startLoad();
        }
    }

    /**
     * 设置加载数据成功
     */
    public void loadSuccess() {
        if (loadingView() != null) {
            loading.loadSuccess();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in BaseActivity: foreground on every resume, background only when the user leaves
        // by choice.
        AppBackgroundUtil.Instance().setOnForeground();
    }

    @Override
    protected void onUserLeaveHint() {
        AppBackgroundUtil.Instance().setOnBackground();
    }
}
