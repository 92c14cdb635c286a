package cl.dorvalix.android.izit.object;

/**
 * Estado actual del servidor de izit
 */
public class ServerStatus {

    private String status;
    private String dateTime;

    public ServerStatus() {
    }

    /**
     * True only for "ok" in any letter case. A null status gives false.
     */
    public boolean isOK(){
       return "ok".equalsIgnoreCase(status);
    }
}
