/*
 * Pairs each toolkit job with its checks. The good-input call runs in a child JVM through
 * ChildJvm.gate, which expects the banner and status 1. The input mistakes that the code rejects
 * before the gate run here in-process. The tests are grouped by area: base64 and hashing, MAC,
 * symmetric cipher and session key, signing and file encryption, PKCS#5 and PKCS#7, certificate
 * details, OCSP and identity, and URL and Unet handshakes.
 */
package telrenor.trustnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static telrenor.trustnet.ChildJvm.PASSWORD;
import static telrenor.trustnet.ChildJvm.conf;

import org.junit.Test;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.app.PKCS5Session;
import telrenor.trustnet.app.PKCS7Session;
import telrenor.trustnet.app.SecureSession;
import telrenor.trustnet.app.TrustSession;
import telrenor.trustnet.app.URLEncipher;
import telrenor.trustnet.app.Utils;
import telrenor.trustnet.app.X509Cert;
import telrenor.trustnet.auth.AuthSession;
import telrenor.trustnet.auth.OCSPSession;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.MalFormedMessageException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.UnsupportedAlgorithmException;

/**
 * Each good-input call reaches the expiry gate (child JVM); the mistakes the code checks for before
 * the gate are run here.
 */
public class ToolkitJobsTest {

	@Test
	public void base64AndHash() throws Exception {
		ChildJvm.gate("Base64Encode");
		ChildJvm.gate("HashOnly");
		// Utils.Base64Encode throws on an empty array, while Base64Encode.doEncode returns null
		// for null.
		assertThrows(UnInitializedInputException.class, () -> Utils.Base64Encode(new byte[0]));
		assertNull(Base64Encode.doEncode(null));
		// An algorithm name outside the supported set is rejected before the gate; the same holds
		// for SHA256 in signingAndFiles.
		assertThrows(UnsupportedAlgorithmException.class, () -> new TrustSession().HashOnly("SHA512", "abc"));
		// a file that cannot be read is an error of its own, not hashed as nothing
		ChildJvm missing = ChildJvm.run("doHashFile of a missing file");
		assertFalse(missing.output, missing.output.contains(ChildJvm.BANNER));
		assertTrue(missing.output, missing.output.contains("FileNotFoundException"));
	}

	@Test
	public void hmac() throws Exception {
		ChildJvm.gate("GenerateMAC");
		SecureSession ss = new SecureSession();
		// A 32-byte key and IV for SEED is set first, so the empty MAC is rejected by base64
		// decoding and not for a missing key.
		ss.setKEYIV("SEED", new byte[32]);
		assertThrows(Base64Exception.class, () -> ss.VerifyMAC("m", ""));
	}

	@Test
	public void symmetricCipherAndSessionKey() throws Exception {
		ChildJvm.gate("SimpleSession.Encipher");
		ChildJvm.gate("SecureSession.Generate");
		// Utils.Encipher rejects these lengths of its first two arrays as uninitialized input.
		assertThrows(UnInitializedInputException.class, () -> Utils.Encipher(new byte[8], new byte[16], "abc".getBytes()));
		byte[] keyiv = new byte[32];
		// Bytes 0 to 31 make the round trip show that setKEYIV keeps every byte in order; setKEYIV
		// returns 0 when it accepts them.
		for (int i = 0; i < keyiv.length; i++)
			keyiv[i] = (byte) i;
		SecureSession ss = new SecureSession();
		assertEquals(0, ss.setKEYIV("SEED", keyiv));
		assertArrayEquals(keyiv, ss.getKEYIV());
		assertThrows(UnsupportedAlgorithmException.class, () -> new SecureSession().Generate("AES", conf("EncSvrCert.txt")));
	}

	@Test
	public void signingAndFiles() throws Exception {
		ChildJvm.gate("TrustSession.Sign");
		ChildJvm.gate("EncipherFile");
		String key = conf("SignPrivKey.txt");
		assertThrows(UnsupportedAlgorithmException.class, () -> new TrustSession().Sign("SHA256", "abc", key, PASSWORD));
		assertThrows(UnInitializedInputException.class, () -> new SecureSession().EncipherFile("", "out.enc", conf("EncSvrCert.txt")));
	}

	@Test
	public void pkcs5AndPkcs7() throws Exception {
		ChildJvm.gate("EncryptPKCS5");
		ChildJvm.gate("MakePKCS7SignedData");
		// An empty password makes EncryptPKCS5 return null rather than throw.
		assertNull(new PKCS5Session().EncryptPKCS5("SEED", "", "abc".getBytes()));
		assertThrows(UnInitializedInputException.class,
				() -> PKCS7Session.MakePKCS7SignedData("", "abc".getBytes(), conf("SignPrivKey.txt"), PASSWORD, conf("SignSvrCert.txt")));
	}

	@Test
	public void certificateDetailsOcspAndVid() throws Exception {
		ChildJvm.gate("X509Cert.GetSubjectDN");
		ChildJvm.gate("verifyByOCSP");
		ChildJvm.gate("checkUserIdentity2");
		assertNull(new X509Cert("").GetSubjectDN());
		UnInitializedInputException e = assertThrows(UnInitializedInputException.class,
				() -> new OCSPSession().verifyByOCSP("", "cert", "key", "pw"));
		// The message joins the method name and the missing argument with " > ".
		assertEquals("verifyByOCSP > User SignCert Missing.", e.getMessage());
		AuthSession auth = new AuthSession();
		// An empty random makes checkUserIdentity2 return false, and getResult then holds return
		// code 206, the same code that WebTest expects from identify.
		assertFalse(auth.checkUserIdentity2(conf("SignSvrCert.txt").getBytes(), "8001011234567", ""));
		assertEquals("206", auth.getResult().returnCode);
	}

	@Test
	public void urlQueryAndUnetHandshake() throws Exception {
		ChildJvm.gate("EncipherGet");
		ChildJvm.gate("extractKey");
		// Without a query after the page name, EncipherGet rejects the URL as malformed; the gated
		// job's URL has one.
		assertThrows(MalFormedMessageException.class, () -> new URLEncipher().EncipherGet("SEED", conf("EncSvrCert.txt"), "page.jsp"));
	}
}
