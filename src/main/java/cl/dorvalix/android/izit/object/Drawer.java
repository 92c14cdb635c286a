/*
 * Holds the drawer item list from a reply with a status and code, and answers lookups over it.
 * Index getters read label, url and icon by position, while the three named URL getters search by
 * each item's bottom menu label. A missing response or item array gives an empty array, zero size
 * or an empty string for index lookups, but null for label lookups.
 */
package cl.dorvalix.android.izit.object;

import cl.dorvalix.android.izit.myenum.DrawerAction;

public class Drawer {
	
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

    /**
     * Copies labels in item order, so index i here matches getDrawersUrl(i) and
     * getDrawersIcons(i). For example, three items give an array of length 3.
     */
    public String[] getDrawersName(){
        if(this.response == null || this.response.items == null) return new String[0];
        String out[] = new String[this.response.items.length];
        for(int i = 0; i < this.response.items.length; i++){
            out[i] = this.response.items[i].label;
        }
        return out;
    }
    
    public String getDrawersUrl(int i){
        // Pass i from 0 to getSize()-1. An index at or past the item count returns an empty string
        // instead of throwing.
        if(this.response == null || this.response.items == null || i >= this.response.items.length) return "";
        return this.response.items[i].url;
    }

    public String getStoreURL(){
        return getURLFromLabel("store");
    }

    public String getBananasHistoryURL(){
        return getURLFromLabel("my_bananas");
    }

    public String getPaymentURL(){
        return getURLFromLabel("payment");
    }

    /**
     * Returns the url of the first item whose label_action_menu_bottom equals label, ignoring
     * case. Null items and items without that label are skipped, and null comes back when nothing
     * matches.
     */
    private String getURLFromLabel(String label){
        if(this.response == null || this.response.items == null) return null;
        for(Items items : this.response.items){
            if(items == null || items.label_action_menu_bottom == null) continue;
            if(items.label_action_menu_bottom.equalsIgnoreCase(label)) return items.url;
        }
        return null;
    }
    
    public String getDrawersIcons(int i){
        if(this.response == null || this.response.items == null || i >= this.response.items.length) return "";
        return this.response.items[i].icon;    
    }
    
    public int getSize(){
        if(this.response == null || this.response.items == null) return 0;
        return this.response.items.length;
    }

	private class Items {
        public     String label;
        public     String url;
        public     String icon;
        public     String action;
        public     String label_action_menu_bottom;


        /**
         * Unknown or null action strings become BROWSER through DrawerAction.fromString.
         */
        public DrawerAction getAction(){
            return DrawerAction.fromString(action);
        }
	}

	private class Response{
		public 	Items items[];
	}

}
