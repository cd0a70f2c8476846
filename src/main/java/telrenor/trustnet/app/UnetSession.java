package telrenor.trustnet.app;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.DecipherException;
import telrenor.trustnet.except.EncipherException;
import telrenor.trustnet.except.MalFormedMessageException;
import telrenor.trustnet.except.NonceException;
import telrenor.trustnet.except.NotExistValueException;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.RevokedCertException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.UnsupportedAlgorithmException;
import telrenor.trustnet.except.ValidateException;
import telrenor.trustnet.except.VerifyException;

/**
 ******************************************************************
 * TrustNet Toolkit Unet 관리 클래스이다.
 * 각종 클래스와 연동하며 검증 함수의 결과값은 정수값으로 제공된다.
 * 0은 성공을 의미한다.
 *****************************************************************
 **/
public class UnetSession {
	private String m_SignValue = null;
	/**
	 * m_Vname and m_Vvalue are parallel lists: the value at index i belongs to the name at index
	 * i. Repeated names are kept in arrival order, and the tn_ fields are listed too.
	 */
	private Vector m_Vname = new Vector();
	private Vector m_Vvalue = new Vector();
	private String m_Message = null;
	private String m_MyTnNonce = null;
	private String m_YourTnNonce = null;
	/**
	 * Each instance holds one cipher state. The constructors and the key-taking encipher and
	 * decipher overloads set its key, and later calls reuse whatever key was set last.
	 */
	private SecureSession m_secureSS = new SecureSession();
	
	/**
	 ***************************************************************************
	 * >기본 생성자.
	 ***************************************************************************
	*/
	public UnetSession() {}
	
	/**
	 ***************************************************************************
	 * >서버로 부터 받은 HTML Form Data의 복호화를 위한 KEY 및 IV 설정.
	 * @param String sTnKey : Base64로 인코딩된 TN_KEY.
	 ***************************************************************************
	*/
	public UnetSession(String sTnKey) throws UnsupportedAlgorithmException, MalFormedMessageException {
		// The algorithm is checked before the key is decoded, so a missing algorithm fails with
		// MalFormedMessageException whatever sTnKey holds.
		String sEncAlgo = UnetHandShaker.getEncSvrAlgo();
		if (sEncAlgo == null || sEncAlgo.length() == 0)
			throw new MalFormedMessageException("Constructor > MalFormedMessageException. sAlgo does not exist");
		// No form is parsed here, so m_YourTnNonce stays null and validateNonce throws until
		// parseForm fills it.
		m_secureSS.setKEYIV(sEncAlgo, Base64Encode.doDecode(sTnKey));
	}
	
	/**
	 ***************************************************************************
	 * >클라이언트로 부터 받은 Request 요청에 대한 HTML Form Data의 복호화를 위한 KEY 및 IV 설정.
	 * @param String sTnKey : Base64로 인코딩된 TN_KEY.
	 * @param String sMyNonce : HttpSession에 저장된 Nonce값.
	 ***************************************************************************
	*/
	public UnetSession(String sTnKey, String sMyNonce) throws UnsupportedAlgorithmException, MalFormedMessageException {
		this(sTnKey);
		// An empty nonce is refused here, so validateNonce can later fail only on a missing client
		// nonce or a mismatch.
		if (sMyNonce == null || sMyNonce.length() == 0)
			throw new MalFormedMessageException("Constructor > MalFormedMessageException. sMyNonce is missing");
		m_MyTnNonce = sMyNonce;
	}
	
	/**
	 ***************************************************************************
	 * >클라이언트로 부터 받은 Request 요청에 대한 HTML Form Data의 복호화를 위한 KEY 및 IV 설정.
	 * @param HttpServletRequest req : Servlet Request 객체.
	 ***************************************************************************
	*/
	public UnetSession(HttpServletRequest req) throws
		MalFormedMessageException,
		UnsupportedAlgorithmException,
		UnInitializedInputException,
		Base64Exception,
		DecipherException,
		UnsupportedEncodingException,
		NonceException,
		Exception {
		HttpSession session = null;
		String sDecData = null;
		String sEncData = null;
		String sTnKey = null;
		String sEncAlgo = null;
		
		sEncAlgo = UnetHandShaker.getEncSvrAlgo();
		if (sEncAlgo == null || sEncAlgo.length() == 0)
			throw new MalFormedMessageException("Constructor > MalFormedMessageException. m_EncAlgo does not exist");

		// getSession(true) creates a session when none exists. A fresh session has no tn_key, so
		// such a request ends in MalFormedMessageException below.
		session = req.getSession(true);

		sTnKey = (String)session.getAttribute("tn_key");
		// Read before parsing so validateNonce can compare it with the tn_nonce field carried
		// inside the encrypted form.
		m_MyTnNonce = (String)session.getAttribute("tn_nonce");
		
		if (sTnKey == null || sTnKey.length() == 0)
			throw new MalFormedMessageException("Constructor > MalFormedMessageException. sTnKey is missing");

		// The key must be set before decipher, because the posted data is decrypted with the key
		// stored in this session.
		m_secureSS.setKEYIV(sEncAlgo, Base64Encode.doDecode(sTnKey));
		// A missing tn_encdata parameter makes decipher throw UnInitializedInputException.
		sEncData = req.getParameter("tn_encdata");
		try {
			sDecData = decipher(sEncData);
			parseHttpForm(sDecData);
		} catch (Exception e) {
			throw e;
		}
		
		// Runs last because the client nonce is known only after the decrypted form has been
		// parsed. A mismatch throws NonceException after the fields are already filled.
		this.validateNonce();
	}
	
	/**
	 ***************************************************************************
	 * >서버로 데이터를 전송하기 위해 암호화하는 메소드.
	 * @param String sData : 암호화 하고자 하는 String 형의 데이터.
     * @return String의 암호화된 데이터.
	 ***************************************************************************
	*/
	public String encipher(String sData)
	throws UnInitializedInputException, EncipherException, UnsupportedEncodingException, NullPointerException {
		String sEncData = null;
		
		if (sData == null || sData.length() == 0) {
			UnInitializedInputException uiie =
				new UnInitializedInputException("String Encipher > UnInitializedInputException. Data missing.");
			throw uiie;
		}
		
		sEncData = m_secureSS.Encipher(sData);
		return sEncData;
	}
	
	/**
	 ***************************************************************************
	 * >클라이언트로 데이터를 전송하기 위해 암호화하는 메소드.
	 * @param String sTnKey : Base64로 인코딩된 TN_KEY.
	 * @param String sData : 암호화 하고자 하는 String 형의 데이터.
     * @return String의 암호화된 데이터.
	 ***************************************************************************
	*/
	public String encipher(String sTnKey, String sData)
	throws
		UnInitializedInputException,
		EncipherException,
		UnsupportedEncodingException,
		NullPointerException,
		MalFormedMessageException,
		UnsupportedAlgorithmException {
		String sEncData = null;
		String sEncAlgo = null;
		
		sEncAlgo = UnetHandShaker.getEncSvrAlgo();
		if (sEncAlgo == null || sEncAlgo.length() == 0)
			throw new MalFormedMessageException("Constructor > MalFormedMessageException. sAlgo does not exist");
		
		// The key is replaced before sData is checked, so even a call that throws for empty data
		// leaves the new key in place for later calls.
		m_secureSS.setKEYIV(sEncAlgo, Base64Encode.doDecode(sTnKey));
		
		if (sData == null || sData.length() == 0) {
			UnInitializedInputException uiie =
				new UnInitializedInputException("String Encipher > UnInitializedInputException. Data missing.");
			throw uiie;
		}
		
		sEncData = m_secureSS.Encipher(sData);
		return sEncData;
	}
	
	/**
	 ***************************************************************************
	 * >클라이언트로 부터 받은 데이터를 복호화 하는 메소드.
	 * @param String sEncData : 복호화 하고자 하는 String 형의 데이터.
     * @return String의 원래 데이터.
	 ***************************************************************************
	*/
	public String decipher(String sEncData)
	throws UnInitializedInputException, DecipherException, UnsupportedEncodingException, NullPointerException, Base64Exception {
		String sDecData = null;
		
		if (sEncData == null || sEncData.length() == 0) {
			UnInitializedInputException uiie =
				new UnInitializedInputException("String Decipher > UnInitializedInputException. EncData missing.");
			throw uiie;
		}
		
		sDecData = m_secureSS.Decipher(sEncData);
		return sDecData;
	}
	
	/**
	 ***************************************************************************
	 * >클라이언트로 부터 받은 데이터를 복호화 하는 메소드.
	 * @param String sTnKey : Base64로 인코딩된 TN_KEY.
	 * @param String sEncData : 복호화 하고자 하는 String 형의 데이터.
     * @return String의 원래 데이터.
	 ***************************************************************************
	*/
	public String decipher(String sTnKey, String sEncData)
	throws
		UnInitializedInputException,
		DecipherException,
		UnsupportedEncodingException,
		NullPointerException,
		Base64Exception,
		MalFormedMessageException,
		UnsupportedAlgorithmException {
		String sDecData = null;
		String sEncAlgo = null;
		
		sEncAlgo = UnetHandShaker.getEncSvrAlgo();
		if (sEncAlgo == null || sEncAlgo.length() == 0)
			throw new MalFormedMessageException("Constructor > MalFormedMessageException. sAlgo does not exist");
		
		// As in encipher, the new key stays set even when sEncData is empty and the call throws.
		m_secureSS.setKEYIV(sEncAlgo, Base64Encode.doDecode(sTnKey));

		if (sEncData == null || sEncData.length() == 0) {
			UnInitializedInputException uiie =
				new UnInitializedInputException("String Decipher > UnInitializedInputException. EncData missing.");
			throw uiie;
		}
		
		sDecData = m_secureSS.Decipher(sEncData);
		return sDecData;
	}
	
	/**
	 ***************************************************************************
	 * >클라이언트로 부터 받은 HTML Form Data를 분석하는 내부 메소드.
	 * @param String Message : HTML From Data.
     * @return void.
	 ***************************************************************************
	*/
	private void parseHttpForm(String Message)
	throws UnInitializedInputException, MalFormedMessageException, Base64Exception, Exception {
        String Sname = null;
        String SValue= null;
        int index = -1;
        String temp[] = null;
        
        if (Message == null || Message.length() == 0) {
	        	UnInitializedInputException uiie =
	        	new UnInitializedInputException("int parseForm > UnInitializedInputException");
	        	throw uiie;
        }
        
        //==========================================================
        // ORIGINAL MESSAGE를 따로 만드는 부분
        //----------------------------------------------------------
        //  "&tn_signvalue" 문자열 이전 문자열 까지를 저장
        //  (없으면 전체 메시지를 저장)
		index = Message.lastIndexOf("&tn_signvalue");
		// The test is index > 0, not >= 0, so a message that starts with "&tn_signvalue" is kept
		// whole. lastIndexOf means only the last marker splits: with "a=1&tn_signvalue=X" the
		// signed text is "a=1".
		m_Message = (index > 0)? Message.substring(0, index) : Message;
		//----------------------------------------------------------
        
        //----------------------------------------------------------
        // FORM ITEM을 분석하는 부분
        //  '&' 구분자를 가지고 token를 분리
        //----------------------------------------------------------
        StringTokenizer st = new StringTokenizer(Message, "&");
        // StringTokenizer skips empty tokens, so "a=1&&b=2" yields two items, and a leading or
        // trailing '&' adds nothing.
        temp = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            temp[i] = st.nextToken();
            i++;
        }

		// 각 항목을 NAME=VALUE 로 분리 (일반 항목의 값은 Base64 디코딩)
        for (int j = 0; j < i ; j++) {
            index = temp[j].indexOf("=");
            // Every item needs an '='. A bare name such as "flag" rejects the whole form. Only the
            // first '=' splits, so later '=' characters, such as Base64 padding, stay in the
            // value.
            if ( index < 0) {
                MalFormedMessageException mme =
                	new MalFormedMessageException("int parseHttpForm > MalFormedMessageException 2");
                throw mme;
            }
            
            Sname = temp[j].substring(0,index);
			
            // The signature, random and nonce fields keep their raw text. Only ordinary fields are
            // Base64-decoded.
            if(Sname.equals("tn_signvalue")) {
            	//SIGNVALUE 획득
                SValue = temp[j].substring(index+1);
            	m_SignValue = SValue;
            } else if(Sname.equals("tn_encrandom")) {
            	//EncRandom 획득
                SValue = temp[j].substring(index+1);
            } else if(Sname.equals("tn_nonce")) {
                SValue = temp[j].substring(index+1);
                m_YourTnNonce = SValue;
            } else {
            	if (temp[j].substring(index+1) != null && temp[j].substring(index+1).length() != 0) {
            		// The decoded bytes become a String in the platform default charset, so
            		// non-ASCII values depend on the server's encoding.
            		SValue = new String(Base64Encode.doDecode(temp[j].substring(index+1)));
            	} else {
            		// An empty value is stored as "", which getParameter later reports as null.
            		SValue = "";
            	}
            }
            
            // An item like "=abc" has an empty name. It is rejected here, after its value has
            // already been decoded.
            if (Sname == null || Sname.length() == 0) {
            	Base64Exception be =
                 new Base64Exception("int MParsing > Base64Exception ");
            	throw be;
            }
            
			// Reached for every item, including tn_signvalue, tn_encrandom and tn_nonce, so those
			// names also appear in getParameterNames.
			m_Vname.addElement(Sname);
			m_Vvalue.addElement(SValue);
        }
	}

	/**
	 *****************************************************************************
	 * VBSCRIPT 호환성를 위해 만든 것...복호화된 데이터를 다시분석하는 함수이다.
	 * 이것은 복호화된 데이터에서 원문, 서명값, Nonce값만 분리해 둔다.
	 * @param String Message : 복호화된 데이터(str query형태).
     * @return void.
	 *****************************************************************************
	**/
	public void parseForm(String Message)
	throws UnInitializedInputException, MalFormedMessageException, Base64Exception, Exception {
        String Sname= null;
        String SValue= null;
        int index1 = -1;
        int index2 = -1;
        
        if (Message == null || Message.length() == 0) {
	    	UnInitializedInputException uiie =
	    		new UnInitializedInputException("int parseForm > UnInitializedInputException");
	    	throw uiie;
        }
        
        // Unlike parseHttpForm, this neither decodes nor stores the individual fields. It keeps
        // only the signed text, the sign value and the nonce.
        index1 = Message.lastIndexOf("&tn_signvalue");
        // If neither marker appears past position 0, m_Message, m_SignValue and m_YourTnNonce all
        // become null.
        index2 = Message.lastIndexOf("&tn_nonce");
        
        // "&tn_signvalue=" 는 14자, "&tn_nonce=" 는 10자
        m_Message = (index1 > 0)? Message.substring(0, index1) :
        				(index2 > 0)? Message.substring(0, index2) : null;
        
        // The sign value runs from just past "&tn_signvalue=" up to "&tn_nonce", so a message with
        // a signature must have the nonce after it, or substring throws. For
        // "a=1&tn_signvalue=XYZ&tn_nonce=N": index1 is 3, the value spans 17..20 ("XYZ"), index2
        // is 20, and the nonce starts at 30 ("N").
        m_SignValue = (index1 > 0)? Message.substring(index1+14, index2) : null;
        m_YourTnNonce = (index2 > 0)? Message.substring(index2+10):null;
	}
	
	/**********************************************************************
	 * 서버의 양식에 맞춰서 데이터 입력된
	 * 클라이언트의 데이터에서 해당 요소에 맞는 값을 돌려주는 함수
	 * @param String name : 검색하고자 하는 데이터의 NAME.
     * @return String 찾고자 하는 값.
	 **********************************************************************
	**/
	public String getParameter(String name)
	throws UnInitializedInputException, NotExistValueException, Exception {
		int index = -1;
		String retval = null;
		if (name == null || name.length() == 0)
			throw new UnInitializedInputException("String getParameter > UnInitializedInputException");
		
		// Only the first occurrence of a repeated name is returned. getParameterValues returns all
		// of them.
		index = m_Vname.indexOf(name);

		if (index < 0) {
			retval = null;
		} else {
			retval = (String)m_Vvalue.elementAt(index);
			// An empty value and an absent name both come back as null.
			if(retval == null || retval.length() == 0) {
				retval = null;
			}
		}
		return retval;
	}	
	
	/**********************************************************************
	 * 서버의 양식에 맞춰서 데이터 입력된
	 * 클라이언트의 데이터에서 해당 순서에 맞는 값을 돌려주는 함수
	 * @param int index : 검색하고자 하는 데이터의 순서.
     * @return String 찾고자 하는 값.
	 **********************************************************************
	**/
	public String getParameterByIndex(int index)
	throws UnInitializedInputException, NotExistValueException, Exception {
		String retval = null;
		if (index < 0)
			retval = null;
		else {
			// index counts every parsed item, tn_ fields included. An index at or past the item
			// count throws ArrayIndexOutOfBoundsException from Vector.elementAt.
			retval = (String)m_Vvalue.elementAt(index);
			if(retval == null || retval.length() == 0)
				retval = null;
		}
		return retval;
	}
	
	/**********************************************************************
	 * 클라이언트로 부터 받은 HTML Form Data의 NAME들을 제공하는 함수.
	 * @param None.
     * @return String[] : String[] 형태의 NAME 배열.
	 **********************************************************************
	**/
	public String[] getParameterNames() {
		String[] ret = null;
		// The returned array is newly built, and a repeated name appears once per occurrence.
		int size = m_Vname.size();
		
		ret = new String[size];
		for (int i = 0 ; i < size ; i++)
			ret[i] = (String)m_Vname.elementAt(i);
		
		return ret;
	}
	
	/**********************************************************************
	 * 클라이언트로 부터 받은 HTML Form Data에서 동일한 NAME을 가질 
	 * 여러개의 데이터값을 배열형태로 제공하는 함수.
	 * @param String name : 검색하고자 하는 데이터의 NAME.
     * @return String[] 찾고자 하는 값의 배열.
	 **********************************************************************
	**/
	public String[] getParameterValues(String name)
	throws UnInitializedInputException, NotExistValueException, Exception {
		Vector ret = new Vector(1);
		String[] retval;
		int count = 0;
		int index;
		
		if (name == null || name.length() == 0)
			throw new UnInitializedInputException("String getParameter > UnInitializedInputException");
		
		index = m_Vname.indexOf(name);

		// An absent name gives null, not an empty array.
		if (index < 0)
			return null;
		
		while (index > -1) {
			// Values are copied as stored, so here empty values come back as "" rather than null.
			ret.addElement(m_Vvalue.elementAt(index));
			count++;
			index = m_Vname.indexOf(name, index+1);

		}
		
		retval = new String[count];
		
		for (int j = 0 ; j < retval.length ; j++)
			retval[j] = (String)ret.elementAt(j);
		
		return retval;
	}

	/**********************************************************************
	 * 데이터를 암호화하여 브라우저에서 복호화해 출력하는 스크립트로 만든다.
	 * 암호문은 256자 단위로 나누어 기록한다.
	 * @param String sData : 암호화할 데이터
     * @return String 암호문을 담은 JavaScript 블록.
	 **********************************************************************
	**/
	public String unetEncode(String sData) throws Exception {
		String sEncData = null;
		String temp = null;
		StringBuffer retval = null;
		int i = 0;
		int nEncData = 0;
		
		// Empty sData throws UnInitializedInputException before any script is built.
		sEncData = encipher(sData);

		nEncData = sEncData.length();
		
		retval = new StringBuffer(
						"<!--" + "암호화 시작 " + "-->" + "\n" +
						"<script language='JavaScript'>" + "\n" +
						"var s = '';" + "\n");
		
		// The ciphertext is written into a JavaScript string literal, at most 256 characters per
		// line, so it must not contain a single quote or a line break.
		if (nEncData < 256) {
			retval.append("s += '");
			retval.append(sEncData);
			retval.append("';").append("\n");
		} else {
			do {
				// For 600 characters, the loop writes 0..256 and 256..512 (600 leaves 344, then
				// 88), and the tail writes 512..600. Exactly 256 characters give one full chunk
				// followed by an empty line "s += '';".
				temp = sEncData.substring(i, i + 256);
				retval.append("s += '");
				retval.append(temp);
				retval.append("';").append("\n");
				i = i + 256;
				nEncData = nEncData - 256;
			} while (nEncData > 256);
			
			temp = sEncData.substring(i);
			retval.append("s += '");
			retval.append(temp);
			retval.append("';").append("\n");
		}
		
		// The page must already define unetDecrypt when this block runs.
		retval.append(
						"document.write(unetDecrypt(s));" + "\n" +
						"</script>" + "\n" +
						"<!-- 암호화 끝 -->" + "\n");
		
		return retval.toString();
	}

	/**********************************************************************
	 * 주어진 키로 데이터를 암호화하여 브라우저에서 복호화해 출력하는
	 * 스크립트로 만든다.
	 * @param String encKey : 설정할 암호화 키.
	 * @param String sData : 암호화할 데이터
     * @return String 암호문을 담은 JavaScript 블록.
	 **********************************************************************
	**/
	public String unetEncode(String encKey, String sData) throws Exception {
		String sEncData = null;
		String temp = null;
		StringBuffer retval = null;
		int i = 0;
		int nEncData = 0;
		
		// Gives the same output as unetEncode(sData), but encKey first replaces this session's key
		// and stays set afterwards.
		sEncData = encipher(encKey, sData);
		nEncData = sEncData.length();
		
		retval = new StringBuffer(
						"<!--" + "암호화 시작 " + "-->" + "\n" +
						"<script language='JavaScript'>" + "\n" +
						"var s = '';" + "\n");
		
		if (nEncData < 256) {
			retval.append("s += '");
			retval.append(sEncData);
			retval.append("';").append("\n");
		} else {
			do {
				temp = sEncData.substring(i, i + 256);
				retval.append("s += '");
				retval.append(temp);
				retval.append("';").append("\n");
				i = i + 256;
				nEncData = nEncData - 256;
			} while (nEncData > 256);
			temp = sEncData.substring(i);
			retval.append("s += '");
			retval.append(temp);
			retval.append("';").append("\n");
		}
		
		retval.append(
					"document.write(unetDecrypt(s));" + "\n" +
					"</script>" + "\n" +
					"<!-- 암호화 끝 -->" + "\n");
		
		return retval.toString();
	}
	
	/***********************************************************************
	 * 서명값 리턴
	 * @param None.
     * @return String 서명값.
	 ***********************************************************************
	**/
	public String getSignValue() {
		return m_SignValue;
	}
	
	/***********************************************************************
	 * ORIGINAL MESSAGE 리턴
	 * @param None.
     * @return String ORIGINAL MESSAGE.
	 ***********************************************************************
	**/
	public String getMessage() {
		return m_Message;
	}
	
	/**********************************************************************
	 * 그룹 CAPUBS 선택
	 * 발급기관과 RFC 프로파일(2459/3280)에 맞는 CAPUBS를 고른다.
	 * @param String sCert : 검증할 인증서.
     * @return String CAPUBS.
	 **********************************************************************
	**/
	private String selectCapubs(String sCert) throws NotValidCertException {
		DSSession ds = new DSSession();
		String capubs = null;
		// Issuer codes map to CA bundle property keys. Any code not listed below throws
		// NotValidCertException.
		int issuer = ds.GetIssuer(sCert);
		int rfc = 2459;
		
		// TELRENOR 인증서가 아닐 때만 RFC 프로파일 유형을 확인
		if (issuer != 1) {
			// Code 1 skips the profile lookup and always uses the plain property. Other issuers
			// pick the _3280 key only when the profile type is 3280.
			rfc = ds.GetRfcProfileType(sCert);
		}
		
		switch (issuer) {
			case 1:
				capubs = UnetHandShaker.getProperty("TelrenorCaPubs");
				break;
			case 11:
				capubs = (rfc == 3280)?
						UnetHandShaker.getProperty("YessignCaPubs_3280"):
							UnetHandShaker.getProperty("YessignCaPubs");
				break;
			case 12:
				capubs = (rfc == 3280)?
						UnetHandShaker.getProperty("KicaCaPubs_3280"):
							UnetHandShaker.getProperty("KicaCaPubs");
				break;
			case 13:
				capubs = (rfc == 3280)?
						UnetHandShaker.getProperty("NcasignCaPubs_3280"):
							UnetHandShaker.getProperty("NcasignCaPubs");
				break;
			case 14:
				capubs = (rfc == 3280)?
						UnetHandShaker.getProperty("CrosscertCaPubs_3280"):
							UnetHandShaker.getProperty("CrosscertCaPubs");
				break;
			case 15:
				capubs = (rfc == 3280)?
						UnetHandShaker.getProperty("TradesignCaPubs_3280"):
							UnetHandShaker.getProperty("TradesignCaPubs");
				break;
			case 16:
				capubs = (rfc == 3280)?
						UnetHandShaker.getProperty("SignkoreaCaPubs_3280"):
							UnetHandShaker.getProperty("SignkoreaCaPubs");
				break;
			default:
				throw new NotValidCertException("String selectCapubs >> NotValidCertException");
		}

		return capubs;
	}
	

	public int verifyCert(String Cert, String BindID, String BindPasswd)
	throws MalFormedMessageException,
		UnInitializedInputException,
		RevokedCertException,
		NotValidCertException,
		ValidateException,
		Base64Exception,
		UnsupportedEncodingException,
		Exception {
		DSSession ds = null;
		String capubs = null;
		String CRL = null;
		int ret = -1;
		
		ds = new DSSession();
		CRL = ds.RetrieveCRLbyCert(Cert, BindID, BindPasswd);
		
		if (CRL == null || CRL.length() == 0) {
			// A null or empty CRL becomes "", so GeneralValidation always receives a non-null
			// string.
			CRL = "";
		}
		
		capubs = this.selectCapubs(Cert);
		ret = ds.GeneralValidation(Cert, capubs, CRL);
		
		return ret;
	}

	public int verifyCert(String Cert)
	throws MalFormedMessageException,
		UnInitializedInputException,
		RevokedCertException,
		NotValidCertException,
		ValidateException,
		Base64Exception,
		UnsupportedEncodingException,
		Exception {
		// Empty bind ID and password are passed through to the CRL lookup.
		return verifyCert(Cert, "", "");
	}

	public int verifyCert2(String Cert, String sCrlFileDir)
	throws MalFormedMessageException,
		UnInitializedInputException,
		RevokedCertException,
		NotValidCertException,
		ValidateException,
		Base64Exception,
		UnsupportedEncodingException,
		Exception {
		DSSession ds = null;
		String capubs = null;
		String CRL = null;
		int ret = -1;
		
		ds = new DSSession();
		// Same as verifyCert, but the CRL is read through sCrlFileDir instead of the bind
		// credentials.
		CRL = ds.RetrieveCRLbyCert2(Cert, sCrlFileDir);
		
		if (CRL == null || CRL.length() == 0) {
			CRL = "";
		}
		
		capubs = this.selectCapubs(Cert);
		ret = ds.GeneralValidation(Cert, capubs, CRL);
		
		return ret;
	}
	
	/**********************************************************************
	 * 검증한다. 검증하고자 하는 인증서는 HTML Form이 제출된 SIGN-CERT에서
	 * 읽어들인다.
	 * @param HttpServletRequest req : HttpServletRequest 객체.
	 * @param boolean Certflag : 서명값 검증 전에 CRL로 인증서도
	 * 검증할것인지 여부.
     * @return int 성공여부.
	 **********************************************************************
	**/
	public int unetVerify(HttpServletRequest req, boolean Certflag)
	throws
		MalFormedMessageException,
		UnInitializedInputException,
		RevokedCertException,
		NotValidCertException,
		ValidateException,
		Base64Exception,
		UnsupportedEncodingException,
		VerifyException,
		Exception {
		String Cert = null;
		int ret = -1;
		
		// Only the certificate is taken from the raw request. The message and sign value must
		// already be set by the parsing constructor or by parseForm.
		Cert = req.getParameter("tn_signcert");
		
		if (Cert == null || Cert.length() == 0) {
			UnInitializedInputException mme =
				new UnInitializedInputException("int unetVerify > UnInitializedInputException \n -> SIGNCERT or SIGNALGO is not found");
			throw mme;
		}
		
		ret = verify(Cert, Certflag, "", "");
		
		return ret;
	}

	public int unetVerify(String oriMesg, String signValue, String Cert, boolean Certflag)
	throws
		UnInitializedInputException,
		MalFormedMessageException,
		NotValidCertException,
		VerifyException,
		Exception {
		int ret = -1;
		
		if (oriMesg == null || oriMesg.length() == 0
		|| signValue == null || signValue.length() == 0
		|| Cert == null || Cert.length() == 0) {
			UnInitializedInputException mme =
				new UnInitializedInputException("int unetVerify > UnInitializedInputException \n -> SIGNCERT or SIGNALGO is not found");
			throw mme;
		}

		// These overwrite any values from parsing, so getMessage and getSignValue report them
		// afterwards.
		m_Message = oriMesg; 
		m_SignValue = signValue;
		
		ret = verify(Cert, Certflag, "", "");
		
		return ret;
	}
	
	/**********************************************************************
	 * 주어진 원문, 서명값, 인증서로 검증한다.
	 * @param String oriMesg : ORIGINAL METHSSAGE
	 * @param String signValue : 서명값.
	 * @param String Cert : 서명값 검증을 위한 인증서.
	 * @param boolean Certflag : 서명값 검증 전에 CRL 파일로 인증서도
	 * 검증할것인지 여부.
	 * @param String sCrlFileDir : CRL 파일 디렉토리.
     * @return int 성공여부.
	 **********************************************************************
	**/
	public int unetVerify(String oriMesg, String signValue, String Cert, boolean Certflag, String sCrlFileDir)
	throws
		UnInitializedInputException,
		MalFormedMessageException,
		NotValidCertException,
		VerifyException,
		Exception {
		// Unlike the four-argument overload, this one leaves m_Message and m_SignValue unchanged
		// and reads the CRL from a directory.
		TrustSession ts = null;
	    String capubs = null;
	    String CRL = null;
		int ret = -1;
		
		if (Cert == null || Cert.length() == 0
			|| oriMesg == null || oriMesg.length() == 0
			|| signValue == null || signValue.length() == 0) {
	    	UnInitializedInputException uiie =
	    		new UnInitializedInputException("int unetVerify > UnInitializedInputException");
	    	throw uiie;
		}
		
        if (Certflag == true) {
    		DSSession ds = new DSSession();
   			CRL = ds.RetrieveCRLbyCert2(Cert, sCrlFileDir);
   			if (CRL == null || CRL.length() == 0) {
    			CRL = "";
    		}
            capubs = this.selectCapubs(Cert);
            ret = ds.GeneralValidation(Cert, capubs, CRL);
            if (ret != 0) {
            	// Any certificate failure is reported as -1, not as the validation result.
            	return -1;
            }
        }

        if ((oriMesg == null || oriMesg.length() == 0)) {
        	MalFormedMessageException mme =
        		new MalFormedMessageException("int unetVerify > MalFormedMessageException");
        	throw mme;
        }
        
        ts = new TrustSession();
        try {
        	// A nonzero result from Verify is passed back unchanged. 0 means the signature
        	// matched.
        	ret = ts.Verify(UnetHandShaker.getSignSvrAlgo(), oriMesg, signValue, Cert);
        	if (ret != 0) {
        		return ret;
        	}
        } catch (VerifyException ve) {
        	throw ve;
        } catch (Exception e) {
        	throw e;
        }
		
		return 0;
	}

	/**********************************************************************
	 * 검증한다. 검증하고자 하는 인증서는 SIGN-CERT에서 읽어들인다. CRL을
	 * 이부분에서 내부적으로 접수해 처리해 준다.
	 * @param String sSignCert : 서명값 검증을 위한 인증서.
	 * @param boolean Certflag : 서명값 검증 전에 CRL로 인증서도
	 * 검증할것인지 여부.
	 * @param String BindID : Directory Server Bind ID.
	 * @param String BindPasswd : Directory Server Bind Password.
     * @return int 성공여부.
	 **********************************************************************
	**/
	private int verify(String sSignCert, boolean Certflag, String BindID, String BindPasswd)
	throws MalFormedMessageException,
		UnInitializedInputException,
		RevokedCertException,
		NotValidCertException,
		ValidateException,
		Base64Exception,
		UnsupportedEncodingException,
		Exception {
	    String sSignAlgo = null;
		int ret = -1;

	    // The algorithm is checked first, so a missing one throws even when Certflag is false.
	    sSignAlgo = UnetHandShaker.getSignSvrAlgo();
	    if (sSignAlgo == null || sSignAlgo.length() == 0) {
	    	UnInitializedInputException uiie =
	    		new UnInitializedInputException("int verify > UnInitializedInputException \n -> SignAlgo is missing");
	    	throw uiie;
	    }
			
		// The certificate is checked before the message, so a certificate failure returns -1 even
		// when no signed text was parsed.
		if (Certflag == true) {
			ret = verifyCert(sSignCert, BindID, BindPasswd);
			if (ret != 0) {
				// Any nonzero validation code is collapsed to -1.
				return -1;
			}
		}

		// 서명값,원문 확인
		if ((m_Message == null || m_Message.length() == 0) || m_SignValue == null || m_SignValue.length() == 0) {
			MalFormedMessageException mme =
				new MalFormedMessageException("int verify > MalFormedMessageException \n -> m_Message or m_SignValue is missing");
			throw mme;
		}		

		TrustSession ts = new TrustSession();
	    ret = ts.Verify(sSignAlgo, m_Message, m_SignValue, sSignCert);
	    if (ret != 0) {
	    	return ret;
	    }

		return 0;
	}

	/**********************************************************************
	 * 새로운 Nonce값 생성하여 클라이언트로 전송하는 메소드(XMLHTTPRequest 호환).
	 * @param HttpServletRequest req : Servlet request 객체.
     * @return String 암호화된 TN_NONCE.
	 **********************************************************************
	**/
	public String updateNonce(HttpServletRequest req) throws Base64Exception, Exception {
		String sEncText = null;
		StringBuffer retval = null;
		HttpSession session = null;
		long lTime = 0;

		// Replaces the nonce held here. The session copy is overwritten next, so a form that still
		// carries the previous nonce then fails validateNonce.
		m_MyTnNonce = UnetHandShaker.createNonce();
		
		session = req.getSession(true);
		if (session != null) {
			session.setAttribute("tn_nonce", m_MyTnNonce);
			// Reading the value back detects a session that did not keep the attribute.
			String tnNonce = (String)session.getAttribute("tn_nonce");
			if (!m_MyTnNonce.equals(tnNonce))
				throw new Exception("String updateNonce > Setting tn_nonce into HttpSession failed");
		}
		
		lTime = System.currentTimeMillis();
		// The plaintext is a script that calls unetUpdateNonce with "<millis>|<nonce>". It is
		// encrypted with the key already set on this instance.
		sEncText = encipher(
					new StringBuffer("<script language='JavaScript'>").append("\n")
						.append("unetUpdateNonce('")
						.append(lTime)
						.append("|")
						.append(m_MyTnNonce)
						.append("');")
						.append("\n")
						.append("</script>")
						.toString());
		
		retval = new StringBuffer(
						"<!-- " + "암호화 N 시작" + " -->" + "\n" +
						"<script language='JavaScript'>" + "\n" +
						 "var s = '';" + "\n");
		
		// Unlike unetEncode, the ciphertext is written as one literal, without 256-character
		// splitting.
		retval.append("s += '");
		retval.append(sEncText);
		retval.append("';").append("\n");
		retval.append(
						"document.write(unetDecrypt(s));" + "\n" +
						"</script>" + "\n" +
						"<!-- 암호화 N 끝 -->" + "\n");
		
		return retval.toString();
	}
	
	/**********************************************************************
	 * 새로운 Nonce값 생성하여 클라이언트로 전송하는 메소드.
	 * @param None
     * @return String 암호화된 TN_NONCE.
	 **********************************************************************
	**/
	public String updateNonce() throws Base64Exception, Exception {
		String sTnNonce = null;
		String sEncText = null;
		long lTime = 0;
		
		// This overload does not touch the HttpSession. validateNonce compares only against the
		// value held in this instance, so the caller must store getMyTnNonce itself.
		m_MyTnNonce = UnetHandShaker.createNonce();
		lTime = System.currentTimeMillis();
		// The result decrypts to "<millis>|<nonce>".
		sEncText = encipher(lTime + "|" + m_MyTnNonce);
		
		return sEncText;
	}
	
	/**********************************************************************
	 * 클라이언트로 부터 전송된 Nonce값과 세션에 있는 Nonce값을 비교하여 같은지 분석.
	 * @param None.
     * @return void.
	 **********************************************************************
	**/
	public void validateNonce() throws NonceException {
		// Both nonces must be non-empty, and the comparison is exact and case-sensitive.
		if (m_MyTnNonce == null || m_MyTnNonce.length() == 0
		|| m_YourTnNonce == null || m_YourTnNonce.length() == 0)
			throw new NonceException("MyTnNonce or YourTnNonce is missing.");
		
		if (!m_MyTnNonce.equals(m_YourTnNonce))
			throw new NonceException("MyTnNonce is not equals to YourTnNonce.");
	}
	
	/**********************************************************************
	 * 서버로 전송된 새로운 Nonce값을 읽어들이는 메소드.
	 * @param None.
     * @return String.
	 **********************************************************************
	**/
	public String getYourTnNonce() {
		return m_YourTnNonce;
	}

	/**********************************************************************
	 * 세션에 저장된 Nonce값을 읽어들이는 메소드.
	 * @param None.
     * @return String.
	 **********************************************************************
	**/	
	public String getMyTnNonce() {
		return m_MyTnNonce;
	}
}
