/*
 * Walks Asset.share through a text share, a cache-file share, a picked target, a dismissed chooser
 * and a refused file. After each step it checks the chooser's inner intent and what the callback
 * received.
 */
package ai.evtenia.evtenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.GameStart;

/**
 * One test: Asset keeps the first application that uses it, as in the app's one process.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetShareTest {

    private Activity activity;
    private final List<String> reported = new ArrayList<>();

    @Test
    public void shareTextAndFilesAndReportTheChosenApp() throws Exception {
        ActivityController<? extends Activity> game = GameStart.launch();
        activity = game.get();

        // A null path means a text-only share, sent as text/plain.
        Asset.share(null, "Play with me", reported::add);
        Intent send = chooserTarget();
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));

        File clip = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        Asset.share(clip.getPath(), null, reported::add);
        send = chooserTarget();
        // A cache file is offered as a content URI of the app's provider. Read permission is
        // granted both by flag and through ClipData.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://jp.co.obraria.appli.android.bjo.en.evtenia/cache/clip.mp4", uri.toString());
        assertEquals("video/mp4", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(uri, send.getClipData().getItemAt(0).getUri());
        // Nothing is reported while the chooser is still open.
        assertTrue(reported.isEmpty());

        ComponentName picked = new ComponentName("com.example.chat", "com.example.chat.Share");
        // Sends the broadcast that names the chosen target; idling the main looper lets
        // ShareReceiver run before the check.
        activity.sendBroadcast(new Intent(activity, Asset.ShareReceiver.class).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(picked.flattenToString()), reported);

        Asset.share(null, "again", reported::add);
        chooserTarget();
        // Returning to the game without a pick reports null once; the second pause and resume adds
        // nothing.
        game.pause().resume();
        game.pause().resume();
        assertEquals(Arrays.asList(picked.flattenToString(), null), reported);

        File save = new File(activity.getFilesDir(), "save.dat");
        Files.write(save.toPath(), new byte[]{1});
        // A file under filesDir is refused even with text: null is reported at once and no chooser
        // starts.
        Asset.share(save.getPath(), "text", reported::add);
        assertEquals(Arrays.asList(picked.flattenToString(), null, null), reported);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Intent chooserTarget() {
        // Consumes the next started activity, so each share needs exactly one call here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
