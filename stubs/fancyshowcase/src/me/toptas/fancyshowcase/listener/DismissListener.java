// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), written for this project:
// that library is served by no registry.
package me.toptas.fancyshowcase.listener;

/**
 * Told when a showcase goes away. The id is the showcase id, always null in this stand-in, which
 * has no ids; onSkipped (a show-once showcase already seen) is never called here.
 */
public interface DismissListener {
    void onDismiss(String id);

    void onSkipped(String id);
}
