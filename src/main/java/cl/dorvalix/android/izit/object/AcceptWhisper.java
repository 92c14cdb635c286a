/*
 * Holds the result of accepting a whisper: a status, a code, and either a response with an amount
 * and message or an error message. The two constructors build failure results that carry an
 * IzitError; nothing in this class assigns code, response or error.
 */
package cl.dorvalix.android.izit.object;

import android.text.TextUtils;

public class AcceptWhisper {
	private int code;
	private boolean status;
	private Response response;
	private Error error;
	private IzitError errorObj;

	public AcceptWhisper(IzitError errorObj){
		this.status = false;
		this.errorObj = errorObj;
	}

	public AcceptWhisper(String dummyErrorMsg){
		this.errorObj = IzitError.getDummyErrorObject(dummyErrorMsg);
		this.status = false;
	}

	public Response getResponse(){
		return this.response;
	}
	
	/**
	 * Success needs status true and code 200. The failure constructors leave code at 0, so results
	 * built by them fail here.
	 */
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
	
	/**
	 * Gives true only for code 428 with a non-empty error message. Any other code, or 428 without
	 * a message, gives false.
	 */
	public boolean wasWhisperAccepted(){
		if(this.code == 428){
			if(this.error != null && !TextUtils.isEmpty(this.error.msg)) return true;
			else return false;
		}else return false;
	}

	public IzitError getErrorObj() {
		return errorObj;
	}

	public class Response {
		public 	String amount;
		public 	String msg;
	}
	

	public class Error {
		public 	String msg;
	}
	
}
