/*
 * Wraps the result of a profile edit: a response holding a User, or an IzitError when the call
 * failed. Both constructors mark the result as failed with status false and code 0, so isOk is
 * false for them. setE lets a caller attach a different error afterwards.
 */
package cl.dorvalix.android.izit.object;

public class EditUserProfile {

    private int code;
    private boolean status;
    private Response response;
    private IzitError e;

    public EditUserProfile(IzitError e){
        this.e = e;
        this.status = false;
        this.code = 0;
    }

	public EditUserProfile(String errorMessage){
		this.e = IzitError.getDummyErrorObject(errorMessage);
		this.status = false;
		this.code = 0;
	}

    public boolean isOk(){
         return this.status && this.code == 200;
    }

    public Response getResponse() {
        return response;
    }

    public IzitError getE() {
        return e;
    }

    public void setE(IzitError e) {
        this.e = e;
    }

    public class Response{
        private User user;

        public User getUser() {
            return user;
        }
    }

}
