/*
 * Checked exception holding an optional message and no extra state.
 */
package telrenor.trustnet.except;

public class NonceException extends Exception {

	public NonceException() {
		super();
	}

	public NonceException(String msg) {
		super(msg);
	}
}
