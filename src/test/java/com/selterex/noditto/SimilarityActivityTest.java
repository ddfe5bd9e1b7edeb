/*
 * Writes drawn pictures that differ by brightness, size, format or a painted band, scans them for
 * similar images, and checks the groups at the default and at a raised threshold. It then checks
 * that Keep one followed by a delete leaves only the first file of the group, both in storage and
 * on the screen.
 */
package com.selterex.noditto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SimilarityActivityTest extends AppTest {

    /** Near copies of one picture, the picture with a band painted over, and two others. */
    private Activity scanPictures() throws Exception {
        // a_brighter adds 12 to each gray level and a_big is the same scene drawn 270 wide as a
        // JPEG; b and c use other seeds and stay out of every group.
        write(picture(1, 0, 90), new File(storage, "a.png"));
        write(picture(1, 12, 90), new File(storage, "a_brighter.png"));
        write(picture(1, 0, 270), new File(storage, "sub/a_big.jpg"));
        BufferedImage edited = picture(1, 0, 90);
        // Paints over the top 30 of its 80 rows, which moves it too far for threshold 8 but within
        // 16.
        edited.createGraphics().fillRect(0, 0, 90, 30);
        write(edited, new File(storage, "a_edited.png"));
        write(picture(2, 0, 90), new File(storage, "b.png"));
        write(picture(3, 0, 90), new File(storage, "c.png"));
        MainActivity main = launch();
        pick(main, storage);
        return scan(main, R.id.btnScanSimilar);
    }

    /**
     * Skips the header row and keeps each item row's text before its first space, which is the
     * file name.
     */
    private static Set<String> names(List<String> rows) {
        return rows.stream().skip(1).map(r -> r.substring(0, r.indexOf(' '))).collect(Collectors.toSet());
    }

    @Test
    public void similarImagesScanGroupsNearCopies() throws Exception {
        Activity screen = scanPictures();

        List<String> rows = rows(screen);
        assertEquals("Similar Images 1 (3 items, \u2264 8)", rows.get(0));
        assertEquals(Set.of("a.png", "a_brighter.png", "a_big.jpg"), names(rows));

        row(screen, "a_big.jpg").performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
    }

    @Test
    public void thresholdRegroupsAndKeepOneDeletesTheRest() throws Exception {
        Activity screen = scanPictures();
        SeekBar seek = screen.findViewById(R.id.seekThreshold);
        // Cleared so showLoaded waits for the toast of the next load, not the one already shown.
        ShadowToast.reset();
        seek.setProgress(16);
        // setProgress alone only relabels; the regroup runs on release, so the test calls the
        // listener itself.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        showLoaded(screen);
        assertEquals("Similarity threshold: 16", ((TextView) screen.findViewById(R.id.txtThreshold)).getText().toString());
        List<String> rows = rows(screen);
        assertEquals("Similar Images 1 (4 items, \u2264 16)", rows.get(0));
        assertEquals(Set.of("a.png", "a_brighter.png", "a_big.jpg", "a_edited.png"), names(rows));

        screen.findViewById(R.id.btnKeepOne).performClick();
        TextView delete = screen.findViewById(R.id.btnDeleteSelected);
        // Four items in one group, all but one checked, give 3.
        assertEquals("Delete 3 Files", delete.getText().toString());
        screen.findViewById(R.id.btnClear).performClick();
        assertEquals("Delete 0 Files", delete.getText().toString());
        screen.findViewById(R.id.btnKeepOne).performClick();
        delete.performClick();
        waitUntil(() -> ShadowToast.showedToast("Deleted 3  Failed 0"));
        showLoaded(screen);
        assertEquals(List.of(), rows(screen));
        // The first item under the header is the one Keep one leaves unchecked, so it is the only
        // one that must survive.
        String kept = rows.get(1).substring(0, rows.get(1).indexOf(' '));
        for (String name : names(rows)) {
            // a_big.jpg was written under sub.
            File f = name.equals("a_big.jpg") ? new File(storage, "sub/" + name) : new File(storage, name);
            assertEquals(name.equals(kept), f.exists());
        }
        // Files outside every group are not touched.
        assertTrue(new File(storage, "b.png").exists());
    }
}
