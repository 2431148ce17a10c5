/*
 * Shows a sheet-style activity slightly narrower than the screen, which closes without animation
 * on back or on any touch it receives.
 */
package com.welvevex.bookshare.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.welvevex.bookshare.R;

public class ActionSheetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actionsheet_view);
        int width = getScreenWidth(this);
        // The width is the screen width in pixels minus 40 px, so a 1080 px screen gives a 1040 px
        // window. The height follows the content.
        getWindow().setLayout(width - 40 ,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a view closes the sheet, and the zero transition suppresses
        // the exit animation.
        finish();
        overridePendingTransition(0, 0);
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    // 获得屏幕宽度
    private int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);

        int screenWidth = dm.widthPixels;

        return screenWidth;
    }
    // 获得屏幕相关信息
    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm;
    }
}
