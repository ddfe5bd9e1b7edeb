/*
 * Lists groups of stored images whose dHashes lie within a chosen Hamming distance, and deletes
 * the files the user checks. onCreate wires the list, seek bar and buttons, then calls loadGroups.
 * loadGroups queries and groups on a worker thread and swaps the result into the shared rows list
 * on the UI thread. deleteSelected reads the checked rows on the UI thread, deletes each file and
 * its database row on a worker, then reloads so the deleted files drop out of their groups.
 */
package com.selterex.noditto;

import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selterex.noditto.data.AppDb;
import com.selterex.noditto.data.MediaItemEntity;
import com.selterex.noditto.ui.DuplicateAdapter;
import com.selterex.noditto.ui.DuplicateRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists groups of stored images whose dHashes are similar, and deletes the files the user
 * selects. The image twin of VideoSimilarityActivity, whose delete and preview it shares.
 */
public class SimilarityActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private TextView txtThreshold;
    private SeekBar seekThreshold;
    private Button btnKeepOne;
    private Button btnClear;
    private Button btnDeleteSelected;

    /**
     * Backs the adapter; it is changed only on the UI thread, and the adapter is told of each
     * change.
     */
    private final ArrayList<DuplicateRow> rows = new ArrayList<>();
    private DuplicateAdapter adapter;

    /**
     * Largest accepted Hamming distance between dHashes; the seek bar allows 0..32.
     */
    private int threshold = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similarity);

        recycler = findViewById(R.id.recycler);
        txtThreshold = findViewById(R.id.txtThreshold);
        seekThreshold = findViewById(R.id.seekThreshold);
        btnKeepOne = findViewById(R.id.btnKeepOne);
        btnClear = findViewById(R.id.btnClear);
        btnDeleteSelected = findViewById(R.id.btnDeleteSelected);

        adapter = new DuplicateAdapter(rows, new DuplicateAdapter.Listener() {
            @Override
            public void onItemClicked(DuplicateRow row) {
                // Header rows carry no file, so only item rows that hold an entity open a preview.
                if (row.type == DuplicateRow.TYPE_ITEM && row.item != null) {
                    VideoSimilarityActivity.openPreview(SimilarityActivity.this, row.item.uri, row.item.mimeType);
                }
            }

            @Override
            public void onSelectionChanged() {
                // Keeps the button's count in step with every checkbox change.
                btnDeleteSelected.setText("Delete " + adapter.getSelectedDeleteCount() + " Files");
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        seekThreshold.setMax(32);
        // Set before the listener below is attached, so this first value starts no regroup.
        seekThreshold.setProgress(threshold);
        txtThreshold.setText("Similarity threshold: " + threshold);

        seekThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                threshold = progress;
                txtThreshold.setText("Similarity threshold: " + threshold);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            // Regrouping waits for the finger to lift, so a drag runs one query and grouping
            // instead of one per step; only the label follows the drag.
            @Override public void onStopTrackingTouch(SeekBar seekBar) { loadGroups(); }
        });

        btnKeepOne.setOnClickListener(v -> adapter.selectAllButFirstInEachGroup());
        btnClear.setOnClickListener(v -> adapter.clearSelection());
        btnDeleteSelected.setOnClickListener(v -> deleteSelected());

        loadGroups();
    }

    private void loadGroups() {
        new Thread(() -> {
            // Room refuses main-thread queries unless the builder allows them, and AppDb's builder
            // does not, so the read and the grouping run on this worker.
            List<MediaItemEntity> images = AppDb.get(getApplicationContext()).mediaDao().getAllWithDhash();

            // threshold is read once here; a later seek-bar release starts another load with the
            // new value.
            List<List<MediaItemEntity>> groups = DuplicateGrouper.groupSimilarImages(images, threshold);

            // Built here and swapped in on the UI thread, which lays the list out from rows.
            ArrayList<DuplicateRow> loaded = new ArrayList<>();
            // Groups are numbered from 1 in the order the grouper returns them; 3 images at
            // threshold 8 give the header "Similar Images 1 (3 items, ≤ 8)".
            int gid = 1;
            for (List<MediaItemEntity> g : groups) {
                loaded.add(DuplicateRow.header("Similar Images " + gid + " (" + g.size() + " items, \u2264 " + threshold + ")"));
                for (MediaItemEntity it : g) loaded.add(DuplicateRow.item(it));
                gid++;
            }

            runOnUiThread(() -> {
                rows.clear();
                rows.addAll(loaded);
                adapter.notifyDataSetChanged();
                // Recomputed because the rows were just replaced.
                btnDeleteSelected.setText("Delete " + adapter.getSelectedDeleteCount() + " Files");
                // Shown after every load, including the one after a delete; the tests wait for its
                // "groups: N" ending.
                Toast.makeText(this, "Image groups: " + groups.size(), Toast.LENGTH_SHORT).show();
            });
        }).start();
    }

    private void deleteSelected() {
        // Collected on the UI thread, which changes the rows.
        ArrayList<String> uris = new ArrayList<>();
        for (DuplicateRow r : rows) {
            if (r.type == DuplicateRow.TYPE_ITEM && r.deleteChecked && r.item != null) {
                uris.add(r.item.uri);
            }
        }

        new Thread(() -> {
            int ok = 0, fail = 0;
            for (String u : uris) {
                boolean deleted = VideoSimilarityActivity.deleteByUri(this, u);
                // The database row is removed only when the file delete succeeded, so a file that
                // fails stays listed after the reload; 3 checked files, one of which cannot be
                // deleted, give "Deleted 2  Failed 1".
                if (deleted) { ok++; AppDb.get(getApplicationContext()).mediaDao().deleteByUri(u); } else fail++;
            }

            // Copied into final locals because the lambda below may capture only effectively final
            // variables.
            int finalOk = ok;
            int finalFail = fail;
            runOnUiThread(() -> {
                Toast.makeText(this, "Deleted " + finalOk + "  Failed " + finalFail, Toast.LENGTH_LONG).show();
                // Regroups from the database without the removed rows; the tests show that Keep
                // one followed by a delete leaves the list empty.
                loadGroups();
            });
        }).start();
    }
}
