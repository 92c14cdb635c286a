/*
 * Holds a re-whisper reply with a status, a code and a response message, or an IzitError for
 * failed calls.
 */
package cl.dorvalix.android.izit.object;

public class ReWhisper {
    private boolean status;
    private int code;
    private Response response;
    private IzitError errorObj;

    public ReWhisper(IzitError errorObj) {
        this.status = false;
        this.errorObj = errorObj;
    }

    public ReWhisper(String dummyErrorMsg) {
        this.errorObj = IzitError.getDummyErrorObject(dummyErrorMsg);
        this.status = false;
    }

    public boolean isOK() {
        return status && code == 200;
    }

    /**
     * Chooses its source through isOK: the response message on success, otherwise the error
     * message. Either one falls back to an empty string when its object is missing.
     */
    public String getMessage() {
        if (isOK()) return response != null ? response.msg : "";
        return errorObj != null ? errorObj.getMsg() : "";
    }

    public IzitError getErrorObj() {
        return errorObj;
    }

    public class Response {
        public String msg;
    }

}
