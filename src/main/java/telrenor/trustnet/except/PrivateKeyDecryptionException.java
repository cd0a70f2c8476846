/*
 * Checked exception holding only an optional message, with no fields.
 */
package telrenor.trustnet.except;

public class PrivateKeyDecryptionException extends Exception {

	public PrivateKeyDecryptionException() {
		super();
	}

	public PrivateKeyDecryptionException(String msg) {
		super(msg);
	}
}
