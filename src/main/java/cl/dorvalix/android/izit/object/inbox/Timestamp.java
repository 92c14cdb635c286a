package cl.dorvalix.android.izit.object.inbox;

/**
 * Objeto representativo para el tiempo que dura el contador.
 */
public class Timestamp {
    public String start_on;
    /**
     * Remaining seconds. Zero or below counts as expired wherever the countdown applies.
     */
    public int expires_on;
    public boolean started;
    public String value;

    //Valor agregado para el calculo del tiempo de expiracion
    public long expires_on_calculated;

    /**
     * "ON_ARRIVE" is matched ignoring case. A null start_on gives false.
     */
    public boolean isArriveOn() {
        return "ON_ARRIVE".equalsIgnoreCase(start_on);
    }
}
