package telrenor.trustnet.except;

/**
 * DS를 열 수 없을 때 발생하는 예외 클래스
 *
 */
public class UnableOpenDSException extends Exception {

	/**
	 * Checked exception; callers must catch or declare it, and no cause is kept.
	 */
	public UnableOpenDSException() {
		super();
	}

	public UnableOpenDSException(String msg) {
		super(msg);
	}
}
