// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), written for this project:
// that library is served by no registry. Only the shape the app uses is declared.
package me.toptas.fancyshowcase;

/**
 * Shape of the clear area around the focused view.
 */
public enum FocusShape {
    ROUNDED_RECTANGLE
}
