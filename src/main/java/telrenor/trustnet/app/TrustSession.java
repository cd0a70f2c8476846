/*
 * Wraps digital signing, signature checking, hashing and HMAC in one class with no fields. Each
 * public method first rejects null or empty arguments with UnInitializedInputException. It then
 * hands the work to Privatekey, Publickey, HashAlgo or the JniLibrary singleton and turns each
 * failure result into a checked exception named after the failing step. Signatures, hashes and
 * MACs are returned as Base64 text from Base64Encode.doEncode, and the verify methods decode that
 * text back to raw bytes with doDecode before checking. Signing runs only after the key's
 * PasswordCheck returns 0 for the supplied password.
 */
package telrenor.trustnet.app;

import java.io.UnsupportedEncodingException;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.algo.HashAlgo;
import telrenor.trustnet.algo.Privatekey;
import telrenor.trustnet.algo.Publickey;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.GenerateHMACException;
import telrenor.trustnet.except.HashException;
import telrenor.trustnet.except.SignException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.UnsupportedAlgorithmException;
import telrenor.trustnet.except.VerifyException;
import telrenor.trustnet.except.VerifyHMACException;
import telrenor.trustnet.except.WrongPasswordException;
import telrenor.trustnet.jni.JniLibrary;

public class TrustSession {
	public TrustSession() {
	}

	/**
	 * String Sign
	 *
	 * @param		strHashAlgo	Hash Algorithm (MD5, SHA1, HAS160) 
	 * @param		strSource	Source Data
	 * @param		strPrivateKey	Privatekey File Name
	 * @param		password	Password
	 * @return 		String  	Base64-encoded signature value
	 */
	public String Sign(String strHashAlgo, String strSource, String strPrivateKey, String password) 
			throws UnInitializedInputException, UnsupportedAlgorithmException, WrongPasswordException, SignException, 
				Base64Exception, UnsupportedEncodingException{

		// Nulls are caught before the length test below, because calling length() on a null would
		// throw NullPointerException instead of UnInitializedInputException; empty strings then
		// fail the same way, so every argument needs at least one character.
		if ( strHashAlgo == null || strSource == null || strPrivateKey == null || password == null ) {
			UnInitializedInputException uiie=new UnInitializedInputException("String Sign> UnInitializedInputException");
                        throw uiie;
		}
		if ( strHashAlgo.length() == 0 ||  strSource.length() == 0 || strPrivateKey.length() == 0 || password.length() == 0 ) {
			UnInitializedInputException uiie=new UnInitializedInputException("String Sign> UnInitializedInputException");
                        throw uiie;
		}
		
		// Only MD5, SHA1 and HAS160 pass, with case ignored, so "sha1" is accepted while "SHA256"
		// is rejected before any Privatekey is built.
		if( !strHashAlgo.equalsIgnoreCase("MD5") && 
				!strHashAlgo.equalsIgnoreCase("SHA1") && 
				!strHashAlgo.equalsIgnoreCase("HAS160") ) {
			UnsupportedAlgorithmException usae=new UnsupportedAlgorithmException("String Sign> UnsupportedAlgorithmException");
			throw usae;
		}
			
		// getBytes() uses the JVM's default charset, so the bytes signed for non-ASCII text depend
		// on that setting, and the verifying side must encode the text the same way.
		byte[] byteSource = strSource.getBytes();
		Privatekey pk = new Privatekey(strPrivateKey);
		pk.setPassword(password);
		// setPassword has to come before PasswordCheck; any result other than 0 stops signing with
		// WrongPasswordException, so doSign is never reached with a wrong password.
		int ret = pk.PasswordCheck();
		if( ret != 0 ) {
			WrongPasswordException wpe=new WrongPasswordException("String Sign> WrongPasswordException ");
			throw wpe;
		}

		byte[] byteOut=null;
		
	        // doSign returns the raw signature bytes or null on failure, and null becomes
	        // SignException.
	        if ( (byteOut = pk.doSign(strHashAlgo, byteSource)) == null) {
                	SignException se=new SignException("String Sign> SignException");
                	throw se;
        	}
        	
        	// An empty Base64 string counts as an encoding failure; the text returned here is what
        	// the String Verify overload decodes.
        	String signvalue=Base64Encode.doEncode(byteOut);
        	if ( signvalue.equals("") ) {
                	Base64Exception be=new Base64Exception("String Sign> Base64Exception");
                	throw be;
        	}
					
		return signvalue;
	}

	/**
	 * byte[] Sign
	 *
	 * @param		strHashAlgo	Hash Algorithm
	 * @param		byteSource	Source Data
	 * @param		strPrivateKey	Privatekey File Name
	 * @param		password	Password
	 * @return 		byte[]  	Base64-encoded signature value
	 */
	public byte[] Sign(String strHashAlgo, byte[] byteSource, String strPrivateKey, String password) 
			throws UnInitializedInputException, WrongPasswordException, SignException, 
				Base64Exception, UnsupportedEncodingException{

		// byteSource counts as missing input when its length is 0; here the hash name is not
		// compared against the three accepted names and goes to doSign as given.
		if ( strHashAlgo == null || byteSource.length == 0 || strPrivateKey == null || password == null ) {
			UnInitializedInputException uiie=new UnInitializedInputException("byte[] Sign> UnInitializedInputException");
                        throw uiie;
		}
		if ( strHashAlgo.length() == 0 ||  strPrivateKey.length() == 0 || password.length() == 0 ) {
			UnInitializedInputException uiie=new UnInitializedInputException("byte[] Sign> UnInitializedInputException");
                        throw uiie;
		}
	
		// The password rule is the same as in the String overload: the key is built from the file
		// name, given the password, and must pass PasswordCheck with 0.
		Privatekey pk = new Privatekey(strPrivateKey);
		pk.setPassword(password);
		int ret = pk.PasswordCheck();
		if( ret != 0 ) {
			WrongPasswordException wpe=new WrongPasswordException("String Sign> WrongPasswordException ");
			throw wpe;
		}

		byte[] byteOut;
		if ( (byteOut = pk.doSign(strHashAlgo, byteSource)) == null) {
			SignException se = new SignException("byte[] Sign> SignException");
			throw se;
		}
		// The signature is Base64-encoded first and then turned into the bytes of that text, so
		// the returned array holds Base64 characters, not the raw signature; the byte[] Verify
		// overload expects exactly this form.
		String strSignValue=Base64Encode.doEncode(byteOut);
		if ( strSignValue.equals("") ) {
                        Base64Exception be=new Base64Exception("byte[] Sign> Base64Exception");
                        throw be;
                }
		
		byte byteSignValue[] = strSignValue.getBytes();

		return byteSignValue;
	}

	/**
	 * String Verify
	 *
	 * @param		strHashAlgo	Hash Algorithm
	 * @param		strSource	Source Data
	 * @param		strCert		Certificate File Name
	 * @param		strSign		Base64-encoded signature value with String type
	 * @return 		int  		0 : Success
	 */
	public int Verify(String strHashAlgo, String strSource, String strSign, String strCert) 
			throws UnInitializedInputException, Base64Exception, VerifyException,  
				UnsupportedEncodingException{

		if ( strHashAlgo == null || strSource == null || strSign == null || strCert == null ) {
			UnInitializedInputException uiie=new UnInitializedInputException("int Verify> UnInitializedInputException");
			throw uiie;
		}
		if ( strHashAlgo.length() == 0 ||  strSource.length() == 0 || strSign.length() == 0 || strCert.length() == 0 ) {
			UnInitializedInputException uiie=new UnInitializedInputException("int Verify1> UnInitializedInputException");
                        throw uiie;
		}
		// Encoding with the default charset here matches String Sign, so the signer and the
		// verifier must run with the same charset for non-ASCII text.
		byte[] byteSource = strSource.getBytes();
		byte byteSig[];
		// strSign is the Base64 text produced by Sign; a null decode raises Base64Exception before
		// any Publickey is created.
		if ( (byteSig = Base64Encode.doDecode(strSign)) == null) {
			Base64Exception be=new Base64Exception("int Verify1> Base64Exception");
			throw be;
		}

		Publickey pk = new Publickey(strCert);
		// doVerify reports a mismatch as false, which becomes VerifyException.
		boolean ret = pk.doVerify(strHashAlgo, byteSource, byteSig);
		if( !ret ) {
			VerifyException ve=new VerifyException("int Verify1> VerifyException");
			throw ve;
		}
		
		// The result is always 0, because every failure leaves through an exception, so callers
		// can rely on the exceptions alone.
		return 0;
	}

	/**
	 * byte[] Verify
	 *
	 * @param		strHashAlgo	Hash Algorithm
	 * @param		byteSource	Source Data
	 * @param		strCert		Certificate File Name
	 * @param		byteSign	Base64-encoded signature value with the byte[] type
	 * @return 		int  		0 : Success
	 */
	public int Verify(String strHashAlgo, byte[] byteSource, byte[] byteSign, String strCert) 
			throws UnInitializedInputException, Base64Exception, VerifyException, 
				UnsupportedEncodingException{

		// byteSign holds Base64 characters as bytes, the form byte[] Sign returns; an empty source
		// or signature array counts as missing input.
		if ( strHashAlgo == null || byteSource.length == 0 || byteSign.length == 0 || strCert == null) {
			UnInitializedInputException uiie=new UnInitializedInputException("int Verify2> UnInitializedInputException");
			throw uiie;
		}
		if ( strHashAlgo.length() == 0 ||  strCert.length() == 0 ) {
			UnInitializedInputException uiie=new UnInitializedInputException("int Verify2> UnInitializedInputException");
			throw uiie;
		}
		// Base64 characters are ASCII, so decoding the bytes with the default charset rebuilds the
		// text that byte[] Sign encoded.
		String strSign = new String(byteSign);	
		byte byteSig[];
		if ( (byteSig = Base64Encode.doDecode(strSign)) == null) {
			Base64Exception be=new Base64Exception("int Verify2> Base64Exception");
			throw be;
		}

		Publickey pk = new Publickey(strCert);
		boolean ret =  pk.doVerify(strHashAlgo, byteSource, byteSig);
		if( !ret ) {
			VerifyException ve=new VerifyException("boolean Verify2> VerifyException");
			throw ve;
		}

		return 0;
	}

	/**
	 * File Sign
	 *
	 * @param		strHashAlgo	Hash Algorithm (MD5, SHA1, HAS160)
	 * @param		strFileName	File Name
	 * @param		strPrivateKey	Privatekey File Name
	 * @param		password	Password
	 * @return 		String  	Base64-encoded signature value
	 */
	public String SignFile(String strHashAlgo, String strFileName, String strPrivateKey, String password) 
			throws UnInitializedInputException, UnsupportedAlgorithmException, WrongPasswordException, SignException, 
				Base64Exception, UnsupportedEncodingException {


		if ( strHashAlgo == null || strFileName == null || strPrivateKey == null || password == null ) {
			UnInitializedInputException uiie=new UnInitializedInputException("String SignFile> UnInitializedInputException");
                        throw uiie;
		}
		if ( strHashAlgo.length() == 0 ||  strFileName.length() == 0 || strPrivateKey.length() == 0 || password.length() == 0 ) {
			UnInitializedInputException uiie=new UnInitializedInputException("String SignFile> UnInitializedInputException");
                        throw uiie;
		}

		if( !strHashAlgo.equalsIgnoreCase("MD5") && 
				!strHashAlgo.equalsIgnoreCase("SHA1") && 
				!strHashAlgo.equalsIgnoreCase("HAS160") ) {
			UnsupportedAlgorithmException usae=new UnsupportedAlgorithmException("String SignFile> UnsupportedAlgorithmException");
			throw usae;
		}

		Privatekey pk = new Privatekey(strPrivateKey);
		pk.setPassword(password);
		int ret = pk.PasswordCheck();
		if( ret != 0 ) {
			WrongPasswordException wpe=new WrongPasswordException("String SignFile> WrongPasswordException ");
			throw wpe;
		}

		byte[] byteOut=null;

	        // doSignFile is given the file name rather than its contents, together with the hash
	        // name; a null result becomes SignException.
	        if ( (byteOut = pk.doSignFile(strHashAlgo, strFileName)) == null) {
                	SignException se=new SignException("String SignFile> SignException");
                	throw se;
        	}

        	String signvalue=Base64Encode.doEncode(byteOut);
        	if ( signvalue.equals("") ) {
                	Base64Exception be=new Base64Exception("String SignFile> Base64Exception");
                	throw be;
        	}

		return signvalue;
	}

	/**
	 * File Verify
	 *
	 * @param		strHashAlgo	Hash Algorithm
	 * @param		strFileName	File Name
	 * @param		strCert		Certificate File Name
	 * @param		strSign	Base64-encoded signature value with String type
	 * @return 		int  		0 : Success
	 */
	public int VerifyFile(String strHashAlgo, String strFileName, String strSign, String strCert) 
			throws UnInitializedInputException, Base64Exception, VerifyException, 
				UnsupportedEncodingException {

		if ( strHashAlgo == null || strFileName == null || strSign == null || strCert == null ) {
			UnInitializedInputException uiie=new UnInitializedInputException("int VerifyFile> UnInitializedInputException");
			throw uiie;
		}
		if ( strHashAlgo.length() == 0 ||  strFileName.length() == 0 || strSign.length() == 0 || strCert.length() == 0 ) {
			UnInitializedInputException uiie=new UnInitializedInputException("int VerifyFile> UnInitializedInputException");
                        throw uiie;
		}
		byte byteSig[];
		// The signature is decoded before the certificate object is built, so malformed Base64
		// fails with Base64Exception first.
		if ( (byteSig = Base64Encode.doDecode(strSign)) == null) {
			Base64Exception be=new Base64Exception("int VerifyFile> Base64Exception");
			throw be;
		}

		Publickey pk = new Publickey(strCert);
		// Unlike doVerify, doVerifyFile reports an int in which 0 means the check passed; any
		// other value becomes VerifyException.
		int ret =  pk.doVerifyFile(strHashAlgo, strFileName, byteSig);
		if( ret != 0) {
			VerifyException ve=new VerifyException("int VerifyFile> VerifyException");
			throw ve;
		}
	
		return 0;
	}
	
	/**
	 * This method makes hash value only.
	 * 
	 * @param	Algo Hash Algorithm
	 * @param	strSource  Source data (String type)
	 * @return	String Hash value(Base64 encoded)  
	 */	
	
	public String HashOnly(String Algo,String strSource)
		throws UnInitializedInputException, UnsupportedAlgorithmException, HashException, 
			UnsupportedEncodingException, Base64Exception {

		// Algo is checked only for null; whether an empty or unknown name is usable is left to
		// HashAlgo and to the digest length test below.
		if ( Algo == null || strSource == null || strSource.length() == 0 ) {
			UnInitializedInputException uiie=new UnInitializedInputException("String HashOnly> UnInitializedInputException");
                        throw uiie;
		}

		byte[] byteSource = strSource.getBytes();
		HashAlgo hs = new HashAlgo(Algo);
		
		// Digests shorter than 16 bytes are rejected
		if( hs.getLength() < 16 ) {
			UnsupportedAlgorithmException usae=new UnsupportedAlgorithmException(" String HashOnly>  UnsupportedAlgorithmException");
        		throw usae;
		}
	
		byte byteOut[];
	
		// doHash signals failure with null, which becomes HashException.
		if( (byteOut = hs.doHash(byteSource)) == null) {
			HashException he=new HashException("String HashOnly> HashException");
			throw he;
		}

		// Base64 Encoded Value
		String strEncoded;				
		// Only a null encoding is treated as failure in this method, while the Sign methods test
		// for an empty string instead.
		if( (strEncoded = Base64Encode.doEncode(byteOut)) == null) {
			Base64Exception be=new Base64Exception("String HashOnly > Base64Exception ");
			throw be;
		}

		// Base64 Encoded Hash value Return
		return strEncoded;
		
	}

	/**
	 * String GenerateMAC
	 *
	 * @param		HmacKey		HMAC Algorithm key
	 * @param		Message		Source Data
	 * @return 		String  	Base64-encoded HMAC value
	 */
	public String GenerateMAC(byte[] HmacKey, String Message) 
			throws UnInitializedInputException, GenerateHMACException, Base64Exception {

		// HmacKey is tested by length only, so an empty key, like a null or empty message, counts
		// as missing input.
		if ( (HmacKey.length == 0) || (Message == null) || (Message.length() == 0) ) {
			UnInitializedInputException uiie=new UnInitializedInputException("String GenerateMAC > UnInitializedInputException");
                        throw uiie;
		}

		byte byteMessage[] = Message.getBytes();
	        // The message is encoded with the default charset and the MAC is computed natively by
	        // the JniLibrary singleton; no algorithm name is passed, so the choice is made there.
	        byte byteOut[] = JniLibrary.getInstance().GenerateHMAC(HmacKey, byteMessage);

		// A null or zero-length MAC counts as failure and becomes GenerateHMACException.
		if ((byteOut == null) || (byteOut.length == 0)) {
                	GenerateHMACException ghme = new GenerateHMACException(" String GenerateMAC > MACException ");
                	throw ghme;
        	}

        	String out = Base64Encode.doEncode(byteOut);
        	if ((out == null) || (out.length() == 0)) {
                	Base64Exception be= new Base64Exception("String GenerateMAC > Base64Exception ");
                	throw be;
        	}

        	return out;
	}

	/**
	 * int VerifyMAC
	 *
	 * @param		HmacKey		HMAC Algorithm key
	 * @param		Message		Source Data
	 * @param		HMACValue	Base64-encoded HMAC Hash
	 * @return 		int  		0 : Success
	 */

	public int VerifyMAC(byte[] HmacKey, String Message, String HMACValue) throws UnInitializedInputException, VerifyHMACException, Base64Exception {

		// The whole test is one chain of ORs, so HMACValue == null is evaluated before
		// HMACValue.length() and short-circuits, avoiding a NullPointerException.
		if ((HmacKey.length == 0) || (Message == null) || (Message.length() == 0 || HMACValue == null) || (HMACValue.length() == 0) ){
        		UnInitializedInputException uiie=new UnInitializedInputException("int VerifyMAC > UnInitializedInputException");
			throw uiie;
        	}

		// The expected MAC arrives as Base64 text, the form GenerateMAC returns; a decode that
		// yields null or zero bytes raises Base64Exception.
		byte[] byteHMACValue = Base64Encode.doDecode(HMACValue);
		if ((byteHMACValue == null)||(byteHMACValue.length == 0 )) {
                	Base64Exception be=new Base64Exception("int VerifyMAC > Base64Exception ");
			throw be;
        	}

		// The message must be encoded with the same default charset as in GenerateMAC, or the MAC
		// bytes will not match for non-ASCII text.
		byte[] byteMessage = Message.getBytes();

		// VerifyHMAC returns 0 on a match; any other code becomes VerifyHMACException, so a normal
		// return is always 0.
		int ret = JniLibrary.getInstance().VerifyHMAC(HmacKey, byteMessage, byteHMACValue);

        	if (ret != 0) {
                	VerifyHMACException vhme = new VerifyHMACException(" int VerifyMAC > VerifyHMACException");
			throw vhme;
        	}
        	return 0;
	}

}
