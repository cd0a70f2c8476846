package telrenor.trustnet.app;

import java.io.UnsupportedEncodingException;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.algo.CipherAlgo;
import telrenor.trustnet.algo.Privatekey;
import telrenor.trustnet.algo.Publickey;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.DecipherException;
import telrenor.trustnet.except.EncipherException;
import telrenor.trustnet.except.GenerateHMACException;
import telrenor.trustnet.except.PrivateKeyDecryptionException;
import telrenor.trustnet.except.PublicKeyEncryptionException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.UnsupportedAlgorithmException;
import telrenor.trustnet.except.VerifyHMACException;
import telrenor.trustnet.except.WrongPasswordException;
import telrenor.trustnet.jni.JniLibrary;

/**
 * <h2>세션 기능</h2>
 *  세션 생성, 해제 기능 및 Cipher 기능을 제공함
 */
public final class SecureSession {
    private CipherAlgo cipher = null;

    /** 
     * 세션 알고리즘에 대한 키 및 정보를 생성하는 함수
     * @param String strSessAlgo[in]: 세션에 사용할 알고리즘 이름
     *@param String strCert[in] : 신뢰기관 인증서
     *@return String : 공개키로 암호화한 세션키+IV 의 Base64 인코딩 값
     *@exception UnInitializedInputException
     *     strSessAlgo 또는 strCert 가 null 또는 빈 문자열인 경우(파라메터가 정상성인지 체크하는 용도)
     *@exception UnsupportedAlgorithmException
     *     지원하지 않는 알고리즘
     *@exception Base64Exception
     *     Base64 인코딩 실패 
     *@exception PublicKeyEncryptionException
     *     암호화 작업 실패 
     */
    public String Generate(String strSessAlgo, String strCert)
            throws UnInitializedInputException, UnsupportedAlgorithmException, 
            PublicKeyEncryptionException, Base64Exception, NullPointerException {
    	
    	try {
	        //UnInitialized Parameters
	    	if (strSessAlgo == null || strCert == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("String Generate> UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (strSessAlgo.length() ==0 || strCert.length() ==0)
	        {          
	           UnInitializedInputException uiie = new UnInitializedInputException("String Generate> UnInitializedInputException");
	           throw uiie;
	        }
	    	
	        cipher = new CipherAlgo(strSessAlgo);
	        
	        if(cipher.getKeyLength() == 0)
	        {
	           UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String Generate> UnsupportedAlgorithmException");
	           throw usae;
	        }
	        
	        //Merge Session Key & IV
	        byte [] byteSess = new byte[cipher.getKeyLength() + cipher.getIvLength()];
	        System.arraycopy(cipher.getKey(), 0, byteSess,0,cipher.getKeyLength());
	        System.arraycopy(cipher.getIv(), 0, byteSess,cipher.getKeyLength(),cipher.getIvLength());
	        
	        Publickey pk = new Publickey(strCert);
	        byte [] byteEncSess;
	        String strResult;
	        
	        //Session Key Encryption by RSA Public Key
	        if( (byteEncSess = pk.doEncrypt(byteSess)) == null)
	        {
	           PublicKeyEncryptionException pkee = new PublicKeyEncryptionException("String Generate> PublicKeyEncryptionException");
	           throw pkee;
	        }
	        
	        //Result Base 64 Encoding
	        if( (strResult = Base64Encode.doEncode(byteEncSess)) == null)
	        {
	           Base64Exception be = new Base64Exception("String Generate> Base64Exception");
	           throw be;
	        }
	        
	        return strResult;
    	}
    	
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("String Generate> NullPointerException");
    		throw ne;
    	}
    }
    
    /** 
     * 세션 알고리즘에 대한 키 및 정보를 생성하는 함수
     * (키 길이, 키, IV 길이, IV 순서로 구성하며 길이는 4바이트 big-endian)
     * @param String strSessAlgo[in]: 세션에 사용할 알고리즘 이름
     *@param String strCert[in] : 신뢰기관 인증서
     *@return String : 공개키로 암호화한 세션 정보의 Base64 인코딩 값
     *@exception UnInitializedInputException
     *     strSessAlgo 또는 strCert 가 null 또는 빈 문자열인 경우(파라메터가 정상성인지 체크하는 용도)
     *@exception UnsupportedAlgorithmException
     *     지원하지 않는 알고리즘
     *@exception Base64Exception
     *     Base64 인코딩 실패 
     *@exception PublicKeyEncryptionException
     *     암호화 작업 실패 
     */
    public String GenerateForSFN(String strSessAlgo, String strCert)
            throws UnInitializedInputException, UnsupportedAlgorithmException, 
            PublicKeyEncryptionException, Base64Exception, NullPointerException {
    	
    	try {
	        //UnInitialized Parameters
	    	if (strSessAlgo == null || strCert == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("String GenerateForSFN > UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (strSessAlgo.length() ==0 || strCert.length() ==0)
	        {          
	           UnInitializedInputException uiie = new UnInitializedInputException("String GenerateForSFN > UnInitializedInputException");
	           throw uiie;
	        }
	    	
	        cipher = new CipherAlgo(strSessAlgo);
	        
	        if(cipher.getKeyLength() == 0)
	        {
	           UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("String GenerateForSFN > UnsupportedAlgorithmException");
	           throw usae;
	        }
	        
	        //Merge Session Key & IV
	        byte [] byteSess = new byte[4+cipher.getKeyLength()+4+cipher.getIvLength()];
	        byte [] buffer = new byte[4];
	        buffer[3] = (byte)(cipher.getKeyLength() & 0xff);
            buffer[2] = (byte)((cipher.getKeyLength() >> 8) & 0xff);
            buffer[1] = (byte)((cipher.getKeyLength() >> 16) & 0xff);
            buffer[0] = (byte)((cipher.getKeyLength() >> 24) & 0xff);
	        System.arraycopy(buffer, 0, byteSess,0,4);
	        System.arraycopy(cipher.getKey(), 0, byteSess,4,cipher.getKeyLength());
	        buffer[3] = (byte)(cipher.getIvLength() & 0xff);
            buffer[2] = (byte)((cipher.getIvLength() >> 8) & 0xff);
            buffer[1] = (byte)((cipher.getIvLength() >> 16) & 0xff);
            buffer[0] = (byte)((cipher.getIvLength() >> 24) & 0xff);
	        System.arraycopy(buffer, 0, byteSess,4+cipher.getKeyLength(),4);
	        System.arraycopy(cipher.getIv(), 0, byteSess,4+cipher.getKeyLength()+4,cipher.getIvLength());
	        
	        Publickey pk = new Publickey(strCert);
	        byte [] byteEncSess;
	        String strResult;
	        
	        //Session Key Encryption by RSA Public Key
	        if( (byteEncSess = pk.doEncrypt(byteSess)) == null)
	        {
	           PublicKeyEncryptionException pkee = new PublicKeyEncryptionException("String GenerateForSFN > PublicKeyEncryptionException");
	           throw pkee;
	        }
	        
	        //Result Base 64 Encoding
	        if( (strResult = Base64Encode.doEncode(byteEncSess)) == null)
	        {
	           Base64Exception be = new Base64Exception("String GenerateForSFN > Base64Exception");
	           throw be;
	        }
	        
	        return strResult;
    	}
    	
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("String GenerateForSFN > NullPointerException");
    		throw ne;
    	}
    }

    /**
     * 세션 알고리즘에 대한 키 및 정보를 해제하는 함수
     *@param String strSessAlgo[in]: 세션에 사용할 알고리즘 이름
     *@param String strSessParam[in]: Generate() 를 통하여 생성된 결과
     *@param String strPrivKey[in] : 개인키
     *@param String password[in]: 비밀번호
     *@return int: 성공인 경우 0 
     *@exception UnInitializedInputException
     *     strSessAlgo 또는 strSessParam 또는 strPrivKey 또는 password 가 null 또는 빈 문자열인 경우
     *@exception UnsupportedAlgorithmException
     *     지원하지 않는 알고리즘
     *@exception Base64Exception
     *     Base64 디코딩 실패 
     *@exception WrongPasswordException
     *     비밀번호가 맞지않음
     *@exception PrivateKeyDecryptionException
     *     개인키 복호화 실패 
     */
    public int Resolve(String strSessAlgo, String strSessParam, String strPrivKey, String password)
           throws UnInitializedInputException, UnsupportedAlgorithmException,
           	Base64Exception, WrongPasswordException, PrivateKeyDecryptionException, NullPointerException {
    	
    	try{    	
	    	if (strSessAlgo == null || strSessParam == null || strPrivKey == null || password == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("int Resolve> UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (strSessAlgo.length() ==0 || strSessParam.length() ==0 || strPrivKey.length() ==0 || password.length() ==0)
	        {
	           UnInitializedInputException usae = new UnInitializedInputException("int Resolve> UnInitializedInputException");
	           throw usae;
	        }
	
	        cipher = new CipherAlgo(strSessAlgo, 1);
	
	        if (cipher.getKeyLength() == 0)
	        {
	           UnsupportedAlgorithmException usae2 = new UnsupportedAlgorithmException("int Resolve > UnsupportedAlgorithmException");
	           throw usae2;
	        }
	
	        byte [] byteEncSess;
	        if( (byteEncSess = Base64Encode.doDecode(strSessParam)) == null)
	        {
	           Base64Exception be = new Base64Exception("int Resolve> Base64Exception");
	           throw be;
	        }
	
	        Privatekey pk = new Privatekey(strPrivKey);
	        pk.setPassword(password);
	        int ret = pk.PasswordCheck();
	        if (ret != 0)
	        {
	           WrongPasswordException wpe = new WrongPasswordException("int Resolve> WrongPasswordException ");
	           throw wpe;
	        }
	
	        byte [] byteSess;
	        if( (byteSess = pk.doDecrypt(byteEncSess)) == null)
	        {
	           PrivateKeyDecryptionException pkde = new PrivateKeyDecryptionException("int Resolve> PrivateKeyDecryptionException");
	           throw pkde;
	        }	
	            
	        cipher.setKeys(byteSess);
	        
	        return 0;
    	}
    	
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("int Resolve> NullPointerException");
    		throw ne;
    	}
    }

    /**
     * 설정된 알고리즘 및 키정보로 평문을 암호화 하는 함수(String용)
     *@param String strSource[in]: 암호화할 평문
     *@return String : 성공인 경우 Base64 encoding 값
     *@exception UnInitializedInputException
     *     strSource 가 null 또는 빈 문자열인 경우
     *@exception EncipherException
     *     암호화 작업 실패 
     */
    public String Encipher(String strSource)
    	throws UnInitializedInputException, EncipherException, UnsupportedEncodingException, NullPointerException {
    	
    	try {
	        if (strSource == null)
	        {
	        	UnInitializedInputException uiie = new UnInitializedInputException("String Encipher> UnInitializedInputException");
	          	throw uiie;
	        }
	        
	        if (strSource.length() ==0)
	        {
	        	UnInitializedInputException uiie = new UnInitializedInputException("String Encipher> UnInitializedInputException");
	          	throw uiie;
	        }
	        
	        byte [] byteSource = strSource.getBytes();
	        String ret;
	        
	        if ((ret = EncipherByte(byteSource)) == null)
	        {
	        	EncipherException ee = new EncipherException("String Encipher> EncipherException");
	        	throw ee;
	        }
	        return ret;
	    }
    	
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("String Encipher> NullPointerException");
    		throw ne;
    	}
    }

    /**
     * 설정된 알고리즘 및 키정보로 평문을 암호화 하는 함수(byte [] 용)
     *@param byte [] byteSource[in]: 암호화할 평문
     *@return String : Base64 encoding 값
     *@exception UnInitializedInputException
     *     byteSource 의 길이가 0 인 경우
     *@exception EncipherException
     *     암호화 작업 실패 
     */
    public String EncipherByte(byte [] byteSource)
    	throws UnInitializedInputException, EncipherException, NullPointerException {
    	
    	if(byteSource.length == 0)
    	{
    		UnInitializedInputException  uiie2 = new UnInitializedInputException("String EncipherByte> UnInitializedInputException");
    		throw uiie2; 
    	}
    	
    	try {
	        byte[] byteRet;
	       
	        if ((byteRet = cipher.doEncrypt(byteSource)) == null)
	        {
	        	EncipherException ee = new EncipherException("String EncipherByte> EncipherException");
	          	throw ee;
	        }
	        return Base64Encode.doEncode(byteRet);
    	}
    	
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("String EncipherByte> NullPointerException");
    		throw ne;
    	}
    }
    
    
    public byte [] Encipher(byte[] byteSource)
    	throws UnInitializedInputException, EncipherException, NullPointerException, UnsupportedEncodingException {
    	
    	if(byteSource.length == 0)
    	{
    		UnInitializedInputException  uiie2 = new UnInitializedInputException("byte [] Encipher> UnInitializedInputException");
    		throw uiie2; 
    	}
    	
    	try {
	        byte[] byteEnc;
	        byte[] byteRet;
	        String strRet;
	        
	        if ((byteEnc = cipher.doEncrypt(byteSource)) == null)
	        {
	        	EncipherException ee = new EncipherException("byte [] Encipher> EncipherException");
	          	throw ee;
	        }
	        
	        strRet = Base64Encode.doEncode(byteEnc);
	        byteRet = strRet.getBytes();
	        
	        return byteRet;
    	}
    	
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("byte [] Encipher> NullPointerException");
    		throw ne;
    	}
    }

    
    /**
     * 설정된 알고리즘 및 키정보로 암호문을 복호화 하는 함수(String 용)     
     *@param String strSource[in] : Base64 인코딩된 암호문
     *@return String : 복호화된 평문
     *@exception UnInitializedInputException
     *     strSource 가 null 또는 빈 문자열인 경우
     *@exception Base64Exception
     *     Base64 디코딩 실패 
     *@exception DecipherException
     *     복호화 작업 실패 
     */
    public String Decipher(String strSource)
    	throws UnInitializedInputException, Base64Exception, DecipherException, UnsupportedEncodingException, NullPointerException {
    	
    	try {
	        if (strSource == null)
	        {
	        	UnInitializedInputException uiie = new UnInitializedInputException("String Decipher> UnInitializedInputException");
	          	throw uiie;
	        }
	        
	        if (strSource.length() ==0)
	        {
	        	UnInitializedInputException uiie = new UnInitializedInputException("String Decipher> UnInitializedInputException");
	          	throw uiie;
	        }
	        
	        byte[] byteSource;
	        if ((byteSource = Base64Encode.doDecode(strSource)) == null)
	        {
	        	Base64Exception be = new Base64Exception("String Decipher> Base64Exception");
	          	throw be;
	        }
	      
	        byte[] byteRet;
	        String strReturn;
	        
	        if ((byteRet = cipher.doDecrypt(byteSource)) == null)
	        {
	        	DecipherException de = new DecipherException("String Decipher> DecipherException");
	          	throw de;
	        }
         
	        strReturn = new String(byteRet);
	    
	        return strReturn;
    	}
    	
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("String Decipher> NullPointerException");
    		throw ne;
    	}
    }
    
    /**
     * 설정된 알고리즘 및 키정보로 암호문을 복호화 하는 함수     
     *@param byte [] byteInput[in] : Base64 인코딩된 암호문
     *@return byte [] : 복호화 값
     *@exception UnInitializedInputException
     *     byteInput 의 길이가 0 인 경우
     *@exception Base64Exception
     *     Base64 디코딩 실패 
     *@exception DecipherException
     *     복호화 작업 실패 
     */
    public byte [] Decipher(byte [] byteInput)
    	throws UnInitializedInputException, Base64Exception, DecipherException, UnsupportedEncodingException, NullPointerException {
    	
    	if(byteInput.length == 0)
    	{
    		UnInitializedInputException uiie2 = new UnInitializedInputException("byte [] Decipher> UnInitializedInputException");
          	throw uiie2;
    	}
    	
    	try {
    		String strSource;
    		byte[] byteSource;
    		byte[] byteRet;
    		
    		strSource = new String(byteInput);
    		
	        if ((byteSource = Base64Encode.doDecode(strSource)) == null)
	        {
	        	Base64Exception be = new Base64Exception("byte [] Decipher> Base64Exception");
	          	throw be;
	        }
	        
	        if ((byteRet = cipher.doDecrypt(byteSource)) == null)
	        {
	        	DecipherException de = new DecipherException("byte [] Decipher> DecipherException");
	          	throw de;
	        }
	        
	        return byteRet;
    	}
	        
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("byte [] Decipher> NullPointerException");
    		throw ne;
    	}
    }
    
    
    /**
     * SEED 세션키를 생성하여 파일를 암호화 하는 함수 
     *@param String FileName[in]: 입력 파일이름 
     *@param String EncFileName[in] : 출력 파일
     *@param String strCert[in] : 대칭키를 암호화할 공개키 인증서
     *                     
     *@return int: 성공인 경우 0 이상의 값 
     *@exception UnInitializedInputException
     *     FileName 또는 EncFileName 또는 strCert 가 null 또는 빈 문자열인 경우(파라메터가 정상성인지 체크하는 용도)     
     *@exception UnsupportedAlgorithmException
     *     지원하지 않는 알고리즘
     *@exception Base64Exception
     *     Base64 인코딩 실패 
     *@exception EncipherException
     *     암호화 작업 실패 
     *@exception PublicKeyEncryptionException
     *     암호화 작업 실패 
     */
    public int EncipherFile(String FileName, String EncFileName, String strCert)    		        	
    	throws UnInitializedInputException, UnsupportedAlgorithmException, 
    			PublicKeyEncryptionException, Base64Exception, EncipherException, NullPointerException {
    	
    	try {
        	if (FileName == null || EncFileName == null || strCert == null)
        	{			
        		UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
         		throw uiie;
        	}
        	if (FileName.length() ==0 || EncFileName.length() ==0 || strCert.length() ==0)
            {          
               UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
               throw uiie;
            }
            
            String BlockAlgo = "SEED";         
            
            cipher = new CipherAlgo(BlockAlgo);
            
            if(cipher.getKeyLength() == 0)
            {
               UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("int EncipherFile> UnsupportedAlgorithmException");
               throw usae;
            }
            
            //Merge Session Key & IV
            byte [] byteSess = new byte[cipher.getKeyLength() + cipher.getIvLength()];
            System.arraycopy(cipher.getKey(), 0, byteSess,0,cipher.getKeyLength());
            System.arraycopy(cipher.getIv(), 0, byteSess,cipher.getKeyLength(),cipher.getIvLength());   
            
            //Key & IV 복사
            byte [] byteKey = new byte[cipher.getKeyLength()];
            byte [] byteIV = new byte[cipher.getIvLength()];
            
            System.arraycopy(cipher.getKey(), 0, byteKey,0,cipher.getKeyLength());
            System.arraycopy(cipher.getIv(), 0, byteIV,0,cipher.getIvLength());

            Publickey pk = new Publickey(strCert);           
            byte [] byteEncSess;            
            String strGenResult;            
            
            //Session Key Encryption by RSA Public Key
            if( (byteEncSess = pk.doEncrypt(byteSess)) == null)
            {
               PublicKeyEncryptionException pkee = new PublicKeyEncryptionException("int EncipherFile > PublicKeyEncryptionException");
               throw pkee;
            }
            
            //Result Base 64 Encoding
            if( (strGenResult = Base64Encode.doEncode(byteEncSess)) == null)
            {
               Base64Exception be = new Base64Exception("int EncipherFile > Base64Exception");
               throw be;
            }
            
            int ret = JniLibrary.getInstance().EncipherFile(BlockAlgo, 
            		FileName.getBytes(),EncFileName.getBytes(),byteKey,byteIV,strGenResult);           
            
            if(ret  == -1)
            {
               UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("int EncipherFile >> UnsupportedAlgorithmException ");
               throw usae;
            }
            
            if(ret < 0)
            {
               EncipherException ee = new EncipherException("int EncipherFile > EncipherException ");
               throw ee;
            }
    	
    		return ret;
    	}
    
    catch(NullPointerException e) {
    	NullPointerException ne = new NullPointerException("int EncipherFile> NullPointerException");
    	throw ne;
    }
    }

    /**
     * 개인키로 파일를 복호화 하는 함수
     *@param String FileName[in] - 입력 파일이름 
     *@param String DecFileName[in] - 출력 파일이름 
     *@param String strEncPrivKey[in]- 개인키 문자열
     *@param String password[in]- 비밀번호 문자열
     *@return int: 성공인 경우 0 
     *@exception UnInitializedInputException
     *     파라메터가 null 또는 빈 문자열인 경우
     *@exception WrongPasswordException
     *     비밀번호가 맞지않음
     *@exception DecipherException
     *     복호화 작업 실패 
     */
    public int DecipherFile(String FileName, String DecFileName, String strEncPrivKey, String password)
    	throws UnInitializedInputException, UnsupportedAlgorithmException, DecipherException, 
    			WrongPasswordException, NullPointerException {
    	
    	try {
	    	if (FileName == null  || DecFileName == null || strEncPrivKey == null  || password == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("int DecipherFile > UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (FileName.length() ==0 || DecFileName.length() ==0 || strEncPrivKey.length() ==0 || password.length() ==0)
	        {          
	           UnInitializedInputException usae = new UnInitializedInputException("int DecipherFile > UnInitializedInputException");
	           throw usae;
	        }
	    	
	        String BlockAlgo = "SEED";
	        //Initial Algorithm ,Key ,IV
	        cipher = new CipherAlgo(BlockAlgo, 1);
	
	        Privatekey pk = new Privatekey(strEncPrivKey);
	        pk.setPassword(password);
	        int ret = pk.PasswordCheck();
	        if (ret != 0)
	        {
	           WrongPasswordException wpe = new WrongPasswordException("int DecipherFile > WrongPasswordException ");
	           throw wpe;
	        }
	        //개인키를 넘겨 네이티브에서 파일을 복호화한다.
	        byte [] PrivKey = pk.GetPrivKey();
	        ret = JniLibrary.getInstance().DecipherFile(FileName.getBytes(), DecFileName.getBytes(), PrivKey);
	        if (ret != 0)
	        {
	           DecipherException de = new DecipherException("int DecipherFile > DecipherException");
	           throw de;
	        }     	
	    	
	    	return ret;
    	}
    	catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("int DecipherFile > NullPointerException");
    		throw ne;
    	}
    }
    
   /**
    * 설정된 키정보와 지정한 알고리즘으로 파일을 암호화 하는 함수    
    *@param String sAlgo[in]: 알고리즘 이름
    *@param String FileName[in]: 입력 파일이름    	 
    *@param String EncFileName[in] : 출력 파일
    *@return int: 성공인 경우 0 이상의 값 
    *@exception UnInitializedInputException
    *     FileName 또는 EncFileName 가 null 또는 빈 문자열인 경우(파라메터가 정상성인지 체크하는 용도)     
    *@exception UnsupportedAlgorithmException
    *     지원하지 않는 알고리즘
    *@exception EncipherException
    *     암호화 작업 실패 
    */   
   public int EncipherFile2(String sAlgo, String FileName, String EncFileName)
   	throws UnInitializedInputException, UnsupportedAlgorithmException, EncipherException {
	   
	   	try {
	    	if (FileName == null || EncFileName == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (FileName.length() ==0 || EncFileName.length() ==0)
	        {          
	           UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
	           throw uiie;
	        }
	
	        //Key & IV 복사
	        byte [] byteKey = new byte[cipher.getKeyLength()];
	        byte [] byteIV = new byte[cipher.getIvLength()];
	        
	        System.arraycopy(cipher.getKey(), 0, byteKey,0,cipher.getKeyLength());
	        System.arraycopy(cipher.getIv(), 0, byteIV,0,cipher.getIvLength());
	
	        //Call Native Method 
	        int ret = JniLibrary.getInstance().EncipherFile2(sAlgo, FileName.getBytes(),
	                                   EncFileName.getBytes(),byteKey,byteIV);
	                
	        if(ret  == -1)
	        {
	           UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("int EncipherFile2 >> UnsupportedAlgorithmException ");
	           throw usae;
	        }
	            
	        if(ret < 0)
	        {
	           EncipherException ee = new EncipherException("int EncipherFile2 > EncipherException ");
	           throw ee;
	        }
	
	        return ret;        	
    	} catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("int EncipherFile2 > NullPointerException");
    		throw ne;
    	}
   }

   /**
    * 설정된 키정보와 지정한 알고리즘으로 파일을 복호화 하는 함수    
    *@param String sAlgo[in]: 알고리즘 이름
    *@param String EncFileName[in]: 입력(암호화된) 파일 이름
    *@param String DecFileName[in] : 출력 파일 이름
    *@return int: 성공인 경우 0 이상의 값 
    *@exception UnInitializedInputException
    *     EncFileName 또는 DecFileName 가 null 또는 빈 문자열인 경우(파라메터가 정상성인지 체크하는 용도)     
    *@exception UnsupportedAlgorithmException
    *     지원하지 않는 알고리즘
    *@exception EncipherException
    *     복호화 작업 실패 
    */
   public int DecipherFile2(String sAlgo, String EncFileName, String DecFileName)
	   	throws UnInitializedInputException, UnsupportedAlgorithmException, EncipherException {
	   
	   	try {
	    	if (EncFileName == null || DecFileName == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("int DecipherFile2 > UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (EncFileName.length() ==0 || DecFileName.length() ==0)
	        {          
	           UnInitializedInputException uiie = new UnInitializedInputException("int DecipherFile2 > UnInitializedInputException");
	           throw uiie;
	        }
	
	        //Key & IV 복사
	        byte [] byteKey = new byte[cipher.getKeyLength()];
	        byte [] byteIV = new byte[cipher.getIvLength()];
	
	        System.arraycopy(cipher.getKey(), 0, byteKey,0,cipher.getKeyLength());
	        System.arraycopy(cipher.getIv(), 0, byteIV,0,cipher.getIvLength());
	
	        //Call Native Method 
	        int ret = JniLibrary.getInstance().DecipherFile2(sAlgo, EncFileName.getBytes(),
	                                   DecFileName.getBytes(),byteKey,byteIV);
	
	        if(ret  == -1)
	        {
	           UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("int DecipherFile2 >> UnsupportedAlgorithmException ");
	           throw usae;
	        }
	            
	        if(ret < 0)
	        {
	           EncipherException ee = new EncipherException("int DecipherFile2ile > DecipherException ");
	           throw ee;
	        }	
	
	        return ret;
	   	} catch(NullPointerException e) {
	   		NullPointerException ne = new NullPointerException("int DecipherFile2> NullPointerException");
	   		throw ne;
	   	}
   }

   public int EncipherFileSK(String sFilePath, String sEncFilePath, String sSymmKey)
      	throws UnInitializedInputException, Exception {
 	   
 	   return EncipherFileSK(sFilePath, sEncFilePath, sSymmKey, "T3DES");
   }  
   /**
    * Base64 인코딩된 대칭키로 파일을 암호화 하는 함수    
    *@param String sFilePath[in]: 입력 파일이름    	 
    *@param String sEncFilePath[in] : 출력 파일
    *@param String sSymmKey[in] : Base64 인코딩된 대칭키(Key + IV)
    *@param String sAlgo[in] : 알고리즘 이름
    *@return int: 성공인 경우 0 이상의 값 
    *@exception UnInitializedInputException
    *     sFilePath 또는 sEncFilePath 가 null 또는 빈 문자열인 경우
    *@exception UnsupportedAlgorithmException
    *     지원하지 않는 알고리즘
    *@exception EncipherException
    *     암호화 작업 실패 
    */   
   public int EncipherFileSK(String sFilePath, String sEncFilePath, String sSymmKey, String sAlgo)
    	throws UnInitializedInputException, Exception {
    	
    	try {
	    	if (sFilePath == null || sEncFilePath == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (sFilePath.length() ==0 || sEncFilePath.length() ==0)
	        {          
	           UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
	           throw uiie;
	        }
	    	
	        cipher = new CipherAlgo(sAlgo);
	        byte[] byteSymmKey = Utils.Base64Decode(sSymmKey);
	        cipher.setKeys(byteSymmKey);
	
	        //Key & IV 복사
	        byte [] byteKey = new byte[cipher.getKeyLength()];
	        byte [] byteIV = new byte[cipher.getIvLength()];
	        
	        System.arraycopy(cipher.getKey(), 0, byteKey,0,cipher.getKeyLength());
	        System.arraycopy(cipher.getIv(), 0, byteIV,0,cipher.getIvLength());
	
	        //Call Native Method 
	        int ret = JniLibrary.getInstance().EncipherFile2(cipher.getAlgorithm(), sFilePath.getBytes(),
	                                   sEncFilePath.getBytes(),byteKey,byteIV);
	                
	        if(ret  == -1)
	        {
	           UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("int EncipherFile >> UnsupportedAlgorithmException ");
	           throw usae;
	        }
	            
	        if(ret < 0)
	        {
	           EncipherException ee = new EncipherException("int EncipherFile > EncipherException ");
	           throw ee;
	        }
	
	        return ret;        	
    	} catch(NullPointerException e) {
    		NullPointerException ne = new NullPointerException("int EncipherFile> NullPointerException");
    		throw ne;
    	}
   } 
   
   /**
    * Base64 인코딩된 대칭키로 파일을 복호화 하는 함수    
    *@param String sEncFilePath[in]: 입력(암호화된) 파일 이름
    *@param String sDecFilePath[in] : 출력 파일 이름
    *@param String sSymmKey[in] : Base64 인코딩된 대칭키(Key + IV)
    *@return int: 성공인 경우 0 이상의 값 
    *@exception UnInitializedInputException
    *     sEncFilePath 또는 sDecFilePath 가 null 또는 빈 문자열인 경우(파라메터가 정상성인지 체크하는 용도)     
    *@exception UnsupportedAlgorithmException
    *     지원하지 않는 알고리즘
    *@exception EncipherException
    *     복호화 작업 실패 
    */
   public int DecipherFileSK(String sEncFilePath, String sDecFilePath, String sSymmKey)
    	throws UnInitializedInputException, Exception {
 	   
 	   return DecipherFileSK(sEncFilePath, sDecFilePath, sSymmKey, "T3DES");
   }   
   
   public int DecipherFileSK(String sEncFilePath, String sDecFilePath, String sSymmKey, String sAlgo)
	   	throws UnInitializedInputException, Exception {
	   
	   	try {
	    	if (sEncFilePath == null || sDecFilePath == null)
	    	{			
	    		UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
	     		throw uiie;
	    	}
	    	if (sEncFilePath.length() ==0 || sDecFilePath.length() ==0)
	        {          
	           UnInitializedInputException uiie = new UnInitializedInputException("int EncipherFile > UnInitializedInputException");
	           throw uiie;
	        }
	
	        cipher = new CipherAlgo(sAlgo);
	        byte[] byteSymmKey = Utils.Base64Decode(sSymmKey);
	        cipher.setKeys(byteSymmKey);
	
	        //Key & IV 복사
	        byte [] byteKey = new byte[cipher.getKeyLength()];
	        byte [] byteIV = new byte[cipher.getIvLength()];
	
	        System.arraycopy(cipher.getKey(), 0, byteKey,0,cipher.getKeyLength());
	        System.arraycopy(cipher.getIv(), 0, byteIV,0,cipher.getIvLength());
	
	        //Call Native Method 
	        int ret = JniLibrary.getInstance().DecipherFile2(cipher.getAlgorithm(), sEncFilePath.getBytes(),
	        		sDecFilePath.getBytes(),byteKey,byteIV);
	
	        if(ret  == -1)
	        {
	           UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("int DecipherFile2 >> UnsupportedAlgorithmException ");
	           throw usae;
	        }
	            
	        if(ret < 0)
	        {
	           EncipherException ee = new EncipherException("int DecipherFile2 > EncipherException ");
	           throw ee;
	        }	
	
	        return ret;
	   	} catch(NullPointerException e) {
	   		NullPointerException ne = new NullPointerException("int DecipherFile2 > NullPointerException");
	   		throw ne;
	   	}
   }    
   
   /**
    * 세션 알고리즘에 대한 키 및 IV 를 설정하는 함수 
    *@param String Algo[in]: 세션에 사용할 알고리즘 이름
    *@param byte [] keyiv[in] : Key + IV 값
    *@return int: 성공인 경우 0 
    *@exception UnsupportedAlgorithmException
    *     keyiv 의 길이가 알고리즘의 Key + IV 길이와 다른 경우
    */   
   public int setKEYIV(String Algo,byte [] keyiv)
   	throws UnsupportedAlgorithmException, NullPointerException {
	   
	   	try {   	
		    cipher = new CipherAlgo(Algo, 1);
		    
		    if(keyiv.length != (cipher.getKeyLength() + cipher.getIvLength()) )
		    {
		    	UnsupportedAlgorithmException usae = new UnsupportedAlgorithmException("int setKEYIV> UnsupportedAltorithmException");
		    	throw usae;
		    }
		    
		    cipher.setKeys(keyiv);    
		 
		    return 0;
	    } catch(NullPointerException e) {
	    	NullPointerException ne = new NullPointerException("int setKEYIV> NullPointerException");
	    	throw ne;
	    }
   }
   
   /**
    *@return  byte []: 현재 설정된 Key + IV
    */       
   public byte [] getKEYIV()
   	throws NullPointerException {
	   
	   	try {   	
		   byte [] keyiv = new byte[cipher.getKeyLength() + cipher.getIvLength()];
		   
		   System.arraycopy(cipher.getKey(), 0, keyiv,0,cipher.getKeyLength());
		   System.arraycopy(cipher.getIv(), 0, keyiv,cipher.getKeyLength(),cipher.getIvLength());
		   
		   return keyiv;
	   	} catch(NullPointerException e) {
	    	NullPointerException ne = new NullPointerException("byte [] getKEYIV> NullPointerException");
	    	throw ne;
	   	}       
   }
   
   /**
    * 세션 Key + IV 를 키로 메시지의 HMAC 을 생성하는 함수  
    * @param Message[in] HMAC 을 계산할 메시지    
    *@return String : Base64 인코딩된 HMAC 값
    *@exception UnInitializedInputException
    *     Message 또는 세션키가 비어있는 경우
    *@exception GenerateHMACException
    *     HMAC 생성 실패 
    *@exception Base64Exception
    *     Base64 인코딩 실패
    */
   
   public String GenerateMAC(String Message)
   	throws UnInitializedInputException, GenerateHMACException, Base64Exception {
	   
	   if(Message == null || Message.length() == 0)
	   {
		   UnInitializedInputException uiie = new UnInitializedInputException("String GenerateMAC > UnInitializedInputException");
	       throw uiie;   
	   }
	   
	   byte [] HmacKey = getKEYIV();
	   
	   if(HmacKey == null || HmacKey.length == 0)
	   {
		   UnInitializedInputException uiie = new UnInitializedInputException("String GenerateMAC > UnInitializedInputException");
	       throw uiie;
	   }
	   
	   byte [] byteMessage = Message.getBytes();
	   byte [] byteOut = JniLibrary.getInstance().GenerateHMAC(HmacKey, byteMessage);
	          
	   String out;
	   
	   if(byteOut == null || byteOut.length == 0)
	   {
		   GenerateHMACException ghme = new GenerateHMACException(" String GenerateMAC > MACException ");
		   throw ghme;
	   }
	   
	   out = Base64Encode.doEncode(byteOut);
	   
	   if(out == null || out.length() == 0)
	   {
		   Base64Exception be = new Base64Exception("String GenerateMAC > Base64Exception ");
	       throw be;
	   }
	   
	   return out;       
   }
   
   /**
    * 세션 Key + IV 를 키로 메시지의 HMAC 을 검증하는 함수, 성공인 경우 0
    */
   public int VerifyMAC(String Message, String HMACValue)
   throws UnInitializedInputException, VerifyHMACException, Base64Exception {
	   
	   if(Message == null || Message.length() == 0)
	   {
		   UnInitializedInputException uiie = new UnInitializedInputException("int VerifyMAC > UnInitializedInputException");
	       throw uiie;  
	   }
	   
	   byte [] HmacKey = getKEYIV();
	   
	   if(HmacKey == null || HmacKey.length == 0)
	   {
		   UnInitializedInputException uiie = new UnInitializedInputException("String GenerateMAC > UnInitializedInputException");
	       throw uiie;
	   }
	   
	   byte [] byteHMACValue = Base64Encode.doDecode(HMACValue);
	   
	   if(byteHMACValue == null || byteHMACValue.length == 0)
	   {
		   Base64Exception be = new Base64Exception("int VerifyMAC > Base64Exception ");
	       throw be;
	   }
	   
	   byte [] byteMessage = Message.getBytes();
	   
	   int ret = JniLibrary.getInstance().VerifyHMAC(HmacKey, byteMessage, byteHMACValue);
	   
	   if( ret != 0 )
	   {
		   VerifyHMACException vhme = new VerifyHMACException(" int VerifyMAC > VerifyMACException");
		   throw vhme;
	   }
	   
	   return 0;
   } 
}
