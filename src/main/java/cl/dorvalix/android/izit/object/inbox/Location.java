package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para obtener los datos de la "location".
 */
public class Location {
    public String id;
    /**
     * Whispers.getLocationName returns "" only when the whole Location is null.
     */
    public String name;
}
