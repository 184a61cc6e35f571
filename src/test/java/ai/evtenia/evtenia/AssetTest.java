/*
 * Tests Asset's camera-roll saving and gallery picking under Robolectric. Each test launches the
 * game afresh, and Asset reports its results through a callback that appends to reported.
 */
package ai.evtenia.evtenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    private ActivityController<? extends Activity> game;
    private Activity activity;
    private final List<String> reported = new ArrayList<>();

    @Before
    public void start() throws Exception {
        game = GameStart.launch();
        activity = game.get();
    }

    @Test
    public void saveToCameraRollStoresImagesAndVideos() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.png");
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        File other = new File(activity.getCacheDir(), "data.unknownext");
        for (File file : new File[]{photo, clip, other}) Files.write(file.toPath(), new byte[]{7});
        // Each save waits for its own callback, so the inserts checked below are in call order:
        // image, then video.
        assertEquals("camera_roll", save(photo));
        assertEquals("camera_roll", save(clip));
        // An unknown extension reports null instead of camera_roll.
        assertNull(save(other));

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Two inserts, not three, shows that the unknown file wrote nothing to MediaStore. The
        // image goes to DCIM plus the album name passed in.
        assertEquals(2, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("image/png", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("DCIM/Game", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
    }

    @Test
    public void fromGalleryCopiesThePickedItemIntoTheCache() throws Exception {
        // The picked item is a temporary file handed back as a file URI.
        File picked = File.createTempFile("picked", ".bin");
        Files.write(picked.toPath(), new byte[]{4, 5, 6});
        Asset picker = openPicker(3);
        // Answers the GET_CONTENT request the picker started, as a gallery would after a pick.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The callback gets the path of the copy, placed straight in the cache folder. The
        // extension is chosen by type, with 3 giving .mp4, and the picker then finishes.
        File copy = new File(reported.get(0));
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertTrue(copy.getName().endsWith(".mp4"));
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(copy.toPath()));
        assertTrue(picker.isFinishing());

        picker = openPicker(2);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Type 2 copies get .m4a.
        assertTrue(reported.get(1).endsWith(".m4a"));

        picker = openPicker(1);
        // A cancelled pick with no data reports null as the third result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(reported.get(2));
    }

    /**
     * Checks the whole launch path: fromGallery starts Asset from the game and the intent resolves
     * through the manifest. The built Asset then asks for content of the MIME type that matches
     * the given type.
     */
    private Asset openPicker(int type) {
        Asset.fromGallery(type, reported::add);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getPackageManager().resolveActivity(open, 0));
        Asset picker = Robolectric.buildActivity(Asset.class, open).setup().get();
        Intent get = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The null at index 0 lines the array up with the type numbers: 1 image, 2 audio, 3 video.
        assertEquals(new String[]{null, "image/*", "audio/*", "video/*"}[type], get.getType());
        return picker;
    }

    /**
     * Saving reports through a callback that may run on another thread, so the test waits on a
     * latch for up to 10 seconds. await also makes the value written inside the callback visible
     * here.
     */
    private String save(File file) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda hand its value back.
        String[] result = new String[1];
        Asset.saveToCameraRoll(file.getPath(), "Game", shareType -> {
            result[0] = shareType;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
