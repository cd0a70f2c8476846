/*
 * Builds the identity-check request. It has a 24-byte header (message code, 14-digit timestamp,
 * record count and record length), then the server serial, user serial, id and service code, each
 * ending in '$'. It is encrypted with the channel's session key and IV, and AuthSession writes
 * encReqStream to the socket after a length prefix. ResponseMSG.compareMSG later reads the serials
 * and id back through getProperty.
 */
package telrenor.trustnet.auth;

import java.math.BigInteger;
import java.util.Calendar;

import telrenor.trustnet.app.Utils;

public class RequestMSG {

	byte[] msgCode = { 0x41, 0x30 };
	byte[] msgDate = new byte[14];
	byte[] recordCount = { 0x30, 0x30, 0x30, 0x31 };
	byte[] recordLength = new byte[4];

	/**
	 * Serials are 12-digit zero-padded decimals, the id is at most 20 bytes and the service code
	 * is 2 digits; the constructor replaces these defaults.
	 */
	byte[] serverCertSerial = new byte[12];
	byte[] userCertSerial = new byte[12];
	byte[] id = new byte[20];
	byte[] serviceCode = new byte[2];

	public byte[] plainStream;
	public byte[] encReqStream;

	/**
	 *  메시지핸들러Request 클래스 생성자
	 *  		serverCert = 서비스의 인증서,
	            userCert = 사용자의 인증서,
	            userId = 본인확인정보,
	            svcCode = 서비스 코드,
	            sKey = sessionKey,
	            iv = iv 
	 */

	RequestMSG(byte[] serverCert, byte[] userCert, String userId, byte[] svcCode, byte[] sKey,
			byte[] iv) {
		String plainReqStream = null;

		/*
		 * 0.전문구분코드, 1.전문일시
		 */
		msgDate = makeDateForm();

		/*
		 * 4.인증서 관리번호
		 */
		try {
			// The serial text is read as hexadecimal and rewritten as a 12-digit decimal, e.g.
			// 1A2B becomes 6699 and then 000000006699; a decimal of more than 12 digits yields 12
			// zero bytes.
			BigInteger bi = new BigInteger(Utils.GetSerialNumber(new String(serverCert)),
					16);
			serverCertSerial = ByteUtils.makeFieldForm(bi.toString(), 12, ByteUtils.NUMERIC_CHARACTER);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Any failure here or in encryption returns early with encReqStream still null, which
			// AuthSession.sendRequest reports as FailSendMessage.
			return;
		}

		/*
		 * 5.인증서 관리번호
		 */
		try {
			BigInteger bi = new BigInteger(Utils.GetSerialNumber(new String(userCert)),
					16);
			userCertSerial = ByteUtils.makeFieldForm(bi.toString(), 12, ByteUtils.NUMERIC_CHARACTER);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}

		/*
		 * 6.본인확인정보
		 */
		id = ByteUtils.makeFieldForm(userId, 20, ByteUtils.VARIABLE_CHARACTER);

		/*
		 * 7.서비스 코드
		 */
		serviceCode = ByteUtils.makeFieldForm(new String(svcCode), 2, ByteUtils.NUMERIC_CHARACTER);

		/*
		 * 전문 데이터 길이
		 */
		int finalInt = 46 - (20 - id.length);

		// finalInt + 4 equals 30 plus the id length, the byte count of the four '$'-terminated
		// fields (12+12+2 digits and 4 separators); a 13-byte id gives 43, sent as 0043.
		recordLength = ByteUtils.makeFieldForm(String.valueOf(finalInt + 4), 4,
				ByteUtils.NUMERIC_CHARACTER);

		plainReqStream = new String(msgCode);

		plainReqStream += new String(msgDate);
		plainReqStream += new String(recordCount);
		plainReqStream += new String(recordLength);
		// The header before this point is 2+14+4+4 = 24 bytes, which ResponseMSG strips from its
		// first token.
		plainReqStream += new String(serverCertSerial) + '$';
		plainReqStream += new String(userCertSerial) + '$';
		plainReqStream += new String(id) + '$';
		plainReqStream += new String(serviceCode) + '$';

		plainStream = plainReqStream.getBytes();

		// encrypt plainStream

		try {
			encReqStream = Utils.Encipher(sKey, iv, plainStream);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}

	}

	/*
	 * 전문일시('yyyymmddhhmmss') 14자리
	 */
	public static byte[] makeDateForm() {
		String strDate = null;
		int year, month, day, hour, minute, second;
		String temp = null;
		Calendar local = Calendar.getInstance(); // Calendar 클래스는 추상 클래스라서
													// .getInstance()로
													// 만들어지는 GregorianCalendar
													// 클래스를 사용하면 된다
		year = local.get(Calendar.YEAR);
		strDate = String.valueOf(year);
		// Calendar months are zero-based, hence the +1; each part below is zero-padded to two
		// digits, e.g. hour 9 becomes 09.
		month = local.get(Calendar.MONTH);
		temp = new String(ByteUtils.makeFieldForm(String.valueOf(month + 1), 2,
				ByteUtils.NUMERIC_CHARACTER));
		strDate += temp;

		day = local.get(Calendar.DAY_OF_MONTH);
		temp = new String(ByteUtils.makeFieldForm(String.valueOf(day), 2,
				ByteUtils.NUMERIC_CHARACTER));
		strDate += temp;

		hour = local.get(Calendar.HOUR_OF_DAY);
		temp = new String(ByteUtils.makeFieldForm(String.valueOf(hour), 2,
				ByteUtils.NUMERIC_CHARACTER));
		strDate += temp;

		minute = local.get(Calendar.MINUTE);
		temp = new String(ByteUtils.makeFieldForm(String.valueOf(minute), 2,
				ByteUtils.NUMERIC_CHARACTER));
		strDate += temp;

		second = local.get(Calendar.SECOND);
		temp = new String(ByteUtils.makeFieldForm(String.valueOf(second), 2,
				ByteUtils.NUMERIC_CHARACTER));
		strDate += temp;

		// A four-digit year plus five two-digit parts already make 14 digits, so this pass leaves
		// such a string unchanged.
		return ByteUtils.makeFieldForm(strDate, 14,
				ByteUtils.NUMERIC_CHARACTER);
	}

	/*
	 * Message Handler Utility
	 */

	public String getProperty(String name) {
		// Names match ignoring case; any other name returns null.
		if (name.equalsIgnoreCase("serverCertSerial"))
			return new String(serverCertSerial);
		else if (name.equalsIgnoreCase("userCertSerial"))
			return new String(userCertSerial);
		else if (name.equalsIgnoreCase("id"))
			return new String(id);
		else
			return null;
	}
}
