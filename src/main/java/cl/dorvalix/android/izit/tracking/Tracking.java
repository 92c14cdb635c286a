package cl.dorvalix.android.izit.tracking;

import cl.dorvalix.android.izit.IzitConstants;

/**
 * Debug trail of location and push events. The static flags tell which level of trail is on
 * (IzitConstants.LOG_TRACKING, all off in release); an instance writes to one named trail.
 */
public abstract class Tracking {

    public static boolean isMinimumLogsEnabled() {
        return IzitConstants.LOG_TRACKING.IS_MINIMUM_LOGS_ENABLED;
    }

    public static boolean isModerateLogsEnabled() {
        return IzitConstants.LOG_TRACKING.IS_MODERATE_LOGS_ENABLED;
    }

    public static boolean isMaximumLogsEnabled() {
        return IzitConstants.LOG_TRACKING.IS_MAXIMUM_LOGS_ENABLED;
    }

    public abstract void trackLog(String message);

    public abstract void trackLog(String tag, String message);

    /**
     * Releases the trail; later trackLog calls do nothing.
     */
    public abstract void destroy();
}
