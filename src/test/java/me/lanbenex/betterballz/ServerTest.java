/*
 * Runs the app against GameServer on the loopback address, whose version codes the tests choose
 * and whose stored FCM tokens they inspect. The tests check that fetched codes reach the prefs,
 * that a newer version leads to screen 5 with either the optional or the required update buttons,
 * and that a token update is posted. The requests run off the test thread, so each result is
 * polled with idleUntil under a timeout.
 */
package me.lanbenex.betterballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import me.lanbenex.betterballz.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The version check and the FCM token, against a stand-in of the game's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppDriver {
    private static final String STORE_PAGE = "market://details?id=me.lanbenex.betterballz";

    /**
     * The server only has to live until both codes are in the prefs. It is stopped in finally,
     * even when the wait fails, and only then does one frame let the activity act on the codes.
     */
    private void startWithVersions(int current, int min) throws Exception {
        GameServer gameServer = serve(current, min);
        try {
            start();
            assertTrue(idleUntil(() -> VersionChecker.getCurrentVersionCode(app) == current
                    && VersionChecker.getMinVersionCode(app) == min, 5000));
        } finally {
            gameServer.stop();
        }
        frames(1);
    }

    @Test
    public void startFetchesTheVersionCodesIntoPrefs() throws Exception {
        startWithVersions(20, 7);
        // Both reads default to -1, so a key that was never written fails the comparison.
        assertEquals(20, PrefsStore.getPrefInt(app, "me.example.myballz.KEY_SHARED_PREFS_CURRENT_AVAILABLE_APP_VERSION", -1));
        assertEquals(7, PrefsStore.getPrefInt(app, "me.example.myballz.KEY_SHARED_PREFS_CURRENT_AVAILABLE_APP_VERSION_MIN", -1));
    }

    @Test
    public void versionFetchOutlivesABadBodyAndStoresAShortList() throws Exception {
        // The body sits in an array so that the handler lambda can capture it while the test swaps
        // its content between fetches.
        String[] body = {"<html>busy</html>"};
        // Port 0 lets the system pick a free port, and the single context at "/" answers every
        // path with the current body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> GameServer.answer(exchange, body[0]));
        server.start();
        System.setProperty("betterballz.server.root", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            VersionChecker.fetchAppVersions(context);
            // An HTML body can't be read as the version list, so the current code stays -1 for the
            // whole second. The second fetch below then shows that the failure did not stop later
            // fetches.
            assertFalse(idleUntil(() -> VersionChecker.getCurrentVersionCode(context) != -1, 1000));

            // This list holds only the current-version entry; just that code is checked
            // afterwards.
            body[0] = "[{\"name\":\"APP_VERSION_CODE_CURRENT\",\"count\":20}]";
            VersionChecker.fetchAppVersions(context);
            assertTrue(idleUntil(() -> VersionChecker.getCurrentVersionCode(context) == 20, 5000));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aNewerVersionOffersAnOptionalUpdate() throws Exception {
        // The logged fields show an installed code of 13, equal to the minimum of 13, so the
        // update is optional and the first button state is set.
        startWithVersions(14, 13);
        assertEquals(5, app.screen);
        assertTrue(app.newVersionScreen.buttonStates[0]);

        tap(app.newVersionScreen.updateNowButton.bounds);
        assertEquals(STORE_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("action_update_now_click", "installed_app_version=13",
                "min_required_app_version=13", "current_available_app_version=14"));

        tap(app.newVersionScreen.updateLaterButton.bounds);
        assertTrue(logged("action_update_later_click"));
        // Updating later goes to screen 1, the game.
        assertEquals(1, app.screen);
    }

    @Test
    public void aHigherMinimumRequiresTheUpdateAndBackGoesToTheMenu() throws Exception {
        // A minimum of 14 is above the installed 13, so the update is required and the second
        // button state is set.
        startWithVersions(14, 14);
        assertEquals(5, app.screen);
        assertTrue(app.newVersionScreen.buttonStates[1]);

        tap(app.newVersionScreen.okButton.bounds);
        assertEquals(STORE_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(logged("action_update_now_solo_click"));

        tap(app.newVersionScreen.backButton.bounds);
        assertEquals(0, app.screen);
    }

    @Test
    public void extraButtonChecksTheFetchedVersion() throws Exception {
        startWithVersions(14, 13);
        tap(app.newVersionScreen.backButton.bounds);
        tap(app.menuScreen.extraButton.bounds);
        assertEquals("Extra for future use", ShadowToast.getTextOfLatestToast());
        // Back on the menu, the Extra button shows its toast, and the fetched 14 still counts as
        // newer than the installed 13.
        assertTrue(VersionChecker.isNewVersionAvailable(app));
    }

    @Test
    public void fcmTokenUpdateReachesTheServer() throws Exception {
        GameServer gameServer = serve(13, 13);
        try {
            ServerApi.updateFcmToken(RuntimeEnvironment.getApplication(), "player@example.com", "token-1");
            // The token is stored under the posted email, so the map is polled until that entry
            // holds it.
            assertTrue(idleUntil(() -> "token-1".equals(gameServer.fcmTokens.get("player@example.com")), 5000));
        } finally {
            gameServer.stop();
        }
    }
}
