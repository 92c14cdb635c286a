// Stand-in for the system starting a stack of activities, written for this project: from API 29 on,
// startActivities from an application context (TaskStackBuilder.startActivities, as IzitApp's
// push-opened handler calls it) goes through Instrumentation.execStartActivitiesAsUser, which
// Robolectric leaves unrecorded, so the intents were lost. This Robolectric shadow, listed in
// robolectric.properties, records them in order as Robolectric's own execStartActivities does, so
// Device.nextStartedActivity (AppTestCase.next()) starts them as a device would.
package device;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class ShadowStartActivities extends ShadowInstrumentation {

    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        return 0; // ActivityManager.START_SUCCESS
    }
}
