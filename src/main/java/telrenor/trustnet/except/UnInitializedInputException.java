package telrenor.trustnet.except;

/**
 * 제대로 초기화가 되지 않은 값을 전달받을 때 발생하는 예외 클래스
 *
 */
public class UnInitializedInputException extends Exception {

	/**
	 * Checked exception; only a message is kept, never an underlying cause.
	 */
	public UnInitializedInputException() {
		super();
	}
	
	public UnInitializedInputException(String msg) {
		super(msg);
	}
}
