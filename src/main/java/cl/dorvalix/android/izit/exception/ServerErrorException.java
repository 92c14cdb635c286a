/*
 * IzitException for server failures, built from an error code, a cause, an IzitError or another
 * IzitException.
 */
package cl.dorvalix.android.izit.exception;

import cl.dorvalix.android.izit.object.IzitError;

public class ServerErrorException extends IzitException {
	private static final long serialVersionUID = 1L;

	public ServerErrorException(int errorCode) {
		this(IzitError.getDummyErrorObject(errorCode));
	}
	
	public ServerErrorException(Throwable t) {
		this(IzitError.getDummyErrorObject());
		// initCause works here because the chained constructor sets no cause; a second call would
		// throw IllegalStateException.
		this.initCause(t);
	}

	public ServerErrorException(IzitError error) {
		super(error);
	}

	public ServerErrorException(IzitException e) {
		super(e);
	}
}
