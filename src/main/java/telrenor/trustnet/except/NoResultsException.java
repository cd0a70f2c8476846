/*
 * Checked exception with an optional message and no other fields.
 */
package telrenor.trustnet.except;

public class NoResultsException extends Exception {

	public NoResultsException() {
		super();
	}

	public NoResultsException(String msg) {
		super(msg);
	}
}
