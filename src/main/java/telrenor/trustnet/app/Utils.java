/*
 * Static wrappers around the native JniLibrary singleton for Base64 conversion, certificate field
 * lookup and PKCS#7 signed-data assembly, plus a cipher pair built on CipherAlgo and a text-file
 * reader. Most methods follow one pattern: reject null or empty input with
 * UnInitializedInputException, make one native or cipher call, then turn a null, empty or negative
 * result into a method-specific exception. That way a normal return always carries a usable value.
 * The class holds no fields, so calls share no state beyond whatever the native library keeps.
 */
package telrenor.trustnet.app;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import telrenor.trustnet.algo.CipherAlgo;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.DecipherException;
import telrenor.trustnet.except.EncipherException;
import telrenor.trustnet.except.NoResultsException;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.jni.JniLibrary;

/**
 * Every member is static and the class is final, so it is used only through its static methods;
 * each method fetches JniLibrary.getInstance() itself rather than caching it.
 */
public final class Utils
{
    /**
     * The empty-array check runs before the native call, and a null or empty native result becomes
     * Base64Exception, so a normal return is always a non-empty string.
     */
    public static String Base64Encode(byte[] source) throws UnInitializedInputException, Base64Exception
    {
        String ret = null;

        if(source.length == 0)
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("String Base64Encode > UnInitializedInputException");
            throw uiie;
        }

        ret = JniLibrary.getInstance().Base64Encode(source);

        if((ret != null) && (ret.length() != 0)) {
            return(ret);
        } else {
            Base64Exception be = new Base64Exception("String Base64Encode > Base64Exception ");
            throw be;
        }
    } // Base64Encode

    /**
     * Mirrors Base64Encode. A decode that legitimately yields zero bytes cannot be told apart from
     * a failure and is reported as Base64Exception.
     */
    public static byte[] Base64Decode(String source) throws UnInitializedInputException, Base64Exception
    {
        byte[] ret = null;

        if(source.length() == 0)
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("byte[] Base64Decode > UnInitializedInputException");
            throw uiie;
        }

        ret = JniLibrary.getInstance().Base64Decode(source);

        if((ret != null) && (ret.length != 0)) {
            return(ret);
        } else {
            Base64Exception be = new Base64Exception("byte[] Base64Decode > Base64Exception ");
            throw be;
        }
    } // Base64Decode

    /**
     * Key and IV must each be at least 16 bytes; longer arrays pass the check and go to setKeys
     * unchanged. Empty plaintext is refused, which is why Decipher can treat an empty result as
     * failure.
     */
    public static byte[] Encipher(byte[] keydata, byte[] iv, byte[] plaintext) throws UnInitializedInputException, EncipherException
    {
        byte[] ret = null;

        if((keydata.length < 16) || (iv.length < 16) || (plaintext.length == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("byte[] Encipher > UnInitializedInputException");
            throw uiie;
        }
        // A fresh CipherAlgo is built per call, so no cipher state carries between calls. Decipher
        // uses the same constructor arguments, and the two must stay identical for a round trip to
        // work.
        CipherAlgo cipher = new CipherAlgo("SEED",1);
        cipher.setKeys(keydata,iv);

        ret = cipher.doEncrypt(plaintext);
        if((ret != null) && (ret.length != 0)) {
            return(ret);
        } else {
            EncipherException ee = new EncipherException("byte[] Encipher > EncipherException");
            throw ee;
        }
    } // Encipher

    /**
     * Applies the same length checks and cipher construction as Encipher. Any null or empty output
     * from doDecrypt is reported as DecipherException.
     */
    public static byte[] Decipher(byte[] keydata, byte[] iv, byte[] ciphertext) throws UnInitializedInputException, DecipherException
    {
        byte[] ret = null;

        if((keydata.length < 16) || (iv.length < 16) || (ciphertext.length == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("byte[] Decipher > UnInitializedInputException");
            throw uiie;
        }

        CipherAlgo cipher = new CipherAlgo("SEED",1);
        cipher.setKeys(keydata,iv);

        ret = cipher.doDecrypt(ciphertext);
        if((ret != null) && (ret.length != 0)) {
            return(ret);
        } else {
            DecipherException de = new DecipherException("byte[] Decipher > DecipherException");
            throw de;
        }
    } // Decipher

    /**
     * The String overload passes PEM text to the native PEM lookup, while the byte[] overload
     * below passes DER bytes. Overload resolution alone picks the encoding, so a PEM string
     * converted to bytes would be parsed as DER.
     */
    public static String GetSerialNumber(String strCert) throws UnInitializedInputException, NotValidCertException
    {
        String ret = null;

        if((strCert == null) || (strCert.length() == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("String GetSerialNumber > UnInitializedInputException");
            throw uiie;
        }

        ret = JniLibrary.getInstance().GetSerialNumberPEM(strCert);

        if((ret != null) && (ret.length() != 0)) {
            return(ret);
        } else {
            NotValidCertException nvce = new NotValidCertException("String GetSerialNumber > NotValidCertException ");
            throw nvce;
        }
    } // GetSerialNumber (PEM)

    /**
     * Same contract as the PEM overload: a null or empty array is rejected, and an empty serial
     * from the native call becomes NotValidCertException.
     */
    public static String GetSerialNumber(byte[] strCert) throws UnInitializedInputException, NotValidCertException
    {
        String ret = null;

        if((strCert == null) || (strCert.length == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("byte[] GetSerialNumber > UnInitializedInputException");
            throw uiie;
        }

        ret = JniLibrary.getInstance().GetSerialNumberDER(strCert);

        if((ret != null) && (ret.length() != 0)) {
            return(ret);
        } else {
            NotValidCertException nvce = new NotValidCertException("byte[] GetSerialNumber > NotValidCertException ");
            throw nvce;
        }
    } // GetSerialNumber (DER)

    public static String GetSubjectDN(String strCert) throws UnInitializedInputException, NotValidCertException
    {
        String sret = null;
        byte[] bret = null;

        if((strCert == null) || (strCert.length() == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("String GetSubjectDN > UnInitializedInputException");
            throw uiie;
        }

        // The native call returns raw bytes rather than a String for the subject DN.
        bret = JniLibrary.getInstance().GetSubjectDNPEM(strCert);

        if((bret != null) && (bret.length != 0)) {
            // new String(byte[]) decodes with the platform default charset, so non-ASCII
            // characters in the DN depend on the JVM's default encoding.
            sret = new String(bret);
            return(sret);
        } else {
            NotValidCertException nvce = new NotValidCertException("String GetSubjectDN > NotValidCertException ");
            throw nvce;
        }
    } // GetSubjectDN (PEM)

    public static String GetSubjectDN(byte[] strCert) throws UnInitializedInputException, NotValidCertException
    {
        String sret = null;
        byte[] bret = null;

        if((strCert == null) || (strCert.length == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("byte[] GetSubjectDN > UnInitializedInputException");
            throw uiie;
        }

        // DER input takes the same byte-to-String path as the PEM overload above, including the
        // default-charset decoding.
        bret = JniLibrary.getInstance().GetSubjectDNDER(strCert);

        if((bret != null) && (bret.length != 0)) {
            sret = new String(bret);
            return(sret);
        } else {
            NotValidCertException nvce = new NotValidCertException("byte[] GetSubjectDN > NotValidCertException ");
            throw nvce;
        }
    } // GetSubjectDN (DER)

    public static String GetNotAfter(String strCert) throws UnInitializedInputException, NotValidCertException
    {
        String ret = null;

        if((strCert == null) || (strCert.length() == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("String GetNotAfter > UnInitializedInputException");
            throw uiie;
        }

        // The returned string is passed through unparsed; its date format is whatever the native
        // library produces.
        ret = JniLibrary.getInstance().GetNotAfter(strCert);

        if((ret != null) && (ret.length() != 0)) {
            return(ret);
        } else {
            NotValidCertException nvce = new NotValidCertException("String GetNotAfter > NotValidCertException ");
            throw nvce;
        }
    } // GetNotAfter

    public static int GetRemainDays(String strCert) throws UnInitializedInputException, NotValidCertException 
    {
        int ret = -1;

        if((strCert == null) || (strCert.length() == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("int GetRemainDays > UnInitializedInputException");
            throw uiie;
        }

        ret = JniLibrary.getInstance().GetRemainDays(strCert);
        // -200 from the native library is reported as -2; other negative values mean an invalid certificate
        if((ret < 0) && (ret != -200)){
            NotValidCertException nvce = new NotValidCertException("int GetRemainDays > NotValidCertException ");
            throw nvce;
        } else if(ret == -200) {
            return(-2);
        } else {
            return(ret);
        }
    } // GetRemainDays

    public static int GetCertType(String strCert) throws UnInitializedInputException, NotValidCertException
    {
        int ret = -1;

        if((strCert == null) || (strCert.length() == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("int GetCertType > UnInitializedInputException");
            throw uiie;
        }

        ret = JniLibrary.getInstance().GetCertType(strCert);

        // Any nonzero native result is treated as an invalid certificate, so a normal return from
        // this method is 0.
        if(ret != 0) {
            NotValidCertException nvce = new NotValidCertException("int GetCertType > NotValidCertException ");
            throw nvce;
        } else {
            return(ret);
        }
        
    } // GetCertType

    public static int GetIssuer(String strCert) throws UnInitializedInputException, NotValidCertException
    {
        int ret = -1;

        if((strCert == null) || (strCert.length() == 0))
        {
            UnInitializedInputException uiie =
                new UnInitializedInputException("int GetIssuer > UnInitializedInputException");
            throw uiie;
        }

        ret = JniLibrary.getInstance().GetIssuer(strCert);

        // Same rule as GetCertType: a nonzero native code throws, and only 0 is ever returned.
        if(ret != 0) {
            NotValidCertException nvce = new NotValidCertException("int GetIssuer > NotValidCertException ");
            throw nvce;
        } else {
            return(ret);
        }
    } // GetIssuer

    /**
     * @param   algo		signature algorithm
     * @param   oMessage	original message string to be signed
     * @param   signValue	signature value that is result of signed data by private key
     * @param   signCert	signing certificate
     * @return  pkcs7 signed data in base64 encoded string
     * @exception	UnInitializedInputException uninitialized input exception
     * @exception	NoResultsException normal exit but invalid results
     */
    public static String makePKCS7SignedData(String algo, String oMessage, String signValue, String signCert)
        throws UnInitializedInputException, NoResultsException
    {
        // All four arguments must be non-null and non-empty. The short-circuit order also
        // guarantees that length() is never called on a null.
        if( (algo == null) || (algo.length() == 0) ||
            (oMessage == null) || (oMessage.length() == 0) ||
            (signValue == null) || (signValue.length() == 0) ||
            (signCert == null) || (signCert.length() == 0))
        {
            throw new UnInitializedInputException(" makePKCS7SignedData > UnInitializedInputException");
        }

        // String.getBytes() uses the platform default charset, so the bytes actually signed for a
        // non-ASCII message vary with the JVM's default encoding.
        byte [] ret = JniLibrary.getInstance().MakePKCS7SignedData(algo,oMessage.getBytes(),signValue,signCert);

        if(ret.length == 0) {
            throw new NoResultsException(" makePKCS7SignedData > NoResultsException");
        }

        try 
        {
            // Any failure from Base64Encode is rethrown as NoResultsException carrying only the
            // original message text, so callers see a single exception type for empty and
            // unencodable output.
            return Base64Encode(ret);
        } 
        catch (Exception e) 
        {
            throw new NoResultsException(e.getMessage());
        }
    } // makePKCS7SignedData

    /**
     * @param   algo		signature algorithm
     * @param   oMessage	original message string to be signed
     * @param   signValue	generated signature value by private key
     * @param   signCert	signing certificate
     * @param   filename	filename to save
     * @return  length of generated pkcs7 signed data.
     * @exception	UnInitializedInputException uninitialized input exception
     * @exception	NoResultsException invalid results
     */
    public static int makePKCS7SignedData(String algo, String oMessage, String signValue, String signCert, String filename)
        throws UnInitializedInputException, NoResultsException
    {
        if( (algo == null) || (algo.length() == 0) ||
            (oMessage == null) || (oMessage.length() == 0) ||
            (signValue == null) || (signValue.length() == 0) ||
            (signCert == null) || (signCert.length() == 0))
        {
            // Input validation is identical to the Base64-returning overload. Only the delivery of
            // the result differs.
            throw new UnInitializedInputException(" makePKCS7SignedData > UnInitializedInputException");
        }

        byte [] ret = JniLibrary.getInstance().MakePKCS7SignedData(algo,oMessage.getBytes(),signValue,signCert);

        if(ret.length == 0) {
            throw new NoResultsException(" makePKCS7SignedData > NoResultsException");
        }

        // FileOutputStream truncates an existing file. Try-with-resources closes the stream even
        // if write fails, and an I/O error, including an unopenable path, is rethrown as
        // NoResultsException with its message.
        try (FileOutputStream ofile = new FileOutputStream(filename))
        {
			ofile.write(ret);
			
			// Returns the raw byte count written, not the length of any Base64 form.
			return ret.length;
        } 
        catch (Exception e) 
        {
            throw new NoResultsException(e.getMessage());
        }
    } // makePKCS7SignedData

    /**
     * Performs the same validation and native call as makePKCS7SignedData but returns the bytes
     * directly, with no Base64 encoding and no file output.
     */
    public static byte[] makePKCS7SignedData2Bytes(String algo, String oMessage, String signValue, String signCert) throws UnInitializedInputException, NoResultsException
    {
        if( (algo == null) || (algo.length() == 0) ||
            (oMessage == null) || (oMessage.length() == 0) ||
            (signValue == null) || (signValue.length() == 0) ||
            (signCert == null) || (signCert.length() == 0))
        {
            throw new UnInitializedInputException(" makePKCS7SignedData > UnInitializedInputException");
        }

        byte [] ret = JniLibrary.getInstance().MakePKCS7SignedData(algo,oMessage.getBytes(),signValue,signCert);

        if(ret.length == 0) {
            throw new NoResultsException(" makePKCS7SignedData > NoResultsException");
        }
        
        return ret;
    }
    

    /**
     * Reads the file as text with the platform default charset, and never throws: errors are
     * printed and whatever was read so far is returned.
     */
    public static String ReadFile(String filename)
    {
    	String filecontent = "";
    	String tmp = "";

    	try (FileInputStream getfis = new FileInputStream(filename))
    	{
            InputStreamReader getisr = new InputStreamReader(getfis);
            BufferedReader getbr = new BufferedReader(getisr);

            // readLine strips line terminators, so "\r\n" and "\n" files both come out with bare
            // "\n" separators.
            tmp = getbr.readLine();
            while( tmp != null)
            {        	
            	filecontent = filecontent + tmp;

                tmp = getbr.readLine();
                // A newline is appended only when another line follows, so "a\nb\n" yields "a\nb"
                // and the trailing terminator is lost; a single-line file gets no newline at all.
                if( tmp != null)
                {	
                	filecontent = filecontent + "\n";
                }
            }
            // Closing the reader also closes the stream that try-with-resources closes again on
            // exit; the second close of a FileInputStream has no effect.
            getbr.close();
            getisr.close();
            
    	} catch (IOException e)
    	{ 
    		// On IOException the content gathered so far is kept. A missing file therefore returns
    		// the empty string, indistinguishable from an empty file.
    		System.out.println(e); 
    	}

    	return filecontent;
    } // ReadFile
}
