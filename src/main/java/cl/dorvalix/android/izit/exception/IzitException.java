/*
 * Application exception that carries an IzitError along with its message. Each constructor sets
 * both: copied from another IzitException, taken from the given error, or a dummy error for a
 * plain message.
 */
package cl.dorvalix.android.izit.exception;

import cl.dorvalix.android.izit.object.IzitError;

public class IzitException extends Exception {
	private static final long serialVersionUID = 1L;

	private IzitError error;

	public IzitException(IzitException e) {
		super(e.getMessage());
		error = e.getErrorObj();
	}


	public IzitException(IzitError error) {
		super(error.getErrorMessage());

		this.error = error;
	}

	public IzitException(String message){
		super(message);
		this.error = IzitError.getDummyErrorObject();
	}

	public IzitError getErrorObj() {
		return error;
	}
}
