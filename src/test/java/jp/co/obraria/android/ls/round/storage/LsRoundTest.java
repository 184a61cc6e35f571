/*
 * Drives the activity's initializeLsRound and checks what reaches Unity and what the Reader
 * helpers read back from storage afterwards. UnityPlayer.UnitySendMessage prints each message and
 * start records standard output, so printed() returns the messages to CoreManager in order: a
 * start message, the advertising-ID info, then an end message with the stored identifier or a
 * status code.
 */
package jp.co.obraria.android.ls.round.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings.Secure;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import jp.co.obraria.android.ls.round.id.Encoder;
import jp.co.obraria.android.ls.round.id.LsIdentify;
import jp.co.obraria.cosmosandroidcustomactivity.CosmosCustomActivity;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class LsRoundTest {

    private static final String APP_KEY = "app-key";
    private CosmosCustomActivity activity;

    @Before
    public void start() throws Exception {
        activity = (CosmosCustomActivity) GameStart.launch().get();
        GameStart.record();
    }

    @After
    public void stop() {
        GameStart.stopRecording();
    }

    @Test
    public void initializeLsRoundSendsTheStoredIdToUnity() throws Exception {
        activity.initializeLsRound(APP_KEY, "app", "channel", "user");
        String stored = Reader.getLsIdentifyV2(activity).toString();
        // The ad-ID JSON embeds the value Reader reads back, so the test needs no knowledge of the
        // random ID; isLimitAdTracking is false because AdvertisingIdClient reports tracking as
        // not limited.
        assertEquals("UnitySendMessage CoreManager onStartGenerateIdentify \n"
                + "UnitySendMessage CoreManager onGetAdIdInfo {\"advertisingIdentify\":\""
                + Reader.getAdvertisingIdentify(activity) + "\",\"isLimitAdTracking\":\"false\"}\n"
                + "UnitySendMessage CoreManager onEndGenerateIdentify " + stored + "\n", GameStart.printed());
        assertFalse(Reader.getAdvertisingIdentify(activity).isEmpty());

        // A second initialization must keep the first identifier rather than generate a new one.
        activity.initializeLsRound(APP_KEY, "app", "channel", "user");
        assertEquals(stored, Reader.getLsIdentifyV2(activity).toString());
    }

    @Test
    public void aFailedGenerationSendsItsStatusCode() {
        // A null app key makes generation fail: the end message carries status 1, and Reader still
        // returns the NOT_FOUND constant itself.
        activity.initializeLsRound(null, "app", "channel", "user");
        assertTrue(GameStart.printed().endsWith("UnitySendMessage CoreManager onEndGenerateIdentify 1\n"));
        assertSame(LsIdentify.NOT_FOUND, Reader.getLsIdentifyV2(activity).toString());
    }

    @Test
    public void readerDefaultsBeforeAGeneration() {
        // Before any generation the readers fall back to NOT_FOUND, an empty ad ID, limited
        // tracking and NOT_FOUND for the Android ID.
        assertSame(LsIdentify.NOT_FOUND, Reader.getLsIdentifyV2(activity).toString());
        assertEquals("", Reader.getAdvertisingIdentify(activity));
        assertTrue(Reader.getLimitAdTracking(activity));
        assertEquals("{\"advertisingIdentify\":\"\",\"isLimitAdTracking\":\"true\"}", Reader.getAdIdInfo(activity).toString());
        assertSame(LsIdentify.NOT_FOUND, Reader.getAndroidid(activity));
    }

    @Test
    public void readerReadsWhatAGenerationStored() throws Exception {
        // Sets a known ANDROID_ID before generating, so getAndroidid can be checked against it.
        Secure.putString(activity.getContentResolver(), Secure.ANDROID_ID, "9774d56d682e549c");
        activity.initializeLsRound(APP_KEY, "app", "channel", "user");
        // getLsIdentify must return the decrypted V2 value Base64-encoded without wrapping; with a
        // different key it yields null.
        String secondGeneration = new Encoder(APP_KEY).decrypt(Reader.getLsIdentifyV2(activity).toString());
        String converted = Base64.encodeToString(secondGeneration.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(converted, Reader.getLsIdentify(activity, new Encoder(APP_KEY)).toString());
        assertNull(Reader.getLsIdentify(activity, new Encoder("another-key")).toString());

        assertFalse(Reader.getLimitAdTracking(activity));
        assertEquals("9774d56d682e549c", Reader.getAndroidid(activity));

        // Once the older store holds a value, getLsIdentify returns it unchanged, ahead of the V2
        // value.
        activity.getSharedPreferences("lsid_store_20160907_firstcommit", 0).edit()
                .putString("lsid_key_20160907_firstcommit", "first-generation").commit();
        assertEquals("first-generation", Reader.getLsIdentify(activity, new Encoder(APP_KEY)).toString());
    }
}
