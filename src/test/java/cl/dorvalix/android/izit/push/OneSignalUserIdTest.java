/*
 * Checks the observer passed to IzitApp.setOneSignalUserIdObserver. It is called only once
 * OneSignal has a player id, and not on a subscription change that comes without an id. It is
 * called once, on the first registration, and a later id does not reach it again. An observer set
 * after an id exists is called at once with the current id.
 */
package cl.dorvalix.android.izit.push;

import cl.dorvalix.android.izit.IzitApp;

import com.onesignal.OneSignal;
import com.onesignal.OneSignalDriver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * IzitApp.setOneSignalUserIdObserver. Nothing in the app calls it yet (it is for whoever needs the OneSignal
 * id), so the test calls it as such a caller would.
 */
public class OneSignalUserIdTest extends AppTestCase {
    /**
     * These are only opaque ids; the test relies on them being distinct.
     */
    private static final String PLAYER = "6f1c2d3e-4a5b-4c6d-8e7f-0a1b2c3d4e5f";
    private static final String NEXT_PLAYER = "7a2b3c4d-5e6f-4a7b-8c9d-0e1f2a3b4c5d";

    @Test
    public void observerGetsThePlayerIdOnceOneSignalHasIt() throws Exception {
        IzitApp izit = (IzitApp) app;
        List<String> first = new ArrayList<>();
        izit.setOneSignalUserIdObserver(first::add);
        assertTrue("OneSignal has no id yet", first.isEmpty());

        // Remote parameters arriving release the disablePush call the SDK held back, which
        // produces a subscription change that has no player id yet.
        OneSignalDriver.remoteParamsArrive();
        OneSignal.disablePush(true);
        idle();
        assertTrue("a subscription change without an id keeps it waiting", first.isEmpty());

        OneSignalDriver.playerRegistered(PLAYER);
        idle();
        assertEquals(Arrays.asList(PLAYER), first);

        OneSignalDriver.playerRegistered(NEXT_PLAYER);
        idle();
        assertEquals("called once only", Arrays.asList(PLAYER), first);

        List<String> later = new ArrayList<>();
        izit.setOneSignalUserIdObserver(later::add);
        // The late observer receives NEXT_PLAYER, the latest id, and not the first one.
        assertEquals("called at once when OneSignal has an id", Arrays.asList(NEXT_PLAYER), later);
    }
}
