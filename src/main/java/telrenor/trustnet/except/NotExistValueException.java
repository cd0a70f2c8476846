/*
 * Checked exception with an optional message and no error code.
 */
package telrenor.trustnet.except;

public class NotExistValueException extends Exception {

	public NotExistValueException() {
		super();
	}

	public NotExistValueException(String msg) {
		super(msg);
	}
}
