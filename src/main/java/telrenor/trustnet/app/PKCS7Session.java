package telrenor.trustnet.app;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.Base64Exception;
import telrenor.trustnet.except.NotValidCertException;
import telrenor.trustnet.except.PKCS7Exception;
import telrenor.trustnet.except.RevokedCertException;
import telrenor.trustnet.except.UnInitializedInputException;
import telrenor.trustnet.except.ValidateException;
import telrenor.trustnet.jni.JniLibrary;

/**
 * PKCS7 Signed Data 생성, 검증 기능을 지원하는 Class
 * 
 * @see TrustSession
 * @see DSSession
 */
public class PKCS7Session
{
	/**
	 * PKCS7 SignedData를 생성. </p>
     * 지정된 키 파일 및 인증서 파일에 대한 완전한 검증을 수행하며  지정된 데이터를 서명한다. </p>
     * 서명 알고리즘은 해당 키 파일을 기준으로 수행한다. </p>
	 * 
	 * @param algo		데이터 검증을 위한 알고리즘
     * (MD5WithRSA, SHA1WithRSA, SEEDWithKISA1024, SEEDWithKISA2048, ARIAWithNEAT1024, ARIAWithNEAT2048)
     * @param oMessage		PKCS7 Signed Data에 삽입할 원문 데이터
     * @param privKey,		SignedData를 생성하기 위해 사용할 개인키 파일
     * @param password		개인키 파일의 암호
     * @param signCert		privKey에 대응되는 인증서 파일
	 * @return 생성된 PKCS7 SignedData
     * @throws Base64Exception	PKCS7 SignedData를 Base64 인코딩 하는 과정에서 오류가 발생한 경우
     * @throws UnInitializedInputException  지정한 파라미터가 유효하지 않을 경우
	 * @throws Exception		PKCS7 SignedData 생성 과정에서 오류가 발생한 경우
	 */
	public static String MakePKCS7SignedData( String algo, byte[] oMessage, 
												String privKey,	String password, String signCert ) 
    							throws UnInitializedInputException, Base64Exception, Exception
    {
	 return MakePKCS7SignedData( algo, oMessage, privKey, password ,signCert , "" );
    }
    
	/**
	 * PKCS7 SignedData를 생성. </p>
     * 지정된 키 파일 및 인증서 파일에 대한 완전한 검증을 수행하며  지정된 데이터를 서명한다. </p>
     * 서명 알고리즘은 해당 키 파일을 기준으로 수행한다. </p>
	 * 
	 * @param algo		데이터 검증을 위한 알고리즘
     * (MD5WithRSA, SHA1WithRSA, SEEDWithKISA1024, SEEDWithKISA2048, ARIAWithNEAT1024, ARIAWithNEAT2048)
     * @param oMessage		PKCS7 Signed Data에 삽입할 원문 데이터
     * @param privKey,		SignedData를 생성하기 위해 사용할 개인키 파일
     * @param password		개인키 파일의 암호
     * @param signCert		privKey에 대응되는 인증서 파일
     * @param sCRL    		유효성 검사시 사용될 CRL
	 * @return 생성된 PKCS7 SignedData
     * @throws Base64Exception	PKCS7 SignedData를 Base64 인코딩 하는 과정에서 오류가 발생한 경우
     * @throws UnInitializedInputException  지정한 파라미터가 유효하지 않을 경우
	 * @throws Exception		PKCS7 SignedData 생성 과정에서 오류가 발생한 경우
	 */
    public static String MakePKCS7SignedData( String algo, byte[] oMessage, 
    								String privKey, String password,
    								String signCert, String sCRL ) 
    							throws UnInitializedInputException, Base64Exception, Exception
    {
    	if( algo == null || algo.length() == 0 || oMessage == null || 
    		oMessage.length == 0 || privKey == null || privKey.length() == 0 ||
    		password == null || password.length() == 0 || signCert == null ||
    		signCert.length() == 0 ) throw new UnInitializedInputException( " MakePKCS7SignedData > UnInitializedInputException" );
    		
    	TrustSession ts;
    	byte signValue[] = null;
    	
    	try 
    	{
			ts = new TrustSession();
			signValue = ts.Sign( algo, oMessage, privKey, password );
		} 
    	catch ( Exception e ) 
		{
    		throw e;
		}
    		
    	if( signValue == null || signValue.length == 0 )
    		throw new UnInitializedInputException( " MakePKCS7SignedData > UnInitializedInputException" );

    	String strsignValue = new String( signValue );
    		
    	if ( sCRL == null || sCRL.length() == 0 ) sCRL = "";
    	
    	byte[] pkcs7DER = JniLibrary.getInstance().MakePKCS7SignedDataEx( algo, oMessage, strsignValue, signCert,sCRL );
    	
    	if(pkcs7DER.length==0) throw new PKCS7Exception( " MakePKCS7SignedData > PKCS7Exception" );

    	String pkcs7PEM;
    		
		try 
		{
			pkcs7PEM = Base64Encode.doEncode( pkcs7DER );
    	}
		catch ( Exception e ) 
    	{
    		throw e;
		}
	
    	return new StringBuffer ("-----BEGIN PKCS7-----|").append( pkcs7PEM ).append( "|-----END PKCS7-----" ).toString();
    }

    /**
	 * PKCS7 SignedData를 생성. </p>
     * 이미 생성된 서명값과 인증서로 PKCS7 SignedData를 구성한다. </p>
	 * 
	 * @param algo		데이터 검증을 위한 알고리즘 (MD5WithRSA, SHA1WithRSA, SEEDWithKISA1024, SEEDWithKISA2048, ARIAWithNEAT1024, ARIAWithNEAT2048)
	 * @param oMessage	PKCS7 Signed Data에 삽입할 원문 데이터
	 * @param signValue	원문 데이터에 대한 서명값
	 * @param signCert	서명에 사용된 개인키에 대응되는 인증서 파일
	 * @param sCRL		유효성 검사시 사용될 CRL
	 * @return	생성된 PKCS7 SignedData
	 * @throws Base64Exception	PKCS7 SignedData를 Base64 인코딩 하는 과정에서 오류가 발생한 경우
	 * @throws UnInitializedInputException 	지정한 파라미터가 유효하지 않을 경우
	 * @throws Exception 	PKCS7 SignedData 생성 과정에서 오류가 발생한 경우
	 */
    public static String MakePKCS7SignedData( String algo, byte[] oMessage, 
    								String signValue, 
    								String signCert, String sCRL ,int dummy ) 
    							throws UnInitializedInputException, Base64Exception, Exception
    {
    	
    	if( algo == null || algo.length() == 0 || oMessage == null || 
        	oMessage.length == 0 || signValue == null || signValue.length() == 0 ||
        	signCert == null || signCert.length() == 0 ) throw new UnInitializedInputException( " MakePKCS7SignedData > UnInitializedInputException" );
    		
    	
    	if ( sCRL == null || sCRL.length() == 0 ) sCRL = "";
    	
    	byte[] pkcs7DER = JniLibrary.getInstance().MakePKCS7SignedDataEx( algo, oMessage, signValue, signCert,sCRL );
    	
    	if(pkcs7DER.length==0) throw new PKCS7Exception( " MakePKCS7SignedData > PKCS7Exception" );

    	String pkcs7PEM;
    		
		try 
		{
			pkcs7PEM = Base64Encode.doEncode( pkcs7DER );
    	}
		catch ( Exception e ) 
    	{
    		throw e;
		}
	
    	return new StringBuffer ("-----BEGIN PKCS7-----|").append( pkcs7PEM ).append( "|-----END PKCS7-----" ).toString();
    }
    
    /**
     * PKCS7 SignedData의 원문을 획득한다.
     * 
     * @param PKCS7SignedData		Base64 Format의 PKCS7 SignedData
     * @return PKCS7 SignedData의 원문
     * @throws PKCS7Exception 		데이터의 처리과정중 오류가 발생할 경우
     * @throws UnInitializedInputException 		지정한 파라미터가 유효하지 않을 경우 
     */
    public static byte[] OpenPKCS7SignedData( String PKCS7SignedData ) 
    		throws PKCS7Exception, UnInitializedInputException
    {	
    	if( PKCS7SignedData == null || PKCS7SignedData.length() == 0 ) 
    		throw new UnInitializedInputException( " OpenPKCS7SignedData > UnInitializedInputException" );

    	byte[] ret = JniLibrary.getInstance().OpenPKCS7SignedData( PKCS7SignedData );
    	
    	if( ret == null || ret.length == 0 ) 
    		throw new PKCS7Exception( " OpenPKCSSignedData > PKCS7Exception" );
    		
        return ret;
    }

    /**
     * PKCS7 SignedData에 포함된 인증서를 획득한다.
     * 
     * @param PKCS7SignedData		Base64 Format의 PKCS7 SignedData
     * @return PKCS7 SignedData에 포함된 Certificate
     * @throws PKCS7Exception 		데이터의 처리과정중 오류가 발생할 경우
     * @throws UnInitializedInputException 		지정한 파라미터가 유효하지 않을 경우
     */
    public static String OpenPKCS7SignedDataCert( String PKCS7SignedData ) 
    		throws PKCS7Exception, UnInitializedInputException
    {    	
    	if( PKCS7SignedData == null || PKCS7SignedData.length() == 0 ) 
    		throw new UnInitializedInputException( " OpenPKCS7SignedDataCert > UnInitializedInputException" );
    		
    	String ret = JniLibrary.getInstance().OpenPKCS7SignedDataCert( PKCS7SignedData );
    	
    	if( ret == null || ret.length() == 0 ) 
    		throw new PKCS7Exception( " OpenPKCSSignedData > PKCS7Exception" );
    		
        return new StringBuffer ("-----BEGIN CERTIFICATE-----|").append( ret ).append( "|-----END CERTIFICATE-----" ).toString();
    }
    
    /**
     * PKCS7 SignedData에 포함된 CRL을 획득한다.
     * 
     * @param PKCS7SignedData		Base64 Format의 PKCS7 SignedData
     * @return PKCS7 SignedData에 포함된 CRL 정보
     * @throws PKCS7Exception 		데이터의 처리과정중 오류가 발생할 경우
     * @throws UnInitializedInputException 		지정한 파라미터가 유효하지 않을 경우
     */
    public static String OpenPKCS7SignedDataCRL( String PKCS7SignedData ) 
    		throws PKCS7Exception, UnInitializedInputException
    {
    	
    	if( PKCS7SignedData == null || PKCS7SignedData.length() == 0 ) 
    		throw new UnInitializedInputException( " OpenPKCS7SignedDataCRL > UnInitializedInputException" );
    		
    	
    	String ret = JniLibrary.getInstance().OpenPKCS7SignedDataCRL( PKCS7SignedData );
    	
    	if( ret == null || ret.length() == 0 ) 
    		throw new PKCS7Exception( " OpenPKCSSignedData > PKCS7Exception" );
    		
        return new StringBuffer ("-----BEGIN CRL-----|").append( ret ).append( "|-----END CRL-----" ).toString();
    }
    
	/**
     * PKCS7 SignedData의 서명값을 획득한다.
     * 
     * @param PKCS7SignedData		Base64 Format의 PKCS7 SignedData
     * @return PKCS7 SignedData에 포함된 SignValue
     * @throws PKCS7Exception 		데이터의 처리과정중 오류가 발생할 경우
     * @throws UnInitializedInputException 		지정한 파라미터가 유효하지 않을 경우
     */
    public static String OpenPKCS7SignedDataSignValue( String PKCS7SignedData ) 
    		throws PKCS7Exception, UnInitializedInputException
    {	
    	if( PKCS7SignedData == null || PKCS7SignedData.length() == 0 ) 
    		throw new UnInitializedInputException( " OpenPKCS7SignedDataCRL > UnInitializedInputException" );
    		
    	String ret = JniLibrary.getInstance().OpenPKCS7SignedDataSignValue( PKCS7SignedData );
    	
    	if( ret == null || ret.length() == 0 ) 
    		throw new PKCS7Exception( " OpenPKCSSignedData > PKCS7Exception" );
    		
        return ret;
    }
    
    /**
     * PKCS7 SignedData의 유효성을 검증한다.
     * 
     * @param PKCS7SignedData	Base64 Format의 PKCS7 SignedData
     * @param bFlag				사용자 인증서에 대한 유효성 검사실행 여부 (true 경우 SignedData에 CRL이 없으면 디렉토리 서비스를 통해 CRL 값을 획득하여 검증 수행)
     * @return 유효성 검사 결과
     * @throws UnInitializedInputException 		지정한 파라미터가 유효하지 않을 경우
     */
    public static int VerifyPKCS7SignedData( String PKCS7SignedData, boolean bFlag ) 
    			throws UnInitializedInputException
    {
    	if( PKCS7SignedData == null || PKCS7SignedData.length() == 0 ) 
    		throw new UnInitializedInputException( " VerifyPKCS7SignedData > UnInitializedInputException" );
    		
    	String sCert = JniLibrary.getInstance().OpenPKCS7SignedDataCert( PKCS7SignedData );
    	
    	if( sCert == null || sCert.length() == 0 ) 
    		return 101; 	// SignedData로부터 인증서 획득 실패
        else 
        	sCert = new StringBuffer ("-----BEGIN CERTIFICATE-----|").append( sCert ).append( "|-----END CERTIFICATE-----" ).toString();
        
        /*** 설정파일로 부터 SignAlgorithm, Ca Certificate 정보 등을 읽어온다. ***/
    	String signAlgo		= null;	// 서명용 알고리즘 (SHA1WithRSA or SEEDWithKISA1024)
    	String capubs       = null; // CA 인증서 정보 
    	String sCRL			= null; // CRL 정보
    	DSSession ds;
    	Properties prop = new Properties();
        FileInputStream fis;
        
        try 
        {
            fis = new FileInputStream( new StringBuffer ( System.getProperty( "user.home" ))
                              .append( System.getProperty( "file.separator" ) )
                              .append( "TrustNet.properties" ).toString() );
            
            prop.load( fis );
            fis.close();
        } 
        catch ( IOException e ) 
        {
            return 198;	// 초기화 설정파일에 대한 접근 오류
        }
       
        signAlgo   = prop.getProperty( "SignAlgorithm" );

        /*** SignedData 원문에 대한 서명 검증 ***/
        try
        {
        	new TrustSession().Verify( signAlgo, JniLibrary.getInstance().OpenPKCS7SignedData( PKCS7SignedData ),
        			JniLibrary.getInstance().OpenPKCS7SignedDataSignValue( PKCS7SignedData ).getBytes(), sCert );
        }
        catch( Exception e )
        {
        	return 108;	// 원문에 대한 서명 검증 실패
        }
           
	    /*** 인증서에 대한 유효성 검증 수행 ***/
        if( bFlag )
        {
        	sCRL             = "";
        	int ca_idx 		= 1;
            int rfc_idx 	= 0;
            ds  			= new DSSession();
            
            /*** PKCS7 SignedData 내부에 crl 값이 포함되어있는지 비교한다. ***/
            sCRL = JniLibrary.getInstance().OpenPKCS7SignedDataCRL( PKCS7SignedData );
            
            if( sCRL == null || sCRL.length() == 0 ) 
            {
            	try
	            {
	            	sCRL = ds.RetrieveCRLbyCert( sCert );
	            }
	            catch( NotValidCertException e )
	            {
	            	return 102;	// 검증하고자하는 인증서의 상위 CA 정보로 부터 CRL 획득 실패
	            }
            }
            else
            	sCRL = new StringBuffer ("-----BEGIN CRL-----|").append( sCRL ).append( "|-----END CRL-----" ).toString();
            
            ca_idx = ds.GetIssuer( sCert );
            rfc_idx = 2459;  // default RFC PROFILE = 2459 ( default = Non-RFC3280 )
            
            if ( ca_idx != 1 )	// 발급기관 색인이 1 인 경우에는 rfc 문자열 비교에 대한 필요성이 없음.
            {
            //	RFC 2459 or 3280 설정 
	            rfc_idx = ds.GetRfcProfileType( sCert );
            }
	        // CA Index 별 CA 인증서 정보 지정 
	        switch ( ca_idx ) 
	        {
	            case 1:
	            	capubs = prop.getProperty( "TelrenorCaPubs" );
	                break;
	            case 12:
	                
	                capubs = ( rfc_idx == 3280 ) ? prop.getProperty( "KicaCaPubs_3280" ): prop.getProperty( "KicaCaPubs" );
	                break;
	            case 13:
	                
	                capubs = ( rfc_idx == 3280 ) ? prop.getProperty( "NcasignCaPubs_3280" ): prop.getProperty( "NcasignCaPubs" );
	                break;
	            case 11:
	                
	                capubs = ( rfc_idx == 3280 ) ? prop.getProperty( "YessignCaPubs_3280" ): prop.getProperty( "YessignCaPubs" );
	                break;
	            case 14:
	                
	                capubs = ( rfc_idx == 3280 ) ? prop.getProperty( "CrosscertCaPubs_3280" ): prop.getProperty( "CrosscertCaPubs" );
	                break;
	            case 15:
	                
	                capubs = ( rfc_idx == 3280 ) ? prop.getProperty( "TradesignCaPubs_3280" ): prop.getProperty( "TradesignCaPubs" );
	                break;
	            case 16:
	                
	                capubs = ( rfc_idx == 3280 ) ? prop.getProperty( "SignkoreaCaPubs_3280" ): prop.getProperty( "SignkoreaCaPubs" );
	                break;
	            default:
	            	return 103;	// 유효한 CA 색인 정보가 세팅되지 않음.
	        }
	        
	        try
	        {
	        	int retValue = ds.GeneralValidation( sCert, capubs, sCRL );
	        	
	        	if( retValue != 0 ) return 107;	// PathValidation 자체에 문제가 있는 경우
	        } 
	        catch( RevokedCertException rce)
	        {
	        	return 104;	// 인증서가 폐지된 경우
	        }
	        catch( ValidateException vce)
	        {
	        	return 105;	// 유효성 검사시 인증서가 만료된 경우
	        }
	        catch( NotValidCertException nvce)
	        {
	        	return 106;	// 검증 대상 인증서의 상위 CA 인증서가 유효하지 않은 경우
	        }
	        catch( Exception e )
	        {
	        	return 199;	// 일반적인 Exception
	        }
        }
        
        return 0;
     }
    /**
     * PKCS7 SignedData의 유효성을 검증한다. CA 인증서 정보는 UnetHandShaker로부터 얻는다.
     * 
     * @param PKCS7SignedData	Base64 Format의 PKCS7 SignedData
     * @param bFlag				사용자 인증서에 대한 유효성 검사실행 여부
     * @return 유효성 검사 결과
     * @throws UnInitializedInputException 		지정한 파라미터가 유효하지 않을 경우
     */
    public static int VerifyUnetPKCS7SignedData( String PKCS7SignedData, boolean bFlag ) 
			throws UnInitializedInputException
    {
    	if( PKCS7SignedData == null || PKCS7SignedData.length() == 0 ) 
    		throw new UnInitializedInputException( " VerifyPKCS7SignedData > UnInitializedInputException" );
    		
    	String sCert = JniLibrary.getInstance().OpenPKCS7SignedDataCert( PKCS7SignedData );
    	
    	if( sCert == null || sCert.length() == 0 ) 
    		return 101; 	// SignedData로부터 인증서 획득 실패
        else 
        	sCert = new StringBuffer ("-----BEGIN CERTIFICATE-----|").append( sCert ).append( "|-----END CERTIFICATE-----" ).toString();
        
        /*** UnetHandShaker로 부터 SignAlgorithm, Ca Certificate 정보 등을 읽어온다. ***/
    	String signAlgo		= null;	// 서명용 알고리즘 (SHA1WithRSA or SEEDWithKISA1024)
    	String capubs       = null; // CA 인증서 정보 
    	String sCRL			= null; // CRL 정보
    	DSSession ds;

	    signAlgo   = UnetHandShaker.getSignSvrAlgo();

        /*** SignedData 원문에 대한 서명 검증 ***/
        try
        {
        	new TrustSession().Verify( signAlgo, JniLibrary.getInstance().OpenPKCS7SignedData( PKCS7SignedData ),
        			JniLibrary.getInstance().OpenPKCS7SignedDataSignValue( PKCS7SignedData ).getBytes(), sCert );
        }
        catch( Exception e )
        {
        	return 108;	// 원문에 대한 서명 검증 실패
        }
	    
	    /*** 인증서에 대한 유효성 검증 수행 ***/
        if( bFlag )
        {
        	sCRL             = "";
        	int ca_idx 		= 1;
            int rfc_idx 	= 0;
            ds  			= new DSSession();
            
            /*** PKCS7 SignedData 내부에 crl 값이 포함되어있는지 비교한다. ***/
            sCRL = JniLibrary.getInstance().OpenPKCS7SignedDataCRL( PKCS7SignedData );
            
            if( sCRL == null || sCRL.length() == 0 ) 
            {
            	try
	            {
	            	sCRL = ds.RetrieveCRLbyCert( sCert );
	            }
	            catch( NotValidCertException e )
	            {
	            	return 102;	// 검증하고자하는 인증서의 상위 CA 정보로 부터 CRL 획득 실패
	            }
            }
            else
            	sCRL = new StringBuffer ("-----BEGIN CRL-----|").append( sCRL ).append( "|-----END CRL-----" ).toString();
            
            ca_idx = ds.GetIssuer( sCert );
            rfc_idx = 2459;  // default RFC PROFILE = 2459 ( default = Non-RFC3280 )
            
            if ( ca_idx != 1 )	// 발급기관 색인이 1 인 경우에는 rfc 문자열 비교에 대한 필요성이 없음.
            {
            //	RFC 2459 or 3280 설정 
	            rfc_idx = ds.GetRfcProfileType( sCert );
            }
	        // CA Index 별 CA 인증서 정보 지정 
	        switch ( ca_idx ) 
	        {
	            case 1:
	  
	            	capubs = UnetHandShaker.getProperty( "TelrenorCaPubs" );
	                break;
	            case 12:
	                capubs = ( rfc_idx == 3280 ) ? UnetHandShaker.getProperty( "KicaCaPubs_3280" ): UnetHandShaker.getProperty( "KicaCaPubs" );
	                break;
	            case 13:
	                capubs = ( rfc_idx == 3280 ) ? UnetHandShaker.getProperty( "NcasignCaPubs_3280" ): UnetHandShaker.getProperty( "NcasignCaPubs" );
	                break;
	            case 11:
	                capubs = ( rfc_idx == 3280 ) ? UnetHandShaker.getProperty( "YessignCaPubs_3280" ): UnetHandShaker.getProperty( "YessignCaPubs" );
	                break;
	            case 14:             
	                capubs = ( rfc_idx == 3280 ) ? UnetHandShaker.getProperty( "CrosscertCaPubs_3280" ): UnetHandShaker.getProperty( "CrosscertCaPubs" );
	                break;
	            case 15:
	                capubs = ( rfc_idx == 3280 ) ? UnetHandShaker.getProperty( "TradesignCaPubs_3280" ): UnetHandShaker.getProperty( "TradesignCaPubs" );
	                break;
	            case 16:	               
	                capubs = ( rfc_idx == 3280 ) ? UnetHandShaker.getProperty( "SignkoreaCaPubs_3280" ): UnetHandShaker.getProperty( "SignkoreaCaPubs" );
	                break;
	            default:
	            	return 103;	// 유효한 CA 색인 정보가 세팅되지 않음.
	        }
	        
	        try
	        {
	        	int retValue = ds.GeneralValidation( sCert, capubs, sCRL );
	        	
	        	if( retValue != 0 ) return 107;	// PathValidation 자체에 문제가 있는 경우
	        } 
	        catch( RevokedCertException rce)
	        {
	        	return 104;	// 인증서가 폐지된 경우
	        }
	        catch( ValidateException vce)
	        {
	        	return 105;	// 유효성 검사시 인증서가 만료된 경우
	        }
	        catch( NotValidCertException nvce)
	        {
	        	return 106;	// 검증 대상 인증서의 상위 CA 인증서가 유효하지 않은 경우
	        }
	        catch( Exception e )
	        {
	        	return 199;	// 일반적인 Exception
	        }
        }
        
        return 0;
     }
}
