/*
 * Checked exception whose public errCode is always 102, as both constructors overwrite its initial
 * 0.
 */
package telrenor.trustnet.except;

public class FailSendMessage extends Exception {

	public int errCode = 0;

	public FailSendMessage() {
		super();
		this.errCode = 102;
	}

	public FailSendMessage(String msg) {
		super(msg);
		this.errCode = 102;
	}
}
