/*
 * Holds a password recovery reply: a status, a code, a response message and a separate error
 * message, plus an IzitError for failures. The constructors set status false and leave code at 0,
 * so isOK is false for them.
 */
package cl.dorvalix.android.izit.object;

public class PasswordRecovery {
	private int code;
	private boolean status;
	private Response response;
	private Error error;
    private IzitError errorObj;

    public PasswordRecovery(IzitError errorObj){
        this.status = false;
        this.errorObj = errorObj;
    }

    public PasswordRecovery(String dummyErrorMsg){
        this.errorObj = IzitError.getDummyErrorObject(dummyErrorMsg);
        this.status = false;
    }


	public Response getResponse(){
		return this.response;
	}
	
	public boolean isOK(){
		if(this.status == true && this.code == 200) {
			return true;
		}else{
			return false;
		}
	}

    public IzitError getErrorObj() {
        return errorObj;
    }

    public class Response {
		public 	String msg;
	}
	
	public class Error {
		public 	String msg;
	}
	
}
