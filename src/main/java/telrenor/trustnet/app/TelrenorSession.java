package telrenor.trustnet.app;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.MalFormedMessageException;
import telrenor.trustnet.except.NotExistValueException;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.RevokedCertException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.ValidateException;
import telrenor.trustnet.except.VerifyException;
import telrenor.trustnet.jni.JniLibrary;

/**
*  Sign, Verify, Encipher, Decipher를 Handling한다.
* <ul>
*  <li>설정 정보는 trustnet.home (없으면 user.home) 디렉토리의 TrustNet.properties 에서 읽는다.
*  <li>TrustNet.properties 를 읽지 못하면 telrenor_trustnet.conf 에 적힌 디렉토리의 *.txt 파일들에서 읽는다.
*  <li>설정 정보 : <br>
*  EncSvrCert, SignSvrCert, EncPrivKey, Base64Encoded EncPassword, SignPrivKey, Base64Encoded SignPassword, EncAlgorithm, SignAlgorithm
</ul>
*/
public class TelrenorSession {
	private String m_EncSymm;
	private SecureSession m_secureSS = null;
	private static String m_EncSvrCert = null;
	private static String m_SignSvrCert = null;
	private static String m_ServerEncAlgo = null;
	private static String m_ServerSignAlgo = null;
	private static String m_EncPrivKey = null;
	private static String m_EncPassword = null;
	private static String m_SignPrivKey = null;
	private static String m_SignPassword = null;
	/** TrustNet.properties 가 있는 디렉토리 (trustnet.home, 없으면 user.home) */
	private static String m_TrustNetHome = null;

	/** 평문 */
	private String m_Message;
	
	/** 서명값 */	
	private String m_SignValue;

	/** 파라미터 이름 */	
	private Vector m_Vname = new Vector();
	
	/** 파라미터 값 */	
	private Vector m_Vvalue = new Vector();

	static {
		String javahome = System.getProperty("trustnet.home");
		if(javahome == null || javahome.length()==0)    {
			javahome = System.getProperty("user.home");
		}
		String separator = System.getProperty("file.separator");
		m_TrustNetHome = javahome;

		if(javahome == null || javahome.length()==0)    {
			System.out.println("TrustNet Toolkit => trustnet.home and user.home property not found");
		}

		String EncodedPassword = null;
		try	{
			Properties prop = new Properties();
			FileInputStream fis = new FileInputStream(javahome + separator + "TrustNet.properties");
			prop.load(fis);
			fis.close();
			
			m_EncSvrCert = prop.getProperty("EncSvrCert");
			m_SignSvrCert = prop.getProperty("SignSvrCert");
			
			m_EncPrivKey = prop.getProperty("EncPrivKey");
			m_SignPrivKey = prop.getProperty("SignPrivKey");

			m_EncPassword = new String(Base64Encode.doDecode(prop.getProperty("EncPassword")));
			
			EncodedPassword = prop.getProperty("SignPassword");
			m_SignPassword =( EncodedPassword.equals("NULL"))?"NULL" : new String(Base64Encode.doDecode(prop.getProperty("SignPassword")));

			m_ServerEncAlgo = prop.getProperty("EncAlgorithm");
			m_ServerSignAlgo = prop.getProperty("SignAlgorithm");
		}
		catch(IOException e)	{
			// telrenor_trustnet.conf 에 적힌 디렉토리에서 항목별 파일을 읽는다
			String fileloc = Utils.ReadFile(javahome + separator + "telrenor_trustnet.conf");

			if(fileloc == null || fileloc.length()==0)	{
				System.out.println("Config file must be located at " + javahome + separator);
			}

			m_EncSvrCert = Utils.ReadFile(fileloc + separator + "EncSvrCert.txt");
			m_SignSvrCert = Utils.ReadFile(fileloc + separator + "SignSvrCert.txt");

			m_EncPrivKey = Utils.ReadFile(fileloc + separator + "EncPrivKey.txt");
			m_SignPrivKey = Utils.ReadFile(fileloc + separator + "SignPrivKey.txt");

			EncodedPassword = Utils.ReadFile(fileloc + separator + "EncPassword.txt");
			m_EncPassword = new String(Base64Encode.doDecode(EncodedPassword));

			EncodedPassword = Utils.ReadFile(fileloc + separator + "SignPassword.txt");
			m_SignPassword = (EncodedPassword == null || EncodedPassword.length()==0)? "" :new String(Base64Encode.doDecode(EncodedPassword));

			m_ServerEncAlgo = Utils.ReadFile(fileloc + separator + "EncAlgorithm.txt");
			m_ServerSignAlgo = Utils.ReadFile(fileloc + separator + "SignAlgorithm.txt");
		}
	}

/**
 * 	웹 서버의  HttpRequest객체를 전달받아서 ENCDATA를 복호화하고 파라메터를 파싱한다.
 * @param  	req  웹 서버의  HttpRequest객체
 * @see		ENCSYMM 은 HttpSession 의 encsymm 속성으로 저장된다.
 */
	public TelrenorSession(HttpServletRequest req) throws Exception	{
		this();

		String encsymm = req.getParameter("ENCSYMM");
		String EncAlgo = req.getParameter("ENCALGO");
		if (encsymm==null || encsymm.length()==0 || EncAlgo==null || EncAlgo.length()==0)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 4 \n -> ENCSYMM is not found");
			throw mme;
		}
		m_EncSymm = encsymm;

		HttpSession session = req.getSession(true);
		if (session == null)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 5 \n -> session is null");
			throw mme;
		}
		session.setAttribute("encsymm", encsymm);

		String encdata = req.getParameter("ENCDATA");
		int ret = -1;
		String DecMessage = null;
		try
		{
			DecMessage = MDecipher(EncAlgo, encsymm, encdata);
			ret = MParsing(DecMessage); // 파리미터 파싱, 서명값 추출
		}
		catch(Exception e)
		{
			throw e;
		}
	}

/**
 * 	세션키를 전달받아 HttpSession에 저장하는 TelrenorSession 생성자
 * @param  	sEncSymm  세션키
 * @param  	sEncAlgo  암호 알고리즘
 * @param  	session  세션키를 저장할 HttpSession
 */
	public TelrenorSession(String sEncSymm, String sEncAlgo, HttpSession session) throws Exception	{
		this();

		String encsymm = sEncSymm;
		String EncAlgo = sEncAlgo;
		if (encsymm==null || encsymm.length()==0 || EncAlgo==null || EncAlgo.length()==0)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 4 \n -> ENCSYMM is not found");
			throw mme;
		}
		m_EncSymm = encsymm;

		if (session == null)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 5 \n -> session is null");
			throw mme;
		}
		session.setAttribute("encsymm", encsymm);
	}

/**
 * 	암호화된 데이터를 전달받아서 복호화하고 파라메터를 파싱하는 TelrenorSession 생성자
 * @param  	sEncData  암호화된 데이터
 * @param  	sEncSymm  세션키
 * @param  	sEncAlgo  암호 알고리즘
 * @param  	session  세션키를 저장할 HttpSession
 */
	public TelrenorSession(String sEncData, String sEncSymm, String sEncAlgo, HttpSession session) throws Exception	{
		this();

		String encsymm = sEncSymm;
		String EncAlgo = sEncAlgo;
		if (encsymm==null || encsymm.length()==0 || EncAlgo==null || EncAlgo.length()==0)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 4 \n -> ENCSYMM is not found");
			throw mme;
		}
		m_EncSymm = encsymm;

		if (session == null)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 5 \n -> session is null");
			throw mme;
		}
		session.setAttribute("encsymm", encsymm);

		String encdata = sEncData;
		int ret = -1;
		String DecMessage = null;
		try
		{
			DecMessage = MDecipher(EncAlgo, encsymm, encdata);
			ret = MParsing(DecMessage); // 파리미터 파싱, 서명값 추출
		}
		catch(Exception e)
		{
			throw e;
		}
	}

/**
 *  TelrenorSession의 생성자
 *  <ul>
 *  <li>설정 정보(키, 비밀번호, 알고리즘)가 모두 읽혔는지 확인한다.
 *  </ul>
 */
	public TelrenorSession() throws Exception	{
		if (m_EncPrivKey==null || m_EncPrivKey.length()==0 || m_EncPassword==null || m_EncPassword.length()==0)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 2 \n -> EncPrivkey or EncPassword is not found");
			throw mme;
		}

		if (m_SignPrivKey==null || m_SignPrivKey.length() ==0 || m_SignPassword ==null || m_SignPassword.length()==0)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 2 \n -> SignPrivKey or SignPassword is not found");
			throw mme;

		}

		if (m_ServerEncAlgo==null || m_ServerEncAlgo.length()==0 || m_ServerSignAlgo==null || m_ServerSignAlgo.length()==0)
		{
			MalFormedMessageException mme = new MalFormedMessageException("Constructor > MalFormedMessageException 3 \n -> ServerEncAlgo or ServerSignAlgo is not found");
			throw mme;
		}
	}

	/**
	 * 웹 클라이언트의 서명값을 검증한다.
	 * @param  	Certflag true 이면 Signcert 를 검증해 본다.
	 * @return 	정상수행시 0 반환, 비정상수행시 예외 처리
	 */
	public int TelrenorVerify(HttpServletRequest req, boolean Certflag) throws MalFormedMessageException, UnInitializedInputException,
			RevokedCertException, NotValidCertException, ValidateException, Base64Exception, UnsupportedEncodingException, VerifyException, Exception
	{
		String signcert = req.getParameter("SIGNCERT");
		String signAlgo = req.getParameter("SIGNALGO");

		if (signcert==null || signcert.length()==0 || signAlgo==null || signAlgo.length()==0)
		{
			UnInitializedInputException mme = new UnInitializedInputException("int TelrenorVerify > UnInitializedInputException 1 \n -> SIGNCERT or SIGNALGO is not found");
			throw mme;
		}
		int ret = -1;
		try
		{
			ret = MVerify(signAlgo, signcert, Certflag);
		}
		catch(Exception e)
		{
			throw e;
		}
		return	ret;
	}

	/**
	 * 웹 클라이언트의 서명값을 검증한다.
	 * @param req 	웹 서버의  HttpRequest객체
	 * @param Certflag 	true 이면 Signcert 를 검증해 본다.
	 * @param BindID 	CRL 조회시 바인딩할 ID
	 * @param BindPasswd 	CRL 조회시 바인딩할 비밀번호
	 */
	public int TelrenorVerify(HttpServletRequest req, boolean Certflag, String BindID, String BindPasswd) throws MalFormedMessageException, UnInitializedInputException,
			RevokedCertException, NotValidCertException, ValidateException, Base64Exception, UnsupportedEncodingException, VerifyException, Exception
	{
		String signcert = req.getParameter("SIGNCERT");
		String signAlgo = req.getParameter("SIGNALGO");

		if (signcert==null || signcert.length()==0 || signAlgo==null || signAlgo.length()==0)
		{
			UnInitializedInputException mme = new UnInitializedInputException("int TelrenorVerify > UnInitializedInputException 1 \n -> SIGNCERT or SIGNALGO is not found");
			throw mme;
		}
		int ret = -1;
		try
		{
			ret = MVerify(signAlgo, signcert, Certflag, BindID, BindPasswd);
		}
		catch(Exception e)
		{
			throw e;
		}
		return	ret;
	}

	/**
	 * 평문 파일을 암호화한다.
	 * @param sFilePath 	 평문 파일명
	 * @param sEncFilePath 	 생성할 암호화된 파일명
	 */
	public int TelrenorEncipherFile2(String sFilePath, String sEncFilePath) throws UnInitializedInputException, Exception {
		int ret = -1;

		if (m_EncSymm==null || sFilePath ==null || sEncFilePath==null || m_EncSymm.length() == 0 || sFilePath.length() == 0 || sEncFilePath.length() == 0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String TelrenorEncipherFile2 > UnInitializedInputException");
			throw uiie;
		}

		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			ret = m_secureSS.Resolve(m_ServerEncAlgo, m_EncSymm, m_EncPrivKey, m_EncPassword);
		}

		ret = m_secureSS.EncipherFile2(m_ServerEncAlgo, sFilePath, sEncFilePath);

		return ret;
	}

	/**
	 * 암호화된 파일을 복호화한다.
	 * @param sEncFilePath 	 암호화된 파일명
	 * @param sFilePath 	 복호화된 평문 파일을 생성할 파일명
	 */
	public int TelrenorDecipherFile2(String sEncFilePath, String sFilePath) throws UnInitializedInputException, Exception {
		int ret = -1;

		if (m_EncSymm==null || sFilePath ==null || sEncFilePath==null || m_EncSymm.length() == 0 || sFilePath.length() == 0 || sEncFilePath.length() == 0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String TelrenorDecipherFile2 > UnInitializedInputException");
			throw uiie;
		}

		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			ret = m_secureSS.Resolve(m_ServerEncAlgo, m_EncSymm, m_EncPrivKey, m_EncPassword);
		}

		ret = m_secureSS.DecipherFile2(m_ServerEncAlgo, sEncFilePath, sFilePath);

		return ret;
	}

	/**
	 * 	암호화된 파일을 복호화한다.
	 * @param  	sEncFilePath 	암호화된 파일명
	 * @param  	sDecFilePath 	복호화된 평문 파일을 생성할 파일명
	 */
	public int TelrenorDecipherFile(String sEncFilePath, String sDecFilePath) throws Exception {
		int ret = -1;
		if (m_secureSS == null) {
			m_secureSS = new SecureSession();
		}
		ret = m_secureSS.DecipherFile(sEncFilePath, sDecFilePath, m_EncPrivKey, m_EncPassword);
		return ret;
	}

	/**
	 * 	평문을 암호화하는 메소드
	 * @param  	req 	웹 서버의  HttpRequest객체
	 * @param  	Message 	평문
	 * @return 	암호화된 평문
	 */
	public String TelrenorEncipher(HttpServletRequest req, String Message) throws UnInitializedInputException, Exception		{
		return TelrenorEncipher(Message);
	}

	/**
	 *	인자로 넘어온 평문을 암호화하여 리턴한다.
	 * @param  	Message    평문
	 * @return 	암호화된 평문
	 */
	public String TelrenorEncipher(String Message) throws UnInitializedInputException, Exception	{
		int ret = -1;

		if (null == m_secureSS)
		{
			if (m_EncSymm==null || Message==null || m_EncSymm.length()==0 || Message.length()==0)
			{
				UnInitializedInputException uiie = new UnInitializedInputException("String TelrenorEncipher > UnInitializedInputException");
				throw uiie;
			}

			m_secureSS = new SecureSession();
			ret = m_secureSS.Resolve(m_ServerEncAlgo, m_EncSymm, m_EncPrivKey, m_EncPassword);
		}
		String retval = m_secureSS.Encipher(Message);
		return retval;
	}

	/**	 
	 *  평문을 자바 스크립트 내장된 암호문의 형태로 변경 
	 * @param  	req  웹 서버의  HttpRequest객체
	 * @param  	Message - 평문
	 * @return 	JavaScript 내장된 암호문
	 */
	public String TelrenorEncode(HttpServletRequest req, String Message) throws Exception
	{
		return TelrenorEncode(Message);
	}

	/**	 
	 *  평문을 자바 스크립트 내장된 암호문의 형태로 변경 
	 * @param                Message - 평문
	 * @return 	JavaScript 내장된 암호문
	 */
	public String TelrenorEncode(String Message) throws Exception
	{
		String EncMessage = null;
		String temp = null;
		int i = 0;

		EncMessage = TelrenorEncipher(Message);
		int nEncMessage = EncMessage.length();

		StringBuffer retval = new StringBuffer("<!--암호화 시작 -->\n<SCRIPT LANGUAGE='JavaScript'>\nvar s = '';\n");

		if(nEncMessage < 256)	{
			retval.append("s += '");
			retval.append(EncMessage);
			retval.append("';\n");
		}
		else	{
			do	{
				temp = EncMessage.substring(i, i+256);
				retval.append("s += '");
				retval.append(temp);
				retval.append("';\n");
				i += 256;
				nEncMessage -= 256;
			}while(nEncMessage > 256);
			temp = EncMessage.substring(i);
			retval.append("s += '");
			retval.append(temp);
			retval.append("';\n");
		}

		retval.append("document.write(TelrenorDecrypt(s));\n</SCRIPT>\n<!-- 암호화 끝 --> \n");

		return retval.toString();
	}


	/**	 
	 *  평문과 세션키를 인자로 받아 내장된 암호문을 생성한다.
	 * @param        encKey - 암호 알고리즘을 위한 세션키
	 * @return 	JavaScript 내장된 암호문
	 */
	public String TelrenorEncode(String encKey, String Message) throws Exception
	{
		String EncMessage = null;
		String temp = null;
		int i = 0;

		EncMessage = TelrenorEncipher(encKey, Message);
		int nEncMessage = EncMessage.length();
		StringBuffer retval = new StringBuffer("<!--암호화 시작 -->\n<SCRIPT LANGUAGE='JavaScript'>\nvar s = '';\n");

		if(nEncMessage < 256)	{	
			retval.append("s += '");
			retval.append(EncMessage);
			retval.append("';\n");
		}
		else	{
			do	{
				temp = EncMessage.substring(i, i+256);
				retval.append("s += '");
				retval.append(temp);
				retval.append("';\n");
				i += 256;
				nEncMessage -= 256;
			}while(nEncMessage > 256);
			temp = EncMessage.substring(i);
			retval.append("s += '");
			retval.append(temp);
			retval.append("';\n");
		}

		retval.append("document.write(TelrenorDecrypt(s));\n</SCRIPT>\n<!-- 암호화 끝 --> \n");

		return retval.toString();
	}

/**	 
 *  평문과 세션키를 인자로 받아 폼 필드에 넣는 내장된 암호문을 생성한다.
 * @param        encKey - 암호 알고리즘을 위한 세션키
 * @param        form_field - 복호화된 값을 넣을 폼 필드
 * @return 	JavaScript 내장된 암호문
 */
	public String TelrenorEncode(String encKey, String Message, String form_field) throws Exception
	{
		String EncMessage = null;
		String temp = null;
		int i = 0;

		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			m_secureSS.Resolve(m_ServerEncAlgo, encKey, m_EncPrivKey, m_EncPassword);
		}
		EncMessage = m_secureSS.Encipher(Message);
		int nEncMessage = EncMessage.length();
		StringBuffer retval = new StringBuffer("<SCRIPT LANGUAGE='JavaScript'>\nvar s = '';\n");

		if(nEncMessage < 256)	{
			retval.append("s += '");
			retval.append(EncMessage);
			retval.append("';\n");
		}
		else	{
			do	{
				temp = EncMessage.substring(i, i+256);
				retval.append("s += '");
				retval.append(temp);
				retval.append("';\n");
				i += 256;
				nEncMessage -= 256;
			}while(nEncMessage > 256);
			temp = EncMessage.substring(i);
			retval.append("s += '");
			retval.append(temp);
			retval.append("';\n");
		}
		retval.append(form_field).append(".value=SecuiDecrypt(s);\n</SCRIPT>\n");

		return retval.toString();
	}

	/**	 
	 *  평문과 암호 알고리즘에 사용될 세션키를 인자로 받아 암호화한다.
	 * @param   encKey 암호 알고리즘을 위한 세션키
	 * @return 암호화된 평문.
	 */
	public String TelrenorEncipher(String encKey, String Message) throws Exception
	{
		String EncMessage = null;

		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			m_secureSS.Resolve(m_ServerEncAlgo, encKey, m_EncPrivKey, m_EncPassword);
		}

		EncMessage = m_secureSS.Encipher(Message);

		return EncMessage;
	}

/**	 
 *  평문과 암호 알고리즘에 사용될 세션키를 인자로 받아 암호화한다.
 * @param   encKey 암호 알고리즘을 위한 세션키
 * @return 암호화된 평문.
 */
	public byte[] TelrenorEncipher(String encKey, byte[] Message) throws Exception
	{
		byte[] EncMessage = null;

		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			m_secureSS.Resolve(m_ServerEncAlgo, encKey, m_EncPrivKey, m_EncPassword);
		}

		EncMessage = m_secureSS.Encipher(Message);

		return EncMessage;
	}

	/**	 
	 *  내부적으로 세션키를 생성하여 평문을 암호화시킨다. 
	 * @param  	Message 	평문
	 * @return 	암호화된 평문
	 */
	public String TelrenorGenerateEncipher(String Message) throws Exception	{
		String EncMessage = null;
		String temp = null;
		int i = 0;

		if (null == m_secureSS) {			
			m_secureSS = new SecureSession();
		}
			
		m_EncSymm = m_secureSS.Generate(m_ServerEncAlgo, m_EncSvrCert);
		EncMessage = m_secureSS.Encipher(Message);
		return EncMessage;
	}

	/**
	 * 	웹 클라이언트가 보낸 평문을 리턴한다.
	 * @return 	웹 클라이언트가 보낸 평문
	 */
	public String TelrenorGetMessage() {
		if (m_Message != null && m_Message.length() != 0)
		{
			return  m_Message;
		}
		else
		{
			return null;
		}
	}

	/**
	 *	 서명값을 리턴한다. 
	 * @return 	서명값
	 */
	public String TelrenorGetSignValue()	{
		if (m_SignValue != null && m_SignValue.length() != 0)
		{
			return m_SignValue;
		}
		else
		{
			return null;
		}
	}

	/**
	 *	 암호용 서버 인증서를 리턴한다.
	 * @return 암호용 서버 인증서
	 */
	public String TelrenorGetEncSvrCert()	{
		if (m_EncSvrCert != null && m_EncSvrCert.length() != 0)
		{
			return m_EncSvrCert;
		}
		else
		{
			return null;
		}
	}

	/**	 
	 *  서명용 서버 인증서를 리턴한다.
	 * @return 서명용 서버 인증서
	 */
	public String TelrenorGetSignSvrCert()	{
		if (m_SignSvrCert != null && m_SignSvrCert.length() != 0)
		{
			return m_SignSvrCert;
		}
		else
		{
			return null;
		}
	}

	/**	 
	 *  암호용 서버의 Key를 리턴한다.
	 * @return 암호용 서버의 Key
	 */
	public String TelrenorGetEncSvrPrivKey()	{
		if (m_EncPrivKey != null && m_EncPrivKey.length() != 0)
		{
			return m_EncPrivKey;
		}
		else
		{
			return null;
		}
	}

	/**	 
	 *  서명용 서버의 Key를 리턴한다.
	 * @return 서명용 서버의 Key
	 */
	public String TelrenorGetSignSvrPrivKey()	{
		if (m_SignPrivKey != null && m_SignPrivKey.length() != 0)
		{
			return m_SignPrivKey;
		}
		else	{
			return null;
		}
	}

	/**	 
	 *  암호용 서버 Key의 비밀번호를 리턴한다.
	 * @return 암호용 서버 Key의 비밀번호
	 */
	public String TelrenorGetEncSvrPasswd()	{
		if (m_EncPassword != null && m_EncPassword.length() != 0)
		{
			return m_EncPassword;
		}
		else	{
			return null;
		}
	}

	/**	 
	 *  서명용 서버 Key의 비밀번호를 리턴한다.
	 * @return 서명용 서버 Key의 비밀번호
	 */
	public String TelrenorGetSignSvrPasswd()	{
		if (m_SignPassword != null && m_SignPassword.length() != 0)
		{
			return m_SignPassword;
		}
		else	{
			return null;
		}
	}

	/**	 
	 *  세션키를 리턴한다.
	 * @return 세션키
	 */
	public String TelrenorGetEncSymm()	{
		return  m_EncSymm;
	}

	/**	 
	 *  암호 알고리즘을 리턴한다.
	 * @return 암호 알고리즘. 설정 정보에서 읽어온 것.
	 */
	public String TelrenorGetEncAlgo()	{
		return m_ServerEncAlgo;
	}

	/**	 
	 *  서명 알고리즘을 리턴한다.
	 * @return   서명 알고리즘. 설정 정보에서 읽어온 것.
	 */
	public String TelrenorGetSignAlgo()	{
		return m_ServerSignAlgo;
	}

	/**	 
	 *  웹 클라이언트가 보낸 평문을 복호화한다.
	 * @param  	EncAlgo 	암호 알고리즘
	 * @param  	strEncSymm 	웹 클라이언트를 통하여 전달받은 세션키
	 * @param  	EncMessage 	웹 클라이언트를 통하여 전달받은 parameter name = ENCDATA의 암호화된 평문
	 * @return 	복호화된 평문
	 */
	public String MDecipher(String EncAlgo, String strEncSymm, String EncMessage) throws UnInitializedInputException, Exception		{
		String DecMessage = null;

		if (strEncSymm==null || EncMessage==null || strEncSymm.length()==0 || EncMessage.length()==0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String MDecipher > UnInitializedInputException");
			throw uiie;
		}
		int ret = -1;
		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			ret = m_secureSS.Resolve(EncAlgo, strEncSymm, m_EncPrivKey, m_EncPassword);
		}
		DecMessage = m_secureSS.Decipher(EncMessage);

		return DecMessage;
	}

	/**	 
	 *  parameter name, parameter value , 평문, 서명값을 추출한다.
	 * @param  	Message 	parameter name=value & ... parameter name=value&signvalue=sign의 형태로 된 웹 클라이언트가 보낸 HTML 요청 parameter
	 * @return	메소드 정상 수행시 0을 리턴, 비정상 수행시 예외
	 */
	public int MParsing(String Message) throws UnInitializedInputException, Exception, MalFormedMessageException, Base64Exception	{
		int i, j, index;
		String Sname = null;
		String SValue = null;

		if (Message==null || Message.length()==0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("int MParsing > UnInitializedInputException");
			throw uiie;
		}

		index = Message.lastIndexOf("&signvalue");

		m_Message = (index > 0)? Message.substring(0,index) : Message;		

		StringTokenizer st = new StringTokenizer(Message, "&");
		String[] temp = new String[st.countTokens()];

		for(i = 0; st.hasMoreTokens(); i++ )	{
			temp[i] = st.nextToken();
		}

		for(j=0; j<i; j++)      {
			index = temp[j].indexOf("=");
			if (index < 0)
			{
				MalFormedMessageException mme = new MalFormedMessageException("int MParsing > MalFormedMessageException 2");
				throw mme;
			}

			Sname = temp[j].substring(0,index);
			if (Sname.equals("signvalue"))
			{
				SValue = temp[j].substring(index+1);
				m_SignValue = SValue;
			}		
			else if ( Sname.equals("encrandom"))
			{
				SValue = temp[j].substring(index+1);
			}
			else if (temp[j].substring(index+1)!= null && temp[j].substring(index+1).length()!= 0)
			{
				SValue = new String(Base64Encode.doDecode(temp[j].substring(index+1)));
			}
			else
			{
				SValue = "";
			}
			if (Sname==null || Sname.length()==0)
			{
				Base64Exception be = new Base64Exception("int MParsing > Base64Exception ");
				throw be;
			}

			m_Vname.addElement(Sname);
			m_Vvalue.addElement(SValue);
		}
		return 0;
	}

	/**	 
	 *  웹 클라이언트가 보낸 parameter value를 리턴한다.
	 * @param  	name 	parameter name.(value를 구할 이름)
	 * @return 	parameter value.
	 * @see		m_Vname Vector이용해 Vector의 index를 구한 후 Vector index를 이용해 m_Vvalue Vector의 String 값 구함
	 */
	public String getParameter(String name) throws UnInitializedInputException, NotExistValueException, Exception    {
		int index;
		String retval;
		if (name == null || name.length() == 0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String getParameter > UnInitializedInputException");
			throw uiie;

		}
		index = m_Vname.indexOf(name);

		if(index < 0)	{
			return null;
		}
		retval = (String)m_Vvalue.elementAt(index);
		if (retval != null && retval.length() != 0)	{
			return retval;
		}
		else	{
			return null;
		}
	}


	/**	 
	 *  웹 클라이언트가 보낸 parameter value를 리턴한다.
	 * @param  	index 	parameter index.
	 * @return 	parameter value.
	 */
	public String getParameterByIndex(int index) throws UnInitializedInputException, NotExistValueException, Exception    {

		String retval;
		
		if(index < 0)	{
			return null;
		}
		retval = (String)m_Vvalue.elementAt(index);
		if (retval != null && retval.length() != 0)	{
			return retval;
		}
		else	{
			return null;
		}
	}

	/**	 
	 *  웹 클라이언트가 보낸 parameter name에 대한 parameter value들을 String[] 형태로 리턴한다.
	 * @param  	name parameter name.(value를 구할 이름)
	 * @return 	같은 이름의 parameter에 대한 parameter value
	 */
	public String[] getParameterValues(String name) throws UnInitializedInputException, NotExistValueException, Exception{
		Vector ret = new Vector(1);
		int index;
		int count = 0;

		if (name == null || name.length() == 0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String getParameter > UnInitializedInputException");
			throw uiie;

		}
		index = m_Vname.indexOf(name);

		if(index < 0)	{
			return null;
		}

		while(index>-1)	{
			ret.addElement(m_Vvalue.elementAt(index));
			index = m_Vname.indexOf(name, index+1);
			count++;
		}

		String[] retval = new String[count];
		int j = 0;
		for(j=0; j<retval.length; j++)	{
			retval[j] = (String)ret.elementAt(j);
		}

		return  retval;
	}

	/**	 
	 *	 값이 비어있지 않은 parameter name들을 String 형태로 리턴한다.
	 * @return 	&로 연결된 parameter name 
	 */
	public String getNames()	{
		String ret = "";
		int size = m_Vname.size();
		int i = 0;
		boolean flag = true;

		if (size == 0)
		{
			return null;
		}

		for(i=0; i < size; i++)	{
			String imsi = (String)m_Vvalue.elementAt(i);
			if (imsi.length() != 0)	{	
				if(flag)	{
					ret = (String)m_Vname.elementAt(i);
					flag = false;
				}
				else	{
					ret += "&"+m_Vname.elementAt(i);
				}
			}
		}

		return ret;
	}

	/**	 
	 *  parameter name Vector를 String[] 형태로 리턴한다.
	 * @return 	 파라미터  이름
	 */
	public String[] getParameterNames()	{
		int size = m_Vname.size();
		int i = 0;
		String ret[] = new String[size];

		for(i=0; i < size; i++)	{
			ret[i] = (String)m_Vname.elementAt(i);
		}

		return  ret;
	}

	/**
	 * 	평문의 서명값을 생성한다.
	 * @param  	strSource  평문
	 * @return 	서명값
	 */
	public String TelrenorSign(String strSource) throws UnInitializedInputException, Exception
	{
		if(strSource == null || strSource.length()==0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String TelrenorSign > UnInitializedInputException");
			throw uiie;
		}
		TrustSession ts = new TrustSession();
		String signvalue = null;
		try
		{
			signvalue = ts.Sign(m_ServerSignAlgo, strSource, m_SignPrivKey, m_SignPassword);
		}
		catch(Exception e)
		{
			throw e;
		}
		return signvalue;
	}

	public String TelrenorSign(byte[] byteSource) throws UnInitializedInputException, Exception
	{
		if(byteSource == null || byteSource.length == 0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String TelrenorSign > UnInitializedInputException");
			throw uiie;
		}
		TrustSession ts = new TrustSession();
		byte[] signvalue = null;

		try
		{
			signvalue = ts.Sign(m_ServerSignAlgo, byteSource, m_SignPrivKey, m_SignPassword);
		}
		catch(Exception e)
		{
			throw e;
		}
		return new String(signvalue);
	}

	public String TelrenorSignFile(String sPath) throws UnInitializedInputException, Exception
	{
		if(sPath == null || sPath.length()==0)
		{
			UnInitializedInputException uiie = new UnInitializedInputException("String TelrenorSign > UnInitializedInputException");
			throw uiie;
		}
		TrustSession ts = new TrustSession();
		String sSignValue = null;
		try
		{
			sSignValue = ts.SignFile(m_ServerSignAlgo, sPath, m_SignPrivKey, m_SignPassword);
		}
		catch(Exception e)
		{
			throw e;
		}
		return sSignValue;
	}

	/**
	 * 	인증서를 검증한다.
	 * @param  	Cert  검증할 인증서
	 * @return 	인증서 검증 결과, 비정상수행시 예외
	 */
	public int VerifyCert(String Cert) throws MalFormedMessageException, UnInitializedInputException,
	RevokedCertException, NotValidCertException, ValidateException, Base64Exception, UnsupportedEncodingException, Exception	{
		int ret = -1;

		DSSession ds = new DSSession();
		String CRL = ds.RetrieveCRLbyCert(Cert);

		if(CRL == null || CRL.length()==0)
		{
			CRL = "";
		}
		String capubs = SelectCapubs(Cert);
		ret = ds.GeneralValidation(Cert, capubs, CRL);

		return ret;
	}

	/**
	 * 	인증서를 검증한다.
	 * @param  	Cert  검증할 인증서
	 * @param  	sCrlFileDir  CRL 파일들이 있는 디렉토리
	 * @return 	인증서 검증 결과, 비정상수행시 예외
	 */
	public int VerifyCert2(String Cert, String sCrlFileDir) throws MalFormedMessageException, UnInitializedInputException,
	RevokedCertException, NotValidCertException, ValidateException, Base64Exception, UnsupportedEncodingException, Exception	{
		int ret = -1;

		DSSession ds = new DSSession();
		String CRL = ds.RetrieveCRLbyCert2(Cert, sCrlFileDir);

		if(CRL == null || CRL.length()==0)
		{
			CRL = "";
		}
		String capubs = SelectCapubs(Cert);
		ret = ds.GeneralValidation(Cert, capubs, CRL);

		return ret;
	}

	/**
	 * 	인증서를 검증한다.
	 * @param  	Cert  검증할 인증서
	 * @param  	BindID CRL 조회시 바인딩할 ID
	 * @param  	BindPasswd CRL 조회시 바인딩할 비밀번호
	 * @return 	인증서 검증 결과, 비정상수행시 예외
	 */
	public int VerifyCert(String Cert, String BindID, String BindPasswd) throws MalFormedMessageException, UnInitializedInputException,
	RevokedCertException, NotValidCertException, ValidateException, Base64Exception, UnsupportedEncodingException, Exception	{
		int ret = -1;

		DSSession ds = new DSSession();
		String CRL = ds.RetrieveCRLbyCert(Cert, BindID, BindPasswd);

		if(CRL == null || CRL.length()==0)
		{
			CRL = "";
		}
		String capubs = SelectCapubs(Cert);

		ret = ds.GeneralValidation(Cert, capubs, CRL);

		return ret;
	}

	/**
	 * 클라이언트 서명값을 검증한다.
	 * @param  	SignAlgo  서명 알고리즘
	 * @param  	Cert  검증할 인증서
	 * @param  	Certflag 인증서 검사 여부
	 * @param  	BindID CRL 조회시 바인딩할 ID
	 * @param  	BindPasswd CRL 조회시 바인딩할 비밀번호
	 * @return 	정상수행시 0, 인증서 검증 실패시 -1, 비정상수행시 예외
	 */
	public int MVerify(String SignAlgo, String Cert, boolean Certflag,
			String BindID, String BindPasswd)
	throws MalFormedMessageException,
	UnInitializedInputException,RevokedCertException,
	NotValidCertException, ValidateException,
	Base64Exception, UnsupportedEncodingException,
	Exception	{

		String strSignValue = null;

		if (Cert == null || Cert.length() ==0)
		{
			UnInitializedInputException mme =new UnInitializedInputException("int MVerify > UnInitializedInputException");
			throw mme;
		}

		int ret = -1;

		if (Certflag==true)
		{
			ret = VerifyCert(Cert, BindID, BindPasswd);
			if(ret != 0)
			{
				return -1;
			}
		}

		if (m_Message == null || m_Message.length() == 0 || m_SignValue == null || m_SignValue.length() == 0)
		{
			throw new MalFormedMessageException("iint MVerify > MalFormedMessageException");
		}

		TrustSession ts = new TrustSession();
		ret = ts.Verify(SignAlgo, m_Message, m_SignValue, Cert);

		return ret;
	}

	/**
	 * 클라이언트 서명값을 검증한다.
	 * @param  	SignAlgo  서명 알고리즘
	 * @param  	Cert  검증할 인증서
	 * @param  	Certflag 인증서 검사 여부
	 * @return 	정상수행시 0, 인증서 검증 실패시 -1, 비정상수행시 예외
	 */
	public int MVerify(String SignAlgo, String Cert, boolean Certflag)
									   				 throws MalFormedMessageException,
									   				 UnInitializedInputException,RevokedCertException,
									   				 NotValidCertException, ValidateException,
									   				 Base64Exception, UnsupportedEncodingException,
									   				 Exception	{

		String strSignValue = null;

		if (Cert == null || Cert.length() ==0)
		{
			UnInitializedInputException mme =new UnInitializedInputException("int MVerify > UnInitializedInputException");
			throw mme;
		}

		int ret = -1;

		if (Certflag==true)
		{
			ret = VerifyCert(Cert);
			if(ret != 0)
			{
				return -1;
			}
		}

		if (m_Message == null || m_Message.length() == 0 || m_SignValue == null || m_SignValue.length() == 0)
		{
			throw new MalFormedMessageException("iint MVerify > MalFormedMessageException");
		}

		TrustSession ts = new TrustSession();
		ret = ts.Verify(SignAlgo, m_Message, m_SignValue, Cert);

		return ret;
	}


	/**
	 * 클라이언트 서명값을 검증한다.
	 * @param  	SignAlgo  서명 알고리즘
	 * @param  	Cert  검증할 인증서
	 * @param  	Certflag 인증서 검사 여부
	 * @param  	sCrlFileDir CRL 파일들이 있는 디렉토리
	 * @return 	정상수행시 0, 인증서 검증 실패시 -1, 비정상수행시 예외
	 */
	public int MVerify2(String SignAlgo, String Cert, boolean Certflag, String sCrlFileDir)
	throws MalFormedMessageException,
	UnInitializedInputException,RevokedCertException,
	NotValidCertException, ValidateException,
	Base64Exception, UnsupportedEncodingException,
	Exception {

		String strSignValue = null;

		if (Cert == null || Cert.length() ==0)
		{
			UnInitializedInputException mme =new UnInitializedInputException("int MVerify > UnInitializedInputException");
			throw mme;
		}

		int ret = -1;

		if (Certflag==true)
		{
			ret = VerifyCert2(Cert, sCrlFileDir);
			if(ret != 0)
			{
				return -1;
			}
		}

		if (m_Message == null || m_Message.length() == 0 || m_SignValue == null || m_SignValue.length() == 0)
		{
			throw new MalFormedMessageException("iint MVerify > MalFormedMessageException");
		}

		TrustSession ts = new TrustSession();
		ret = ts.Verify(SignAlgo, m_Message, m_SignValue, Cert);

		return ret;
	}

	/**
	 * 	평문, 인증서을 검증한다.
	 * @param  	oriMesg  평문
	 * @param signValue 서명값
	 * @param  	Cert  	인증서
	 * @param  	Certflag 인증서 검사 여부
	 * @return 	정상수행시 0을 리턴, 비정상수행시 예외
	 */
	public int TelrenorVerify(String oriMesg, String signValue, String Cert, boolean Certflag) throws UnInitializedInputException, MalFormedMessageException, 
		NotValidCertException, VerifyException, Exception
	{
		if(Cert == null || Cert.length() == 0 || oriMesg == null || oriMesg.length() == 0 || signValue == null || signValue.length() == 0)
		{
			UnInitializedInputException uiie =new UnInitializedInputException("int MVerify > UnInitializedInputException");
			throw uiie;
		}

		int ret = -1;
		if (Certflag==true)
		{
			DSSession ds = new DSSession();
			String CRL = ds.RetrieveCRLbyCert(Cert);

			if(CRL == null || CRL.length()==0)
			{
				CRL = "";
			}

			String capubs = SelectCapubs(Cert);
			ret = ds.GeneralValidation(Cert, capubs, CRL);
			if (ret != 0)
			{
				return -1;
			}
		}

		if (oriMesg == null || oriMesg.length() == 0)
		{
			throw new MalFormedMessageException("int MVerify > MalFormedMessageException");
		}

		TrustSession ts = new TrustSession();
		try
		{
			ret = ts.Verify(m_ServerSignAlgo, oriMesg, signValue, Cert);
		}
		catch(Exception e)
		{
			throw e;
		}
		return ret;
	}

	/**
	 * 	평문, 인증서을 검증한다.
	 * @param  	oriMesg  평문
	 * @param signValue 서명값
	 * @param  	Cert  	인증서
	 * @param sLdapIP CRL을 가져올 ldap 서버의 host 정보
	 * @param nLdapPort CRL을 가져올 ldap 서버의 port 정보
	 * @param sCrlDn CRL의 DN
	 * @param  	Certflag 인증서 검사 여부
	 * @return 	정상수행시 0을 리턴, 비정상수행시 예외
	 */
	public int TelrenorVerify3(String oriMesg, String signValue, String Cert, String sLdapIP, int nLdapPort, String sCrlDn, boolean Certflag) throws UnInitializedInputException, MalFormedMessageException,
		NotValidCertException, VerifyException, Exception
	{
		if(Cert == null || Cert.length() == 0 || oriMesg == null || oriMesg.length() == 0 || signValue == null || signValue.length() == 0)
		{
			UnInitializedInputException uiie =new UnInitializedInputException("int MVerify > UnInitializedInputException");
			throw uiie;
		}

		int ret = -1;
		if (Certflag==true)
		{
			DSSession ds = new DSSession();
			String CRL = ds.RetrieveCRLbyDN(sLdapIP, nLdapPort, sCrlDn);

			if(CRL == null || CRL.length()==0)
			{
				CRL = "";
			}

			String capubs = SelectCapubs(Cert);
			ret = ds.GeneralValidation(Cert, capubs, CRL);
			if (ret != 0)
			{
				return -1;
			}
		}

		if (oriMesg == null || oriMesg.length() == 0)
		{
			throw new MalFormedMessageException("int MVerify > MalFormedMessageException");
		}

		TrustSession ts = new TrustSession();
		try
		{
			ret = ts.Verify(m_ServerSignAlgo, oriMesg, signValue, Cert);
		}
		catch(Exception e)
		{
			throw e;
		}
		return ret;
	}

	/**
	 * 	웹 클라이언트의 서명값을 LDAP 서버로부터 읽어온 인증서로 검증한다.
	 * @param  	req  웹 서버의  HttpRequest객체 (SIGNCERT 에 인증서의 DN)
	 * @param sLdapIP ldap 서버의 host 정보
	 * @param nLdapPort ldap 서버의 port 정보
	 * @param sCrlDn CRL의 DN
	 * @param  	Certflag 인증서 검사 여부
	 * @return 	서명 검증 결과, 인증서 검증 실패시 -1, 비정상수행시 예외
	 */
	public int TelrenorVerify(HttpServletRequest req, String sLdapIP, int nLdapPort, String sCrlDn, boolean Certflag) throws MalFormedMessageException,
		UnInitializedInputException, RevokedCertException, NotValidCertException, ValidateException, Base64Exception, UnsupportedEncodingException, VerifyException, Exception
	{
		String sDN= req.getParameter("SIGNCERT");
		String signAlgo = req.getParameter("SIGNALGO");
		if (sDN == null || sDN.length() == 0 || signAlgo == null || signAlgo.length() == 0)
		{
			UnInitializedInputException mme = new UnInitializedInputException("int TelrenorVerify > UnInitializedInputException 1 \n -> SIGNCERT or SIGNALGO is not found");
			throw mme;
		}

		DSSession ds = new DSSession();
		String sUserCert = ds.GetCert(sDN, sLdapIP, nLdapPort, 0);
		if (sUserCert == null || sUserCert.length() == 0)
		{
			UnInitializedInputException mme = new UnInitializedInputException("int TelrenorVerify > UnInitializedInputException 1 \n -> Failed to UserCert from LDAP");
			throw mme;
		}

		int ret = -1;
		try
		{
			if (Certflag==true)
			{
				String CRL = ds.RetrieveCRLbyDN(sLdapIP, nLdapPort, sCrlDn);

				if(CRL == null || CRL.length()==0)
				{
					CRL = "";
				}
	
				String capubs = SelectCapubs(sUserCert);
				ret = ds.GeneralValidation(sUserCert, capubs, CRL);
				if (ret != 0)
				{
					return -1;
				}
			}

			if (m_Message == null || m_Message.length() == 0 || m_SignValue == null || m_SignValue.length() == 0)
			{
				throw new MalFormedMessageException("iint MVerify > MalFormedMessageException");
			}

			TrustSession ts = new TrustSession();
			ret = ts.Verify(signAlgo, m_Message, m_SignValue, sUserCert);
		}
		catch(Exception e)
		{
			throw e;
		}
		return	ret;
	}

	/**
	 * 	웹 클라이언트의 서명값을 검증한다. CRL은 LDAP 서버로부터 읽어온다.
	 * @param  	req  웹 서버의  HttpRequest객체
	 * @param sLdapIP ldap 서버의 host 정보
	 * @param nLdapPort ldap 서버의 port 정보
	 * @param sCrlDn CRL의 DN
	 * @param  	Certflag 인증서 검사 여부
	 * @return 	서명 검증 결과, 인증서 검증 실패시 -1, 비정상수행시 예외
	 */
	public int TelrenorVerify3(HttpServletRequest req, String sLdapIP, int nLdapPort, String sCrlDn, boolean Certflag) throws MalFormedMessageException,
		UnInitializedInputException, RevokedCertException, NotValidCertException, ValidateException, Base64Exception, UnsupportedEncodingException, VerifyException, Exception
	{
		String sUserCert= req.getParameter("SIGNCERT");
		String signAlgo = req.getParameter("SIGNALGO");
		if (sUserCert == null || sUserCert.length() == 0 || signAlgo == null || signAlgo.length() == 0)
		{
			UnInitializedInputException mme = new UnInitializedInputException("int TelrenorVerify > UnInitializedInputException 1 \n -> SIGNCERT or SIGNALGO is not found");
			throw mme;
		}

		DSSession ds = new DSSession();
		int ret = -1;	
		try
		{
			if (Certflag==true)
			{
				String CRL = ds.RetrieveCRLbyDN(sLdapIP, nLdapPort, sCrlDn);

				if(CRL == null || CRL.length()==0)
				{
					CRL = "";
				}
	
				String capubs = SelectCapubs(sUserCert);
				ret = ds.GeneralValidation(sUserCert, capubs, CRL);
				if (ret != 0)
				{
					return -1;
				}
			}

			if (m_Message == null || m_Message.length() == 0 || m_SignValue == null || m_SignValue.length() == 0)
			{
				throw new MalFormedMessageException("iint MVerify > MalFormedMessageException");
			}

			TrustSession ts = new TrustSession();
			ret = ts.Verify(signAlgo, m_Message, m_SignValue, sUserCert);
		}
		catch(Exception e)
		{
			throw e;
		}
		return	ret;
	}

	/**
	 * 	평문, 인증서을 검증한다.
	 * @param  	oriMesg  평문
	 * @param signValue 서명값
	 * @param  	Cert  	인증서
	 * @param  	Certflag 인증서 검사 여부
	 * @return 	정상수행시 0을 리턴, 비정상수행시 예외
	 * @see		설정 정보의 CRL 파일을 Cache로 사용한다.
	 */
	public int TelrenorVerify2(String oriMesg, String signValue, String Cert, boolean Certflag) throws UnInitializedInputException, MalFormedMessageException, 
		NotValidCertException, VerifyException, Exception
	{
		if(Cert == null || Cert.length() == 0 || oriMesg == null || oriMesg.length() == 0 || signValue == null || signValue.length() == 0)
		{
			UnInitializedInputException uiie =new UnInitializedInputException("int MVerify > UnInitializedInputException");
			throw uiie;
		}

		int ret = -1;
		if (Certflag==true)
		{
			String sFileCRL = null;
			String sLdapCRL = null;
			String CRL = null;
			String sCRLFile1, sCRLFile2, sDeltaCRLFile1, sDeltaCRLFile2;
			sCRLFile1 = sCRLFile2 = sDeltaCRLFile1 = sDeltaCRLFile2 = null;
			String capubs = null;
			DSSession ds = new DSSession();
			int nType = ds.GetIssuer(Cert);
			if (nType != 1 && nType != 30)
			{
				throw new NotValidCertException("Not supported cert issuer");
			}

			try
			{
				Properties prop = new Properties();
				FileInputStream fis = new FileInputStream(m_TrustNetHome + System.getProperty("file.separator") + "TrustNet.properties");
				prop.load(fis);
				fis.close();
				sCRLFile1 = prop.getProperty(nType == 1?"UnetCRLFile1":"MsCRLFile1");
				sCRLFile2 = prop.getProperty(nType == 1?"UnetCRLFile2":"MsCRLFile2");
				capubs = prop.getProperty(nType == 1?"UnetCaPubs":"MsCaPubs");
				if (nType != 1)
				{
					sDeltaCRLFile1 = prop.getProperty("MsDeltaCRLFile1");
					sDeltaCRLFile2 = prop.getProperty("MsDeltaCRLFile2");
				}
			}
			catch(IOException e)
			{
				throw new Exception();
			}

			java.io.File file = new java.io.File(sCRLFile1);
			// 같은 CRL 파일을 쓰는 모든 세션이 같은 lock 을 잡는다
			synchronized (sCRLFile1.intern())
			{
				try
				{
					java.io.BufferedReader fCRL = null;
					byte[] aCRLBuffer = null;
					try
					{
						fCRL = new java.io.BufferedReader( new java.io.FileReader(file) );
						sFileCRL = fCRL.readLine();
						if (sFileCRL == null || sFileCRL.length() == 0)
						{
							throw new java.io.IOException();
						}
					}
					catch (java.io.IOException e)
					{
						if (fCRL != null)
						{
							fCRL.close();
						}

						file = new java.io.File(sCRLFile2);
						fCRL = new java.io.BufferedReader( new java.io.FileReader(file) );
						sFileCRL = fCRL.readLine();
						if (sFileCRL == null || sFileCRL.length() == 0)
						{
							throw new java.io.IOException();
						}
					}
					finally
					{
						if (fCRL != null)
						{
							fCRL.close();
						}
					}

					if(JniLibrary.getInstance().IsCRLTimeOut(sFileCRL))
					{
						throw new java.io.IOException();
					}
					CRL = sFileCRL;
				}
				catch (java.io.IOException e)
				{
					sLdapCRL = ds.RetrieveCRLbyCert(Cert);

					if(sLdapCRL == null || sLdapCRL.length()==0)
					{
						CRL = "";
					}
					else
					{
						if(JniLibrary.getInstance().IsCRLTimeOut(sLdapCRL))
						{
							CRL = "";
						}
						else
						{
							// CRL write
							java.io.BufferedWriter fWriter = null;
							try
							{
								fWriter = new java.io.BufferedWriter(new java.io.FileWriter(sCRLFile1, false));
								fWriter.write(sLdapCRL, 0, sLdapCRL.length());
								fWriter.close();

								fWriter = new java.io.BufferedWriter(new java.io.FileWriter(sCRLFile2, false));
								fWriter.write(sLdapCRL, 0, sLdapCRL.length());
								fWriter.close();
								CRL = sLdapCRL;
							}
							catch (java.io.IOException e1)
							{
								// 파일에 쓰지 못해도 받아온 CRL 로 검증한다
								CRL = sLdapCRL;
							}
							finally
							{
								if (fWriter != null)
								{
									fWriter.close();
								}
							}
						}
					}
				}
			}

			ret = ds.GeneralValidation(Cert, capubs, CRL);
			if (ret == 0 && nType != 1)
			{
				file = new java.io.File(sDeltaCRLFile1);
				synchronized (sDeltaCRLFile1.intern())
				{
					try
					{
						java.io.BufferedReader fCRL = null;
						byte[] aCRLBuffer = null;
						try
						{
							fCRL = new java.io.BufferedReader( new java.io.FileReader(file) );
							sFileCRL = fCRL.readLine();
							if (sFileCRL == null || sFileCRL.length() == 0)
							{
								throw new java.io.IOException();
							}
						}
						catch (java.io.IOException e)
						{
							if (fCRL != null)
							{
								fCRL.close();
							}

							file = new java.io.File(sDeltaCRLFile2);
							fCRL = new java.io.BufferedReader( new java.io.FileReader(file) );
							sFileCRL = fCRL.readLine();
							if (sFileCRL == null || sFileCRL.length() == 0)
							{
								throw new java.io.IOException();
							}
						}
						finally
						{
							if (fCRL != null)
							{
								fCRL.close();
							}
						}

						if(JniLibrary.getInstance().IsCRLTimeOut(sFileCRL))
						{
							throw new java.io.IOException();
						}
						CRL = sFileCRL;
					}
					catch (java.io.IOException e)
					{
						// CRL 에 적힌 Delta CRL 위치에서 읽어온다
						Crl oCrl = new Crl(CRL);
						String sDeltaCrlDn = oCrl.getDeltaCrlDn();
						sLdapCRL = ds.RetrieveCRLbyLdapUrl(sDeltaCrlDn);

						if(sLdapCRL != null && sLdapCRL.length() != 0)
						{
							if(JniLibrary.getInstance().IsCRLTimeOut(sLdapCRL))
							{
								CRL = "";
							}
							else
							{
								// CRL write
								java.io.BufferedWriter fWriter = null;
								try
								{
									fWriter = new java.io.BufferedWriter(new java.io.FileWriter(sDeltaCRLFile1, false));
									fWriter.write(sLdapCRL, 0, sLdapCRL.length());
									fWriter.close();
	
									fWriter = new java.io.BufferedWriter(new java.io.FileWriter(sDeltaCRLFile2, false));
									fWriter.write(sLdapCRL, 0, sLdapCRL.length());
									fWriter.close();
									CRL = sLdapCRL;
								}
								catch (java.io.IOException e1)
								{
									// 파일에 쓰지 못해도 받아온 Delta CRL 로 검증한다
									CRL = sLdapCRL;
								}
								finally
								{
									if (fWriter != null)
									{
										fWriter.close();
									}
								}
							}
						}
						else
						{
							CRL = "";
						}
					}
				}

				ret = ds.GeneralValidation(Cert, capubs, CRL);
			}
			if (ret != 0)
			{
				return -1;
			}
		}

		if (oriMesg == null || oriMesg.length() == 0)
		{
			throw new MalFormedMessageException("iint MVerify > MalFormedMessageException");
		}

		TrustSession ts = new TrustSession();
		try
		{
			ret = ts.Verify(m_ServerSignAlgo, oriMesg, signValue, Cert);
		}
		catch(Exception e)
		{
			throw e;
		}
		return ret;
	}

	/**
	 * 	평문, 인증서을 검증한다.
	 * @param  	oriMesg  평문
	 * @param signValue 서명값
	 * @param  	Cert  	인증서
	 * @param  	Certflag 인증서 검사 여부
	 * @param  	sCrlFileDir  CRL 파일들이 있는 디렉토리
	 * @return 	정상수행시 0을 리턴, 비정상수행시 예외
	 */
	public int TelrenorVerify4(String oriMesg, String signValue, String Cert, boolean Certflag, String sCrlFileDir) throws UnInitializedInputException, MalFormedMessageException, 
		NotValidCertException, VerifyException, Exception	{

		if(Cert == null || Cert.length() == 0 || oriMesg == null || oriMesg.length() == 0 || signValue == null || signValue.length() == 0)
		{
			UnInitializedInputException uiie =new UnInitializedInputException("int MVerify > UnInitializedInputException");
			throw uiie;
		}

		int ret = -1;
		if (Certflag==true)
		{
			DSSession ds = new DSSession();
			String CRL = ds.RetrieveCRLbyCert2(Cert, sCrlFileDir);

			if(CRL == null || CRL.length()==0)
			{
				CRL = "";
			}

			String capubs = SelectCapubs(Cert);
			ret = ds.GeneralValidation(Cert, capubs, CRL);
			if (ret != 0)
			{
				return -1;
			}
		}

		if (oriMesg == null || oriMesg.length() == 0)
		{
			throw new MalFormedMessageException("int MVerify > MalFormedMessageException");
		}

		TrustSession ts = new TrustSession();
		try
		{
			ret = ts.Verify(m_ServerSignAlgo, oriMesg, signValue, Cert);
		}
		catch(Exception e)
		{
			throw e;
		}
		return ret;
	}

	private String SelectCapubs(String sCert) throws NotValidCertException
	{
		DSSession ds = new DSSession();
		int issuer = ds.GetIssuer(sCert);
		int rfc = 2459;
		if (issuer != 1)
		{
			rfc = ds.GetRfcProfileType(sCert);
		}
	
		String capubs = null;
		try
		{
			Properties prop = new Properties();
			FileInputStream fis = new FileInputStream(m_TrustNetHome + System.getProperty("file.separator") + "TrustNet.properties");
			prop.load(fis);
			fis.close();

			switch(issuer)
			{
				case 1 :
					capubs = prop.getProperty("TelrenorCaPubs");
					break;
				case 11 :
					capubs = (rfc == 3280)? prop.getProperty("YessignCaPubs_3280") : prop.getProperty("YessignCaPubs");
					break;
				case 12 :
					capubs = (rfc == 3280)? prop.getProperty("KicaCaPubs_3280") : prop.getProperty("KicaCaPubs");
					break;
				case 13 :
					capubs = (rfc == 3280)? prop.getProperty("NcasignCaPubs_3280") : prop.getProperty("NcasignCaPubs");
					break;
				case 14 :
					capubs = (rfc == 3280)? prop.getProperty("CrosscertCaPubs_3280") : prop.getProperty("CrosscertCaPubs");
					break;
				case 15 :
					capubs = (rfc == 3280)? prop.getProperty("TradesignCaPubs_3280") : prop.getProperty("TradesignCaPubs");
					break;
				case 16 :
					capubs = (rfc == 3280)? prop.getProperty("SignkoreaCaPubs_3280") : prop.getProperty("SignkoreaCaPubs");
					break;
				default :
					throw new NotValidCertException("String SelectCapubs >> NotValidCertException");
			}
		}
		catch(IOException e)
		{
			throw new NotValidCertException("String SelectCapubs >> IOException");
		}
		return capubs;
	}


	/**	 
	 *  암호화된 평문을 복호화한다.
	 * @param  	encKey 	세션키
	 * @param  	EncMessage 	암호화된 평문
	 * @return 	복호화된 평문
	 */
	public String TelrenorDecipher(String encKey, String EncMessage) throws Exception		{
		String sDecMessage = null;
		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			m_secureSS.Resolve(m_ServerEncAlgo, encKey, m_EncPrivKey, m_EncPassword);
		}
		sDecMessage = m_secureSS.Decipher(EncMessage);
		return sDecMessage;
	}

/**	 
 *  암호화된 평문을 복호화한다.
 * @param  	encKey 	세션키
 * @param  	EncMessage 	암호화된 평문
 * @return 	복호화된 평문
 */
	public byte[] TelrenorDecipher(String encKey, byte[] EncMessage) throws Exception		{
		byte[] sDecMessage = null;
		if (null == m_secureSS)
		{
			m_secureSS = new SecureSession();
			m_secureSS.Resolve(m_ServerEncAlgo, encKey, m_EncPrivKey, m_EncPassword);
		}
		sDecMessage = m_secureSS.Decipher(EncMessage);
		return sDecMessage;
	}
}
