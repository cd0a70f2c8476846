/*
 * Decrypts a reply with the channel's session key and IV and splits it on '$'. It rebuilds the
 * serials, id and service code in the same padded forms RequestMSG uses, so compareMSG can match
 * them.
 */
package telrenor.trustnet.auth;

import java.util.StringTokenizer;

import telrenor.trustnet.app.Utils;

public class ResponseMSG {
	byte[] serverCertSerial = null;
	byte[] userCertSerial = null;
	byte[] id = null;
	byte[] serviceCode = null;
	String returnCode = null;
	String returnMesg = null;

	/**
	 * 메시지 핸들러 Response 클래스 생성자
	 */

	ResponseMSG(byte[] receptionStream, byte[] secKey, byte[] iv) {
		String[] temp = new String[0];

		byte[] decMesg = new byte[0];
		try {
			decMesg = Utils.Decipher(secKey, iv, receptionStream);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}

		// StringTokenizer skips empty tokens, so six non-empty fields are needed for indices 0 to
		// 5 to line up.
		StringTokenizer st = new StringTokenizer(new String(decMesg), "$");
		temp = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			temp[i] = st.nextToken();
			i++;
		}

		// temp에 $으로 짤린 스트림이 들어있다.
		serverCertSerial = ByteUtils.makeFieldForm(
				temp[0].substring(24, temp[0].length()), 12,
				ByteUtils.NUMERIC_CHARACTER);
		// Token 0 held the 24-byte header plus the server serial; tokens 1 to 3 are user serial,
		// id and service code.
		userCertSerial = ByteUtils.makeFieldForm(temp[1], 12,
				ByteUtils.NUMERIC_CHARACTER);
		id = ByteUtils.makeFieldForm(temp[2], 20,
				ByteUtils.VARIABLE_CHARACTER);

		serviceCode = ByteUtils.makeFieldForm(temp[3], 2,
				ByteUtils.NUMERIC_CHARACTER);

		returnCode = temp[4];
		returnMesg = temp[5];

	}

	/**
	 * Compares the two arguments' serials and id ignoring case; service code is not checked.
	 */
	public boolean compareMSG(RequestMSG req, ResponseMSG res) {
		if (req.getProperty("serverCertSerial").equalsIgnoreCase(
				new String(res.serverCertSerial))
				&& req.getProperty("userCertSerial").equalsIgnoreCase(
						new String(res.userCertSerial))
				&& req.getProperty("id")
						.equalsIgnoreCase(new String(res.id))) {
			return true;
		} else {
			return false;
		}
	}
}
