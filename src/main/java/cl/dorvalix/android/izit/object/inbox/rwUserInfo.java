package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para la informacion de los rewishpers.
 */
public class rwUserInfo {
    public String name;
}
