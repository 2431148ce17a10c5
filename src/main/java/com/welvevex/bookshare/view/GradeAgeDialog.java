/*
 * Shows a full-width dialog with four exclusive choice buttons, each mapped to a grade code from
 * 5001 to 5004, and preselects the button whose code equals selCode. Confirm does several things
 * in order: it stores the chosen code under "childGrade", clears "child_grade_upload_success",
 * dismisses the dialog, starts an upload with this object as callback, and immediately reports
 * onFinish(grade, true). networkCallback later sets the flag to 1 on a non-null reply, or reports
 * onFinish(0, false) for most failures. So one confirm can deliver true and then false to the same
 * listener.
 */
package com.welvevex.bookshare.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalravo.im.base.UserManager;
import com.welvevex.bookshare.R;
import com.welvevex.bookshare.util.JAPNetworkUtils;
import com.welvevex.bookshare.util.NetworkUtils;
import com.welvevex.bookshare.util.SPUtils;
import com.welvevex.bookshare.util.ToastUtils;
import com.selmetix.act.ChildInfo;
import com.selmetix.ui.CommunicationData;

public class GradeAgeDialog implements NetworkUtils.NetworkCallbackInterface{

    private Dialog loadingDialog;
    private Activity activity;
    private OnFinishAction finishAction;
    private int grade;
    /**
     * Currently selected button, or null, shared by the click listener, the preselection and
     * confirm. showLoading never clears it and only replaces it when selCode matches a button.
     */
    Button selButton = null;

    public Dialog showLoading(Activity context, int selCode, OnFinishAction finishAction) {
        final Dialog dialog = new Dialog(context, R.style.NullBgDialog);
        this.activity = context;
        this.finishAction = finishAction;
        View view = View.inflate(context, R.layout.dialog_gradeage, null);
        final Button btn1 = (Button)view.findViewById(R.id.btn_1);
        final Button btn2 = (Button)view.findViewById(R.id.btn_2);
        final Button btn3 = (Button)view.findViewById(R.id.btn_3);
        final Button btn4 = (Button)view.findViewById(R.id.btn_4);
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a button deselects the previous one and selects this one, so at most one
                // stays selected. Tapping the selected button again changes nothing, so a choice
                // cannot be cleared.
                if (selButton != v) {
                    if (selButton != null) {
                        selButton.setSelected(false);
                    }
                    selButton = (Button) v;
                    selButton.setSelected(true);
                }
            }
        };

        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);
        btn4.setOnClickListener(clickListener);
        // Codes outside 5001 to 5004 map to 0, which equals none of the four button ids, so this
        // chain preselects nothing.
        int rid = getSelId(selCode);
        if (btn1.getId() == rid){
            selButton = btn1;
            btn1.setSelected(true);
        }else if (btn2.getId() == rid){
            selButton = btn2;
            btn2.setSelected(true);
        }else if (btn3.getId() == rid){
            selButton = btn3;
            btn3.setSelected(true);
        }else if (btn4.getId() == rid){
            selButton = btn4;
            btn4.setSelected(true);
        }
        ImageView imgView = (ImageView)view.findViewById(R.id.img_dismiss);
        imgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confrim = (Button)view.findViewById(R.id.btn_confirm);
        confrim.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm needs a selection; without one it only shows a hint and leaves the
                // dialog open.
                if (selButton == null){
                    ToastUtils.show(activity, R.string.sel_tip, Toast.LENGTH_SHORT);
                }else {
                    grade = getGradeCode(selButton);
                    SPUtils.put(activity, "childGrade", grade);
                    // 0 marks the stored grade as not yet uploaded; networkCallback switches it to
                    // 1 only when a ChildInfo comes back.
                    SPUtils.put(activity, "child_grade_upload_success", 0);
                    dialog.dismiss();
                    NetworkUtils networkUtils = new JAPNetworkUtils();
                    networkUtils.setNetworkCallback(GradeAgeDialog.this);
                    networkUtils.childInfo(0, UserManager.Instance().getUserId(), 0, getGradeCode(selButton));
                    if (finishAction != null){
                        // This reports success as soon as the request is sent, before any reply
                        // arrives.
                        finishAction.onFinish(grade, true);
                    }
                }
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside taps do not close the dialog; the img_dismiss icon closes it without saving.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay();
        // The dialog spans the full display width in pixels and dims the window behind it to half.
        params.width = d.getWidth();
        window.setAttributes(params);

        dialog.show();
        return dialog;
    }

    private int getGradeCode(Button btn) {
        int code = 0;
        switch (btn.getId()) {
            case R.id.btn_1:
                code = 5001;
                break;
            case R.id.btn_2:
                code = 5002;
                break;
            case R.id.btn_3:
                code = 5003;
                break;
            case R.id.btn_4:
                code = 5004;
                break;
        }
        return code;
    }

    private int getSelId(int code){
        int id = 0;
        switch (code) {
            case 5001:
                id = R.id.btn_1;
                break;
            case 5002:
                id = R.id.btn_2;
                break;
            case 5003:
                id = R.id.btn_3;
                break;
            case 5004:
                id = R.id.btn_4;
                break;
        }
        return id;
    }

    @Override
    public void networkCallback(CommunicationData cd) {
        try {
            // Error 0 with a ChildInfo sets the upload flag to 1. Error 0 with null, 500 and 501
            // each show a toast and report onFinish(0, false). Any other code only shows no_data
            // and leaves the listener uncalled.
            if (cd.error == 0) {
                ChildInfo ci = (ChildInfo) cd.get();
                if (ci == null){
                    if (finishAction != null) {
                        finishAction.onFinish(0, false);
                    }
                    ToastUtils.showShort(activity, R.string.commit_failed);
                }else {
                    SPUtils.put(activity, "child_grade_upload_success", 1);
                }
            } else if (cd.error == 500) {
                ToastUtils.showShort(activity, R.string.tip_network_overtime);
                if (finishAction != null) {
                    finishAction.onFinish(0, false);
                }
            } else if (cd.error == 501) {
                ToastUtils.showShort(activity, R.string.tip_server_error);
                if (finishAction != null) {
                    finishAction.onFinish(0, false);
                }
            } else {
                ToastUtils.showShort(activity, R.string.no_data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives the chosen code with true on confirm, or 0 with false when the upload fails.
     */
    public interface OnFinishAction{
        void onFinish(int grade, boolean success);
    }
}
