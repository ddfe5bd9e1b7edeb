/*
 * Shows stored videos grouped by signature similarity and lets the user pick and delete
 * duplicates. loadGroups reads entities that have a video signature on a worker thread and groups
 * them with DuplicateGrouper under the current threshold and DURATION_TOL_MS. It then flattens the
 * groups into header and item rows and swaps them into rows on the UI thread. The seek bar sets
 * the threshold and reloads when released. deleteSelected removes the chosen files and their
 * database records, then reloads.
 */
package com.selterex.noditto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selterex.noditto.data.AppDb;
import com.selterex.noditto.data.MediaItemEntity;
import com.selterex.noditto.ui.DuplicateAdapter;
import com.selterex.noditto.ui.DuplicateRow;

import java.util.ArrayList;
import java.util.List;

public class VideoSimilarityActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private TextView txtThreshold;
    private SeekBar seekThreshold;
    private Button btnKeepOne;
    private Button btnClear;
    private Button btnDeleteSelected;

    /**
     * Shared with the adapter; its contents are replaced only inside runOnUiThread.
     */
    private final ArrayList<DuplicateRow> rows = new ArrayList<>();
    private DuplicateAdapter adapter;

    /**
     * Seek bar value in 0..32, read by the worker thread when loadGroups groups the videos.
     */
    private int threshold = 10;

    /**
     * Duration tolerance in milliseconds, handed to DuplicateGrouper alongside the threshold.
     */
    private static final long DURATION_TOL_MS = 2000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_similarity);

        recycler = findViewById(R.id.recycler);
        txtThreshold = findViewById(R.id.txtThreshold);
        seekThreshold = findViewById(R.id.seekThreshold);
        btnKeepOne = findViewById(R.id.btnKeepOne);
        btnClear = findViewById(R.id.btnClear);
        btnDeleteSelected = findViewById(R.id.btnDeleteSelected);

        adapter = new DuplicateAdapter(rows, new DuplicateAdapter.Listener() {
            @Override
            public void onItemClicked(DuplicateRow row) {
                // Only item rows that carry an entity open a preview.
                if (row.type == DuplicateRow.TYPE_ITEM && row.item != null) {
                    openPreview(VideoSimilarityActivity.this, row.item.uri, row.item.mimeType);
                }
            }

            @Override
            public void onSelectionChanged() {
                // Keeps the delete button's count in step with each checkbox change.
                btnDeleteSelected.setText("Delete " + adapter.getSelectedDeleteCount() + " Files");
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // The change listener is attached only after setProgress, so the label is set by hand
        // here.
        seekThreshold.setMax(32);
        seekThreshold.setProgress(threshold);
        txtThreshold.setText("Video similarity threshold: " + threshold);

        seekThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                threshold = progress;
                txtThreshold.setText("Video similarity threshold: " + threshold);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            // Progress changes only update the label; regrouping runs once, when the drag ends.
            @Override public void onStopTrackingTouch(SeekBar seekBar) { loadGroups(); }
        });

        // These buttons only change the adapter's checks; nothing is deleted until
        // btnDeleteSelected is pressed.
        btnKeepOne.setOnClickListener(v -> adapter.selectAllButFirstInEachGroup());
        btnClear.setOnClickListener(v -> adapter.clearSelection());
        btnDeleteSelected.setOnClickListener(v -> deleteSelected());

        loadGroups();
    }

    private void loadGroups() {
        // Each call starts its own thread, so overlapping reloads each post a result and the last
        // one to finish is what stays shown.
        new Thread(() -> {
            AppDb db = AppDb.get(getApplicationContext());
            List<MediaItemEntity> videos = db.mediaDao().getAllWithVideoSig();

            List<List<MediaItemEntity>> groups = DuplicateGrouper.groupSimilarVideos(videos, threshold, DURATION_TOL_MS);

            // Built here and swapped in on the UI thread, which lays the list out from rows.
            ArrayList<DuplicateRow> loaded = new ArrayList<>();
            int gid = 1;
            for (List<MediaItemEntity> g : groups) {
                // Group numbers start at 1, and the header shows the size and threshold used, e.g.
                // "Similar Videos 1 (3 items, ≤ 10)".
                loaded.add(DuplicateRow.header("Similar Videos " + gid + " (" + g.size() + " items, \u2264 " + threshold + ")"));
                for (MediaItemEntity it : g) loaded.add(DuplicateRow.item(it));
                gid++;
            }

            runOnUiThread(() -> {
                rows.clear();
                rows.addAll(loaded);
                adapter.notifyDataSetChanged();
                // The count is recomputed against the newly loaded rows.
                btnDeleteSelected.setText("Delete " + adapter.getSelectedDeleteCount() + " Files");
                Toast.makeText(this, "Video groups: " + groups.size(), Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    private void deleteSelected() {
        // URIs are collected first, on the UI thread that changes the rows, so the deletions do
        // not depend on later row changes.
        ArrayList<String> uris = new ArrayList<>();
        for (DuplicateRow r : rows) {
            if (r.type == DuplicateRow.TYPE_ITEM && r.deleteChecked && r.item != null) {
                uris.add(r.item.uri);
            }
        }

        new Thread(() -> {
            int ok = 0, fail = 0;
            for (String u : uris) {
                // The database record is removed only after the file was deleted, so files that
                // fail to delete stay listed.
                boolean deleted = deleteByUri(this, u);
                if (deleted) { ok++; AppDb.get(getApplicationContext()).mediaDao().deleteByUri(u); } else fail++;
            }

            int finalOk = ok;
            int finalFail = fail;
            runOnUiThread(() -> {
                Toast.makeText(this, "Deleted " + finalOk + "  Failed " + finalFail, Toast.LENGTH_LONG).show();
                // Reloading regroups whatever remains in the database.
                loadGroups();
            });
        }).start();
    }

    /**
     * Tries three deletion routes in turn, and a later route runs only if the earlier one threw or
     * fromSingleUri gave null. A plain false from deleteDocument is therefore returned as is, and
     * false also results when every route fails.
     */
    static boolean deleteByUri(Context ctx, String uriStr) {
        Uri uri = Uri.parse(uriStr);

        try {
            return DocumentsContract.deleteDocument(ctx.getContentResolver(), uri);
        } catch (Exception ignored) { }

        try {
            DocumentFile df = DocumentFile.fromSingleUri(ctx, uri);
            if (df != null) return df.delete();
        } catch (Exception ignored) { }

        try {
            // rows counts removed entries; zero means nothing matched the URI.
            int rows = ctx.getContentResolver().delete(uri, null, null);
            return rows > 0;
        } catch (Exception ignored) { }

        return false;
    }

    static void openPreview(Context ctx, String uriStr, String mime) {
        try {
            Uri uri = Uri.parse(uriStr);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // A missing or empty MIME type falls back to a wildcard so that any viewer may match.
            i.setDataAndType(uri, (mime == null || mime.isEmpty()) ? "*/*" : mime);
            // Lets the receiving app read the URI through this app's access.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(i);
        } catch (Exception ex) {
            // startActivity throws when no activity handles the intent; any failure in this method
            // shows the same toast.
            Toast.makeText(ctx, "No app found to preview.", Toast.LENGTH_SHORT).show();
        }
    }
}
