/*
 * Draws a black, anti-aliased hairline across the bottom pixel row after the normal EditText
 * content. Only the XML-inflation constructor is declared, so it is built from layouts.
 */
package com.welvevex.bookshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
    }

    private Paint mPaint;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // underline along the bottom edge
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
