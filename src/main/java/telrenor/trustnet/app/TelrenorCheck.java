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
 * 인증서 및 전자서명을 검증할 때 TelrenorClient,TelrenorSession 대신에 잘 조합해서 간편하게
 * 사용할 수 있도록 구성된 클래스
 *
 */
public class TelrenorCheck {

	String retMsg = null;

	/**
	 * 라이브러리 로딩한 TelrenorSession과 사용자 요청시 정보가 포함된 HttpServletRequest
	 * 클래스를 받아 이를 자동으로 파싱해서 검증한다. 이때, OCSP를 지원하지 않는 것으로 검증한다(일반검증수행).
	 * @param req : HttpServletRequest - 사용자 요청시 정보
	 * @param SS : TelrenorSession - 라이브러리를 로딩한 TelrenorSession 클래스
	 * @return int - 성공시 0, 실패시 다른 고유번호(100~109)를 리턴해준다.
	 */
	public int verify(HttpServletRequest req, TelrenorSession SS)
	{
		int ret = -1;

		try{
		ret = SS.TelrenorVerify(req,true);
		}
		catch(UnInitializedInputException uie)
		{
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		}
		catch(MalFormedMessageException mme)
		{
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		}
		catch(RevokedCertException rce)
		{
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		}
		catch(NotValidCertException nve)
		{
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		}
		catch(ValidateException ve)
		{
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		}
		catch(Base64Exception be)
		{
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		}
		catch(UnsupportedEncodingException uee)
		{
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		}
		catch(VerifyException ve)
		{
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		}
		catch(Exception e)
		{
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}
		if(ret != 0){
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		}

		retMsg = "인증서 및 전자서명 검증 통과했습니다.";
		return 0;

	}

	/**
	 * 사용자 서명메시지, 서명값, 서명인증서를 받아 새 TelrenorSession으로 이를 검증한다.
	 * @param sMsg : String - 사용자 원문
	 * @param sSignValue : String - 사용자 전자서명값
	 * @param sCert : String - 서명 인증서
	 * @param bFlag : boolean - TelrenorSession.TelrenorVerify에 그대로 전달되는 플래그
	 * @return int - 성공시 0, 실패시 다른 고유번호(100~109)를 리턴해준다.
	 */
	public int verify(String sMsg, String sSignValue, String sCert, boolean bFlag)
	{
		int ret = -1;

		try{
			TelrenorSession SS = new TelrenorSession();
			ret = SS.TelrenorVerify(sMsg,sSignValue,sCert,bFlag);
		}
		catch(UnInitializedInputException uie)
		{
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		}
		catch(MalFormedMessageException mme)
		{
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		}
		catch(RevokedCertException rce)
		{
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		}
		catch(NotValidCertException nve)
		{
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		}
		catch(ValidateException ve)
		{
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		}
		catch(Base64Exception be)
		{
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		}
		catch(UnsupportedEncodingException uee)
		{
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		}
		catch(VerifyException ve)
		{
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		}
		catch(Exception e)
		{
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}
		if(ret != 0)
		{
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		}

		retMsg = "인증서 및 전자서명 검증 통과했습니다.";
		return 0;

	}

	/**
	 * 라이브러리 로딩한 TelrenorSession과 사용자 요청시 정보가 포함된 HttpServletRequest
	 * 클래스를 받아 이를 자동으로 파싱해서 검증한다. 이때, OCSP를 지원하는 것으로 검증한다(OCSP 검증수행).
	 * @param req : HttpServletRequest - 사용자 요청시 정보
	 * @param SS : TelrenorSession - 라이브러리를 로딩한 TelrenorSession 클래스
	 * @return int - 성공시 0, 실패시 OCSP 검증 결과값 또는 다른 고유번호(100~109, 501~507)를 리턴해준다.
	 */
	public int verifyByOCSP(HttpServletRequest req, TelrenorSession SS)
	{
		int ret = -1;

		String signcert = req.getParameter("SIGNCERT");
		String signSvrCert = SS.TelrenorGetSignSvrCert();
		String signPrivKey = SS.TelrenorGetSignSvrPrivKey();
		String passwd = SS.TelrenorGetSignSvrPasswd();

		try{
			OCSPSession ocsp = new OCSPSession();

			ret = ocsp.verifyByOCSP(signcert, signSvrCert, signPrivKey, passwd);

			if(ret == 1)
			{
				retMsg = "폐기된 인증서입니다.";
			}
			else
			if(ret == 2)
			{
				retMsg = "OCSP로 확인할 수 없는 인증서입니다.";
			}
			else
			if(ret == 5)
			{
				retMsg = "OCSP 검증인가가 된지 않은 인증서입니다.";
			}
		}catch(OCSPRequestException oreqe) {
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
		}
		catch (NotValidCertException nvce)
		{
			retMsg = "유효하지 않은 인증기관 인증서 입니다.";
			ret = 507;
		}
		catch (Exception e) {
			e.printStackTrace();
			retMsg = "알수없는 오류가 발생했습니다.";
			ret = 506;
		}

		if(ret != 0)
		{
			return ret;
		}

		try{
			ret = SS.TelrenorVerify(req,false);
		}
		catch(UnInitializedInputException uie)
		{
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		}
		catch(MalFormedMessageException mme)
		{
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		}
		catch(RevokedCertException rce)
		{
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		}
		catch(NotValidCertException nve)
		{
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		}
		catch(ValidateException ve)
		{
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		}
		catch(Base64Exception be)
		{
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		}
		catch(UnsupportedEncodingException uee)
		{
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		}
		catch(VerifyException ve)
		{
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		}
		catch(Exception e)
		{
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}
		if(ret != 0)
		{
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		}

		retMsg = "인증서 및 전자서명 검증 통과했습니다.";
		return 0;

	}

	/**
	 * 라이브러리 로딩한 TelrenorSession과 사용자 요청시 정보가 포함된 HttpServletRequest
	 * 클래스를 받아 이를 자동으로 파싱해서 검증한다. 이때, OCSP를 지원하는 것으로 검증한다(OCSP 검증수행).
	 * @param req : HttpServletRequest - 사용자 요청시 정보
	 * @param SS : TelrenorSession - 라이브러리를 로딩한 TelrenorSession 클래스
	 * @param sCrlFileDir : CRL 파일이 있는 디렉토리 명
	 * @return int - 성공시 0, 실패시 OCSP 검증 결과값 또는 다른 고유번호(100~109, 501~507)를 리턴해준다.
	 */
	public int verifyByOCSP2(HttpServletRequest req, TelrenorSession SS, String sCrlFileDir)
	{
		int ret = -1;

		String signcert = req.getParameter("SIGNCERT");
		String signSvrCert = SS.TelrenorGetSignSvrCert();
		String signPrivKey = SS.TelrenorGetSignSvrPrivKey();
		String passwd = SS.TelrenorGetSignSvrPasswd();

		try{
			OCSPSession ocsp = new OCSPSession();

			ret = ocsp.verifyByOCSP2(signcert, signSvrCert, signPrivKey, passwd, sCrlFileDir);

			if(ret == 1)
			{
				retMsg = "폐기된 인증서입니다.";
			}
			else
			if(ret == 2)
			{
				retMsg = "OCSP로 확인할 수 없는 인증서입니다.";
			}
			else
			if(ret == 5)
			{
				retMsg = "OCSP 검증인가가 된지 않은 인증서입니다.";
			}
		}catch(OCSPRequestException oreqe) {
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
		}
		catch (NotValidCertException nvce)
		{
			retMsg = "유효하지 않은 인증기관 인증서 입니다.";
			ret = 507;
		}
		catch (Exception e) {
			e.printStackTrace();
			retMsg = "알수없는 오류가 발생했습니다.";
			ret = 506;
		}

		if(ret != 0)
		{
			return ret;
		}

		try{
			ret = SS.TelrenorVerify(req,false);
		}
		catch(UnInitializedInputException uie)
		{
			retMsg = "인증서 및 전자서명 검증에 필요한 파라미터값 중 하나 이상이 없습니다.";
			return 100;
		}
		catch(MalFormedMessageException mme)
		{
			retMsg = "전자서명 검증할 원문이 없습니다.";
			return 101;
		}
		catch(RevokedCertException rce)
		{
			retMsg = "인증서가 폐지된 인증서입니다.";
			return 102;
		}
		catch(NotValidCertException nve)
		{
			retMsg = "유효한 인증서가 아닙니다.";
			return 103;
		}
		catch(ValidateException ve)
		{
			retMsg = "인증서 검증에 실패했습니다.";
			return 104;
		}
		catch(Base64Exception be)
		{
			retMsg = "Base64 인코딩 에러가 발생했습니다.";
			return 105;
		}
		catch(UnsupportedEncodingException uee)
		{
			retMsg = "UnsupportedEncoding 에러가 발생했습니다.";
			return 106;
		}
		catch(VerifyException ve)
		{
			retMsg = "전자서명 검증에 실패했습니다.";
			return 107;
		}
		catch(Exception e)
		{
			retMsg = "예외사항이 발생했습니다.";
			return 108;
		}
		if(ret != 0)
		{
			retMsg = "인증서 및 전자서명 검증 실패했습니다.";
			return 109;
		}

		retMsg = "인증서 및 전자서명 검증 통과했습니다.";
		return 0;

	}

	/**
	 * 라이브러리 로딩한 TelrenorSession과 사용자 요청시 정보가 포함된 HttpServletRequest
	 * 클래스를 받아 이를 자동으로 파싱해서 이를 사용자 주민번호와 비교해서 일치여부를 파악한다.<br>
	 * - 사용자 주민번호, 서명인증서, 랜덤값을 기관인증 서버에 보낸다. <br>
	 * - 기관인증 서버에서 사용자 주민번호와 사용자 인증서 주민번호를 비교해서 값이 같은지 파악한다.<br>
	 * @param req : HttpServletRequest - 사용자 요청시 정보
	 * @param SS : TelrenorSession - 라이브러리를 로딩한 TelrenorSession 클래스
	 * @param id - 사용자 주민번호
	 * @return int - 성공시 1000, 실패시 다른 고유번호를 리턴해준다.
	 */
	public int identify(HttpServletRequest req, TelrenorSession SS, String id) {
		return identify(req, SS, id, 0);
	}

	/**
	 * 라이브러리 로딩한 TelrenorSession과 사용자 요청시 정보가 포함된 HttpServletRequest
	 * 클래스를 받아 이를 자동으로 파싱해서 이를 사용자 주민번호와 비교해서 일치여부를 파악한다.<br>
	 * - 사용자 주민번호, 서명인증서, 랜덤값을 기관인증 서버에 보낸다. <br>
	 * - 기관인증 서버에서 사용자 주민번호와 사용자 인증서 주민번호를 비교해서 값이 같은지 파악한다.<br>
	 * @param req : HttpServletRequest - 사용자 요청시 정보
	 * @param SS : TelrenorSession - 라이브러리를 로딩한 TelrenorSession 클래스
	 * @param id - 사용자 주민번호
	 * @param opt - 옵션 값
	 * @return int - 성공시 1000, 실패시 다른 고유번호를 리턴해준다.
	 */
	public int identify(HttpServletRequest req, TelrenorSession SS, String id, int opt)
	{
		String random = null;
		String svrCert = null;
		String privkey = null;
		String passwd = null;
		String userCert = null;

		try{
			random = SS.getParameter("encrandom");
			svrCert = SS.TelrenorGetSignSvrCert();
			privkey = SS.TelrenorGetSignSvrPrivKey();
			passwd = SS.TelrenorGetSignSvrPasswd();
			userCert = req.getParameter("SIGNCERT");
		} catch (Exception e) {
			retMsg = "본인 확인중 예외가 발생했습니다.";
			return 204;
		}
		return identify(svrCert, privkey, passwd, userCert, random, id, opt);
	}

	/**
	 * 기관용 인증서 정보와 사용자 인증서, 랜덤값, 주민번호를 기관인증 서버에 보내
	 * 본인 여부를 확인한다.
	 * @param sSignSvrCert : String - 기관용 인증서
	 * @param sSignPrivKey : String - 기관용 인증서 개인키
	 * @param sPwd : String - 기관용 인증서 패스워드
	 * @param sUserCert : String - 사용자 인증서
	 * @param sRandom : String - 사용자 encrandom
	 * @param sId : String - 사용자 주민번호
	 * @param opt : int - 옵션 값
	 * @return int - 성공시 1000, 실패시 다른 고유번호를 리턴해준다.
	 */
	public int identify(String sSignSvrCert, String sSignPrivKey, String sPwd, String sUserCert, String sRandom, String sId, int opt)
	{
		if (sId == null || sId.length() == 0) {
			retMsg = "주민번호가 널이거나 제로사이즈입니다.";
			return 200;
		}

		AuthSession authSS = null;
		try{
			authSS = new AuthSession("203.0.113.10", 7002, sSignSvrCert, sSignPrivKey, sPwd);

			boolean bRet = false;

			bRet = authSS.checkUserIdentity2(sUserCert.getBytes(),sId,sRandom);

			if(bRet)
			{
				ReturnMSG ret = authSS.getResult();
				retMsg = ret.returnMessage;
				return Integer.parseInt(ret.returnCode);
			}
			else
			{
				ReturnMSG ret = authSS.getResult();
				retMsg = ret.returnMessage;
				return Integer.parseInt(ret.returnCode);
			}
		} catch (Exception e) {
			retMsg = "본인 확인중 예외가 발생했습니다.";
			return 204;
		}
	}

	public String getReturnMsg() {
		return retMsg;
	}

	public int doBoth(HttpServletRequest req, TelrenorSession SS, String id, int opt)
	{
		int ret = identify(req,SS,id,opt);
		if(ret == 0 || ret == 1000){}
		else
		{
			return ret;
		}
		ret = verify(req,SS);
		if(ret != 0) return ret;
		return 0;
	}

	public int doBothByOCSP(HttpServletRequest req, TelrenorSession SS, String id)
	{
		int ret = identify(req,SS,id);
		if(ret == 0 || ret == 1000){}
		else
		{
			return ret;
		}
		ret = verifyByOCSP(req,SS);
		if(ret != 0) return ret;
		return 0;
	}

	public int doBothByOCSP2(HttpServletRequest req, TelrenorSession SS, String id, String sCrlFileDir)
	{
		int ret = identify(req,SS,id);
		if(ret == 0 || ret == 1000){}
		else
		{
			return ret;
		}
		ret = verifyByOCSP2(req,SS,sCrlFileDir);
		if(ret != 0) return ret;
		return 0;
	}
}
