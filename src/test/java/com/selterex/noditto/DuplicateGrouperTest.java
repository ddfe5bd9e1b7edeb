/*
 * Checks that video grouping needs both a signature within the bit threshold and a duration within
 * the tolerance, and that an unknown duration does not block a match.
 */
package com.selterex.noditto;

import static org.junit.Assert.assertEquals;

import com.selterex.noditto.data.MediaItemEntity;

import org.junit.Test;

import java.util.List;

public class DuplicateGrouperTest {

    private static MediaItemEntity video(String uri, long signature, long durationMs) {
        MediaItemEntity e = new MediaItemEntity();
        e.uri = uri;
        e.videoSig = signature;
        e.durationMs = durationMs;
        return e;
    }

    @Test
    public void videosGroupWithinTheDurationToleranceOrWhenADurationIsUnknown() {
        MediaItemEntity a = video("a", 0b1011L, 10_000), b = video("b", 0b1011L, 11_900),
                tooLong = video("c", 0b1011L, 12_500), unknown = video("d", 0b1010L, 0),
                noSignature = video("e", 0L, 10_000);

        // b is 1,900 ms from a and joins it, but tooLong is 2,500 ms from a and stays out, though
        // it is only 600 ms from b, so membership does not chain through b. unknown is one bit
        // from a with duration 0, and noSignature is 3 bits from 0b1011.
        assertEquals(List.of(List.of(a, b, unknown)),
                DuplicateGrouper.groupSimilarVideos(List.of(a, b, tooLong, unknown, noSignature), 1, 2_000));
    }
}
