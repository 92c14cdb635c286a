/*
 * Holds a list of interests, each with an id and a name. isOk is true only with status true, code
 * 200 and a non-empty interests array.
 */
package cl.dorvalix.android.izit.object;

public class Interests {

	private 	boolean status;
	private 	int code;
	public 	Response response;

	public Interests(){}
	
	public boolean isOk(){
		if(this.status == true && this.code == 200 && this.response != null && response.interests != null && response.interests.length > 0) return true;
		else return false;
	}
	
	public class Interest {
		public 	String id;
		public 	String name;
	}
	
	public class Response{
		public Interest interests[];  
	}

}
