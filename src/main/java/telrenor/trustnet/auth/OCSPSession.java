package telrenor.trustnet.auth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

import telrenor.trustnet.app.DSSession;
import telrenor.trustnet.app.UnetHandShaker;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.OCSPRequestException;
import telrenor.trustnet.except.OCSPResponseException;
import telrenor.trustnet.except.TimeoutException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.jni.JniLibrary;

/**
 * 사용자 인증서의 유효성을 검증하기 위해 OCSP Server에게 사용자 인증서의 폐지여부를 조회하며 OCSP Server로 부터 받은 폐지 조회 응답을
 * 검증하기 위한 클래스
 */
public class OCSPSession {

    /**
     * Per-call state. Each verify method overwrites these fields, and makeRequest and
     * verifyResponse read them back, so one instance must not run two verifications at the same
     * time.
     */
    DataOutputStream m_out;
    DataInputStream m_in;
    String m_sUserCert;
    String m_sSvrCert;
    String m_sSvrKey;
    String m_sPasswd;
    String m_sCaCert;

    /**
     * 이 함수는 서명정보와 OCSP 서버의 서명키 등이 주어졌을 때, OCSP
     * Server에게 폐지 여부를 조회하고 OCSP Server로부터 응답을 받아 검증하는 함수이다. OCSP Server의 주소는
     * TrustNet.properties에서 제공하는 경로에서 알 수 있다.
     * 
     * 
     * @param sUserCert
     *            [IN] 사용자의 서명용인증서
     * @param sSvrCert
     *            [IN] OCSP Server의 서명용인증서
     * @param sSvrKey
     *            [IN] OCSP Server의 서명용개인키
     * @param sPasswd
     *            [IN] OCSP Server의 서명용개인키 암호
     * @return 앞의 폐지 조회 결과를 응답한다. Good(사용자의 인증서의 유효기간도 유효하고 폐지되지 않았음을 의미함),
     *         Revoked(사용자의 인증서가 폐지되었음을 의미함), Unknown(OCSP Server 알 수 없는 상태)
     * @throws OCSPRequestException
     *             OCSP Client의 폐지여부조회요청메시지 생성 중 에러가 발생한 경우
     * @throws OCSPResponseException
     *             OCSP Server의 폐지여부조회응답메시지 검증 중 에러가 발생한 경우(e.g. 재전송리플레이공격, 전자서명값 검증오류 등)
     * @throws TimeoutException
     *             설정된 시간 이내에 서버로부터 응답을 받지 못한 경우
     * @throws UnInitializedInputException
     *             OCSP Client의 폐지여부조회메시지 생성에 필요한 변수가 Null이거나 빈 값으로 설정된 경우(e.g.
     *             사용자인증서, OCSP서버 서명용 인증서 및 개인키 등이 설정되지 않은 경우 발생)
     * @throws IOException
     *             고속데이터교환채널에서의 입출력에러
     * @throws NotValidCertException
     *             지원하는 인증서 종류가 아닌 경우 발생
     * @throws Exception
     *             서버 연결 오류(e.g. 연결 불가, 연결거부, 네트워크 단절 등)
     * @throws java.lang.UnsatisfiedLinkError
     *             Java장 연계 Native 함수가 없을 경우(e.g. Linux에서 32-bit JNI library를
     *             64-bit JVM에서 동작시키고자 할 경우)
     */
    public int verifyByOCSP(String sUserCert, String sSvrCert, String sSvrKey,
            String sPasswd) throws OCSPRequestException, OCSPResponseException,
            TimeoutException, UnInitializedInputException, IOException,
            NotValidCertException, Exception {

        // All four inputs are checked before any field is written, so a rejected call leaves the
        // fields from the previous call in place.
        if (sUserCert == null || sUserCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > User SignCert Missing.");
        }

        if (sSvrCert == null || sSvrCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > Server SignCert Missing.");
        }

        if (sSvrKey == null || sSvrKey.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > Server SignPriKey Missing.");
        }

        if (sPasswd == null || sPasswd.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > Server SignPriKey Passwd Missing.");
        }

        // Stored in fields rather than passed on, because makeRequest and verifyResponse take them
        // from the instance.
        m_sUserCert = sUserCert;
        m_sSvrCert = sSvrCert;
        m_sSvrKey = sSvrKey;
        m_sPasswd = sPasswd;

        String sSvrIP = "";
        int nSvrPort = 0;

        DSSession ds = new DSSession();

        int nIssuer = ds.GetIssuer(m_sUserCert);
        // 2459 is the default profile. Issuer 1 keeps it without asking DSSession, and every other
        // issuer gets the value DSSession reports. Only 3280 selects the "_3280" key below; any
        // other value falls back to the plain key.
        int nRfcProfileType = 2459;
        if (nIssuer != 1)
            nRfcProfileType = ds.GetRfcProfileType(m_sUserCert);

        Properties prop = new Properties();
        // The configuration file is read from the user's home directory on every call. If it is
        // absent, the FileNotFoundException reaches the caller as an IOException before any
        // connection is made.
        FileInputStream fis = new FileInputStream(
                System.getProperty("user.home")
                        + System.getProperty("file.separator")
                        + "TrustNet.properties");
        prop.load(fis);
        fis.close();

        // Issuer codes 1 and 11 to 16 each map to one CA certificate property. Any other code ends
        // the call with NotValidCertException before the network is touched.
        switch (nIssuer) {
        case 1:
            m_sCaCert = prop.getProperty("TelrenorCaCert");
            break;
        case 11:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("YessignCaCert_3280") : prop
                    .getProperty("YessignCaCert");
            break;
        case 12:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("KicaCaCert_3280") : prop
                    .getProperty("KicaCaCert");
            break;
        case 13:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("NcasignCaCert_3280") : prop
                    .getProperty("NcasignCaCert");
            break;
        case 14:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("CrosscertCaCert_3280") : prop
                    .getProperty("CrosscertCaCert");
            break;
        case 15:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("TradesignCaCert_3280") : prop
                    .getProperty("TradesignCaCert");
            break;
        case 16:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("SignkoreaCaCert_3280") : prop
                    .getProperty("SignkoreaCaCert");
            break;
        default:
            throw new NotValidCertException();
        }
        // Covers both a missing property key, where getProperty returns null, and a key that is
        // present with an empty value.
        if (m_sCaCert == null || m_sCaCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > CA Cert Missing.");
        }

        sSvrIP = prop.getProperty("OCSPServer");
        // A missing or non-numeric OCSPPort surfaces as NumberFormatException, not as one of the
        // declared TrustNet exceptions.
        nSvrPort = Integer.parseInt(prop.getProperty("OCSPPort"));

        try {
            InetAddress ipAddress = InetAddress.getByName(sSvrIP);
            Socket socket = new Socket(ipAddress, nSvrPort);
            // 10000 ms bounds each blocking read, not the whole exchange. A read that waits longer
            // throws SocketTimeoutException, an InterruptedIOException, which the catch below
            // turns into TimeoutException. The connect itself is not covered by this limit.
            socket.setSoTimeout(10000);

            this.m_out = new DataOutputStream(new BufferedOutputStream(socket
                    .getOutputStream()));
            this.m_in = new DataInputStream(new BufferedInputStream(socket
                    .getInputStream()));
        } catch (Exception e) {
            // Connection failures are rethrown unchanged, so they reach the caller as
            // UnknownHostException or another IOException type rather than TimeoutException.
            throw e;
        }

        // Must run after m_sCaCert is set, since the request is built from all five fields,
        // including the CA certificate.
        byte[] reqData = makeRequest();
        if (reqData == null || reqData.length == 0) {
            throw new OCSPRequestException();
        }

        // The whole HTTP response, headers included, must fit in 4096 bytes; a longer reply raises
        // OCSPResponseException.
        byte[] respData = new byte[4096];
        byte[] tempData = new byte[4096];
        String sHeader = "";

        sHeader = "POST / HTTP/1.1\r\nHost: " + sSvrIP + ":" + nSvrPort
                + "\r\nConnection: close\r\nContent-Type: application/ocsp-request\r\n";
        // Example: a 300-byte request gives the line "Content-Length: 300" followed by the blank
        // line that separates headers from body.
        sHeader = sHeader + "Content-Length: " + reqData.length + "\r\n\r\n";

        try {
            // Writes sHeader.length() bytes of the encoded header. This matches the byte count only
            // because the header is plain ASCII.
            m_out.write(sHeader.getBytes(), 0, sHeader.length());
            m_out.write(reqData);
            m_out.flush();

            int dataRead = 0;
            int total_dataRead = 0;
            // Reading stops only at end of stream; the request's "Connection: close" asks the server
            // to close the connection after replying.
            while (true) {
                dataRead = m_in.read(tempData);
                if (dataRead == -1) {
                    break;
                }

                // Rejects a chunk that would overrun respData. Example: with 4000 bytes already
                // held, only 96 more fit, so a 200-byte read throws.
                if (dataRead > respData.length - total_dataRead) {
                    throw new OCSPResponseException();
                }
                System.arraycopy(tempData, 0, respData, total_dataRead,
                        dataRead);
                total_dataRead += dataRead;
            }

            // US-ASCII maps every byte to exactly one char, so indexes found in sResponse are also
            // byte offsets into respData for the copy below.
            String sResponse = new String(respData, 0, total_dataRead,
                    "US-ASCII");

            // The match is case-sensitive and needs exactly one space after the colon. A header
            // spelled any other way is treated as absent.
            int nHeaderPos = sResponse.indexOf("Content-Length: ");
            if (nHeaderPos < 0) {
                throw new OCSPResponseException();
            }
            // 16 is the length of "Content-Length: ", so nStartLen points at the first digit of
            // the value.
            int nStartLen = nHeaderPos + 16;
            int nEndLen = sResponse.indexOf("\r\n", nStartLen);
            if (nEndLen < 0) {
                throw new OCSPResponseException();
            }
            // parseInt fails with NumberFormatException on surrounding spaces or non-digits in the
            // value.
            String sLen = sResponse.substring(nStartLen, nEndLen);
            int nLen = Integer.parseInt(sLen);
            // The body starts after the blank line that ends the headers, wherever Content-Length
            // stands among them. Example: a blank line at index 100 puts the body at 104; with 600
            // bytes read, nLen may be at most 496.
            int nBodyPos = sResponse.indexOf("\r\n\r\n", nEndLen) + 4;
            if (nBodyPos < 4 || nLen < 0 || nLen > total_dataRead - nBodyPos) {
                throw new OCSPResponseException();
            }

            // Only nLen bytes are handed on; any bytes after the declared body are dropped.
            tempData = new byte[nLen];
            System.arraycopy(respData, nBodyPos, tempData, 0, nLen);

            // The revocation list is looked up from the CA certificate chosen above. A null or
            // empty result is passed on as "", so the native call never receives null here.
            String arl = ds.RetrieveCRLbyCert(m_sCaCert);
            if (arl == null || arl.length() == 0) {
                arl = "";
            }

            int nRet = verifyResponse(tempData, arl);
            // -1 is the only value treated as failure. Any other value is returned to the caller
            // as the revocation status.
            if (nRet == -1)
                throw new OCSPResponseException();

            return nRet;
        } catch (InterruptedIOException e) {
            throw new TimeoutException();
        } catch (IOException e) {
            // The replacement IOException carries no message or cause from the original error.
            throw new IOException();
        } finally {
            // Runs on every exit from the try, including the return. Closing either socket stream
            // also closes the socket.
            m_out.close();
            m_in.close();
        }
    }

    /**
	 * 이 함수는 서명정보와 OCSP 서버의 서명키 등이 주어졌을 때,
	 * OCSP Server에게 폐지 여부를 조회하고 OCSP Server로부터 응답을 받아 검증하는 함수이다.
	 * OCSP Server의 주소는 TrustNet.properties에서 제공하는 경로에서 알 수 있다.
	 * 
	 * 
	 * @param sUserCert
	 *            [IN] 사용자의 서명용인증서
	 * @param sSvrCert
	 *            [IN] OCSP Server의 서명용인증서
	 * @param sSvrKey
	 *            [IN] OCSP Server의 서명용개인키
	 * @param sPasswd
	 *            [IN] OCSP Server의 서명용개인키 암호
	 * @param sCrlFileDir
	 *            [IN] OCSP Server의 폐지목록 파일(*.crl)이 존재하는 디렉토리 경로
	 *              
	 * @return 앞의 폐지 조회 결과를 응답한다. Good(사용자의 인증서의 유효기간도 유효하고 폐지되지 않았음을 의미함), 
	 * Revoked(사용자의 인증서가 폐지되었음을 의미함), Unknown(OCSP Server 알 수 없는 상태)
	 * @throws OCSPRequestException OCSP Client의 폐지여부조회요청메시지 생성 중 에러가 발생한 경우
	 * @throws OCSPResponseException OCSP Server의 폐지여부조회응답메시지 검증 중 에러가 발생한 경우(e.g.
	 *             재전송리플레이공격, 전자서명값 검증오류 등)
	 * @throws TimeoutException
	 *             설정된 시간 이내에 서버로부터 응답을 받지 못한 경우
	 * @throws UnInitializedInputException
	 *             OCSP Client의 폐지여부조회메시지 생성에 필요한 변수가 Null이거나 빈 값으로 설정된 경우(e.g.
	 *             사용자인증서, OCSP서버 서명용 인증서 및 개인키 등이 설정되지 않은 경우 발생) 
	 * @throws IOException 고속데이터교환채널에서의 입출력에러
	 * @throws NotValidCertException 지원하는 인증서 종류가 아닌 경우 발생
	 * @throws Exception OCSP Server의 폐지 목록 파일(*.crl) 읽기 오류(e.g. CRL 위치 설정 오류 혹은 파일 없음 등)
	 * @throws java.lang.UnsatisfiedLinkError Java장 연계 Native 함수가 없을 경우(e.g. Linux에서 32-bit JNI library를 64-bit JVM에서 동작시키고자 할 경우)
	 */
    public int verifyByOCSP2(String sUserCert, String sSvrCert, String sSvrKey,
            String sPasswd, String sCrlFileDir) throws OCSPRequestException,
            OCSPResponseException, TimeoutException,
            UnInitializedInputException, IOException, NotValidCertException,
            Exception {

        // Same checks and flow as verifyByOCSP. The two differ only in how the revocation list is
        // looked up.
        if (sUserCert == null || sUserCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP2 > User SignCert Missing.");
        }

        if (sSvrCert == null || sSvrCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP2 > Server SignCert Missing.");
        }

        if (sSvrKey == null || sSvrKey.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP2 > Server SignPriKey Missing.");
        }

        if (sPasswd == null || sPasswd.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP2 > Server SignPriKey Passwd Missing.");
        }

        m_sUserCert = sUserCert;
        m_sSvrCert = sSvrCert;
        m_sSvrKey = sSvrKey;
        m_sPasswd = sPasswd;

        String sSvrIP = "";
        int nSvrPort = 0;

        DSSession ds = new DSSession();

        int nIssuer = ds.GetIssuer(m_sUserCert);
        int nRfcProfileType = 2459;
        if (nIssuer != 1)
            nRfcProfileType = ds.GetRfcProfileType(m_sUserCert);

        Properties prop = new Properties();
        FileInputStream fis = new FileInputStream(
                System.getProperty("user.home")
                        + System.getProperty("file.separator")
                        + "TrustNet.properties");
        prop.load(fis);
        fis.close();

        switch (nIssuer) {
        case 1:
            m_sCaCert = prop.getProperty("TelrenorCaCert");
            break;
        case 11:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("YessignCaCert_3280") : prop
                    .getProperty("YessignCaCert");
            break;
        case 12:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("KicaCaCert_3280") : prop
                    .getProperty("KicaCaCert");
            break;
        case 13:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("NcasignCaCert_3280") : prop
                    .getProperty("NcasignCaCert");
            break;
        case 14:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("CrosscertCaCert_3280") : prop
                    .getProperty("CrosscertCaCert");
            break;
        case 15:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("TradesignCaCert_3280") : prop
                    .getProperty("TradesignCaCert");
            break;
        case 16:
            m_sCaCert = (nRfcProfileType == 3280) ? prop
                    .getProperty("SignkoreaCaCert_3280") : prop
                    .getProperty("SignkoreaCaCert");
            break;
        default:
            throw new NotValidCertException();
        }
        if (m_sCaCert == null || m_sCaCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP2 > CA Cert Missing.");
        }

        // A missing or non-numeric OCSPPort surfaces as NumberFormatException here as well.
        sSvrIP = prop.getProperty("OCSPServer");
        nSvrPort = Integer.parseInt(prop.getProperty("OCSPPort"));

        try {
            InetAddress ipAddress = InetAddress.getByName(sSvrIP);
            Socket socket = new Socket(ipAddress, nSvrPort);
            // Same 10000 ms per-read limit, mapped to TimeoutException by the catch below.
            socket.setSoTimeout(10000);

            this.m_out = new DataOutputStream(new BufferedOutputStream(socket
                    .getOutputStream()));
            this.m_in = new DataInputStream(new BufferedInputStream(socket
                    .getInputStream()));
        } catch (Exception e) {
            throw e;
        }

        byte[] reqData = makeRequest();
        if (reqData == null || reqData.length == 0) {
            throw new OCSPRequestException();
        }

        // The whole response must fit in 4096 bytes, as in verifyByOCSP.
        byte[] respData = new byte[4096];
        byte[] tempData = new byte[4096];
        String sHeader = "";

        sHeader = "POST / HTTP/1.1\r\nHost: " + sSvrIP + ":" + nSvrPort
                + "\r\nConnection: close\r\nContent-Type: application/ocsp-request\r\n";
        sHeader = sHeader + "Content-Length: " + reqData.length + "\r\n\r\n";

        try {
            m_out.write(sHeader.getBytes(), 0, sHeader.length());
            m_out.write(reqData);
            m_out.flush();

            int dataRead = 0;
            int total_dataRead = 0;
            while (true) {
                dataRead = m_in.read(tempData);
                if (dataRead == -1) {
                    break;
                }

                if (dataRead > respData.length - total_dataRead) {
                    throw new OCSPResponseException();
                }
                System.arraycopy(tempData, 0, respData, total_dataRead,
                        dataRead);
                total_dataRead += dataRead;
            }

            String sResponse = new String(respData, 0, total_dataRead,
                    "US-ASCII");

            int nHeaderPos = sResponse.indexOf("Content-Length: ");
            if (nHeaderPos < 0) {
                throw new OCSPResponseException();
            }
            int nStartLen = nHeaderPos + 16;
            int nEndLen = sResponse.indexOf("\r\n", nStartLen);
            if (nEndLen < 0) {
                throw new OCSPResponseException();
            }
            String sLen = sResponse.substring(nStartLen, nEndLen);
            int nLen = Integer.parseInt(sLen);
            // The body starts after the blank line that ends the headers.
            int nBodyPos = sResponse.indexOf("\r\n\r\n", nEndLen) + 4;
            if (nBodyPos < 4 || nLen < 0 || nLen > total_dataRead - nBodyPos) {
                throw new OCSPResponseException();
            }

            tempData = new byte[nLen];
            System.arraycopy(respData, nBodyPos, tempData, 0, nLen);

            // Unlike verifyByOCSP, the revocation list is looked up with sCrlFileDir as the
            // directory holding the *.crl files.
            String arl = ds.RetrieveCRLbyCert2(m_sCaCert, sCrlFileDir);
            if (arl == null || arl.length() == 0) {
                arl = "";
            }

            int nRet = verifyResponse(tempData, arl);
            if (nRet == -1)
                throw new OCSPResponseException();

            return nRet;
        } catch (InterruptedIOException e) {
            throw new TimeoutException();
        } catch (IOException e) {
            throw new IOException();
        } finally {
            m_out.close();
            m_in.close();
        }
    }

    /**
     * 이 함수는 유넷 인증미들웨어로
     * 부터 받아오는 서명정보와 OCSP 서버의 서명키 등이 주어졌을 때, OCSP Server에게 폐지 여부를 조회하고 OCSP
     * Server로부터 응답을 받아 검증하는 함수이다. OCSP Server의 주소는 UnetHandShaker에서 제공하는
     * 설정값에서 알 수 있다.
     * 
     * 
     * @param sUserCert
     *            [IN] 사용자의 서명용인증서
     * @param sSvrCert
     *            [IN] OCSP Server의 서명용인증서
     * @param sSvrKey
     *            [IN] OCSP Server의 서명용개인키
     * @param sPasswd
     *            [IN] OCSP Server의 서명용개인키 암호
     * @return 앞의 폐지 조회 결과를 응답한다. Good(사용자의 인증서의 유효기간도 유효하고 폐지되지 않았음을 의미함),
     *         Revoked(사용자의 인증서가 폐지되었음을 의미함), Unknown(OCSP Server 알 수 없는 상태)
     * @throws OCSPRequestException
     *             OCSP Client의 폐지여부조회요청메시지 생성 중 에러가 발생한 경우
     * @throws OCSPResponseException
     *             OCSP Server의 폐지여부조회응답메시지 검증 중 에러가 발생한 경우(e.g. 재전송리플레이공격, 전자서명값 검증오류 등)
     * @throws TimeoutException
     *             설정된 시간 이내에 서버로부터 응답을 받지 못한 경우
     * @throws UnInitializedInputException
     *             OCSP Client의 폐지여부조회메시지 생성에 필요한 변수가 Null이거나 빈 값으로 설정된 경우(e.g.
     *             사용자인증서, OCSP서버 서명용 인증서 및 개인키 등이 설정되지 않은 경우 발생)
     * @throws IOException
     *             고속데이터교환채널에서의 입출력에러
     * @throws NotValidCertException
     *             지원하는 인증서 종류가 아닌 경우 발생
     * @throws Exception
     *             서버 연결 오류(e.g. 연결 불가, 연결거부, 네트워크 단절 등)
     * @throws java.lang.UnsatisfiedLinkError
     *             Java장 연계 Native 함수가 없을 경우(e.g. Linux에서 32-bit JNI library를
     *             64-bit JVM에서 동작시키고자 할 경우)
     */
    public int verifyByUnetOCSP(String sUserCert, String sSvrCert,
            String sSvrKey, String sPasswd) throws OCSPRequestException,
            OCSPResponseException, TimeoutException,
            UnInitializedInputException, IOException, NotValidCertException,
            Exception {

        // Same input checks as verifyByOCSP; nothing is stored until all four pass.
        if (sUserCert == null || sUserCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > User SignCert Missing.");
        }

        if (sSvrCert == null || sSvrCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > Server SignCert Missing.");
        }

        if (sSvrKey == null || sSvrKey.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > Server SignPriKey Missing.");
        }

        if (sPasswd == null || sPasswd.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByOCSP > Server SignPriKey Passwd Missing.");
        }

        m_sUserCert = sUserCert;
        m_sSvrCert = sSvrCert;
        m_sSvrKey = sSvrKey;
        m_sPasswd = sPasswd;

        String sSvrIP = "";
        int nSvrPort = 0;

        DSSession ds = new DSSession();

        int nIssuer = ds.GetIssuer(m_sUserCert);
        int nRfcProfileType = 2459;
        if (nIssuer != 1)
            nRfcProfileType = ds.GetRfcProfileType(m_sUserCert);

        // Same issuer mapping as verifyByOCSP, but the values come from UnetHandShaker instead of
        // TrustNet.properties, so no file is read on this path.
        switch (nIssuer) {
        case 1:
            m_sCaCert = UnetHandShaker.getProperty("TelrenorCaCert");
            break;
        case 11:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("YessignCaCert_3280") : UnetHandShaker
                    .getProperty("YessignCaCert");
            break;
        case 12:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("KicaCaCert_3280") : UnetHandShaker
                    .getProperty("KicaCaCert");
            break;
        case 13:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("NcasignCaCert_3280") : UnetHandShaker
                    .getProperty("NcasignCaCert");
            break;
        case 14:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("CrosscertCaCert_3280") : UnetHandShaker
                    .getProperty("CrosscertCaCert");
            break;
        case 15:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("TradesignCaCert_3280") : UnetHandShaker
                    .getProperty("TradesignCaCert");
            break;
        case 16:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("SignkoreaCaCert_3280") : UnetHandShaker
                    .getProperty("SignkoreaCaCert");
            break;
        default:
            throw new NotValidCertException();
        }
        if (m_sCaCert == null || m_sCaCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByUnetOCSP > CA Cert Missing.");
        }

        // The server address and port also come from UnetHandShaker. A non-numeric OCSPPort value
        // surfaces as NumberFormatException.
        sSvrIP = UnetHandShaker.getProperty("OCSPServer");
        nSvrPort = Integer.parseInt(UnetHandShaker.getProperty("OCSPPort"));

        try {
            InetAddress ipAddress = InetAddress.getByName(sSvrIP);
            Socket socket = new Socket(ipAddress, nSvrPort);
            // Same 10000 ms per-read limit, mapped to TimeoutException by the catch below.
            socket.setSoTimeout(10000);

            this.m_out = new DataOutputStream(new BufferedOutputStream(socket
                    .getOutputStream()));
            this.m_in = new DataInputStream(new BufferedInputStream(socket
                    .getInputStream()));
        } catch (Exception e) {
            throw e;
        }

        byte[] reqData = makeRequest();
        if (reqData == null || reqData.length == 0) {
            throw new OCSPRequestException();
        }

        // The whole response must fit in 4096 bytes, as in verifyByOCSP.
        byte[] respData = new byte[4096];
        byte[] tempData = new byte[4096];
        String sHeader = "";

        sHeader = "POST / HTTP/1.1\r\nHost: " + sSvrIP + ":" + nSvrPort
                + "\r\nConnection: close\r\nContent-Type: application/ocsp-request\r\n";
        sHeader = sHeader + "Content-Length: " + reqData.length + "\r\n\r\n";

        try {
            m_out.write(sHeader.getBytes(), 0, sHeader.length());
            m_out.write(reqData);
            m_out.flush();

            int dataRead = 0;
            int total_dataRead = 0;
            while (true) {
                dataRead = m_in.read(tempData);
                if (dataRead == -1) {
                    break;
                }

                if (dataRead > respData.length - total_dataRead) {
                    throw new OCSPResponseException();
                }
                System.arraycopy(tempData, 0, respData, total_dataRead,
                        dataRead);
                total_dataRead += dataRead;
            }

            String sResponse = new String(respData, 0, total_dataRead,
                    "US-ASCII");

            int nHeaderPos = sResponse.indexOf("Content-Length: ");
            if (nHeaderPos < 0) {
                throw new OCSPResponseException();
            }
            int nStartLen = nHeaderPos + 16;
            int nEndLen = sResponse.indexOf("\r\n", nStartLen);
            if (nEndLen < 0) {
                throw new OCSPResponseException();
            }
            String sLen = sResponse.substring(nStartLen, nEndLen);
            int nLen = Integer.parseInt(sLen);
            // The body starts after the blank line that ends the headers.
            int nBodyPos = sResponse.indexOf("\r\n\r\n", nEndLen) + 4;
            if (nBodyPos < 4 || nLen < 0 || nLen > total_dataRead - nBodyPos) {
                throw new OCSPResponseException();
            }

            tempData = new byte[nLen];
            System.arraycopy(respData, nBodyPos, tempData, 0, nLen);

            // Looked up without a directory, as in verifyByOCSP.
            String arl = ds.RetrieveCRLbyCert(m_sCaCert);
            if (arl == null || arl.length() == 0) {
                arl = "";
            }

            int nRet = verifyResponse(tempData, arl);
            if (nRet == -1)
                throw new OCSPResponseException();

            return nRet;
        } catch (InterruptedIOException e) {
            throw new TimeoutException();
        } catch (IOException e) {
            throw new IOException();
        } finally {
            m_out.close();
            m_in.close();
        }
    }

    /**
     * 이 함수는 유넷 인증미들웨어로
     * 부터 받아오는 서명정보와 OCSP 서버의 서명키 등이 주어졌을 때, OCSP Server에게 폐지 여부를 조회하고 OCSP
     * Server로부터 응답을 받아 검증하는 함수이다. OCSP Server의 주소는 UnetHandShaker에서 제공하는
     * 설정값에서 알 수 있다.
     * 
     * 
     * @param sUserCert
     *            [IN] 사용자의 서명용인증서
     * @param sSvrCert
     *            [IN] OCSP Server의 서명용인증서
     * @param sSvrKey
     *            [IN] OCSP Server의 서명용개인키
     * @param sPasswd
     *            [IN] OCSP Server의 서명용개인키 암호
     * @param sCrlFileDir
     *            [IN] OCSP Server의 폐지목록 파일(*.crl)이 존재하는 디렉토리 경로
     * 
     * @return 앞의 폐지 조회 결과를 응답한다. Good(사용자의 인증서의 유효기간도 유효하고 폐지되지 않았음을 의미함),
     *         Revoked(사용자의 인증서가 폐지되었음을 의미함), Unknown(OCSP Server 알 수 없는 상태)
     * @throws OCSPRequestException
     *             OCSP Client의 폐지여부조회요청메시지 생성 중 에러가 발생한 경우
     * @throws OCSPResponseException
     *             OCSP Server의 폐지여부조회응답메시지 검증 중 에러가 발생한 경우(e.g. 재전송리플레이공격, 전자서명값 검증오류 등)
     * @throws TimeoutException
     *             설정된 시간 이내에 서버로부터 응답을 받지 못한 경우
     * @throws UnInitializedInputException
     *             OCSP Client의 폐지여부조회메시지 생성에 필요한 변수가 Null이거나 빈 값으로 설정된 경우(e.g.
     *             사용자인증서, OCSP서버 서명용 인증서 및 개인키 등이 설정되지 않은 경우 발생)
     * @throws IOException
     *             고속데이터교환채널에서의 입출력에러
     * @throws NotValidCertException
     *             지원하는 인증서 종류가 아닌 경우 발생
     * @throws Exception
     *             OCSP Server의 폐지 목록 파일(*.crl) 읽기 오류(e.g. CRL 위치 설정 오류 혹은 파일 없음
     *             등)
     * @throws java.lang.UnsatisfiedLinkError
     *             Java장 연계 Native 함수가 없을 경우(e.g. Linux에서 32-bit JNI library를
     *             64-bit JVM에서 동작시키고자 할 경우)
     */
    public int verifyByUnetOCSP2(String sUserCert, String sSvrCert,
            String sSvrKey, String sPasswd, String sCrlFileDir)
            throws OCSPRequestException, OCSPResponseException,
            TimeoutException, UnInitializedInputException, IOException,
            NotValidCertException, Exception {

        // Combines the UnetHandShaker settings of verifyByUnetOCSP with the CRL directory lookup
        // of verifyByOCSP2.
        if (sUserCert == null || sUserCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByUnetOCSP2 > User SignCert Missing.");
        }

        if (sSvrCert == null || sSvrCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByUnetOCSP2 > Server SignCert Missing.");
        }

        if (sSvrKey == null || sSvrKey.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByUnetOCSP2 > Server SignPriKey Missing.");
        }

        if (sPasswd == null || sPasswd.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByUnetOCSP2 > Server SignPriKey Passwd Missing.");
        }

        m_sUserCert = sUserCert;
        m_sSvrCert = sSvrCert;
        m_sSvrKey = sSvrKey;
        m_sPasswd = sPasswd;

        String sSvrIP = "";
        int nSvrPort = 0;

        DSSession ds = new DSSession();

        int nIssuer = ds.GetIssuer(m_sUserCert);
        int nRfcProfileType = 2459;
        if (nIssuer != 1)
            nRfcProfileType = ds.GetRfcProfileType(m_sUserCert);

        // Issuer codes map to the same keys as in verifyByUnetOCSP, read from UnetHandShaker.
        switch (nIssuer) {
        case 1:
            m_sCaCert = UnetHandShaker.getProperty("TelrenorCaCert");
            break;
        case 11:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("YessignCaCert_3280") : UnetHandShaker
                    .getProperty("YessignCaCert");
            break;
        case 12:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("KicaCaCert_3280") : UnetHandShaker
                    .getProperty("KicaCaCert");
            break;
        case 13:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("NcasignCaCert_3280") : UnetHandShaker
                    .getProperty("NcasignCaCert");
            break;
        case 14:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("CrosscertCaCert_3280") : UnetHandShaker
                    .getProperty("CrosscertCaCert");
            break;
        case 15:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("TradesignCaCert_3280") : UnetHandShaker
                    .getProperty("TradesignCaCert");
            break;
        case 16:
            m_sCaCert = (nRfcProfileType == 3280) ? UnetHandShaker
                    .getProperty("SignkoreaCaCert_3280") : UnetHandShaker
                    .getProperty("SignkoreaCaCert");
            break;
        default:
            throw new NotValidCertException();
        }
        if (m_sCaCert == null || m_sCaCert.length() == 0) {
            throw new UnInitializedInputException(
                    "verifyByUnetOCSP2 > CA Cert Missing.");
        }

        // A non-numeric OCSPPort value surfaces as NumberFormatException.
        sSvrIP = UnetHandShaker.getProperty("OCSPServer");
        nSvrPort = Integer.parseInt(UnetHandShaker.getProperty("OCSPPort"));

        try {
            InetAddress ipAddress = InetAddress.getByName(sSvrIP);
            Socket socket = new Socket(ipAddress, nSvrPort);
            // Same 10000 ms per-read limit, mapped to TimeoutException by the catch below.
            socket.setSoTimeout(10000);

            this.m_out = new DataOutputStream(new BufferedOutputStream(socket
                    .getOutputStream()));
            this.m_in = new DataInputStream(new BufferedInputStream(socket
                    .getInputStream()));
        } catch (Exception e) {
            throw e;
        }

        byte[] reqData = makeRequest();
        if (reqData == null || reqData.length == 0) {
            throw new OCSPRequestException();
        }

        // The whole response must fit in 4096 bytes, as in verifyByOCSP.
        byte[] respData = new byte[4096];
        byte[] tempData = new byte[4096];
        String sHeader = "";

        sHeader = "POST / HTTP/1.1\r\nHost: " + sSvrIP + ":" + nSvrPort
                + "\r\nConnection: close\r\nContent-Type: application/ocsp-request\r\n";
        sHeader = sHeader + "Content-Length: " + reqData.length + "\r\n\r\n";

        try {
            m_out.write(sHeader.getBytes(), 0, sHeader.length());
            m_out.write(reqData);
            m_out.flush();

            int dataRead = 0;
            int total_dataRead = 0;
            while (true) {
                dataRead = m_in.read(tempData);
                if (dataRead == -1) {
                    break;
                }

                if (dataRead > respData.length - total_dataRead) {
                    throw new OCSPResponseException();
                }
                System.arraycopy(tempData, 0, respData, total_dataRead,
                        dataRead);
                total_dataRead += dataRead;
            }

            String sResponse = new String(respData, 0, total_dataRead,
                    "US-ASCII");

            int nHeaderPos = sResponse.indexOf("Content-Length: ");
            if (nHeaderPos < 0) {
                throw new OCSPResponseException();
            }
            int nStartLen = nHeaderPos + 16;
            int nEndLen = sResponse.indexOf("\r\n", nStartLen);
            if (nEndLen < 0) {
                throw new OCSPResponseException();
            }
            String sLen = sResponse.substring(nStartLen, nEndLen);
            int nLen = Integer.parseInt(sLen);
            // The body starts after the blank line that ends the headers.
            int nBodyPos = sResponse.indexOf("\r\n\r\n", nEndLen) + 4;
            if (nBodyPos < 4 || nLen < 0 || nLen > total_dataRead - nBodyPos) {
                throw new OCSPResponseException();
            }

            tempData = new byte[nLen];
            System.arraycopy(respData, nBodyPos, tempData, 0, nLen);

            // The revocation list is looked up with sCrlFileDir as the directory of *.crl files,
            // as in verifyByOCSP2.
            String arl = ds.RetrieveCRLbyCert2(m_sCaCert, sCrlFileDir);
            if (arl == null || arl.length() == 0) {
                arl = "";
            }

            int nRet = verifyResponse(tempData, arl);
            if (nRet == -1)
                throw new OCSPResponseException();

            return nRet;
        } catch (InterruptedIOException e) {
            throw new TimeoutException();
        } catch (IOException e) {
            throw new IOException();
        } finally {
            m_out.close();
            m_in.close();
        }
    }

    /**
     * OCSP 요청 메시지를 생성하는 함수
     * 
     * @return OCSP 요청 메시지
     */
    private byte[] makeRequest() {
        // Reads all five fields, so every caller must set them, m_sCaCert included, first. The
        // native result is returned as is; callers treat null or an empty array as
        // OCSPRequestException.
        byte[] result = null;
        JniLibrary jni = null;
        jni = JniLibrary.getInstance();
        result = jni.MakeOCSPRequest(m_sUserCert, m_sSvrCert, m_sSvrKey,
                m_sPasswd, m_sCaCert);

        return result;
    }

    /**
     * OCSP 응답 메시지를 검증하는 함수
     * 
     * @param response
     *            OCSP 응답 메시지
     * @param sARL
     *            ARL
     * @return 검증결과
     */
    private int verifyResponse(byte[] response, String sARL) {
        // The native result passes through unchanged. Callers map -1 to OCSPResponseException and
        // return any other value as the status.
        int ret = -1;
        JniLibrary jni = null;
        jni = JniLibrary.getInstance();
        ret = jni.VerifyOCSPResponse(response, sARL, m_sUserCert, m_sSvrCert,
                m_sSvrKey, m_sPasswd, m_sCaCert);

        return ret;
    }
}
