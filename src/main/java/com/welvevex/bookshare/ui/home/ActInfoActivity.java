/*
 * Shows an activity detail screen for the actID and actStep carried in the launching intent, and
 * lets the user pass both on to PublishActivity. Going back does not return to the previous
 * screen; it reopens MainActivity with the stack above it cleared.
 */
package com.welvevex.bookshare.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.ui.publish.PublishActivity;

public class ActInfoActivity extends BaseActivity implements View.OnClickListener{

	private ActInfoActivity mContext;
	
	private long actID;
	private int actStep;
	
	private View share_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_info);
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			actID = extras.getLong("actID",0);
			// If the extra is absent, actStep falls back to 3. With no extras bundle at all, both
			// fields stay 0.
			actStep = extras.getInt("actStep",3);
		}
		
		mContext = this;
		baseInitViews();
		initViews();
		bindEvent();
	}

	private void initViews() {
		share_btn = findViewById(R.id.share_btn);
		
	}

	private void bindEvent() {
		share_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			Intent intent = new Intent(mContext, PublishActivity.class);
			intent.putExtra("from", 0);
			intent.putExtra("actID", actID);
			intent.putExtra("actStep", actStep);
			startActivity(intent);
			// The screen is finished, so going back from the publish screen does not land here
			// again.
			finish();
			break;
		case R.id.back_btn:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent it = new Intent(this, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("type", 0);
		startActivity(it);
		finish();
	}
}
