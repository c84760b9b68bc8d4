// Stand-in for the Topwise cloudpos SDK (com.topwise.cloudpos.aidl): an image block of a PrintTemplate,
// drawn at the given size.
package com.topwise.cloudpos.aidl.printer;

import android.graphics.Bitmap;

public class ImageUnit {
    final Align align;
    final Bitmap image;
    final int width;
    final int height;

    public ImageUnit(Align align, Bitmap image, int width, int height) {
        this.align = align;
        this.image = image;
        this.width = width;
        this.height = height;
    }
}
