/*
 * Shows a CommonLoadView in a background-less dialog that leaves the screen undimmed and ignores
 * outside taps. The caller must dismiss the returned, already shown Dialog.
 */
package com.welvevex.bookshare.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.welvevex.bookshare.R;

public class LoadingDialog {
	
	public static Dialog showLoading(Context context){
		Dialog dialog = new Dialog(context, R.style.NullBgDialog);
		dialog.setContentView(new CommonLoadView(context));
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0f;
		window.setAttributes(params);
		dialog.show();
		return dialog;
	}

}
