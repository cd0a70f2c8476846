/*
 * Buffers HTML text and writes it to a servlet response as a script block that holds the
 * enciphered text in 64-character string pieces and passes the joined text to a browser-side
 * TelrenorDecrypt. Each constructor takes the ENCSYMM value, either from a request parameter or
 * directly, then loads an enciphered private key and its Base64-encoded password from files. The
 * algorithm name comes from a file for the first two constructors and from the request for the
 * third. Callers append with println, then call encrypt, which resolves a SecureSession from the
 * four values, enciphers the buffer, writes the script and clears the buffer.
 */
package telrenor.trustnet.app;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import telrenor.trustnet.algo.Base64Encode;
import telrenor.trustnet.except.MalFormedMessageException;

public class TelrenorWriter {
  private String m_EncSymm; 
  private String m_ServerEncAlgo;
  private String m_EncPrivKey; 
  private String m_EncPassword;
  private String m_data = "";
  private PrintWriter m_out;
  
  /**
   * Reads ENCSYMM from the request and loads the other values through the conf file in the user's
   * home directory; a missing value raises MalFormedMessageException.
   */
  public TelrenorWriter(HttpServletRequest req, PrintWriter out) throws MalFormedMessageException {
    m_out = out;
    
    String encsymm = req.getParameter("ENCSYMM");
    
    if(encsymm == null || encsymm.length() == 0) {
      MalFormedMessageException mme = new MalFormedMessageException("TelrenorWriter Constructor 1 > MalFormedMessageException \n -> ENCSYMM is not found");
      throw mme;
    }
    
    m_EncSymm = encsymm;
    
    try {
      ConfigCheck();
    } catch (MalFormedMessageException e) {
      throw e;
    }
    
  }
  
  public TelrenorWriter(String encsymm, PrintWriter out) throws MalFormedMessageException {
    m_out = out;    
    
    
    if(encsymm == null || encsymm.length() == 0) {
      MalFormedMessageException mme = new MalFormedMessageException("TelrenorWriter Constructor 2 > MalFormedMessageException \n -> ENCSYMM is null ");
      throw mme;
    }
    
    m_EncSymm = encsymm;
    
    try {
      ConfigCheck();
    } catch (MalFormedMessageException e) {
      throw e;
    }
    
  }
  
  /**
   * Reads the key files from the given directory instead of using the conf file, and takes the
   * algorithm from the request's ENCALGO parameter rather than from a file.
   */
  public TelrenorWriter(String file_directory, HttpServletRequest req, PrintWriter out) throws MalFormedMessageException {
	  m_out = out;
	  
	  if(file_directory == null || file_directory.length() == 0) {
		  MalFormedMessageException mme = new MalFormedMessageException("TelrenorWriter Constructor 3 > MalFormedMessageException \n -> ENCSYMM is null ");
		    throw mme;
	 }
	  
	    String encsymm = req.getParameter("ENCSYMM");

	    if(encsymm == null || encsymm.length() == 0) {
	      MalFormedMessageException mme = new MalFormedMessageException("TelrenorWriter Constructor 4 > MalFormedMessageException \n -> ENCSYMM is not found");
	      throw mme;
	    }
	    
	    m_EncSymm = encsymm;
	    m_ServerEncAlgo = req.getParameter("ENCALGO");
	   
	    
	try {
	    	ConfigCheck_directory(file_directory);
	    } catch (MalFormedMessageException e) {
	      throw e;
	    }
	  }
  
  // telrenor_trustnet.conf holds the directory that contains the key, password and algorithm files
  private void ConfigCheck() throws MalFormedMessageException {
    
    String javahome = System.getProperty("user.home");
    String separator = System.getProperty("file.separator");
    String fileloc = "";
    
    if(javahome == "") {
      fileloc = ReadFile("telrenor_trustnet.conf");
    } else {
      fileloc = ReadFile(javahome + separator + "telrenor_trustnet.conf");
    }    
    
    String EncodedPassword = null;
    
    // The conf file's content, without its final line break, is used as the directory holding
    // EncPrivKey.txt, EncPassword.txt and EncAlgorithm.txt.
    m_EncPrivKey = ReadFile(fileloc + separator +  "EncPrivKey.txt");
    EncodedPassword = ReadFile(fileloc + separator + "EncPassword.txt");
    // EncPassword.txt holds the password in Base64; it is decoded here and kept as a string, then
    // checked together with the key.
    m_EncPassword = new String(Base64Encode.doDecode(EncodedPassword));
    m_ServerEncAlgo = ReadFile(fileloc + separator + "EncAlgorithm.txt");
    
    if(m_EncPrivKey == null || m_EncPrivKey.length() == 0 ||
       m_EncPassword == null || m_EncPassword.length() == 0) {
      MalFormedMessageException mme = new MalFormedMessageException("TelrenorWriter ConfigCheck > MalFormedMessageException 2 \n -> EncPrivKey or EncPassword is not found");
      throw mme;
    }
    
    if(m_ServerEncAlgo == null || m_ServerEncAlgo.length() == 0) {
      MalFormedMessageException mme = new MalFormedMessageException("TelrenorWriter ConfigCheck > MalFormedMessageException 3 \n -> ServerEncAlgo is not found");
      throw mme;
    }
    
  }    
  private void ConfigCheck_directory(String directory) throws MalFormedMessageException {
	  
	    String separator = System.getProperty("file.separator");
	    String fileloc = "";
	    
	    fileloc = directory;
	    
	    String EncodedPassword = null;
	      
	    m_EncPrivKey = ReadFile(fileloc + separator +  "EncPrivKey.txt");  
	    EncodedPassword = ReadFile(fileloc + separator + "EncPassword.txt");
	    m_EncPassword = new String(Base64Encode.doDecode(EncodedPassword));
	    
	    if(m_EncPrivKey == null || m_EncPrivKey.length() == 0 ||
	       m_EncPassword == null || m_EncPassword.length() == 0) {
	      MalFormedMessageException mme = new MalFormedMessageException("TelrenorWriter ConfigCheck > MalFormedMessageException 2 \n -> EncPrivKey or EncPassword is not found");
	      throw mme;
	    }
	    
 }   

  
  public void println(String Mesg) {
    // Appends without adding a line break, so text from separate calls runs together in the
    // enciphered output.
    m_data += Mesg;
  }
  
  public void encrypt()
    throws Exception {
    String EncMessage = null;
    String retval = "";
    String temp = null;
    int i=0;
    
    SecureSession ss = new SecureSession();
    int ret=-1;
    
    try {
      // Resolve receives the algorithm, ENCSYMM, private key and password, and runs before
      // Encipher on the same SecureSession.
      ret = ss.Resolve(m_ServerEncAlgo,m_EncSymm,m_EncPrivKey,m_EncPassword);
      EncMessage = ss.Encipher(m_data);
      
    } catch(Exception e) {
      throw e;
    }  
    
    int nEncMessage = EncMessage.length();
    
    retval += "<!--암호화 시작 -->\n";
    retval += "<SCRIPT LANGUAGE='JavaScript'> \n";
    retval += "var s = ''; \n";
    
    
    // emit the ciphertext in script lines of 64 characters
    if(nEncMessage < 64) 
      retval += "s += '" + EncMessage + "';\n";
    else    
    {
      // Example: a 150-character message gives chunks 0 to 63 and 64 to 127 in the loop, then a
      // 22-character tail; a message of exactly 64 gives one full chunk and then an empty tail
      // line.
      do
      {
        temp = EncMessage.substring(i,i+64);
        retval += "s += '" + temp + "';\n";
        i += 64; nEncMessage -= 64;
      }while(nEncMessage > 64);
      
      temp = EncMessage.substring(i);
      retval += "s += '" + temp + "';\n";
    }
    
    // The page has to define TelrenorDecrypt, whose result the script writes into the document.
    retval += "document.write(TelrenorDecrypt(s)); \n";
    retval += "</SCRIPT>\n";
    retval += "<!-- 암호화 끝 --> \n";
    
    m_out.println(retval);
    // Clearing the buffer lets the same writer collect and emit another block.
    m_data = "";
  }
  
  /**
   * Joins lines with \n and drops the final line break; on any IOException, including a missing
   * file, it prints the exception and returns what was read so far, so callers see a missing file
   * as an empty value.
   */
  public static String ReadFile(String filename) {
    
    String filecontent = "";
    String tmp = "";
    
    try (FileInputStream getfis = new FileInputStream(filename)) {
      InputStreamReader getisr = new InputStreamReader(getfis);
      BufferedReader getbr    = new BufferedReader(getisr);
      
      tmp = getbr.readLine();
      
      while(tmp != null) {
        filecontent += tmp;
        tmp = getbr.readLine();
        if (tmp != null) {
          filecontent += "\n"; 
        }
      }
      
      getbr.close();
      getisr.close();
    } catch (IOException e) {
      System.out.println(e);
    }
      
    return filecontent;
  }
}
