package com.welvevex.bookshare.ui.person;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.util.AppUtils;

/**
 * 关于我们: the app's introduction, its version and the rights notice. Opened from the settings.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		baseInitViews();
		setBannerTitle(R.string.about);
		back_btn.setImageResource(R.drawable.ic_common_arrow_back);
		back_btn.setOnClickListener(this);

		String version = AppUtils.getVersionName(this);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name)
				+ (version == null ? "" : " V" + version));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
