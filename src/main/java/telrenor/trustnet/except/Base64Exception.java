package telrenor.trustnet.except;

/**
 *  Base64 변환 과정 중 발생하는 예외 클래스
 *
 */
public class Base64Exception extends Exception{
	/**
	 * Checked exception; no constructor takes a cause, so only a message is carried.
	 */
	public Base64Exception()
	{
		super();
	}
	public Base64Exception(String msg)
	{
		super(msg);	
	}
}
