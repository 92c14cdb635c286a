// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), written for this project:
// that library is served by no registry.
package me.toptas.fancyshowcase.listener;

import android.view.View;

/**
 * Gets the custom view once it is inflated into the showcase.
 */
public interface OnViewInflateListener {
    void onViewInflated(View view);
}
