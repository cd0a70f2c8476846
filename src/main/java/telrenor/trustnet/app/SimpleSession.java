/*
 * Wraps the native JniLibrary singleton with string-level SEED encryption, decryption and SHA-1
 * hashing. Encipher turns a string into its platform-charset bytes, enciphers them natively and
 * returns Base64 text. Decipher and DecipherByte reverse this by Base64-decoding and then
 * deciphering, returning a string or raw bytes. The two-argument overloads take one combined
 * key-and-IV buffer, split it, and delegate to the three-argument overloads. Each method checks
 * its inputs first and turns empty native results into the package's own exceptions, and the class
 * has no fields, so calls share no state.
 */
package telrenor.trustnet.app;

import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.DecipherException;
import telrenor.trustnet.except.EncipherException;
import telrenor.trustnet.except.HashException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.UnsupportedAlgorithmException;
import telrenor.trustnet.jni.JniLibrary;

public final class SimpleSession {
	public SimpleSession() {		
	}

	// String Encipher by using SEED algorithm, Keyiv is byte array for SEED Key+IV.
	public String Encipher(String strSource, byte[] keyiv) throws Exception {
		// A null keyiv fails here with a NullPointerException; a null or empty string or an empty
		// key buffer raises UnInitializedInputException instead.
		if (strSource == null || strSource.length() == 0 ||
				keyiv.length == 0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String Encipher > UnInitializedInputException");			
			throw uiie;
		}
		
		try {
			// The buffer needs at least 32 bytes: bytes 0 to 15 become the key and 16 to 31 the
			// IV, so a 40-byte buffer uses only its first 32 and ignores bytes 32 to 39.
			if(keyiv.length < 32) {
				UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String Encipher> UnsupportedAlgorithmException");
				throw usae;
			}
			byte key[] = new byte[16];
			byte iv[] = new byte[16];
			System.arraycopy(keyiv, 0, key, 0, 16);
			System.arraycopy(keyiv, 16, iv, 0, 16);
			return Encipher(strSource, key, iv);
		} catch (NullPointerException e) {
			throw e;
		}
	}
	
	// String Decipher by using SEED algorithm. Keyiv is byte array for SEED Key+IV
	public String Decipher(String strSource, byte[] keyiv) throws Exception {
		if (strSource == null || strSource.length() == 0 ||
				keyiv.length == 0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String Decipher > UnInitializedInputException");			
			throw uiie;
		}
		
		try {
			if(keyiv.length < 32) {
				UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String Decipher > UnsupportedAlgorithmException");
				throw usae;
			}
			
			byte key[] = new byte[16];
			byte iv[] = new byte[16];
			System.arraycopy(keyiv, 0, key, 0, 16);
			System.arraycopy(keyiv, 16, iv, 0, 16);
			return Decipher(strSource, key, iv);
		} catch (NullPointerException e) {
			throw e;
		}
	}

	/**
	 * Same split as Decipher, but returns the deciphered bytes without building a string from
	 * them.
	 */
	public byte[] DecipherByte(String strSource, byte[] keyiv) throws Exception {
		 if (strSource == null || strSource.length() == 0 ||
		     keyiv.length == 0)
		 {
			 UnInitializedInputException uiie = new UnInitializedInputException("String Decipher > UnInitializedInputException");           
			 throw uiie;
		 }
		 
		 try {
			 if(keyiv.length < 32) { 
				 UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String Decipher > UnsupportedAlgorithmException");
				 throw usae;
			 }
			 
			 byte key[] = new byte[16];
			 byte iv[] = new byte[16];
			 System.arraycopy(keyiv, 0, key, 0, 16);
			 System.arraycopy(keyiv, 16, iv, 0, 16);
			 return DecipherByte(strSource, key, iv);
		 } catch (NullPointerException e) {
			 throw e;
		    } 
	}

	public String Encipher(String strSource, byte[] keydata, byte[] iv) throws Exception  {
		if (strSource == null || strSource.length() == 0 ||
				keydata.length == 0 || iv.length == 0) {
			UnInitializedInputException uiie = new UnInitializedInputException("String Encipher 2 > UnInitializedInputException");
			throw uiie;
		}
		
		// Only minimum lengths are checked; the 16-byte arrays made by the two-argument overloads
		// pass, and any array of 8 bytes or more goes to the native call as it is.
		if(keydata.length < 8 || iv.length < 8) {
			UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String Encipher 2 > UnsupportedAlgorithmException");
			throw usae;
		}
		
		// getBytes uses the platform default charset, as does new String in Decipher, so a round
		// trip keeps the text only when both sides share that charset.
		byte[] Source = strSource.getBytes();
		byte[] byteout;
		String strout;
		
		try {
			byteout = JniLibrary.getInstance().EncipherSEED(Source,keydata,iv);
			if(byteout.length == 0) {
				EncipherException ee = new EncipherException("String Encipher 2 > EncipherException ");
				throw ee;
			}
			
			strout = JniLibrary.getInstance().Base64Encode(byteout);
			
			return strout;
		} catch (NullPointerException e) {
			throw e;
		}
	}

	public String Decipher(String strSource, byte[] keydata, byte[] iv) throws Exception  {
		if (strSource == null || strSource.length() == 0 ||
				keydata.length == 0 || iv.length == 0) {
			UnInitializedInputException uiie = new UnInitializedInputException("String Decipher 2 > UnInitializedInputException");
			throw uiie;
		}

		if(keydata.length < 8 || iv.length < 8) {
			UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String Decipher 2 > UnsupportedAlgorithmException");
			throw usae;
		}
		
		byte Source[];
		
		byte[] byteout;
		String strout;
		
		try {
			// The input is Base64 text as produced by Encipher; a null or empty decode result
			// becomes Base64Exception, and a null or empty decipher result becomes
			// DecipherException.
			Source = JniLibrary.getInstance().Base64Decode(strSource);
			
			if (Source == null || Source.length == 0 ) {
				Base64Exception  be = new Base64Exception("Stirng Decipher 2 > Base64Exception ");
				throw be;
			}
			
			
			byteout = JniLibrary.getInstance().DecipherSEED(Source, keydata, iv);
			
			if(byteout == null || byteout.length == 0) {
				DecipherException de = new DecipherException("Stirng Decipher 2 > DecipherException ");
				throw de;
			}
			
			strout = new String(byteout);
			
			return (strout);
			
		} catch (NullPointerException e) {
			throw e;
		}
	}

	public byte[] DecipherByte(String strSource, byte[] keydata, byte[] iv) throws Exception  {
		if (strSource == null || strSource.length() == 0 ||
				keydata.length == 0 || iv.length == 0) {
			UnInitializedInputException uiie = new UnInitializedInputException("String Decipher 2 > UnInitializedInputException");
			throw uiie;
		}

		if(keydata.length < 8 || iv.length < 8) {
			UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String Decipher 2 > UnsupportedAlgorithmException");
			throw usae;
		}
		
		byte Source[], byteout[];
		
		
		try {
			Source = JniLibrary.getInstance().Base64Decode(strSource);
			
			if (Source.length == 0) {
				Base64Exception  be = new Base64Exception("Stirng Decipher 2 > Base64Exception ");
				throw be;
			}
			
			// The native output is returned directly; unlike Decipher, an empty result is not
			// turned into DecipherException.
			byteout = JniLibrary.getInstance().DecipherSEED(Source, keydata, iv);
			
			return byteout;
		} catch (NullPointerException e) {
			throw e;
		}
	}

	//  Hash Support - SHA1, Base64 encoded result
	public String Hash(String strsource) throws Exception {
		// Converts with the platform default charset, so the same text can hash differently on
		// hosts with different defaults; a null string throws NullPointerException.
		byte[] bytesource = strsource.getBytes();
		return Hash(bytesource);
	}

	public String Hash(byte[] byteSource) throws Exception  {
		byte[] byteout;
		
		try {
			byteout = JniLibrary.getInstance().HashSHA1(byteSource);
			
			if(byteout.length == 0) {
				HashException he = new HashException("String hash > HashException ");
				throw he;
			}
			// The digest is returned as Base64 text, and an empty digest raises HashException
			// before encoding.
			return JniLibrary.getInstance().Base64Encode(byteout);
		} catch (NullPointerException e) {
			throw e;
		}
	}
}
