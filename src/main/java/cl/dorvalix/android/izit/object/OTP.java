/*
 * Holds an OTP request reply that Gson maps: a status, a code, and a response with a message. The
 * unannotated e field holds the IzitError set by the two failure constructors, which also set
 * status false and code 0, so isOk returns false for them.
 */
package cl.dorvalix.android.izit.object;

import com.google.gson.annotations.SerializedName;

public class OTP {
    @SerializedName("status")
    public boolean status;
    @SerializedName("code")
    public int code;
    @SerializedName("response")
    public OTPResponse response;

    public OTP(IzitError e){
        this.e = e;
        this.status = false;
        this.code = 0;
    }

    public IzitError e;

    public OTP(String errorMessage){
        this.e = IzitError.getDummyErrorObject(errorMessage);
        this.status = false;
        this.code = 0;
    }

    public boolean isOk(){
         return this.status && this.code == 200;
    }

    public class OTPResponse {
        @SerializedName("message")
        public String message;
    }

}
