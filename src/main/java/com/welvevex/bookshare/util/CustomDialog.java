/*
 * Confirmation dialog that inflates a layout, fills an optional title, message and up to two
 * buttons from strings given to the constructor, and reports which button was pressed through a
 * ChooseDialogInterfaceMsg callback. The constructors only store values, and onCreate reads them
 * later to decide which views are shown. A click reports 1 for the confirm button and 0 for the
 * cancel button and does not dismiss the dialog, so closing it is left to the callback.
 */
package com.welvevex.bookshare.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvevex.bookshare.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Layout inflated in onCreate; any layout given here must contain confirm_btn, cancel_btn,
     * btn_divider, dialog_title and dialog_message, because onCreate looks up and configures all
     * five.
     */
    int layoutRes;
    Context context;
    private String title,message,leftBtn,rightBtn;
    private Button cancelBtn;
    private Button confirmBtn;
    private CustomDialog.ChooseDialogInterfaceMsg chooseDialogInterfaceMsg;

    /**
     * Title, message and both labels stay null here, so onCreate hides the title, message, both
     * buttons and the divider.
     */
    public CustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomDialog(Context context, int resLayout) {
        super(context);
        this.context = context;
        this.layoutRes=resLayout;
    }

    /**
     * 自定义主题及布局的构造方法
     * @param context
     * @param theme
     * @param resLayout
     */
    public CustomDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.context = context;
        this.layoutRes=resLayout;
    }

    /**
     * Single-button form: the label goes to leftBtn, so new CustomDialog(ctx, msg, "OK") shows
     * only cancel_btn labelled OK, which reports 0 when clicked, and hides the confirm button and
     * divider.
     */
    public CustomDialog(Context context,String message,String btn) {
        super(context, R.style.customDialogStyle);
        this.context = context;
        this.layoutRes=R.layout.customdialog;
        this.message=message;
        this.leftBtn=btn;
    }

    public CustomDialog(Context context,String message,String leftBtn,String rightBtn) {
        super(context, R.style.customDialogStyle);
        this.context = context;
        this.layoutRes=R.layout.customdialog;
        this.message=message;
        this.leftBtn= leftBtn;
        this.rightBtn=rightBtn;
    }
    /**
     * leftBtn labels cancel_btn, which reports 0, and rightBtn labels confirm_btn, which reports
     * 1; a null argument hides the matching view.
     */
    public CustomDialog(Context context,String title,String message,String leftBtn,String rightBtn) {
        super(context, R.style.customDialogStyle);
        this.context = context;
        this.layoutRes=R.layout.customdialog;
        this.title=title;
        this.message=message;
        this.leftBtn=leftBtn;
        this.rightBtn=rightBtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        confirmBtn=(Button)findViewById(R.id.confirm_btn);
        cancelBtn=(Button)findViewById(R.id.cancel_btn);
        View btnDivider = findViewById(R.id.btn_divider);
        TextView dialogTitle = ((TextView) findViewById(R.id.dialog_title));
        TextView dialogMessage = ((TextView) findViewById(R.id.dialog_message));

        if (title != null) {
            dialogTitle.setVisibility(View.VISIBLE);
            dialogTitle.setText(title);
        }else
            dialogTitle.setVisibility(View.GONE);

        if (message !=null) {
            dialogMessage.setVisibility(View.VISIBLE);
            dialogMessage.setText(message);
        }else
            dialogMessage.setVisibility(View.GONE);
        if (rightBtn != null) {
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setText(rightBtn);
        }else
            confirmBtn.setVisibility(View.GONE);
        if (leftBtn != null) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(leftBtn);
        }else
            cancelBtn.setVisibility(View.GONE);

        // The divider between the buttons is shown only when both labels are present.
        if (leftBtn != null && rightBtn != null){
            btnDivider.setVisibility(View.VISIBLE);
        }else
            btnDivider.setVisibility(View.GONE);

        //ボタンのクリックを受け取る
        confirmBtn.setOnClickListener(this);
        // Listeners are attached even to hidden buttons, but a GONE view cannot be clicked, so
        // only visible buttons reach onClick.
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback is invoked without a check, so setChooseDialogInterfaceMsg must be called
        // before the user can press a button.
        switch (v.getId()) {
            case R.id.confirm_btn:
                chooseDialogInterfaceMsg.chooseType(1);
                break;
            case R.id.cancel_btn:
                chooseDialogInterfaceMsg.chooseType(0);
                break;
            default:
                break;
        }
    }

    public interface ChooseDialogInterfaceMsg{
        public void chooseType(int flag);
    }
    public void setChooseDialogInterfaceMsg(ChooseDialogInterfaceMsg chooseDialogInterfaceMsg){
        this.chooseDialogInterfaceMsg=chooseDialogInterfaceMsg;
    }
}
