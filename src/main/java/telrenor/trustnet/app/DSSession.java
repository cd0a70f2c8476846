/*
 * Fetches X.509 certificates and certificate revocation lists from an LDAP directory, and wraps
 * native-library checks on certificates. The public entry points check their string and port
 * arguments and usually throw UnInitializedInputException on null or empty input. They then hand
 * off to private helpers (S_RetrieveCert, S_retrieveCert, S_RetrieveCRL). Each helper opens its
 * own LDAPConnection, binds anonymously or with an ID and password, searches, and base64-encodes
 * binary attribute values into "-----BEGIN ...-----|...|-----END ...-----" text. Each helper
 * disconnects in a finally block. Parsing, type, issuer, dates and validation are delegated to the
 * JniLibrary singleton. RetrieveCRLbyCert2 adds a file cache keyed by the distribution point's
 * base DN, which is the only state that survives between calls.
 */
package telrenor.trustnet.app;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPUrl;
import netscape.ldap.util.ByteBuf;
import netscape.ldap.util.MimeBase64Encoder;

import telrenor.trustnet.except.NoCRLInDSException;
import telrenor.trustnet.except.NoCertInDSException;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.RevokedCertException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.UnableBindException;
import telrenor.trustnet.except.UnableOpenDSException;
import telrenor.trustnet.except.UnableSearchDSException;
import telrenor.trustnet.except.UnableUnBindException;
import telrenor.trustnet.except.ValidateException;
import telrenor.trustnet.except.WrongParameterException;
import telrenor.trustnet.jni.JniLibrary;

/**
 * Declares no fields, so one instance can serve any number of calls; every directory access opens
 * and closes its own connection.
 */
public class DSSession{

    /**
     * Delegates to the four-argument RetrieveCert; the catch rethrows each exception as it is, so
     * results and failures match calling RetrieveCert directly.
     */
    public String GetCert(String strDN, String strIP, int port, int opt)
		throws UnInitializedInputException,UnableBindException,
		UnableOpenDSException,UnableSearchDSException,UnableUnBindException,
		NoCertInDSException,WrongParameterException,Exception{

    	String Cert=null;
    	try {
    		Cert=RetrieveCert(strDN,strIP,port,opt);
    	} catch (Exception e){
    		throw e;
    	}
        return Cert;
    }

    //Certificate Retrieve Function
    public String RetrieveCert(String strDN,String strIP,int port,int opt)
	throws UnInitializedInputException,NoCertInDSException,Exception,UnableSearchDSException,UnableUnBindException,WrongParameterException,UnableBindException,UnableOpenDSException{

    	// Only port 0 counts as missing here; any other port value goes on to the LDAP connect.
    	if (strDN == null||strIP==null||port==0||strDN.length()==0||strIP.length()==0){
    		UnInitializedInputException uiie=new UnInitializedInputException("String RetrieveCert 1> UnInitializedInputException");
	    	throw uiie;
    	}

    	// opt picks which stored slot S_RetrieveCert returns: 0 the first slot, 1 the second.
    	// Other values are refused before any connection is opened.
    	if ( (opt !=0)&&(opt!=1)){
    		WrongParameterException wpe=new WrongParameterException("String RetrieveCert 1> WrongParameterException ");
	    	throw wpe;
    	}

    	String strCert=null;
    	try{
    	// Empty bind ID and password are passed on as empty strings; S_RetrieveCert hands them to
    	// connect unchanged.
    	strCert=S_RetrieveCert(strDN,strIP,port,opt,"","");
    	} catch (LDAPException e){
    		// Only LDAPException.UNAVAILABLE becomes UnableBindException. Any other result code is
    		// printed, strCert stays null, and the caller sees NoCertInDSException below instead.
    		switch(e.getLDAPResultCode()){
				case LDAPException.UNAVAILABLE:	throw new UnableBindException();
				default: 	e.printStackTrace();break;
			}
    	}

    	// A null here covers both a certificate that was not found and an LDAP failure swallowed
    	// above.
    	if (strCert == null){
    	    NoCertInDSException ncde=new NoCertInDSException("Stgin RetrieveCert 1> NoCertInDSException");
	    	throw ncde;
    	}

        return strCert;
    }

    //Certificate Retrieve Function with bind ID/PW
    public String RetrieveCert(String strDN,String strIP,int port,int opt,String dsID,String dsPW)
	throws UnInitializedInputException, UnableBindException,UnableOpenDSException,Exception,UnableSearchDSException,UnableUnBindException,NoCertInDSException,WrongParameterException {

		// Unlike the anonymous overload, this one does not catch LDAPException from
		// S_RetrieveCert; it leaves through the declared Exception.
		if ( strDN == null || strIP==null || port==0 ||dsID==null || dsPW==null){
			UnInitializedInputException uiie = new UnInitializedInputException("String RetrieveCert 2 > UnInitializedInputException");
			throw uiie;
		}
		if ( strDN.length()==0 || strIP.length()==0 ||dsID.length()==0 || dsPW.length()==0 ){
			UnInitializedInputException uiie = new UnInitializedInputException("String RetrieveCert 2 > UnInitializedInputException");
			throw uiie;
		}

		if ( (opt !=0)&&(opt!=1)){
            WrongParameterException wpe=new WrongParameterException("String RetrieveCert 2> WrongParameterException ");
	    	throw wpe;
    	}

    	String strCert=null;
    	strCert=S_RetrieveCert(strDN,strIP,port,opt,dsID,dsPW);

    	if (strCert == null){
    	    NoCertInDSException ncde=new NoCertInDSException("Stgin RetrieveCert 1> NoCertInDSException");
	    	throw ncde;
    	}

		return strCert;
    }

    //Certificate Revocation List Retrieve Function by strCert
    public String RetrieveCRL(String strCert)
	throws UnInitializedInputException,NoCRLInDSException{
    	// The CRL location comes from the certificate's distribution point. A
    	// NotValidCertException (no distribution point) is printed and ends up as
    	// NoCRLInDSException.
    	if ( strCert == null || strCert.length() == 0 ){
    		UnInitializedInputException uiie = new UnInitializedInputException("String RetrieveCRL2> UnInitializedInputException");
	    	throw uiie;
    	}
    	String ret=null;
    	try{
    	// RetrieveCRLbyCert binds anonymously because it passes empty bind credentials.
    	ret=RetrieveCRLbyCert(strCert);
    	} catch (NotValidCertException e){
    	    e.printStackTrace();
    	}

    	if (ret == null){
    	    NoCRLInDSException ncde=new NoCRLInDSException("String RetrieveCRL2> NoCRLInDSException");
	    	throw ncde;
    	}
        return ret;
    }

    //Certificate Revocation List Retrieve Function by DN
    public String RetrieveCRL(String strIP,int nPort,String strCRLDN)
	throws UnInitializedInputException,NoCRLInDSException{
    	// Only port 0 is rejected; the deeper S_RetrieveCRL also returns null for negative ports.
    	if ( strIP == null || nPort == 0 ||strCRLDN==null){
			UnInitializedInputException uiie = new UnInitializedInputException("String RetrieveCRL3> UnInitializedInputException");
			throw uiie;
		}
		if ( strIP.length() == 0 || strCRLDN.length() == 0 ){
			UnInitializedInputException uiie = new UnInitializedInputException("String RetrieveCRL3> UnInitializedInputException");
			throw uiie;
		}

	    String ret=null;
		// RetrieveCRLbyDN returns null on any LDAP or other exception, so connection errors and a
		// missing CRL both surface as NoCRLInDSException.
		ret=RetrieveCRLbyDN(strIP,nPort,strCRLDN,"","");
		if (ret == null){
			NoCRLInDSException ncde=new NoCRLInDSException("String RetrieveCRL3> NoCRLInDSException");
			throw ncde;
		}

	    return ret;

    }

    //Certificate Revocation List Retrieve Function by strCert with bind ID/PW
    public String RetrieveCRL(String strCert,String dsID, String dsPW)
	throws UnInitializedInputException,NoCRLInDSException{

		// All three arguments are required; an empty ID or password is refused here rather than
		// falling back to an anonymous bind.
		if ( strCert == null || strCert.length() == 0 || dsID==null || dsID.length()==0 || dsPW==null || dsPW.length()==0){
			UnInitializedInputException uiie =new UnInitializedInputException("String RetrieveCRL5> UnInitializedInputException");
			throw uiie;
    	}

    	String ret=null;
    	try{
			// A certificate without a distribution point is printed and reported as
			// NoCRLInDSException, as in the one-argument form.
			ret=RetrieveCRLbyCert(strCert,dsID,dsPW);
		} catch (NotValidCertException e){
			e.printStackTrace();
		}

		if (ret == null){
			NoCRLInDSException ncde=new NoCRLInDSException("String RetrieveCRL5> NoCRLInDSException");
			throw ncde;
		}

		return ret;
    }

    //Certificate Revocation List Retrieve Function by DN with bind ID/PW
    public String RetrieveCRL(String strIP,int nPort,String strCRLDN,String dsID, String dsPW)
	throws UnInitializedInputException,NoCRLInDSException{

		if ( strIP == null || nPort == 0 ||strCRLDN==null||dsID==null||dsPW==null){
			UnInitializedInputException uiie =new UnInitializedInputException("String RetrieveCRL6> UnInitializedInputException");
			throw uiie;

		}
		if ( strIP.length() == 0 || strCRLDN.length() == 0 ||dsID.length()==0||dsPW.length()==0){
			UnInitializedInputException uiie =new UnInitializedInputException("String RetrieveCRL6> UnInitializedInputException");
			throw uiie;
		}

		String ret=null;
		// Both bind values are nonempty after the checks above, so S_RetrieveCRL always binds with
		// them on this path.
		ret=RetrieveCRLbyDN(strIP,nPort,strCRLDN,dsID,dsPW);
		if (ret == null){
			NoCRLInDSException ncde=new NoCRLInDSException("String RetrieveCRL6> NoCRLInDSException");
			throw ncde;
		}

		return ret;

    }

    //CA certificates Retrieve Function
    public String GetCACert(String strIP,int port,String strDSID,String strDSPW,String strDN)
	throws UnInitializedInputException,NullPointerException,UnableBindException{

	    // Bind credentials are mandatory for CA certificate retrieval.
	    if (strIP==null || port==0 ||strDN==null||strDSID==null||strDSPW==null){
	    	UnInitializedInputException uiie=new UnInitializedInputException("String GetCACert > UnInitializedInputException");
			throw uiie;
	    }
	    if (strIP.length() ==0||strDN.length()==0||strDSID.length()==0||strDSPW.length()==0){
	    	UnInitializedInputException uiie=new UnInitializedInputException("String GetCACert > UnInitializedInputException");
			throw uiie;
		}

		String CAPubs=null;
		String sCert=null;

		try{
			// opt 0 selects S_RetrieveCert's first slot. That slot is filled by the first
			// usercertificate value and by cacertificate values, and whichever attribute comes
			// later in the entry wins.
			sCert=S_RetrieveCert(strDN,strIP,port,0,strDSID,strDSPW);
		}catch (LDAPException e){
		  	switch(e.getLDAPResultCode()){
				// As in RetrieveCert, only UNAVAILABLE is rethrown; other LDAP failures are
				// printed and sCert stays null.
				case LDAPException.UNAVAILABLE:	throw new UnableBindException();
				default: 	e.printStackTrace();break;
			}
		}
		// The native library turns the retrieved certificate text into the string returned to the
		// caller.
		CAPubs=JniLibrary.getInstance().MakeCAPubs(sCert);

		try{
			// An empty or null result is reported on standard output and returned as null, not
			// thrown, so callers must test for null.
			if (CAPubs == null || CAPubs.equals("") || CAPubs.length() == 0){
				System.out.println("Error....can't get CA certificate from DS ");
				return null;
			}

		} catch (NullPointerException e){
			throw e;
		}

		return CAPubs;
    }


	//General Validation Function
    public int GeneralValidation(String strCert, String strCaPubs, String strUserCRL)
	throws UnInitializedInputException,RevokedCertException,NotValidCertException,ValidateException{

		// strCert and strCaPubs are required. A null user CRL is replaced by an empty string, and
		// this overload always passes an empty CA CRL.
		if (strCert==null || strCaPubs==null ){
			UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 1> UnInitializedInputException");
			throw uiie;
		}
		if (strCert.length() ==0 ||strCaPubs.length()==0){
			UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 1> UnInitializedInputException");
			throw uiie;
		}
		if (strUserCRL == null)
			strUserCRL = "";

	    int ret;
	    try{
	    	// CheckValid reports invalid and revoked certificates by throwing, and both exceptions
	    	// are rethrown unchanged. Any other nonzero return becomes ValidateException, so a
	    	// normal return is always 0.
	    	ret=JniLibrary.getInstance().CheckValid(strCert,strCaPubs,strUserCRL,"");
	    } catch (NotValidCertException e){
	    	throw e;
	    } catch (RevokedCertException e){
	    	throw e;
	    }

	    if (ret != 0){
			ValidateException ve=new ValidateException("String GeneralValidation 1> ValidateException");
			throw ve;
		}

		return 0;
    }

	//General Validation Function with sign time

	public int GeneralValidation(String strCert, String strCaPubs, String strUserCRL,int nSignTime)
	throws UnInitializedInputException,RevokedCertException,NotValidCertException,ValidateException{

    	// Same checks as the three-argument form, but the native call also receives nSignTime
    	// unchanged; the native check defines its meaning.
    	if (strCert==null || strCaPubs==null ){
    		UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 1> UnInitializedInputException");
			throw uiie;
    	}
    	if (strCert.length() ==0 ||strCaPubs.length()==0){
    		UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 1> UnInitializedInputException");
			throw uiie;
    	}
    	if (strUserCRL == null)
		    strUserCRL = "";

    	int ret;

    	try{
			// The CA CRL argument is again fixed to an empty string in this overload.
			ret=JniLibrary.getInstance().CheckValidWithSignTime(strCert,strCaPubs,strUserCRL,"",nSignTime);
		} catch (NotValidCertException e){
			throw e;
		} catch (RevokedCertException e){
			throw e;
		}

		if (ret != 0){
			ValidateException ve=new ValidateException("String GeneralValidation 1> ValidateException");
			throw ve;
		}

		return 0;

    }

	//General Validation Function with CA CRL

	public int GeneralValidation(String strCert, String strCaPubs, String strUserCRL,String strCaCRL)
	throws UnInitializedInputException,RevokedCertException,NotValidCertException,ValidateException{

    	// Both CRL arguments are optional; each null becomes an empty string before the native
    	// call.
    	if (strCert==null || strCaPubs==null ){
    		UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 2> UnInitializedInputException");
			throw uiie;
    	}
    	if (strCert.length() ==0 ||strCaPubs.length()==0){
    		UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 2> UnInitializedInputException");
			throw uiie;
    	}
    	if (strUserCRL == null)
		    strUserCRL = "";
    	if (strCaCRL == null)
		    strCaCRL = "";

    	int ret;

    	try{
			// The caller's CA CRL is passed through, unlike the overloads that pass an empty
			// string.
			ret=JniLibrary.getInstance().CheckValid(strCert,strCaPubs,strUserCRL,strCaCRL);
		} catch (NotValidCertException e){
			throw e;
		} catch (RevokedCertException e){
			throw e;
		}

		if (ret != 0){
			ValidateException ve=new ValidateException("String GeneralValidation 2> ValidateException");
			throw ve;
		}

		return 0;

    }

	//General Validation Function with CA CRL and sign time

	public int GeneralValidation(String strCert, String strCaPubs, String strUserCRL,String strCaCRL,int nSignTime)
	throws UnInitializedInputException,RevokedCertException,NotValidCertException,ValidateException{

    	// Combines the CA CRL overload with the sign-time overload; the argument rules and the
    	// result (0, or an exception) are the same.
    	if (strCert==null || strCaPubs==null ){
    		UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 2> UnInitializedInputException");
			throw uiie;
    	}
    	if (strCert.length() ==0 ||strCaPubs.length()==0){
    		UnInitializedInputException uiie =new UnInitializedInputException("String GeneralValidation 2> UnInitializedInputException");
			throw uiie;
    	}
    	if (strUserCRL == null)
		    strUserCRL = "";
    	if (strCaCRL == null)
		    strCaCRL = "";

    	int ret;

    	try{
			ret=JniLibrary.getInstance().CheckValidWithSignTime(strCert,strCaPubs,strUserCRL,strCaCRL,nSignTime);
		} catch (NotValidCertException e){
			throw e;
		} catch (RevokedCertException e){
			throw e;
		}

		if (ret != 0){
			ValidateException ve=new ValidateException("String GeneralValidation 2> ValidateException");
			throw ve;
		}

		return 0;

    }

    //Get CRLDP Information Function
	public String GetCRLDN(String strCert){

		// Returns null rather than throwing for empty input or empty native output.
		// RetrieveCRLbyCert expects the text as host;port;DN, and RetrieveCRLbyCert2 takes the
		// part after the last ';' up to the last '?'.
		if ( strCert == null || strCert.length() == 0 )
			return null;

		String ret=null;

		ret=JniLibrary.getInstance().GetCRLDN(strCert);

		if (ret==null || ret.length()==0)
			return null;
		else
    	return ret;
	}

    //Get Expire Date Function
    public String GetNotAfter(String strCert)
    throws UnInitializedInputException,NotValidCertException{
		// The native library yields the expiry as a string; a null or empty one is taken to mean
		// the certificate could not be read.
		if ( strCert == null || strCert.length() == 0 ){
			UnInitializedInputException uiie=new UnInitializedInputException("String GetNotAfter > UnInitializedInputException");
			throw uiie;
	    }
		String ret=null;
		ret=JniLibrary.getInstance().GetNotAfter(strCert);

		if ( ret == null || ret.length() ==0 ){
			NotValidCertException nvce=new NotValidCertException("String GetNotAfter > NotValidCertException ");
			throw nvce;
	    }

		return ret;
    }

    //Get remaining days Function
    public int GetRemainDays(String strCert)
    throws UnInitializedInputException,NotValidCertException{
		if ( strCert == null || strCert.length() == 0 ){
			UnInitializedInputException uiie=new UnInitializedInputException("int GetRemainDays > UnInitializedInputException");
			throw uiie;
		}

		int ret=0;

		// The native return is mapped as follows: -200 gives -2, any other negative value throws,
		// and zero or above is returned unchanged. For example, native 30 returns 30, native -5
		// throws NotValidCertException, and native -200 returns -2.
		ret=JniLibrary.getInstance().GetRemainDays(strCert);


		if ( ret < 0 && ret != -200 ){
			NotValidCertException nvce=new NotValidCertException("int GetRemainDays > NotValidCertException ");
			throw nvce;
	    }
		if ( ret == -200 )
			return -2;
		else
	  	return ret;
    }

    //Certitificate Type Indicator Function
    public int GetCertType(String strCert){
		// -1 for empty input; otherwise the native type value is returned unchanged.
		// S_retrieveCert compares it with its certType argument.
		if ( strCert == null || strCert.length() == 0 )
			return -1;
		int ret=0;

		ret=JniLibrary.getInstance().GetCertType(strCert);

		return ret;
    }

    /**
     * Maps the issuer DN to a fixed numeric code by suffix. The first matching test wins, several
     * suffixes share code 1, and anything unmatched, including an empty DN, gives -1.
     */
    public int GetIssuer(String strCert){
    	if ( strCert == null || strCert.length() == 0 )
			return -1;
		String IssuerDN=JniLibrary.getInstance().GetIssuerDN(strCert);

		if ( IssuerDN == null || IssuerDN.length() == 0 )
			return -1;

		// Lowercasing makes the suffix test case-insensitive, but spacing must match exactly. For
		// example, an issuer ending "O=X,C=KR" becomes "o=x,c=kr" and can match, while "o=x, c=kr"
		// with a space cannot.
		IssuerDN=IssuerDN.toLowerCase();

		if (IssuerDN.endsWith("o=yessign,c=kr"))
			return 11;
		if (IssuerDN.endsWith("o=signkorea,c=kr"))
			return 16;
		if (IssuerDN.endsWith("o=samsungsvc,c=kr"))
			return 1;
		if (IssuerDN.endsWith("o=samsung,c=kr"))
			return 1;
		if (IssuerDN.endsWith("o=samsung"))
			return 1;
		if (IssuerDN.endsWith("o=telrenor"))
			return 1;
		if (IssuerDN.endsWith("o=ktf"))
			return 1;

		// This test matches domain-component RDNs rather than the o/c pairs used by the other
		// tests.
		if (IssuerDN.endsWith("dc=ktf,dc=ad"))
			return 30;

		if (IssuerDN.endsWith("o=crosscert,c=kr"))
			return 14;
		if (IssuerDN.endsWith("o=kica,c=kr"))
			return 12;

		if (IssuerDN.endsWith("o=tradesign,c=kr"))
			return 15;
		if (IssuerDN.endsWith("o=ncasign,c=kr"))
			return 13;
		return -1;
    }

    /**
     * The native call returns raw bytes, which are decoded with the platform default charset.
     */
    public String GetSubjectDN(String Cert)
    throws UnInitializedInputException,NotValidCertException{
    	String sret=null;
    	byte[] bret=null;

		if ( Cert == null || Cert.length() == 0 ){
			throw new UnInitializedInputException("String GetSubjectDN > UnInitializedInputException");
		}

		bret=JniLibrary.getInstance().GetSubjectDN(Cert);

		if ( bret == null || bret.length == 0 ){
			throw new NotValidCertException("String GetSubjectDN > NotValidCertException ");
		}
		else
		sret=new String(bret);

		return sret;

    }

    /**
     * Reads the subject DN the same way as GetSubjectDN, then keeps only the value of the first
     * RDN.
     */
    public String GetID(String Cert)
    throws UnInitializedInputException,NotValidCertException{
    	String sret=null;
    	byte[] bret=null;

		if ( Cert == null || Cert.length() == 0 ){
			throw new UnInitializedInputException("String GetSubjectDN > UnInitializedInputException");
		}

		bret=JniLibrary.getInstance().GetSubjectDN(Cert);

		if ( bret == null || bret.length == 0 ){
			throw new NotValidCertException("String GetSubjectDN > NotValidCertException ");
		}
		else
		sret=new String(bret);

		//id get: value of the first RDN
		int index1=sret.indexOf("=");
		// Takes the text between the first '=' and the first ','. For example, "cn=user01
		// ,ou=a,o=b" gives "user01 ", which the trim below turns into "user01".
		int index2=sret.indexOf(",");
		String ID=sret.substring(index1+1,index2);

		sret=ID.trim();

		return sret;

    }


    /**
     * Anonymous lookup: empty bind values make S_RetrieveCRL connect without credentials.
     */
    public String RetrieveCRLbyDN(String DSIP, int nPort,String CrlDN){

	    return S_RetrieveCRL(DSIP,nPort,CrlDN,"","");

    }

    public String RetrieveCRLbyDN(String DSIP, int nPort,String CrlDN,String BindID,String BindPW){

	    return S_RetrieveCRL(DSIP,nPort,CrlDN,BindID,BindPW);

    }

    /**
     * Anonymous form of the certificate-based lookup.
     */
    public String RetrieveCRLbyCert(String strCert)
    throws NotValidCertException{

		return RetrieveCRLbyCert(strCert,"","");

    }

    /**
     * Resolves the CRL location from the certificate's distribution point and reads it through the
     * URL-based S_RetrieveCRL, which returns null on any directory failure.
     */
    public String RetrieveCRLbyCert(String strCert,String BindID,String BindPW)
    throws NotValidCertException{

    	String[] crlInfo=new String[3]; // IP;Port;DN
		int i=0;

		String strTemp=GetCRLDN(strCert);

		if ( strTemp == null || strTemp.length() == 0 ){
			NotValidCertException nve=new NotValidCertException("String RetriveCRLByCert >> NotValidCertException ");
			throw nve;
		}

		StringTokenizer st=new StringTokenizer(strTemp,";");
		while( st.hasMoreTokens() ){
			crlInfo[i]=st.nextToken();
			i++;
		}

		// Building a URL lets S_RetrieveCRL use the scope, filter and attributes parsed from it,
		// rather than the fixed base search of the host/port form.
		String sLdapUrl = "ldap://" + crlInfo[0] + ":" + crlInfo[1] + "/" + crlInfo[2];

		return S_RetrieveCRL(sLdapUrl,BindID,BindPW);

    }

    /**
     * Binds anonymously. Any attributes, scope or filter written into sURL are honoured by the
     * URL-based S_RetrieveCRL.
     */
    public String RetrieveCRLbyLdapUrl(String sURL){

    	return S_RetrieveCRL(sURL,"","");
    }

    //For CRL caching
    public String RetrieveCRLbyCert2(String strCert, String sCrlFileDir)
    throws NotValidCertException{

        // Anonymous form of the cached lookup.
        return RetrieveCRLbyCert2(strCert, sCrlFileDir, "", "");

    }


    /**
     * Returns a cached CRL from sCrlFileDir while its stored next-update time lies in the future.
     * Otherwise it fetches the CRL through RetrieveCRLbyCert and rewrites the cache file.
     */
    public String RetrieveCRLbyCert2(String strCert,String sCrlFileDir,String BindID,String BindPW)
    throws NotValidCertException{

        String sCrlDp = GetCRLDN(strCert);
        if ( sCrlDp == null || sCrlDp.length() == 0 ){

        		NotValidCertException nve=new NotValidCertException("String RetriveCRLByCert2 >> NotValidCertException ");
            throw nve;

        }else{
            // The base DN runs from after the last ';' to the last '?', or to the end if there is
            // none. For example, "h;389;cn=crl1,o=x?certificaterevocationlist" gives "cn=crl1,o=x"
            // and the file "dir/cn=crl1,o=x.txt".
            String sBasDN = sCrlDp.substring( sCrlDp.lastIndexOf(";")+1, sCrlDp.lastIndexOf("?")==-1?sCrlDp.length():sCrlDp.lastIndexOf("?") );
            String sCrlFilePath = sCrlFileDir + "/" + sBasDN + ".txt";
            // If the DN makes the path resolve outside the cache directory (for example through
            // "../"), the cache is neither read nor written and the CRL is fetched directly.
            if (!isInsideDir(sCrlFileDir + "/", sCrlFilePath)){
                return RetrieveCRLbyCert(strCert,BindID,BindPW);
            }
            BufferedReader br=null;
            String CRL=null;
            try{
                byte[] aCRLBuffer=null;
                try{
                    // cache file: first line is the next update time in seconds, second line the CRL
                    br = new BufferedReader(new FileReader(sCrlFilePath));
                    CRL = br.readLine();
                    // A missing file, an empty first line and an expired stamp are all routed into
                    // IOException, so the single outer catch performs the refetch.
                    if (CRL == null || CRL.length() == 0){
                        throw new IOException();
                    }
                    // The stamp is compared in whole seconds, and equality counts as expired. For
                    // example, a stamp of 1000 read at second 1000 triggers a refetch.
                    if(Integer.parseInt(CRL) <= (System.currentTimeMillis()/1000)){
                           throw new IOException();
                    }
                    // The second line is returned as the CRL without further checks.
                    CRL = br.readLine();
                }catch (IOException ioe){
                    // Rethrown so the outer catch does the refetch; the finally block closes the
                    // reader before that happens.
                    throw ioe;
                }finally{
                    if(br != null){
                           br.close();
                           br = null;
                    }
                }

            }catch (IOException e){
                // Only a nonempty fetched CRL is written back; a null result is returned as it is,
                // and nothing is cached.
                CRL = RetrieveCRLbyCert(strCert,BindID,BindPW);
                if(CRL != null && CRL.length() != 0){
                    Crl c = new Crl(CRL);
                    // The next-update time parsed from the fetched CRL becomes the first-line
                    // stamp tested on later reads.
                    int nNextUpdateTime = c.getNextUpdateTime();
                    // every session writing this cache file takes the same lock
                    synchronized( sCrlFilePath.intern() ){
                        BufferedWriter bw=null;
                        try{
                            // Opening with append set to false replaces any older cache content.
                            // Write failures are ignored, and the fetched CRL is still returned.
                            bw = new BufferedWriter(new FileWriter(sCrlFilePath, false));
                            bw.write(String.valueOf(nNextUpdateTime));
                            bw.newLine();
                            bw.write(CRL);
                        }catch (IOException e1){
                        }finally{
                            try{
                                if(bw!=null)
                                       bw.close();
                            }catch(IOException e1){
                            }
                        }
                    }
                }
            }
            // Either the cached second line or the freshly fetched CRL, which may be null if the
            // fetch failed.
            return CRL;
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing. Appending the
     * separator stops a sibling such as "/data/crl2" from passing as inside "/data/crl". Any
     * IOException answers false, which makes the caller skip the cache.
     */
    private static boolean isInsideDir(String sDir, String sPath){
        try{
            String sBase = new File(sDir).getCanonicalPath();
            String sTarget = new File(sPath).getCanonicalPath();
            if (!sBase.endsWith(File.separator)){
                sBase = sBase + File.separator;
            }
            return sTarget.startsWith(sBase);
        }catch (IOException e){
            return false;
        }
    }

    /**
     * Base-scope search of CRLDN that returns the first usable value of any CRL-type attribute.
     * Values already in PEM text are returned as they are; binary values are base64-encoded and
     * wrapped. Any exception yields null.
     */
    private String S_RetrieveCRL(String DSIP,int nPort,String CRLDN,String BindID,String BindPW){
		String begin="-----BEGIN CRL-----|";
		String end="|-----END CRL-----";
		boolean flag=true;

		String CRL=null;

		LDAPConnection ld=null;

	// Empty host or DN, or a port of zero or less, returns null without opening a connection.
	if (DSIP.length() == 0 || nPort <= 0 || CRLDN.length() ==0){
		return null;
	}

	// If either bind value is empty, both are dropped and the connection is anonymous.
	if ( BindID.length() == 0 || BindPW.length() == 0  ){
		flag=false;
	}

	try{
			ld = new LDAPConnection();
			if(flag){
			    ld.connect(DSIP,nPort,BindID,BindPW);
			}else{
			    ld.connect(DSIP,nPort,null,null);
			}

			int searchScope = LDAPConnection.SCOPE_BASE;
			String searchFilter = "(objectclass=*)";
			// Each attribute is requested both plainly and with the ";binary" option, since the
			// returned name may carry either form.
			String[] getAttrs ={"certificaterevocationlist", "certificaterevocationlist;binary",
								"authorityrevocationlist", "authorityrevocationlist;binary",
								"deltarevocationlist", "deltarevocationlist;binary"};

			LDAPSearchResults res = ld.search(CRLDN, searchScope, searchFilter, getAttrs, false);
			if (res != null) {
				// Entries and attributes are walked in the order the server returns them, so the
				// first matching attribute with a usable value decides the result.
				while (res.hasMoreElements() ) {
				LDAPEntry findEntry = (LDAPEntry)res.nextElement();
				LDAPAttributeSet findAttrs = findEntry.getAttributeSet();
				Enumeration enumAttrs = findAttrs.getAttributes();

				while ( enumAttrs.hasMoreElements() ) {
					LDAPAttribute anAttr = (LDAPAttribute) enumAttrs.nextElement();
					String attrName     = anAttr.getName();

					if ( attrName.equalsIgnoreCase( "certificaterevocationlist;binary" ) ||
						 attrName.equalsIgnoreCase( "certificaterevocationlist" ) ||
						 attrName.equalsIgnoreCase( "authorityrevocationlist;binary" ) ||
						 attrName.equalsIgnoreCase( "authorityrevocationlist" ) ||
						 attrName.equalsIgnoreCase( "deltarevocationlist;binary" ) ||
						 attrName.equalsIgnoreCase( "deltarevocationlist" ) ) {
						 Enumeration enumVals = anAttr.getByteValues();
						 if ( enumVals != null ) {
							while ( enumVals.hasMoreElements() ){
								byte[] b = (byte[]) enumVals.nextElement();
								String s = null;
								// A value that already contains "-----BEGIN" is treated as text
								// and returned without being wrapped a second time.
								if ( new String(b).indexOf("-----BEGIN") != -1){ // already PEM text
									s = new String(b);
									return s; 
								}
								else{ // binary value: base64 encoding
									ByteBuf inBuf = new ByteBuf( b, 0, b.length );
									ByteBuf encodedBuf = new ByteBuf();
									MimeBase64Encoder encoder = new MimeBase64Encoder();
									encoder.translate( inBuf, encodedBuf );
									int nBytes = encodedBuf.length();
									// A value that encodes to nothing is skipped, and the loop
									// moves on to the next value.
									if ( nBytes > 0 ) {
										s = new String ( encodedBuf.toBytes(), 0, nBytes );
										CRL=new StringBuffer(begin).append(s).append(end).toString();
										return CRL;
									}
								}
							}
						}
					} // End if() loop..
				} // End while() loop..
			} // End while() loop..
		}  // End if() loop..
		// Still null here when no entry held a matching attribute with a usable value.
		return CRL;

	} catch (LDAPException le){
		return null;
	} catch (Exception e){
		return null;
	} finally { 
		// Disconnect failures are printed only; the return value chosen above stands.
		if ( ld.isConnected() ) {
			try {
				ld.disconnect() ;
			}
			catch( Exception e ) {
				System.out.println("Failed to disconnect LDAP!");
				e.printStackTrace();
			}
		}
	}
    }

    /**
     * Host, port, DN, scope and filter all come from the LDAP URL. The CRL attribute list is used
     * only when the URL names no attributes.
     */
    private String S_RetrieveCRL(String sLdapUrl,String BindID,String BindPW){

	String begin="-----BEGIN CRL-----|";
	String end="|-----END CRL-----";
	boolean flag=true;
	String CRL=null;
	LDAPConnection ld=null;

	// As in the host/port form, one empty bind value makes the connection anonymous.
	if ( BindID.length() == 0 || BindPW.length() == 0 ){
	    flag=false;
	}

	try{
	    LDAPUrl lu = new LDAPUrl(sLdapUrl);
	    String sDn = lu.getDN();
	    String searchFilter = lu.getFilter();
	    String sHost = lu.getHost();
	    int nPort = lu.getPort();
	    int searchScope = lu.getScope();
	    String[] getAttrs = lu.getAttributeArray();
	    if( getAttrs == null || getAttrs.length == 0 ){
		getAttrs = new String[]{"certificaterevocationlist", "certificaterevocationlist;binary",
			"authorityrevocationlist", "authorityrevocationlist;binary",
			"deltarevocationlist", "deltarevocationlist;binary"};
	    }
	    ld = new LDAPConnection();
	    if(flag){
		ld.connect(sHost,nPort,BindID,BindPW);
	    }else{
		ld.connect(sHost,nPort,null,null);
	    }
	    LDAPSearchResults res = ld.search(sDn, searchScope, searchFilter, getAttrs, false);
	    if (res != null) {
		while (res.hasMoreElements() ) {
		    LDAPEntry findEntry = (LDAPEntry)res.nextElement();
		    LDAPAttributeSet findAttrs = findEntry.getAttributeSet();
		    LDAPAttribute anAttr = null;

		    // Attributes are tried in getAttrs order, not in server order, so the earlier entry in
		    // the list wins when an entry holds several.
		    for(int i=0;i < getAttrs.length;i++){

			if( (anAttr = findAttrs.getAttribute(getAttrs[i]) )!=null){
			    Enumeration enumVals = anAttr.getByteValues();
			    if ( enumVals != null ) {
				while ( enumVals.hasMoreElements() ){
				    byte[] b = (byte[]) enumVals.nextElement();
				    String s = null;
				    // PEM text is returned unchanged; other values are base64-encoded and wrapped
				    // in the CRL begin/end markers.
				    if ( new String(b).indexOf("-----BEGIN") != -1){ // already PEM text
					s = new String(b);
					return s;
				    }
				    else{ // binary value: base64 encoding
					ByteBuf inBuf = new ByteBuf( b, 0, b.length );
					ByteBuf encodedBuf = new ByteBuf();
					MimeBase64Encoder encoder = new MimeBase64Encoder();
					encoder.translate( inBuf, encodedBuf );
					int nBytes = encodedBuf.length();
					if ( nBytes > 0 ) {
					    s = new String ( encodedBuf.toBytes(), 0, nBytes );
					    CRL=new StringBuffer(begin).append(s).append(end).toString();
					    return CRL;
					} // end if() loop..
				    } // End else() loop..
				} // End while() loop..
			    }  // End if() loop..
			    // After the first attribute present in an entry, the rest of the list is skipped
			    // even if none of its values were usable, and the next entry is examined.
			    break ;
			}
		    }
		} // End while() loop..
	    } // End if() loop..
	    // Null when no entry produced a value.
	    return CRL;

	} catch (LDAPException le){
	    return null;
	} catch (Exception e){
	    return null;
	} finally{
	    // ld stays null if constructing the connection failed, hence the extra null test before
	    // disconnecting.
	    if ( ld != null && ld.isConnected() ) {
		try {
		    ld.disconnect() ;
		}
		catch( Exception e ) {
		    System.out.println("Failed to disconnect LDAP!");
		    e.printStackTrace();
		}
	    }
	}
    }


    /**
     * Only empty strings and port 0 are checked. certType is compared with GetCertType of each
     * candidate certificate, and the connection is anonymous.
     */
    public String retrieveCert( 	String certDN, 		// DN 값
				String DSserver, 	// DB Server 주소
				int DSport, 		// DB의 포트
				int certType) 		// 0:SIGN,  1:ENC
		throws UnInitializedInputException, Exception{

		if ( certDN.length()==0 || DSserver.length()==0 || DSport==0 ){
			UnInitializedInputException uiie =new UnInitializedInputException("retrieveCert 1 > UnInitializedInputException");
			throw uiie;
		}

        //Certificate 추출
    	String Cert = S_retrieveCert( certDN, DSserver, DSport, certType,"","");

        return Cert;
    }

    /**
     * Same as the four-argument form but binds with dsID and dsPW, both of which must be nonempty.
     */
    public String retrieveCert( 	String certDN, 		// DN 값
				String DSserver, 	// DB Server 주소
				int DSport, 		// DB의 포트
				int certType,		// 0:SIGN,  1:ENC
				String dsID,
				String dsPW) 		
		    throws UnInitializedInputException, Exception{
		
		if ( certDN.length()==0 || DSserver.length()==0 || DSport==0 ||dsID.length()==0 || dsPW.length()==0){
			UnInitializedInputException uiie =new UnInitializedInputException("retrieveCert 1 > UnInitializedInputException");
			throw uiie;
		}

		return S_retrieveCert(certDN,DSserver,DSport,certType,dsID,dsPW);
	}

    /**
     * Base-scope search that asks for all attributes. It returns the first user, S/MIME or CA
     * certificate value whose GetCertType equals certType, in attribute enumeration order, and
     * returns null when none matches.
     */
    public String S_retrieveCert( 	String certDN, 		// DN 값
					String DSserver, 	// DB Server 주소
					int DSport, 		// DB의 포트
					int certType,		// 0:SIGN,  1:ENC
					String dsID, 
					String dsPW)
	throws UnableBindException,UnableOpenDSException,UnableSearchDSException,UnableUnBindException,NoCertInDSException {

		String begin="-----BEGIN CERTIFICATE-----|";
		String end="|-----END CERTIFICATE-----";

		LDAPConnection ld = new LDAPConnection();

		int searchScope = LDAPConnection.SCOPE_BASE;
		String searchFilter = "(objectclass=*)";

		String ldapCertStr=null;

		try {

			// Binds only when both values are nonempty; otherwise it connects anonymously.
			if (dsID.length()!=0 && dsPW.length()!=0 )
				ld.connect(DSserver, DSport, dsID, dsPW);
			else
				ld.connect(DSserver, DSport, null,null); //No bind IDPW

			// A null attribute list asks the server for every attribute of the entry.
			LDAPSearchResults res = ld.search( certDN, searchScope, searchFilter, null, false);

			if (res != null) {
				while (res.hasMoreElements() ){
					LDAPEntry findEntry = (LDAPEntry)res.nextElement();
					LDAPAttributeSet findAttrs = findEntry.getAttributeSet();
					Enumeration enumAttrs = findAttrs.getAttributes();
					while ( enumAttrs.hasMoreElements() ) {
						LDAPAttribute anAttr = (LDAPAttribute) enumAttrs.nextElement();
						String attrName = anAttr.getName();
						if ( attrName.equalsIgnoreCase( "usercertificate;binary" ) 					|| 
						attrName.equalsIgnoreCase( "usercertificate" )         						||
						attrName.equalsIgnoreCase( "usersmimecertificate" )    						|| 
						attrName.equalsIgnoreCase( "usersmimecertificate;binary" )  				||
						attrName.equalsIgnoreCase( "cacertificate" ) || attrName.equalsIgnoreCase( "cacertificate;binary" )  ) {

							 Enumeration enumVals = anAttr.getByteValues();
							 if ( enumVals != null ){
								while ( enumVals.hasMoreElements() ){
									// BASE64 ENCODING
									byte[] b = (byte[]) enumVals.nextElement();
									String s = null;
									ByteBuf inBuf = new ByteBuf( b, 0, b.length );
									ByteBuf encodedBuf = new ByteBuf();
									MimeBase64Encoder encoder = new MimeBase64Encoder();
									encoder.translate( inBuf, encodedBuf );
									int nBytes = encodedBuf.length();
									if ( nBytes > 0 ) {
										s = new String ( encodedBuf.toBytes(), 0, nBytes );
										try{
											// For example, with usercertificate values typed 0 and
											// 1 and certType 1, the first value is skipped and the
											// second is returned.
											if (GetCertType(new StringBuffer(begin).append(s).append(end).toString()) ==certType ){
												ldapCertStr=new StringBuffer(begin).append(s).append(end).toString();
												return ldapCertStr;
											}
										}catch(Exception e){
											// Any exception from the type check ends the search as
											// UnableSearchDSException.
											UnableSearchDSException usde=new UnableSearchDSException("retrieveCert > UnableSearchDSException 1");
											throw usde;
										}
									} //end if() loop
									else{
										// A value that encodes to nothing aborts the whole search
										// with NoCertInDSException, rather than moving on to later
										// values.
										NoCertInDSException ncde=new NoCertInDSException("retrieveCert > NoCertInDSException 1 ");
										throw ncde;
									}
								} // end while loop
							} // end if loop
						} // end if loop
					} // end while loop
				} // end while loop
			} //end if loop
			else{
				NoCertInDSException ncde=new NoCertInDSException("retrieveCert > NoCertInDSException 2 ");
				throw ncde;
			}

		} catch( LDAPException le ) {
			// Connect and search failures alike become UnableSearchDSException.
			UnableSearchDSException usde=new UnableSearchDSException("retrieveCert > UnableSearchDSException 3 ");
			throw usde;
		} finally {
			if ( ld.isConnected() ) { // disconnection
				try {
					ld.disconnect();
				}
				catch( Exception e ) {
					e.printStackTrace();
				}
			}
		}

		//No Certificate...
    	return null;
    }

    /**
     * Returns Crl's next-update time as a decimal string, the same number RetrieveCRLbyCert2
     * writes as its cache stamp.
     */
    public String GetNotAfterOfCRL(String sCRL){
		if ( sCRL == null || sCRL.length() == 0 )
			return null;

		return String.valueOf(new Crl(sCRL).getNextUpdateTime());
    }

    //Certificate Retrieve Function
    private String S_RetrieveCert(String strDN,String strIP,int port,int opt,String dsID,String dsPW)
    throws LDAPException{

		// Subtree search that examines only the first returned entry and sorts its certificate
		// values into two slots. sFirstCert takes the first usercertificate value and
		// cacertificate values; sSecondCert takes the second usercertificate value and S/MIME
		// values. opt then picks a slot.
		String begin="-----BEGIN CERTIFICATE-----|";
		String end="|-----END CERTIFICATE-----";
		String sFirstCert=null;
		String sSecondCert=null;
		boolean bFound=false;

		//LDAP Connection Open
		LDAPConnection ld=new LDAPConnection();

		try{
		// The bind values are passed exactly as given, including empty strings from the anonymous
		// callers.
		ld.connect(strIP,port,dsID,dsPW);//Bind Function Set

		int searchScope=LDAPConnection.SCOPE_SUB;
		String searchFilter="(objectclass=*)";
		String[] getAttrs={"usercertificate", "usersmimecertificate", "cacertificate", null};

		//LDAP Search
		LDAPSearchResults res=ld.search(strDN, searchScope, searchFilter, getAttrs, false);
		// Any further entries returned by the subtree search are ignored.
		if ( res != null && res.hasMoreElements()){
			LDAPEntry findEntry = (LDAPEntry)res.nextElement();
			LDAPAttributeSet findAttrs = findEntry.getAttributeSet();
			// get all of the attributes defined for the User entry
			Enumeration enumAttrs = findAttrs.getAttributes();
			// walk all of the attributes
			while (enumAttrs.hasMoreElements()){
				LDAPAttribute anAttr = (LDAPAttribute)enumAttrs.nextElement();
				// get the attribute name
				String attrName=anAttr.getName();
			    if( attrName.equalsIgnoreCase("usercertificate") || attrName.equalsIgnoreCase("usercertificate;binary")){
					Enumeration enumVals = anAttr.getByteValues();
					if(enumVals != null){
						// first value is the signing cert, second the encryption cert
						int i=0;
						while ( enumVals.hasMoreElements() ){
							// BASE64 ENCODING
							byte[] b = (byte[]) enumVals.nextElement();
							String s1 = null;

							ByteBuf inBuf = new ByteBuf( b, 0, b.length );
							ByteBuf encodedBuf = new ByteBuf();
							MimeBase64Encoder encoder = new MimeBase64Encoder();
							encoder.translate( inBuf, encodedBuf );
							int nBytes = encodedBuf.length();

							if ( nBytes > 0 ) {
								bFound=true;
								s1 = new String ( encodedBuf.toBytes(), 0, nBytes );

								// i counts every value, including ones that encode to nothing.
								// With values A, B, C, A fills the first slot, B the second, and C
								// is ignored.
								if( i == 0 ){
									sFirstCert=new StringBuffer(begin).append(s1).append(end).toString();
								}
								else if(i == 1 ){
									sSecondCert=new StringBuffer(begin).append(s1).append(end).toString();
								}

							}
							// The counter increments even when nBytes is 0, so an empty first
							// value leaves the first slot unset and the next value goes to the
							// second slot.
							i++;
						}
					}
				}else if ( attrName.equalsIgnoreCase( "usersmimecertificate" ) || 
						   attrName.equalsIgnoreCase( "usersmimecertificate;binary" )  ){
					Enumeration enumVals = anAttr.getByteValues();
					if ( enumVals != null ){
						while ( enumVals.hasMoreElements() ){
							// BASE64 ENCODING
							byte[] b = (byte[]) enumVals.nextElement();
							String s1 = null;
							ByteBuf inBuf = new ByteBuf( b, 0, b.length );
							ByteBuf encodedBuf = new ByteBuf();
							MimeBase64Encoder encoder = new MimeBase64Encoder();
							encoder.translate( inBuf, encodedBuf );
							int nBytes = encodedBuf.length();
							if ( nBytes > 0 ) {
								bFound=true;
								s1 = new String ( encodedBuf.toBytes(), 0, nBytes );
								// Each S/MIME value overwrites the second slot, so the last one
								// wins. If this attribute comes after usercertificate, it also
								// replaces the second usercertificate value.
								sSecondCert=new StringBuffer(begin).append(s1).append(end).toString();
							}
						} // end while loop
					} // end if loop
				}else if( (attrName.equalsIgnoreCase("cacertificate"))|| attrName.equalsIgnoreCase("cacertificate;binary") ){
					Enumeration enumVals = anAttr.getByteValues();
					if ( enumVals != null ){
						while ( enumVals.hasMoreElements() ){
							// BASE64 ENCODING
							byte[] b = (byte[]) enumVals.nextElement();
							String s1 = null;
							ByteBuf inBuf = new ByteBuf( b, 0, b.length );
							ByteBuf encodedBuf = new ByteBuf();
							MimeBase64Encoder encoder = new MimeBase64Encoder();
							encoder.translate( inBuf, encodedBuf );
							int nBytes = encodedBuf.length();
							if ( nBytes > 0 ) {
								bFound=true;
								s1 = new String ( encodedBuf.toBytes(), 0, nBytes );
								// Each cacertificate value overwrites the first slot in the same
								// way, last value winning.
								sFirstCert=new StringBuffer(begin).append(s1).append(end).toString();
							}
						} // end while loop
					} // end if loop
				}
			}
		}

		}catch( LDAPException le ){
			throw le;
		}finally{
	        // Disconnect runs even when the LDAPException is rethrown; a failure to disconnect is
	        // only printed.
	        if ( ld.isConnected() ){ // disconnection
	                    try{
	                        ld.disconnect() ;
	                    }
	                    catch( Exception e ){
	                        System.out.println("Failed to disconnect LDAP!");
	                        e.printStackTrace();
	                    }
	        }
		}

		if(bFound){
			// bFound only says that some value was encoded, so the selected slot can still be
			// null. For example, an entry with only cacertificate and opt 1 returns null, which
			// the public callers report as NoCertInDSException.
			return (opt == 0 ? sFirstCert : sSecondCert);
		}
		System.out.println("DSSession.S_RetrieveCert() => Cert Not Found !!!!!!");
		//No Certificate...
		return null;
    }

    /**
     * 인증서의 세부 RFC Profile Type을 알아낸다
     * @param strCert
     * @return profile type from the native library, -1 for an empty certificate
     */
    public int GetRfcProfileType(String strCert) {
        // Returns -1 for empty input; otherwise the native profile value is returned unchanged.
        if ( strCert == null || strCert.length() == 0 )
            return -1;

        int ret = JniLibrary.getInstance().GetRfcProfileType(strCert);
        return ret;
    }

}
