/*
 * Full-screen popup of 18 ToggleButtons, five in old and thirteen in type, that turns the checked
 * ones into a query fragment through getSearchStr. Every toggle change logs an analytics event and
 * copies the button's state into oldState or typeState. OK calls the caller's listener, then saves
 * the live state as the backup and dismisses. Tapping filter_blank restores the toggles from that
 * backup, undoing unconfirmed changes, while reset unchecks everything and clears the backup
 * without closing.
 */
package com.welvevex.bookshare.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.home.AllBookListActivity;
import com.welvevex.bookshare.util.AnalysisUtils;

public class FilterPopWindow extends PopupWindow {
    /**
     * Array sizes for toggles, states and backups; they must match the number of ids bound in init
     * and handled in the switch.
     */
    private int OLD_NUM = 5;
    private int TYPE_NUM = 13;

    /**
     * Index i maps to query key y(i+1), so old[0] gives y1.
     */
    private ToggleButton[] old = new ToggleButton[OLD_NUM]; // 对应查询参数y1,y2...

    private ToggleButton[] type = new ToggleButton[TYPE_NUM]; // 对应查询参数t1,t2...

    /**
     * Live state, written by checkedChangeListener whenever a toggle changes, including changes
     * made by setChecked in filterCancel and filterNo.
     */
    private boolean[] oldState = new boolean[OLD_NUM]; // old对应状态
    private boolean[] typeState = new boolean[TYPE_NUM]; // type对应状态 
    
    /**
     * Last confirmed state; both arrays start all false and change only in filterOk and filterNo.
     */
    private boolean[] oldStateBackup = new boolean[OLD_NUM]; // 备份oldState，取消时恢复到备份
    private boolean[] typeStateBackup = new boolean[TYPE_NUM]; // 备份typeState，取消时恢复到备份
    
    /**
     * Supplied by the caller; run on OK while the popup is still showing, so it can read
     * getSearchStr with the new selection.
     */
    private View.OnClickListener listener;
    private Context context;

    public FilterPopWindow(Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        init();
    }

    /**
     * Reads the toggles directly, not the state arrays, appending all y keys before t keys; e.g.
     * old[1] and type[2] checked give "&y2=1&t3=1", and nothing checked gives "".
     */
    public String getSearchStr() {
        String searchstr = "";
        
        for (int i = 0; i < OLD_NUM; i++) {
            if (old[i].isChecked()) {
                searchstr = searchstr + "&y" + String.valueOf(i + 1) + "=1";
            }
        }
        for (int j = 0; j < TYPE_NUM; j++) {
            if (type[j].isChecked()) {
                searchstr = searchstr + "&t" + String.valueOf(j + 1) + "=1";
            }
        }
        return searchstr;
    }

    private void init() {
        View menuView = LayoutInflater.from(context).inflate(R.layout.pop_filter_more, null);
        setContentView(menuView);

        old[0] = (ToggleButton) menuView.findViewById(R.id.old1);
        old[1] = (ToggleButton) menuView.findViewById(R.id.old2);
        old[2] = (ToggleButton) menuView.findViewById(R.id.old3);
        old[3] = (ToggleButton) menuView.findViewById(R.id.old4);
        old[4] = (ToggleButton) menuView.findViewById(R.id.old5);

        type[0] = (ToggleButton) menuView.findViewById(R.id.type1);
        type[1] = (ToggleButton) menuView.findViewById(R.id.type2);
        type[2] = (ToggleButton) menuView.findViewById(R.id.type3);
        type[3] = (ToggleButton) menuView.findViewById(R.id.type4);
        type[4] = (ToggleButton) menuView.findViewById(R.id.type5);
        type[5] = (ToggleButton) menuView.findViewById(R.id.type6);
        type[6] = (ToggleButton) menuView.findViewById(R.id.type7);
        type[7] = (ToggleButton) menuView.findViewById(R.id.type8);
        type[8] = (ToggleButton) menuView.findViewById(R.id.type9);
        type[9] = (ToggleButton) menuView.findViewById(R.id.type10);
        type[10] = (ToggleButton) menuView.findViewById(R.id.type11);
        type[11] = (ToggleButton) menuView.findViewById(R.id.type12);
        type[12] = (ToggleButton) menuView.findViewById(R.id.type13);

        // State is seeded from the inflated checked state before the listener is attached, so
        // seeding logs no events.
        for (int i = 0; i < OLD_NUM; i++) {
            oldState[i] = old[i].isChecked();
            old[i].setOnCheckedChangeListener(checkedChangeListener);
        }

        for (int j = 0; j < TYPE_NUM; j++) {
            typeState[j] = type[j].isChecked();
            type[j].setOnCheckedChangeListener(checkedChangeListener);
        }

        // 点击确定
        menuView.findViewById(R.id.filter_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outer listener first, then the backup is updated and the popup closed.
                listener.onClick(v);
                filterOk();
            }
        });

        // 点击重置
        menuView.findViewById(R.id.filter_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss; the user still has to press OK for the caller to hear about
                // it.
                filterNo();
            }
        });

        // 点击空白处
        menuView.findViewById(R.id.filter_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels and closes without calling the caller's listener.
                filterCancel();
            }
        });

        // 设置弹出窗体的View
        setContentView(menuView);

        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的背景
        setBackgroundDrawable(new BitmapDrawable());
        // Focusable with a background drawable, so the popup takes input from the window beneath
        // it.
        setFocusable(true);
    }

    /**
     * Overwrites live state with the backup, then pushes it onto each toggle; setChecked fires
     * checkedChangeListener only for toggles whose state actually changes, which logs an event for
     * each and rewrites the same value.
     */
    private void filterCancel() {
        // 取消则恢复到点击之前的筛选状态
        System.arraycopy(oldStateBackup, 0, oldState, 0, oldStateBackup.length);
        System.arraycopy(typeStateBackup, 0, typeState, 0, typeStateBackup.length);

        for (int i = 0; i < OLD_NUM; i++) {
            old[i].setChecked(oldState[i]);
        }
        for (int j = 0; j < TYPE_NUM; j++) {
            type[j].setChecked(typeState[j]);
        }
        this.dismiss();
    }

    /**
     * Logs event 022, then copies live state to the backup so a later cancel returns to this
     * selection.
     */
    private void filterOk() {
        // 确定: 更新刚刚点击确定了的筛选状态到备份中
        AnalysisUtils.onEvent(context,
                AllBookListActivity.ACTIVITY_TAG + "022");
        System.arraycopy(oldState, 0, oldStateBackup, 0, oldState.length);
        System.arraycopy(typeState, 0, typeStateBackup, 0, typeState.length);

        this.dismiss();
    }

    /**
     * Logs event 023; clearing the backups too means a cancel right after reset keeps everything
     * unchecked instead of restoring the previous selection.
     */
    private void filterNo() {
        AnalysisUtils.onEvent(context,
                AllBookListActivity.ACTIVITY_TAG + "023");
        // 重置按钮状态为false
        for (int i = 0; i < OLD_NUM; i++) {
            // Unchecking fires checkedChangeListener for each toggle that was on, which updates
            // oldState and logs its event.
            old[i].setChecked(false);
            oldStateBackup[i] = false;
        }
        for (int j = 0; j < TYPE_NUM; j++) {
            type[j].setChecked(false);
            typeStateBackup[j] = false;
        }
    }

    /**
     * Shared by all 18 toggles; ids old1..old5 log events 004..008 and type1..type13 log 009..021,
     * one per id in order.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Dispatch by view id; an id not listed changes no state and logs nothing.
            switch (buttonView.getId()) {
                case R.id.old1:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "004");
                    // Reads the button itself, which at this point equals the isChecked argument.
                    oldState[0] = old[0].isChecked();
                    break;
                case R.id.old2:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "005");
                    oldState[1] = old[1].isChecked();
                    break;
                case R.id.old3:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "006");
                    oldState[2] = old[2].isChecked();
                    break;
                case R.id.old4:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "007");
                    oldState[3] = old[3].isChecked();
                    break;
                case R.id.old5:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "008");
                    oldState[4] = old[4].isChecked();
                    break;
                case R.id.type1:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "009");
                    typeState[0] = type[0].isChecked();
                    break;
                case R.id.type2:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "010");
                    typeState[1] = type[1].isChecked();
                    break;
                case R.id.type3:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "011");
                    typeState[2] = type[2].isChecked();
                    break;
                case R.id.type4:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "012");
                    typeState[3] = type[3].isChecked();
                    break;
                case R.id.type5:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "013");
                    typeState[4] = type[4].isChecked();
                    break;
                case R.id.type6:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "014");
                    typeState[5] = type[5].isChecked();
                    break;
                case R.id.type7:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "015");
                    typeState[6] = type[6].isChecked();
                    break;
                case R.id.type8:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "016");
                    typeState[7] = type[7].isChecked();
                    break;
                case R.id.type9:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "017");
                    typeState[8] = type[8].isChecked();
                    break;
                case R.id.type10:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "018");
                    typeState[9] = type[9].isChecked();
                    break;
                case R.id.type11:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "019");
                    typeState[10] = type[10].isChecked();
                    break;
                case R.id.type12:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "020");
                    typeState[11] = type[11].isChecked();
                    break;
                case R.id.type13:
                    AnalysisUtils.onEvent(context,
                            AllBookListActivity.ACTIVITY_TAG + "021");
                    typeState[12] = type[12].isChecked();
                    break;
            }
        }
    };
}
