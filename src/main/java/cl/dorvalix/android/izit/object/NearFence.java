/*
 * Stores one geofence: an id, a message, latitude and longitude as strings, a radius, an entry
 * time, an expiration in seconds and a connectivity flag. It implements Serializable, and equality
 * rests on the id alone.
 */
package cl.dorvalix.android.izit.object;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class NearFence implements Serializable {
    private final static String TAG = NearFence.class.getSimpleName();
    private String id = "", msg = "", lat = "", lon = "";
    private int radius = 0, shouldFireOnConnectivity = 0;
    // expiration is in seconds (one day by default)
    private long entryTime = 0, expiration = 24 * 60 * 60L;

    public void setId(String value) {
        id = value;
    }

    public String getId() {
        return id;
    }

    public void setMsg(String value) {
        msg = value;
    }

    public String getMsg() {
        return msg;
    }

    public void setLat(String value) {
        lat = value;
    }

    public String getLat() {
        return lat;
    }

    public void setLon(String value) {
        lon = value;
    }

    public String getLon() {
        return lon;
    }

    public void setRadius(int value) {
        radius = value;
    }

    public int getRadius() {
        return radius;
    }

    public void setExpiration(long value) {
        expiration = value;
    }

    public long getExpiration() {
        return expiration;
    }

    /**
     * Takes a time in milliseconds, while expiration is kept in seconds.
     */
    public void setEntryTime(long millis) {
        entryTime = millis;
    }

    public long getEntryTime() {
        return entryTime;
    }

    public void setShouldFireOnConnectivity(int value) {
        shouldFireOnConnectivity = value;
    }

    public int getShouldFireOnConnectivity() {
        return shouldFireOnConnectivity;
    }

    /**
     * Converts expiration from seconds to milliseconds, adds it to the given time, and reports
     * expired once the wall clock passes that point. For example, a time of 1,000 ms with the
     * default 86,400 s gives a limit of 86,401,000 ms.
     */
    public boolean isFenceExpired(long currentTime) {
        return System.currentTimeMillis() > currentTime + TimeUnit.SECONDS.toMillis(expiration);
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so two fences with the same id but different coordinates count as
        // equal.
        if (o instanceof NearFence) {
            NearFence n = (NearFence) o;
            return this.id.equals(n.id);
        } else return false;
    }
}
