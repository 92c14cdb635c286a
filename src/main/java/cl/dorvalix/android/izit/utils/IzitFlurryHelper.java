/*
 * Starts the Flurry analytics agent with logging enabled and a listener that writes a verbose log
 * line when a session starts. Factory.create needs a context and the API key. The listener is one
 * static instance shared by every Factory.
 */
package cl.dorvalix.android.izit.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

public class IzitFlurryHelper {

    public static class Factory {
        static FlurryAgentListener flurryListener = new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                Log.v("ContentValues", "Flurry Factory");
            }
        };

        public void create(Context context, String flurryApiKey) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withListener(flurryListener)
                    .build(context, flurryApiKey);
        }
    }
}
