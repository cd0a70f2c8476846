/*
 * Checked exception declared by JniLibrary.CheckValid and CheckValidWithSignTime; carries a
 * message.
 */
package telrenor.trustnet.except;

public class RevokedCertException extends Exception {

	public RevokedCertException() {
		super();
	}

	public RevokedCertException(String msg) {
		super(msg);
	}
}
