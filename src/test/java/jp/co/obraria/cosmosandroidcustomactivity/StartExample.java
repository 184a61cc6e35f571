/*
 * Launches the app from its manifest as the tests do, prints the started component, then calls
 * initializeLsRound with example arguments; nothing is asserted.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameStart;

/**
 * The start: Android launches the app's launcher activity, then the game makes its first call.
 * Run with the README's start command; what reaches Unity is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        CosmosCustomActivity activity = (CosmosCustomActivity) GameStart.launch().get();
        System.out.println("started " + activity.getComponentName().flattenToShortString());
        // No record() call, so every message UnityPlayer prints goes straight to standard output.
        activity.initializeLsRound("example-app-key", "example-app", "example-channel", "example-user");
    }
}
