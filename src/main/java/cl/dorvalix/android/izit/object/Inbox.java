/*
 * Holds an inbox reply whose response carries a list of whispers, or an IzitError for failed
 * calls. isOk requires status true, code 200 and a response. code starts at -1, so results from
 * the failure constructors never pass it.
 */
package cl.dorvalix.android.izit.object;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.object.inbox.Whispers;

import java.util.List;

public class Inbox {
	private static final String TAG = IzitConstants.Logs.Whispers_Fragment_TAG+Inbox.class.getSimpleName();
    private boolean status;
    private int code = -1;
    private Response response;
    private IzitError errorObj;

    public Inbox(IzitError errorObj) {
        this.status = false;
        this.errorObj = errorObj;
    }

    public Inbox(String dummyErrorMsg) {
        this.errorObj = IzitError.getDummyErrorObject(dummyErrorMsg);
        this.status = false;
    }

    public boolean isOk() {
        return status && code == 200 && response != null;
    }

	public int getSize() {
        // Reads response and its whispers list directly. Call it only after isOk() has returned
        // true and the list is non-null.
        return this.response.whispers.size();
    }

    public IzitError getErrorObj() {
        return errorObj;
    }


    public class Response {
        public List<Whispers> whispers;
    }

    public List<Whispers> getWhispers() {
        // Returns null rather than an empty list when there is no response.
        return response != null ? this.response.whispers : null;
    }

}
