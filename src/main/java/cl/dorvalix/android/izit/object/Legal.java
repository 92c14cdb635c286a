/*
 * Holds a list of legal documents, each with a numeric id, its text and a version string. Gson
 * maps each field from the JSON key named in its @SerializedName.
 */
package cl.dorvalix.android.izit.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Legal {
    @SerializedName("status")
    public boolean status;
    @SerializedName("code")
    public int code;
    @SerializedName("results")
    public List<Result> results;

    public class Result{
        @SerializedName("legal_id")
        public int legalId;
        @SerializedName("legal")
        public String legal;
        @SerializedName("legal_version")
        public String legal_version;
    }

}
