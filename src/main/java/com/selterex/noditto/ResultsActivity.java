/*
 * Lists groups of exact duplicates from the app database, lets the user mark files, and deletes
 * the marked ones. onCreate wires the buttons and the adapter, then loadExactDuplicates reads
 * every item that has a SHA on a background thread, groups them with
 * DuplicateGrouper.groupExactBySha, and flattens each group into one header row followed by its
 * item rows. keepBestInEachGroupExact and the adapter mark rows through their deleteChecked flags.
 * deleteSelected removes the marked files and their database records, then reloads, so the list is
 * rebuilt from what remains. The shown code changes rows only on the UI thread.
 */
package com.selterex.noditto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.widget.Button;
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
import java.util.Map;

public class ResultsActivity extends AppCompatActivity {

    private RecyclerView recycler;

    private Button btnKeepBest;
    private Button btnClear;
    private Button btnDeleteSelected;

    private DuplicateAdapter adapter;
    /**
     * Handed to DuplicateAdapter at creation and refilled in place rather than reassigned, since
     * the field is final.
     */
    private final ArrayList<DuplicateRow> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        recycler = findViewById(R.id.recycler);
        btnKeepBest = findViewById(R.id.btnKeepBest);
        btnClear = findViewById(R.id.btnClear);
        btnDeleteSelected = findViewById(R.id.btnDeleteSelected);

        adapter = new DuplicateAdapter(rows, new DuplicateAdapter.Listener() {
            @Override
            public void onItemClicked(DuplicateRow row) {
                // Header rows, and item rows with no item, ignore clicks.
                if (row.type == DuplicateRow.TYPE_ITEM && row.item != null) {
                    openPreview(row.item.uri, row.item.mimeType);
                }
            }

            @Override
            public void onSelectionChanged() {
                // The label is recomputed from the adapter's count each time rather than tracked
                // here.
                btnDeleteSelected.setText("Delete " + adapter.getSelectedDeleteCount() + " Files");
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        btnKeepBest.setOnClickListener(v -> keepBestInEachGroupExact());
        btnClear.setOnClickListener(v -> adapter.clearSelection());
        btnDeleteSelected.setOnClickListener(v -> deleteSelected());

        loadExactDuplicates();
    }

    private void loadExactDuplicates() {
        new Thread(() -> {
            // The database read runs on a plain thread, and the results reach views only through
            // runOnUiThread below.
            List<MediaItemEntity> items = AppDb.get(getApplicationContext()).mediaDao().getAllWithSha();
            Map<String, List<MediaItemEntity>> groups = DuplicateGrouper.groupExactBySha(items);

            // Built here and swapped in on the UI thread, which lays the list out from rows.
            ArrayList<DuplicateRow> loaded = new ArrayList<>();

            // Numbering follows the map's iteration order. For example, groups of 3 and 2 become
            // rows H, I, I, I, H, I, I.
            int groupNum = 1;
            for (Map.Entry<String, List<MediaItemEntity>> e : groups.entrySet()) {
                List<MediaItemEntity> group = e.getValue();
                loaded.add(DuplicateRow.header("Group " + groupNum + " (" + group.size() + " items)"));
                for (MediaItemEntity mi : group) loaded.add(DuplicateRow.item(mi));
                groupNum++;
            }

            runOnUiThread(() -> {
                rows.clear();
                rows.addAll(loaded);
                adapter.notifyDataSetChanged();
                btnDeleteSelected.setText("Delete " + adapter.getSelectedDeleteCount() + " Files");
                Toast.makeText(this, "Loaded groups: " + groups.size(), Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    private void keepBestInEachGroupExact() {
        // Rule: newest lastModified wins; tie -> larger sizeBytes wins
        int i = 0;
        while (i < rows.size()) {
            DuplicateRow r = rows.get(i);
            // Skips forward to the next header. The items up to the next non-item row form that
            // header's group.
            if (r.type != DuplicateRow.TYPE_HEADER) { i++; continue; }

            int groupStart = i + 1;
            int groupEnd = groupStart;
            while (groupEnd < rows.size() && rows.get(groupEnd).type == DuplicateRow.TYPE_ITEM) groupEnd++;

            int keepIndex = -1;
            long bestLm = -1;
            long bestSz = -1;

            // With rows (lm 100, sz 5), (lm 100, sz 9) and (lm 90, sz 20), the second row wins. It
            // ties the first on lastModified but is larger, and the third row is older.
            for (int j = groupStart; j < groupEnd; j++) {
                DuplicateRow it = rows.get(j);
                // A row with a null item can never be the keeper, so the loop below still checks
                // it. deleteSelected skips it anyway.
                if (it.item == null) continue;

                long lm = it.item.lastModified;
                long sz = it.item.sizeBytes;

                // The keepIndex == -1 test makes the first usable row win outright, so the -1
                // starting values never need to compare against real data.
                boolean better = (keepIndex == -1) || (lm > bestLm) || (lm == bestLm && sz > bestSz);
                if (better) {
                    keepIndex = j;
                    bestLm = lm;
                    bestSz = sz;
                }
            }

            for (int j = groupStart; j < groupEnd; j++) {
                DuplicateRow it = rows.get(j);
                if (it.type == DuplicateRow.TYPE_ITEM) {
                    // If no row in the group had an item, keepIndex stays -1 and every item row is
                    // checked.
                    it.deleteChecked = (j != keepIndex); // delete all except keeper
                }
            }

            // groupEnd already points at the next header or past the end, so no row is visited
            // twice.
            i = groupEnd;
        }

        adapter.notifyDataSetChanged();
        btnDeleteSelected.setText("Delete " + adapter.getSelectedDeleteCount() + " Files");
        Toast.makeText(this, "Selected best file in each group.", Toast.LENGTH_SHORT).show();
    }

    private void deleteSelected() {
        // Collects the URIs on the UI thread, which changes the rows, before any delete runs, so
        // the counts reflect only the rows checked at that moment.
        List<String> toDelete = new ArrayList<>();
        for (DuplicateRow r : rows) {
            if (r.type == DuplicateRow.TYPE_ITEM && r.deleteChecked && r.item != null) {
                toDelete.add(r.item.uri);
            }
        }

        // Each file that is deleted also has its database record removed, so the reload drops it.
        // A file that fails to delete keeps its record and reappears.
        new Thread(() -> {
            int ok = 0;
            int fail = 0;

            for (String uri : toDelete) {
                boolean deleted = deleteByUri(uri);
                if (deleted) { ok++; AppDb.get(getApplicationContext()).mediaDao().deleteByUri(uri); }
                else fail++;
            }

            int finalOk = ok;
            int finalFail = fail;

            // The reload rebuilds rows from the database, which clears every mark that was made
            // before.
            runOnUiThread(() -> {
                Toast.makeText(this, "Deleted " + finalOk + "  Failed " + finalFail, Toast.LENGTH_LONG).show();

                // Reload groups from the database
                loadExactDuplicates();
            });
        }).start();
    }

    /**
     * Three methods are tried in order, and only a thrown exception moves on to the next. If
     * deleteDocument returns false, or DocumentFile.delete returns false, that result is returned
     * immediately. A null DocumentFile falls through to ContentResolver.delete.
     */
    private boolean deleteByUri(String uriStr) {
        Uri uri = Uri.parse(uriStr);

        // 1) Try DocumentsContract delete
        try {
            return DocumentsContract.deleteDocument(getContentResolver(), uri);
        } catch (Exception ignored) {}

        // 2) Try DocumentFile delete
        try {
            DocumentFile df = DocumentFile.fromSingleUri(this, uri);
            if (df != null) return df.delete();
        } catch (Exception ignored) {}

        // 3) Last resort: ContentResolver.delete
        try {
            int n = getContentResolver().delete(uri, null, null);
            // Success means the provider reported at least one row removed.
            return n > 0;
        } catch (Exception ignored) {}

        return false;
    }

    private void openPreview(String uriStr, String mime) {
        try {
            Uri uri = Uri.parse(uriStr);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, (mime == null || mime.isEmpty()) ? "*/*" : mime);
            // Lets the receiving app read this content URI without its own permission.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
        } catch (Exception e) {
            // Catches ActivityNotFoundException when no viewer exists, along with any other
            // failure, such as from parsing.
            Toast.makeText(this, "No app found to preview.", Toast.LENGTH_SHORT).show();
        }
    }
}
