package telrenor.trustnet.except;

/**
 *  인증서 관련된 예외 클래스
 *
 */
public class CertException extends Exception {
	/**
	 * Checked exception; no cause constructor, so wrapped failures keep only their message.
	 */
	public CertException(){
		super();
	}	
	public CertException(String msg){
		super(msg);
	}
}
