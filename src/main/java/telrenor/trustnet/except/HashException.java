package telrenor.trustnet.except;

/**
 *   해쉬 과정 중 발생하는 예외 클래스
 * 
 *
 */
public class HashException extends Exception{
	/**
	 * Checked exception; only a message is kept, never an underlying cause.
	 */
	public HashException()
	{
		super();
	}
	public HashException(String msg)
	{
		super(msg);	
	}
}
