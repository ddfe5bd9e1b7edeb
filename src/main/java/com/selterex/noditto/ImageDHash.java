/*
 * Turns an image into a 64-bit difference hash and counts the bits in which two such hashes
 * differ. computeDHash decodes the image behind a content URI and passes the bitmap to
 * computeDHashFromBitmap. That method shrinks the image to 9x8 and sets one bit for each
 * horizontally adjacent pixel pair whose left pixel is brighter.
 */
package com.selterex.noditto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Implementacja dHash 64-bit (difference hash):
 * - skala do 9x8 (szerokość wyższa)
 * - konwersja do skali szarości (na podstawie RGB)
 * - porównanie sąsiednich pikseli w poziomie -> 8 bitów na wiersz -> 64 bity
 */
public class ImageDHash {

    /**
     * Returns null when the stream cannot be opened, the image does not decode or anything throws;
     * the decoded bitmap is recycled in every case.
     */
    public static Long computeDHash(Context ctx, Uri uri) {
        Bitmap src = null;
        try (InputStream is = ctx.getContentResolver().openInputStream(uri)) {
            if (is == null) return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565; // oszczędność
            src = BitmapFactory.decodeStream(is, null, opts);

            if (src == null) return null;

            return computeDHashFromBitmap(src);
        } catch (Exception e) {
            return null;
        } finally {
            if (src != null) src.recycle();
        }
    }

    /**
     * Returns 0 for a null bitmap or on any failure.
     */
    public static long computeDHashFromBitmap(Bitmap bmp) {
        if (bmp == null) return 0L;

        Bitmap scaled = null;
        try {
            // Skala do 9x8
            scaled = Bitmap.createScaledBitmap(bmp, 9, 8, true);

            long hash = 0L;
            int bitPos = 0;

            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    int left = scaled.getPixel(x, y);
                    int right = scaled.getPixel(x + 1, y);

                    int lGray = gray(left);
                    int rGray = gray(right);

                    if (lGray > rGray) {
                        // The bit index is y * 8 + x, so row 0 fills bits 0 to 7 and row 7 fills
                        // bits 56 to 63.
                        hash |= (1L << bitPos);
                    }
                    bitPos++;
                }
            }
            return hash;

        } catch (Exception e) {
            return 0L;
        } finally {
            if (scaled != null) scaled.recycle();
        }
    }

    private static int gray(int argb) {
        // ArgB (0xAARRGGBB) na przyzwoity “luminance”
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // The weights add up to 100, which keeps the result in 0 to 255: white gives 255 and black
        // 0.
        return (r * 30 + g * 59 + b * 11) / 100;
    }

    /** Dystans Hamminga dla 64-bit */
    public static int hammingDistance(long a, long b) {
        long x = a ^ b;
        int count = 0;
        // Each pass clears the lowest set bit, so the loop runs once per differing bit.
        while (x != 0L) {
            x &= (x - 1L);
            count++;
        }
        return count;
    }
}
