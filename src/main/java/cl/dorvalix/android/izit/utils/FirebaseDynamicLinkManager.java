/*
 * Reads a deep link passed as the FIREBASE_DEEP_LINK intent extra and routes it to one screen of a
 * DynamicLinkListener. The constructor parses the extra once into deepLinkUri. extractDynamicLink
 * then picks the route from the URI's last path segment and passes on any "id" query value. The
 * inbox and store routes, a whisper link without an id, and a missing link or path segment all ask
 * the listener to open the in-app popup. After setDynamicLinkExecuted(true), extractDynamicLink
 * does nothing; only the caller sets that flag.
 */
package cl.dorvalix.android.izit.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FirebaseDynamicLinkManager {
    private Uri deepLinkUri = null;
    private boolean isDynamicLinkExecuted = false;

    /**
     * Each method is one destination. A single extractDynamicLink call invokes at most one
     * redirect, sometimes followed by the popup.
     */
    public interface DynamicLinkListener {
        void redirectToInbox();
        void redirectToStore();
        void redirectToStoreWithFilteredWhispers(Bundle bundle);
        void redirectToWhisperDetail(String firebaseWhisperId);
        void openOneSignalInAppMessagingPopup();
        void redirectUserIdScreen();
        void redirectPaymentMethodScreen();
    }

    public FirebaseDynamicLinkManager(Intent intent) {
        initDeepLinkUri(intent);
    }

    private void initDeepLinkUri(Intent intent) {
        // Any missing piece leaves deepLinkUri null, which extractDynamicLink treats as no link
        // and isDynamicLinkExists reports as false.
        if (!intent.hasExtra("FIREBASE_DEEP_LINK")) return;

        final String firebaseDeepLink = intent.getStringExtra("FIREBASE_DEEP_LINK");
        if (firebaseDeepLink == null) return;

        final Uri firebaseDeepLinkUri = Uri.parse(firebaseDeepLink);
        if (firebaseDeepLinkUri == null) return;

        deepLinkUri = firebaseDeepLinkUri;
    }

    public void extractDynamicLink(FirebaseDynamicLinkManager.DynamicLinkListener listener) {
        if (isDynamicLinkExecuted) return;

        if (deepLinkUri == null) {
            listener.openOneSignalInAppMessagingPopup();
            return;
        }

        String firebaseResource = deepLinkUri.getLastPathSegment();
        if (firebaseResource == null) {
            listener.openOneSignalInAppMessagingPopup();
            return;
        }

        // Names match ignoring case, so "Inbox" and "INBOX" both select the inbox route. A segment
        // that matches none of the five names calls nothing on the listener, not even the popup.
        if (firebaseResource.equalsIgnoreCase("inbox")) {
            listener.redirectToInbox();
            listener.openOneSignalInAppMessagingPopup();
        } else if (firebaseResource.equalsIgnoreCase("store")) {

            if (listener == null) return;

            // For a path ending in /store with query id=7, the store route is taken and "7" is
            // passed on. Without an id, the unfiltered store opens.
            final String whisperIds = deepLinkUri.getQueryParameter("id");
            if (whisperIds == null) {
                listener.redirectToStore();
            } else {
                final Bundle bundle = new Bundle();
                // The raw id string goes into the bundle unchanged, with no splitting or checking
                // here.
                bundle.putString("FILTER_WHISPER_IDS", whisperIds);
                listener.redirectToStoreWithFilteredWhispers(bundle);
            }
            listener.openOneSignalInAppMessagingPopup();
        } else if (firebaseResource.equalsIgnoreCase("whisper")) {

            if (listener == null) return;

            final String firebaseWhisperId = deepLinkUri.getQueryParameter("id");
            // Without an id, the whisper route falls back to the popup alone; with one, the popup
            // is not opened.
            if (firebaseWhisperId == null) {
                listener.openOneSignalInAppMessagingPopup();
                return;
            } else {
                listener.redirectToWhisperDetail(firebaseWhisperId);
            }
        } else if (firebaseResource.equalsIgnoreCase("user")) {
            if (listener == null) return;

            listener.redirectUserIdScreen();

        } else if (firebaseResource.equalsIgnoreCase("payment")) {
            if (listener == null) return;

            listener.redirectPaymentMethodScreen();
        }
    }

    public void setDynamicLinkExecuted(boolean executed) {
        isDynamicLinkExecuted = executed;
    }

    public boolean isDynamicLinkExists() {
        return deepLinkUri != null;
    }
}
