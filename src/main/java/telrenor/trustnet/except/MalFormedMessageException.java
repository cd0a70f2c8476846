/*
 * Checked exception holding an optional message and no other state.
 */
package telrenor.trustnet.except;

public class MalFormedMessageException extends Exception {

	public MalFormedMessageException() {
		super();	
	}

	public MalFormedMessageException(String msg) {
		super(msg);
	}
}
