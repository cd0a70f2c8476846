package telrenor.trustnet.except;

/**
 * 지원하지 않는 알고리즘이 전달될 때 발생하는 예외 클래스
 *
 */
public class UnsupportedAlgorithmException extends Exception {

	/**
	 * Checked exception; no cause constructor, so wrapped failures keep only their message.
	 */
	public UnsupportedAlgorithmException() {
		super();
	}

	public UnsupportedAlgorithmException(String msg) {
		super(msg);
	}
}
