package telrenor.trustnet.except;

/**
 * 인증서로 식별이 불가능 시 발생하는 예외 클래스
 *
 */
public class UnableIdentifyException extends Exception {
	
	/**
	 * Both constructors set this to 104, so the 0 initialiser never remains.
	 */
	public int errCode = 0;

	public UnableIdentifyException() {
		super();
		this.errCode = 104;
	}

	public UnableIdentifyException(String msg) {
		super(msg);
		this.errCode = 104;	
	}

}
