/*
 * Tests AuthSession.checkUserIdentity against a socket server on loopback that speaks only the
 * first exchange. The server records the protocol name each client sends and replies with 16
 * random bytes and the conf signing certificate. The in-process call, given an empty service
 * certificate, fails after that exchange. A child JVM run with the real settings reaches the
 * expiry gate. The recorded names show one INIT for each attempt.
 */
package telrenor.trustnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import telrenor.trustnet.auth.AuthSession;
import telrenor.trustnet.except.FailSecureConnection;

/** Identity through the identity server, whose first exchange a test server on 127.0.0.1 speaks. */
public class IdentityServerTest {

	/**
	 * The server thread writes this list and the test thread reads it, so the list is safe for
	 * concurrent use.
	 */
	final List<String> seen = new CopyOnWriteArrayList<>();

	/** Answers each INIT with a 4-byte length, 16 random bytes and the conf signing certificate. */
	ServerSocket startServer() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		byte[] cert = ChildJvm.conf("SignSvrCert.txt").getBytes();
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					// A request is a 4-byte big-endian length followed by that many bytes of
					// protocol name.
					byte[] protocol = new byte[in.readInt()];
					in.readFully(protocol);
					seen.add(new String(protocol));
					byte[] random = new byte[16];
					new SecureRandom().nextBytes(random);
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					// The length prefix counts the random and certificate bytes together: 16 plus
					// the certificate's length.
					out.writeInt(random.length + cert.length);
					out.write(random);
					out.write(cert);
					out.flush();
				}
			} catch (Exception closed) {
			}
		});
		// The thread is a daemon, so the endless accept loop cannot keep the JVM alive. When
		// try-with-resources closes the socket, accept throws and the empty catch ends the loop.
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Test
	public void initExchangeThenTheServiceCertificate() throws Exception {
		try (ServerSocket server = startServer()) {
			int port = server.getLocalPort();
			String key = ChildJvm.conf("SignPrivKey.txt");
			// The empty third argument is the service certificate. The expected message shows that
			// channel creation fails in GetSubjectDN, after the INIT exchange has been seen.
			AuthSession auth = new AuthSession("127.0.0.1", port, "", key, ChildJvm.PASSWORD);
			FailSecureConnection e = assertThrows(FailSecureConnection.class,
					() -> auth.checkUserIdentity("cert".getBytes(), "user".getBytes(), "8001011234567", "01".getBytes()));
			assertEquals("channel creation error: String GetSubjectDN > UnInitializedInputException", e.getMessage());
			assertEquals("[INIT]", seen.toString());

			// The child JVM is given the same host and port, so its INIT is the second one
			// recorded.
			ChildJvm.gate("checkUserIdentity", "127.0.0.1", String.valueOf(port));
			assertEquals("[INIT, INIT]", seen.toString());
		}
	}
}
