<%@ taglib uri="http://telrenor/trustnet" prefix="tn" %>
<% session.setAttribute("tn_key", "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8="); %>
<tn:UnetTagEncode>account=1234</tn:UnetTagEncode>
