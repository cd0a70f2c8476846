/*
 * Checked exception whose public errCode is always 101, as both constructors overwrite its initial
 * 0.
 */
package telrenor.trustnet.except;

public class FailSecureConnection extends Exception {

	public int errCode = 0;

	public FailSecureConnection() {
		super();
		this.errCode = 101;
	}

	public FailSecureConnection(String msg) {
		super(msg);
		this.errCode = 101;
	}
}
