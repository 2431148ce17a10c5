/*
 * Dialog-style screen styled by the launching intent. A background resource and a confirm label
 * are used only when non-zero, and the "from" extra decides what confirm and back do. The close
 * button always just closes the dialog.
 */
package com.welvevex.bookshare.ui.entrance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.person.TaskActivity;

public class TaskDialogActivity extends Activity implements View.OnClickListener {
	private View confirmBtn;
	private TextView confirmBtnText;
	private TextView closeBtn;
	/**
	 * 0: confirm opens the task page; otherwise confirm only closes the dialog
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_dialog);
		// Touches outside do not dismiss it, so only the buttons or back end it.
		setFinishOnTouchOutside(false);
		confirmBtn = findViewById(R.id.confirm_btn);
		confirmBtnText = (TextView) findViewById(R.id.confirm_btn_tv);
		closeBtn = (TextView) findViewById(R.id.close_btn);
		confirmBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		Intent intent = getIntent();
		int dialogBgId = intent.getIntExtra("dialogBgId", 0);
		int confirmStrId = intent.getIntExtra("confirmStrId", 0);
		// Defaults to 0, so an intent without "from" makes confirm open the task page.
		from = intent.getIntExtra("from", 0);
		if (dialogBgId != 0) {
			View layout = findViewById(R.id.layout);
			layout.setBackgroundResource(dialogBgId);
		}
		if (confirmStrId != 0) {
			confirmBtnText.setText(confirmStrId);
		}
		// The font is loaded from assets on every create and applied only to the confirm label.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/katong.ttf");
		confirmBtnText.setTypeface(fontFace);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		case R.id.confirm_btn:
			if (from == 0) {
				startTaskActivity();
			} else {
				finish();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Finishes after starting TaskActivity, so the dialog does not stay beneath the task page.
	 */
	public void startTaskActivity() {
		Intent it = new Intent(TaskDialogActivity.this, TaskActivity.class);
		startActivity(it);
		finish();
	}
	@Override
	public void onBackPressed() {
		if (from == 0) {
			startTaskActivity();
		} else {
			finish();
		}
	}
}
