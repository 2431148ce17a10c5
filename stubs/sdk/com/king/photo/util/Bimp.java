// Stand-in for the com.king.photo album module: the images picked so far, shared app-wide.
package com.king.photo.util;

import java.util.ArrayList;

public final class Bimp {
    private Bimp() {}

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
