/*
 * Encrypts the rendered body of a JSP custom tag and writes it to the page as a script block that
 * the browser decrypts. The key comes from the "tn_key" attribute of an existing HTTP session, and
 * any failure becomes a JspException.
 */
package telrenor.trustnet.app;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class UnetTagEncode extends BodyTagSupport
{
	public int doAfterBody() throws JspException
	{
	    BodyContent body = null;
	    String contents = null;
	    
	    String encrypt_text = null;
	    
	    try {
	        body = getBodyContent();
	        contents = body.getString();
	
			HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
		    // getSession(false) returns null when there is no session. The resulting exception is
		    // caught below and ends the page with a JspException.
		    HttpSession session = req.getSession(false);
		    
//-------------------------------------------------------------------------------------------------
// Key 값을 적용시키기 위한 부분

		    String tnKey = (String)session.getAttribute("tn_key");

		    // A missing or empty key is only logged here; processing continues and the UnetSession
		    // constructor decides whether it fails.
		    if ( tnKey == null || tnKey.length() == 0)
		    	System.out.println("UnetTagEncode => TrustNet Toolkit Encryption Error!!! tn_key is null or zero length !!!");

		    UnetSession unet = new UnetSession(tnKey);
	    	    encrypt_text = unet.unetEncode(contents);

	        // The previous out sends the script to the enclosing page rather than this tag's
	        // buffered body.
	        getPreviousOut().print(encrypt_text);
	    } catch (Exception e) {
			throw new JspException("unet tag library error :"+e.getMessage(), e);
	    } finally {
	        body.clearBody();
	    }
	
	    // SKIP_BODY ends the tag after one pass, so the body is encrypted once.
	    return SKIP_BODY;
	}
}
