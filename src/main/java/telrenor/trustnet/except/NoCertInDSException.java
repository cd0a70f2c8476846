/*
 * Checked exception holding only an optional message, with no fields.
 */
package telrenor.trustnet.except;

public class NoCertInDSException extends Exception {

	public NoCertInDSException() {
		super();
	}

	public NoCertInDSException(String msg) {
		super(msg);
	}
}
