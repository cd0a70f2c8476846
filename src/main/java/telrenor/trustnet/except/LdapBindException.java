package telrenor.trustnet.except;

/**
 *  LDAP Bind 과정중에 발생하는 예외 클래스
 *
 */
public class LdapBindException  extends Exception{
	/**
	 * Checked exception; no cause constructor, so wrapped failures keep only their message.
	 */
	public LdapBindException()
	{
		super();
	}
	public LdapBindException(String msg)
	{
		super(msg);	
	}
}
