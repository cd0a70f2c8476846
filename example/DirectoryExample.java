// Example: certificates and a CRL from a directory server, then a certificate detail, which needs
// the toolkit's native library and so ends in the expiry banner today.
//   java -cp <toolkit classes and ldapsdk> example/DirectoryExample.java HOST PORT DN CA_DN
import telrenor.trustnet.app.DSSession;
import telrenor.trustnet.app.X509Cert;

public class DirectoryExample {

	public static void main(String[] args) throws Exception {
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		DSSession ds = new DSSession();

		String signCert = ds.RetrieveCert(args[2], host, port, 0);
		System.out.println("signing certificate:    " + signCert);
		System.out.println("encryption certificate: " + ds.RetrieveCert(args[2], host, port, 1));
		System.out.println("CRL of " + args[3] + ": " + ds.RetrieveCRL(host, port, args[3]));

		System.out.println("subject of the signing certificate:");
		System.out.println(new X509Cert(signCert).GetSubjectDN());
	}
}
