/*
 * Carries a banana balance result. isOK needs status true and code 200, and getBananas returns the
 * amount, or an empty string when there is no response.
 */
package cl.dorvalix.android.izit.object;

public class Bananas {
	private 	int code;
	private 	boolean status;
	private 	Response response;

	
	public boolean isOK(){
		if(this.status && this.code == 200) {
			return true;
		}else{
			return false;
		}
	} 
	
	public String getBananas(){
		if(this.response == null) return "";
		return this.response.amount;
	}
	
	
	public class Response {
		public 	String amount;
	}
	
}
