/*
 * Sets up a symmetric cipher session for one servlet request and uses it to encipher and decipher
 * strings. The constructor reads a directory from telrenor_trustnet.conf, loads the server
 * certificate and the algorithm name from that directory, then checks the HTTP session for a
 * stored "KEYIV" attribute. If the attribute is absent, SecureSession.Generate makes a new key and
 * the raw key/IV is saved in the session; if it is present, that key/IV is loaded again. Encipher
 * and Decipher delegate to the prepared SecureSession, so they work only after the constructor has
 * returned normally.
 */
package telrenor.trustnet.app;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.algo.Publickey;
import telrenor.trustnet.except.MalFormedMessageException;

/**
 * <pre>
 * 클라이언트 애플리케이션에서 사용하는 클래스로 보안정보를 담고 있으며 이를 이용해 데이터를 암호화/복호화하는 클래스.
 * 
 * 클라이언트는 이 클래스의 생성자로부터 키정보를 생성하고 이를 이용해 데이터를 암호화/복호화 한다.
 * 생성된 키정보는 HTTP 세션에 저장되어 같은 세션에서 다시 사용된다.
 * 
 * UserHOME 경로에 있는 telrenor_trustnet.conf 파일에 키 정보 파일(EncSvrCert.txt, EncAlgorithm.txt)의 위치가 있다.
 * </pre>
 */

public class WClientSession {
	/**
	 * Holds the text of EncSvrCert.txt. It is passed to SecureSession.Generate when a key is made
	 * and to Publickey when a stored key is reused, so both branches encrypt the key under the
	 * same certificate.
	 */
	private String m_EncServerCert;

	/**
	 * Holds the algorithm name read from EncAlgorithm.txt. WServerSession reads a file with the
	 * same name, so the two sides use the algorithm named there.
	 */
	private String m_ClientEncAlgo;

	private String m_TelreNorCaPubs = "-----BEGIN CAPUBS-----|MIIEoTCCAkcwggGwoAMCAQICAQEwDQYJKoZIhvcNAQEFBQAwTTELMAkGA1UEBhMC|S1IxEDAOBgNVBAoTB1NBTVNVTkcxEjAQBgNVBAsTCVNFQ1VpLkNPTTEYMBYGA1UE|AxMPU0FNU1VORyBST09UIENBMB4XDTAxMDMxMDA2MDYwOFoXDTIxMDMwOTA2MDYw|OFowQjELMAkGA1UEBhMCS1IxEDAOBgNVBAoTB1NBTVNVTkcxEDAOBgNVBAsTB0dM|T05FVFMxDzANBgNVBAMTBkNMQVNTMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkC|gYEAwhpnMA9hZLLRSBzvXxiQ0x0nKXjKaDBKLmdqy7hq0CZ0xsh0K6Q5Y/u8NFei|xw41/2MHJ3vHXgTn0B1LhDXBb6U87/PcQUF2RTLEdCM16IxBkWknX59vxhihViB8|7VbBIZ58NfBPAeyLKl8IfVauD7GGqbUCKXDOl8gYke3HxSsCAwEAAaNCMEAwHQYD|VR0OBBYEFGpAUbos6re3cj9iqIAjWsnpDy5VMAsGA1UdDwQEAwIBhjASBgNVHRMB|Af8ECDAGAQH/AgEBMA0GCSqGSIb3DQEBBQUAA4GBAFqxnVOnYIfhkdhGjy8UZnOk|mHw169Y6bR1Nzj8wYyMRkW+uOEg+ptA1HSqxwbiSmIKF1dOeeCt+e/xjRftiagKK|ze1/DQkcWE3TWWcdD2ZFcdGb+nr848tAIeawK40IPcbniC5PDiVVZ9RdImWoTDGb|NXvzn6GaIqJfdrzkY8sXMIICUjCCAbugAwIBAgIBATANBgkqhkiG9w0BAQUFADBN|MQswCQYDVQQGEwJLUjEQMA4GA1UEChMHU0FNU1VORzESMBAGA1UECxMJU0VDVWku|Q09NMRgwFgYDVQQDEw9TQU1TVU5HIFJPT1QgQ0EwHhcNMDEwMzA5MTI1MTA0WhcN|MjEwMzA4MTI1MTA0WjBNMQswCQYDVQQGEwJLUjEQMA4GA1UEChMHU0FNU1VORzES|MBAGA1UECxMJU0VDVWkuQ09NMRgwFgYDVQQDEw9TQU1TVU5HIFJPT1QgQ0EwgZ8w|DQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAJQNs9Ihq0IJeIFN1jTd9lSLNlq8bcl3|kkMDzRuADNO/7R3AJpMXP7VrPv1KeIn9bzL8QMV6irstgbVmEwQxAV6cXeLR4iTI|Cm8Az0JFNaWZ3o9K1h015qeGfiYQ240b9B6MY8BvYVOKF2q3O/gpevHynR2RihUR|waw2AgA1nZ5zAgMBAAGjQjBAMB0GA1UdDgQWBBT3jsDiBHkUz/t+fQ3tVT/rzuEm|gzALBgNVHQ8EBAMCAYYwEgYDVR0TAQH/BAgwBgEB/wIBATANBgkqhkiG9w0BAQUF|AAOBgQCE2QewnfrV1mhykp5b54ayiJnH8LIr1iICcR9j+Dm9ahZ8QWgGB8KRrweD|Y4B4kHN2k84tKtF4kem9OVrDgKtNr/vSXJI94kHS1+Rd3Z0xk6YrWTtJTOjVBZTD|268THrZE0sk9xxtB6CGW3IHZWCSMLnZ+ReBgyIyP2hRYzB0XDQ==|-----END CAPUBS-----";

	private String m_YessignCaPubs = "-----BEGIN CAPUBS-----|MIIIFzCCA8UwggKtoAMCAQICAiceMA0GCSqGSIb3DQEBBQUAMEExCzAJBgNVBAYTAktSMQ0wCwYDVQQKEwRLSVNBMQ8wDQYDVQQLEwZST09UQ0ExEjAQBgNVBAMTCUNlcnRSU0EwMTAeFw0wMDA4MjkxNTAwMDBaFw0wNTA4MzAxNDU5NTlaMEgxCzAJBgNVBAYTAmtyMRAwDgYDVQQKEwd5ZXNzaWduMRMwEQYDVQQLEwpMaWNlbnNlZENBMRIwEAYDVQQDEwl5ZXNzaWduQ0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANa9G+y7ldUxKrVzXz2PQWzI68g6wB9dYyqKc2TIbIo/7H5MyBaSmmCXjr5mbp9p5o4nKBu5OMtctFI1Q2+tMkrxXoTsIpZ+ff2P27DNeVpXuiAkuk+EwjrO/Rc1/mxO3Lbv4kvqatHs6E9lvGOCDJSmOYbLeCmHJGEYLHLw8v6bAgMBAAGjggFCMIIBPjAdBgNVHQ4EFgQU4uxtLOV9m8CerAFTebqaj5qF2QswHwYDVR0jBBgwFoAU/4pGcjNY6EiIIqoXaNoWSAmLNZEwDgYDVR0PAQH/BAQDAgEGMBUGA1UdIAQOMAwwCgYIKoMajJpEAgEwJwYDVR0RBCAwHqQcMBoxGDAWBgNVBAMMD+q4iOycteqysOygnOybkDAwBgNVHRIEKTAnpCUwIzEhMB8GA1UEAwwY7ZWc6rWt7KCV67O067O07Zi47IS87YSwMBIGA1UdEwEB/wQIMAYBAf8CAQAwDAYDVR0kBAUwA4ABADBYBgNVHR8EUTBPME2gS6BJhkdsZGFwOi8vZGlyc3lzLnJvb3RjYS5vci5rcjozODkvQ049Uk9PVC1SU0EtQ1JMLCBPVT1ST09UQ0EsIE89S0lTQSwgQz1LUjANBgkqhkiG9w0BAQUFAAOCAQEAI6MG2F+pfaME6fBzB4eEBCjwxyFbDdIJyWomcB1qi1yshNXXmo/6xQmQzsyRhfI9nv4j/ZElulrOdRI9EhexqGjSi9gh7ozd5l5Y/mT3FoU7v2WOGct0EsXwKklwhKr7pMhT1cV5c+I964tsaL4xfGsD7TcN+ZcbS2/G0wWucAkYmV+s6NyyS5aqD1rZYmsLHrMFUFCvwN7C3o3nIC6g2PgQuWnjxbyG6x+e2OXYduBZS44r0a+4YCDVZtG7W9DXJXpsB5ZugJrLtV4nx6TNC16IytX2FUFEN5lNfjuh/wuDjzlJ3wHqCUDgKD8NFZeYIslEgZ2rA3T4a/rQDUr4rTCCBEowggMyoAMCAQICAQMwDQYJKoZIhvcNAQEFBQAwQTELMAkGA1UEBhMCS1IxDTALBgNVBAoTBEtJU0ExDzANBgNVBAsTBlJPT1RDQTESMBAGA1UEAxMJQ2VydFJTQTAxMB4XDTAwMDMwMjE1MDAwMFoXDTEwMDMwMzE0NTk1OVowQTELMAkGA1UEBhMCS1IxDTALBgNVBAoTBEtJU0ExDzANBgNVBAsTBlJPT1RDQTESMBAGA1UEAxMJQ2VydFJTQTAxMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzs/t4ehWHclLMmCbKreXh2EGNGjLF67AeMXGEVtLfJeruWxOLwD2Uyzp4ZxakGo9ejg4NVqtHApZhbv1Y2cJE+kmT9g8Xe9TQt5FYuQ+zXKk+rPA4B+OlOJlLVXBFZIsb/ND1DUFBTQ3oCy0c1vxJyaUmvW6Esz6eDWirVTVZo8R6qYZTdcTNVR7kZcDR2OwqQ9ovtL0nuqNtXtEtbktOMkA4+W/xnWJA5n/jEsID8IFMaRNFxHOw3UPa7Bf0KyGrX3poIi5xhLWwDos0m9sJx2q/0WbxgMQAmn5Bu+fIqA4OILIJBGsoZ6PTb54X9+6P4MDfVGj+MddqJFoHx5y3QIDAQABo4IBSzCCAUcwHQYDVR0OBBYEFP+KRnIzWOhIiCKqF2jaFkgJizWRMB8GA1UdIwQYMBaAFP+KRnIzWOhIiCKqF2jaFkgJizWRMA4GA1UdDwEB/wQEAwIBBjAVBgNVHSAEDjAMMAoGCCqDGoyaRAIBMDAGA1UdEQQpMCekJTAjMSEwHwYDVQQDDBjtlZzqta3soJXrs7Trs7TtmLjshLzthLAwMAYDVR0SBCkwJ6QlMCMxITAfBgNVBAMMGO2VnOq1reygleuztOuztO2YuOyEvO2EsDASBgNVHRMBAf8ECDAGAQH/AgEBMAwGA1UdJAQFMAOAAQAwWAYDVR0fBFEwTzBNoEugSYZHbGRhcDovL2RpcnN5cy5yb290Y2Eub3Iua3I6Mzg5L0NOPVJPT1QtUlNBLUNSTCwgT1U9Uk9PVENBLCBPPUtJU0EsIEM9S1IwDQYJKoZIhvcNAQEFBQADggEBACw8pCNsQviJKEdQfOPm5yMtNjbGiCqRmPsefA+rnRGtdazkXGsxEXQzYm/UBpERxnJ0mC+wYvs0Ka8U8sZk4L+ry1e5YZzzYk0zeddmKlHM3ABUBQFWfoy2jhP0LZlR4Zp4vFVRSknaWwuC+0M92s2TCcu1ownDsH1ZSKKb2Ps3w28ON+oFl7/SbqHI6MP7860yyFWSNELg1BLl1O0hiueYkv9c16Vmqr/xOnwtwuBVNQXakWoHU9GFsZTHJg0baCkIwSGTD2uiYLhTr0TZZF3TbpuEEngxGNpzv6wk+Kstvw5+unsJylqJqCxSzEx0rdlfs7fWBfdBX3HlZhkGJXk=|-----END CAPUBS-----";

	private String m_KicaCaPubs = "-----BEGIN CAPUBS-----|MIIIPTCCBF8wggNHoAMCAQICAQQwDQYJKoZIhvcNAQEFBQAwSDELMAkGA1UEBhMCS1IxDTALBgNVBAoTBEtJU0ExDzANBgNVBAsTBlJPT1RDQTEZMBcGA1UEAxMQU3lzdGVtVGVzdElzc3VlcjAeFw0wMTAyMDcxNTAwMDBaFw0xMDAyMDgxNDU5NTlaMEgxCzAJBgNVBAYTAktSMQ0wCwYDVQQKEwRLSVNBMQ8wDQYDVQQLEwZST09UQ0ExGTAXBgNVBAMTEFN5c3RlbVRlc3RJc3N1ZXIwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCmXrJsxXHox9Q/i1UvGBYs466L6rRRj5YG4Tjz6aiv22BtKnBPy4N9YD/g76gMVy1wmjbzScUWIBHpYz8kno0gr6I84L4deSZ4EGTSD/OeXZbizqzZUZLEmpGdf+1Bd40EcgJVMlqXb8SHxAupGggxUkCgoUrrxtUMa/GKMM8mlA6E96TvWRpk0Ie9A0PHFmzZUfWoDVDxRSevWGf4hgLaAvsqZuqFOdhK31KUdMEj3Y/TBVmn6xxedPHwF2vyeHLJYdqeV+jOD7oUToTu9TqSfQu1RXH0FnUbqWO/9ixHh2UdgB86sQxyrqenF8UpFa0ctRUh6JkQjxr1JvZde3YjAgMBAAGjggFSMIIBTjAdBgNVHQ4EFgQUjedqNrmqa4ZBdozZEoadfkx+h/QwHwYDVR0jBBgwFoAUjedqNrmqa4ZBdozZEoadfkx+h/QwDgYDVR0PAQH/BAQDAgEGMBUGA1UdIAQOMAwwCgYIKoMajJpEAgEwMAYDVR0RBCkwJ6QlMCMxITAfBgNVBAMMGO2VnOq1reygleuztOuztO2YuOyEvO2EsDAwBgNVHRIEKTAnpCUwIzEhMB8GA1UEAwwY7ZWc6rWt7KCV67O067O07Zi47IS87YSwMBIGA1UdEwEB/wQIMAYBAf8CAQEwDwYDVR0kAQH/BAUwA4ABATBcBgNVHR8EVTBTMFGgT6BNhktsZGFwOi8vdGVzdGRpci5yb290Y2Eub3Iua3I6Mzg5L0NOPVN5c3RlbUNSTElzc3VlciwgT1U9Uk9PVENBLCBPPUtJU0EsIEM9S1IwDQYJKoZIhvcNAQEFBQADggEBAGswLLcRoZJaRA2aeTwJfsia5EliaXEmBK943IlhsxcWUtLML12b8Sg1/TrciDf75yK25Pp5prEPiti7YQtnRATVTTqKQJgro2VP/8A8EbVhNmiRWSMOvtVI9crHuutWhedarVKmiYADy2FJ8aqXbuPuVBrLdabUcqpopHIukWt4gJpvHgLFliFZ+r230mjmx/SYZpxeDjvTcq5R6DFmviX85ku2THfhAXryDiw5tfWYLVKVXFBZUIkALLt05qs71Jf6kQPuZkL/ffKq4b5RSBAclii23jLlfKZoXstnIq7hFALYUTfdPkzc66ktRxZUUI15sex7/vi0c1M8m6VQHwMwggPWMIICvqADAgECAgInLjANBgkqhkiG9w0BAQUFADBIMQswCQYDVQQGEwJLUjENMAsGA1UEChMES0lTQTEPMA0GA1UECxMGUk9PVENBMRkwFwYDVQQDExBTeXN0ZW1UZXN0SXNzdWVyMB4XDTAxMDIwODE1MDAwMFoXDTA2MDIwOTE0NTk1OVowSDELMAkGA1UEBhMCS1IxDTALBgNVBAoMBEtJQ0ExEzARBgNVBAsMCmxpY2Vuc2VkQ0ExFTATBgNVBAMMDFNpZ25HYXRlRlRDQTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA25MEqiXz/CTp8/5s5G4nWi6t111l7PNj8kSSTmmQohvOQc6I+YI+mNJ20rY4U4DlfYJnS7ImNMEA8K9a3yvMAdwrhRkwDEsk8BAm/wSkztUg2/HTisoNnjXpGMhB3ocbJhjGZU7XMVG7uPDDVdNtOxVNxIRGjfRqVAg7u4H1nisCAwEAAaOCAUwwggFIMB0GA1UdDgQWBBQRvsna3HAZZ1NQ51pdFfFlkTvqPDAfBgNVHSMEGDAWgBSN52o2uaprhkF2jNkShp1+TH6H9DAOBgNVHQ8BAf8EBAMCAQYwFQYDVR0gBA4wDDAKBggqgxqMmkQCATAqBgNVHREEIzAhpB8wHTEbMBkGA1UEAwwS7ZWc6rWt7KCV67O07J247KadMDAGA1UdEgQpMCekJTAjMSEwHwYDVQQDDBjtlZzqta3soJXrs7Trs7TtmLjshLzthLAwEgYDVR0TAQH/BAgwBgEB/wIBADAPBgNVHSQBAf8EBTADgAEAMFwGA1UdHwRVMFMwUaBPoE2GS2xkYXA6Ly90ZXN0ZGlyLnJvb3RjYS5vci5rcjozODkvQ049U3lzdGVtQ1JMSXNzdWVyLCBPVT1ST09UQ0EsIE89S0lTQSwgQz1LUjANBgkqhkiG9w0BAQUFAAOCAQEAWSE+0JOAlt0t4ZaS+fZSloXsEiQksPnVHc9VlhKdQZSta/e2sUV3EgrknS+od+gLHbzmeB4bblcO5k3kGXR2LRZq+1z9kwdEWjbpCIgKVVfsVLx8pqOjk2/MEAXCLScjEZKPWwc5NHioFZM1qbXO6bC3Y4d5VoUWuJ9ybbWKgrszNoL3wfsoI5GgUNiEzR9zFOloN9Lg4T4Rz+F2voWOeOmqLaV8kp5+vk92LZEK7WCjjOBftMlFaoLE8tjtf4za7kIhWXjqOMs1dAKsAkZYqNKH3YMICS+gYyDMoxPmWhJCWFq/6Gj87a63p4j1BNSsT+T3KutCKIy6MwUftsDY1g==|-----END CAPUBS-----";

	/**
	 * Holds the symmetric key for this object. Each branch of the constructor sets it, and
	 * Encipher and Decipher use it.
	 */
	private SecureSession m_ss;

	/**
	 * Holds the encrypted key string that getKEYIV returns. In the generate branch it is whatever
	 * Generate returns; in the reuse branch it is Base64 of the key/IV encrypted with the
	 * certificate.
	 */
	private String m_encsymm;

	/**
	 * Reads the key files named in telrenor_trustnet.conf and sets up a symmetric session key. The
	 * key is shared through the HTTP session, so every WClientSession built for one session
	 * enciphers and deciphers with the same key.
	 */
	public WClientSession(HttpServletRequest req) throws Exception {

		// Each file path is built as userhome + separator + file name. The conf file gives the
		// directory part for the two key files.
		String userhome = System.getProperty("user.home");
		String separator = System.getProperty("file.separator");
		// The contents of telrenor_trustnet.conf are used as a directory path. EncSvrCert.txt and
		// EncAlgorithm.txt are read from that directory.
		String fileloc = Utils.ReadFile(userhome + separator
				+ "telrenor_trustnet.conf");

		if (userhome == null || userhome.length() == 0) {
			MalFormedMessageException mme = new MalFormedMessageException(
					"Constructor > MalFormedMessageException 1 \n -> USER_HOME is not found");
			throw mme;
		}

		String EncodedPassword = null;

		m_EncServerCert = Utils.ReadFile(fileloc + separator
				+ "EncSvrCert.txt");

		m_ClientEncAlgo = Utils.ReadFile(fileloc + separator
				+ "EncAlgorithm.txt");

		// An empty algorithm name stops construction here, before any session or key work is done.
		if (m_ClientEncAlgo == null || m_ClientEncAlgo.length() == 0) {
			MalFormedMessageException mme = new MalFormedMessageException(
					"Constructor > MalFormedMessageException 3 \n -> ServerEncAlgo or ServerSignAlgo is not found");
			throw mme;
		}

		// With true, a session is created if the request has none. The first request of a client
		// therefore always takes the key-generation branch.
		HttpSession session = req.getSession(true);

		if (session == null) {
			MalFormedMessageException mme = new MalFormedMessageException(
					"Constructor > MalFormedMessageException 5 \n -> session is null");
			throw mme;
		}

		String encodedKEYIV = "";

		// The attribute holds Base64 of the raw key/IV bytes, not the encrypted form. Requests in
		// the same HTTP session share one symmetric key through it.
		encodedKEYIV = (String) session.getAttribute("KEYIV");

		m_ss = new SecureSession();

		int ret = -1;

		// Null and an empty string both start generation of a new key. An attribute that was set
		// to "" is therefore replaced by a fresh key.
		if (encodedKEYIV == null || encodedKEYIV.length() == 0) {

			try {
				// Generate receives the algorithm name and the certificate text. Its return value
				// becomes the string that getKEYIV hands out.
				m_encsymm = m_ss.Generate(m_ClientEncAlgo, m_EncServerCert);

				// The raw key/IV taken from m_ss is Base64-encoded, which makes it a String that
				// can be stored as a session attribute.
				encodedKEYIV = Base64Encode.doEncode(m_ss.getKEYIV());

			} catch (Exception e) {
				// Failures propagate unchanged. Because the attribute is set only after this
				// block, a failed generation leaves the session without a KEYIV.
				throw e;

			}

			// Storing the key here makes later WClientSession objects for this session take the
			// else branch and reuse the same key.
			session.setAttribute("KEYIV", encodedKEYIV);

		} else {

			try {

				// The decoded bytes restore the key that was stored earlier. Text enciphered on an
				// earlier request of this session can therefore be deciphered here.
				ret = m_ss.setKEYIV(m_ClientEncAlgo, Base64Encode
						.doDecode(encodedKEYIV));

				// m_encsymm is not stored in the session. It is rebuilt here by encrypting the raw
				// key/IV bytes with the certificate from EncSvrCert.txt.
				Publickey pk = new Publickey(m_EncServerCert);

				// The same decoded key/IV bytes that setKEYIV received are encrypted here.
				// m_encsymm and m_ss therefore refer to one key.
				m_encsymm = Base64Encode.doEncode(pk.doEncrypt(Base64Encode
						.doDecode(encodedKEYIV)));

			} catch (Exception e) {
				// Exceptions from decoding, setKEYIV or Publickey pass to the caller, and the
				// session attribute is left as it was.
				throw e;
			}

		}

	}

	public String Encipher(String plaintext) throws Exception {

		String ciphertext = "";
		try {
			// Delegates to the SecureSession set up in the constructor. All WClientSession objects
			// of one HTTP session use the same key, so their output can be deciphered by one
			// another.
			ciphertext = m_ss.Encipher(plaintext);
		} catch (Exception e) {
			throw e;
		}

		return ciphertext;
	}

	public String Decipher(String ciphertext) throws Exception {

		String plaintext = "";
		try {
			// Uses the same key as Encipher, so Decipher(Encipher(x)) goes back to x within one
			// HTTP session.
			plaintext = m_ss.Decipher(ciphertext);
		} catch (Exception e) {
			throw e;
		}

		return plaintext;

	}

	/**
	 * Returns m_encsymm, the certificate-encrypted key, not the raw bytes stored under the session
	 * attribute of the same name. WServerSession's constructor passes its encsymm argument to
	 * Resolve together with the private key and password.
	 */
	public String getKEYIV() {

		return m_encsymm;
	}

}
