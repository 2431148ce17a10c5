/*
 * Removes the title bar, binds an optional shared banner and loading view, and reports page start
 * and end to analytics when a tag is set. It also marks the app as foreground or background.
 * Subclasses set their layout and then call baseInitViews; until that call, the banner and loading
 * helpers do nothing.
 */
package com.welvevex.bookshare.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.util.AppBackgroundUtil;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.util.AnalysisUtils;
import com.welvevex.bookshare.view.CommonLoadView;

public class BaseActivity extends Activity {

    protected ImageView back_btn;
    protected ImageView banner_right_img_btn;
    private TextView activity_name;
    protected TextView banner_left_btn;
    protected TextView banner_right_btn;
    protected RelativeLayout banner_parent;
    private CommonLoadView loading;
    protected String ACTIVITY_TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before a subclass calls setContentView, so subclasses should call
        // super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 初始化View  适用于包含通用Banner的界面
     */
    protected void baseInitViews() {
        // Any id missing from the layout leaves its field null, which is why each helper checks
        // for null.
        back_btn = (ImageView) this.findViewById(R.id.back_btn);
        banner_right_img_btn = (ImageView) this.findViewById(R.id.banner_right_img_btn);
        activity_name = (TextView) this.findViewById(R.id.activity_name);
        banner_left_btn = (TextView) this.findViewById(R.id.banner_left_btn);
        banner_right_btn = (TextView) this.findViewById(R.id.banner_right_btn);
        banner_parent = (RelativeLayout) this.findViewById(R.id.banner_parent);
        loading = (CommonLoadView) this.findViewById(R.id.loading);
    }

    /**
     * 设置Banner领域显示的文本
     */
    protected void setBannerTitle(String title) {
        if (activity_name != null)
            activity_name.setText(title);
    }
    protected void setBannerTitle(int title){
        if (activity_name != null)
            activity_name.setText(title);
    }
    /**
     * 设置标题栏背景色
     */
    protected void setBannerBg(int color) {
        if(banner_parent!=null){
            banner_parent.setBackgroundColor(color);
        }
    }
    /**
     * 用于显示加载进度条信息
     */
    protected void startLoad(){
        if(loading!=null){
            loading.setVisibility(View.VISIBLE);
            loading.startLoad();
        }
    }

    /**
     * 设置加载数据成功
     */
    protected void loadSuccess(){
        if(loading!=null){
            loading.loadSuccess();
        }
    }

    protected void setActivityTag(String tag){
        // A null tag is ignored, so once a tag is set it cannot be cleared and analytics stays on.
        if(tag!=null){
            ACTIVITY_TAG = tag;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page end here pairs with the page start in onResume. Both are skipped when no tag
        // was set.
        if(ACTIVITY_TAG!=null){
            AnalysisUtils.onPageEnd(ACTIVITY_TAG);
            AnalysisUtils.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(ACTIVITY_TAG!=null){
            AnalysisUtils.onPageStart(ACTIVITY_TAG);
            AnalysisUtils.onResume(this);
        }
        AppBackgroundUtil.Instance().setOnForeground();
    }


    @Override
    protected void onUserLeaveHint() {

        // The app is flagged as background when the user leaves by their own action, and onResume
        // flags it as foreground again.
        AppBackgroundUtil.Instance().setOnBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
