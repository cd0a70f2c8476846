/*
 * Password-based encryption and decryption through the native library, with the ciphertext carried
 * as text.
 */
package telrenor.trustnet.app;

import telrenor.trustnet.jni.JniLibrary;


public class PKCS5Session {
	public String EncryptPKCS5(String sAlgo, String sPassword, byte[] sPlainText)
	{
		// Only the password and data are checked, and a failed check returns null; the algorithm
		// name is passed on as given.
		if ( sPassword == null || sPassword.length() == 0 ||
		     sPlainText == null || sPlainText.length == 0 )
			return null;

		return JniLibrary.getInstance().EncryptPKCS5Data(sAlgo, sPassword, sPlainText);
	}
	public byte[] DecryptPKCS5(String sAlgo, String sPassword, String eEncText )
	{
		if ( sPassword == null || sPassword.length() == 0 ||
		     eEncText == null || eEncText.length() == 0 )
			return null;

		return JniLibrary.getInstance().DecryptPKCS5Data(sAlgo, sPassword, eEncText);
	}
}
