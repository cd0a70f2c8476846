/*
 * Base64 conversion between bytes and text, delegated to the native library; null or empty input
 * returns null without a native call.
 */
package telrenor.trustnet.algo;

import telrenor.trustnet.jni.JniLibrary;


public class Base64Encode {
	
	public static String  doEncode( byte[] source )
	{
		if(source == null || source.length == 0)
			return null;

		return JniLibrary.getInstance().Base64Encode(source); 		
	}

	public static byte[]  doDecode( String source )
	{
		if(source == null || source.length() == 0)
			return null;

		return JniLibrary.getInstance().Base64Decode(source);

	}
}
