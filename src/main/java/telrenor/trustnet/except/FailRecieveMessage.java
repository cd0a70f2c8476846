/*
 * Checked exception whose public errCode is always 103, as both constructors overwrite its initial
 * 0.
 */
package telrenor.trustnet.except;

public class FailRecieveMessage extends Exception {

	public int errCode = 0;

	public FailRecieveMessage() {
		super();
		this.errCode = 103;
	}

	public FailRecieveMessage(String msg) {
		super(msg);
		this.errCode = 103;	
	}
}
