/*
 * A TextView for one tag. setColors builds state-dependent background and text colors and stores
 * the label id as the view tag, which MultiTagLayout.getSelectedTagIds reads back. setLabel keeps
 * the id and type in public fields, apart from that tag.
 */
package com.welvevex.bookshare.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TagView extends TextView {

	public long labelId;
	public int labelType;
	
	public TagView(Context context) {
		super(context);
	}
	
	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// 根据不同的颜色进行改变背景 以及 字体的颜色
    public void setColors(int backgroundColor, int fontColor, int BackgroundResId, int HightlightBackgroundResId, String labelId) {
        StateListDrawable sld = new StateListDrawable();
        Drawable normal = getContext().getResources().getDrawable(BackgroundResId);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, fontColor);
        // Selected or pressed tags get an unfilled rounded outline, 2 px wide in fontColor with a
        // 20 dp radius. Other states use the BackgroundResId drawable.
        float r = getContext().getResources().getDisplayMetrics().density * 20;
        gd.setCornerRadius(r);
        Drawable pressed = gd;
        sld.addState(new int[] { android.R.attr.state_selected }, pressed);// 选中
        sld.addState(new int[] { android.R.attr.state_pressed }, pressed);
        // The empty state set matches everything, so it must stay last, because states are checked
        // in order and the first match wins.
        sld.addState(new int[] {}, normal);
        setBackgroundDrawable(sld);

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed }, // pressed
                new int[] { android.R.attr.state_selected }, // selected
                new int[] {}  // default
        };
        // Text uses fontColor when pressed or selected and backgroundColor otherwise.
        int[] colors = new int[] {
                fontColor,
                fontColor,
                backgroundColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTextColor(colorStateList);

        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); 

        setTag(labelId);
    }
    
    public void setLabel(long labelId, int labelType) {
        this.labelId = labelId;
        this.labelType = labelType;
    }

}
