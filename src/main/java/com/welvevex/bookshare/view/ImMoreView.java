package com.welvevex.bookshare.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvevex.bookshare.R;

/**
 * The "+" menu of the message list (layout pop_im_more), shown as a popup at the top right of the
 * list. Its one entry invites a friend by SMS with the invitation text and the app's link.
 */
public class ImMoreView extends LinearLayout {

	private PopupWindow popupWindow;

	public ImMoreView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pop_im_more, this, true);
		findViewById(R.id.invate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				sms.putExtra("sms_body", context.getString(R.string.invate_friend_content) + " "
						+ context.getString(R.string.invate_url));
				if (sms.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(sms);
				}
			}
		});
	}

	/** Shows the menu over the top right corner of anchor; a touch outside closes it. */
	public static void popUp(Activity activity, View anchor) {
		ImMoreView view = new ImMoreView(activity);
		PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		view.popupWindow = popupWindow;
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
	}
}
