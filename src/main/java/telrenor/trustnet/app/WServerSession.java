package telrenor.trustnet.app;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.MalFormedMessageException;

/**
 * 
 * <pre>
 * WServerSession 클래스는 TrustNet 서버에서 보안정보를 유지하고, 메시지를 부호화하는 클래스이다.
 * 
 * TrustNet 사용자가 TrustNet 서버에게 보내는 모든 메시지는 WServerSession클래스의 부호화 함수
 * Encipher로 부호화 되어질 수 있고, TrustNet 서버가 TrustNet 사용자의 메시지를 수신했을 때 그 값은
 * WServerSession클래스의 복호화 함수 Decipher로 복호화 되어질 수 있다.
 * 
 * 키 정보는 UserHOME 경로의 TrustNet.properties에서 읽고, 이 파일이 없으면
 * telrenor_trustnet.conf에 적힌 위치의 파일에서 읽는다.
 * </pre>
 */

public class WServerSession {

	private String m_ServerEncAlgo;

	private String m_EncPrivKey;

	private String m_EncPassword;

	private SecureSession m_ss;

	/**
	 * encsymm is expected in the form WClientSession.getKEYIV returns. Resolve turns it back into
	 * the session key with the configured private key.
	 */
	public WServerSession(String encsymm) throws Exception {

		String userhome = System.getProperty("user.home");
		String separator = System.getProperty("file.separator");

		if (userhome == null || userhome.length() == 0) {
			MalFormedMessageException mme = new MalFormedMessageException(
					"Constructor > MalFormedMessageException 1 \n -> USER_HOME is not found");
			throw mme;
		}

		// TrustNet.properties is tried first. Any IOException, including a missing file, switches
		// to the files listed in telrenor_trustnet.conf.
		try {
			Properties prop = new Properties();
			FileInputStream fis = new FileInputStream(userhome + separator
					+ "TrustNet.properties");
			prop.load(fis);
			fis.close();

			m_EncPrivKey = prop.getProperty("EncPrivKey");
			// EncPassword is stored in Base64. The decoded bytes become a String using the
			// platform default charset.
			m_EncPassword = new String(Base64Encode.doDecode(prop
					.getProperty("EncPassword")));

			m_ServerEncAlgo = prop.getProperty("EncAlgorithm");

		} catch (IOException e) {

			String fileloc = Utils.ReadFile(userhome + separator
					+ "telrenor_trustnet.conf");

			if (fileloc == null || fileloc.length() == 0) {
				System.out.println("Config file must be located at "
						+ userhome + separator);
			}

			String EncodedPassword = null;

			m_EncPrivKey = Utils.ReadFile(fileloc + separator
					+ "EncPrivKey.txt");

			EncodedPassword = Utils.ReadFile(fileloc + separator
					+ "EncPassword.txt");

			m_EncPassword = new String(Base64Encode.doDecode(EncodedPassword));

			m_ServerEncAlgo = Utils.ReadFile(fileloc + separator
					+ "EncAlgorithm.txt");

		}

		// These checks run after either source has been read, so both paths must supply a private
		// key and an algorithm.
		if (m_EncPrivKey == null || m_EncPrivKey.length() == 0) {
			MalFormedMessageException mme = new MalFormedMessageException(
					"Constructor > MalFormedMessageException 2 \n -> EncPrivkey or EncPassword is not found");
			throw mme;
		}

		if (m_ServerEncAlgo == null || m_ServerEncAlgo.length() == 0) {
			MalFormedMessageException mme = new MalFormedMessageException(
					"Constructor > MalFormedMessageException 3 \n -> ServerEncAlgo  is not found");
			throw mme;
		}

		m_ss = new SecureSession();

		int ret = -1;

		try {
			// Encipher and Decipher depend on this call. If it fails, the exception leaves the
			// constructor and no session is built.
			ret = m_ss.Resolve(m_ServerEncAlgo, encsymm, m_EncPrivKey,
					m_EncPassword);

		} catch (Exception e) {
			throw e;
		}

	}

	public String Encipher(String plaintext) throws Exception {

		String ciphertext = "";
		try {
			ciphertext = m_ss.Encipher(plaintext);
		} catch (Exception e) {
			throw e;
		}

		return ciphertext;
	}

	public String Decipher(String ciphertext) throws Exception {

		String plaintext = "";
		try {
			plaintext = m_ss.Decipher(ciphertext);
		} catch (Exception e) {
			throw e;
		}

		return plaintext;

	}

}
