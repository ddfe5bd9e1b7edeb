/*
 * Drives the main screen through the launcher intent and checks the idle state, the folder picker
 * and its persisted grant, and how a scan starts, cancels and survives a rotation. Results are
 * read from the views, from the latest toast and from WorkManager's record of unique work.
 */
package com.selterex.noditto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.UriPermission;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.selterex.noditto.stubs.FolderDocumentsProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class MainActivityTest extends AppTest {

    /**
     * Reads the status line, which reads "Idle" whenever no scan runs.
     */
    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtScanStatus)).getText().toString();
    }

    @Test
    public void launcherOpensIdleMainScreen() throws Exception {
        MainActivity main = launch();

        assertEquals("Idle", status(main));
        assertEquals(View.GONE, main.findViewById(R.id.progressScan).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnCancelScan).getVisibility());
        // All four action buttons must be usable before any folder exists.
        for (int id : new int[]{R.id.btnAddFolder, R.id.btnScan, R.id.btnScanSimilar, R.id.btnScanVideos}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
    }

    @Test
    public void scanWithNoFolderAsksForOneAndStartsNothing() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.btnScan).performClick();

        assertEquals("Add at least one folder first.", ShadowToast.getTextOfLatestToast());
        assertEquals("Idle", status(main));
        // No work under the unique name "nodito_scan" means the click enqueued nothing.
        assertTrue(WorkManager.getInstance(main).getWorkInfosForUniqueWork("nodito_scan").get().isEmpty());
    }

    @Test
    public void pickedFolderIsKeptOnceWithItsGrant() throws Exception {
        MainActivity main = launch();
        pick(main, storage);
        assertEquals("Folder added", ShadowToast.getTextOfLatestToast());
        // The picked tree's grant is kept across restarts with both read and write, which deleting
        // files later needs.
        UriPermission grant = main.getContentResolver().getPersistedUriPermissions().get(0);
        assertEquals(FolderDocumentsProvider.treeUri(storage), grant.getUri());
        assertTrue(grant.isReadPermission() && grant.isWritePermission());

        // Picking the same tree again is refused with a toast rather than stored twice.
        pick(main, storage);
        assertEquals("Folder already added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsTheScan() throws Exception {
        // One file, so the scan has something to work on and is still running when cancel is
        // tapped.
        Files.writeString(storage.toPath().resolve("a.png"), "a");
        MainActivity main = launch();
        pick(main, storage);
        main.findViewById(R.id.btnScan).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnCancelScan).getVisibility());
        // Checked right after the click, while the work is only being prepared.
        assertEquals("Preparing identical scan…", status(main));

        main.findViewById(R.id.btnCancelScan).performClick();
        // Cancelling ends on a worker thread, so the test polls until the status returns to
        // "Idle".
        waitUntil(() -> status(main).equals("Idle"));
        assertEquals("Scan cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.btnCancelScan).getVisibility());
        assertTrue(main.findViewById(R.id.btnScan).isEnabled());
    }

    @Test
    public void scanRunningThroughARotationStillOpensItsResults() throws Exception {
        Files.writeString(storage.toPath().resolve("a.png"), "a");
        MainActivity main = launch();
        pick(main, storage);
        main.findViewById(R.id.btnScan).performClick();
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Recreates the activity while the scan runs in the background.
        shown.configurationChange(turned);

        // After the change the controller holds the new activity, which must still learn that the
        // scan finished and open its results.
        MainActivity now = (MainActivity) shown.get();
        waitUntil(() -> status(now).equals("Idle"));
        assertEquals("Scan complete.", ShadowToast.getTextOfLatestToast());
        assertEquals(ResultsActivity.class.getName(),
                shadowOf(now).getNextStartedActivity().getComponent().getClassName());
    }
}
