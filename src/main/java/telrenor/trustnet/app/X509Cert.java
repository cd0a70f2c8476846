package telrenor.trustnet.app;

import telrenor.trustnet.jni.JniLibrary;

/**
*
* 사용자 TRUSTNET 인증서를 관리하는 클래스
* X.509 형식의 TRUSTNET 사용자 인증서로부터 서명알고리즘, 일련번호, 발급자, 유효기간, 주체, 사용자 공개키 추출, 서명값 추출, 인증서 종류, CRL 배포지점 추출, VID 추출, VID기반 본인확인에 필요한 R값 추출, VID기반 본인확인
* 
* assert 사용자가 직접 X509 인증서의 문자열을 넣을 수 도 있다.
*/
public final class X509Cert {

	/*
	 * TRUSTNET 인증서 변수
	 */
	private String _X509Cert = "";

	/**
	 * 생성자 사용자 TRUSTNET 인증서의 문자열형태를 매개변수가 인자로 입력받는다.
	 * 
	 * @param Cert
	 *            사용자 TRUSTNET 인증서의 문자열 표현
	 */
	public X509Cert(String Cert) {
		_X509Cert = Cert;
	}

	/**
	 * 기본 생성자, 빈 인증서로 초기화한다.
	 */
	public X509Cert() {
		_X509Cert = "";
	}

	/**
	 * PKCS#7 SignedData 형태로부터 인증서를 추출하여 설정한다
	 * 
	 * @param PKCS7Data
	 *            PKCS#7 SignedData 형태, Attached 형태
	 * @return 0:정상, 0이외의 값은 에러코드
	 * 
	 */
	public int SetCertPKCS7SignedData(String PKCS7Data) {
		String Cert = "";
		PKCS7Session pkcs7 = new PKCS7Session();
		try {
			Cert = pkcs7.OpenPKCS7SignedDataCert(PKCS7Data);
		} catch (Exception e) {
			return -1;
		}
		_X509Cert = Cert;

		return 0;
	}

	/**
	 * 사용자 X.509 인증서의 주체 필드를 추출
	 * 
	 * @return 사용자 인증서의 주체 필드, 추출되지 않으면 null
	 */
	public String GetSubjectDN() {
		if (_X509Cert.length() == 0)
			return null;

		byte[] bDN = JniLibrary.getInstance().GetSubjectDNPEM(_X509Cert);

		if (bDN.length == 0)
			return null;

		return new String(bDN);
	}

	/**
	 * 사용자 X.509 인증서의 발급자(issuer)필드를 추출
	 * 
	 * @return 사용자 인증서의 발급자 필드
	 */
	public String GetIssuerDN() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetIssuerDN(_X509Cert);

	}

	/**
	 * 사용자 X.509 인증서의 GetNotAfter(유효기간의 만료일자) 필드를 반환
	 * 
	 * @return 사용자 인증서의 GetNotAfter(유효기간의 만료일자) 필드
	 */
	public String GetNotAfter() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetNotAfter(_X509Cert);

	}

	/**
	 * 사용자 X.509 인증서의 GetNotBefore(유효기간의 시작일자) 필드를 반환
	 * 
	 * @return 사용자 인증서의 GetNotBefore(유효기간의 시작일자) 필드
	 */
	public String GetNotBefore() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetNotBefore(_X509Cert);

	}

	/**
	 * 사용자 X.509 인증서의 version 필드를 반환
	 * 
	 * @return 사용자 인증서의 version 필드
	 */
	public int GetVersion() {
		if (_X509Cert.length() == 0)
			return -1;

		return JniLibrary.getInstance().GetCertVersion(_X509Cert);

	}

	/**
	 * 사용자 X.509 인증서의 일련번호 필드를 추출
	 * 
	 * @return 일련번호
	 */
	public String GetSerialNumber() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetSerialNumberPEM(_X509Cert);

	}

	/**
	 * 사용자 X.509 인증서의 지정된 서명알고리즘을 반환
	 * 
	 * @return 서명알고리즘
	 */
	public String GetSignAlgorithm() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetSignAlgorithm(_X509Cert);

	}

	/**
	 * 공개키 알고리즘을 반환
	 * 
	 * @return 공개키 알고리즘
	 */
	public String GetPublicAlgorithm() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetPublicAlgorithm(_X509Cert);

	}

	/**
	 * X.509 인증서에 포함된 공개키를 추출
	 * 
	 * @return 공개키
	 */
	public String GetPublicKey() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetPublicKey(_X509Cert);

	}

	/**
	 * 사용자 X509 인증서의 서명값을 추출
	 * 
	 * @return 서명값
	 */
	public String GetSignature() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetSignature(_X509Cert);
	}

	/**
	 * X.509 인증서의 종류를 반환한다<br>
	 * 
	 * @return 인증서 종류, 인증서가 비어 있으면 <code>-1</code>
	 */
	public int GetCertType() {
		if (_X509Cert.length() == 0)
			return -1;

		return JniLibrary.getInstance().GetCertType(_X509Cert);

	}

	/**
	 * 해당 인증서의 CRL 배포지점 추출
	 * 
	 * @return CRL 배포지점 String
	 */
	public String GetCRLDP() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetCRLDN(_X509Cert);

	}

	/**
	 * 사용자 X.509 인증서의 vid를 추출
	 * 
	 * @return vid
	 */
	public String GetVID() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetVID(_X509Cert);

	}

	/**
	 * 해당 하는 인증서의 정책을 반환
	 * 
	 * @return Policy
	 */
	public String GetPolicy() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetPolicy(_X509Cert);
	}

	/**
	 * 사용자 VID를 이용한 본인확인
	 * 
	 * @param rValue
	 *            R Value
	 * @param id
	 *            주민등록번호
	 * @return 0 (일치), 입력값이 비어 있으면 -1, 그 외는 라이브러리의 결과 코드
	 */
	public int VerifyVID(String rValue, String id) {
		if (_X509Cert.length() == 0 || rValue == null || rValue.length() == 0
				|| id == null || id.length() == 0)
			return -1;

		return JniLibrary.getInstance().VerifyVID(rValue, id, _X509Cert);

	}

	/**
	 * VID 기반 본인확인을 위한 R Value 추출
	 * 
	 * @param privkey
	 *            개인키
	 * @param passwd
	 *            개인키의 비밀번호
	 * @return R Value, 입력값이 비어 있으면 null
	 */
	public String GetRvalue(String privkey, String passwd) {

		if ((privkey == null) || (privkey.length() == 0) || (passwd == null)
				|| (passwd.length() == 0))
			return null;
		return JniLibrary.getInstance().GetRvalue(privkey, passwd);
	}

	/**
	 * AuthorityKeyID 를 추출한다.
	 * 
	 * @return AuthorityKeyID
	 */
	public String GetAuthorityKeyID() {
		if (_X509Cert.length() == 0)
			return null;

		return JniLibrary.getInstance().GetAuthorityKeyID(_X509Cert);
	}
}
