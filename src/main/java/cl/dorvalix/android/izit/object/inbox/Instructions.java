/*
 * Holds instruction content: image, title, subtitle, and button texts and colors per state.
 */
package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para "instructions".
 */
public class Instructions {
    public String img;
    public String title;
    public String subtitle;
    public Button button;
    public ButtonColors button_colors;
}
