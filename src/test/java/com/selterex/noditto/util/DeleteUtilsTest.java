/*
 * Checks that DeleteUtils.deleteByUri answers true only when the content resolver reports a
 * deleted row, using a provider that maps each URI's last path segment to a file in a temporary
 * folder.
 */
package com.selterex.noditto.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteUtilsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A provider whose rows are the files of a folder. */
    public static class FilesProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets it before
         * registering the provider.
         */
        static File dir;
        @Override public int delete(Uri uri, String selection, String[] args) {
            // Reports one row when the file is deleted and none when it is absent, which the
            // second call relies on.
            return new File(dir, uri.getLastPathSegment()).delete() ? 1 : 0;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void trueOnlyWhenTheResolverDeletesARow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FilesProvider.dir = tmp.getRoot();
        File file = tmp.newFile("a.png");
        Robolectric.setupContentProvider(FilesProvider.class, "files");

        assertTrue(DeleteUtils.deleteByUri(app, "content://files/a.png"));
        assertFalse(file.exists());
        assertFalse(DeleteUtils.deleteByUri(app, "content://files/a.png"));   // no row left
        // Even then deleteByUri returns false instead of throwing.
        assertFalse(DeleteUtils.deleteByUri(app, "content://files"));         // the provider throws
    }
}
