/*
 * Runs each page of src/test/webapp in its own child JVM with embedded Tomcat, and the signature
 * checks and the server session in child JVMs; each is expected to reach the expiry gate.
 * In-process, it checks what identify returns for a missing ID or random, what verify returns with
 * no session, and that a writer with no key is rejected.
 */
package telrenor.trustnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import telrenor.trustnet.app.TelrenorCheck;
import telrenor.trustnet.app.TelrenorWriter;
import telrenor.trustnet.app.UnetCheck;
import telrenor.trustnet.except.MalFormedMessageException;

/**
 * The servlet-side jobs in embedded Tomcat 9 (child JVM, one page each), and their mistakes
 * in-process.
 */
public class WebTest {

	/**
	 * The query for the pages that take an enciphered request; %3D%3D is the URL encoding of the
	 * base64 padding "==".
	 */
	static final String QUERY = "?ENCSYMM=c2Vzc2lvbg%3D%3D&ENCALGO=SEED&ENCDATA=ZGF0YQ%3D%3D";

	@Test
	public void pagesReachTheGateInTheContainer() throws Exception {
		ChildJvm.gate("page", "telrenor-tag.jsp" + QUERY);
		ChildJvm.gate("page", "unet-tag.jsp");
		ChildJvm.gate("page", "telrenor-session.jsp" + QUERY);
		ChildJvm.gate("page", "wclient-session.jsp");
		ChildJvm.gate("page", "telrenor-writer.jsp" + QUERY);
		ChildJvm.gate("page", "unet-session.jsp?tn_encdata=ZGF0YQ%3D%3D");
	}

	@Test
	public void signatureChecksAndServerSessionReachTheGate() throws Exception {
		ChildJvm.gate("TelrenorCheck.verify");
		ChildJvm.gate("UnetCheck.verify");
		ChildJvm.gate("WServerSession");
	}

	@Test
	public void identifyNeedsAnIdAndARandom() {
		TelrenorCheck telrenor = new TelrenorCheck();
		UnetCheck unet = new UnetCheck();
		// An empty ID gives 200 from both checks and an empty random gives 206, before any
		// certificate work.
		assertEquals(200, telrenor.identify("cert", "key", "pw", "user cert", "random", "", 0));
		assertEquals(200, unet.identify("cert", "key", "pw", "user cert", "random", "", 0));
		assertEquals(206, telrenor.identify("cert", "key", "pw", "user cert", "", "8001011234567", 0));
		assertEquals(206, unet.identify("cert", "key", "pw", "user cert", "", "8001011234567", 0));
	}

	@Test
	public void verifyWithoutASessionAndWriterWithoutAKey() {
		// verify with null arguments and no session returns 108 rather than throwing.
		assertEquals(108, new TelrenorCheck().verify(null, null));
		// An empty key string makes the writer's constructor throw MalFormedMessageException.
		assertThrows(MalFormedMessageException.class, () -> new TelrenorWriter("", new PrintWriter(new StringWriter())));
	}
}
