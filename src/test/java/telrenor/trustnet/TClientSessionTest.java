/*
 * Runs in this JVM the client protocol steps that end before the native library: the start
 * message, the type tag, empty and certificate-less init messages, and a login before any init.
 * Init with a real certificate and the construction of the server session go to the expiry gate in
 * child JVMs.
 */
package telrenor.trustnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import telrenor.trustnet.app.TClientSession;
import telrenor.trustnet.except.TelrenorProtocolException;
import telrenor.trustnet.except.UnInitializedInputException;

/** The client/server secure session protocol. */
public class TClientSessionTest {

	@Test
	public void startTypeAndInitMessages() throws Exception {
		TClientSession client = new TClientSession("conf");
		assertEquals("SECURESESSIONSTART", client.ClientStart());
		// A T: tag gives its number, 2 here, and an unknown X: tag gives -2.
		assertEquals(2, client.CheckType("T:2@DATA:x"));
		assertEquals(-2, client.CheckType("X:2@DATA:x"));
		assertThrows(UnInitializedInputException.class, () -> client.ClientInit(""));
		// An init message whose SERVERCERT field has no value returns false rather than throwing.
		assertFalse(client.ClientInit("ENCALGO:SEED@SIGNALGO:SHA1@PT:0@SERVERCERT"));
		// A login before any successful init is rejected as a protocol error.
		assertThrows(TelrenorProtocolException.class, () -> client.ClientLogin("a", "b"));
	}

	@Test
	public void initWithACertificateAndTheServerReachTheGate() throws Exception {
		ChildJvm.gate("ClientInit");
		ChildJvm.gate("TServerSession");
	}
}
