package telrenor.trustnet.auth;

import java.io.IOException;

import telrenor.trustnet.app.DSSession;
import telrenor.trustnet.app.X509Cert;
import telrenor.trustnet.except.FailRecieveMessage;
import telrenor.trustnet.except.FailSecureConnection;
import telrenor.trustnet.except.FailSendMessage;

/**
 * TrustNetServer와 인증을 위한 클래스를 정의한다.
 * 본인확인 기능을 구현하는 클래스(서비스)
 * 첫번째 형태:  TrustnetServer와 서비스의 인증서와  개인키, 개인키의 비밀번호를 통한 본인확인<br>
 * 두번째 형태:  VID를 통해 본인확인<br>
 */

public class AuthSession {

	secureChannel channel;
	RequestMSG req;
	ResponseMSG res;
	ReturnMSG result = null;
	String m_server;
	int m_port;
	String m_svrCert;
	String m_PriKey;
	String m_password;

	public AuthSession() {

	}

	/**
	 * AuthSession의 생성자   
	 * TRUSTNET 서버와의 연결을 통해 본인확인를 위한 새로운 세션이다.  
	 * 
	 * @param server String형의 TrustNetServer의 주소 
	 * @param port	 int형의 TrustNetServer와 통신을 위한 Port
	 * @param svrCert String형의 서버(서비스)의 인증서
	 * @param PriKey String형의 서버(서비스)의 개인키
	 * @param password String형의 서버(서비스) 개인키의 비밀번호
	 */
	public AuthSession(String server, int port, String svrCert, String PriKey,
			String password) {
		m_server = server;
		m_port = port;
		m_svrCert = svrCert;
		m_PriKey = PriKey;
		m_password = password;
	}

	/**
	 * VID를 통해 본인확인
	 * 
	 * @param UserCert	사용자 인증서 byte[]
	 * @param id		 String형의 사용자 주민번호
	 * @param random     String형의 R Value
	 * @return success :  true, fail : false
	 */
	public boolean checkUserIdentity2(byte[] UserCert, String id, String random) {
		String sCert = new String(UserCert);
		X509Cert x509 = new X509Cert(sCert);
		if (random != null && random.length() > 0) {
			int ret = x509.VerifyVID(random, id);
			if (ret == 0) {
				result = new ReturnMSG("1000".getBytes(),
						"VID에 의한 본인확인이 성공했습니다".getBytes());
				return true;
			} else {
				result = new ReturnMSG("701".getBytes(),
						"주민등록번호가 인증서 소유자(VID)와 일치하지 않습니다.".getBytes());
				return false;
			}
		} else {
			result = new ReturnMSG("206".getBytes(),
					"본인확인이 불가능한 인증서입니다.".getBytes());
			return false;
		}
	}

	/**
	 * random이 주어지면 VID로, 아니면 인증서와 개인키 및 개인키의 비밀번호에 의한 본인확인
	 * 
	 * @param ServerCert  서비스의 인증서
	 * @param UserCert 확인할 사용자의 인증서 byte[]
	 * @param id  주민번호
	 * @param serviceCode 서비스 코드  byte[]
	 * @param random R Value - 비어 있으면 서버를 통한 본인확인
	 * @return true또는 false
	 * @throws FailSecureConnection
	 * @throws FailSendMessage
	 * @throws FailRecieveMessage
	 */
	public boolean checkUserIdentity(byte[] ServerCert, byte[] UserCert,
			String id, byte[] serviceCode, String random)
			throws FailSecureConnection, FailSendMessage, FailRecieveMessage {
		String sCert = new String(UserCert);
		X509Cert x509 = new X509Cert(sCert);

		if (random != null && random.length() > 0) {
			int ret = x509.VerifyVID(random, id);
			if (ret == 0) {
				result = new ReturnMSG("1000".getBytes(),
						"VID에 의한 본인확인이 성공했습니다".getBytes());
				return true;
			} else {
				result = new ReturnMSG("701".getBytes(),
						"주민등록번호가 인증서 소유자(VID)와 일치하지 않습니다.".getBytes());
				return false;
			}
		} else {
			DSSession ds = new DSSession();
			if (ds.GetIssuer(sCert) != 11) {
				result = new ReturnMSG("206".getBytes(),
						"본인확인이 불가능한 인증서입니다.".getBytes());
				return false;
			}

			return checkUserIdentity(ServerCert, UserCert, id, serviceCode);
		}
	}

	/**
	 * 인증서와 개인키 및 개인키의 비밀번호에 의한 본인확인
	 * 
	 * @param ServerCert  서비스의 인증서
	 * @param UserCert 확인할 사용자의 인증서 byte[]
	 * @param id  주민번호
	 * @param serviceCode 서비스 코드  byte[]
	 * @return true또는 false
	 * @throws FailSecureConnection
	 * @throws FailSendMessage
	 * @throws FailRecieveMessage
	 */
	public boolean checkUserIdentity(byte[] ServerCert, byte[] UserCert,
			String id, byte[] serviceCode) throws FailSecureConnection,
			FailSendMessage, FailRecieveMessage {

		try {
			channel = new secureChannel(m_server, m_port);
		} catch (Exception e) {
			FailSecureConnection ss = new FailSecureConnection(
					"channel creation error: " + e.getMessage());
			throw ss;
		}

		int channelRet;
		try {
			channelRet = channel.MakeSecureChannel(m_svrCert, "SHA1", m_PriKey, m_password);
		} catch (Exception e) {
			FailSecureConnection ss = new FailSecureConnection(
					"channel creation error: " + e.getMessage());
			throw ss;
		}
		if (channelRet != 0) {
			FailSecureConnection ss = new FailSecureConnection(
					"channel creation error: " + channelRet);
			throw ss;
		}
		sendRequest(ServerCert, UserCert, id, serviceCode);
		processResponse();

		if (Integer.parseInt(result.returnCode) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 서버로 본인확인을 위한 정보를 송신하는 부분.
	 * @param ServerCert  서비스의 인증서
	 * @param UserCert 확인할 사용자의 인증서 byte[]
	 * @param id  주민번호
	 * @param serviceCode 서비스 코드  byte[]
	 * @throws FailSendMessage
	 */
	private void sendRequest(byte[] ServerCert, byte[] UserCert, String id,
			byte[] serviceCode) throws FailSendMessage {
		int len = 0;
		req = new RequestMSG(ServerCert, UserCert, id, serviceCode, channel
				.getsessionKey(), channel.getIV());
		if (req.encReqStream == null) {
			throw new FailSendMessage("send error: the request could not be made");
		}
		len = req.encReqStream.length;
		try {
			channel.out.writeInt(len);
			channel.out.write(req.encReqStream);
			channel.out.flush();
		} catch (IOException e) {
			FailSendMessage ss = new FailSendMessage("send error: "
					+ e.getMessage());
			throw ss;
		}
	}

	/**
	 * TRUSTNET서버로 부터 본인확인 처리용 응답을 수신하는 부분.
	 * @throws FailRecieveMessage
	 */
	private void processResponse() throws FailRecieveMessage {
		int len = 0;
		byte[] temp = new byte[0];

		try {
			len = channel.in.readInt();
			temp = new byte[len];
			channel.in.readFully(temp, 0, len);
			channel.in.close();
		} catch (IOException e) {
			FailRecieveMessage ss = new FailRecieveMessage("recieve error: "
					+ e.getMessage());
			throw ss;
		}

		res = new ResponseMSG(temp, channel.getsessionKey(), channel.getIV());

		if (res.compareMSG(req, res)) {
			result = new ReturnMSG(res.returnCode.getBytes(),
					res.returnMesg.getBytes());
		} else {
			result = new ReturnMSG("-1".getBytes(),
					"요청에 대한 응답이 부적절 합니다.".getBytes());
		}
	}

	/**
	 *  
	 * @return ReturnMSG - returnCode와 returnMessage로 구분되어 정보를 가짐.
	 */
	public ReturnMSG getResult() {
		return result;
	}
}
