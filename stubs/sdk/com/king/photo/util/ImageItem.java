// Stand-in for the com.king.photo album module: one picked image (its file path).
package com.king.photo.util;

public class ImageItem {
    public String imagePath;

    public ImageItem() {}

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }
}
