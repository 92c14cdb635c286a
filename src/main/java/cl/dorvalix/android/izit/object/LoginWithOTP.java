/*
 * Holds a login-with-OTP reply that Gson maps through @SerializedName: a status, a code, a
 * top-level error and a response. The response says whether the OTP was validated and whether the
 * user exists, and may carry the User profile under data or a nested error. The unannotated e
 * field holds the IzitError passed to or built by the failure constructors.
 */
package cl.dorvalix.android.izit.object;

import com.google.gson.annotations.SerializedName;

public class LoginWithOTP {
    @SerializedName("status")
    public boolean status;
    @SerializedName("code")
    public int code;
    @SerializedName("response")
    public Response response;
    @SerializedName("error")
    public Error error;

    public LoginWithOTP(IzitError e){
        this.e = e;
        this.status = false;
        this.code = 0;
    }

    public IzitError e;

    public LoginWithOTP(String errorMessage){
        this.e = IzitError.getDummyErrorObject(errorMessage);
        this.status = false;
        this.code = 0;
    }

    /**
     * Success needs status true and code 200. Both constructors set these to failing values.
     */
    public boolean isOk(){
         return this.status && this.code == 200;
    }

    public class Data {
        @SerializedName("profile")
        public User profile;
    }

public class Error {
    @SerializedName("display")
    public String display;
    @SerializedName("msg")
    public String msg;
}

    public class Response {
        @SerializedName("data")
        public Data data;
        @SerializedName("otp_validated")
        public boolean otpValidated;
        @SerializedName("error")
        public Error error;
        @SerializedName("user_exists")
        public boolean userExists;

    }

}
