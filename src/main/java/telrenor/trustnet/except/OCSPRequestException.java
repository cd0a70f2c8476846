/*
 * Checked exception holding an optional message and no other state.
 */
package telrenor.trustnet.except;

public class OCSPRequestException extends Exception {

	public OCSPRequestException() {
		super();
	}

	public OCSPRequestException(String msg) {
		super(msg);
	}
}
