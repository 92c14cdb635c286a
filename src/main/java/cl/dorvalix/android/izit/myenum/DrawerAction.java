/*
 * Maps drawer item action strings to one of three ways of opening a link.
 */
package cl.dorvalix.android.izit.myenum;

public enum DrawerAction {
		WEBVIEW("webview"),
		BROWSER("browser"),
		CURL("curl");

        /**
         * Matches text against each type, ignoring case. Null or unmatched text falls back to
         * BROWSER instead of null.
         */
        public static DrawerAction fromString(String text) {
            for (DrawerAction drawerAction : DrawerAction.values()) {
                if (drawerAction.getType().equalsIgnoreCase(text)) {
                    return drawerAction;
                }
            }
            return BROWSER;
        }

        private String type;

		DrawerAction(String type){
			this.type = type;
		}
		
		public String getType(){
			return type;
		}
	}
