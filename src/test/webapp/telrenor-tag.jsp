<%@ page session="false" %>
<%@ taglib uri="http://telrenor/trustnet" prefix="tn" %>
<tn:TelrenorTagEncode id="secret" type="java.lang.String">account=1234</tn:TelrenorTagEncode>
