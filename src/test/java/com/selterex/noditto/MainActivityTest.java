package com.selterex.noditto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtScanStatus)).getText().toString();
    }

    @Test
    public void launcherOpensIdleMainScreen() throws Exception {
        MainActivity main = launch();

        assertEquals("Idle", status(main));
        assertEquals(View.GONE, main.findViewById(R.id.progressScan).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnCancelScan).getVisibility());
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
        assertTrue(WorkManager.getInstance(main).getWorkInfosForUniqueWork("nodito_scan").get().isEmpty());
    }
}
