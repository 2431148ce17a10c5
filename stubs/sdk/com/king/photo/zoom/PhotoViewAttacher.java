// Stand-in for the com.king.photo album module's photo touch helper: reports single taps on an
// ImageView's displayed photo as fractions (0..1) of the photo's width and height. No zoom.
package com.king.photo.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(android.view.View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector detector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        this.detector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return onTap(e.getX(), e.getY());
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /** Feeds one touch event; true when it was consumed. */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private boolean onTap(float x, float y) {
        if (photoTapListener == null) return false;
        RectF rect = displayRect();
        if (rect.width() <= 0 || rect.height() <= 0 || !rect.contains(x, y)) return false;
        photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(),
                (y - rect.top) / rect.height());
        return true;
    }

    /** Where the photo is drawn inside the view; the whole content area without a photo. */
    private RectF displayRect() {
        ImageView v = imageView;
        Drawable d = v.getDrawable();
        RectF rect;
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            Matrix m = v.getImageMatrix();
            if (m != null) m.mapRect(rect);
        } else {
            rect = new RectF(0, 0, v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(),
                    v.getHeight() - v.getPaddingTop() - v.getPaddingBottom());
        }
        rect.offset(v.getPaddingLeft(), v.getPaddingTop());
        return rect;
    }
}
