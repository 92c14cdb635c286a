/*
 * Reads an authentication result. isOK reflects status alone, and getAccesstoken returns the
 * token, or an empty string when no response is present.
 */
package cl.dorvalix.android.izit.object;

public class Auth {
	
	private boolean status;
	private Response response;

	
	public boolean isOK(){
		return this.status;
	}
	
	public String getAccesstoken(){
		if(this.response == null) return "";
		return this.response.accesstoken;
	}
	
	private class Response {
		public 	String accesstoken;
	}
	
}
