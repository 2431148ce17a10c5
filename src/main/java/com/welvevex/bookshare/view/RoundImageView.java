/*
 * Draws the view's drawable as a filled circle, then draws up to two concentric stroked rings at
 * its edge, all in onDraw. The constructor reads the ring settings once from XML attributes into
 * fields. onDraw turns the drawable into a bitmap through toBitmap. It shrinks the image circle by
 * one ring width for each ring whose colour is non-zero. One Paint serves both the image fill and
 * the rings, so its shader and path effect are reset at each switch.
 */
package com.welvevex.bookshare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvevex.bookshare.R;

/**
 * ImageView drawn as a circle: the image is cropped to the largest centred circle. Optional rings
 * (styleable roundedimageview): an outer ring in border_outside_color and an inner ring in
 * border_inside_color, each border_thickness wide; border_dash_effect dashes the outer ring.
 */
public class RoundImageView extends ImageView {

	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private boolean dashEffect;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		dashEffect = a.getBoolean(R.styleable.roundedimageview_border_dash_effect, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or no room inside the padding.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		// A colour of 0 counts as no ring. For example, with radius 50, thickness 4 and both
		// colours set, imageRadius = 50 - 2 * 4 = 42.
		int rings = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
		float imageRadius = radius - rings * borderThickness;

		Bitmap bitmap = toBitmap(drawable, w, h);
		if (bitmap != null && imageRadius > 0) {
			// Centre crop the bitmap into the circle's square.
			float size = imageRadius * 2;
			// Math.max makes the scaled bitmap cover the whole square; e.g. a 200x100 bitmap with
			// size 84 gets scale 0.84, becoming 168x84 with its sides cut off.
			float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setStyle(Paint.Style.FILL);
			// The dashed outer ring from the previous draw leaves its path effect on the shared
			// paint.
			paint.setPathEffect(null);
			paint.setShader(shader);
			canvas.drawCircle(cx, cy, imageRadius, paint);
			// The shader is removed so the rings draw in their solid colours.
			paint.setShader(null);
		}
		if (borderThickness > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderThickness);
			// Strokes are centred on their radius, so half a thickness inward puts the outer ring
			// flush with the edge: with radius 50 and thickness 4, the outer ring sits at 48 and
			// the inner at 44.
			float ring = radius - borderThickness / 2f;
			if (outsideColor != 0) {
				paint.setColor(outsideColor);
				// The dash pattern is 10 px on, 6 px off.
				paint.setPathEffect(dashEffect ? new DashPathEffect(new float[] { 10, 6 }, 0) : null);
				canvas.drawCircle(cx, cy, ring, paint);
				ring -= borderThickness;
			}
			if (insideColor != 0) {
				paint.setColor(insideColor);
				paint.setPathEffect(null);
				canvas.drawCircle(cx, cy, ring, paint);
			}
		}
	}

	/**
	 * A BitmapDrawable's bitmap is reused as is. Other drawables are rendered into a new bitmap at
	 * their intrinsic size, falling back to the inner w x h when they report none.
	 */
	private static Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		return bitmap;
	}
}
