// Stand-in for a device, written for this project: what an Android device does for the app and
// Robolectric does not (set up the manifest's ContentProviders, make started windows visible,
// report a validated network, run the app's background work to its end). The start command
// (device.StartApp) and the tests (device.AppTestCase) both use it.
package device;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import izitserver.IzitServer;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    /** Port the app's strings name (NOTES.md). */
    public static final int SERVER_PORT = 8443;
    /** How far the main looper's clock moves on each step of {@link #idle()} and {@link #waitFor}. */
    private static final long STEP_MILLIS = 50;
    /** A device draws a frame every 16 ms of its clock. */
    private static final long FRAME_MILLIS = 16;

    private static IzitServer server;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Windows already made visible once (a stopped activity's window is hidden again). */
    private static final Map<Object, Boolean> shown = new WeakHashMap<>();

    private Device() {
    }

    /**
     * Starts the server stand-in unless it runs (the start command keeps it; tests stop it). The
     * port being taken (another test JVM on this machine) is waited out for up to two minutes.
     */
    public static synchronized void startServer() {
        long end = System.currentTimeMillis() + 120_000;
        while (server == null) {
            try {
                server = IzitServer.start(SERVER_PORT);
            } catch (IllegalStateException e) {
                if (!(e.getCause() instanceof java.net.BindException) || System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * What the device has done by the time the app runs: a validated Wi-Fi network, location on,
     * and the ContentProviders the manifest declares (WorkManager's startup provider, Facebook's
     * init provider, ...) created in the manifest's init order.
     */
    public static void setUp(Application app) {
        // Frames come at the pace of the looper's clock, as on a device; Robolectric's default draws
        // the next frame at once, so an endless animation (a spinner in a visible window) would
        // never let the main looper go idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MILLIS));
        setOnline(app, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        newProcess();
        setUpProviders(app);
        idle();
    }

    /**
     * Each test starts the app afresh, but the sandbox keeps static fields from the test before:
     * the singletons bound to the previous Application (androidx.startup's record of what it
     * initialized, WorkManager's instance with its database and schedulers, the app's Room
     * databases) are dropped, as a new process would not have them, so the startup provider and
     * the app build new ones.
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Object workManager = ReflectionHelpers.getStaticField(WorkManagerImpl.class, "sDefaultInstance");
        if (workManager != null) {
            ((WorkManagerImpl) workManager).cancelAllWork();
        }
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        for (String database : new String[]{"cl.dorvalix.android.izit.room.LocationRequestsDatabase",
                "cl.dorvalix.android.izit.room.WhispersRoomDatabase"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Device.class.getClassLoader(), database), "INSTANCE", null);
        }
    }

    @SuppressWarnings("unchecked")
    private static void setUpProviders(Application app) {
        ProviderInfo[] providers;
        try {
            providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (providers == null) {
            return;
        }
        List<ProviderInfo> ordered = new ArrayList<>(Arrays.asList(providers));
        ordered.sort(Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo provider : ordered) {
            try {
                Robolectric.setupContentProvider(
                        (Class<? extends ContentProvider>) Class.forName(provider.name));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("manifest provider " + provider.name, e);
            }
        }
    }

    /**
     * Online: the active network is a validated Wi-Fi with internet. Offline: no active network.
     * Registered network callbacks and CONNECTIVITY_ACTION receivers hear of the change.
     */
    @SuppressWarnings("deprecation")
    public static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        Network wifi = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadow.setDefaultNetworkActive(online);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadow.setActiveNetworkInfo(online ? info : null);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        }
        Network active = online ? cm.getActiveNetwork() : wifi;
        shadow.setNetworkCapabilities(active != null ? active : wifi, caps);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
            if (online) {
                callback.onAvailable(active);
                callback.onCapabilitiesChanged(active, caps);
            } else {
                callback.onLost(wifi);
            }
        }
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online);
        context.sendStickyBroadcast(change);
    }

    /** The intent the home screen sends when the user taps the app's icon (its MAIN/LAUNCHER activity). */
    public static Intent launcherIntent(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
        }
        ActivityInfo info = found.get(0).activityInfo;
        return main.setClassName(info.packageName, info.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Starts the app activity the intent resolves to as the system does: the activity on top is
     * paused, the new one created, started, resumed and made visible, then the previous one is
     * stopped (or destroyed if it finished). Returns null when no activity of the app handles it.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = context.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null || !context.getPackageName().equals(resolved.activityInfo.packageName)) {
            return null;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("manifest activity " + resolved.activityInfo.name, e);
        }
        Intent explicit = new Intent(intent).setClassName(context, resolved.activityInfo.name);
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, explicit).setup();
        stack.add(controller);
        if (previous != null) {
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
                stack.remove(previous);
            } else {
                previous.stop();
                Object root = ReflectionHelpers.callInstanceMethod(previous.get().getWindow().getDecorView(), "getViewRootImpl");
                if (root != null) {
                    setVisible(root, false);
                }
            }
        }
        show(controller.get());
        return controller.get();
    }

    /**
     * The activity on top has finished (Back, Up or its own finish()): as the system does, the one
     * below it is restarted, resumed and made visible again, then the finished one is stopped and
     * destroyed. A result it set is not delivered (shadowOf(below).receiveResult does that).
     * Returns the activity now on top, or null when none is left.
     */
    public static Activity back() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        if (!top.get().isFinishing()) {
            throw new IllegalStateException(top.get() + " has not finished");
        }
        top.pause();
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.restart().resume();
            Object root = ReflectionHelpers.callInstanceMethod(below.get().getWindow().getDecorView(), "getViewRootImpl");
            if (root != null) {
                setVisible(root, true);
            }
        }
        top.stop().destroy();
        if (below == null) {
            return null;
        }
        show(below.get());
        return below.get();
    }

    /** The device turns: the activity on top is recreated from its saved state, as the system does. */
    public static Activity rotate() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        Bundle state = new Bundle();
        top.pause().stop().saveInstanceState(state).destroy();
        ActivityController<? extends Activity> turned =
                Robolectric.buildActivity(top.get().getClass(), top.getIntent()).setup(state);
        stack.set(stack.size() - 1, turned);
        show(turned.get());
        return turned.get();
    }

    /** The activity on top, as {@link #start} left it (null before the first start). */
    public static Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The next activity intent the app asked for (from any context), taken off the queue; or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities {@link #start} started (between tests). */
    public static void reset() {
        // the activities a test started end with it, as on a device whose task is closed, so that
        // their timers don't run into the next test of the class
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity already paused or stopped goes on to destroy as far as it can
                try {
                    controller.destroy();
                } catch (RuntimeException alsoIgnored) {
                }
            }
        }
        stack.clear();
        shown.clear();
    }

    /**
     * Makes the activity's window, and every other started window (dialogs, popups), visible as
     * the window manager of a device does, then runs the main looper for two frames (layout, draw).
     */
    public static void show(Activity activity) {
        activity.getWindow().getDecorView();
        showWindows();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * FRAME_MILLIS));
    }

    /** Every window added to the window manager since the last call is made visible. */
    public static void showWindows() {
        for (Object root : roots()) {
            if (!shown.containsKey(root)) {
                shown.put(root, Boolean.TRUE);
                setVisible(root, true);
            }
        }
    }

    private static void setVisible(Object root, boolean visible) {
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, visible));
    }

    /** The root views of the visible windows, bottom first. */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        for (Object root : roots()) {
            View view = ReflectionHelpers.callInstanceMethod(root, "getView");
            if (view != null && (Boolean) ReflectionHelpers.getField(root, "mAppVisible")) {
                views.add(view);
            }
        }
        return views;
    }

    private static List<Object> roots() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Device.class.getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        Object lock = ReflectionHelpers.getField(global, "mLock");
        synchronized (lock) {
            return new ArrayList<>((List<?>) ReflectionHelpers.getField(global, "mRoots"));
        }
    }

    /**
     * Runs the app until nothing is left to do now: new windows are shown, the main looper runs
     * what is due (its clock moving with real time), and background work (AsyncTasks, the job
     * stand-in's work) finishes. Bounded by 30 s.
     */
    public static void idle() {
        long end = System.currentTimeMillis() + 30_000;
        int quietSteps = 0;
        while (quietSteps < 3 && System.currentTimeMillis() < end) {
            step();
            quietSteps = backgroundIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quietSteps + 1 : 0;
            if (quietSteps > 0) {
                pause(5, FRAME_MILLIS + 4);
            } else {
                pause(STEP_MILLIS, STEP_MILLIS);
            }
        }
    }

    /**
     * Runs the app as {@link #idle()} does until {@code condition} (checked on the main thread)
     * holds or {@code timeoutMillis} of real time pass. Returns whether it held.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pause(STEP_MILLIS, STEP_MILLIS);
        }
    }

    private static void step() {
        showWindows();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time passes (background threads work), and the main looper's clock moves on. */
    private static void pause(long realMillis, long clockMillis) {
        try {
            Thread.sleep(realMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
    }

    /** No AsyncTask (the app's tasks, JobIntentService work) is running or queued. */
    @SuppressWarnings("deprecation")
    private static boolean backgroundIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
