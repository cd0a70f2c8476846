/*
 * Checked exception with an optional message and no extra fields.
 */
package telrenor.trustnet.except;

public class OCSPResponseException extends Exception {

	public OCSPResponseException() {
		super();
	}

	public OCSPResponseException(String msg) {
		super(msg);
	}
}
