/*
 * An activity laid out as a dialog that MyApplication opens when the server ends the session. Its
 * title, message and button labels are fixed fields, not intent extras. With the current values,
 * only the message and the confirm button are shown. Pressing confirm or the back key finishes
 * every tracked activity and reopens MainActivity.
 */
package com.welvevex.bookshare.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvevex.bookshare.R;

public class ShowDialogActivity extends Activity implements View.OnClickListener{
	
	private Button confirmBtn; // 确定按钮  
    private Button cancelBtn; // 取消按钮  
	private String title;
	/**
	 * This fixed text is always shown, because nothing in the class changes it.
	 */
	private String message = "当前账号已经在其他设备登陆！";
	private String rightBtn = "确认";
	private String leftBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customdialog);
		// Touches outside the window do not close it, so the user can leave only through confirm
		// or back, and both of those run quit.
		setFinishOnTouchOutside(false);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);  
        cancelBtn = (Button) findViewById(R.id.cancel_btn);  
        View btnDivider = findViewById(R.id.btn_divider);
        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title); 
        TextView dialogMessage = (TextView) findViewById(R.id.dialog_message);
        
        
        // Each text field follows the same rule: a non-null value shows its view with that text,
        // and null hides it. With title and leftBtn both null, the title and the cancel button
        // stay hidden.
        if (title != null){
        	dialogTitle.setVisibility(View.VISIBLE);
        	dialogTitle.setText(title);
        	
        }else{
        	dialogTitle.setVisibility(View.GONE);
        }
        if (message != null){
        	dialogMessage.setVisibility(View.VISIBLE);
        	dialogMessage.setText(message);
        	
        }else{
        	dialogMessage.setVisibility(View.GONE);
        }
        if (rightBtn != null){
        	confirmBtn.setVisibility(View.VISIBLE);
        	confirmBtn.setText(rightBtn);
        	
        }else{
        	confirmBtn.setVisibility(View.GONE);
        }
        if (leftBtn != null){
        	cancelBtn.setVisibility(View.VISIBLE);
        	cancelBtn.setText(leftBtn);
        	
        }else{
        	cancelBtn.setVisibility(View.GONE);
        }
        // The divider between the buttons is shown only when both labels are set, which is not the
        // case with the current fields.
        if (leftBtn!= null && rightBtn != null){
        	btnDivider.setVisibility(View.VISIBLE);
        	
        }else{
        	
        	btnDivider.setVisibility(View.GONE);
        }
    	
		
        confirmBtn.setOnClickListener(this);  
        cancelBtn.setOnClickListener(this); 
	}

	@Override
	public void onClick(View v) {  
        switch (v.getId()) {  
            case R.id.confirm_btn://确定按钮被点击了  
            	quit();
                break;  
  
            case R.id.cancel_btn://取消按钮被点击了  
                
                break;  
        }  
    }


	/**
	 * First finishes every activity in MyApplication's list and empties it. It then starts
	 * MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing
	 * MainActivity in the task, and finally closes this dialog.
	 */
	public void quit(){
		  MyApplication.removeActivities();
		  Intent it = new Intent(ShowDialogActivity.this, MainActivity.class);
		  it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  startActivity(it);
		  finish();
	}
	   
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // The back key also goes through quit, so it cannot simply close the dialog and leave
	        // the earlier screens in place.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        	quit();
	        }  
	        return false;  
	}
}
