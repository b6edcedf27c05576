/*
 * Pairs a Bitmap used for display with a File holding the image to send, so one object can preview
 * and upload a picked image; both are set in the constructor and replaceable through setters.
 */
package com.privalin.Models;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapsForImage {
    Bitmap bitmapToShow;
    File BitmapToSend;

    public BitmapsForImage(Bitmap bitmapToShow, File bitmapToSend) {
        this.bitmapToShow = bitmapToShow;
        BitmapToSend = bitmapToSend;
    }

    public Bitmap getBitmapToShow() {
        return bitmapToShow;
    }

    public void setBitmapToShow(Bitmap bitmapToShow) {
        this.bitmapToShow = bitmapToShow;
    }

    public File getBitmapToSend() {
        return BitmapToSend;
    }

    public void setBitmapToSend(File bitmapToSend) {
        BitmapToSend = bitmapToSend;
    }
}
