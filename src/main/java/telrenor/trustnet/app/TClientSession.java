/*
 * Implements the client side of a secure session protocol, in which every message is a string of
 * '@'-separated "KEY:value" fields. Construction loads CA public keys from a "client" directory.
 * ClientInit parses the server's init message, checks the server certificate against those keys
 * through JniLibrary, and creates the SecureSession whose Generate result is sent as SESSION in
 * every login message. The protocol type from that message decides which ClientLogin overload may
 * run, and only type 2 allows Sign and Envelope. After login, data travels in T:0 (enciphered),
 * T:1 (signed) or T:2 (enciphered and signed) frames with DATA, SIG and CERT fields.
 */
package telrenor.trustnet.app;

import java.util.StringTokenizer;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.MalFormedMessageException;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.TelrenorProtocolException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.ValidateException;
import telrenor.trustnet.jni.JniLibrary;

public class TClientSession 
{
    // private members
    private String  								m_ServerCert = "";
    /**
     * Assigned only in ClientInit, after the server certificate passes CheckValid, and set back to
     * null by SessionFree; every enciphering or deciphering method dereferences it, so ClientInit
     * must succeed first.
     */
    private SecureSession                           m_ss;
    private String									m_CaPubs = "";
    private String									m_EncAlgo = "";
    private String									m_SignAlgo = "";
    /**
     * Stays -1 until ClientInit parses the init message; because each ClientLogin overload
     * requires exactly 0, 1 or 2, no login can run before then.
     */
    public int 										m_ProtocolType = -1;
    /**
     * Holds the SecureSession.Generate result and is appended as the SESSION field of every login
     * message.
     */
    private String									m_encsymm = "";
   	/**
   	 * The key, password and certificate fields are filled only by ClientInit when the protocol
   	 * type is 2; the signing ones feed Sign, Envelope and the certificate login.
   	 */
   	private String 									m_EncPrivKey;
    private String 									m_EncPassword;
    private String									m_EncMyCert;
    private String 									m_SignPrivKey;
    private String 									m_SignPassword;
    private String									m_SignMyCert;   
    /**
     * Set only for protocol types 1 and 2, then appended to the user ID before it is enciphered at
     * login.
     */
    private String									m_Nonce = "";    
    /**
     * Base directory for every file this class reads, always ending in the "client" subdirectory.
     */
    private String									m_fileloc = "";
    private String									m_separator = "";
   
    // ------------------------------------------------------
    //  Constructor function
    // ------------------------------------------------------    
    public TClientSession() throws Exception
    {   
      // The config file in the user's home holds the base directory, and "client" is appended to
      // it; for example, content "/opt/tn" with separator "/" gives "/opt/tn/client", and the CA
      // keys are then read from "/opt/tn/client/capubs.txt".
      String USER_HOME =System.getProperty("user.home");
      
      m_separator=System.getProperty("file.separator");

      m_fileloc=Utils.ReadFile(USER_HOME+m_separator+"telrenor_trustnet.conf");
      
      m_fileloc+=m_separator+"client";
      
      if( USER_HOME == null || USER_HOME.length() == 0 )
      {
        MalFormedMessageException mme = 
          new MalFormedMessageException("Constructor > MalFormedMessageException 1 \n -> " +
                                        "USER_HOME is not found");
        throw mme;
      }

      m_CaPubs=Utils.ReadFile(m_fileloc+m_separator+"capubs.txt");
    }

   /**
    * Takes the base directory directly, so no config file is read and no home-directory check is
    * made.
    */
   public TClientSession(String fileloc) 
    {    
      m_separator=System.getProperty("file.separator");
     
      m_fileloc=fileloc+m_separator+"client";
      m_CaPubs=Utils.ReadFile(m_fileloc+m_separator+"capubs.txt");
      
    }
    
    // ------------------------------------------------------
    //  Public class function
    // ------------------------------------------------------		        
    public String ClientStart( )
    {
        // Fixed opening message that the client sends before the server replies with the init
        // message ClientInit parses.
        return "SECURESESSIONSTART";
    }
    
    public boolean ClientInit( String ServerInitMsg ) throws NotValidCertException, UnInitializedInputException, ValidateException, Exception
    {
    	int ret=-1;
    	boolean bret = false;
    	    	
    	if( ServerInitMsg == null || ServerInitMsg.length() == 0 )
        {
            UnInitializedInputException uiie = new UnInitializedInputException("boolean ClientInit > UnInitializedInputException");
            throw uiie;
        }
    	
        // The message must split into four fields on '@', or five when the type is 1 or 2;
        // StringTokenizer skips empty tokens, so "a@@b" gives only two fields, and more than five
        // fields overflows the array.
        String[] msgInfo = new String[5];   
		int i=0;
	    for (StringTokenizer st = new StringTokenizer(ServerInitMsg, "@"); st.hasMoreTokens();i++)
		   msgInfo[i]=st.nextToken();
	    
		// msgInfo[0] : ...:EncAlgo
        // msgInfo[1] : ...:SignAlgo
	    // msgInfo[2] : ...:ProtocolType
        // msgInfo[3] : ...:ServerCert
	    // msgInfo[4] : ...:Nonce (protocol type 1 or 2 only)

		int j = msgInfo[0].indexOf(":");
		// Only the text after the first colon is kept, so "X:abc" yields "abc"; a field without a
		// colon makes the method return false rather than throw.
		if( j > msgInfo[0].length() || j == -1 ) return bret;
		m_EncAlgo = msgInfo[0].substring(j+1);

		j = msgInfo[1].indexOf(":");
		if( j > msgInfo[1].length() || j == -1 ) return bret;
		m_SignAlgo = msgInfo[1].substring(j+1);
		
		j = msgInfo[2].indexOf(":");
		if( j > msgInfo[2].length() || j == -1 ) return bret;
		// parseInt throws NumberFormatException when the type text is not an integer.
		m_ProtocolType = Integer.parseInt(msgInfo[2].substring(j+1));

		j = msgInfo[3].indexOf(":");
		if( j > msgInfo[3].length() || j == -1 ) return bret;
		m_ServerCert = msgInfo[3].substring(j+1);	

		
		
		// The nonce is read only for types 1 and 2; for type 0 a fifth field, if present, is
		// ignored.
		if( m_ProtocolType == 1 || m_ProtocolType == 2 )
		{
			j = msgInfo[4].indexOf(":");
			if( j > msgInfo[4].length() || j == -1 ) return bret;
			m_Nonce = msgInfo[4].substring(j+1);
		}

		
		
		try
        { 			
			// The server certificate is checked against the CA keys loaded at construction; any
			// nonzero result is rejected below with ValidateException.
			ret = JniLibrary.getInstance().CheckValid(m_ServerCert, m_CaPubs, "", "");
            
        }
		catch(NotValidCertException cpe)
        {
			throw cpe;
        }
		catch( Exception e )
        {
			throw e;
        }

		if( ret != 0 )
        {
			ValidateException ve = new ValidateException("boolean ClientInit > ValidateException");
			throw ve;
        }
		else
		{    
            try{
                // The session is created only once the certificate is accepted, and Generate uses
                // the chosen algorithm and that certificate.
                m_ss = new SecureSession();
                m_encsymm = m_ss.Generate(m_EncAlgo, m_ServerCert);

            }catch(Exception e){ throw e;}
			
				
		}

		// Type 2 logs in with a certificate, so the client's key pairs, certificates and
		// Base64-encoded password files are loaded here.
		if( m_ProtocolType == 2 )
		{
			String EncodedPassword = null;
      				
      m_EncPrivKey=Utils.ReadFile(m_fileloc+m_separator+"EncPrivKey.txt");
      
      m_EncMyCert=Utils.ReadFile(m_fileloc+m_separator+"EncMyCert.txt");
      
      m_SignPrivKey=Utils.ReadFile(m_fileloc+m_separator+"SignPrivKey.txt");
      
      m_SignMyCert=Utils.ReadFile(m_fileloc+m_separator+"SignMyCert.txt");

			EncodedPassword=Utils.ReadFile(m_fileloc+m_separator+"EncPassword.txt");
			m_EncPassword = new String(Base64Encode.doDecode(EncodedPassword));
			
			EncodedPassword=Utils.ReadFile(m_fileloc+m_separator+"SignPassword.txt");
			m_SignPassword = new String(Base64Encode.doDecode(EncodedPassword));

			// Only the enciphering key and password are checked for emptiness; the signing key and
			// password are used later without this check.
			if( m_EncPrivKey == null || m_EncPrivKey.length() == 0 || 
				m_EncPassword == null || m_EncPassword.length() == 0 )
			{
			    MalFormedMessageException mme =
			      new MalFormedMessageException("ClientInit > MalFormedMessageException \n -> " +
			                                    "EncPrivKey or EncPassword is not found");
			    throw mme;
			}
         
		}
		bret = true;
		return bret;
    }

    // ------------------------------------------------------
    //  Server Login functions
    // ------------------------------------------------------		    
    public String ClientLogin() throws Exception
	{
        // Type 0 sends empty USERID and PWD fields, giving "USERID:@PWD:@SESSION:" followed by
        // m_encsymm.
        if ( m_ProtocolType != 0 )
            throw new TelrenorProtocolException(" String ClientLogin() >> Protocol Exception ");    
      
		String ret = "";
		String encsymm = "";
         
         ret  = "USERID:";
         ret += "@PWD:";
         ret += "@SESSION:" + m_encsymm;

        return ret;
	}

    /**
     * Type 1 login: the nonce is appended to the ID before enciphering, so ID "u1" with nonce "N7"
     * enciphers "u1N7", while the password is enciphered alone.
     */
    public String ClientLogin( String ID, String PWD ) throws Exception
    {
        if( m_ProtocolType != 1 )
            throw new TelrenorProtocolException(" String ClientLogin( String, String ) >> Protocol Exception ");        
        
        String ret = "";
        String encID = "";
        String encPWD = "";
        String encsymm = "";
        
        try
        {
            String UserInfo = ID + m_Nonce;
            encID = m_ss.Encipher(UserInfo);
            encPWD = m_ss.Encipher(PWD);
        }
        catch(Exception e)
        {
            throw e;
        }
        ret  = "USERID:" + encID;
        ret += "@PWD:" + encPWD;
        ret += "@SESSION:" + m_encsymm;

        return ret;
    }    

    /**
     * Type 2 login: the subject DN of the signing certificate is enciphered as PWD and signed with
     * the signing key, and the certificate itself is sent as the CERT field.
     */
    public String ClientLogin( String ID ) throws Exception
	{
    	if( m_ProtocolType != 2 )
            throw new TelrenorProtocolException(" String ClientCertLogin() >> Protocol Exception ");        
        
		String ret = "";
		String UserInfo = ID + m_Nonce;
        String encID = "";
        String encPWD = "";
        String encsymm = "";
        String subjectDN = "";
        String signvalue = "";

		try
        {
			TrustSession ts = new TrustSession();
			
			subjectDN = new String(JniLibrary.getInstance().GetSubjectDNPEM(m_SignMyCert));
			encID = m_ss.Encipher(UserInfo);
			
			encPWD = m_ss.Encipher(subjectDN);
			signvalue = ts.Sign( m_SignAlgo, subjectDN, m_SignPrivKey, m_SignPassword);
		}
		catch( Exception e )
        {
			throw e;
        }    

        ret  = "USERID:" + encID;
        ret += "@PWD:" + encPWD;
        ret += "@SESSION:" + m_encsymm;
        ret += "@SIG:" + signvalue;
        ret += "@CERT:" + m_SignMyCert;

        return ret;
    }
    
	/**
	 * The whole ready message is passed to the byte-array Decipher overload without being split
	 * into fields; the result is true only when the deciphered length and first byte both match.
	 */
	public boolean ClientReady( String SvrReadyMsg ) throws Exception
	{
	    byte[] decMsg = null;
	    boolean bret = false;

	    try
	    {
	        decMsg = m_ss.Decipher(SvrReadyMsg.getBytes());
	    }
	    catch( Exception e )
	    {
	        throw e;
	    }

	    // ready message is 8 bytes, starting with '1' on success
	    if( decMsg.length != 8 )
	        return bret;

	    if( decMsg[0] == (byte)0x31 )
	        bret = true;

	    return bret;
	}
    
	// ------------------------------------------------------
	//  Message string function
	// ------------------------------------------------------		        
	public String Encipher(String plaintext) throws Exception
    {
        // Builds a T:0 frame with placeholder SIG and CERT values, so the result has the
        // four-field layout that Decipher on the other side splits.
        String ret = "T:0@DATA:";
        String enc = "";
        
        try
        {
            enc = m_ss.Encipher(plaintext);
        }
        catch(Exception e)
        {
            throw e;
        }

        ret += enc;
        ret += "@SIG: @CERT: "; 

        return ret;
    }

    /**
     * Accepts only T:0 frames, matching the type case-insensitively, and ignores the SIG and CERT
     * fields.
     */
    public String Decipher(String Msg) throws Exception
    {
        if( Msg == null || Msg.length() == 0 )
        {
            UnInitializedInputException uiie = new UnInitializedInputException("TelrenorSession Decipher > UnInitializedExcepiton");
            throw uiie;
        }

        // MSgInfo[0] : T:0 or 1 (T:0 =Encipher Data , T:1 = Sign Data )
        // MSgInfo[1] : DATA:xxx
        // MSgInfo[2] : SIG:yyy
        // MSgInfo[3] : CERT:zzz
        String[] msgInfo = new String[4];   
        int i=0;
        for (StringTokenizer st = new StringTokenizer(Msg, "@"); st.hasMoreTokens();i++)
            msgInfo[i]=st.nextToken();

        if( !msgInfo[0].equalsIgnoreCase("T:0") )
            throw new MalFormedMessageException(" TelrenorSession Decipher >> MalFormedMessageException ");

        // When the DATA field has no colon, j is -1 and substring(0) makes the whole token the
        // ciphertext.
        int j = msgInfo[1].indexOf(":");
        String ciphertext = msgInfo[1].substring(j+1);        
        
        String dec = "";
        
        try
        {
            dec = m_ss.Decipher(ciphertext);
        }
        catch(Exception e)
        {
            throw e;
        }
        return  dec;
    }
    
    /**
     * Same T:0 framing as Encipher, but the plaintext is passed to SecureSession as raw bytes.
     */
    public String EncipherByte(byte[] plaintext) throws Exception
    {
        String ret = "T:0@DATA:";
        String enc = "";
        
        try
        {
            enc = m_ss.EncipherByte(plaintext);
        }
        catch(Exception e)
        {
            throw e;
        }

        ret += enc;
        ret += "@SIG: @CERT: ";		
        
        return ret;
    }

	/**
	 * Parses the frame the same way as Decipher, then passes the ciphertext's default-charset
	 * bytes to the byte-array Decipher overload, the same overload ClientReady uses.
	 */
	public byte[] DecipherByte(String Msg) throws Exception
	{
		if( Msg == null || Msg.length() == 0 )
		{
		    UnInitializedInputException uiie = new UnInitializedInputException("TelrenorSession Decipher > UnInitializedExcepiton");
		    throw uiie;
		}

		// MSgInfo[0] : T:0 or 1 (T:0 =Encipher Data , T:1 = Sign Data )
		// MSgInfo[1] : DATA:xxx
		// MSgInfo[2] : SIG:yyy
		// MSgInfo[3] : CERT:zzz
		String[] msgInfo = new String[4];   
		int i=0;
		for (StringTokenizer st = new StringTokenizer(Msg, "@"); st.hasMoreTokens();i++)
		    msgInfo[i]=st.nextToken();
		
		if( !msgInfo[0].equalsIgnoreCase("T:0") )
		    throw new MalFormedMessageException(" TelrenorSession Decipher >> MalFormedMessageException ");
		
		int j = msgInfo[1].indexOf(":");
		String ciphertext = msgInfo[1].substring(j+1);        
		try
		{
		    byte[] dec = m_ss.Decipher(ciphertext.getBytes());
		    return dec;
		}
		catch(Exception e)
		{
		    throw e;
		}
		
	}
	
	/**
	 * DATA carries the message's default-charset bytes in Base64, while the signature is computed
	 * over the original string; Verify decodes DATA before checking it.
	 */
	public String Sign( String Msg ) throws Exception
	{
		if( m_ProtocolType != 2 )
			throw new TelrenorProtocolException(" String Sign() >> Protocol Exception ");        
		
		if( Msg == null || Msg.length() == 0 )
		{
		    UnInitializedInputException uiie = new UnInitializedInputException("TelrenorSession Sign > UnInitializedExcepiton");
		    throw uiie;
		}
		
		String ret = "T:1@DATA:";
		ret += Base64Encode.doEncode(Msg.getBytes());
		ret += "@SIG:";
		
		String signvalue = "";
		
		TrustSession ts = new TrustSession();
		try
		{
		    signvalue = ts.Sign( m_SignAlgo, Msg, m_SignPrivKey, m_SignPassword);
		}
		catch(Exception e)
		{
		    throw e;
		}

		ret += signvalue;
		ret += "@CERT:" + m_SignMyCert;
		
		return ret;
	}

	/**
	 * Needs neither a protocol type nor a session, only the CA keys and the certificate carried in
	 * the message, so it can run before ClientInit.
	 */
	public int Verify( String Msg ) throws Exception
	{
		int ret = -1;
		
		if( Msg == null || Msg.length() == 0 )
		{
		    UnInitializedInputException uiie = new UnInitializedInputException("TelrenorSession Verify > UnInitializedExcepiton");
		    throw uiie;
		}

		// MSgInfo[0] : T:1 (T:1 = Sign Data )
		// MSgInfo[1] : DATA:xxx
		// MSgInfo[2] : SIG:yyy
		// MSgInfo[3] : CERT:zzz
		String[] msgInfo = new String[4];	
		int i=0;
		for (StringTokenizer st = new StringTokenizer(Msg, "@"); st.hasMoreTokens();i++)
		    msgInfo[i]=st.nextToken();
		
		if( !msgInfo[0].equalsIgnoreCase("T:1") )
		    throw new MalFormedMessageException(" TelrenorSession Verify >> MalFormedMessageException ");

		int j = msgInfo[1].indexOf(":");
		// Decoding DATA back to text lets the signature be checked against the same string that
		// Sign signed.
		String source = new String(Base64Encode.doDecode(msgInfo[1].substring(j+1)));

		j = msgInfo[2].indexOf(":");
		String signvalue = msgInfo[2].substring( j+1 );

		j = msgInfo[3].indexOf(":");
		String signcert = msgInfo[3].substring(j+1);
		


		TrustSession ts = new TrustSession();
		try
		{
		    // The sender's certificate must pass CheckValid before the signature is checked; the
		    // return value is TrustSession.Verify's result unchanged.
		    if( JniLibrary.getInstance().CheckValid(signcert, m_CaPubs, "", "") != 0 )
		        throw new ValidateException("int Verify > ValidateException");

		    ret = ts.Verify( m_SignAlgo, source, signvalue, signcert);
		    
		    return ret;
		}
		catch(Exception e)
		{
		    throw e;
		}
	}
	
	// ----------------------------------------
	// functions do Sign and Encrypt data
	// ----------------------------------------
	public String Envelope(String Msg) throws Exception
	{
		if( m_ProtocolType != 2 )
			throw new TelrenorProtocolException(" String Envelope() >> Protocol Exception ");
		
		if( Msg == null || Msg.length() == 0 )
		{
		    UnInitializedInputException uiie = new UnInitializedInputException("TelrenorSession Envelope > UnInitializedExcepiton");
		    throw uiie;
		}

		String ret = "T:2@DATA:";
		String enc = "";
		String signvalue = "";						

		try
		{
		    TrustSession ts = new TrustSession();
		    enc = m_ss.Encipher(Msg);
			signvalue = ts.Sign( m_SignAlgo, Msg, m_SignPrivKey, m_SignPassword);
		}
		catch( Exception e )
		{
		    throw e;
		}
			
		ret += enc;
		ret += "@SIG:" + signvalue;
		ret += "@CERT:" + m_SignMyCert; 

		return ret;
	}

	/**
	 * Deciphers first, then validates the sender's certificate, then verifies the signature over
	 * the deciphered text; any failure throws ValidateException, so a returned string has passed
	 * both checks.
	 */
	public String OpenEnvelope( String Msg ) throws Exception
	{
		if( Msg == null || Msg.length() == 0 )
		{
		    UnInitializedInputException uiie = new UnInitializedInputException("TelrenorSession OpenEnveope > UnInitializedExcepiton");
		    throw uiie;
		}

		// MSgInfo[0] : T:2 (T:2 = Sign / Enc Data )
		// MSgInfo[1] : DATA:xxx
		// MSgInfo[2] : SIG:yyy
		// MSgInfo[3] : CERT:zzz
		String[] msgInfo = new String[4];		
		int i=0;
		for (StringTokenizer st = new StringTokenizer(Msg, "@"); st.hasMoreTokens();i++)
		    msgInfo[i]=st.nextToken();
		
		if( !msgInfo[0].equalsIgnoreCase("T:2") )
		    throw new MalFormedMessageException(" TelrenorSession OpenEnveope >> MalFormedMessageException ");

		int j = msgInfo[1].indexOf(":");
		String encdata = msgInfo[1].substring(j+1);

		j = msgInfo[2].indexOf(":");
		String signvalue = msgInfo[2].substring( j+1 );

		j = msgInfo[3].indexOf(":");
		String signcert = msgInfo[3].substring(j+1);

		

		int ret = -1;

		String decdata = "";
		try
		{
		    decdata = m_ss.Decipher(encdata);

		    if( JniLibrary.getInstance().CheckValid(signcert, m_CaPubs, "", "") != 0 )
		        throw new ValidateException("String OpenEnvelope > ValidateException");

		    TrustSession ts = new TrustSession();
		    ret = ts.Verify( m_SignAlgo, decdata, signvalue, signcert);

		    if( ret != 0 )
		        throw new ValidateException("String OpenEnvelope > ValidateException");
		    
		    return decdata;
			
		}
		catch(Exception e)
		{
		    throw e;
		}
	}

	// ----------------------------------------
	// message type check
	// ----------------------------------------
	public int CheckType( String Msg )
	{
		// Returns -1 for null or empty input and -2 for an unknown prefix; only the prefix is
		// matched, so "T:10" returns 1.
		if( Msg == null || Msg.length() == 0 )
			return -1;
		
		if( Msg.startsWith("T:0") )
			return 0;
		else if( Msg.startsWith("T:1") )
			return 1;
		else if( Msg.startsWith("T:2") )
			return 2;
		else
			return -2;
	}

	/**
	 * Clears only the per-session values; the protocol type, nonce, keys and CA keys remain, and
	 * because m_ss becomes null, enciphering and deciphering fail until ClientInit runs again.
	 */
	public void SessionFree()
	{
	    m_ServerCert = "";
	    m_ss = null;
	    m_EncAlgo = "";
	    m_SignAlgo = "";
	    m_encsymm = "";

	}    
}
