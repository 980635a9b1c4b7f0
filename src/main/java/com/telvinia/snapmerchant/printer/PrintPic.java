package com.telvinia.snapmerchant.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws bitmaps onto a white canvas and turns it into a 1-bit raster for the USB printer:
 * getLength() rows of getWidth() / 8 bytes, most significant bit leftmost, a set bit a black dot.
 */
public class PrintPic {

    private Canvas canvas;
    private Paint paint;
    private Bitmap bitmap;
    private int width;
    private int length;

    /** A canvas of the given width (rounded up to whole bytes). */
    public void initCanvas(int w) {
        width = (w + 7) / 8 * 8;
        length = 0;
        bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Draws the image at (x, y), growing the canvas downwards to hold it. */
    public void drawImage(float x, float y, Bitmap image) {
        int bottom = (int) y + image.getHeight();
        if (bottom > bitmap.getHeight()) {
            Bitmap taller = Bitmap.createBitmap(width, bottom, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(taller);
            c.drawColor(Color.WHITE);
            c.drawBitmap(bitmap, 0, 0, null);
            bitmap = taller;
            canvas = c;
        }
        canvas.drawBitmap(image, x, y, paint);
        length = Math.max(length, bottom);
    }

    /** The raster of what was drawn: a dot is black when its luminance is below half. */
    public byte[] printDraw() {
        int rowBytes = width / 8;
        byte[] data = new byte[rowBytes * length];
        int[] pixels = new int[width];
        for (int y = 0; y < length; y++) {
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = pixels[x];
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (lum < 128) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getLength() {
        return length;
    }
}
