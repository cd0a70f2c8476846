/*
 * Declares one scripting variable for a JSP tag: it is named by the tag's id, typed by its "type"
 * attribute, newly declared, and scoped to the tag body, while isValid accepts every attribute
 * set.
 */
package telrenor.trustnet.app;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class TelrenorTagEncodeEI extends TagExtraInfo {
	public VariableInfo[] getVariableInfo(TagData tagData) {
		VariableInfo[] scriptVariable = new VariableInfo[1]; 
		VariableInfo varInfo = null;

		varInfo= new VariableInfo( tagData.getId(),(String)tagData.getAttribute("type"),true,VariableInfo.NESTED); 
		scriptVariable[0]=varInfo; 

		return scriptVariable;
	}
	public boolean isValid(TagData tagdata)
	{
		return true;
	}
}
