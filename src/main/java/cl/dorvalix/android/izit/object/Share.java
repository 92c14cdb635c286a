/*
 * Holds a share request's outcome: the success flag with its code, the error object, and the
 * nested response carrying the shared URL.
 */
package cl.dorvalix.android.izit.object;

public class Share {

    private boolean status;
    private int code;
    private IzitError errorObj;
    private Response response;

    /**
     * Error case: status is false and code stays 0, so isOK returns false.
     */
    public Share(final IzitError e) {
        status = false;
        errorObj = e;
    }

    public boolean isOK(){
        return status && code == 200;
    }

    public String getUrl(){
        if(response == null)
            return "";
        return response.url;
    }
    public IzitError getErrorObj() {
        return errorObj;
    }

    /**
     * Clase representativa para obtener el objeto con la nueva informacion
     */
    public class Response {
        public String url;

    }
}
