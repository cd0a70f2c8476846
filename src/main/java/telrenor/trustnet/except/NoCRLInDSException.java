/*
 * Checked exception with an optional message and no error code.
 */
package telrenor.trustnet.except;

public class NoCRLInDSException extends Exception {

	public NoCRLInDSException() {
		super();
	}

	public NoCRLInDSException(String msg) {
		super(msg);
	}
}
