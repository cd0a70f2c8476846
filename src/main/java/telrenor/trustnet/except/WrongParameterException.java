package telrenor.trustnet.except;

/**
 * 인자 값이 잘못된 경우 발생하는 예외 클래스
 *
 */
public class WrongParameterException extends Exception {

	/**
	 * Checked exception; no cause constructor, so wrapped failures keep only their message.
	 */
	public WrongParameterException() {
		super();
	}

	public WrongParameterException(String msg) {
		super(msg);
	}
}
