package telrenor.trustnet.except;

/**
 * 개인 키의 비밀번호가 틀린 경우 발생하는 예외 클래스
 *
 */
public class WrongPasswordException extends Exception {

	/**
	 * Checked exception; callers must catch or declare it, and no cause is kept.
	 */
	public WrongPasswordException() {
		super();
	}

	public WrongPasswordException(String msg) {
		super(msg);
	}
}
