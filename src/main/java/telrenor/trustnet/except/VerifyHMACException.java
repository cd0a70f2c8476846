package telrenor.trustnet.except;

/**
 *   HMAC 검증 중 발생하는 예외 클래스
 *
 */
public class VerifyHMACException extends Exception{
	/**
	 * Checked exception; only a message is kept, never an underlying cause.
	 */
	public VerifyHMACException()
	{
		super();
	}
	public VerifyHMACException(String msg)
	{
		super(msg);	
	}
}
