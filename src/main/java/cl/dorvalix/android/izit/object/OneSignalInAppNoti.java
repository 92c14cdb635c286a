/*
 * Serializable holder for an in-app notification payload: an action, a url and a whisper id, which
 * Gson reads from the key whisper_id. It has only getters and setters, with no checks.
 */
package cl.dorvalix.android.izit.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OneSignalInAppNoti implements Serializable {
    private String action, url;
    @SerializedName("whisper_id")
    private String whisperId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getWhisperId() {
        return whisperId;
    }

    public void setWhisperId(String whisperId) {
        this.whisperId = whisperId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
