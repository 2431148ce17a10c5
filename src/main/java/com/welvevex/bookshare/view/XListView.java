package com.welvevex.bookshare.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvevex.bookshare.R;

/**
 * ListView with pull to refresh and load more. Pulling the first row down past the header
 * (xlistview_header) calls onRefresh until stopRefresh; pulling the last row up past the footer
 * (xlistview_footer), or tapping the footer, calls onLoadMore until stopLoadMore.
 */
public class XListView extends ListView {

	/** Told when the list should reload from the start or load its next page. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How much slower than the finger the header and footer move. */
	private static final float OFFSET_RATIO = 1.8f;
	/** How far (px) the footer must be pulled up to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 250;

	private IXListViewListener listener;
	private float lastY = -1;

	private final View headerView;
	private final View headerContent;
	private final ImageView headerArrow;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private int headerVisibleHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing;

	private final View footerView;
	private final View footerContent;
	private final ProgressBar footerProgress;
	private final TextView footerHint;
	private int footerPull;
	private boolean enablePullLoad;
	private boolean loading;
	private boolean footerAdded;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		setHeaderHeight(0);
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			loading = false;
			setFooterState(false);
		}
	}

	/** Ends a refresh: the header slides away. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(false);
			animateHeader(0);
		}
	}

	/** Ends a load: the footer shows its normal hint again. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerVisibleHeight + deltaY / OFFSET_RATIO));
				if (!refreshing) {
					setHeaderState(headerVisibleHeight > headerContent.getHeight());
				}
				setSelection(0);
				return true;
			} else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				setFooterPull((int) (footerPull - deltaY / OFFSET_RATIO));
				return true;
			}
			break;
		default:
			lastY = -1;
			if (headerVisibleHeight > 0) {
				if (enablePullRefresh && !refreshing && headerVisibleHeight > headerContent.getHeight()) {
					refreshing = true;
					setHeaderState(false);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				animateHeader(refreshing ? headerContent.getHeight() : 0);
			}
			if (footerPull > 0) {
				if (footerPull > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (enablePullLoad && !loading) {
			loading = true;
			setFooterState(true);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	/** The header's arrow and hint: "pull", "release" (ready) or, while refreshing, a spinner. */
	private void setHeaderState(boolean ready) {
		headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(boolean isLoading) {
		footerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		headerVisibleHeight = Math.max(0, height);
		// The root grows; its content keeps its own height, which is the pull needed to refresh.
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		}
		lp.height = headerVisibleHeight;
		headerView.setLayoutParams(lp);
	}

	/** Pulls the footer up by this many pixels (kept as its bottom padding). */
	private void setFooterPull(int pull) {
		footerPull = Math.max(0, pull);
		footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
				footerContent.getPaddingRight(), footerPull);
		if (!loading) {
			footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void animateHeader(int height) {
		ValueAnimator animator = ValueAnimator.ofInt(headerVisibleHeight, height);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
