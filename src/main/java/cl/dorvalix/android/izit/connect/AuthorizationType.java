/*
 * Maps authorization schemes to their header word; DEFAULT yields "Basic".
 */
package cl.dorvalix.android.izit.connect;

public enum AuthorizationType {

    DEFAULT("Basic");

    private AuthorizationType(String name){
        this.name = name;
    }

    private String name;

    public String getName(){
        return name;
    }
}
