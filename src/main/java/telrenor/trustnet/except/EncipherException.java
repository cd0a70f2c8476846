package telrenor.trustnet.except;

/**
 *  암호화 과정 중 발생하는 예외 클래스
 *
 */
public class EncipherException extends Exception{
	/**
	 * Checked exception; only a message is kept, never an underlying cause.
	 */
	public EncipherException()
	{
		super();
	}
	public EncipherException(String msg)
	{
		super(msg);	
	}
}
