package telrenor.trustnet.except;

/**
 *  검증 과정 중 발생하는 예외 클래스
 *
 */
public class VerifyException extends Exception {
	/**
	 * Checked exception; no constructor accepts a cause, so only a message travels.
	 */
	public VerifyException() {
		super();
	}	
	public VerifyException(String msg) {
		super(msg);
	}
}
