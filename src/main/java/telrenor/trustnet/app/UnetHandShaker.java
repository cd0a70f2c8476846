/*
 * Loads server key settings from TrustNet.properties once, when the class is loaded, and uses them
 * for a session handshake: extractKey decrypts the client's encrypted tn_key with the server's
 * encryption private key. The generate methods then make a fresh nonce and encipher it under that
 * tn_key, either signed by the server together with its signing certificate or prefixed with a
 * timestamp. The latest nonce is kept per instance, so the session overloads and getNonce read the
 * value the preceding generate call produced. Overloads that take an HttpSession also store tn_key
 * or tn_nonce there and read it back to confirm.
 */
package telrenor.trustnet.app;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.algo.CipherAlgo;
import telrenor.trustnet.algo.Privatekey;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.EncipherException;
import telrenor.trustnet.except.PrivateKeyDecryptionException;
import telrenor.trustnet.except.SignException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.WrongPasswordException;

// TrustNet.properties 의 서버 키로 tn_key 를 복호화하고, 서명/암호화된 tn_nonce 를 생성하는 클래스이다.

public class UnetHandShaker 
{
	/**
	 * Static settings filled only by the static initializer and shared by every instance; any
	 * whose property is absent, or all of them when the file cannot be read, stay null.
	 */
	private static Properties prop 		= null;
	private static String m_EncSvrCert 	= null;
	private static String m_SignSvrCert 		= null;
	private static String m_ServerEncAlgo	= null;
	private static String m_ServerSignAlgo	= null;
	private static String m_EncPrivKey 	= null;
	private static String m_EncPassword = null;
	private static String m_SignPrivKey 	= null;
	private static String m_SignPassword = null;
 
	// tn_nonce 값
	private String m_TnNonce = null;

	static {
		// "TrustNet.properties" 
		String javahome   = System.getProperty("trustnet.home");
		// An unset or empty trustnet.home falls back to the user's home directory.
		if (javahome == null || javahome.length()==0 ) {
			javahome   = System.getProperty("user.home");
		}
		String separator = System.getProperty("file.separator");
		// This only prints a warning; loading still goes ahead with the path built from the empty
		// or null value.
		if (javahome ==null||javahome.length()==0) {
			System.out.println("TrustNet Toolkit => trustnet.home OR user.home property not found");
		}
		String EncodedPassword = null;

		try {
			prop = new Properties();
			// The file is read from <home><separator>TrustNet.properties.
			FileInputStream fis = new FileInputStream(javahome + separator + "TrustNet.properties");
			prop.load(fis);
			fis.close();

			m_EncSvrCert = prop.getProperty("EncSvrCert");
			m_SignSvrCert = prop.getProperty("SignSvrCert");
			m_EncPrivKey = prop.getProperty("EncPrivKey");
			m_SignPrivKey = prop.getProperty("SignPrivKey");
			// Passwords are stored Base64-encoded in the file and decoded here into plain strings.
			m_EncPassword = new String(Base64Encode.doDecode(prop.getProperty("EncPassword")));
			EncodedPassword = prop.getProperty("SignPassword");

			// The literal value "NULL" is kept as-is instead of being Base64-decoded.
			if( EncodedPassword.equals("NULL"))
				m_SignPassword = "NULL";
			else
				m_SignPassword = new String(Base64Encode.doDecode(EncodedPassword));
			m_ServerEncAlgo = prop.getProperty("EncAlgorithm");
			m_ServerSignAlgo = prop.getProperty("SignAlgorithm");
		} 
		catch ( IOException e ) {
			// Only IOException is caught; the message is printed and the fields not yet set stay
			// null.
			System.out.println("TrustNet.properties file must be located at "+javahome + separator);
		}
	}
	
	/**
	 * Base64-decodes the client's encrypted tn_key, unlocks the encryption private key with its
	 * password, decrypts and returns the tn_key re-encoded as Base64; each failed step throws its
	 * own exception.
	 */
	public String extractKey(String sEncTnKey) throws UnInitializedInputException, WrongPasswordException, Base64Exception, PrivateKeyDecryptionException
	{
		byte[] byteEncTnKey = null;
		byte[] byteTnKey = null;
		String sTnKey = null;
		
		String sEncPrivKey = getEncSvrPrivKey();
		String sEncPassword = getEncSvrPassword();
			
		// The encryption private key and its password must both be loaded and non-empty before any
		// decoding.
		if( sEncPrivKey==null || sEncPrivKey.length()==0 || sEncPassword==null || sEncPassword.length()==0 ){
			throw new UnInitializedInputException(
				"void extractKey > UnInitializedInputException. EncPrivKey missing.");
		}

		if( (byteEncTnKey = Base64Encode.doDecode(sEncTnKey)) == null ){
			throw new Base64Exception(
				"void extractKey > Base64Exception. Failed to Base64Decode EncTnKey.");
		}
			
		Privatekey pk = new Privatekey(sEncPrivKey);
		pk.setPassword(sEncPassword);
		// Any nonzero result from PasswordCheck is treated as a wrong password.
		int ret = pk.PasswordCheck();
		if (ret != 0) {
			throw new WrongPasswordException(
				"void extractKey > WrongPasswordException ");
		}

		if( (byteTnKey = pk.doDecrypt(byteEncTnKey)) == null ){
			throw new PrivateKeyDecryptionException(
				"void extractKey > PrivateKeyDecryptionException");
		}
			
		if( (sTnKey = Base64Encode.doEncode(byteTnKey)) == null ){
			throw new Base64Exception(
				"void extractKey > Base64Exception. Failed to Base64Eecode TnKey.");
		}
		
		return sTnKey;
	}

	/**
	 * Decryption runs before the null-session check, so a bad tn_key fails first; the key is then
	 * stored as tn_key and read back to confirm it was kept.
	 */
	public String extractKey(String sEncTnKey, HttpSession session) throws UnInitializedInputException, WrongPasswordException, Base64Exception, PrivateKeyDecryptionException, Exception
	{
		String sTnKey = extractKey(sEncTnKey);
		
		if( session == null ){
			throw new UnInitializedInputException(
				"String extractKey > UnInitializedInputException. HttpSession is null");
		}
		session.setAttribute("tn_key", sTnKey);
		
		if( !sTnKey.equals(session.getAttribute("tn_key")) ){
			throw new Exception("String extractKey > Setting tn_key into HttpSession failed");
		}
		return sTnKey;
	}

	// 서버 서명 nonce 반환용
	public String generateSignedNonce(String sTnKey) throws Base64Exception, SignException, EncipherException
	{
		String sSignedNonce = null;

		// Each call replaces the instance's nonce, which the session overload and getNonce read
		// afterwards.
		m_TnNonce = createNonce();

		// signValue	
		TrustSession ts = new TrustSession();
		String signvalue = null;
		try{
			// Any failure while signing is rethrown as SignException, dropping the original cause.
			signvalue = ts.Sign(m_ServerSignAlgo, m_TnNonce, m_SignPrivKey, m_SignPassword);
		}
		catch( Exception e )
		{
			throw new SignException(
				"void generateNonce > SignException. Failed to Sign tn_nonce.");
		}

		try{
			SimpleSession simple;
			simple = new SimpleSession();
			// The enciphered text is "nonce#signature#signing certificate", keyed by the
			// Base64-decoded tn_key.
			sSignedNonce = simple.Encipher(m_TnNonce+"#"+signvalue+"#"+m_SignSvrCert,  Base64Encode.doDecode(sTnKey));
		}
		catch( Exception e )
		{
			throw new EncipherException(
				"void generateNonce > EncipherException. Failed to encrypt final.");
		}

		return sSignedNonce;
	}

	// 서버 서명 nonce 반환용
	public String generateSignedNonce(String sTnKey, HttpSession session) throws Base64Exception, SignException, EncipherException, Exception
	{
		// With a null session the signed nonce is still returned, only without storing tn_nonce.
		String sSignedNonce = generateSignedNonce(sTnKey);
		
		if( session != null )
		{
			session.setAttribute("tn_nonce", m_TnNonce);
			if( !m_TnNonce.equals(session.getAttribute("tn_nonce")) ){
				throw new Exception("String generateSignedNonce > Setting tn_nonce into HttpSession failed");
			}
		}

		return sSignedNonce;
	}

	/**
	 * Makes a new nonce and enciphers "<current millis>|<nonce>" under the decoded tn_key, without
	 * any signature.
	 */
	public String generateEncNonce(String sTnKey) throws Base64Exception, EncipherException
	{
		m_TnNonce = createNonce();
		
		String sEncNonce = null;
		try {
			// For a time t and nonce N, the plaintext is t followed by "|" and N.
			long lTime = System.currentTimeMillis();
			SimpleSession simple = new SimpleSession();
			sEncNonce = simple.Encipher(lTime+"|"+m_TnNonce, Base64Encode.doDecode(sTnKey));
			return sEncNonce;
		}
		catch( Exception e )
		{
			throw new EncipherException(
				"void generateNonce > EncipherException. Failed to encrypt final.");
		}
	}

	// 결과를 "S|값|" 또는 "F|오류메시지|" 형식의 문자열로 반환한다.
	public String generateEncNonceEx(String sTnKey)
	{
		// Wraps generateEncNonce so no exception escapes: success gives "S|<value>|", failure
		// gives "F|<message>|".
		try{
			String sEncTnNonce = generateEncNonce(sTnKey);
			return "S|" + sEncTnNonce + "|";
		}
		catch( Exception e )
		{
			return "F|" + e.getMessage() + "|";
		}
	}
	
	/**
	 * Like the signed variant, a null session skips storing tn_nonce but still returns the
	 * enciphered nonce.
	 */
	public String generateEncNonce(String sTnKey, HttpSession session) throws Base64Exception, EncipherException, Exception
	{
		String sEncNonce = generateEncNonce(sTnKey);
		
		if( session != null ){
			session.setAttribute("tn_nonce", m_TnNonce);
		
			if( !m_TnNonce.equals(session.getAttribute("tn_nonce")) ){
				throw new Exception("String generateEncNonce > Setting tn_nonce into HttpSession failed");
			}
		}
		return sEncNonce;
	}
		
	public static String getEncSvrAlgo() {
		return m_ServerEncAlgo;
	}

	public static String getEncSvrCert() {
		return m_EncSvrCert;
	}

	public static String getEncSvrPrivKey() {
		return m_EncPrivKey;
	}

	public static String getEncSvrPassword() {
		return m_EncPassword;
	}

	// signValue&signCert
	public static String getSignSvrCert() {
		return m_SignSvrCert;
	}

	// signValue&signCert
	public static String getSignSvrAlgo() {
		return m_ServerSignAlgo;
	}

	// signValue&signCert
	public static String getSignSvrPrivKey() {
		return m_SignPrivKey;
	}

	// signValue&signCert
	public static String getSignSvrPassword() {
		return m_SignPassword;
	}

	public String getNonce() {
		return  m_TnNonce;
	}
	
	/**
	 * The nonce is the freshly generated SEED key followed by its IV, Base64-encoded; if
	 * getKeyLength and getIvLength both return 16, the array is 32 bytes and the string 44
	 * characters.
	 */
	static public String createNonce() throws Base64Exception {
		byte[] byteNonce = null;
		String sTnNonce = null;

		// SEED 키와 IV 를 이어 붙여 nonce 로 사용한다.
		CipherAlgo cipher = new CipherAlgo("SEED");		
		// The key fills the first getKeyLength bytes and the IV follows straight after it.
		byteNonce = new byte[cipher.getKeyLength() + cipher.getIvLength()];	
		System.arraycopy(cipher.getKey(), 0, byteNonce, 0, cipher.getKeyLength());
		System.arraycopy(cipher.getIv(), 0, byteNonce, cipher.getKeyLength(), cipher.getIvLength());

		if( (sTnNonce  = Base64Encode.doEncode(byteNonce)) == null ){
			throw new Base64Exception(
				"void createNonce > Base64Exception. Failed to Base64Eecode tn_key.");
		}

		return sTnNonce;
	}
	
	/**
	 * Reads any entry from the loaded TrustNet.properties, returning null for names that are
	 * absent.
	 */
	static public String getProperty(String sName) {
		return prop.getProperty(sName);
	}

}
