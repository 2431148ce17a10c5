package com.welvevex.bookshare.ui.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvevex.bookshare.R;

/**
 * Wraps a scrolling view (T) with a header (pull_to_refresh_header) above it and a footer
 * (pull_to_load_footer) below it. Pulling down while T is at its top and letting go past the
 * header's height shows the header as refreshing and calls onPullDownToRefresh; the screen ends
 * it with onPullDownRefreshComplete. Pulling up while T is at its bottom and letting go past the
 * footer's height calls onPullUpToRefresh and the footer slides back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Told when a pull is released past the header or footer. */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How much slower than the finger the header moves. */
	private static final float OFFSET_RATIO = 2.5f;
	private static final int SCROLL_DURATION = 150;

	private final T refreshableView;
	private final View header;
	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTimeLabel;
	private final TextView headerTime;
	private final ImageView headerArrow;
	private final ProgressBar headerProgress;
	private final View footer;
	private final View footerContent;
	private final TextView footerHint;

	private OnRefreshListener<T> refreshListener;
	private int headerHeight;
	private int footerHeight;
	private final int touchSlop;
	private float lastY = -1;
	private boolean pulling;
	private boolean refreshing;
	private ValueAnimator animator;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerContent = header.findViewById(R.id.pull_to_refresh_header_content);
		headerHint = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerTimeLabel = (TextView) header.findViewById(R.id.pull_to_refresh_last_update_time_text);
		headerTime = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
		headerArrow = (ImageView) header.findViewById(R.id.pull_to_refresh_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_header_progressbar);

		footer = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		footerContent = footer.findViewById(R.id.pull_to_load_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);

		refreshableView = createRefreshableView(context, attrs);
		addView(header);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(footer);
		setHeaderState(false);
	}

	/** Makes the view that this one wraps. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether T shows its top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** Whether T shows its bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.refreshListener = listener;
	}

	/** Ends a refresh: the header slides away. */
	public void onPullDownRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.pull_to_refresh_header_hint_normal);
			smoothScrollTo(0);
		}
	}

	/** The time of the last update shown in the header; an empty label hides the line. */
	public void setLastUpdatedLabel(CharSequence label) {
		headerTimeLabel.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
		headerTime.setText(label);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Header and footer sit outside the visible area; scrolling this view reveals them.
		headerHeight = headerContent.getMeasuredHeight();
		footerHeight = footerContent.getMeasuredHeight();
		setPadding(getPaddingLeft(), -header.getMeasuredHeight(), getPaddingRight(), -footer.getMeasuredHeight());
		LayoutParams lp = (LayoutParams) refreshableView.getLayoutParams();
		if (lp.height != h) {
			lp.height = h;
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - lastY;
			if (Math.abs(deltaY) > touchSlop) {
				if ((deltaY > 0 && isReadyForPullDown()) || getScrollY() < 0) {
					pulling = true;
				} else if ((deltaY < 0 && isReadyForPullUp()) || getScrollY() > 0) {
					pulling = true;
				}
				if (pulling) {
					lastY = ev.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return pulling;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - lastY;
			lastY = ev.getY();
			int y = getScrollY();
			if (y < 0 || (y == 0 && deltaY > 0 && isReadyForPullDown())) {
				// Pulling down: the header shows (scrollY negative, never past 0).
				y = Math.min(0, (int) (y - deltaY / OFFSET_RATIO));
			} else if (y > 0 || (y == 0 && deltaY < 0 && isReadyForPullUp())) {
				y = Math.max(0, (int) (y - deltaY / OFFSET_RATIO));
			}
			scrollTo(0, y);
			if (!refreshing && y < 0) {
				setHeaderState(-y > headerHeight);
			} else if (y > 0) {
				footerHint.setText(y > footerHeight ? R.string.pull_to_refresh_footer_hint_ready
						: R.string.pull_to_refresh_header_hint_normal2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			release();
			return true;
		}
		return false;
	}

	private void release() {
		int y = getScrollY();
		if (y < 0) {
			if (refreshing || -y > headerHeight) {
				boolean start = !refreshing;
				smoothScrollTo(-headerHeight);
				if (start) {
					refreshing = true;
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.pull_to_refresh_header_hint_loading);
					if (refreshListener != null) {
						refreshListener.onPullDownToRefresh(this);
					}
				}
			} else {
				smoothScrollTo(0);
			}
		} else if (y > 0) {
			smoothScrollTo(0);
			if (y > footerHeight && refreshListener != null) {
				refreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/** Header before a refresh: "pull" or, once pulled past its height, "release". */
	private void setHeaderState(boolean ready) {
		headerProgress.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerHint.setText(ready ? R.string.pull_to_refresh_header_hint_ready
				: R.string.pull_to_refresh_header_hint_normal);
	}

	private void smoothScrollTo(int y) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(getScrollY(), y);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
