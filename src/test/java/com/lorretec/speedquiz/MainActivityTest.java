/*
 * Robolectric tests of the start screen: the intent Start sends, the help dialog's animations, and
 * the update notice. For the update check, each test starts a local StoreStandIn HTTP server and
 * points the speedquiz.storeUrl system property at it. It then runs VersionChecker directly and
 * through MainActivity. tearDown puts the property back and stops the server, so tests do not see
 * each other's store.
 */
package com.lorretec.speedquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import stubs.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer store;
    /**
     * Read when the test object is built, before any test changes the property, so tearDown can
     * restore what the run started with.
     */
    private final String noStore = System.getProperty("speedquiz.storeUrl", "");

    @Before
    public void setUp() {
        // The update check runs on the calling thread; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restored even when the test started no server, so the property never outlives a test.
        System.setProperty("speedquiz.storeUrl", noStore);
        if (store != null)
            store.stop(0);
    }

    /** Points the update check at a store stand-in on a free loopback port listing these versions. */
    private void listInStore(String... listings) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the URL.
        store = StoreStandIn.start(0, listings);
        // The URL ends in id= because StoreStandIn only answers queries that start with id=
        // followed by a listed package.
        System.setProperty("speedquiz.storeUrl",
                "http://127.0.0.1:" + store.getAddress().getPort() + "/store/apps/details?id=");
    }

    /** Runs one update check and gives what its listener was called with. */
    private Object[] checkForUpdate() {
        // The lambda can't assign locals, so it fills this array; both slots stay null if the
        // listener is never called.
        final Object[] checked = new Object[2];
        new VersionChecker(RuntimeEnvironment.getApplication()).checkForUpdate((hasUpdate, newVersion) -> {
            checked[0] = hasUpdate;
            checked[1] = newVersion;
        });
        // The result is posted to the main looper, so the listener has run only after the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return checked;
    }

    @Test
    public void startOpensTheGameWithThePickedLevelAndMinutes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((Spinner) main.findViewById(R.id.spLevel)).setSelection(2);
        ((Spinner) main.findViewById(R.id.spTime)).setSelection(2);
        main.findViewById(R.id.btStart).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StartGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("level", -1));
        // Spinner position 2 for minutes arrives as 3.
        assertEquals(3, started.getIntExtra("time", -1));
    }

    @Test
    public void helpPlaysBothAnimationsUntilOk() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btHelp).performClick();
        // Idles the main looper so anything the click posted has run before the dialog is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        AnimationDrawable correct = (AnimationDrawable) help.findViewById(R.id.ivCorrect).getBackground();
        AnimationDrawable pass = (AnimationDrawable) help.findViewById(R.id.ivPass).getBackground();
        assertTrue(correct.isRunning() && pass.isRunning());

        help.findViewById(R.id.btMainHelpOK).performClick();
        // OK must stop both animations and dismiss the dialog.
        assertFalse(correct.isRunning() || pass.isRunning() || help.isShowing());
    }

    @Test
    public void anotherVersionInTheStoreIsAnnounced() throws Exception {
        listInStore("com.lorretec.speedquiz=1.1");
        // Checking VersionChecker alone first shows the listing is read, so a missing toast below
        // would point at MainActivity.
        assertArrayEquals(new Object[] {true, "1.1"}, checkForUpdate());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The activity's own check also delivers its result through the looper, and the toast
        // appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.update_notice, "1.1"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSameVersionAnUnlistedPackageOrNoStoreGiveNoUpdate() throws Exception {
        listInStore("com.lorretec.speedquiz=1.0");
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The same version gives no toast, yet the listener still receives the listed version with
        // false, as the next line shows.
        assertNull(ShadowToast.getLatestToast());
        assertArrayEquals(new Object[] {false, "1.0"}, checkForUpdate());

        store.stop(0);
        listInStore("com.other.app=1.1");
        // A package the server doesn't list gets a 404, and the listener sees false with a null
        // version.
        assertArrayEquals(new Object[] {false, null}, checkForUpdate());

        store.stop(0);
        // The property still names the stopped server's port, so nothing answers and the result is
        // again false and null.
        assertArrayEquals(new Object[] {false, null}, checkForUpdate());
    }
}
