/*
 * Lets the user pick folders through the system document-tree picker, keeps a persistable read
 * grant for each, and collects their URIs in a list. Each scan button sends that list and a mode
 * to ScanWorker as unique work, disables the controls and observes the request's WorkInfo.
 * Progress values from the worker drive the bar and status text. On success a result screen is
 * opened, chosen by the mode the worker reports. The cancel button and every scan share one unique
 * work name, so they act on the same job.
 */
package com.selterex.noditto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * The mode strings are passed to ScanWorker and read back from its output to choose the result
     * screen.
     */
    public static final String MODE_EXACT = "exact";
    public static final String MODE_SIMILAR_IMAGES = "similar_images";
    public static final String MODE_SIMILAR_VIDEOS = "similar_videos";

    private Button btnAddFolder;
    private Button btnScanExact;
    private Button btnScanSimilarImages;
    private Button btnScanSimilarVideos;
    private TextView txtStatus;
    private ProgressBar progress;
    private Button btnCancel;

    /**
     * Holds the chosen tree URIs as strings, deduplicated by exact string match, and passes them
     * to every scan request.
     */
    private final List<String> pickedTreeUris = new ArrayList<>();

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * AndroidX requires.
     */
    private final ActivityResultLauncher<Intent> pickTreeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != RESULT_OK || result.getData() == null) return;

                Uri treeUri = result.getData().getData();
                if (treeUri == null) return;

                // Keeps only the read and write grant bits from the returned intent, the flags
                // that takePersistableUriPermission accepts.
                int takeFlags = (result.getData().getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                // Takes the granted flags, falling back to read-only; any SecurityException is
                // swallowed, so the folder is added even when taking a lasting permission fails.
                try {
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                } catch (SecurityException e) {
                    try {
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException ignored) {}
                }

                String uriStr = treeUri.toString();
                if (!pickedTreeUris.contains(uriStr)) {
                    pickedTreeUris.add(uriStr);
                    Toast.makeText(this, "Folder added", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Folder already added", Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnAddFolder = findViewById(R.id.btnAddFolder);
        btnScanExact = findViewById(R.id.btnScan);
        btnScanSimilarImages = findViewById(R.id.btnScanSimilar);
        btnScanSimilarVideos = findViewById(R.id.btnScanVideos);
        txtStatus = findViewById(R.id.txtScanStatus);
        progress = findViewById(R.id.progressScan);
        btnCancel = findViewById(R.id.btnCancelScan);

        btnAddFolder.setOnClickListener(v -> openFolderPicker());

        btnScanExact.setOnClickListener(v -> startScan(MODE_EXACT));
        btnScanSimilarImages.setOnClickListener(v -> startScan(MODE_SIMILAR_IMAGES));
        btnScanSimilarVideos.setOnClickListener(v -> startScan(MODE_SIMILAR_VIDEOS));

        // Cancels by the unique work name, so it reaches whichever scan is currently enqueued
        // under it.
        btnCancel.setOnClickListener(v -> {
            WorkManager.getInstance(this).cancelUniqueWork("nodito_scan");
            Toast.makeText(this, "Cancelling…", Toast.LENGTH_SHORT).show();
        });

        setIdleUi();
    }

    private void openFolderPicker() {
        // The persistable and prefix grants let files anywhere below the chosen tree be opened
        // later, not just the tree URI itself.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // opcjonalnie
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        pickTreeLauncher.launch(intent);
    }

    private void startScan(String mode) {
        // With no folders there is nothing to scan, so no work is enqueued.
        if (pickedTreeUris.isEmpty()) {
            Toast.makeText(this, "Add at least one folder first.", Toast.LENGTH_SHORT).show();
            return;
        }

        OneTimeWorkRequest request = ScanWorker.buildRequest(pickedTreeUris, mode);

        // REPLACE cancels any scan still queued or running under the same name, so only one scan
        // with this name exists at a time.
        WorkManager.getInstance(this).enqueueUniqueWork(
                "nodito_scan",
                ExistingWorkPolicy.REPLACE,
                request
        );

        setRunningUi(mode);

        // Obserwuj postęp i finał
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId())
                .observe(this, info -> {
                    if (info == null) return;

                    int cur = info.getProgress().getInt(ScanWorker.PROGRESS_CURRENT, 0);
                    int tot = info.getProgress().getInt(ScanWorker.PROGRESS_TOTAL, 0);
                    String stage = info.getProgress().getString(ScanWorker.PROGRESS_STAGE);
                    if (stage == null) stage = "Scanning…";

                    if (info.getState() == WorkInfo.State.RUNNING) {
                        // The bar stays indeterminate until the worker reports a positive total;
                        // for example, cur 40 and tot 200 show "40 / 200" with the bar at one
                        // fifth.
                        if (tot <= 0) {
                            progress.setIndeterminate(true);
                            txtStatus.setText(stage);
                        } else {
                            progress.setIndeterminate(false);
                            progress.setMax(tot);
                            progress.setProgress(cur);
                            txtStatus.setText(stage + "  " + cur + " / " + tot);
                        }
                    }

                    if (info.getState() == WorkInfo.State.SUCCEEDED) {
                        String resultMode = info.getOutputData().getString(ScanWorker.KEY_MODE);
                        // Falls back to the requested mode when the worker's output carries none.
                        if (resultMode == null) resultMode = mode;

                        Toast.makeText(this, "Scan complete.", Toast.LENGTH_SHORT).show();
                        setIdleUi();

                        // Exact mode and any unrecognized mode open ResultsActivity.
                        if (MODE_SIMILAR_VIDEOS.equals(resultMode)) {
                            startActivity(new Intent(this, VideoSimilarityActivity.class));
                        } else if (MODE_SIMILAR_IMAGES.equals(resultMode)) {
                            startActivity(new Intent(this, SimilarityActivity.class));
                        } else {
                            startActivity(new Intent(this, ResultsActivity.class));
                        }

                        return;
                    }

                    if (info.getState() == WorkInfo.State.CANCELLED) {
                        Toast.makeText(this, "Scan cancelled.", Toast.LENGTH_SHORT).show();
                        setIdleUi();
                        return;
                    }

                    if (info.getState() == WorkInfo.State.FAILED) {
                        Toast.makeText(this, "Scan failed (or cancelled).", Toast.LENGTH_SHORT).show();
                        setIdleUi();
                    }
                });
    }

    /**
     * Disables folder and scan buttons so no second scan or folder change can start until a
     * terminal state calls setIdleUi; the start text is replaced by the first progress update.
     */
    private void setRunningUi(String mode) {
        btnAddFolder.setEnabled(false);
        btnScanExact.setEnabled(false);
        btnScanSimilarImages.setEnabled(false);
        btnScanSimilarVideos.setEnabled(false);

        progress.setVisibility(android.view.View.VISIBLE);
        progress.setIndeterminate(true);
        btnCancel.setVisibility(android.view.View.VISIBLE);

        // Komunikat startowy w zależności od trybu (tekst i tak będzie nadpisany progresem)
        if (MODE_SIMILAR_VIDEOS.equals(mode)) {
            txtStatus.setText("Preparing video similarity scan…");
        } else if (MODE_SIMILAR_IMAGES.equals(mode)) {
            txtStatus.setText("Preparing image similarity scan…");
        } else {
            txtStatus.setText("Preparing identical scan…");
        }
    }

    /**
     * Restores the starting state, used after onCreate and after each finished, cancelled or
     * failed scan.
     */
    private void setIdleUi() {
        btnAddFolder.setEnabled(true);
        btnScanExact.setEnabled(true);
        btnScanSimilarImages.setEnabled(true);
        btnScanSimilarVideos.setEnabled(true);

        progress.setVisibility(android.view.View.GONE);
        btnCancel.setVisibility(android.view.View.GONE);
        txtStatus.setText("Idle");
    }
}
