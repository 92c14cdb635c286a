package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para el boton en "instructions".
 */
public class Button {
    /**
     * Label texts for three states. Whispers getters return "" when this object is null.
     */
    public String before_pressing;
    public String after_pressing;
    public String expired;
}
