package telrenor.trustnet.except;

/**
 *  인증서 속성을 가져오는 과정 중 발생하는 예외 클래스
 *
 */
public class GetAttributeException extends Exception {
	/**
	 * Checked exception; no constructor accepts a cause, so only a message travels.
	 */
	public GetAttributeException(){
		super();
	}	
	public GetAttributeException(String msg){
		super(msg);
	}
}
