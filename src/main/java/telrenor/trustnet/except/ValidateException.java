package telrenor.trustnet.except;

/**
 *  검증 과정 중 발생하는 예외 클래스
 *
 */
public class ValidateException extends Exception {
	/**
	 * Checked exception; callers must catch or declare it, and no cause is kept.
	 */
	public ValidateException() {
		super();
	}	
	public ValidateException(String msg) {
		super(msg);
	}
}
