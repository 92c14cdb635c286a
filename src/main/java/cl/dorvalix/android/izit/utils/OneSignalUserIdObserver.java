package cl.dorvalix.android.izit.utils;

/**
 * Receives the OneSignal user id once it is available.
 */

public interface OneSignalUserIdObserver {
    /**
     * Its single method lets implementations be passed as lambdas.
     */
    void update(String userId);
}
