/*
 * Handles each OneSignal remote notification before it is shown. It flags on the application
 * object that a whisper is being drawn. When minimum logs are enabled, it writes one receipt line
 * to local tracking, stamped with the current 24-hour time. It then completes the event with the
 * unchanged notification.
 */
package cl.dorvalix.android.izit.utils;

import android.content.Context;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.tracking.Tracking;
import cl.dorvalix.android.izit.tracking.TrackingFactory;
import cl.dorvalix.android.izit.tracking.localtracking.LocalTracking;

import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationServiceExtension implements OneSignal.OSRemoteNotificationReceivedHandler {
    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationEvent) {
        ((IzitApp)context.getApplicationContext()).setIsDrawingWhisper(true);

        //block by flag local track to don't use resources
        if (Tracking.isMinimumLogsEnabled()) {
            Tracking tracking = TrackingFactory.getLocalTracking(context.getApplicationContext(), "Received whispers");

            try {
                // The id is read from the additional data under "messageid". A missing key makes
                // getString throw JSONException, whose text is logged in place of the id, so
                // exactly one line is written per notification.
                JSONObject messageContentObject = notificationEvent.getNotification().getAdditionalData();
                if (messageContentObject != null) {
                    String messageId = messageContentObject.getString("messageid");
                    tracking.trackLog("Received (" + LocalTracking.getCurrentTimeIn24Hours() + ") - " + messageId);
                } else {
                    tracking.trackLog("Received (" + LocalTracking.getCurrentTimeIn24Hours() + ") - data null");
                }
            } catch (JSONException e) {
                tracking.trackLog("Received (" + LocalTracking.getCurrentTimeIn24Hours() + ") - " + e.toString());
            }
        }

        // OneSignal goes on (shows the notification, calls the foreground handler) once the event is
        // completed; left open, it waits 25 s first.
        notificationEvent.complete(notificationEvent.getNotification());
    }
}
