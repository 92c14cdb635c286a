package cl.dorvalix.android.izit.object.inbox;

/**
 * Esta clase es utilizada para "viewed", "burned", "rewhisper" o "accepted" de "whispers"
 */
public class Status {

    /**
     * A null Status reads as false in Whispers, and its setters then do nothing.
     */
    public boolean status;
    public String date;

}
