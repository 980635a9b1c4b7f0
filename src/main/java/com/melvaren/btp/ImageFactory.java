package com.melvaren.btp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the 1-bit raster the Bluetooth printer prints: row-major, (width + 7) / 8 bytes per row,
 * most significant bit leftmost, a set bit a black dot. Images are kept within the printer width.
 */
public class ImageFactory {

    private static int maxImgPrintWidth = 384;

    public static void setMaxImgPrintWidth(int dots) {
        maxImgPrintWidth = dots;
    }

    public static byte[] BinarizeBWImage(Bitmap bmp) {
        return BinarizeBWImage(bmp, false, 0);
    }

    /**
     * A dot is black when the pixel's luminance is below the threshold (128); lighten lowers the
     * threshold by alpha, so that fewer dots are black. Transparent pixels are white.
     */
    public static byte[] BinarizeBWImage(Bitmap bmp, boolean lighten, int alpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int rowBytes = (w + 7) / 8;
        int threshold = lighten ? 128 - alpha : 128;
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int lum = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) >= 128 && lum < threshold) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    public static byte[] bitmapToBytes(Bitmap bmp) {
        return BinarizeBWImage(bmp);
    }

    /** Loads an image file, scaled down to the printer width (a multiple of 8 dots); null if it can't be read. */
    public static Bitmap LoadImage(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
            return null;
        }
        int w = Math.min(bmp.getWidth(), maxImgPrintWidth) / 8 * 8;
        if (w == 0) {
            return null;
        }
        int h = Math.max(1, bmp.getHeight() * w / bmp.getWidth());
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    /** Draws the text black on white, printer-wide; null if there is no text. */
    public static Bitmap createTextBitmap(Context context, String text, Layout.Alignment alignment, TextPaint paint) {
        if (text == null || text.length() == 0) {
            return null;
        }
        StaticLayout layout = new StaticLayout(text, paint, maxImgPrintWidth, alignment, 1.0f, 0.0f, false);
        Bitmap bmp = Bitmap.createBitmap(maxImgPrintWidth, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        return bmp;
    }

    /** In debug mode, writes the raster as a PBM image into the app's cache folder. */
    public static void dumpImage(Context context, byte[] data, int w, int h) {
        if (!DebugLog.isDebugMode() || context == null) {
            return;
        }
        File file = new File(context.getCacheDir(), "btp_image_" + System.currentTimeMillis() + ".pbm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("P4\n" + w + " " + h + "\n").getBytes());
            out.write(data);
        } catch (IOException e) {
            DebugLog.logException("dumpImage", e);
        }
    }
}
