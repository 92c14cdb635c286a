/*
 * Signals lack of connectivity with a dummy IzitError built from the shared no-internet message
 * constant.
 */
package cl.dorvalix.android.izit.exception;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.object.IzitError;

public class NoNetworkException extends IzitException {
	private static final long serialVersionUID = 1L;

	public NoNetworkException() {
		super(IzitError.getDummyErrorObject(IzitConstants.Messages.NO_INTERNET));
	}
}
