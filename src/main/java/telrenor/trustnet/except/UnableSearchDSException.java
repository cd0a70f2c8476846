/*
 * Checked exception holding only an optional message, with no fields.
 */
package telrenor.trustnet.except;

public class UnableSearchDSException extends Exception {

	public UnableSearchDSException() {
		super();
	}

	public UnableSearchDSException(String msg) {
		super(msg);
	}
}
