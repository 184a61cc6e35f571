/*
 * Bridges the Unity activity to Android media features: sharing a file or text through the system
 * chooser, copying a file into the shared media store, and picking an image, audio or video item
 * that is copied into the app cache. share builds an ACTION_SEND intent and a chooser whose
 * broadcast IntentSender reaches ShareReceiver. A lifecycle hook, registered when the class is
 * initialized, reports null if any app activity resumes while a share callback is still pending.
 * fromGallery stores its callback, then starts this class as an activity that opens the picker,
 * copies the result and finishes. Class initialization reads UnityPlayer.currentActivity, so it
 * must be non-null by then.
 */
package ai.evtenia.evtenia;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Deprecation warnings are silenced for startActivityForResult and onActivityResult, which are
 * used below.
 */
@SuppressWarnings("deprecation")
public final class Asset extends Activity {

    /**
     * Media asset types
     */
    private static final int ASSET_TYPE_UNKNOWN = 0;
    /**
     * These codes travel as the "type" extra and are reused as the request code, choosing both the
     * picker MIME filter and the temp file suffix; 0 or any other value gives a null filter and a
     * .png suffix.
     */
    private static final int ASSET_TYPE_IMAGE = 1;
    private static final int ASSET_TYPE_AUDIO = 2;
    private static final int ASSET_TYPE_VIDEO = 3;

    /**
     * Media asset file path callback.
     */
    interface PathCallback {
        /**
         * Receives the absolute path of the cached copy, or null when the pick was cancelled or
         * failed.
         */
        void onPath (String path);
    }

    /**
     * Asset share callback.
     */
    interface ShareCallback {
        /**
         * Receives the flattened component name of the chosen app, "camera_roll" after a save to
         * the media store, or null on failure or dismissal.
         */
        void onShare (String shareType);
    }

    /**
     * Media asset selection callback.
     */
    private static PathCallback pathHandler;

    /**
     * Share activity result flow correlator.
     */
    public static final class ShareReceiver extends BroadcastReceiver {
        /**
         * Holds only one pending callback: a new share replaces any earlier one that never fired.
         */
        public static ShareCallback shareCallback;
        @Override
        public void onReceive (Context context, Intent intent) {
            // The system adds EXTRA_CHOSEN_COMPONENT when it fires the chooser's IntentSender
            // after the user picks a target.
            final ComponentName targetApp = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            final String shareTarget = targetApp != null ? targetApp.flattenToString() : null;
            if (shareCallback != null) shareCallback.onShare(shareTarget);
            // Cleared so the resume hook does not report the same share a second time as null.
            shareCallback = null;
        }
    }

    /**
     * File sharing authority.
     * This should match the `android:authorities` in the manifest provider.
     */
    private static final String authority = UnityPlayer.currentActivity.getPackageName() + ".evtenia";

    /**
     * Track share activity to know when our chooser has been dismissed.
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Leaving the chooser without picking resumes an app activity while the callback is
            // still set, so this reports it as dismissed; if the receiver fired first, the field
            // is already null and nothing happens.
            if (ShareReceiver.shareCallback != null)
                ShareReceiver.shareCallback.onShare(null);
            ShareReceiver.shareCallback = null;
        }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivityDestroyed(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    };

    public static void share (String path, String text, ShareCallback shareCallback) {
        // Create send intent
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the content URI built below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        // Text
        if (text != null) {
            // When a path is also given, the file's MIME type set later replaces this text/plain
            // type.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Binary file
        if (path != null) {
            try {
                final File file = new File(path);
                // Throws if the file lies outside the provider's configured paths; the catch then
                // reports null and no chooser opens.
                final Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, authority, file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                final String ext = MimeTypeMap.getFileExtensionFromUrl(path);
                final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                intent.setTypeAndNormalize(mime);
                // Add ClipData to preserve permission when sharing
                final CharSequence txt = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                final String html = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
                final ClipData.Item clipData = new ClipData.Item(txt, html, null, uri);
                intent.setClipData(new ClipData(null, new String[]{intent.getType()}, clipData));
            } catch (Exception e) {
                Log.e("EvteNia", "VKTAsset failed to share", e);
                if (shareCallback != null) shareCallback.onShare(null);
                return;
            }
        }
        // Prepare callback
        ShareReceiver.shareCallback = shareCallback;
        final Intent receiverIntent = new Intent(UnityPlayer.currentActivity, ShareReceiver.class);
        // From Android 12 a PendingIntent must declare mutability; it is mutable so the system can
        // add the chosen component. Request code 0 with FLAG_UPDATE_CURRENT reuses a single
        // PendingIntent across shares.
        final int mutabilityFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        final IntentSender sender = PendingIntent.getBroadcast(
                UnityPlayer.currentActivity,
                0,
                receiverIntent,
                mutabilityFlags | PendingIntent.FLAG_UPDATE_CURRENT
        ).getIntentSender();
        // Share
        final Intent chooser = Intent.createChooser(intent, null, sender);
        safedk_Activity_startActivity(UnityPlayer.currentActivity, chooser);
    }

    /**
     * Returns immediately. The callback runs on the "EvteNiaAsset" background thread, not the UI
     * thread.
     */
    public static void saveToCameraRoll (String path, String album, ShareCallback shareCallback) {
        // Run on a background thread
        HandlerThread handlerThread = new HandlerThread("EvteNiaAsset");
        handlerThread.start();
        Handler backgroundHandler = new Handler(handlerThread.getLooper());
        backgroundHandler.post(() -> {
            ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
            try {
                // Open source file
                final String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                final File sourceFile = new File(path);
                // Create entry in the database
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                // DATE_ADDED is in seconds, so 5500 ms becomes 5.5.
                contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000.0);
                contentValues.put(MediaStore.MediaColumns.TITLE, sourceFile.getName());
                // RELATIVE_PATH exists only from Android 10; album "Trips" gives "DCIM/Trips",
                // otherwise the collection's default folder is used.
                if (album != null && !album.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    // On Android >= 10, put the file in DCIM/<album>
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + File.separator + album
                    );
                // Only MIME types starting with "video" go to the video collection; everything
                // else, audio included, goes to images. An unknown extension gives a null type, so
                // this call throws and the outer catch reports null.
                final Uri mediaUri = contentResolver.insert(mimeType.startsWith("video")
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , contentValues);
                // Write to media store
                try (InputStream inputStream = new FileInputStream(sourceFile);
                     OutputStream outputStream = contentResolver.openOutputStream(mediaUri)) {
                    copyStream(inputStream, outputStream);
                } catch (Exception e) {
                    // Remove the partly written entry
                    if (mediaUri != null) contentResolver.delete(mediaUri, null, null);
                    throw e;
                }
                // Notify
                if (shareCallback != null) shareCallback.onShare("camera_roll");
            } catch (Exception e) {
                Log.e("EvteNia", "VKTAsset failed to save to the camera roll", e);
                if (shareCallback != null) shareCallback.onShare(null);
            }
        });
        // quitSafely lets the already posted task run before the looper stops, so the thread ends
        // after it.
        handlerThread.quitSafely();
    }

    public static void fromGallery (int type, PathCallback handler) {
        // Static, so a later call replaces a pending handler.
        pathHandler = handler;
        final Intent intent = new Intent(UnityPlayer.currentActivity, Asset.class);
        intent.putExtra("type", type);
        safedk_Activity_startActivity(UnityPlayer.currentActivity, intent);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type doubles as the request code so onActivityResult can pick the file suffix.
        final int requestCode = getIntent().getIntExtra("type", Asset.ASSET_TYPE_UNKNOWN);
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(typeToMime(requestCode));
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        safedk_Asset_startActivityForResult(this, intent, requestCode);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Check
        try {
            // Cancellation gives a non-OK result, often with a null intent, and goes through the
            // same catch that reports null.
            final Uri uri = intent != null ? intent.getData() : null;
            if (resultCode != RESULT_OK || uri == null)
                throw new RuntimeException("User did not select a media asset");
            // Create temporary file
            final File dst = File.createTempFile(
                "evtenia-",
                requestCode == ASSET_TYPE_VIDEO ? ".mp4" : requestCode == ASSET_TYPE_AUDIO ? ".m4a" : ".png",
                UnityPlayer.currentActivity.getCacheDir()
            );
            // Copy selected asset to temporary file
            try (InputStream inputStream = UnityPlayer.currentActivity.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(dst)) {
                // The cache temp file is named "evtenia-..." with a suffix from the request code:
                // video .mp4, audio .m4a, anything else .png.
                copyStream(inputStream, outputStream);
            } catch (Exception e) {
                // Remove the partly written copy
                dst.delete();
                // Removes the partial copy before rethrowing to the outer handler.
                throw e;
            }
            // Notify
            pathHandler.onPath(dst.getAbsolutePath());
        } catch (Exception e) {
            Log.e("EvteNia", "Failed to load media asset from camera roll", e);
            pathHandler.onPath(null);
        } finally {
            // Runs on every path, so this helper activity closes after each result.
            finish();
        }
    }

    private static void copyStream (InputStream inputStream, OutputStream outputStream) throws IOException {
        // InputStream.transferTo is available on Android from API 33; older versions copy by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            inputStream.transferTo(outputStream);
        } else {
            final byte[] buffer = new byte[8192];
            int len = 0;
            // read returns -1 at the end; only len bytes are written because the last chunk may be
            // short, e.g. 20000 bytes copy as 8192, 8192, 3616.
            while ((len = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, len);
        }
    }

    private static String typeToMime (int type) {
        switch (type) {
            case ASSET_TYPE_IMAGE: return "image/*";
            case ASSET_TYPE_AUDIO: return "audio/*";
            case ASSET_TYPE_VIDEO: return "video/*";
            default: return null;
        }
    }

    public static void safedk_Activity_startActivity (Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored rather than started.
        if (intent == null)
            return;
        activity.startActivity(intent);
    }

    public static void safedk_Asset_startActivityForResult (Asset activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lai/evtenia/evtenia/Asset;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;
        activity.startActivityForResult(intent, requestCode);
    }

    static {
        // Runs once on first use of the class, so the resume hook applies to every later share.
        UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
