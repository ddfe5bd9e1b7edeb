/*
 * Runs an identical-content scan over two overlapping folder picks and checks its groups, its Keep
 * best and Clear selections, deleting checked files from storage, and opening a tapped file.
 */
package com.selterex.noditto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ResultsActivityTest extends AppTest {

    /**
     * Sets the modification time so that Keep best has a fixed order to choose by.
     */
    private File write(String path, String content, long modified) throws Exception {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void identicalScanShowsCopiesAndDeletesTheCheckedOnes() throws Exception {
        File oldA = write("a.png", "picture A", 1_000_000L);
        File newA = write("sub/a2.png", "picture A", 2_000_000L);
        File b = write("b.mp4", "the video B!", 3_000_000L);
        File b2 = write("sub/deeper/b2.mp4", "the video B!", 1_000_000L);
        // Equal length, so only a content check can keep it apart from A.
        write("c.png", "picture C", 1_000_000L);      // same size as A, other bytes
        // Same bytes as A, so only the file type keeps it out.
        write("a.txt", "picture A", 1_000_000L);      // same bytes as A, not media

        MainActivity main = launch();
        pick(main, storage);
        // Each group still has two items, so files reached through both picks are counted once.
        pick(main, new File(storage, "sub"));         // overlaps the first pick
        Activity results = scan(main, R.id.btnScan);

        assertEquals(new HashSet<>(Arrays.asList("Group 1 (2 items)", "Group 2 (2 items)",
                        "a.png 9 B", "a2.png 9 B", "b.mp4 12 B", "b2.mp4 12 B")),
                new HashSet<>(rows(results)));

        // a.png is older than a2.png and gets checked, while b.mp4 is newer than b2.mp4 and stays
        // unchecked, so in these groups the later-modified file is kept.
        results.findViewById(R.id.btnKeepBest).performClick();
        assertEquals("Delete 2 Files", ((TextView) results.findViewById(R.id.btnDeleteSelected)).getText().toString());
        assertTrue(((CheckBox) row(results, "a.png").findViewById(R.id.chkDelete)).isChecked());
        assertFalse(((CheckBox) row(results, "b.mp4").findViewById(R.id.chkDelete)).isChecked());

        results.findViewById(R.id.btnClear).performClick();
        assertEquals("Delete 0 Files", ((TextView) results.findViewById(R.id.btnDeleteSelected)).getText().toString());

        row(results, "b2.mp4").findViewById(R.id.chkDelete).performClick();
        row(results, "a.png").findViewById(R.id.chkDelete).performClick();
        results.findViewById(R.id.btnDeleteSelected).performClick();
        // The toast's two spaces are part of the text it is matched against.
        waitUntil(() -> ShadowToast.showedToast("Deleted 2  Failed 0"));
        assertFalse(oldA.exists());
        assertFalse(b2.exists());
        assertTrue(newA.exists() && b.exists());
        showLoaded(results);
        // Each group is left with one file, so no group and no row remains after the reload.
        assertEquals(List.of(), rows(results));
    }

    @Test
    public void tappingAFileOpensItInAViewer() throws Exception {
        // Equal bytes make x.png and y.png a group, so the result screen has rows to tap.
        write("x.png", "same", 1L);
        write("y.png", "same", 1L);
        MainActivity main = launch();
        pick(main, storage);
        Activity results = scan(main, R.id.btnScan);

        row(results, "x.png").performClick();
        Intent view = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertEquals("x.png", new File(view.getData().getPath()).getName());
    }
}
