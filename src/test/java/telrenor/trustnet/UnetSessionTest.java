/*
 * Tests UnetSession's form parsing in-process. parseForm splits a query into the message, the
 * tn_signvalue and the tn_nonce, and keeps no named fields of its own. A session made without a
 * key has no nonce to validate against. Enciphering with a key runs in a child JVM up to the
 * expiry gate.
 */
package telrenor.trustnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import telrenor.trustnet.app.UnetSession;
import telrenor.trustnet.except.NonceException;
import telrenor.trustnet.except.UnInitializedInputException;

/** The Unet form session. */
public class UnetSessionTest {

	@Test
	public void parseFormSplitsMessageSignValueAndNonce() throws Exception {
		UnetSession unet = new UnetSession();
		// The tn_ fields are taken out and the rest becomes the message:
		// "a=1&tn_signvalue=XYZ&tn_nonce=N" gives a=1, XYZ and N.
		unet.parseForm("a=1&tn_signvalue=XYZ&tn_nonce=N");
		assertEquals("a=1", unet.getMessage());
		assertEquals("XYZ", unet.getSignValue());
		assertEquals("N", unet.getYourTnNonce());

		// Without tn_signvalue the sign value is null, so a second parse replaces all three
		// results of the first.
		unet.parseForm("a=1&b=2&tn_nonce=M");
		assertEquals("a=1&b=2", unet.getMessage());
		assertNull(unet.getSignValue());
		assertEquals("M", unet.getYourTnNonce());
	}

	@Test
	public void parseFormKeepsNoFieldsAndNoNonceOfItsOwn() throws Exception {
		UnetSession unet = new UnetSession();
		unet.parseForm("a=1&tn_signvalue=XYZ&tn_nonce=N");
		assertNull(unet.getParameter("a"));
		assertNull(unet.getParameterValues("a"));
		// A negative index returns null rather than throwing, while an empty name throws.
		assertNull(unet.getParameterByIndex(-1));
		assertEquals(0, unet.getParameterNames().length);
		assertThrows(UnInitializedInputException.class, () -> unet.getParameter(""));
		// the session's own nonce is set only by the constructors that take a key
		assertThrows(NonceException.class, unet::validateNonce);
		// An empty form is rejected before any parsing.
		assertThrows(UnInitializedInputException.class, () -> unet.parseForm(""));
	}

	@Test
	public void encipherReachesTheGate() throws Exception {
		ChildJvm.gate("UnetSession.encipher");
	}
}
