package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para el flag de la columna "sharing" de promoción.
 */
public class Sharing {

    /**
     * Both flags default to false. A null Sharing also reads as false.
     */
    public boolean link;
    public boolean rewhisper;
}
