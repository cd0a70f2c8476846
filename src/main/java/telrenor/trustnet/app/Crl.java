/*
 * Reads update times and a delta CRL name from a CRL string through the native library.
 */
package telrenor.trustnet.app;

import telrenor.trustnet.jni.JniLibrary;

public class Crl
{
	private String sCrl = "";

	public Crl(String sCrl)
	{
		this.sCrl = sCrl;
	}

	/**
	 * A null or empty CRL yields -1 without a native call.
	 */
	public int getThisUpdateTime()
	{
		if ( sCrl == null || sCrl.length() == 0 )
			return -1;

		return JniLibrary.getInstance().GetCrlThisUpdate(sCrl);
	}

	public int getNextUpdateTime()
	{
		if ( sCrl == null || sCrl.length() == 0 )
			return -1;

		return JniLibrary.getInstance().GetCrlNextUpdate(sCrl);
	}

	public String getDeltaCrlDn()
	{
		if ( sCrl == null || sCrl.length() == 0 )
			return null;

		return JniLibrary.getInstance().GetDeltaCRLDN(sCrl);
	}
}
