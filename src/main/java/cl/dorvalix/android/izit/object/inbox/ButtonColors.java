package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para el color del boton en "instructions".
 */
public class ButtonColors {
    /**
     * Raw colour strings for the same three states as the Button labels.
     */
    public String before_pressing;
    public String after_pressing;
    public String expired;
}
