package cl.dorvalix.android.izit.object;

import cl.dorvalix.android.izit.utils.Log;

/**
 * Esta clase representa la respuesta durante la creacion o actualizacion del usuario
 */
public class Registration {

    private User response;
    private IzitError e;
    private boolean status;
    private int code;

    public Registration(final IzitError e) {
        this.e = e;
        status = false;
        code = 0;
    }

    /**
     * Esta contructor simula un objeto de error
     *
     * @param messageError mensaje de error
     */
    public Registration(String messageError) {
        // The message is wrapped in an error object, so getE() carries it the same way it would
        // carry a server error.
        e = IzitError.getDummyErrorObject(messageError);
        status = false;
        code = 0;
    }

    /**
     * Success needs both the status flag and an HTTP code of exactly 200. Both constructors set
     * status false and code 0, so these objects always report failure.
     */
    public boolean isOk() {
        Log.v("Login:", "HTTP CODE: " + code);
        Log.v("Login:", "STATUS: " + status);
        return status && code == 200;
    }

    public User getResponse() {
        return response;
    }

    public IzitError getE() {
        return e;
    }

    public void setE(IzitError e) {
        this.e = e;
    }
}
