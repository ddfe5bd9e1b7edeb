/*
 * Reduces a video to a 64-bit signature plus its duration so that near-identical videos can be
 * compared by bit distance. fingerprint reads the duration and grabs frames at nine fixed
 * fractions of it. Each frame is shrunk to 72x72, low-detail frames are dropped via detailScore,
 * and the rest are hashed and XOR-folded with the duration. hamming64 compares two signatures. A
 * signature of 0 marks a video with no usable duration or frames, or a failed read.
 */
package com.selterex.noditto;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

/**
 * Video fingerprinting via multi-sample dHash + duration.
 * signature64 XOR-combines rotated dHashes of up to 9 sampled frames, mixed with the duration.
 */
public class VideoFingerprinter {

    /**
     * Both the order and the index matter: the index sets each frame's rotation, so reordering
     * changes every signature.
     */
    private static final float[] SAMPLE_PCTS = new float[]{0.05f, 0.15f, 0.25f, 0.35f, 0.50f, 0.65f, 0.75f, 0.85f, 0.95f};
    /**
     * Compared against detailScore, a mean gray difference on the 0..255 scale.
     */
    private static final int MIN_DETAIL_SCORE = 8;

    public static class Result {
        public long signature64;
        public long durationMs;
    }

    /**
     * Unreadable media never throws here, because parse, frame and hash failures fall back to 0
     * values; only a failure closing the retriever escapes, wrapped unchecked.
     */
    public static Result fingerprint(Context ctx, Uri uri) {
        Result r = new Result();

        try (MediaMetadataRetriever mmr = new MediaMetadataRetriever()) {
            try {
                mmr.setDataSource(ctx, uri);

                String durStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long dur = 0L;
                // Missing or non-numeric metadata leaves dur at 0, which the next check turns into
                // a zero signature.
                try { dur = Long.parseLong(durStr); } catch (Exception ignore) {}
                r.durationMs = dur;

                if (dur <= 0) {
                    r.signature64 = 0L;
                    return r;
                }

                long acc = 0L;
                int used = 0;

                for (int i = 0; i < SAMPLE_PCTS.length; i++) {
                    // Duration is in ms but getFrameAtTime takes µs: for 10000 ms at 0.05, 500 ms
                    // becomes 500000 µs.
                    long timeUs = ((long) (dur * SAMPLE_PCTS[i])) * 1000L;
                    Bitmap bmp = null;
                    Bitmap frame = null;

                    try {
                        frame = mmr.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                    } catch (Exception ignore) {}
                    if (frame == null) continue;

                    try {
                        // The full-size frame is recycled in every case, whether the 72x72 copy
                        // was made or not.
                        bmp = Bitmap.createScaledBitmap(frame, 72, 72, true);
                    } catch (Exception ignore) {
                    } finally {
                        try {
                            frame.recycle();
                        } catch (Exception ignore) {}
                    }

                    if (bmp == null) continue;

                    // Skip nearly uniform frames (black, fades) that carry no useful detail
                    if (detailScore(bmp) < MIN_DETAIL_SCORE) {
                        try {
                            bmp.recycle();
                        } catch (Exception ignore) {}
                        continue;
                    }

                    long h;
                    try {
                        h = ImageDHash.computeDHashFromBitmap(bmp);
                    } catch (Exception hashError) {
                        // A failed hash still counts in used but adds nothing to acc.
                        h = 0L;
                    } finally {
                        try {
                            bmp.recycle();
                        } catch (Exception ignore) {}
                        bmp = null;
                    }

                    // Each slot rotates by its own amount (slot 1 by 11, slot 8 by 88 % 63 = 25),
                    // so identical hashes in two slots do not cancel under XOR.
                    acc ^= Long.rotateLeft(h, (i * 11) % 63);
                    used++;
                }

                // The duration is mixed in once, whatever the number of frames used.
                r.signature64 = (used == 0) ? 0L : acc ^ (mix64(dur / 1000L + 31L) & 0x00FFFFFFFFFFFFFFL);
            } catch (Exception failure) {
                r.signature64 = 0L;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return r;
    }

    /**
     * Number of differing bits, from 0 for equal signatures up to 64.
     */
    public static int hamming64(long a, long b) {
        return Long.bitCount(a ^ b);
    }

    /**
     * Mean absolute gray difference between pixels 8 apart horizontally, on every 8th row; a 72x72
     * bitmap gives 9 rows of 8 pairs, 72 pairs in all.
     */
    private static int detailScore(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        long sum = 0;
        int count = 0;

        for (int y = 0; y < h; y += 8) {
            // Stopping before w - 8 keeps x + 8 inside the bitmap.
            for (int x = 0; x < w - 8; x += 8) {
                int p1 = b.getPixel(x, y);
                int p2 = b.getPixel(x + 8, y);
                int g1 = gray(p1);
                int g2 = gray(p2);
                sum += Math.abs(g1 - g2);
                count++;
            }
        }
        // A bitmap 8 pixels wide or less yields no pairs and scores 0.
        return count == 0 ? 0 : (int) (sum / count);
    }

    private static int gray(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int bl = argb & 0xFF;
        // Integer luma with weights summing to 100, so white yields 255 and the result stays
        // within 0..255.
        return (r * 30 + g * 59 + bl * 11) / 100;
    }

    /**
     * Xor-shift-multiply rounds spread each input bit over the whole word, so durations one second
     * apart give unrelated values; the caller passes whole seconds plus 31, e.g. 10500 ms gives
     * 41.
     */
    private static long mix64(long z) {
        z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
        z = (z ^ (z >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return z ^ (z >>> 33);
    }
}
