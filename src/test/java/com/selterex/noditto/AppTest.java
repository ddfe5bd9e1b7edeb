package com.selterex.noditto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.selterex.noditto.data.AppDb;
import com.selterex.noditto.stubs.FolderDocumentsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Boots the app as a phone does, with its storage served from a folder of the test's. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The phone's storage. */
    protected File storage;

    /** Drives the activity started last. */
    protected ActivityController<? extends Activity> shown;

    @Before
    public void bootPhone() throws Exception {
        storage = tmp.newFolder("storage");
        FolderDocumentsProvider.serve(storage);
        // A phone creates the manifest's providers when the process starts; Robolectric waits
        // until one is asked for. This one starts WorkManager.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.selterex.noditto.androidx-startup").close();
    }

    /** Statics outlive a test in Robolectric's class loader; a new process starts without them. */
    @After
    public void endProcess() throws Exception {
        WorkManagerImpl.setDelegate(null);
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(AppInitializer.class, "sInstance");
        AppDb db = AppDb.get(RuntimeEnvironment.getApplication());
        db.close();
        clearStatic(AppDb.class, "instance");
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected MainActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selterex.noditto");
        return (MainActivity) open(launch);
    }

    /** Starts the activity an intent names, as the phone does. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shown = Robolectric.buildActivity(cls, intent).setup();
        return shown.get();
    }

    /** Taps Add folder and answers the picker with the folder's tree. */
    protected void pick(MainActivity main, File dir) {
        main.findViewById(R.id.btnAddFolder).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        Intent answer = new Intent().setData(FolderDocumentsProvider.treeUri(dir))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    /** Taps a scan button, waits for the scan to end and opens the screen the app starts. */
    protected Activity scan(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        TextView status = main.findViewById(R.id.txtScanStatus);
        waitUntil(() -> status.getText().toString().equals("Idle"));
        idle();
        assertEquals("Scan complete.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        return showLoaded(open(shadowOf(main).getNextStartedActivity()));
    }

    /** Waits for a result screen's groups to load, as its toast tells. */
    protected Activity showLoaded(Activity screen) {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().matches(".*groups: \\d+"));
        return screen;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The rows a result screen shows: headers as they read, items as "name size". */
    protected static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10_000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.txtHeader);
            out.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.txtName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtSize)).getText());
        }
        return out;
    }

    /**
     * Draws a scene: a 9 x 8 grid of tiles whose gray levels the scene number seeds, brighter by
     * the given amount.
     */
    protected static BufferedImage picture(int scene, int brighter, int width) {
        Random levels = new Random(scene);
        int[] tile = new int[72];
        for (int i = 0; i < 72; i++) tile[i] = 30 + levels.nextInt(190) + brighter;
        BufferedImage img = new BufferedImage(width, width * 8 / 9, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                int c = tile[y * 8 / img.getHeight() * 9 + x * 9 / width];
                img.setRGB(x, y, c << 16 | c << 8 | c * 3 / 4);
            }
        }
        return img;
    }

    protected static void write(BufferedImage img, File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(img, file.getName().substring(file.getName().lastIndexOf('.') + 1), file);
    }

    /** The row of the file with this name. */
    protected static View row(Activity screen, String name) {
        rows(screen);
        RecyclerView list = screen.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txtName);
            if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
