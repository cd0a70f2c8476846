/*
 * Encrypts the tag's body text with a key taken from the session attribute "encsymm", or else from
 * the request parameter "ENCSYMM", and prints the ciphertext in place of the body.
 */
package telrenor.trustnet.app;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TelrenorTagEncode extends BodyTagSupport {

	private String type = null;

	public void setType(String type) {
		this.type = type;
	}

	public int doAfterBody() throws JspException{
		BodyContent body = null;
		String contents = null;
		String encrypt_text = null;

		try{
			body = getBodyContent();
			contents = body.getString();
			HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
			// Passing false keeps an existing session only and never creates one, so encSymm stays
			// null when there is no session.
			HttpSession session = req.getSession(false);
			String encSymm = (session == null) ? null : (String)session.getAttribute("encsymm");

			if (encSymm == null || encSymm.length() ==0) {
				encSymm = req.getParameter("ENCSYMM");
			}

			// Only logs; encoding still runs with the null or empty value.
			if (encSymm == null || encSymm.length() ==0) {
				System.out.println("TelrenorTagEncode => TrustNet Toolkit Encryption Error!!! encsymm is null or zero length !!!");
			}

			TelrenorSession ss = new TelrenorSession();

			encrypt_text = ss.TelrenorEncode(encSymm,contents);
			// Writes to the enclosing writer, not the body buffer.
			getPreviousOut().print(encrypt_text);
		}catch(Exception e){
			throw new JspException("telrenor tag library error :" + e.getMessage(), e);
		} finally{
			body.clearBody();
		}
		// Ends after one pass over the body.
		return SKIP_BODY;
	}
}
