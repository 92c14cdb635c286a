// Test driver for OneSignal 4.8.12, written for this project: it makes, from the tests, the calls that reach
// OneSignal's package-private code on a device from outside the app: the activity
// lifecycle marking the app as shown, a tap in an in-app message's web view, OneSignal's servers answering the
// app's parameters request and the device registration. The app's own handlers then run as OneSignal calls them.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;

public final class OneSignalDriver {

    private OneSignalDriver() {
    }

    /**
     * What OneSignal's activity lifecycle handler records once the SDK is initialised and an activity of the app
     * is shown (with the app's placeholder app id the SDK never gets that far, so it always thinks the app is in
     * the background).
     */
    public static void setInForeground(boolean inForeground) {
        OneSignal.setInForeground(inForeground);
    }

    /**
     * A tap on the button of an in-app message whose click name is {@code clickName}, as WebViewManager reports
     * it from the message's page to the in-app message controller.
     */
    public static void clickInAppMessage(String clickName) throws JSONException {
        OSInAppMessageInternal message = new OSInAppMessageInternal(new JSONObject()
                .put("id", "iam-campaign-popup")
                .put("variants", new JSONObject().put("all", new JSONObject().put("default", "variant-1")))
                .put("triggers", new org.json.JSONArray()));
        JSONObject action = new JSONObject().put("id", "click-1").put("name", clickName);
        OneSignal.getInAppMessageController().onMessageActionOccurredOnMessage(message, action);
    }

    /**
     * OneSignal's server answers the app's parameters request (made at start-up, retried while offline) with
     * default parameters: the callback the SDK gave that request runs, so calls held "waiting for remote params"
     * (disablePush among them) run from then on.
     */
    public static void remoteParamsArrive() throws ReflectiveOperationException {
        OneSignalRemoteParams.Params params = new OneSignalRemoteParams.Params();
        params.influenceParams = new OneSignalRemoteParams.InfluenceParams();
        params.fcmParams = new OneSignalRemoteParams.FCMParams();
        Constructor<?> callback = Class.forName("com.onesignal.OneSignal$7").getDeclaredConstructor(boolean.class);
        callback.setAccessible(true);
        ((OneSignalRemoteParams.Callback) callback.newInstance(false)).complete(params);
    }

    /** OneSignal's server answers the device registration with this player id. */
    public static void playerRegistered(String userId) {
        OneSignal.updateUserIdDependents(userId);
    }
}
