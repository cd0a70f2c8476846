package telrenor.trustnet.except;

/**
 *  PKCS 7 메시지 생성 중 발생하는 예외 클래스
 *
 */
public class PKCS7Exception extends Exception {
	/**
	 * Checked exception; callers must catch or declare it, and no cause is kept.
	 */
	public PKCS7Exception() {
		super();
	}	
	public PKCS7Exception(String msg) {
		super(msg);
	}
}
