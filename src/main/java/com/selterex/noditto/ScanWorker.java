/*
 * Runs a background scan of one or more user-picked document trees, then fills in per-mode
 * similarity or hash data for the found media and stores the list in the database. doWork clears
 * the media table and walks each tree breadth-first through scanTree. Two seen-key sets are shared
 * across all trees, so a file reached through overlapping selections yields one entry. It then
 * computes image difference hashes, video fingerprints, or SHA-256 digests for files that share a
 * byte size, and upserts everything at once. Progress is published as stage text with
 * current/total counts, where a total of 0 means no count is known yet.
 */
package com.selterex.noditto;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.selterex.noditto.data.AppDb;
import com.selterex.noditto.data.MediaItemEntity;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanWorker extends Worker {

    /**
     * Serves as the key for the mode in both the input data and the success output, so observers
     * can read back which mode produced the stored results.
     */
    public static final String KEY_MODE = "mode";
    public static final String PROGRESS_STAGE = "progress_stage";
    public static final String PROGRESS_CURRENT = "progress_current";
    public static final String PROGRESS_TOTAL = "progress_total";

    private static final String KEY_TREES = "treeUris";

    public ScanWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Mode may be null here; doWork then falls back to exact mode.
     */
    public static OneTimeWorkRequest buildRequest(List<String> treeUris, String mode) {
        androidx.work.Data input = new androidx.work.Data.Builder()
                .putStringArray(KEY_TREES, treeUris.toArray(new String[0]))
                .putString(KEY_MODE, mode)
                .build();

        return new OneTimeWorkRequest.Builder(ScanWorker.class)
                .setInputData(input)
                .build();
    }

    /**
     * Builds "authority|documentId", so the same document reached through two different tree URIs
     * maps to one key. If the URI has no document id and the call throws, the full URI string is
     * used instead.
     */
    private String stableDocKey(Uri docUri) {
        try {
            String authority = docUri.getAuthority();
            String docId = DocumentsContract.getDocumentId(docUri);
            return (authority == null ? "" : authority) + "|" + (docId == null ? "" : docId);
        } catch (Exception e) {
            return docUri.toString();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        String[] treeUris = getInputData().getStringArray(KEY_TREES);
        String mode = getInputData().getString(KEY_MODE);

        // With no trees the work fails before the table is cleared or any progress is posted.
        if (treeUris == null || treeUris.length == 0) {
            return Result.failure();
        }
        if (mode == null) {
            mode = MainActivity.MODE_EXACT;
        }

        // De-dupe sets to avoid duplicates from overlapping tree selections.
        Set<String> seenDocKeys = new HashSet<>();
        // Catches repeats that get different document keys but have the same parent directory,
        // name, size and modification time.
        Set<String> seenSoftKeys = new HashSet<>();

        AppDb db = AppDb.get(getApplicationContext());
        // The table is cleared before scanning, so the stored rows come only from this run; a stop
        // after this point leaves the table empty.
        db.mediaDao().clearAll();

        setProg("Listing files…", 0, 0);

        List<MediaItemEntity> allFound = new ArrayList<>();

        for (String treeUriStr : treeUris) {
            if (isStopped()) return Result.failure();

            Uri treeUri = Uri.parse(treeUriStr);
            DocumentFile treeDoc = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
            // Unreadable or unresolvable trees are skipped without error; if every tree is
            // skipped, the work still succeeds and saves an empty list.
            if (treeDoc == null || !treeDoc.canRead()) continue;

            // Any mode other than the two similarity modes, including the exact default, scans
            // with the broad media filter.
            if (MainActivity.MODE_SIMILAR_IMAGES.equals(mode)) {
                allFound.addAll(scanTree(treeDoc, ScanKind.IMAGES_ONLY, seenDocKeys, seenSoftKeys));
            } else if (MainActivity.MODE_SIMILAR_VIDEOS.equals(mode)) {
                allFound.addAll(scanTree(treeDoc, ScanKind.VIDEOS_ONLY, seenDocKeys, seenSoftKeys));
            } else {
                allFound.addAll(scanTree(treeDoc, ScanKind.MEDIA_ONLY, seenDocKeys, seenSoftKeys));
            }
        }

        if (isStopped()) return Result.failure();

        if (MainActivity.MODE_SIMILAR_IMAGES.equals(mode)) {
            // Images are counted first so progress has a fixed denominator.
            int imagesTotal = countMimePrefix(allFound, "image/");
            setProg("Computing image similarity…", 0, imagesTotal);

            int done = 0;
            for (MediaItemEntity item : allFound) {
                if (isStopped()) return Result.failure();

                if (item.mimeType != null && item.mimeType.startsWith("image/")) {
                    item.dhash = ImageDHash.computeDHash(
                            getApplicationContext(),
                            Uri.parse(item.uri)
                    );
                    done++;

                    // Reports every fifth image and the last one; with 12 images it posts 5, 10
                    // and 12.
                    if (done % 5 == 0 || done == imagesTotal) {
                        setProg("Computing image similarity…", done, imagesTotal);
                    }
                }
            }
        } else if (MainActivity.MODE_SIMILAR_VIDEOS.equals(mode)) {
            int videosTotal = countMimePrefix(allFound, "video/");
            setProg("Computing video similarity…", 0, videosTotal);

            int done = 0;
            for (MediaItemEntity item : allFound) {
                if (isStopped()) return Result.failure();

                if (item.mimeType != null && item.mimeType.startsWith("video/")) {
                    try {
                        VideoFingerprinter.Result fp =
                                VideoFingerprinter.fingerprint(getApplicationContext(), Uri.parse(item.uri));
                        item.durationMs = fp.durationMs;
                        // A zero signature is stored as null, and a failed fingerprint stores
                        // duration 0 with no signature.
                        item.videoSig = (fp.signature64 == 0L) ? null : fp.signature64;
                    } catch (Exception ignored) {
                        item.durationMs = 0L;
                        item.videoSig = null;
                    }

                    done++;
                    setProg("Computing video similarity…", done, videosTotal);
                }
            }
        } else {
            // Posted with a zero total while files are grouped by size, before the candidate count
            // is known.
            setProg("Finding identical candidates…", 0, 0);
            runExactDuplicatePassWithProgress(allFound);
        }

        if (isStopped()) return Result.failure();

        setProg("Saving results…", 0, 0);
        db.mediaDao().upsertAll(allFound);

        return Result.success(new androidx.work.Data.Builder()
                .putString(KEY_MODE, mode)
                .build());
    }

    private enum ScanKind { MEDIA_ONLY, IMAGES_ONLY, VIDEOS_ONLY }

    /**
     * Scan a tree and return entities. Duplicate protection uses seen sets.
     */
    private List<MediaItemEntity> scanTree(DocumentFile treeRoot,
                                          ScanKind kind,
                                          Set<String> seenDocKeys,
                                          Set<String> seenSoftKeys) {

        // Subdirectories are appended to the tail, so each directory level is listed before the
        // next.
        ArrayDeque<DocumentFile> queue = new ArrayDeque<>();
        queue.add(treeRoot);

        List<MediaItemEntity> found = new ArrayList<>();

        while (!queue.isEmpty()) {
            // A stop only breaks out of the loop and the partial list is returned; doWork then
            // sees isStopped and fails.
            if (isStopped()) break;

            DocumentFile dir = queue.removeFirst();
            DocumentFile[] files = dir.listFiles();
            if (files == null) continue;

            // Computed once per directory and reused in every child's soft key.
            String dirKey = stableDocKey(dir.getUri());

            for (DocumentFile f : files) {
                if (isStopped()) break;

                // Directories are queued without any de-dupe; only files are filtered by the seen
                // sets.
                if (f.isDirectory()) {
                    queue.add(f);
                    continue;
                }
                if (!f.isFile() || !f.canRead()) continue;

                String docKey = stableDocKey(f.getUri());
                // The document key is recorded before the type filter, so a file rejected here is
                // not reconsidered when it appears in a later tree.
                if (seenDocKeys.contains(docKey)) continue;
                seenDocKeys.add(docKey);

                String docName = (f.getName() == null) ? "" : f.getName();

                // The type is taken from the content resolver, then from the document itself, then
                // guessed from the name when it is still missing or the generic binary type.
                String mime = null;
                try {
                    mime = getApplicationContext().getContentResolver().getType(f.getUri());
                } catch (Exception ignored) {}
                if (mime == null || mime.isEmpty()) mime = f.getType();
                if (mime == null || mime.isEmpty() || "application/octet-stream".equalsIgnoreCase(mime)) {
                    mime = guessMimeFromName(docName);
                }

                boolean isImage = mime != null && mime.startsWith("image/");
                boolean isVideo = mime != null && mime.startsWith("video/");
                boolean isAudio = mime != null && mime.startsWith("audio/");

                if (kind == ScanKind.IMAGES_ONLY && !isImage) continue;
                if (kind == ScanKind.VIDEOS_ONLY && !isVideo) continue;
                // The extension check admits files whose reported type is some other non-media
                // type, e.g. "text/plain" named clip.mp4.
                if (kind == ScanKind.MEDIA_ONLY) {
                    if (!isImage && !isVideo && !isAudio && !isCommonMediaExtension(docName)) continue;
                }

                long size = f.length();
                long mtime = f.lastModified();
                // For example, "d|a.jpg|2048|500" for a 2048-byte a.jpg modified at 500 ms in
                // directory key d.
                String softKey = dirKey + "|" + docName + "|" + size + "|" + mtime;
                if (seenSoftKeys.contains(softKey)) continue;
                seenSoftKeys.add(softKey);

                MediaItemEntity e = new MediaItemEntity();
                e.uri = f.getUri().toString();
                e.displayName = docName;
                // The stored type is never null; an empty string stands for unknown.
                e.mimeType = (mime == null) ? "" : mime;
                e.sizeBytes = size;
                e.lastModified = mtime;
                found.add(e);
            }
        }

        return found;
    }

    /**
     * Only files that share an exact byte size with another file can be identical, so only those
     * are read and hashed. Sizes of zero or less are never grouped or hashed.
     */
    private void runExactDuplicatePassWithProgress(List<MediaItemEntity> all) {
        Map<Long, List<MediaItemEntity>> bySize = new HashMap<>();
        for (MediaItemEntity e : all) {
            if (isStopped()) return;
            if (e.sizeBytes <= 0) continue;
            bySize.computeIfAbsent(e.sizeBytes, k -> new ArrayList<>()).add(e);
        }

        Set<String> candidateUris = new HashSet<>();
        for (Map.Entry<Long, List<MediaItemEntity>> en : bySize.entrySet()) {
            if (isStopped()) return;
            // Sizes 100, 100 and 200 give two candidates; the lone 200-byte file is not hashed.
            if (en.getValue().size() <= 1) continue;
            for (MediaItemEntity e : en.getValue()) candidateUris.add(e.uri);
        }

        // The total counts distinct URIs, matching how the hashing loop below matches candidates.
        int total = candidateUris.size();
        setProg("Hashing identical candidates…", 0, total);

        int done = 0;
        // Walks the full list rather than the groups, so the hash is written straight into each
        // entity that will be saved.
        for (MediaItemEntity e : all) {
            if (isStopped()) return;
            if (!candidateUris.contains(e.uri)) continue;

            e.sha256 = computeSha256ForUri(Uri.parse(e.uri));
            done++;

            // Reports every second hashed file and the last one.
            if (done % 2 == 0 || done == total) {
                setProg("Hashing identical candidates…", done, total);
            }
        }
    }

    private int countMimePrefix(List<MediaItemEntity> all, String prefix) {
        int n = 0;
        for (MediaItemEntity e : all) {
            if (e.mimeType != null && e.mimeType.startsWith(prefix)) n++;
        }
        return n;
    }

    /**
     * Posting is asynchronous and its result is not awaited, so updates are fire-and-forget.
     */
    private void setProg(String stage, int current, int total) {
        setProgressAsync(new androidx.work.Data.Builder()
                .putString(PROGRESS_STAGE, stage)
                .putInt(PROGRESS_CURRENT, current)
                .putInt(PROGRESS_TOTAL, total)
                .build());
    }

    /**
     * Matching ignores case, so "IMG.JPG" becomes image/jpeg. An unknown extension yields the
     * generic binary type, which the image-only and video-only filters then reject.
     */
    private String guessMimeFromName(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mkv")) return "video/x-matroska";
        if (n.endsWith(".webm")) return "video/webm";
        if (n.endsWith(".mov")) return "video/quicktime";
        if (n.endsWith(".avi")) return "video/x-msvideo";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".m4a")) return "audio/mp4";
        if (n.endsWith(".flac")) return "audio/flac";
        return "application/octet-stream";
    }

    /**
     * Uses the same extension list as guessMimeFromName.
     */
    private boolean isCommonMediaExtension(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".mp4") || n.endsWith(".mkv") || n.endsWith(".webm") || n.endsWith(".mov") || n.endsWith(".avi")
                || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".webp")
                || n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".m4a") || n.endsWith(".flac");
    }

    /**
     * A stream that cannot be opened and a read that fails both give an empty string, and that
     * empty value is what gets stored as the entity's hash.
     */
    private String computeSha256ForUri(Uri fileUri) {
        try (InputStream in = getApplicationContext().getContentResolver().openInputStream(fileUri)) {
            if (in == null) return "";
            return FileHasher.sha256Hex(in);
        } catch (Exception e) {
            return "";
        }
    }
}
