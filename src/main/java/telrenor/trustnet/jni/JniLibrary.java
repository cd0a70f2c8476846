/*
 * Bridges Java callers to a native cryptography and certificate library. A static initializer runs
 * once, when the class is first used: it checks a fixed expiry cutoff and then loads the shared
 * library. Every public method except getInstance is a native declaration whose body lives in that
 * library. The native methods are instance methods and the constructor is private, so callers get
 * the one shared instance from getInstance before calling any of them. Certificates go in as PEM
 * strings or DER byte arrays, keys and data mostly as byte arrays, and the validity checks report
 * failure through the declared NotValidCertException and RevokedCertException.
 */
package telrenor.trustnet.jni;

import java.util.Calendar;

import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.RevokedCertException;

/**
 *  JNI Library
 *  해당 클래스는 네이티브 함수를 호출하는 역할을 한다.
 *
 */
public final class JniLibrary {

	/**
	 * 자바 툴킷 인증 버전 명시
	 */
	private final String javatoolkit_auth_version = "4.5.0.4";

	static {
		// The try wraps both the expiry check and the load, so any failure here is printed instead
		// of propagated; class initialization still completes, and a missing library shows up only
		// when a native method is first called, as an UnsatisfiedLinkError.
		try {
			// 사용 기간을 2008/3/31까지로 제한한다. (Calendar의 월은 0부터 시작)
			Calendar local = Calendar.getInstance();
			// Both calendars start at the current moment, and set changes only year, month and day
			// on expire, so expire keeps the time of day of initialization; since local was read a
			// moment earlier, local.after(expire) stays false throughout the cutoff day itself and
			// turns true only from the next day on.
			Calendar expire = Calendar.getInstance();
			expire.set(2008, 2, 31);

			// Once the cutoff has passed, System.exit(1) ends the whole JVM, not just this class,
			// so loadLibrary below is never reached and no native method can run.
			if (local.after(expire)) {
				System.out.println("---------------- !! Expired JavaToolkit !!  ---------------- ");
				System.out.println();
				System.out.println("   Your JavaToolkit has expired. Please Contact To support engineer ");
				System.out.println();
				System.out.println("------------------------------------------------------------ ");
				System.exit(1);
			}

			// Resolves the platform file for the name JniTrustNet on java.library.path, for
			// example libJniTrustNet.so on Linux or JniTrustNet.dll on Windows; every native
			// method below depends on this load succeeding.
			System.loadLibrary("JniTrustNet");
		} catch (Exception e) {
			System.out.println(" Exception >> Failure loading library!");
			e.printStackTrace();
		} catch (Error err) {
			// UnsatisfiedLinkError, which loadLibrary throws when the library cannot be found or
			// linked, lands in this branch because it is an Error.
			System.out.println(" Error >> Failure loading shared library");
			err.printStackTrace();
		} catch (Throwable t) {
			// Reached only by a Throwable that is neither an Exception nor an Error; unlike the
			// other two branches it prints no stack trace.
			System.out.println(" Throwable >> Failure loading shared library.. throwable!");
		}
	}

	/**
	 * Native declarations are bound to library symbols by JNI naming, so renaming a method,
	 * changing its parameter types or moving this class to another package breaks the link and
	 * raises UnsatisfiedLinkError at call time.
	 */
	public native byte[] PubKeyEncrypt(String cert, byte[] data);

	public native boolean PubKeyVerify(String hashAlgorithm, String cert, byte[] data, byte[] signValue);

	public native byte[] PrvKeyPWCheck(String prv_key, String pwd);

	public native byte[] PrvKeySign(String hashAlgorithm, byte[] privKey, byte[] data);

	public native byte[] PrvKeyDecrypt(byte[] privKey, byte[] data);

	public native byte[] PrvKeySignFile(String hashAlgorithm, byte[] privKey, byte[] fileName);

	public native int PubKeyVerifyFile(String hashAlgorithm, String cert, byte[] fileName, byte[] signValue);

	public native int EncipherFile(String algorithm, byte[] input, byte[] output, byte[] key, byte[] iv, String encSymm);

	public native int DecipherFile(byte[] input, byte[] output, byte[] privKey);

	public native int EncipherFile2(String algorithm, byte[] input, byte[] output, byte[] key, byte[] iv);

	public native int DecipherFile2(String algorithm, byte[] input, byte[] output, byte[] key, byte[] iv);

	public native String Base64Encode(byte[] data);
	
	public native byte[] Base64Decode(String b64data);
	
	public native byte[] Cipher(int op, String algorithm, byte[] data, byte[] key, byte[] iv);
	
	public native byte[] Hash(String algorithm, byte[] data);
	
	public native byte[] RandByte(int len);

	public native byte[] GenerateHMAC(byte[] key, byte[] data);

	public native int VerifyHMAC(byte[] key, byte[] data, byte[] hmac);

	public native String PKCS12GetKey(String path, String pwd);

	public native String PKCS12GetCert(String path, String pwd);

	/**
	 * 인증서와 관계되어지는 정보들을 가져오기 위해서 사용되어지는 객체
	 */
	public native String MakeCAPubs(String caCerts);

	/**
	 * The declared checked exceptions force Java callers to handle invalid and revoked outcomes
	 * raised from native code, in addition to reading the int result.
	 */
	public native int CheckValid(String pem, String caPubs, String crl, String caCrl)
			throws NotValidCertException, RevokedCertException;
	/**
	 * Takes the same four inputs as CheckValid plus an int signTime, and declares the same two
	 * checked exceptions.
	 */
	public native int CheckValidWithSignTime(String pem, String caPubs, String crl, String caCrl,int signTime)
	throws NotValidCertException, RevokedCertException;

	
	public native byte[] GetSubjectDN(String pem);

	public native byte[] GetSubjectDNPEM(String pem);

	public native byte[] GetSubjectDNDER(byte[] der);

	public native int GetIssuer(String pem);

	public native String GetIssuerDN(String pem);

	public native String GetNotAfter(String pem);

	public native String GetNotBefore(String pem);

	public native int GetRemainDays(String pem);

	public native int GetCertVersion(String pem);

	public native String GetSerialNumberPEM(String pem);

	public native String GetSerialNumberDER(byte[] der);

	public native String GetSignAlgorithm(String pem);

	public native String GetPublicAlgorithm(String pem);

	public native String GetPublicKey(String pem);

	public native String GetSignature(String pem);

	public native int GetCertType(String pem);

	public native String GetCRLDN(String pem);

	public native String GetVID(String pem);

	public native int VerifyVID(String rValue, String id, String pem);

	public native String GetRvalue(String privKey, String pwd);

	public native String GetPolicy(String pem);
	
	public native int GetRfcProfileType(String pem);
	
	public native String GetAuthorityKeyID(String pem);

	public native byte[] MakeSignedAndEnvelopedData(String clientCert,String signAlgorithm, String privateKey, String password, byte[] message, byte[] serverCert, byte[] sessionKey, byte[] iv);

	/**
	 * PKCS7 서명 데이터를 생성하고 열기 위해서 사용되어지는 객체들
	 */
	public native byte[] MakePKCS7SignedData(String algorithm, byte[] message, String signValue, String signCert);

	public native byte[] MakePKCS7SignedDataEx(String algorithm, byte[] message, String signValue, String signCert, String crl);

	public native byte[] OpenPKCS7SignedData(String data);

	public native String OpenPKCS7SignedDataCert(String data);

	public native String OpenPKCS7SignedDataCRL(String data);

	public native String OpenPKCS7SignedDataSignValue(String data);

	/**
	 * HOST ID를 체크하기 위해서 사용되어지는 객체
	 */
	public native int CheckHostID(String HostID);

	/**
	 * 데이터를 SEED로 암복호화 할 수 있게 사용되어지는 객체
	 */
	public native byte[] EncipherSEED(byte[] data, byte[] key, byte[] iv);

	public native byte[] DecipherSEED(byte[] encData, byte[] key, byte[] iv);

	/**
	 * 데이터를 해쉬 처리하기 위해서 사용되어지는 객체
	 */
	public native byte[] HashSHA1(byte[] data);

	/**
	 * OCSP 조회를 위해서 사용되어지는 객체
	 */
	public native byte[] MakeOCSPRequest(String userCert, String svrCert, String svrKey, String password, String caCert);

	public native int VerifyOCSPResponse(byte[] response, String arl, String userCert, String svrCert,
			String svrKey, String password, String caCert);

	public native String EncryptPKCS5Data(String algorithm, String password, byte[] plainText);

	public native byte[] DecryptPKCS5Data(String algorithm, String password, String encText);

	public native boolean IsCRLTimeOut(String pem);
	
	public native int GetCrlThisUpdate(String crl);
	
	public native int GetCrlNextUpdate(String crl);
	
	public native String GetDeltaCRLDN(String crl);

	public native byte[] MakeHMAC(String algorithm, byte[] key, byte[] data);

	/**
	 * 자바툴킷의 네이티브 함수 호출 객체
	 */
	private static JniLibrary sl = null;

	/**
	 * Private, so getInstance is the only way to obtain an instance and reach the native methods.
	 */
	private JniLibrary() {

	}

	/**
	 * Synchronized on the class, so two threads making the first call cannot both see null and
	 * create two instances; the instance is built lazily on the first call and then reused, and
	 * because the static initializer has already run by then, the expiry check and library load
	 * always come before any instance exists.
	 */
	public static synchronized JniLibrary getInstance() {
		if (sl == null) {
			sl = new JniLibrary();
		}

		return sl;
	}


}
