package telrenor.trustnet.app;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

import telrenor.trustnet.auth.AuthSession;
import telrenor.trustnet.auth.OCSPSession;
import telrenor.trustnet.auth.ReturnMSG;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.MalFormedMessageException;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.OCSPRequestException;
import telrenor.trustnet.except.OCSPResponseException;
import telrenor.trustnet.except.RevokedCertException;
import telrenor.trustnet.except.TimeoutException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.ValidateException;
import telrenor.trustnet.except.VerifyException;

/**
 * <p>Title: UnetCheck</p>
 * <p>Description: 본인확인 및 전자서명 검증 모듈이다.
 * 각 메소드는 결과코드를 반환하며, 결과 메시지는 getReturnMsg()로 얻는다.</p>
 */

public class UnetCheck {

	/**
	 * Every public method overwrites retMsg, so getReturnMsg() describes only the most recent call
	 * on this instance.
	 */
	String retMsg = null;

	public UnetCheck() {
	}

	/**
	 * 전자서명 검증 메소드이다. 파라미터인 UnetSession의 unetVerify()메소드를
	 * 호출하여 클라이언트 요청에 담긴 유넷 서명메시지를 검증한다.
	 * 
	 * 리턴되는 값의 의미는 다음과 같다.
	 * 0 인증서 및 전자서명 검증 통과
	 * 100 인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.
	 * 101 전자서명 검증할 원문이 없습니다.
	 * 102 인증서가 폐지된 인증서입니다.
	 * 103 유효한 인증서가 아닙니다.
	 * 104 인증서 검증에 실패했습니다.
	 * 105 Base64 인코딩 에러가 발생했습니다.
	 * 106 UnsupportedEncoding 에러가 발생했습니다.
	 * 107 전자서명 검증에 실패했습니다.
	 * 108 예외사항이 발생했습니다.
	 * 109 인증서 및 전자서명 검증 실패했습니다.
	 * @param req 클라이언트가 요청 전송한 request객체.
	 * @param unet UnetSession객체.
	 * @return int 결과값.
	 */
	public int verify(HttpServletRequest req, UnetSession unet) {

		int ret = -1;
		// Each caught exception maps to one fixed code. The catch order decides which code applies
		// when one exception type extends another, so moving a clause can change the result.
		// Anything not listed falls through to 108.
		try {
			ret = unet.unetVerify(req, true);
		} catch (UnInitializedInputException uie) {
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		} catch (MalFormedMessageException mme) {
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		} catch (RevokedCertException rce) {
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		} catch (NotValidCertException nve) {
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		} catch (ValidateException ve) {
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		} catch (Base64Exception be) {
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		} catch (UnsupportedEncodingException uee) {
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		} catch (VerifyException ve) {
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		} catch (Exception e) {
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}

		// A nonzero result without an exception is reported as 109. The value from unetVerify()
		// itself is not returned.
		if (ret != 0) {
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		} else {
			retMsg = "인증서 및 전자서명 검증 통과했습니다.";
			return 0;
		}

	}

	/**
	 * 원문, 전자서명 값, 서명자 인증서를 넘겨 받아서 새 UnetSession객체의
	 * unetVerify() 메소드로 전자서명을 검증한다.
	 * 결과값의 의미는 verify(HttpServletRequest, UnetSession)와 같다.
	 * @param sMsg 검증 대상인 원문.
	 * @param sSignValue 원문에 대한 전자서명 값.
	 * @param sCert 서명검증에 필요한 서명자 인증서의 정보.
	 * @param bFlag unetVerify()에 그대로 전달되는 옵션값.
	 * @return int 결과값. 0일때 정상값.
	 */
	public int verify(String sMsg, String sSignValue, String sCert,
			boolean bFlag) {

		int ret = -1;
		try {
			// A new UnetSession is built for each call. Any exception from the constructor also
			// maps to 108.
			UnetSession unet = new UnetSession();
			ret = unet.unetVerify(sMsg, sSignValue, sCert, bFlag);
		} catch (UnInitializedInputException uie) {
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		} catch (MalFormedMessageException mme) {
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		} catch (RevokedCertException rce) {
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		} catch (NotValidCertException nve) {
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		} catch (ValidateException ve) {
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		} catch (Base64Exception be) {
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		} catch (UnsupportedEncodingException uee) {
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		} catch (VerifyException ve) {
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		} catch (Exception e) {
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}
		if (ret != 0) {
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		} else {
			retMsg = "인증서 및 전자서명 검증 통과했습니다.";
			return 0;
		}
	}

	/**
	 * 서명용 인증서에 대해 OCSP 검증을 먼저 수행하고, 정상이면 전자서명 검증을 수행하는 메소드이다.
	 * OCSP 검증 결과가 0이 아니면 그 값을 그대로 반환한다.
	 * OCSP 검증 중 예외 발생 시 501~507을 반환한다.
	 * @param req 클라이언트가 요청 전송한 request 객체
	 * @param unet UnetSession 객체. 전자서명 검증에 이 객체 내부의 unetVerify() 메소드를 사용한다.
	 * @return int 결과값. 0일때 정상값.
	 */
	public int verifyByOCSP(HttpServletRequest req, UnetSession unet) {

		int ret = -1;

		String signcert = req.getParameter("tn_signcert");
		String signSvrCert = UnetHandShaker.getSignSvrCert();
		String signPrivKey = UnetHandShaker.getSignSvrPrivKey();
		String passwd = UnetHandShaker.getSignSvrPassword();

		// OCSP 적용
		try {
			OCSPSession ocsp = new OCSPSession();
			// A missing tn_signcert parameter reaches verifyByUnetOCSP() as null. OCSP exceptions
			// map to 501 to 507, apart from the signature range 100 to 109.
			ret = ocsp.verifyByUnetOCSP(signcert, signSvrCert, signPrivKey,
					passwd); // end of verifyByUnetOCSP
			// Only OCSP results 1, 2 and 5 get a message here. Any other nonzero OCSP result is
			// returned unchanged and leaves retMsg as the previous call set it, or null.
			if (ret == 1) {
				retMsg = "폐기된 인증서입니다.";
			} else if (ret == 2) {
				retMsg = "OCSP로 확인할 수 없는 인증서입니다.";
			} else if (ret == 5) {
				retMsg = "OCSP 검증인가가 된지 않은 인증서입니다.";
			}
		} catch (OCSPRequestException oreqe) {
			retMsg = "OCSPRequest 정보생성에 실패했습니다.";
			ret = 501;
		} catch (OCSPResponseException orese) {
			retMsg = "OCSPResponse 정보생성에 실패했습니다.";
			ret = 502;
		} catch (TimeoutException toe) {
			retMsg = "정보를 받는 도중 타임아웃되었습니다.";
			ret = 503;
		} catch (UnInitializedInputException uiie) {
			retMsg = "인증기관 ARL을 가져올수 없습니다.";
			ret = 504;
		} catch (IOException ioe) {
			retMsg = "IO오류가 발생했습니다.";
			ret = 505;
		} catch (NotValidCertException nvce) {
			retMsg = "유효하지 않은 인증기관 인증서 입니다.";
			ret = 507;
		} catch (Exception e) {
			// Only the generic 506 case prints a stack trace. The other OCSP failures are reported
			// only through the code and retMsg.
			e.printStackTrace();
			retMsg = "알수없는 오류가 발생했습니다.";
			ret = 506;
		}

		// OCSP검증시 정상이 아닌 경우 리턴
		if (ret != 0)
			return ret;

		// Runs only when the OCSP result was 0. It passes false as the second argument, where
		// verify(req, unet) passes true.
		try {
			// 유넷서명검증 필수
			ret = unet.unetVerify(req, false);
		} catch (UnInitializedInputException uie) {
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		} catch (MalFormedMessageException mme) {
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		} catch (RevokedCertException rce) {
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		} catch (NotValidCertException nve) {
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		} catch (ValidateException ve) {
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		} catch (Base64Exception be) {
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		} catch (UnsupportedEncodingException uee) {
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		} catch (VerifyException ve) {
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		} catch (Exception e) {
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}

		//전자서명 검증 결과 처리
		if (ret != 0) {
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		} else {
			retMsg = "인증서 및 전자서명 검증 통과했습니다.";
			return 0;
		}

	}

	/**
	 * verifyByOCSP()와 같으나 OCSP 검증 시 CRL 로컬 디렉토리를 함께 전달하는 버전이다.
	 * 서명용 인증서에 대해 OCSP 검증을 먼저 수행하고, 정상이면 전자서명 검증을 수행한다.
	 * @param req 클라이언트가 요청 전송한 request 객체
	 * @param unet UnetSession객체. 전자서명 검증에 이 객체 내부의 unetVerify() 메소드 사용.
	 * @param sCrlFileDir CRL 로컬 디렉토리.
	 * @return int 결과값. 0일때 정상.
	 */
	public int verifyByOCSP2(HttpServletRequest req, UnetSession unet,
			String sCrlFileDir) {

		int ret = -1;

		String signcert = req.getParameter("tn_signcert");
		String signSvrCert = UnetHandShaker.getSignSvrCert();
		String signPrivKey = UnetHandShaker.getSignSvrPrivKey();
		String passwd = UnetHandShaker.getSignSvrPassword();

		// OCSP 적용
		try {
			OCSPSession ocsp = new OCSPSession();
			// This call is the same as in verifyByOCSP() except that sCrlFileDir is passed on. The
			// result codes and messages are identical.
			ret = ocsp.verifyByUnetOCSP2(signcert, signSvrCert, signPrivKey,
					passwd, sCrlFileDir); // end of verifyByUnetOCSP2
			if (ret == 1) {
				retMsg = "폐기된 인증서입니다.";
			} else if (ret == 2) {
				retMsg = "OCSP로 확인할 수 없는 인증서입니다.";
			} else if (ret == 5) {
				retMsg = "OCSP 검증인가가 된지 않은 인증서입니다.";
			}
		} catch (OCSPRequestException oreqe) {
			retMsg = "OCSPRequest 정보생성에 실패했습니다.";
			ret = 501;
		} catch (OCSPResponseException orese) {
			retMsg = "OCSPResponse 정보생성에 실패했습니다.";
			ret = 502;
		} catch (TimeoutException toe) {
			retMsg = "정보를 받는 도중 타임아웃되었습니다.";
			ret = 503;
		} catch (UnInitializedInputException uiie) {
			retMsg = "인증기관 ARL을 가져올수 없습니다.";
			ret = 504;
		} catch (IOException ioe) {
			retMsg = "IO오류가 발생했습니다.";
			ret = 505;
		} catch (NotValidCertException nvce) {
			retMsg = "유효하지 않은 인증기관 인증서 입니다.";
			ret = 507;
		} catch (Exception e) {
			e.printStackTrace();
			retMsg = "알수없는 오류가 발생했습니다.";
			ret = 506;
		}

		// OCSP검증시 정상이 아닌 경우 리턴
		if (ret != 0)
			return ret;

		try {
			// 유넷서명검증 필수
			ret = unet.unetVerify(req, false);
		} catch (UnInitializedInputException uie) {
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		} catch (MalFormedMessageException mme) {
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		} catch (RevokedCertException rce) {
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		} catch (NotValidCertException nve) {
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		} catch (ValidateException ve) {
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		} catch (Base64Exception be) {
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		} catch (UnsupportedEncodingException uee) {
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		} catch (VerifyException ve) {
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		} catch (Exception e) {
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}

		//전자서명 검증 결과 처리
		if (ret != 0) {
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		} else {
			retMsg = "인증서 및 전자서명 검증 통과했습니다.";
			return 0;
		}

	}

	/**
	 * 본인확인을 수행하는 메소드이다. 옵션값 0으로 identify를 호출한다.
	 * @param req 클라이언트가 요청 전송한 request 객체
	 * @param unet UnetSession객체. 난수값을 이 객체에서 얻는다.
	 * @param id 본인확인에 필요한 클라이언트의 주요 정보. 보통 주민번호.
	 * @return int 결과값.
	 */
	public int identify(HttpServletRequest req, UnetSession unet, String id) {
		// Option 0 is also what doBothByOCSP() and doBothByOCSP2() use for identification.
		return identify(req, unet, id, 0);
	}

	public int identify(HttpServletRequest req, UnetSession unet, String id,
			int opt) {
		String random = null;
		String svrCert = null;
		String privkey = null;
		String passwd = null;
		String userCert = null;

		// 본인확인에 필요한 값 조회 중 예외 발생 시 204 리턴.
		try {
			// Any exception while reading these values, including a null unet or req, returns 204
			// without contacting the server.
			random = unet.getParameter("tn_encrandom");
			svrCert = UnetHandShaker.getSignSvrCert();
			privkey = UnetHandShaker.getSignSvrPrivKey();
			passwd = UnetHandShaker.getSignSvrPassword();
			userCert = req.getParameter("tn_signcert");
		} catch (Exception e) {
			retMsg = "본인 확인중 예외가 발생했습니다.";
			return 204;
		}
		// 실제 본인확인 수행
		return identify(svrCert, privkey, passwd, userCert, random, id, opt);
	}

	/**
	 * 인증서버에 본인확인을 요청하는 메소드이다.
	 * 인증서버가 돌려준 결과코드를 반환하며, 결과 메시지는 getReturnMsg()로 얻는다.
	 * @param sSignSvrCert 이용기관 인증서.
	 * @param sSignPrivKey 이용기관 개인키.
	 * @param sPwd  이용기관 개인키 비밀번호.
	 * @param sUserCert 클라이언트 측 사용자의 인증서.
	 * @param sRandom 난수값.
	 * @param sId  사용자의 주민번호 값
	 * @param opt  본인 확인시 사용할 옵션값.
	 * @return int 결과값.
	 */
	public int identify(String sSignSvrCert, String sSignPrivKey, String sPwd,
			String sUserCert, String sRandom, String sId, int opt) {
		// A null or empty sId returns 200 before any AuthSession is created.
		if (sId == null || sId.length() == 0) {
			retMsg = "주민번호가 널이거나 제로사이즈입니다.";
			return 200;
		}
		AuthSession authSS = null;
		try {
			// 본인확인 인증서버 주소와 포트
			authSS = new AuthSession("203.0.113.10", 7002, sSignSvrCert,
					sSignPrivKey, sPwd);
			boolean bRet = false;
			// A null sUserCert throws NullPointerException here and ends as 204. getBytes() uses
			// the platform default charset.
			bRet = authSS.checkUserIdentity2(sUserCert.getBytes(), sId, sRandom);
			// 리턴이 나오지 않고 에러가 발생하면 그냥 예외로 넘어가도록 한다.
			if (bRet) {
				ReturnMSG ret = authSS.getResult();
				retMsg = ret.returnMessage;
				// The code and message come from getResult() whether bRet is true or false. A
				// returnCode that is not a decimal integer throws NumberFormatException, which the
				// catch below turns into 204.
				return Integer.parseInt(ret.returnCode);
			} // 본인확인 결과 FALSE
			else {
				ReturnMSG ret = authSS.getResult();
				retMsg = ret.returnMessage;
				return Integer.parseInt(ret.returnCode);
			}
		} catch (Exception e) {
			// Connection, request and parsing failures all collapse to 204, the same code used
			// when reading the input values fails.
			retMsg = "본인 확인중 예외가 발생했습니다.";
			return 204;
		}
	}

	/**
	 * 마지막 처리 결과 관련 메시지를 반환한다.
	 * @return String 처리 결과 관련 메시지
	 */
	public String getReturnMsg() {
		// Returns null if no method has run yet on this instance.
		return retMsg;
	}

	/**
	 * 본인확인을 수행하고, 그 결과가 1000이면 전자서명 검증도 수행한다.
	 * @param req 사용자 전자서명 메시지
	 * @param unet UnetSession객체
	 * @param id 클라이언트 측 본인확인 관련 키
	 * @param opt 본인확인 옵션값
	 * @return int 성공이면 리턴 값이 0임, 나머지는 오류코드임
	 */
	public int doBoth(HttpServletRequest req, UnetSession unet, String id,
			int opt) {
		int ret = identify(req, unet, id, opt);
		// Only 1000 from identify() leads on to signature verification. A result of 0 counts as
		// overall success without verifying the signature, and any other identify() result is
		// returned as is. Identity and signature codes therefore share one return space.
		if (ret == 0 || ret == 1000) {
			if (ret == 1000) {
				ret = verify(req, unet);
				if (ret != 0) {
					// 전자서명 검증 실패
					return ret;
				}
			}
		} else {
			// 본인 확인 실패
			return ret;
		}
		return 0;
	}

	public int doBothByOCSP(HttpServletRequest req, UnetSession unet,
			String id) {
		// Same flow as doBoth(), with option 0 and OCSP-backed signature verification run only
		// when identify() returns 1000.
		int ret = identify(req, unet, id);
		if (ret == 0 || ret == 1000) {
			if (ret == 1000) {
				ret = verifyByOCSP(req, unet);
				if (ret != 0) {
					// 전자서명 검증 실패
					return ret;
				}
			}
		} else {
			// 본인 확인 실패
			return ret;
		}
		return 0;
	}

	public int doBothByOCSP2(HttpServletRequest req, UnetSession unet,
			String id, String sCrlFileDir) {
		// Same as doBothByOCSP(), with sCrlFileDir passed to verifyByOCSP2().
		int ret = identify(req, unet, id);
		if (ret == 0 || ret == 1000) {
			if (ret == 1000) {
				ret = verifyByOCSP2(req, unet, sCrlFileDir);
				if (ret != 0) {
					// 전자서명 검증 실패
					return ret;
				}
			}
		} else {
			// 본인 확인 실패
			return ret;
		}
		return 0;
	}
}
