/*
 * Checked exception with an optional message and no error code.
 */
package telrenor.trustnet.except;

public class UnableUnBindException extends Exception {

	public UnableUnBindException() {
		super();
	}

	public UnableUnBindException(String msg) {
		super(msg);
	}
}
