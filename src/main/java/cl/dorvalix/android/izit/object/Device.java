/*
 * Models a device registration reply with a status, code, message and a nested result. The result
 * exposes two identifiers: a plain id string, and an _id object whose $id string is read through
 * Id.getId.
 */
package cl.dorvalix.android.izit.object;

public class Device {
	
	private 	Result result;
	private 	boolean status;
	private 	int code;
	private 	String msg;
	
	
	public Device(){}
	
	public Result getResult(){
		return this.result;
	}
	
	public boolean isStatus(){
		return this.status;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public String getMsg(){
		return this.msg;
	}
	

	public class Id {
		private 	String $id;

		public String getId() {
			return $id;
		}
	}

	/**
	 * id and _id are separate fields; getId returns the plain string, while getIdClass returns the
	 * object holding $id.
	 */
	public class Result {
		private 	Id _id;
		private 	String id;
		private 	String notifications_provider;
		private 	Created created_at;
		private 	String os;
		
		public String getId() {
			return this.id;
		}
		
		public Id getIdClass() {
			return this._id;
		}
	}

	public class Created {
		private 	int sec;
		private 	int usec;
	} 
	
}
