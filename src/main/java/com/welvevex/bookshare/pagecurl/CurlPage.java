package com.welvevex.bookshare.pagecurl;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One page of a CurlView: the bitmap and the colour of its front and back sides. A side without a
 * bitmap shows its colour. The view shows the front; the back is kept for the side constants.
 */
public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;

	private Bitmap frontTexture;
	private Bitmap backTexture;
	private int frontColor = Color.WHITE;
	private int backColor = Color.WHITE;

	/** Sets the bitmap of one side (SIDE_FRONT, SIDE_BACK) or of both (SIDE_BOTH). */
	public void setTexture(Bitmap texture, int side) {
		if ((side & SIDE_FRONT) != 0) {
			frontTexture = texture;
		}
		if ((side & SIDE_BACK) != 0) {
			backTexture = texture;
		}
	}

	/** Sets the colour of one side or of both, shown where the side has no bitmap. */
	public void setColor(int color, int side) {
		if ((side & SIDE_FRONT) != 0) {
			frontColor = color;
		}
		if ((side & SIDE_BACK) != 0) {
			backColor = color;
		}
	}

	public Bitmap getTexture(int side) {
		return side == SIDE_BACK ? backTexture : frontTexture;
	}

	public int getColor(int side) {
		return side == SIDE_BACK ? backColor : frontColor;
	}
}
