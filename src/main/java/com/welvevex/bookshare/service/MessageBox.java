/*
 * Two-button dialog inflated from customdialog. show sets the message text and the listener and
 * then shows the dialog. Either button calls close, which stores OK or CANCEL, dismisses the
 * dialog and reports the result. close calls the listener without a null check, so it must be set
 * through show(String, OnCloseListener) before a button is pressed.
 */
package com.welvevex.bookshare.service;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;

public class MessageBox extends Dialog {
	private View view;
	private OnCloseListener listener;
	private int result;

	  public MessageBox(Context context, int theme) {
		  // The context argument is ignored: both the dialog and the inflater use
		  // MainActivity.Instance(), which must be non-null here.
		  super (MainActivity.Instance(), theme); 
		  // must use MainActivity's context
          LayoutInflater inflater = LayoutInflater.from(MainActivity.Instance()); 
          view = inflater.inflate(R.layout.customdialog, null );
          
          Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
          Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
          confirmBtn.setText(R.string.confirm);
          confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(MessageBox.OK);
			}
          });
          cancelBtn.setText(R.string.cancel);
          cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(MessageBox.CANCEL);
			}
          });
          // set final content view
          setContentView(view);
	  }
	  
	  public void close(int r) {
		  this.result = r;
		  this.dismiss();
		  // dismiss runs before the listener, so a listener that ends the process does so with the
		  // dialog already closed.
		  listener.onClose(result);
	  }
	  
	  public static final int OK=1;
	  public static final int CANCEL=2;

	  /** Told which button closed the box. */
	  public interface OnCloseListener {
		  void onClose(int result);
	  }

	  public void show(String content, OnCloseListener listener)  {
          TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message); 
          dialogMessage.setText(content);
		  this.listener = listener;
		  this.show();
	  }

}
