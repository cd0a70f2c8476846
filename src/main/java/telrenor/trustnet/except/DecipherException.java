package telrenor.trustnet.except;

/**
 *  복호화 과정 중 발생하는 예외 클래스
 *
 */
public class DecipherException extends Exception{
	/**
	 * Checked exception; callers must catch or declare it, and no cause is kept.
	 */
	public DecipherException()
	{
		super();
	}
	public DecipherException(String msg)
	{
		super(msg);	
	}
}
