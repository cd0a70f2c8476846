/*
 * Checked exception holding an optional message and no other state.
 */
package telrenor.trustnet.except;

public class TelrenorProtocolException extends Exception {

	public TelrenorProtocolException() {
		super();
	}

	public TelrenorProtocolException(String msg) {
		super(msg);
	}
}
