/*
 * Checked exception declared by JniLibrary.CheckValid and CheckValidWithSignTime; carries a
 * message.
 */
package telrenor.trustnet.except;

public class NotValidCertException extends Exception {

	public NotValidCertException() {
		super();
	}

	public NotValidCertException(String msg) {
		super(msg);
	}
}
