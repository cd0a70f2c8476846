/*
 * Holds an encrypted private key string and its password. Once PasswordCheck has recovered the key
 * bytes through the native library, the object signs and decrypts with them. Call setPassword,
 * then PasswordCheck, before signing or decrypting.
 */
package telrenor.trustnet.algo;

import telrenor.trustnet.jni.JniLibrary;


public class Privatekey
{
	private String EncPrivKey;
	private String password;
	private byte[] PrivKey;

	public Privatekey(){}

	public Privatekey(String encodedPEM)
	{
		this.EncPrivKey = encodedPEM;
	}

	public byte[] GetPrivKey()
	{
		return this.PrivKey;
	}

	public void setPrivatekey(String encodedPEM)
	{
		this.EncPrivKey = encodedPEM;
	}

	public void setPassword(String passwd)
	{
		this.password = passwd;
	}

	public int PasswordCheck()
	{	
		// The native result is stored even when empty, so a failed check also replaces any key
		// recovered earlier.
		PrivKey = JniLibrary.getInstance().PrvKeyPWCheck(EncPrivKey, password);
	
		if( PrivKey == null || PrivKey.length == 0 )
		{
			return -1;
		}

		return 0;
	}

	public byte[]  doSign( String hAlgo, byte[] source )
	{
		if ( PrivKey == null || PrivKey.length == 0 ||
		     hAlgo == null || hAlgo.length() == 0 ||
		     source == null || source.length == 0 )
		        return null;

		return JniLibrary.getInstance().PrvKeySign( hAlgo, PrivKey, source );
	}

	public byte[]  doSignFile( String hAlgo, String FileName )
	{
		if ( hAlgo == null || hAlgo.length() == 0 ||
		     FileName == null || FileName.length() == 0 )
		        return null;

		// The file name is passed as bytes in the platform default charset.
		return JniLibrary.getInstance().PrvKeySignFile( hAlgo, PrivKey, FileName.getBytes() );
	}

	public byte[] doDecrypt( byte[] source )
	{
		if ( PrivKey == null || PrivKey.length == 0 ||
		     source == null || source.length == 0 )
			return null;

		return JniLibrary.getInstance().PrvKeyDecrypt( PrivKey, source );
	}

}
