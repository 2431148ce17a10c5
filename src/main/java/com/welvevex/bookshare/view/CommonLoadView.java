/*
 * Wraps an inflated tip layout in a full-size LinearLayout that shows one of four states: loading
 * (spinner and text), failed (text and optional reload icon), no data (text and optional icon), or
 * hidden. startLoad starts a CountDownTimer, and loadFail, noData and loadSuccess each cancel it,
 * so only one timer is ever live and it is held in time. Tapping the view while its text is
 * showing restarts loading and asks the registered CommonLoadListener to fetch again. The
 * logoVisible flag is shared by setNoDataIcon, loadFail and noData to decide which icon each state
 * shows.
 */
package com.welvevex.bookshare.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevex.bookshare.R;

/**
 * 显示Loading,提示失败,否则哪些的Layout视图
 */
public class CommonLoadView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept only so setNoDataStr(int) can resolve a string resource.
     */
    private Context context;

    private View tipLoading; // 显示loading的圆圈
    private TextView tipTxt; // 显示loading字样
    private View tipReload; // 重试图标
    private ImageView tipNoIcon; // 没有数据的图标

    /**
     * Read by loadFail (show tipReload) and noData (show tipNoIcon); set by setLogoVisible and
     * setNoDataIcon, so NOICON also hides the reload icon on failure.
     */
    private boolean logoVisible = true;
    /**
     * Custom no-data text; null or empty makes noData fall back to R.string.no_data.
     */
    private String ondataStr;

    /**
     * Without a listener, taps on the view do nothing, not even restart the loading state.
     */
    private CommonLoadListener loadListener;

    public enum NODATAICON {
        NOICON, FACEICON // 没有图标,或者一个笑脸
    }

    public interface CommonLoadListener {
        void commonLoad();
    }

    public CommonLoadView(Context context) {
        super(context);
        init(context);
    }

    public CommonLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflated with no parent, so the XML root's layout params are dropped; the explicit
        // fill-parent params below are what size the child.
        View view = LayoutInflater.from(context).inflate(R.layout.common_load_layout, null);

        tipLoading = (View) view.findViewById(R.id.tipLoading);
        tipReload = (View) view.findViewById(R.id.tipReLoadLogo);
        // Starts hidden; loadFail is the only method that shows it.
        tipReload.setVisibility(View.GONE);
        tipNoIcon = (ImageView) view.findViewById(R.id.tipNoLogo);
        tipTxt = (TextView) view.findViewById(R.id.tip_text);

        LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        p.width = ViewGroup.LayoutParams.FILL_PARENT;
        p.height = ViewGroup.LayoutParams.FILL_PARENT;
        addView(view, p);

        setOnClickListener(this);
        logoVisible = true;
    }

    public void setCommonLoadListener(CommonLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Resolves the resource once, at call time, into the same field the String overload sets.
     */
    public void setNoDataStr(int ondataStr) {
        this.ondataStr = context.getResources().getString(ondataStr);
    }

    public void setNoDataStr(String ondataStr) {
        this.ondataStr = ondataStr;
    }

    public void setLogoVisible(boolean visible) {
        logoVisible = visible;
    }

    public void setTextColor(int color) {
        tipTxt.setTextColor(color);
    }

    /**
     * NOICON hides the icon now and clears logoVisible; FACEICON sets the drawable and re-enables
     * logoVisible but leaves visibility alone, so the face appears only at the next noData.
     */
    public void setNoDataIcon(NODATAICON ICON) {
        if (ICON == NODATAICON.NOICON) {
            logoVisible = false;
            tipNoIcon.setVisibility(View.GONE);
        } else if (ICON == NODATAICON.FACEICON) {
            logoVisible = true;
            tipNoIcon.setBackgroundResource(R.drawable.icon_noshow);
        }
    }

    /**
     * At most one pending timer: startLoad replaces it, and every other state change cancels it.
     */
    private TimeCount time;

    public void startLoad() {
        tipReload.setVisibility(View.GONE);
        tipNoIcon.setVisibility(View.GONE);

        tipTxt.setVisibility(View.VISIBLE);
        tipTxt.setText(R.string.progress_view_text);
        tipLoading.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        // The 5000 ms timer calls loadSuccess when it runs out, which hides whatever state is
        // showing unless it has been cancelled first. Each call cancels the previous timer and
        // starts a new one, kept in time.
        if (time != null) {
            time.cancel();
        }
        time = new TimeCount(5000, 1000);
        time.start();
    }

    /**
     * Cancelling first stops a pending timer from hiding the error a few seconds later.
     */
    public void loadFail() {
        if (time != null) {
            time.cancel();
        }
        tipLoading.setVisibility(View.GONE);
        tipNoIcon.setVisibility(View.GONE);

        tipTxt.setVisibility(View.VISIBLE);
        tipTxt.setText(R.string.tip_network_error);
        if (logoVisible) {
            tipReload.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Only checks this view's visibility, so it also returns true while the failed or no-data
     * state is showing.
     */
    public boolean loading() {
        return getVisibility() == View.VISIBLE;
    }

    public void noData() {
        if (time != null) {
            time.cancel();
        }
        tipLoading.setVisibility(View.GONE);
        tipReload.setVisibility(View.GONE);
        if (logoVisible) {
            tipNoIcon.setVisibility(View.VISIBLE);
        } else {
            tipNoIcon.setVisibility(View.GONE);
        }
        tipTxt.setVisibility(View.VISIBLE);
        if (ondataStr != null && !ondataStr.equals("")) { // 有数据提示
            tipTxt.setText(ondataStr);
        } else { // 默认数据提示
            tipTxt.setText(R.string.no_data);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Runs the normal no-data setup, then overwrites whichever text it chose with remindTxt.
     */
    public void noData(String remindTxt) {
        noData();
        tipTxt.setText(remindTxt);
    }

    /**
     * Changes the text only; no visibility or timer change.
     */
    public void setTip(String str) {
        tipTxt.setText(str);
    }
    
    /**
     * Also reached from TimeCount.onFinish when 5000 ms pass after startLoad with no other call.
     */
    public void loadSuccess() {
        // hide前判断CommonLoadView是否可见，处于可见状态才隐藏。
        if (CommonLoadView.this.getVisibility() == View.VISIBLE) {
            tipLoading.setVisibility(View.GONE);
            tipNoIcon.setVisibility(View.GONE);
            tipReload.setVisibility(View.GONE);
            tipTxt.setVisibility(View.GONE);
            CommonLoadView.this.setVisibility(View.GONE);// 这里设置View的可见性
                                                         // 为Gone
        }
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // tipTxt is visible in the loading, failed and no-data states, so a tap in any of them
        // reloads; startLoad runs before commonLoad so a listener that answers synchronously with
        // loadFail or loadSuccess has the last word.
        if (getVisibility() == View.VISIBLE && tipTxt.getVisibility() == View.VISIBLE) {
            if (loadListener != null) {
                this.startLoad();
                loadListener.commonLoad();
            }
        }
    }

    /**
     * Only onFinish matters; onTick is empty, so the 1000 ms interval has no visible effect.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            loadSuccess();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }
}
