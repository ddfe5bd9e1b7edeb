/*
 * Builds video files whose durations and frames the metadata retriever hands back, then checks
 * that the fingerprint depends on length and that the similar-video scan groups by scene order and
 * regroups at a lower threshold. Keep one and delete then remove one file of the remaining pair.
 */
package com.selterex.noditto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selterex.noditto.stubs.FolderDocumentsProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

public class VideoSimilarityActivityTest extends AppTest {

    /**
     * Writes a video file and feeds the phone's decoder stand-in with its duration (null: unknown)
     * and a frame for every millisecond, showing the pictures one after another for equal times.
     */
    private Uri video(String name, Long durationMs, BufferedImage... scenes) throws Exception {
        // Three bytes suffice because the frames and duration come from the retriever, not from
        // the file.
        Files.write(storage.toPath().resolve(name), new byte[]{1, 2, 3});
        // The document id "root/" plus the name matches how the scan names files in the picked
        // tree, so the scan's URIs find these frames.
        String uri = DocumentsContract.buildDocumentUriUsingTree(
                FolderDocumentsProvider.treeUri(storage), "root/" + name).toString();
        // Without a duration no metadata is registered, yet frames still span 9,000 ms.
        long ms = durationMs == null ? 9_000 : durationMs;
        if (durationMs != null) {
            ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        }
        for (int s = 0; s < scenes.length; s++) {
            BufferedImage img = scenes[s];
            // picture(…, 90) is 90 by 80, so the whole image fills the frame.
            Bitmap frame = Bitmap.createBitmap(img.getRGB(0, 0, 90, 80, null, 0, 90), 90, 80, Bitmap.Config.ARGB_8888);
            // Each scene covers an equal slice of the timeline, with times passed in microseconds;
            // 10,000 ms over 3 scenes gives frames for 0 to 3,332, 3,333 to 6,665 and 6,666 to
            // 9,999 ms.
            for (long t = s * ms / scenes.length; t < (s + 1) * ms / scenes.length; t++) {
                ShadowMediaMetadataRetriever.addFrame(uri, t * 1000, frame);
            }
        }
        return Uri.parse(uri);
    }

    @Test
    public void lengthChangesTheSignatureWhenAnEvenNumberOfFramesIsUsed() throws Exception {
        BufferedImage a = picture(1, 0, 90), black = new BufferedImage(90, 80, BufferedImage.TYPE_INT_RGB);
        // The first of nine samples falls on the black tenth and is skipped; eight are used.
        BufferedImage[] scenes = {black, a, a, a, a, a, a, a, a, a};
        Context app = RuntimeEnvironment.getApplication();
        // The two files have the same scenes in the same proportions and differ only in length, so
        // any difference in signature comes from the length.
        VideoFingerprinter.Result shorter = VideoFingerprinter.fingerprint(app, video("s.mp4", 10_000L, scenes));
        VideoFingerprinter.Result longer = VideoFingerprinter.fingerprint(app, video("l.mp4", 20_000L, scenes));

        assertNotEquals(0L, shorter.signature64);
        assertNotEquals(shorter.signature64, longer.signature64);
    }

    @Test
    public void similarVideosScanGroupsSameScenes() throws Exception {
        BufferedImage a = picture(1, 0, 90), b = picture(2, 0, 90), c = picture(3, 0, 90);
        BufferedImage cEdited = picture(3, 0, 90);
        cEdited.createGraphics().fillRect(0, 0, 90, 10);
        // v1, v2 and v3 fall within 700 ms of each other, and other.mp4 has matching length but
        // different scenes.
        video("v1.mp4", 10_200L, a, b, c);
        video("v2.mp4", 10_900L, a, b, c);
        // Each scene lasts twice as long but keeps the timing of v1, so only the edited last sixth
        // differs.
        video("v3.mp4", 10_500L, a, a, b, b, c, cEdited);   // the last sixth edited
        video("other.mp4", 10_400L, picture(4, 0, 90), picture(5, 0, 90), picture(6, 0, 90));
        video("unknown.mp4", null, a, b, c);
        MainActivity main = launch();
        pick(main, storage);
        Activity screen = scan(main, R.id.btnScanVideos);

        List<String> rows = rows(screen);
        // At the default threshold of 10, v3 joins v1 and v2, while other.mp4 and unknown.mp4 stay
        // out of the group.
        assertEquals("Similar Videos 1 (3 items, \u2264 10)", rows.get(0));
        assertEquals(Set.of("v1.mp4 3 B", "v2.mp4 3 B", "v3.mp4 3 B"), Set.copyOf(rows.subList(1, 4)));

        SeekBar seek = screen.findViewById(R.id.seekThreshold);
        // Cleared so showLoaded waits for the regroup's toast instead of the earlier one.
        ShadowToast.reset();
        seek.setProgress(5);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        showLoaded(screen);
        rows = rows(screen);
        // Lowering the threshold to 5 drops v3, whose edited sixth puts it further away.
        assertEquals("Similar Videos 1 (2 items, \u2264 5)", rows.get(0));
        assertEquals(Set.of("v1.mp4 3 B", "v2.mp4 3 B"), Set.copyOf(rows.subList(1, 3)));

        row(screen, "v1.mp4").performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());

        TextView delete = screen.findViewById(R.id.btnDeleteSelected);
        screen.findViewById(R.id.btnKeepOne).performClick();
        screen.findViewById(R.id.btnClear).performClick();
        assertEquals("Delete 0 Files", delete.getText().toString());
        screen.findViewById(R.id.btnKeepOne).performClick();
        assertEquals("Delete 1 Files", delete.getText().toString());
        delete.performClick();
        waitUntil(() -> ShadowToast.showedToast("Deleted 1  Failed 0"));
        showLoaded(screen);
        assertEquals(List.of(), rows(screen));
        // Taken from the rows before the delete: the second item of the pair is the one Keep one
        // checked.
        String second = rows.get(2).substring(0, rows.get(2).indexOf(' '));
        assertFalse(new File(storage, second).exists());
        // Five files were written and one was deleted.
        assertEquals(4, storage.list().length);
    }
}
