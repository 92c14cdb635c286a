/*
 * Pairs each ad event with the lowercase string that Location.Event compares, ignoring case,
 * against its id.
 */
package cl.dorvalix.android.izit.myenum;

public enum AdEvent {
	ACCEPTED("aceptado"),
	RECEIVED("recibidos"),
	READ("leido"),
	CODE("cobrado"),
	BURNED("quemados");
	
	
	private String type;
	
	private AdEvent(String type){
		this.type = type;
	}
	
	public String getType(){
		return type;
	}
}
