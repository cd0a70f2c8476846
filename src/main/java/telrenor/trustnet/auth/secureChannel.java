/*
 * Opens a TCP connection and runs a handshake that leaves both sides with a shared session key and
 * IV. Every message is a four-byte big-endian length followed by that many bytes.
 * MakeSecureChannel calls shareCredential, which first uses initRequest to fetch 16 random bytes
 * and the server certificate. It then sends those bytes and the client subject DN through
 * MakeSignedAndEnvelopedData and expects them back encrypted under the new key. AuthSession then
 * reuses out, in, sessionKey and iv for one request and response.
 */
package telrenor.trustnet.auth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import telrenor.trustnet.app.Utils;
import telrenor.trustnet.jni.JniLibrary;

public class secureChannel {
	byte[] serverCert;
	byte[] randomBytes;
	byte[] sessionKey;
	byte[] iv;
	DataOutputStream out;
	DataInputStream in;

	public secureChannel(String host, int port) throws Exception {
		try {
			InetAddress ipAddress = InetAddress.getByName(host);
			Socket socket = new Socket(ipAddress, port);
			// Reads block at most 30 seconds, then throw SocketTimeoutException.
			socket.setSoTimeout(30000);
			out = new DataOutputStream(new BufferedOutputStream(socket
					.getOutputStream()));
			in = new DataInputStream(new BufferedInputStream(socket
					.getInputStream()));

		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * 서버와 접속 생성 후 암호통신을 수행하기 위해 서버로부터 랜덤값과 서버 인증서를 수신하는 함수
	 * 
	 */
	public int initRequest() throws Exception {
		byte[] in_variable = null;
		int real_value = 0;
		String Protocol = "INIT";

		try {
			// The INIT request is framed like every other message: length 4, then the four bytes.
			out.writeInt(4);
			out.write(Protocol.getBytes(), 0, 4);

			out.flush();
			real_value = in.readInt();

			// read process and recover in_variable array.
			in_variable = new byte[real_value];
			in.readFully(in_variable, 0, real_value);
		} catch (Exception e) {
			System.out.println("Error" + e);
			throw e;
		}

		// Seperation randomBytes and serverCert
		int i;
		int k = 0;
		// The reply holds 16 random bytes and then the certificate, so it must be at least 16
		// bytes; a 1216-byte reply gives a 1200-byte serverCert.
		randomBytes = new byte[16];
		for (i = 0; i < 16; i++) {
			randomBytes[i] = in_variable[k++];
		}

		i = 0;
		k = 16;
		serverCert = new byte[real_value - 16];
		for (; k < real_value; k++) {
			serverCert[i++] = in_variable[k];
		}
		return 0;

	}

	public int shareCredential(String ClientCert, String SignatureAlgo,
			String privateKey, String password) throws Exception
	// 0: 정상
	// 1: initRequest가 실패한 경우
	// 2: 응답 복호화에 실패한 경우
	// 3: 돌려받은 값이 원래의 값과 다를 경우
	// 4: 입력 매개변수 오류
	{
		int real_value = 0;
		byte[] signedAndEnvelopedData = null;
		int temp = 0;
		int ret = 0;

		ret = initRequest();

		if (ret != 0) {
			return 1;
		}

		String DN = new String(Utils.GetSubjectDN(ClientCert));

		// A fresh 16-byte session key and IV are drawn for each channel.
		sessionKey = JniLibrary.getInstance().RandByte(16);
		iv = JniLibrary.getInstance().RandByte(16);

		byte[] dnByte = DN.getBytes();
		int mLen = 16 + dnByte.length;
		byte[] input_message = new byte[mLen];
		int k = 0;
		int i = 0;
		int j = 0;

		// Lays out the 16 random bytes and then the DN bytes; a 40-byte DN gives a 56-byte
		// message.
		while (k < mLen) {
			if (i < 16) {
				input_message[k++] = randomBytes[i++];
			} else {
				i = 17;
				input_message[k++] = dnByte[j++];
			}
		}

		// Code 4 is returned before anything is sent if any input or generated value is null or
		// empty.
		if (ClientCert == null || ClientCert.length() == 0 || SignatureAlgo == null
				|| SignatureAlgo.length() == 0 || privateKey == null || privateKey.length() == 0 
				|| password == null || password.length() == 0 || input_message == null 
				|| input_message.length == 0 || serverCert == null || serverCert.length == 0 
				|| sessionKey == null || sessionKey.length == 0
				|| iv == null || iv.length == 0)
			return 4;

		signedAndEnvelopedData = JniLibrary.getInstance()
				.MakeSignedAndEnvelopedData(ClientCert, SignatureAlgo,
						privateKey, password, input_message, serverCert,
						sessionKey, iv);

		int iLen = signedAndEnvelopedData.length;

		byte[] in_variable;

		try {
			out.writeInt(iLen);
			out.write(signedAndEnvelopedData, 0, iLen);
			out.flush();

			real_value = in.readInt();// check total_received_bytes

			in_variable = new byte[real_value];

			in.readFully(in_variable, 0, real_value);

			byte[] errorMSG = new byte[3];

			// A reply whose first three bytes are ERR is thrown as an Exception carrying the whole
			// reply text.
			for (int jj = 0; jj < 3; jj++)
				errorMSG[jj] = in_variable[jj];

			String eMS = new String(errorMSG);
			int ret1 = eMS.compareTo("ERR");

			if (ret1 == 0) {
				String eSMS = new String(in_variable);
				Exception eXception = new Exception(eSMS);
				throw eXception;
			}

		} catch (Exception e) {
			System.out.println("Error" + e);
			throw e;
		}

		byte[] plainData = Utils.Decipher(sessionKey, iv, in_variable);

		if (plainData == null) {
			System.out.println("Decipher error occured");
			return 2;
		}

		String messageTobeReceived = new String(plainData);

		String message = new String(input_message);
		// The decrypted reply must equal the random bytes plus DN that were sent, else code 3.
		int chk = message.compareTo(messageTobeReceived);
		if (chk != 0) {
			System.out.println("message is not identical");
			return 3;
		}
		return 0;
	}

	/**
	 * Both getters return the arrays themselves, which are null until shareCredential has set
	 * them.
	 */
	public byte[] getsessionKey() {
		return this.sessionKey;
	}

	public byte[] getIV() {
		return this.iv;
	}

	public int MakeSecureChannel(String ClientCert, String SignatureAlgo,
			String privateKey, String password) throws Exception {
		
		int ret = shareCredential(ClientCert, SignatureAlgo, privateKey,
				password);
		// Any nonzero code from shareCredential becomes 1; AuthSession turns a nonzero result into
		// FailSecureConnection.
		if (ret != 0) {
			return 1;
		} else {
			return 0;
		}
	}
}
