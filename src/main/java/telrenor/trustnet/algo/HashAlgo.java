/*
 * Computes hashes and HMACs with a selected algorithm through the native library, returning either
 * raw bytes or Base64 text. The algorithm name is instance state, set by the constructor or by
 * doHash(String, byte[]), and the other methods read it at call time. The file variant reads the
 * whole file into memory before hashing.
 */
package telrenor.trustnet.algo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import telrenor.trustnet.except.HashException;
import telrenor.trustnet.jni.JniLibrary;



public class HashAlgo {

	private String hashAlgo;
	private  int outLength;

	public HashAlgo( String algo )
	{
		setAlgorithm(algo);
	}

	public String getAlgorithm()
	{
		return hashAlgo;
	}

	public int getLength()
	{
		return outLength;
	}

	public byte[] doHash( byte[] byteSource )
	{
		return JniLibrary.getInstance().Hash(hashAlgo, byteSource);
	}


	/**
	 * Replaces the stored algorithm, so later calls on this object also use the new one.
	 */
	public byte[] doHash( String algo, byte[] byteSource )
	{
		setAlgorithm(algo);
		return doHash( byteSource );
	}

	/**
	 * Recognises five names, ignoring case. The output length is 16 for MD5, 32 for SHA2 or
	 * SHA256, and 20 for SHA1 or HAS160. The return value is always true.
	 */
	private boolean setAlgorithm( String strAlgo )
	{
		if ( strAlgo.equalsIgnoreCase( "SHA1" ) ||
		     strAlgo.equalsIgnoreCase( "MD5" ) ||
		     strAlgo.equalsIgnoreCase( "HAS160" ) ||
		     strAlgo.equalsIgnoreCase( "SHA2" ) ||
		     strAlgo.equalsIgnoreCase( "SHA256" ) )
		{
			hashAlgo = strAlgo;
			outLength = ( strAlgo.equalsIgnoreCase( "MD5" ) )? 16: ((strAlgo.equalsIgnoreCase( "SHA2" ) || strAlgo.equalsIgnoreCase( "SHA256" ))?32:20);
		}
		else
		{
			// an unknown name leaves no earlier algorithm in effect
			hashAlgo = null;
			outLength = 0;
		}
		return true;
	}

	public String doHash2( byte[] byteSource ) throws HashException
	{
		try 
		{
			byte[] byteout= JniLibrary.getInstance().Hash(hashAlgo, byteSource);
			
			// An empty native result becomes a HashException instead of being encoded.
			if(byteout.length == 0)
			{
				throw new HashException("String doHash2 > HashException ");
			}

			return JniLibrary.getInstance().Base64Encode(byteout);
		}
		catch (NullPointerException e)
		{
			throw e;
		}
	}


	public String doHashFile( String sPath ) throws Exception
	{
		BufferedInputStream bufferedInput = null;

		byte[] byteSource = null;

		try
		{
			FileInputStream fileInput = new FileInputStream( sPath );
			bufferedInput = new BufferedInputStream( fileInput );

			// The buffer is sized from available(); an empty file, or a read returning a different
			// byte count, raises IOException.
			int nFileSize = bufferedInput.available();
			byteSource = new byte[ nFileSize ];

			if( 0 ==  nFileSize || 
				  nFileSize != bufferedInput.read( byteSource, 0, nFileSize ) )
			{
				throw new IOException("Hash source file size zero or incorrect !");  
			}  
		}
		catch(IOException ioe)
		{
			throw ioe;
		}
		finally
		{
			// The stream is closed whether reading succeeded or not, before any hashing starts.
			if (bufferedInput != null)
				bufferedInput.close();
		}

		try
		{
			byte[] byteout= JniLibrary.getInstance().Hash(hashAlgo, byteSource);
			
			if(byteout.length == 0)
			{
				throw new HashException("String doHashFile > HashException "); 
			}
			return JniLibrary.getInstance().Base64Encode(byteout);

		}
		catch (NullPointerException e)
		{
			throw e;
		}
	}


	public byte[] MakeHMAC( byte[] byteKey, byte[] byteSource )
	{
		return JniLibrary.getInstance().MakeHMAC(hashAlgo, byteKey, byteSource );
	}


	public String MakeHMAC2( byte[] byteKey, byte[] byteSource ) throws HashException 
	{
		try{
			byte[] byteout= JniLibrary.getInstance().MakeHMAC(hashAlgo, byteKey, byteSource );
			
			if(byteout.length == 0) 
			{
		                throw new HashException("String MakeHMAC2 > HashException "); 
			}
			return JniLibrary.getInstance().Base64Encode(byteout); 
		}
		catch (NullPointerException e)
		{
			throw e;
		}

	}


}
