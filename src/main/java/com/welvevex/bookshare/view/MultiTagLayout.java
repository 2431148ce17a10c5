/*
 * Lays children out left to right in rows, wrapping when the next child plus the horizontal gap
 * would pass the width, with a vertical gap between rows. Measuring and layout apply the same
 * wrapping rule, so they agree on row breaks. Each added child either becomes a toggle that flips
 * its selected state and notifies the select listener, or, in show-only mode, is marked selected.
 * Selections are read back through the children's tags.
 */
package com.welvevex.bookshare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welvevex.bookshare.R;

import java.util.ArrayList;
import java.util.List;

public class MultiTagLayout extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * Gaps in pixels between tags in a row and between rows; 20 unless the MultiTag attributes set
	 * them.
	 */
	private int horizontalSpace = 20;
	private int verticalSpace = 20;
	
	/**
	 * Read only when a child is added, so setShowTags must be called before tags are added.
	 */
	private boolean onlyShowTags;
	
	private OnItemSelectChangeListener selectListener;
	private OnClickListenerImpl clickListener;
	
	public MultiTagLayout(Context context) {
		super(context);
		initialize(context, null);
	}
	
	public MultiTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public MultiTagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}
	
	public void setShowTags(boolean show){
		this.onlyShowTags = show;
	}
	
	private void initialize(Context context, AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiTag);
		final int count = typedArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			int index = typedArray.getIndex(i);
			// Indexes 0 and 1 of the MultiTag styleable give the horizontal and vertical gaps;
			// other attributes are ignored.
			switch (index) {
			case 0:
				horizontalSpace = typedArray.getDimensionPixelSize(index, horizontalSpace);
				break;
			case 1:
				verticalSpace = typedArray.getDimensionPixelSize(index, verticalSpace);
				break;
			default:
				break;
			}
		}
		typedArray.recycle();
		
		setOnHierarchyChangeListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		int height = 0;
		int tempWidth = 0;
		for (int i=0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only the first child of each row adds its height, so a row's height comes from that
			// child.
			if (tempWidth == 0) {
				tempWidth += child.getMeasuredWidth();
				if (height != 0) {
					height += verticalSpace;
				}
				height += child.getMeasuredHeight();
			} else {
				tempWidth += horizontalSpace;
				tempWidth += child.getMeasuredWidth();
				if (tempWidth > width) {
					// row is full: start a new row with this child
					tempWidth = 0;
					// Stepping i back makes the loop revisit this child with tempWidth 0, as the
					// start of a new row. For example, width 300, gap 20 and widths 100, 100, 100
					// give 100, 220 and then 340, so the third tag wraps. A child wider than the
					// row still gets a row of its own.
					i--;
				}
			}
		}
		
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;
		int tempWidth = 0;
		int tempHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (tempWidth == 0) {
				tempWidth += child.getMeasuredWidth();
				if (tempHeight != 0) {
					tempHeight += verticalSpace;
				}
				tempHeight += child.getMeasuredHeight();
			} else {
				tempWidth += horizontalSpace;
				tempWidth += child.getMeasuredWidth();
				if (tempWidth > width) {
					tempWidth = 0;
					i -- ;
					// The child is skipped now and placed on the next pass as the start of a new
					// row.
					continue;
				}
			}
			
			// tempWidth and tempHeight are the running right and bottom edges, so each child is
			// bottom-aligned with its row's first child.
			child.layout(tempWidth - child.getMeasuredWidth(), tempHeight - child.getMeasuredHeight(), tempWidth, tempHeight);
		}
		
	}
	
	public void setOnItemSelectListener(OnItemSelectChangeListener listener){
		selectListener = listener;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		if (!onlyShowTags) {
			if (clickListener == null) {
				clickListener = new OnClickListenerImpl();
			}
			child.setOnClickListener(clickListener);
		} else {
			child.setSelected(true);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		child.setOnClickListener(null);
	}
	
	public List<String> getSelectedTagIds(){
		List<String> labelIds = new ArrayList<String>();
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			if (child.isSelected()) {
				// Each selected child needs a non-null tag; TagView.setColors stores the label id
				// there.
				labelIds.add(child.getTag().toString());
			}
		}
		return labelIds;
	}
	
	public void setItemSelect(int index, boolean isSelect){
		if (index < getChildCount()) {
			View child = getChildAt(index);
			child.setSelected(isSelect);
		}
	}
	
	public interface OnItemSelectChangeListener {
		/**
		 * 条目选择状态改变
		 * @param view 当前点击的标签View
		 * @param position 当前点击的tag的索引位置
		 */
		void onItemSelectChange(View view, int position);
	}
	
	public class OnClickListenerImpl implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A tap flips selection independently of other tags, so several can be selected.
			v.setSelected(!v.isSelected());
			if (selectListener != null) {
				selectListener.onItemSelectChange(v, indexOfChild(v));
			}
		}
		
	}

}
