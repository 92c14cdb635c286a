/*
 * Holds a list of friend entries, each with a name, email, picture, id, a sent flag and a banana
 * count. isOk needs status true and a non-null response array; the constructor leaves status
 * false.
 */
package cl.dorvalix.android.izit.object;

public class FacebookFriend {

    private int code;
    private boolean status = false;
    private IzitError errorObj;

    public Response response[];

    public FacebookFriend(IzitError errorObj){
        this.errorObj = errorObj;
    }


    public boolean isOk(){
        return (this.status && this.response != null);
    }

    public class Response{
        /**
         * Each text field starts as an empty string, so a value missing from the reply reads as
         * blank rather than null.
         */
        public String name = "";
        public String izit_email = "";
        public String picture = "";
        public String id = "";
        public boolean sent;

        public int bananas = 0;


    }

    public IzitError getErrorObj() {
        return errorObj;
    }
}
