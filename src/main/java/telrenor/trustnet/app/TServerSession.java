/*
 * Runs the server side of a login handshake and then protects the messages that follow it. A
 * constructor loads the server certificates, private keys, Base64-stored key passwords and trusted
 * CA list. It reads them from a TrustNet.properties file, or, when that file cannot be opened,
 * from separate text files in a directory named by telrenor_trustnet.conf. ServerInit fixes the
 * algorithms and protocol level and builds the hello string for the client. LoginCheck parses the
 * client's reply, creates the SecureSession holding the shared key, and checks nonce, identity and
 * certificate signature as the protocol level demands. Afterwards the Encipher/Decipher,
 * Sign/Verify and Envelope/OpenEnvelope pairs build and parse '@'-separated messages tagged T:0,
 * T:1 and T:2.
 */
package telrenor.trustnet.app;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.MalFormedMessageException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.ValidateException;
import telrenor.trustnet.jni.JniLibrary;

/**
 * Each instance serves one handshake, and calls must come in order: constructor, ServerInit,
 * LoginCheck, then the message methods. m_ss stays null until LoginCheck runs, so every
 * enciphering or deciphering method depends on it.
 */
public class TServerSession  {

	// Server private / public key file name
	private String	m_EncPrivKey;
	/**
	 * Passwords are held already decoded from their Base64 form, as plain strings.
	 */
	private String	m_EncPassword;
	private String	m_EncServerCert;
	private String	m_SignPrivKey;
	private String	m_SignPassword;
	private String	m_SignServerCert;
	/**
	 * Trusted CA material handed to CheckValid whenever a peer certificate is checked.
	 */
	private String	m_CaPubs = "";
	private String	m_UserAuthInfo_id;
	private String	m_UserAuthInfo_pw;
	/**
	 * Enciphered symmetric key taken from the third field of the client's login message.
	 */
	private String	m_EncSymm;
	private SecureSession	m_ss;
	
	// handshake parameter
	private String	m_EncAlgo;
	private String	m_SignAlgo;
	/**
	 * Protocol levels: 0 exchanges the key only, 1 adds the nonce and id/password fields, and 2
	 * also checks the client certificate and its signature.
	 */
	public int		m_Protocol;
	/**
	 * Stays empty unless ServerInit ran with protocol 1 or 2.
	 */
	private String	m_Nonce = "";

    /**
     * Directory that holds the key files and capubs.txt.
     */
    private String  m_fileloc = "";
	
	
    /**
     * Looks first for TrustNet.properties in the user's home directory. Any IOException while
     * opening or loading it switches to the per-file layout.
     */
    public TServerSession() throws Exception {
	
		String userhome = System.getProperty("user.home");
		String separator = System.getProperty("file.separator");

		try {
            Properties prop = new Properties();
            try (FileInputStream fis 
				= new FileInputStream(userhome+separator+"TrustNet.properties")) {
            	prop.load(fis);
            }

            m_EncServerCert = prop.getProperty("EncSvrCert");
            m_SignServerCert = prop.getProperty("SignSvrCert");
            m_EncPrivKey = prop.getProperty("EncPrivKey");
            m_SignPrivKey = prop.getProperty("SignPrivKey");
            // new String uses the platform default charset on the decoded bytes.
            m_EncPassword = new String(Base64Encode
									.doDecode(prop.getProperty("EncPassword")));
            m_SignPassword = new String(Base64Encode
									.doDecode(prop.getProperty("SignPassword")));
            // Makes the capubs.txt read below come from the home directory when the properties
            // file was used.
            m_fileloc = userhome;
		
        } catch(IOException e) {

            // The content of the conf file, not its location, becomes the directory for the key
            // files. An empty or unreadable conf file aborts construction.
            m_fileloc = Utils.ReadFile(userhome+separator+"telrenor_trustnet.conf");
            if (m_fileloc == null || m_fileloc.length() == 0) 
				throw new MalFormedMessageException("Config file must be located at "
											+userhome+separator);

			String EncodedPassword = null;
			m_EncServerCert = Utils.ReadFile(m_fileloc+separator+"EncSvrCert.txt");
			m_SignServerCert = Utils.ReadFile(m_fileloc+separator+"SignSvrCert.txt");
			m_EncPrivKey = Utils.ReadFile(m_fileloc+separator+"EncPrivKey.txt");
			m_SignPrivKey = Utils.ReadFile(m_fileloc+separator+"SignPrivKey.txt");
			EncodedPassword = Utils.ReadFile(m_fileloc+separator+"EncPassword.txt");
			m_EncPassword = new String(Base64Encode.doDecode(EncodedPassword));
			EncodedPassword = Utils.ReadFile(m_fileloc+separator+"SignPassword.txt");
            m_SignPassword = new String(Base64Encode.doDecode(EncodedPassword));
        }

		// Only the encryption key and its password are required here. Missing signing entries
		// surface later, when Sign or Envelope use them.
		if (m_EncPrivKey == null || m_EncPrivKey.length() == 0
			|| m_EncPassword == null || m_EncPassword.length() == 0) {
			MalFormedMessageException mme
					= new MalFormedMessageException ("Constructor > "
							+"MalFormedMessageException 2 \n -> EncPrivKey or"
							+" EncPassword is not found");
			throw mme;
		}

		// Runs after either branch, so the CA list always comes from capubs.txt in m_fileloc.
		m_CaPubs = Utils.ReadFile(m_fileloc+separator+"capubs.txt");

	}

    /**
     * Same loading rules, but rooted at fileloc/server, and the CA list comes from the CaPubs
     * property when the properties file is readable.
     */
    public TServerSession(String fileloc) throws Exception {
	
		String separator = System.getProperty("file.separator");

		m_fileloc = fileloc+separator+"server";
		try {
            Properties prop = new Properties();
            try (FileInputStream fis 
				= new FileInputStream(m_fileloc+separator+"TrustNet.properties")) {
            	prop.load(fis);
            }

            m_EncServerCert = prop.getProperty("EncSvrCert");
            m_SignServerCert = prop.getProperty("SignSvrCert");
            m_EncPrivKey = prop.getProperty("EncPrivKey");
            m_SignPrivKey = prop.getProperty("SignPrivKey");
            m_EncPassword = new String(Base64Encode
										.doDecode(prop.getProperty("EncPassword")));
            m_SignPassword = new String(Base64Encode
										.doDecode(prop.getProperty("SignPassword")));
            m_CaPubs = prop.getProperty("CaPubs");
        } catch(IOException e) {

            // m_fileloc is replaced by the conf file content, so the fallback files are read from
            // that directory, not from fileloc/server.
            m_fileloc = Utils.ReadFile(m_fileloc+separator+"telrenor_trustnet.conf");
            if (m_fileloc == null || m_fileloc.length() == 0)
                throw new MalFormedMessageException("Config file must be located at "+fileloc+separator+"server"+separator);

			String EncodedPassword = null;
			m_EncServerCert = Utils.ReadFile(m_fileloc+separator+"EncSvrCert.txt");
			m_SignServerCert = Utils.ReadFile(m_fileloc+separator+"SignSvrCert.txt");
			m_EncPrivKey = Utils.ReadFile(m_fileloc+separator+"EncPrivKey.txt");
			m_SignPrivKey = Utils.ReadFile(m_fileloc+separator+"SignPrivKey.txt");
			EncodedPassword = Utils.ReadFile(m_fileloc+separator+"EncPassword.txt");
			m_EncPassword = new String(Base64Encode.doDecode(EncodedPassword));
			EncodedPassword = Utils.ReadFile(m_fileloc+separator+"SignPassword.txt");
            m_SignPassword = new String(Base64Encode.doDecode(EncodedPassword));
			m_CaPubs = Utils.ReadFile(m_fileloc+separator+"capubs.txt");

        }

		if (m_EncPrivKey == null || m_EncPrivKey.length() == 0
			|| m_EncPassword == null || m_EncPassword.length() == 0) {
			MalFormedMessageException mme
					= new MalFormedMessageException ("Constructor > "
							+"MalFormedMessageException 2 \n -> EncPrivKey or"
							+" EncPassword is not found");
			throw mme;
		}

	}

	public String 	ServerInit(String EncAlgo, String SignAlgo, int Protocol) throws Exception {
		
		String ret = "";
		if (EncAlgo == null || EncAlgo.length() == 0
			|| SignAlgo == null || SignAlgo.length() == 0) {

            UnInitializedInputException uiie 
					= new UnInitializedInputException("String ServerInit > "
															+"UnInitializedInputException");
            throw uiie;
		}

		m_EncAlgo = EncAlgo;
		m_SignAlgo = SignAlgo;
		m_Protocol = Protocol;

		// check protocol
		if (Protocol == 0 ||Protocol == 1 || Protocol == 2) {

			ret = "ENCALGO:" + EncAlgo
										+ "@SIGNALGO:" + SignAlgo
										+ "@PT:" + Protocol
										+ "@SERVERCERT:" + m_EncServerCert;

			if (Protocol == 1 || Protocol == 2) {
				// Ten random bytes give a 16-character padded Base64 nonce (four 4-character
				// groups), which LoginCheck relies on when it splits the client's id.
				byte[] byteNonce = JniLibrary.getInstance().RandByte(10);
				m_Nonce = Base64Encode.doEncode(byteNonce);

				ret = ret + "@NONCE:" + m_Nonce;
			}
			return ret;
		}

		UnInitializedInputException uiie2
					= new UnInitializedInputException("String ServerInit >"
															+" UnInitializedInputException 2");
		
		throw uiie2;
	}


	/**
	 * Expects '@'-separated NAME:value fields in this order: enciphered id+nonce, enciphered
	 * password, enciphered symmetric key, signature, client certificate. Protocol 0 uses only the
	 * key field. Returns false on a nonce, DN, certificate or signature mismatch and rethrows any
	 * exception.
	 */
	public boolean  LoginCheck(String encAuthInfo) throws UnInitializedInputException, Exception {

		if (encAuthInfo == null || encAuthInfo.length() == 0) {	
			UnInitializedInputException uiie
					= new UnInitializedInputException("boolean LoginCheck > "
															+"UnInitializedInputException");
	        throw uiie;
		}
		
		int i = 0;
        String[] msgInfo = new String[5];
        StringTokenizer st = new StringTokenizer(encAuthInfo, "@");
        while(st.hasMoreTokens()) {
            msgInfo[i] = st.nextToken();
            i++;
        }

		// The value is everything after the first colon. With no colon, indexOf gives -1 and the
		// whole token is taken.
		int j = msgInfo[2].indexOf(":");
		m_EncSymm = msgInfo[2].substring(j+1);

		m_ss = new SecureSession();

		int    ret = -1;

		try {
			// Unwraps the client's symmetric key with the server encryption private key into m_ss.
			// Every Decipher call below depends on this step.
			ret = m_ss.Resolve(m_EncAlgo, m_EncSymm, m_EncPrivKey, m_EncPassword);

			if (m_Protocol == 1 || m_Protocol == 2) {
				
				String UserEncIDNonce = "";
				String UserDecIDNonce = "";
				String Nonce = "";
				j = msgInfo[0].indexOf(":");
				UserEncIDNonce = msgInfo[0].substring(j+1);
				
				UserDecIDNonce = m_ss.Decipher(UserEncIDNonce);
				// The deciphered text is the user id followed by the 16-character nonce sent in
				// ServerInit. For "alice" plus the nonce (21 characters), the id is the first 5
				// characters.
				m_UserAuthInfo_id = UserDecIDNonce.substring(0, UserDecIDNonce.length() - 16);
				Nonce = UserDecIDNonce.substring(UserDecIDNonce.length() - 16, UserDecIDNonce.length());
				
				if (!Nonce.equals(m_Nonce)) return false;

				j = msgInfo[1].indexOf(":");
				// Kept still enciphered; GetPW deciphers it on demand.
				m_UserAuthInfo_pw = msgInfo[1].substring(j + 1);

			}

			if (m_Protocol == 2) {

				String signvalue = "";
				String UserCert = "";
				String UserDN = "";

				j = msgInfo[3].indexOf(":");
				signvalue = msgInfo[3].substring(j+1);

				j = msgInfo[4].indexOf(":");
				UserCert = msgInfo[4].substring(j+1);

				TrustSession ts = new TrustSession();

				// At protocol 2 the deciphered password field must equal the subject DN of the
				// client certificate.
				String GetUserDN = m_ss.Decipher(m_UserAuthInfo_pw);
				UserDN = new String(JniLibrary.getInstance().GetSubjectDNPEM(UserCert));

				if (!GetUserDN.equals(UserDN)) return false;

				// CheckValid must return 0 against m_CaPubs before the signature is checked.
				ret = JniLibrary.getInstance().CheckValid(UserCert, m_CaPubs, "", "");
				if (ret != 0) return false;

				// The signature must cover the DN string itself.
				ret = ts.Verify(m_SignAlgo, GetUserDN, signvalue, UserCert);

				if (ret != 0) return false;
			}

			return true;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns null below protocol 1, because no id is exchanged there.
	 */
	public String GetID() throws Exception {
		if (m_Protocol != 1 && m_Protocol != 2) return null;

		return m_UserAuthInfo_id;
	}

	public String GetPW() throws Exception {
		if (m_Protocol != 1 && m_Protocol != 2) return null;

		try {
			return MDecipher(m_UserAuthInfo_pw);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Builds 8 random bytes, overwrites the first with the result flag, and enciphers them with
	 * the session key.
	 */
	public String ServerReady(boolean successFlag) throws Exception {

		// first byte of the random block carries the result: '1' success, '0' failure
		if (successFlag) {

			try {
				byte[] re = new byte[8];
				re = JniLibrary.getInstance().RandByte(8);
				re[0] = '1';
				return new String(m_ss.Encipher(re));
			} catch (Exception e) {
				throw e;
			}
		}

		try {
			byte[] re = new byte[8];
			re = JniLibrary.getInstance().RandByte(8);
			re[0] = '0';
			return new String(m_ss.Encipher(re));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The T:0 layout carries no signature, so SIG and CERT hold a single space. This keeps the
	 * four-field shape that Decipher splits.
	 */
	public String Encipher(String plaintext) throws Exception {
		
		String ret = "T:0@DATA:";
		String enc = "";
		try {
    		enc = m_ss.Encipher(plaintext);
    	} catch (Exception e) {
			throw e;
		}
		ret = ret + enc;
		ret = ret + "@SIG: @CERT: ";
		return ret;
	}
	
	public String Decipher(String Msg) throws Exception {

		if (Msg == null || Msg.length() == 0) {
    		throw new UnInitializedInputException("TelrenorSession Decipher "
                                                            +"> UnInitializedExcepiton");
    	}

		// Only the tag and the DATA field are used. The SIG and CERT fields are ignored.
		int i = 0;
		String[] msgInfo = new String[4];
		StringTokenizer st = new StringTokenizer(Msg, "@");
		while(st.hasMoreTokens()) {
			 msgInfo[i] = st.nextToken();
		     i++;
		}

		// The tag comparison ignores case, so "t:0" is also accepted.
		if (!msgInfo[0].equalsIgnoreCase("T:0")) {
			throw new MalFormedMessageException (" TelrenorSession Decipher >> MalFormedMessageException " );
    	}
		int j = msgInfo[1].indexOf(":");
		String ciphertext = msgInfo[1].substring(j+1);
		
		String dec = "";
		try {
    		dec = m_ss.Decipher(ciphertext);
    	} catch (Exception e) {
			throw e;
		}
		return dec;
	}

	public String EncipherByte(byte[] plaintext) throws Exception {
		
		String ret = "T:0@DATA:";
		String enc = "";
		try {
    		enc = m_ss.EncipherByte(plaintext);
    	} catch (Exception e) {
			throw e;
		}
		ret = ret + enc;
		ret = ret + "@SIG: @CERT: ";
		return ret;
	}
	
	public byte[] DecipherByte(String Msg) throws Exception {

		if (Msg == null || Msg.length() == 0) {
    		throw new UnInitializedInputException("TelrenorSession Decipher "
                                                            +"> UnInitializedExcepiton");
    	}

		int i = 0;
		String[] msgInfo = new String[4];
		StringTokenizer st = new StringTokenizer(Msg, "@");
		while(st.hasMoreTokens()) {
			 msgInfo[i] = st.nextToken();
		     i++;
		}

		if (!msgInfo[0].equalsIgnoreCase("T:0")) {
			throw new MalFormedMessageException (" TelrenorSession Decipher >> MalFormedMessageException " );
    	}
		int j = msgInfo[1].indexOf(":");
		String ciphertext = msgInfo[1].substring(j+1);
		
		try {
    		// Passes the ciphertext text as bytes to the byte-array overload of Decipher.
    		byte dec[] = m_ss.Decipher(ciphertext.getBytes());
			return dec;
    	} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * DATA holds the message bytes in Base64 (default charset). The signature is computed over the
	 * original string, and CERT carries the server signing certificate.
	 */
	public String Sign(String Msg) throws Exception {
	
		if (Msg == null || Msg.length() == 0) {
    		throw new UnInitializedInputException("TelrenorSession Sign "
                                                            +"> UnInitializedExcepiton");
    	}

		String ret = "T:1@DATA:";
		String signvalue = "";
		try {
			ret = ret + Base64Encode.doEncode(Msg.getBytes());
			ret = ret + "@SIG:";
			TrustSession ts = new TrustSession();
			signvalue = ts.Sign(m_SignAlgo, Msg, m_SignPrivKey, m_SignPassword);
		} catch (Exception e) {
			throw e;
		}
		
		ret = ret + signvalue;
		ret = ret + "@CERT:" + m_SignServerCert;
		
		return ret;
	}

	/**
	 * Returns the code from TrustSession.Verify. A certificate that fails CheckValid throws
	 * ValidateException instead of returning a code.
	 */
	public int Verify(String Msg) throws Exception {
		
		int	ret = -1;

		if (Msg == null || Msg.length() == 0) {
    		throw new UnInitializedInputException("TelrenorSession Verify "
                                                            +"> UnInitializedExcepiton");
    	}
		
		int i = 0;
		String[] msgInfo = new String[4];
		StringTokenizer st = new StringTokenizer(Msg, "@");
		while(st.hasMoreTokens()) {
			msgInfo[i] = st.nextToken();
			i++;
		}

		if (!msgInfo[0].equalsIgnoreCase("T:1")) {
			throw new MalFormedMessageException (" TelrenorSession Verify >> MalFormedMessageException " );
		}
		
		int j = msgInfo[1].indexOf(":");
		// Decodes DATA back into the exact string the sender signed, so Verify checks the same
		// text.
		String source = new String(Base64Encode.doDecode(msgInfo[1].substring(j+1)));
		j = msgInfo[2].indexOf(":");
		String signvalue = msgInfo[2].substring(j+1);
		j = msgInfo[3].indexOf(":");
		String signcert = msgInfo[3].substring(j+1);
		
		TrustSession ts = new TrustSession();
		
		try {
			if (JniLibrary.getInstance().CheckValid(signcert, m_CaPubs, "", "") != 0)
				throw new ValidateException("int Verify > ValidateException");

			ret = ts.Verify(m_SignAlgo, source, signvalue, signcert);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Enciphers the message with the session key and signs the plaintext, not the ciphertext, with
	 * the server signing key.
	 */
	public String Envelope(String Msg) throws Exception {

		if (Msg == null || Msg.length() == 0) {
    		throw new UnInitializedInputException("TelrenorSession Envelope "
                                                        +"> UnInitializedExcepiton");
    	}

		String ret = "T:2@DATA:";
		String enc = "";
		String signvalue = "";
		try {
			TrustSession ts = new TrustSession();

			enc = m_ss.Encipher(Msg);
			signvalue = ts.Sign(m_SignAlgo, Msg, m_SignPrivKey, m_SignPassword);
		} catch (Exception e) {
			throw e;
		}
		
		ret = ret + enc;
		ret = ret + "@SIG:" + signvalue;
		ret = ret + "@CERT:" + m_SignServerCert;
		
		return ret;
	}

	/**
	 * The message must be deciphered first because the signature covers the plaintext. A
	 * certificate that fails CheckValid throws; otherwise the deciphered text is returned.
	 */
	public String OpenEnvelope(String Msg) throws Exception {

		if (Msg == null || Msg.length() == 0) {
    		throw new UnInitializedInputException("TelrenorSession OpenEnveope "
                                                        +"> UnInitializedExcepiton");
    	}

		int i = 0;
		String[] msgInfo = new String[4];
		StringTokenizer st = new StringTokenizer(Msg, "@");
		while(st.hasMoreTokens()) {
			msgInfo[i] = st.nextToken();
			i++;
		}

		if (!msgInfo[0].equalsIgnoreCase("T:2")) {
			throw new MalFormedMessageException (" TelrenorSession OpenEnveope >> MalFormedMessageException " );
    	}

		int j = msgInfo[1].indexOf(":");
		String encdata = msgInfo[1].substring(j+1);

		j = msgInfo[2].indexOf(":");
		String signvalue = msgInfo[2].substring(j+1);

		j = msgInfo[3].indexOf(":");
		String signcert = msgInfo[3].substring(j+1);

		int    ret = -1;

		String decdata = "";
		try {
			
			decdata = m_ss.Decipher(encdata);

			if (JniLibrary.getInstance().CheckValid(signcert, m_CaPubs, "", "") != 0)
				throw new ValidateException("String OpenEnvelope > ValidateException");

			TrustSession ts = new TrustSession();

			ret = ts.Verify(m_SignAlgo, decdata, signvalue, signcert);

		} catch (Exception e) {
			throw e;
		}
		return decdata;
	}

	/**
	 * Only the prefix is checked, so any string starting with "T:1" counts as type 1.
	 */
	public int CheckType(String Msg) {

		// -1           : no message
		// -2           : unknown type
		// else         : type 0 or 1 or 2		

		if (Msg == null || Msg.length() == 0) 
			return -1;
		else if (Msg.startsWith("T:0"))
			return 0;
		else if (Msg.startsWith("T:1"))
			return 1;
		else if (Msg.startsWith("T:2"))
			return 2;
		else
			return -2;
	}
		
	/**
	 * Blanks the string fields only. m_Protocol and m_ss are left untouched, so GetID at protocol
	 * 1 or 2 afterwards returns an empty string.
	 */
	public void SessionFree() {

		// clear stored keys and session data

		m_EncPrivKey = "";
		m_EncPassword = "";
		m_EncServerCert = "";
		m_SignPrivKey = "";
		m_SignPassword = "";
		m_SignServerCert = "";
		m_CaPubs = "";
		m_UserAuthInfo_id = "";
		m_UserAuthInfo_pw = "";
		m_EncSymm = "";
		m_EncAlgo = "";
		m_SignAlgo = "";
		m_Nonce = "";
	}

	/**
	 * Deciphers with the session key created in LoginCheck.
	 */
	private String MDecipher(String encText) throws Exception {

		try {
			String DecMessage = m_ss.Decipher(encText);
			return DecMessage;
		} catch (Exception e) {
			throw e;
		}
	}
}
