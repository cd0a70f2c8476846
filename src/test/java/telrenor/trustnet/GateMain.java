/*
 * Runs as the main class of the child JVM that ChildJvm starts. It loads TrustNet.properties from
 * user.home, which ChildJvm points at a copy of conf/, makes the one toolkit call named by the
 * first argument and prints the result. ChildJvm.gate expects the banner and status 1 instead of a
 * printed result, so the "job ended" line shows that the call returned. Later arguments give the
 * host, port and DN for the directory and identity jobs, and the page job starts an embedded
 * Tomcat and fetches one page.
 */
package telrenor.trustnet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.algo.HashAlgo;
import telrenor.trustnet.app.DSSession;
import telrenor.trustnet.app.PKCS5Session;
import telrenor.trustnet.app.PKCS7Session;
import telrenor.trustnet.app.SecureSession;
import telrenor.trustnet.app.SimpleSession;
import telrenor.trustnet.app.TClientSession;
import telrenor.trustnet.app.TServerSession;
import telrenor.trustnet.app.TelrenorCheck;
import telrenor.trustnet.app.TrustSession;
import telrenor.trustnet.app.URLEncipher;
import telrenor.trustnet.app.UnetCheck;
import telrenor.trustnet.app.UnetHandShaker;
import telrenor.trustnet.app.UnetSession;
import telrenor.trustnet.app.WServerSession;
import telrenor.trustnet.app.X509Cert;
import telrenor.trustnet.auth.AuthSession;
import telrenor.trustnet.auth.OCSPSession;
import telrenor.trustnet.jni.JniLibrary;

/**
 * Test-side main class of the child JVM runs (see ChildJvm): makes the one call that the job named
 * by the first argument starts with, using the settings in user.home. Each good-input call ends in
 * the expiry gate today.
 */
public final class GateMain {

	public static void main(String[] args) throws Exception {
		Properties conf = new Properties();
		// user.home is the temporary home that ChildJvm made, so the properties are the copied
		// conf settings.
		try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), "TrustNet.properties"))) {
			conf.load(in);
		}
		String signCert = conf.getProperty("SignSvrCert");
		String encCert = conf.getProperty("EncSvrCert");
		String signKey = conf.getProperty("SignPrivKey");
		String password = ChildJvm.PASSWORD;
		// A single 16-byte array serves as the key, and for SimpleSession.Encipher as the second
		// array argument too.
		byte[] key = new byte[16];
		// Host and port are read only when there is a third argument, so a job given only its name
		// gets null and 0. The page job has two arguments, so its path is never parsed as a port.
		// The DN needs a fourth argument.
		String host = args.length > 2 ? args[1] : null;
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		String dn = args.length > 3 ? args[3] : null;

		Object result;
		// An unknown job name throws IllegalArgumentException, which ChildJvm.gate reports as a
		// missing banner.
		switch (args[0]) {
		case "JniLibrary": result = JniLibrary.getInstance(); break;
		case "Base64Encode": result = Base64Encode.doEncode("abc".getBytes()); break;
		case "HashOnly": result = new TrustSession().HashOnly("SHA1", "abc"); break;
		// ToolkitJobsTest runs this job without the gate check and expects a FileNotFoundException
		// in the output instead of the banner.
		case "doHashFile of a missing file": result = new HashAlgo("SHA1").doHashFile(new File(System.getProperty("user.home"), "missing").getPath()); break;
		case "GenerateMAC": result = new TrustSession().GenerateMAC(key, "abc"); break;
		case "SimpleSession.Encipher": result = new SimpleSession().Encipher("abc", key, key); break;
		case "SecureSession.Generate": result = new SecureSession().Generate("SEED", encCert); break;
		case "TrustSession.Sign": result = new TrustSession().Sign("SHA1", "abc", signKey, password); break;
		case "EncipherFile": {
			// A temporary plain file, whose enciphered copy goes beside it with .enc appended.
			File plain = File.createTempFile("plain", ".txt");
			Files.write(plain.toPath(), "abc".getBytes());
			result = new SecureSession().EncipherFile(plain.getPath(), plain.getPath() + ".enc", encCert);
			break;
		}
		case "EncryptPKCS5": result = new PKCS5Session().EncryptPKCS5("SEED", password, "abc".getBytes()); break;
		case "MakePKCS7SignedData": result = PKCS7Session.MakePKCS7SignedData("SHA1WithRSA", "abc".getBytes(), signKey, password, signCert); break;
		case "X509Cert.GetSubjectDN": result = new X509Cert(signCert).GetSubjectDN(); break;
		case "GetNotAfterOfCRL": result = new DSSession().GetNotAfterOfCRL(read("TelrenorCaCrl.txt")); break;
		case "retrieveCert": result = new DSSession().retrieveCert(dn, host, port, 0); break;
		// args[4] and args[5] are the bind DN and password that DirectoryTest passes; the DN stays
		// the fourth argument.
		case "GetCACert": result = new DSSession().GetCACert(host, port, args[4], args[5], dn); break;
		case "RetrieveCRL(cert)": result = new DSSession().RetrieveCRL(signCert); break;
		// The signing certificate fills both certificate parameters here.
		case "verifyByOCSP": result = new OCSPSession().verifyByOCSP(signCert, signCert, signKey, password); break;
		case "checkUserIdentity2": result = new AuthSession().checkUserIdentity2(signCert.getBytes(), "8001011234567", "random"); break;
		case "checkUserIdentity":
			result = new AuthSession(host, port, signCert, signKey, password)
					.checkUserIdentity(signCert.getBytes(), signCert.getBytes(), "8001011234567", "01".getBytes());
			break;
		case "EncipherGet": result = new URLEncipher().EncipherGet("SEED", encCert, "page.jsp?flag&a=1"); break;
		case "extractKey": result = new UnetHandShaker().extractKey("abc"); break;
		case "UnetSession.encipher": result = new UnetSession("abc").encipher("abc"); break;
		case "ClientInit": result = new TClientSession().ClientInit("ENCALGO:SEED@SIGNALGO:SHA1@PT:0@SERVERCERT:" + encCert); break;
		case "TServerSession": result = new TServerSession(); break;
		case "TelrenorCheck.verify": result = new TelrenorCheck().verify("abc", "c2lnbg==", signCert, true); break;
		case "UnetCheck.verify": result = new UnetCheck().verify("abc", "c2lnbg==", signCert, true); break;
		case "WServerSession": result = new WServerSession("c2Vzc2lvbg=="); break;
		case "page": result = page(args[1]); break;
		default: throw new IllegalArgumentException(args[0]);
		}
		// Printed only when the call returns; a job stopped by the gate ends the JVM before this
		// line.
		System.out.println("job ended: " + result);
	}

	/**
	 * Reads a file from the copied home as text and trims its line end, as the conf files are
	 * stored.
	 */
	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(System.getProperty("user.home"), name).toPath())).trim();
	}

	/** Starts embedded Tomcat on 127.0.0.1 with the test web application and requests one page. */
	private static String page(String pathAndQuery) throws Exception {
		Tomcat tomcat = new Tomcat();
		// A new temporary base directory for each run keeps Tomcat's work files out of the project
		// tree.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// With an empty context path, the page path from the argument follows the host and port
		// directly.
		Context ctx = tomcat.addWebapp("", new File("src/test/webapp").getAbsolutePath());
		StandardJarScanner scanner = new StandardJarScanner();
		// target/classes, where the descriptor sits in META-INF, is a folder on the class path
		scanner.setScanAllDirectories(true);
		ctx.setJarScanner(scanner);
		tomcat.start();
		URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/" + pathAndQuery);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		int code = con.getResponseCode();
		// For status 400 and above, HttpURLConnection gives the body through getErrorStream, which
		// can return null, so that case becomes an empty body.
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		String body = in == null ? "" : new String(readAll(in));
		// Tomcat is stopped only after the body has been read, and the result starts with the
		// status code.
		tomcat.stop();
		return code + " " + body;
	}

	/**
	 * Reads until the stream ends. ChildJvm also uses this for the child's merged output, so the
	 * call blocks until the child closes that output.
	 */
	static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
