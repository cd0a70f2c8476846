/*
 * Holds a symmetric cipher name, its key and IV sizes, and the key and IV bytes, and runs
 * encryption or decryption through the native library. A recognised name sets the sizes and
 * allocates key and IV arrays. The one-argument constructor then fills them with random bytes,
 * while the two-argument one leaves them for the caller to supply with setKeys. Encrypt and
 * decrypt use whichever arrays are current at call time.
 */
package telrenor.trustnet.algo;

import telrenor.trustnet.jni.JniLibrary;





public class CipherAlgo
{


	private byte [] byteKey;
	private byte [] byteIv;
	private int keyLength = 0; 
	private int ivLength = 0;  
	private String cipherAlgo = null;

	public CipherAlgo( String algo )
	{
		boolean ret = setAlgoVariables(algo);
		
		if(ret)
		{
		    this.doRandKeys();
		}
	}

	/**
	 * The int argument is never read; it only selects this overload, which skips random key
	 * generation.
	 */
	public CipherAlgo(String algo, int i)
	{
		setAlgoVariables(algo);
	}
	
	/**
	 * Sizes come from setAlgoVariables, so after an unrecognised name both lengths stay 0.
	 */
	public void doRandKeys()
	{
		byteKey = JniLibrary.getInstance().RandByte(keyLength); 
		byteIv = JniLibrary.getInstance().RandByte(ivLength); 
	}

	public int getIvLength(){
		return ivLength;
	}

	public int getKeyLength()
	{
		return keyLength;
	}

	public void setKeys(byte[] key, byte[] iv){
		byteKey = key;
		byteIv = iv;
	}

	/**
	 * Splits one buffer: the first keyLength bytes go to the key and the next ivLength bytes to
	 * the IV. For T3DES that is bytes 0-23 then 24-31, so keyiv needs at least 32 bytes. It copies
	 * into the arrays already held, so their sizes must cover those lengths.
	 */
	public void setKeys(byte[] keyiv)
	{
		System.arraycopy(keyiv, 0, byteKey, 0, keyLength);
		System.arraycopy(keyiv, keyLength, byteIv, 0, ivLength);
	}

	public byte[]  getKey()
	{
		return byteKey;
	}

	public byte[] getIv()
	{
		return byteIv;
	}

	public byte[]  doEncrypt( byte[] byteSource )
	{
		if ( byteSource.length == 0 )
		        return null;

		// The first argument selects the direction: 1 here, 0 in doDecrypt.
		return JniLibrary.getInstance().Cipher(1, cipherAlgo, byteSource, byteKey  , byteIv);
	}

	public byte[] doDecrypt( byte[] byteSource )
	{
		if ( byteSource.length == 0 )
			return null;

		return JniLibrary.getInstance().Cipher(0, cipherAlgo, byteSource, byteKey  , byteIv);
	}

	public String getAlgorithm()
	{
		return this.cipherAlgo;
	}

    /**
     * An unrecognised name returns false and changes no field.
     */
    private boolean setAlgoVariables(String strAlgo)
    {
        if(strAlgo.equalsIgnoreCase("DES"))
        {
            cipherAlgo = strAlgo;
            keyLength = 8;
            ivLength = 8;
        }
        else if(strAlgo.equalsIgnoreCase("T3DES"))
        {
            cipherAlgo = strAlgo;
            keyLength = 24;
            ivLength = 8;		
        }
        else if(strAlgo.equalsIgnoreCase("T2DES"))
        {
            cipherAlgo = strAlgo;
            keyLength = 16;
            ivLength = 8;		
        }
        else if(strAlgo.equalsIgnoreCase("RC5"))
        {
            cipherAlgo = strAlgo;
            keyLength = 16;
            ivLength = 8;		
        }
        else if(strAlgo.equalsIgnoreCase("IDEA"))
        {
            cipherAlgo = strAlgo;
            keyLength = 16;
            ivLength = 8;		
        }
        else if(strAlgo.equalsIgnoreCase("SEED"))
        {
            cipherAlgo = strAlgo;
            keyLength = 16;
            ivLength = 16;
        }
        else if(strAlgo.equalsIgnoreCase("RC2_40"))
        {
            cipherAlgo = strAlgo;
            keyLength = 5;
            ivLength = 8;
        }
        else if(strAlgo.equalsIgnoreCase("RC2_64"))
        {
            cipherAlgo = strAlgo;
            keyLength = 8;
            ivLength = 8;
        }
        else if(strAlgo.equalsIgnoreCase("RC2_128"))
        {
            cipherAlgo = strAlgo;
            keyLength = 16;
            ivLength = 8;
        }
        else if(strAlgo.equalsIgnoreCase("RC4_40"))
        {
            cipherAlgo = strAlgo;
            keyLength = 5;
            ivLength = 0;
        }
        else if(strAlgo.equalsIgnoreCase("RC4_128"))
        {
            cipherAlgo = strAlgo;
            keyLength = 16;
            ivLength = 0;
        }
        else
        {
            return false;
        }
        // Fresh arrays are sized to the chosen algorithm; the RC4 variants get a zero-length IV.
        byteKey = new byte[keyLength];
        byteIv = new byte[ivLength];
        return true;
    }
}
