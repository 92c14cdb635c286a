package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para obtener el usuario que reenvio el izit "received_rw".
 */
public class ReceivedRw {
    public String name;
    /**
     * The presence of this object alone marks a whisper as re-whispered in Whispers.
     */
    public rwUserInfo user;
}
