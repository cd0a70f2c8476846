/*
 * Tests DSSession's directory lookups against two in-memory LDAP servers that are built once per
 * class. One server allows anonymous searches and the other refuses any search without a bind. The
 * entries hold DER certificates and a CRL decoded from the PEM files in conf/, one CRL stored as
 * text and one entry with no CRL, so each lookup is compared with the PEM form of what was loaded.
 * Input mistakes and empty inputs run in this JVM. Calls with good certificate input run in a
 * child JVM through ChildJvm.gate, which asserts the expiry banner and status 1.
 */
package telrenor.trustnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;
import java.util.Base64;
import java.util.EnumSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.OperationType;

import telrenor.trustnet.app.Crl;
import telrenor.trustnet.app.DSSession;
import telrenor.trustnet.except.NoCRLInDSException;
import telrenor.trustnet.except.NoCertInDSException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.WrongParameterException;

/** Certificates and CRLs from a directory, against an in-memory LDAP server on 127.0.0.1. */
public class DirectoryTest {

	static final String HOST = "127.0.0.1";
	static final String PERSON = "cn=Test Server,o=Telrenor";
	static final String CA = "cn=Telrenor Test CA,o=Telrenor";
	static final String PASSWORD = "person-secret";

	/**
	 * Both servers are started in startDirectories and shut down in stopDirectories; the tests
	 * only read their ports.
	 */
	static InMemoryDirectoryServer open;
	static InMemoryDirectoryServer closed;
	/**
	 * startDirectories fills these before start() runs, because start() stores these arrays in the
	 * entries.
	 */
	static byte[] signCert, encCert, caCert, crl;
	final DSSession ds = new DSSession();

	/** DER bytes of a conf/ file written as PEM lines joined with '|'. */
	static byte[] der(String confFile) throws Exception {
		// Each conf file keeps a PEM block on one line, with '|' in place of line ends, so the
		// first and last pieces are the BEGIN and END markers. For example, BEGIN|AAA|BBB|END
		// decodes AAABBB.
		String[] lines = ChildJvm.conf(confFile).split("\\|");
		StringBuilder b64 = new StringBuilder();
		for (int i = 1; i < lines.length - 1; i++)
			b64.append(lines[i]);
		return Base64.getDecoder().decode(b64.toString());
	}

	/**
	 * Builds the form the tests expect back from DSSession: one unwrapped base64 line between
	 * BEGIN and END markers, joined by '|', the same layout der reads.
	 */
	static String pem(String kind, byte[] der) {
		return "-----BEGIN " + kind + "-----|" + Base64.getEncoder().encodeToString(der) + "|-----END " + kind + "-----";
	}

	static InMemoryDirectoryServer start(boolean bindRequired) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=Telrenor");
		// A null schema turns off schema checking, so the server accepts attributes such as
		// userCertificate;binary without schema definitions.
		config.setSchema(null);
		// Port 0 lets the system choose a free port on loopback only; the tests read it back with
		// getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(HOST), 0, null));
		config.addAdditionalBindCredentials("cn=Directory Manager", "manager-secret");
		// With bindRequired, a search without an authenticated bind is refused, so only the
		// RetrieveCert overload that takes a bind DN and password works against this server.
		if (bindRequired)
			config.setAuthenticationRequiredOperationTypes(EnumSet.of(OperationType.SEARCH));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: o=Telrenor", "objectClass: organization", "o: Telrenor");
		// The two certificate values are stored in this order, and the tests expect index 0 to
		// return the signing certificate and index 1 the encryption certificate.
		server.add(new Entry(PERSON, new Attribute("objectClass", "inetOrgPerson"), new Attribute("cn", "Test Server"),
				new Attribute("sn", "Server"), new Attribute("userPassword", PASSWORD),
				new Attribute("userCertificate;binary", signCert, encCert)));
		server.add(new Entry(CA, new Attribute("objectClass", "certificationAuthority"),
				new Attribute("cACertificate;binary", caCert),
				new Attribute("certificateRevocationList;binary", crl)));
		// This CRL is stored as the PEM text of the conf file, under the attribute without
		// ;binary, and crlOfAnEntry expects that text back unchanged.
		server.add(new Entry("cn=Pem CRL,o=Telrenor", new Attribute("objectClass", "certificationAuthority"), new Attribute("certificateRevocationList",
				ChildJvm.conf("TelrenorCaCrl.txt"))));
		// An entry with no CRL attribute at all, which gives the NoCRLInDSException case.
		server.add("dn: cn=No CRL,o=Telrenor", "objectClass: device", "cn: No CRL");
		server.startListening();
		return server;
	}

	@BeforeClass
	public static void startDirectories() throws Exception {
		// These are decoded before either server starts, because start() adds them to the entries.
		signCert = der("SignSvrCert.txt");
		encCert = der("EncSvrCert.txt");
		caCert = der("TelrenorCaCert.txt");
		crl = der("TelrenorCaCrl.txt");
		open = start(false);
		closed = start(true);
	}

	@AfterClass
	public static void stopDirectories() {
		open.shutDown(true);
		closed.shutDown(true);
	}

	@Test
	public void certificatesOfAnEntry() throws Exception {
		int port = open.getListenPort();
		// The encryption certificate is expected from both RetrieveCert and GetCert at index 1,
		// and the CA entry's cACertificate is returned at index 0.
		assertEquals(pem("CERTIFICATE", signCert), ds.RetrieveCert(PERSON, HOST, port, 0));
		assertEquals(pem("CERTIFICATE", encCert), ds.RetrieveCert(PERSON, HOST, port, 1));
		assertEquals(pem("CERTIFICATE", encCert), ds.GetCert(PERSON, HOST, port, 1));
		assertEquals(pem("CERTIFICATE", caCert), ds.RetrieveCert(CA, HOST, port, 0));
	}

	@Test
	public void bindsAsTheEntryWhereTheDirectoryRequiresIt() throws Exception {
		// The last two arguments are the DN and password to bind as; the closed server rejects the
		// search without them.
		assertEquals(pem("CERTIFICATE", signCert), ds.RetrieveCert(PERSON, HOST, closed.getListenPort(), 0, PERSON, PASSWORD));
	}

	@Test
	public void certificateLookUpMistakes() throws Exception {
		int port = open.getListenPort();
		// An empty DN, index 2 when only two certificate values are stored, and a DN with no entry
		// each raise a different exception.
		assertThrows(UnInitializedInputException.class, () -> ds.RetrieveCert("", HOST, port, 0));
		assertThrows(WrongParameterException.class, () -> ds.RetrieveCert(PERSON, HOST, port, 2));
		assertThrows(NoCertInDSException.class, () -> ds.RetrieveCert("cn=Nobody,o=Telrenor", HOST, port, 0));
	}

	@Test
	public void crlOfAnEntry() throws Exception {
		int port = open.getListenPort();
		String expected = pem("CRL", crl);
		assertEquals(expected, ds.RetrieveCRL(HOST, port, CA));
		assertEquals(expected, ds.RetrieveCRLbyDN(HOST, port, CA));
		assertEquals(expected, ds.RetrieveCRLbyLdapUrl("ldap://" + HOST + ":" + port + "/" + CA));
		String stored = ChildJvm.conf("TelrenorCaCrl.txt");
		assertEquals(stored, ds.RetrieveCRL(HOST, port, "cn=Pem CRL,o=Telrenor"));
		assertThrows(NoCRLInDSException.class, () -> ds.RetrieveCRL(HOST, port, "cn=No CRL,o=Telrenor"));
	}

	@Test
	public void emptyInputsStopBeforeTheGate() throws Exception {
		// These results come in this JVM without the gate: -1 for an empty CRL's next update, null
		// for an empty CRL's date, and an exception for an empty certificate.
		assertEquals(-1, new Crl("").getNextUpdateTime());
		assertNull(ds.GetNotAfterOfCRL(""));
		assertThrows(UnInitializedInputException.class, () -> ds.GeneralValidation("", "capubs", null));
	}

	@Test
	public void certificateChecksReachTheGate() throws Exception {
		// The port goes to the child JVM as a string, and GateMain reads arguments 1 to 3 as host,
		// port and DN.
		String port = String.valueOf(open.getListenPort());
		ChildJvm.gate("retrieveCert", HOST, port, PERSON);
		// The bind DN and password become arguments 4 and 5, which GateMain passes to GetCACert.
		ChildJvm.gate("GetCACert", HOST, port, CA, "cn=Directory Manager", "manager-secret");
		// These two jobs take no directory arguments; GateMain reads their input from the copied
		// conf settings.
		ChildJvm.gate("RetrieveCRL(cert)");
		ChildJvm.gate("GetNotAfterOfCRL");
	}
}
