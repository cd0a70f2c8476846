/*
 * Holds a result code and message, each decoded with the platform charset.
 */
package telrenor.trustnet.auth;

public class ReturnMSG {
	public String returnCode = null;
	public String returnMessage = null;

	ReturnMSG(byte[] inCode, byte[] inMesg) {
		returnCode = new String(inCode);
		returnMessage = new String(inMesg);
	}
}
