package telrenor.trustnet.algo;

import telrenor.trustnet.jni.JniLibrary;


/**
 * Wraps a certificate string and uses it through the native library to encrypt data and to verify
 * signatures over bytes or over a named file.
 */
public class Publickey
{
	private String cert;
	
	public Publickey(){}

	public Publickey(String encodedPEM)
	{
		cert = encodedPEM;
	}

	public byte[] doEncrypt( byte[] source )
	{
		if ( source.length == 0 )
		        return null;

		return JniLibrary.getInstance().PubKeyEncrypt( cert, source );
	}

	public boolean doVerify(String hAlgo, byte[] source, byte[] signvalue  )
	{
		if ( hAlgo.length() == 0 || source.length == 0 || signvalue.length == 0 )
			return false;

		return JniLibrary.getInstance().PubKeyVerify( hAlgo, cert, source, signvalue);
	}

	public int doVerifyFile(String hAlgo, String strFileName, byte[] signvalue  )
	{
		// Returns -1 for empty arguments; any other result comes straight from the native
		// verification.
		if ( hAlgo.length() == 0 || strFileName.length() == 0 || signvalue.length == 0 )
			return -1;

		return JniLibrary.getInstance().PubKeyVerifyFile(hAlgo, cert, strFileName.getBytes(), signvalue );
	}


}
