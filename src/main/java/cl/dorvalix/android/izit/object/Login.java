/*
 * Wraps a login reply whose response is the User, or an IzitError for failures. Both constructors
 * set status false and code 0, so isOk is false for results built by them.
 */
package cl.dorvalix.android.izit.object;

public class Login {

    private int code;
    private boolean status;
    private User response;
    private IzitError e;

    public Login(IzitError e){
        this.e = e;
        this.status = false;
        this.code = 0;
    }

    public Login(String errorMessage){
        this.e = IzitError.getDummyErrorObject(errorMessage);
        this.status = false;
        this.code = 0;
    }

    public boolean isOk(){
         return this.status && this.code == 200;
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
