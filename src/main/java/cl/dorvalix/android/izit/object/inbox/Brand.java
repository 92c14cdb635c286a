package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para la marca "brand".
 */
public class Brand {
    public String id;
    public String name;
    /**
     * May be a full URL or a bare name. Whispers.getBrandImg tells them apart by "http".
     */
    public String img;
}
