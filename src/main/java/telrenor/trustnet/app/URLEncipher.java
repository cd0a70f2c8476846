package telrenor.trustnet.app;

import java.util.StringTokenizer;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.MalFormedMessageException;

/**
 * 브라우저 url 문자열 암호화
 *
 */
public class URLEncipher {
	private String sEncAlgo;
	private String sEncSymm;
	private String sEncData;

	public String getEncAlgo() {
		return sEncAlgo;
	}
	public String getEncSymm() {
		return sEncSymm;
	}
	public String getEncData() {
		return sEncData;
	}
	
	/**
	 * URL 암호화
	 * 
	 * @param sAlgo 대칭키 알고리즘 문자열
	 * @param sCert 인증서 파일명
	 * @param sGetUrl 암호화할 URL
	 * @return 암호화된 URL
	 * @throws Exception
	 */
	public String EncipherGet(String sAlgo, String sCert, String sGetUrl) throws Exception {
		int n = sGetUrl.indexOf('?');
		
		if ( n == -1 ) {
			throw new MalFormedMessageException("Get typed URL value is not correct");
		}
		
		String sAction = sGetUrl.substring(0, n);
		String sQstring = sGetUrl.substring(n + 1);
		
		EncipherQueryString(sAlgo, sCert, sQstring);
		
		return sAction + "?" + "ENCALGO=" + sEncAlgo + "&" + "ENCSYMM=" + sEncSymm + "&" + "ENCDATA=" + sEncData;
	}
	
	public void EncipherQueryString(String sAlgo, String sCert, String sQstring) throws Exception {
		String sResult=""; // queryString with Base64-encoded values
		String sToken=null;
		String sName=null;
		String sValue=null;
		StringTokenizer st = new StringTokenizer(sQstring, "&");
		
		while ( st.hasMoreTokens() ) {
			sToken = st.nextToken();
			if (sToken.indexOf('=') == -1) sToken = sToken + "="; // a bare flag: a name with an empty value
			int n = sToken.indexOf('=');
			sName = sToken.substring(0, n);
			sValue = sToken.substring(n + 1);
			if (sValue.length() > 0) sValue = Base64Encode.doEncode(sValue.getBytes());
			sResult = sResult + sName + "=" + sValue + "&";				
		}
		if (sResult.length() > 0) sResult = sResult.substring(0, sResult.length()-1);
		
		SecureSession secureSS = new SecureSession();
		sEncSymm = secureSS.Generate(sAlgo, sCert);
		sEncData = secureSS.Encipher(sResult);
		sEncAlgo = sAlgo;
	}
}
