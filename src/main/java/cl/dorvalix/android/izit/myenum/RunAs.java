/*
 * Lists the run_as values an error action can carry. IzitError.ActionObject.getRun_as matches them
 * ignoring case and returns NULL when nothing matches.
 */
package cl.dorvalix.android.izit.myenum;

public enum RunAs {
	NULL("null"),
	BROWSER("browser"),
	WEBVIEW("webview"),
	QUESTION("question"),
	ALERT("alert"),
	LABEL("label"),
	POSTCALL("postcall"), 
	GETCALL("getcall");

	private String type;
	
	private RunAs(String type){
		this.type = type;
	}
	
	public String getType(){
		return type;
	}
}
