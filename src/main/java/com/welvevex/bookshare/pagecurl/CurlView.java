package com.welvevex.bookshare.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * Page reader without a GL renderer: draws the current page's bitmap (SHOW_TWO_PAGES: the previous
 * page on the left half, the current one on the right) and turns one page on a horizontal swipe;
 * while the finger moves, the page slides with it and the neighbouring page follows. Pages come
 * from the PageProvider, which fills each CurlPage (now or later, then calls requestRender); the
 * current page and its neighbours are kept.
 */
public class CurlView extends View {

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	/** Gives the pages: their count and, for an index, a CurlPage filled for the given size. */
	public interface PageProvider {
		int getPageCount();

		/** Fills page (width x height pixels) with the bitmap of page index. */
		void updatePage(CurlPage page, int width, int height, int index);

		/** The current page (index) has been asked for and is being made. */
		void showProgress(int index);

		/** The current page is now index. */
		void setPageNum(int index);
	}

	/** Told of the view's size before pages are made for it. */
	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	private PageProvider pageProvider;
	private SizeChangedObserver sizeChangedObserver;
	private int currentIndex;
	private int viewMode = SHOW_ONE_PAGE;
	/** Margins as fractions of the view's width and height. */
	private final RectF margins = new RectF();
	private final SparseArray<CurlPage> pages = new SparseArray<CurlPage>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF pageRect = new RectF();
	private float downX;
	private float dragX;

	public CurlView(Context context) {
		super(context);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
		pages.clear();
		setCurrentIndex(currentIndex);
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		this.sizeChangedObserver = observer;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** Shows page index (kept within the page count) and asks for it and its neighbours. */
	public void setCurrentIndex(int index) {
		int count = pageProvider == null ? 0 : pageProvider.getPageCount();
		currentIndex = Math.max(0, Math.min(index, count - 1));
		if (pageProvider != null) {
			loadPages();
			pageProvider.setPageNum(currentIndex);
		}
		invalidate();
	}

	/** SHOW_ONE_PAGE or SHOW_TWO_PAGES; pages are made again for the new page size. */
	public void setViewMode(int viewMode) {
		if (this.viewMode != viewMode) {
			this.viewMode = viewMode;
			pages.clear();
			setCurrentIndex(currentIndex);
		}
	}

	/** Margins around the page area, as fractions (0-1) of the view's width and height. */
	public void setMargins(float left, float top, float right, float bottom) {
		if (margins.left != left || margins.top != top || margins.right != right || margins.bottom != bottom) {
			margins.set(left, top, right, bottom);
			pages.clear();
			setCurrentIndex(currentIndex);
		}
	}

	/** Draws the pages again, e.g. after a page got its bitmap; may be called from any thread. */
	public void requestRender() {
		postInvalidate();
	}

	/** Nothing runs in the background, so there is nothing to stop. */
	public void onPause() {
	}

	/** Asks again for pages still missing and redraws. */
	public void onResume() {
		setCurrentIndex(currentIndex);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedObserver != null) {
			sizeChangedObserver.onSizeChanged(w, h);
		}
		pages.clear();
		setCurrentIndex(currentIndex);
	}

	/** The area of one page at offset 0: the view less its margins, halved in SHOW_TWO_PAGES. */
	private void pageArea(RectF out, boolean leftHalf) {
		float w = getWidth(), h = getHeight();
		out.set(w * margins.left, h * margins.top, w - w * margins.right, h - h * margins.bottom);
		if (viewMode == SHOW_TWO_PAGES) {
			if (leftHalf) {
				out.right = out.centerX();
			} else {
				out.left = out.centerX();
			}
		}
	}

	/** Keeps the pages shown at index, at index - 1 and at index + 1, asking for any missing one. */
	private void loadPages() {
		pageArea(pageRect, false);
		int width = (int) pageRect.width(), height = (int) pageRect.height();
		if (width <= 0 || height <= 0) {
			return;
		}
		int first = currentIndex - (viewMode == SHOW_TWO_PAGES ? 2 : 1);
		int last = currentIndex + 1;
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pages.keyAt(i) < first || pages.keyAt(i) > last) {
				pages.removeAt(i);
			}
		}
		int count = pageProvider.getPageCount();
		for (int i = Math.max(0, first); i <= last && i < count; i++) {
			if (pages.get(i) == null) {
				CurlPage page = new CurlPage();
				pages.put(i, page);
				if (i == currentIndex) {
					pageProvider.showProgress(i);
				}
				pageProvider.updatePage(page, width, height, i);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageProvider == null) {
			return;
		}
		drawSpread(canvas, currentIndex, dragX);
		if (dragX < 0) {
			drawSpread(canvas, currentIndex + 1, dragX + getWidth());
		} else if (dragX > 0) {
			drawSpread(canvas, currentIndex - 1, dragX - getWidth());
		}
	}

	/** Draws what is shown when index is current, moved right by offset. */
	private void drawSpread(Canvas canvas, int index, float offset) {
		drawPage(canvas, index, offset, false);
		if (viewMode == SHOW_TWO_PAGES) {
			drawPage(canvas, index - 1, offset, true);
		}
	}

	private void drawPage(Canvas canvas, int index, float offset, boolean leftHalf) {
		CurlPage page = pages.get(index);
		if (page == null) {
			return;
		}
		pageArea(pageRect, leftHalf);
		pageRect.offset(offset, 0);
		Bitmap texture = page.getTexture(CurlPage.SIDE_FRONT);
		if (texture != null && !texture.isRecycled()) {
			canvas.drawBitmap(texture, null, pageRect, paint);
		} else {
			paint.setColor(page.getColor(CurlPage.SIDE_FRONT));
			canvas.drawRect(pageRect, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pageProvider == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragX = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			dragX = event.getX() - downX;
			// No page before the first or after the last: the page does not move that way.
			if ((dragX > 0 && currentIndex == 0)
					|| (dragX < 0 && currentIndex >= pageProvider.getPageCount() - 1)) {
				dragX = 0;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A swipe over a quarter of the width turns the page.
			float turn = getWidth() / 4f;
			int index = currentIndex;
			if (dragX < -turn) {
				index++;
			} else if (dragX > turn) {
				index--;
			}
			dragX = 0;
			if (index != currentIndex) {
				setCurrentIndex(index);
			} else {
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragX = 0;
			invalidate();
			return true;
		}
		return false;
	}
}
