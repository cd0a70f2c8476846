package telrenor.trustnet.except;

/**
 *   HMAC 생성 중 발생하는 예외 클래스
 *
 */
public class GenerateHMACException extends Exception{
	/**
	 * Checked exception; callers must catch or declare it, and no cause is kept.
	 */
	public GenerateHMACException()
	{
		super();
	}
	public GenerateHMACException(String msg)
	{
		super(msg);	
	}
}
