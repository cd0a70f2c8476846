/*
 * Checked exception with an optional message and no extra fields.
 */
package telrenor.trustnet.except;

public class TimeoutException extends Exception {

	public TimeoutException() {
		super();
	}

	public TimeoutException(String msg) {
		super(msg);
	}
}
