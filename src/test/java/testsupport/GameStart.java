/*
 * Test helpers that start app components as Android would and capture standard output. launch and
 * startService find their classes from the manifest through PackageManager, so tests follow
 * whatever the manifest declares. record swaps System.out for a buffer, printed drains it, and
 * stopRecording restores the saved stream; printed needs record to have run first, or its buffer
 * is null.
 */
package testsupport;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Starts the app as Android does (its launcher activity, from the manifest) and records what the
 * Unity stand-in prints.
 */
public final class GameStart {

    /**
     * Saved at class load so stopRecording can restore it after any number of record calls.
     */
    private static final PrintStream STDOUT = System.out;
    private static ByteArrayOutputStream printed;

    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Creates the service that the manifest declares for the action, as Android does. */
    public static Service startService(String action) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo info = context.getPackageManager()
                .resolveService(new Intent(action).setPackage(context.getPackageName()), 0);
        Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // Only create runs; onStartCommand and binding are left to the caller.
        return Robolectric.buildService(service).create().get();
    }

    /** Starts recording standard output, where the stand-ins print. */
    public static void record() {
        printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
    }

    /** What was printed since record(), still passed on to standard output. */
    public static String printed() {
        // Flush first so nothing still held in the stream is missed; reset afterwards so each call
        // returns only text printed since the last one.
        System.out.flush();
        String text = printed.toString();
        STDOUT.print(text);
        printed.reset();
        return text;
    }

    public static void stopRecording() {
        System.setOut(STDOUT);
    }
}
