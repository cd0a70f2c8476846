/*
 * Checked exception with an optional message and no error code.
 */
package telrenor.trustnet.except;

public class PublicKeyEncryptionException extends Exception {

	public PublicKeyEncryptionException() {
		super();
	}

	public PublicKeyEncryptionException(String msg) {
		super(msg);
	}
}
