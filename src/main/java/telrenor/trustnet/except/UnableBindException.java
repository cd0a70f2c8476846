package telrenor.trustnet.except;

/**
 * 바인드 할 수 없을 때 발생하는 예외 클래스
 *
 */
public class UnableBindException extends Exception {

	/**
	 * Checked exception; no cause constructor, so wrapped failures keep only their message.
	 */
	public UnableBindException() {
		super();
	}

	public UnableBindException(String msg) {
		super(msg);
	}
}
