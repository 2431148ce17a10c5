package com.welvevex.bookshare.ui.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.constant.Constants;
import com.welvevex.bookshare.ui.base.BaseActivity;
import com.welvevex.bookshare.ui.base.MainActivity;
import com.welvevex.bookshare.util.SPUtils;

/**
 * The guide shown on the first start (StartActivity opens it while SP first_start is true). The
 * pages swipe in a ViewPager with one dot each in flow_point; the last page's button stores
 * first_start = false and opens the main screen. Leaving by back stores nothing, so the guide
 * shows again on the next start.
 */
public class GuideActivity extends BaseActivity {

	private static final int[] PAGES = { R.drawable.bg_guide_1, R.drawable.bg_guide_2,
			R.drawable.bg_guide_3 };
	private static final int DOT_ON = 0xff3fb3e8;
	private static final int DOT_OFF = 0xffcccccc;

	private LinearLayout flowPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		flowPoint = (LinearLayout) findViewById(R.id.flow_point);
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < PAGES.length; i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			flowPoint.addView(dot, lp);
		}
		pager.setAdapter(new GuideAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < flowPoint.getChildCount(); i++) {
			flowPoint.getChildAt(i).setBackgroundColor(i == position ? DOT_ON : DOT_OFF);
		}
	}

	/** Ends the guide for good and opens the main screen, as StartActivity does after the splash. */
	private void enter() {
		SPUtils.put(this, Constants.FIRST_START, false);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item_view,
					container, false);
			((ImageView) page.findViewById(R.id.guide_image)).setImageResource(PAGES[position]);
			View join = page.findViewById(R.id.join_us);
			if (position == PAGES.length - 1) {
				join.setVisibility(View.VISIBLE);
				join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enter();
					}
				});
			} else {
				join.setVisibility(View.GONE);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
