package telrenor.trustnet.except;

/**
 *  서명 과정 중 발생하는 예외 클래스
 *
 */
public class SignException extends Exception {
	/**
	 * Checked exception; no constructor accepts a cause, so only a message travels.
	 */
	public SignException() {
		super();
	}	
	public SignException(String msg) {
		super(msg);
	}
}
